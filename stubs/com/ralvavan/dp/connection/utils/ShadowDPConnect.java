package com.ralvavan.dp.connection.utils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * Stand-in for the native library "dpconnect" (not to be had) behind {@link DPConnect}, for the
 * Robolectric host: the portal protocol's payload coder, with a scheme of its own that the
 * content-server stand-in (com.ralvavan.stubs.server.ContentServer) shares. A text is coded as the
 * base64 of its UTF-8 bytes XORed with a key: a request's payload as "key.text" (both in URL-safe
 * base64, which a form body carries as it is; a new random key each time); a reply's data as "crypt" with its key in the seal's "envKey" and
 * the length of the text in the seal's "crypted". {@link #nGetCCKey()} gives an empty key, the one
 * that the app's own certificate (certificat.aveapp) codes its fields with. Registered in robolectric.properties with
 * DPConnect's package instrumented (which instruments this class too: it keeps no static state,
 * whose initializer would take the place of {@code __staticInitializer__}).
 */
@Implements(DPConnect.class)
public class ShadowDPConnect {

    @Implementation
    protected static void __staticInitializer__() {
        // Nothing to load.
    }

    @Implementation
    protected static long nInitCCCrypto(String key, String secret) {
        return 1L;
    }

    @Implementation
    protected static void nFreeCCCrypto(long obj) {
    }

    @Implementation
    protected static String nEncodedDataWithString(long obj, String aString) {
        if (aString == null) {
            return null;
        }
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        Base64.Encoder base64 = Base64.getUrlEncoder();
        return base64.encodeToString(key) + "." + base64.encodeToString(xor(aString.getBytes(StandardCharsets.UTF_8), key));
    }

    /** Opens a reply's data: aDataDic holds the text's length, aKeyDic the key; null when they don't fit. */
    @Implementation
    protected static String nStringWithDataDictionary(long obj, byte[] aData, byte[] aDataDic, byte[] aKeyDic) {
        if (aKeyDic.length == 0 || !String.valueOf(aData.length).equals(new String(aDataDic, StandardCharsets.UTF_8))) {
            return null;
        }
        return new String(xor(aData, aKeyDic), StandardCharsets.UTF_8);
    }

    /** An empty key (AES with 32 zero bytes): it opens the certificate's values (empty ones as empty text). */
    @Implementation
    protected static String nGetCCKey() {
        return "";
    }

    /** The bytes XORed with the key, repeated over their length (the same call codes and opens). */
    public static byte[] xor(byte[] bytes, byte[] key) {
        byte[] out = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            out[i] = (byte) (bytes[i] ^ key[i % key.length]);
        }
        return out;
    }
}
