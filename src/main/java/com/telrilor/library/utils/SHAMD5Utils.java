/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.telrilor.library.utils;

import java.security.MessageDigest;

/**
 * 摘要工具
 */
public class SHAMD5Utils {

    private SHAMD5Utils() {
    }

    /**
     * UTF-8 字符串的 MD5，小写十六进制
     */
    public static String md5Encode(String input) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(input.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns the signed byte into 0..255, so a byte of -1 gives ff
                // rather than ffffffff.
                int value = b & 0xff;
                // Pads single-digit values, so 10 becomes 0a and every byte takes exactly two
                // characters.
                if (value < 16) {
                    hex.append("0");
                }
                hex.append(Integer.toHexString(value));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // A null input also fails inside the try and ends here.
            return "";
        }
    }
}
