/*
 * Reports network facts: the first non-loopback address of the requested IP family on an interface
 * that is up, the active connection type as a label, and the carrier name. Each method catches
 * failures and returns a fixed fallback string instead of throwing.
 */
package com.telrilor.library.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * 网络信息：IP、网络类型、运营商
 */
public class NetUtils {

    private NetUtils() {
    }

    /**
     * 本机 IP 地址，useIPv4 为 true 取 IPv4，否则 IPv6；取不到返回 ""
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            // Interfaces are scanned in the order NetworkInterface returns them, and the first
            // address of the wanted family is returned.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : interfaces) {
                // Interfaces that are down or loopback are skipped, and loopback addresses are
                // skipped again below.
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    String hostAddress = address.getHostAddress();
                    boolean isIPv4 = address instanceof Inet4Address;
                    if (useIPv4 && isIPv4) {
                        return hostAddress;
                    }
                    if (!useIPv4 && !isIPv4) {
                        // An IPv6 address may carry a "%scope" suffix, which is cut before
                        // upper-casing; example: "fe80::1%wlan0" becomes "FE80::1".
                        int index = hostAddress.indexOf('%');
                        return index < 0 ? hostAddress.toUpperCase() : hostAddress.substring(0, index).toUpperCase();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 网络类型：WIFI、4G、3G、2G、UNKNOWN、NONE
     */
    public static String getNetworkType() {
        Context context = Utils.getApp();
        if (context == null) {
            return "UNKNOWN";
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // No active network, or one that is not connected, gives "NONE".
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // The mobile subtype picks the label: the listed older types are 2G, LTE is 4G, NR
                // is 5G, and every other subtype, including unknown ones, is reported as 3G.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4G";
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return "5G";
                    default:
                        return "3G";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when there is a connection that is neither Wi-Fi nor mobile, or when the lookup
        // throws.
        return "UNKNOWN";
    }

    /**
     * 运营商名称；取不到返回 ""
     */
    public static String getOperator() {
        Context context = Utils.getApp();
        if (context == null) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null carrier name becomes "".
            return tm == null || tm.getNetworkOperatorName() == null ? "" : tm.getNetworkOperatorName();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
