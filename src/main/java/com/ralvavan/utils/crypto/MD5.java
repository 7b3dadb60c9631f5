package com.ralvavan.utils.crypto;

import java.nio.charset.Charset;

/**
 * MD5 of strings, as used for cache keys and request hashes.
 */
public class MD5 {

    /**
     * @return the MD5 of the UTF-8 bytes of the text, as 32 lower-case hex digits
     */
    public static String getHashString(String text) {
        return CryptoUtils.md5(text.getBytes(Charset.forName("UTF-8")));
    }
}
