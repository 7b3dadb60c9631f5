/*
 * Wraps a library Crypto object whose 128-bit key is kept in SharedPreferences by its key chain,
 * and encrypts and decrypts whole byte arrays under one fixed entity. Key chain failures are
 * rethrown as IOException, so callers only see the exceptions that Cipher2 declares.
 */
package com.ralvavan.framework.utils.conceal;

import android.content.Context;
import android.support.annotation.NonNull;

import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.CryptoConfig;
import com.facebook.crypto.Entity;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;

import java.io.IOException;

class FacebookCipher implements Cipher2
{
	private Crypto crypto;
	private Entity entity;

	FacebookCipher(@NonNull Context context)
	{
		// Creates a new Crypto object with a key chain using 128-bit keys.
		crypto = new Crypto(new SharedPrefsBackedKeyChain(context, CryptoConfig.KEY_128), new SystemNativeCryptoLibrary(), CryptoConfig.KEY_128);

		// Decryption must use the same entity as encryption, so changing this name leaves
		// previously stored values unreadable.
		entity = Entity.create("DUNNO");
		// Throwing here lets ConcealUtils.init catch it and switch to PlainCipher.
		if (!crypto.isAvailable())
		{
			throw new RuntimeException("Crypto not supported");
		}
	}

	@Override
	public byte[] encrypt(byte[] bytes) throws CryptoInitializationException, IOException
	{
		try
		{
			return crypto.encrypt(bytes, entity);
		}
		catch (KeyChainException e)
		{
			throw new IOException(e);
		}
	}

	@Override
	public byte[] decrypt(byte[] bytes) throws CryptoInitializationException, IOException
	{
		try
		{
			return crypto.decrypt(bytes, entity);
		}
		catch (KeyChainException e)
		{
			throw new IOException(e);
		}
	}
}
