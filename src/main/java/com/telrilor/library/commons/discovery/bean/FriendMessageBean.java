/*
 * Holds a list of feed entries together with an integer count.
 */
package com.telrilor.library.commons.discovery.bean;

import java.io.Serializable;
import java.util.List;

public class FriendMessageBean implements Serializable {

    public List<FriendMessage> list;
    public int count;
}
