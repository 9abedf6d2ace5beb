/*
 * Holds one mutable global flag, enabled, which starts true.
 */
package com.priberio.sdk;

public class SDKConfig {
    public static boolean enabled = true;
}
