/*
 * Stores and reads protected values in SharedPreferences, or as standalone strings, through one
 * shared Cipher2. init picks FacebookCipher and falls back to the pass-through PlainCipher if
 * setup throws. The other methods run whichever cipher was chosen and carry its bytes as NO_WRAP
 * Base64 text, with strings converted through UTF-8.
 */
package com.ralvavan.framework.utils.conceal;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;

import com.facebook.crypto.exception.CryptoInitializationException;

import java.io.IOException;

public class ConcealUtils
{
	/**
	 * Null until init runs, so calling any other method first throws NullPointerException.
	 */
	private static Cipher2 cipher;

	public static void init(Context context)
	{
		try
		{
			cipher = new FacebookCipher(context);
		}
		catch (Exception e)
		{
			// Values written under this fallback are only Base64 encoded, and values written under
			// one cipher do not read back under the other.
			Log.e("Conceal", "Couldn't initialise the cipher, a not crypted fallback will be used.");
			e.printStackTrace();
			cipher = new PlainCipher();
		}
	}

	public static SharedPreferences.Editor putEncryptedBytes(@NonNull SharedPreferences.Editor editor, @NonNull String key, @NonNull byte[] bytes) throws CryptoInitializationException, IOException
	{
		return editor.putString(key, Base64.encodeToString(cipher.encrypt(bytes), Base64.NO_WRAP));
	}

	public static byte[] getEncryptedBytes(@NonNull SharedPreferences sharedPreferences, @NonNull String key) throws CryptoInitializationException, IOException
	{
		byte[] bytes = null;
		// A missing key yields null here, which skips decoding, so the method returns null.
		String string = sharedPreferences.getString(key, null);

		if (string != null)
		{
			bytes = Base64.decode(string, Base64.NO_WRAP);
			bytes = cipher.decrypt(bytes);
		}
		return bytes;
	}

	public static SharedPreferences.Editor putEncryptedString(@NonNull SharedPreferences.Editor editor, @NonNull String key, @NonNull String value) throws CryptoInitializationException, IOException
	{
		return putEncryptedBytes(editor, key, value.getBytes("UTF-8"));
	}

	public static String getEncryptedString(@NonNull SharedPreferences sharedPreferences, @NonNull String key) throws CryptoInitializationException, IOException
	{
		byte[] bytes = getEncryptedBytes(sharedPreferences, key);
		return (bytes == null) ? null : new String(bytes, "UTF-8");
	}

	public static String encrypt(@NonNull String string) throws CryptoInitializationException, IOException
	{
		byte[] inputBytes = string.getBytes("UTF-8");
        return Base64.encodeToString(cipher.encrypt(inputBytes), Base64.NO_WRAP);
    }

    public static String decrypt(@NonNull String str) throws CryptoInitializationException, IOException {
        // Input that is not valid Base64 makes Base64.decode throw IllegalArgumentException before
        // the cipher runs.
        byte[] bytes = Base64.decode(str, Base64.NO_WRAP);
        bytes = cipher.decrypt(bytes);
        return new String(bytes, "UTF-8");
    }
}
