/*
 * Holds a like response: the FriendMessage payload with flag, status and result.
 */
package com.telrilor.library.commons.discovery.bean.result;

import com.telrilor.library.commons.discovery.bean.FriendMessage;

public class PraiseResult  {

    public FriendMessage data;
    public String flag;
    public String status;
    public boolean result;

}
