/*
 * Constant table names: session, groups and contact.
 */
package com.jalronex.tinsecret.chat.common;

public class TableName {

    public static final String SESSION = "session";
    public static final String GROUP = "groups";
    public static final String Contact = "contact";
}
