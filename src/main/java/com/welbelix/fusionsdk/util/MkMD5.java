/*
 * Hashes a string's UTF-8 bytes with MD5 and turns a missing algorithm into an
 * IllegalStateException.
 */
package com.welbelix.fusionsdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MkMD5 {
    /**
     * UTF-8字符串的MD5，32位小写十六进制
     */
    public static String stringToMD5(String str) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : hash) {
                // %02x on the 0-255 value pads to two digits, e.g. byte 0x0a gives "0a", so 16
                // digest bytes make 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
