/*
 * Contract for a reversible byte transform that ConcealUtils uses to protect stored values and
 * restore them.
 */
package com.ralvavan.framework.utils.conceal;

import com.facebook.crypto.exception.CryptoInitializationException;

import java.io.IOException;

public interface Cipher2
{
	byte[] encrypt(byte[] sourceBytes) throws CryptoInitializationException, IOException;
	byte[] decrypt(byte[] sourceBytes) throws CryptoInitializationException, IOException;
}
