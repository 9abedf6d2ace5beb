/*
 * String keys for stored settings, plus helpers that put the user id in front of a sync-time key
 * so each user has separate sync times. For example, getGroupsynctime(42) returns
 * "42_group_Sync_Time".
 */
package com.jalronex.tinsecret.chat.common;

public class ConfigKey {

    public static final String CHAT_NOTICE = "chat_notice";
    public static final String CHAT_NOTICE_ON = "on";
    public static final String CHAT_NOTICE_OFF = "off";
    public static final String SENSITIVE_VERSION = "SensitiveVersion";
    public static final String LINEALSYNCTIME = "lineal_sync_time";
    public static final String GROUPSYNCTIME = "group_Sync_Time";
    public static final String FAMILYSYNCTIME = "family_Sync_Time";
    public static final String USER_NAME = "USER_NAME";
    public static final String USER_ID = "USER_ID";
    public static final String DISTRIBUTORACCOUNT = "DISTRIBUTOR_ACCOUNT";
    public static final String ACCOUNT_TOKEN = "ACCOUNT_TOKEN";
    public static final String SYNCTIME = "SYNC_TIME";
    public static final String CHAT_OPEN = "CHAT_OPEN";

    public static final String CHATIP = "CHAT_IP";


    /**
     * The three helpers share the pattern userId, underscore, base key, so the results keep each
     * constant's casing: lineal is lower-case, while group and family keep their capitals.
     */
    public static String  getLinealsynctime(long userId){
        return String.format("%s_%s", userId, LINEALSYNCTIME);
    }

    public static String getGroupsynctime(long userId){
        return String.format("%s_%s", userId, GROUPSYNCTIME);
    }

    public static String getFamilysynctime(long userId){
        return String.format("%s_%s", userId, FAMILYSYNCTIME);
    }
}
