/*
 * Holds a detail response: code, flag, a primitive result flag and the FriendMessage payload.
 */
package com.telrilor.library.commons.discovery.bean.result;

import com.telrilor.library.commons.discovery.bean.FriendMessage;

public class DetailResult {

public String code;//"200",
public String flag;
public boolean result;
public FriendMessage data;

}
