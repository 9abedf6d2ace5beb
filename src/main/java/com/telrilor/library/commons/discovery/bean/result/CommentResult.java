/*
 * Holds a comment response: a FriendMessage payload plus code, flag, msg, status and a nullable
 * Boolean result.
 */
package com.telrilor.library.commons.discovery.bean.result;

import com.telrilor.library.commons.discovery.bean.FriendMessage;

public class CommentResult {

    public FriendMessage data;
    public String code;
    public String flag;
    public String msg;
    public String status;
    public Boolean result;

}
