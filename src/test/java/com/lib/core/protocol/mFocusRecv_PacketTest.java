/*
 * Builds little-endian header and data-unit bodies with ByteBuffer and feeds them to one
 * mFocusRecv_Packet. The tests check the video item it yields, the per-channel header tables,
 * refusal of units without a start code, and Blowfish decryption. The header must be parsed first,
 * because later units of that channel take their size, date and title from it.
 */
package com.lib.core.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Stream bodies as parsePacket reads them: a header (GHO, FPO, VSPO), then data units. */
@RunWith(RobolectricTestRunner.class)
public class mFocusRecv_PacketTest
{
	private static final byte[] KEY = {0x11, 0x22, 0x33, 0x44};

	/**
	 * One parser per test, so state left by the header call carries into the unit calls.
	 */
	private final mFocusRecv_Packet mPacket = new mFocusRecv_Packet();

	/** Header body: GHO; FPO 2024-06-15 12:30:05 with mode, KEY and title; VSPO 352x240, stream 0. */
	private static byte[] header(int ch, int mode, String title)
	{
		// Capacity is 95 + title: 2 lead bytes, GHO 8, FPO 48 + title and VSPO 37; each object's
		// length field counts its own id and length.
		ByteBuffer b = ByteBuffer.allocate(95 + title.length()).order(ByteOrder.LITTLE_ENDIAN);
		// The GHO length is capacity - 2, covering everything after the channel and the leading
		// zero byte.
		b.put((byte) ch).put((byte) 0).putInt(0xFFFF0000).putInt(b.capacity() - 2);
		b.putInt(0xFFF10000).putInt(48 + title.length()).put((byte) 1).putLong(0);
		// These date fields become the item's m_Date and m_Time as yyyymmdd and hhmmss numbers.
		b.putShort((short) 540).putShort((short) 2024).put(new byte[] {6, 15, 12, 30, 5, 0}).putShort((short) 0);
		b.put((byte) mode).put(KEY).putInt(0).putInt(0).put((byte) 1).put((byte) 0).putShort((short) 0);
		b.put((byte) ch).put((byte) title.length()).put(title.getBytes());
		b.putInt(0xFFF20000).putInt(37).put(new byte[16]).put((byte) 0).put((byte) 0);
		// Width and height become the item's m_wd and m_ht.
		b.putShort((short) 352).putShort((short) 240).put((byte) 30).put(new byte[6]);
		return b.array();
	}

	/** Data unit body of stream 0, time stamp 40, no dynamic parameters or extension. */
	private static byte[] unit(int ch, boolean intra, byte[] payload)
	{
		ByteBuffer b = ByteBuffer.allocate(13 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
		// Length 11 + payload counts every byte after the first two. The flag byte is 0x80 for an
		// intra frame, and the second byte is 1 here against 0 in header().
		b.put((byte) ch).put((byte) 1).putInt(11 + payload.length).put((byte) (intra ? 0x80 : 0)).putInt(40);
		b.put((byte) 0).put((byte) 0).put(payload);
		return b.array();
	}

	/** An access unit's bytes: start code 00 00 00 01, then a pattern. */
	private static byte[] accessUnit(int size)
	{
		byte[] a = new byte[size];
		for (int i = 4; i < size; i++)
			a[i] = (byte) (i * 7 + 5);
		// Bytes 0 to 2 stay zero, so the unit begins 00 00 00 01.
		a[3] = 1;
		return a;
	}

	/** Blowfish-ECB encrypts the first n bytes (whole blocks) with KEY, as the DVR does. */
	private static byte[] encrypt(byte[] plain, int n) throws Exception
	{
		Cipher c = Cipher.getInstance("Blowfish/ECB/NoPadding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "Blowfish"));
		byte[] out = plain.clone();
		// NoPadding needs n to be whole 8-byte blocks; bytes past n stay plain.
		c.doFinal(out, 0, n, out, 0);
		return out;
	}

	private void parse(byte[] body)
	{
		mPacket.parsePacket(body, body.length);
	}

	@Test
	public void headerThenDataUnitGivesVideoItem()
	{
		parse(header(3, mFocusRecv_Packet.E_NONE, "Gate"));
		byte[] au = accessUnit(100);
		parse(unit(3, true, au));

		DataItem_Video_Recv item = mPacket.newRecvItem;
		assertEquals(3, item.m_ch_id);
		assertEquals(352, item.m_wd);
		assertEquals(240, item.m_ht);
		assertEquals(20240615, item.m_Date);
		assertEquals(123005, item.m_Time);
		assertEquals(40, item.m_UnitTime);
		assertTrue(item.m_bIntraFrame);
		assertEquals(100, item.m_Size);
		assertArrayEquals(au, item.m_pBuff);
		assertEquals("Gate", mPacket.m_FPO[3].szCHTitle);
	}

	@Test
	public void headerObjectWithZeroLengthIsPassedAndTheNextOneRead() throws Exception
	{
		byte[] body = header(1, mFocusRecv_Packet.E_NONE, "");
		// Offset 14 lies past the 2 lead bytes, the 8-byte GHO and the FPO id.
		ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).putInt(14, 0); // the FPO's length
		// A daemon thread with a 5 s join makes a parse that never returns fail the assertion
		// rather than hang the run.
		Thread parser = new Thread(() -> parse(body));
		parser.setDaemon(true);
		parser.start();
		parser.join(5000);

		assertFalse(parser.isAlive());
		assertEquals(352, mPacket.m_VSPO[1].nWidth);
	}

	@Test
	public void plainUnitWithoutStartCodeIsRefused()
	{
		parse(header(0, mFocusRecv_Packet.E_NONE, ""));
		parse(unit(0, true, accessUnit(100)));
		assertNotNull(mPacket.newRecvItem);
		byte[] au = accessUnit(100);
		// Setting byte 3 to 2 breaks the start code; the earlier non-null check shows newRecvItem
		// is cleared, not left over from before.
		au[3] = 2;
		parse(unit(0, true, au));

		assertNull(mPacket.newRecvItem);
	}

	@Test
	public void intraUnitForBlowFish1IsDecrypted() throws Exception
	{
		parse(header(0, mFocusRecv_Packet.E_STDBF16, ""));
		byte[] au = accessUnit(40);
		// Only the first two blocks of the 40 bytes are encrypted.
		parse(unit(0, true, encrypt(au, 16)));

		assertArrayEquals(au, mPacket.newRecvItem.m_pBuff);
	}

	@Test
	public void unitsForNativeLibAreDecryptedUpTo80BytesInWholeBlocks() throws Exception
	{
		parse(header(0, mFocusRecv_Packet.E_BlowFish1, ""));
		byte[] au = accessUnit(100);
		// 80 of the 100 bytes are encrypted, ten whole blocks.
		parse(unit(0, true, encrypt(au, 80)));
		assertArrayEquals(au, mPacket.newRecvItem.m_pBuff);

		byte[] shortAu = accessUnit(21);
		// 21 bytes hold two whole blocks, so 16 are encrypted and the last 5 stay plain.
		parse(unit(0, false, encrypt(shortAu, 16)));
		assertArrayEquals(shortAu, mPacket.newRecvItem.m_pBuff);
	}
}
