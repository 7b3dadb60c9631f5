/*
 * Wraps a native crypto object from the dpconnect library, which is loaded once when the class
 * initializes. The constructor creates that object from the two strings and keeps its handle.
 * encodeString and decryptString pass the handle to native calls inside one shared lock, so calls
 * on the same instance never overlap. finalize hands the handle back to native code to be freed.
 */
package com.ralvavan.dp.connection.utils;

import android.text.TextUtils;
import android.util.Base64;

public class DPConnect {

    static {
        System.loadLibrary("dpconnect");
    }

    private static native long nInitCCCrypto(String key, String secret);

    private static native void nFreeCCCrypto(long obj);

    private static native String nEncodedDataWithString(long obj, String aString);

    private static native String nStringWithDataDictionary(long obj, byte[] aData, byte[] aDataDic, byte[] aKeyDic);

    public static native String nGetCCKey();

    private final Object lock = new Object();
    private long handle;

    public DPConnect(final String artistKey, final String deviceSignature) {
        handle = nInitCCCrypto(artistKey, deviceSignature);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        nFreeCCCrypto(handle);
    }

    public String encodeString(final String input) {
        synchronized (lock) {
            return nEncodedDataWithString(handle, input);
        }
    }

    public String decryptString(final String data, final String dataDic, final String keyDic) {
        String result = null;
        // If any of the three strings is null or empty, decoding and the native call are skipped
        // and the method returns null. The inputs are Base64 without line wraps.
        if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(dataDic) && !TextUtils.isEmpty(keyDic)) {
            byte[] dataBytes = Base64.decode(data, Base64.NO_WRAP);
            byte[] dataDicBytes = Base64.decode(dataDic, Base64.NO_WRAP);
            byte[] keyDicBytes = Base64.decode(keyDic, Base64.NO_WRAP);

            synchronized (lock) {
                result = nStringWithDataDictionary(handle, dataBytes, dataDicBytes, keyDicBytes);
            }
        }

        return result;
    }

}
