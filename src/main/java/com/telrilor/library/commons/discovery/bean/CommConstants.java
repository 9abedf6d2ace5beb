/*
 * Shared string keys for content kinds and list entry kinds, plus the integer layout codes that
 * feed entries report to a multi-type list.
 */
package com.telrilor.library.commons.discovery.bean;

public class CommConstants {

    /**
     * FriendMessage.getItemType compares postType with its own "VIDEO" and "IMAGE" literals rather
     * than these constants, so changing these values does not change that method.
     */
    public static final String TEXT = "TEXT";
    public static final String IMAGE = "IMAGE";
    public static final String VIDEO = "VIDEO";

    /**
     * Layout codes returned by FriendMessage.getItemType; they are not in display order, since a
     * single image is 4 while several images is 1.
     */
    public static final int FRIEND_CIRCLE_TYPE_ONLY_WORD = 0;
    public static final int FRIEND_CIRCLE_TYPE_WORD_AND_IMAGES_More = 1;
    public static final int FRIEND_CIRCLE_TYPE_WORD_AND_URL = 2;
    public static final int FRIEND_CIRCLE_TYPE_WORD_AND_VIDEO = 3;
    public static final int FRIEND_CIRCLE_TYPE_WORD_AND_IMAGES_One = 4;

    public static final String HotAD = "HotAD";
    public static final String AD = "AD";
    public static final String Link = "Link";
    public static final String Message = "Message";
}
