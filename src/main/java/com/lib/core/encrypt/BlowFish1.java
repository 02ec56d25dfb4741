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

	/** Decrypts src[0..len) into dest; len is a whole number of 8-byte blocks. */
	public synchronized void decryption(long id, byte[] src, byte[] dest, int len)
	{
		try
		{
			mCiphers.get((int) id).doFinal(src, 0, len, dest, 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
