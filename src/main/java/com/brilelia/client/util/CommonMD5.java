/*
 * Computes an MD5 digest as a lower-case hex string.
 */
package com.brilelia.client.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonMD5 {

    /**
     * MD5 of the UTF-8 bytes of string, as 32 lower-case hex digits.
     */
    public static String md5(String string) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // toHexString drops leading zeros, so a byte below 0x10 is padded. For example,
                // 0x0A gives "a", padded to "0a", which keeps two digits per byte and 32 in total.
                if ((b & 0xFF) < 0x10) {
                    hex.append('0');
                }
                hex.append(Integer.toHexString(b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to support both MD5 and UTF-8, so these branches just
            // rethrow unchecked and callers need no try.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
