package com.ralvavan.dp.connection.utils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library "dpconnect" (not to be had) behind {@link DPConnect}, for the
 * Robolectric host: the library encodes and decodes strings that the app hides, so this stand-in
 * encodes nothing, decodes nothing and returns no text; it only lets the code run. Registered in
 * robolectric.properties with DPConnect's package instrumented.
 */
@Implements(DPConnect.class)
public class ShadowDPConnect {

    @Implementation
    protected static void __staticInitializer__() {
        // Nothing to load.
    }

    @Implementation
    protected static long nInitCCCrypto(String key, String secret) {
        return 0L;
    }

    @Implementation
    protected static void nFreeCCCrypto(long obj) {
    }

    @Implementation
    protected static String nEncodedDataWithString(long obj, String aString) {
        return null;
    }

    @Implementation
    protected static String nStringWithDataDictionary(long obj, byte[] aData, byte[] aDataDic, byte[] aKeyDic) {
        return null;
    }

    /** An empty key: the certificate decryption then turns its empty values into empty text. */
    @Implementation
    protected static String nGetCCKey() {
        return "";
    }
}
