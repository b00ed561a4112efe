/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns lowercase hex, or null on any failure,
 * including a null input.
 */
package com.quavator.huaningnews.util;

import java.security.MessageDigest;

/**
 * MD5 of a string as 32 lowercase hex digits.
 */
public class MD5Util {

    public static String string2MD5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0..255 with %02x keeps every byte at two digits, so 0x0A becomes "0a"
                // and the result is always 32 characters.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
