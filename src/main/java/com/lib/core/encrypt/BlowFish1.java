package com.lib.core.encrypt;

import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish (ECB, no padding) with one key per instance id: create() gives the id.
 */
public class BlowFish1
{
	private final ArrayList<Cipher> mCiphers = new ArrayList<Cipher>();

	public synchronized long create()
	{
		mCiphers.add(null);
		return mCiphers.size() - 1;
	}

	public synchronized void setSeedkey(long id, int len, byte[] key)
	{
		try
		{
			Cipher c = Cipher.getInstance("Blowfish/ECB/NoPadding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, len, "Blowfish"));
			mCiphers.set((int) id, c);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** Decrypts the whole 8-byte blocks of src[0..len) into dest; a shorter tail is copied as is. */
	public synchronized void decryption(long id, byte[] src, byte[] dest, int len)
	{
		int n = len & ~7;
		try
		{
			mCiphers.get((int) id).doFinal(src, 0, n, dest, 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		System.arraycopy(src, n, dest, n, len - n);
	}
}
