/*
 * Turns raw bytes into their MD5 digest written as hex text, and fails with an unchecked exception
 * when the platform has no MD5.
 */
package com.ralvavan.utils.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes of raw data.
 */
public class CryptoUtils {

    /**
     * @return the MD5 of the data, as 32 lower-case hex digits
     */
    public static String md5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two digits, high nibble first; masking with 0xF drops the sign
                // bits a negative byte brings, so byte 0xA3 gives "a" then "3".
                builder.append(Character.forDigit((b >> 4) & 0xF, 16));
                builder.append(Character.forDigit(b & 0xF, 16));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 is not available", e);
        }
    }
}
