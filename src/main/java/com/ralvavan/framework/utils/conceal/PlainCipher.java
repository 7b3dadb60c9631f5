/*
 * Pass-through Cipher2 that returns each input array unchanged; ConcealUtils falls back to it.
 */
package com.ralvavan.framework.utils.conceal;

class PlainCipher implements Cipher2
{
	PlainCipher()
	{
	}

	@Override
	public byte[] encrypt(byte[] bytes)
	{
		return bytes;
	}

	@Override
	public byte[] decrypt(byte[] bytes)
	{
		return bytes;
	}
}
