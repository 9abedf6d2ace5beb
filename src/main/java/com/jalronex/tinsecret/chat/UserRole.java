/*
 * Integer constants for the three user roles, numbered 0 to 2.
 */
package com.jalronex.tinsecret.chat;

public class UserRole {
    public final static int Normal = 0;
    public final static int Elite = 1;
    //客服
    public final static int CustomerService = 2;
}
