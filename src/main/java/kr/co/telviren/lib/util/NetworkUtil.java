/*
 * Every reader and writer takes a buffer and an offset and touches only the bytes from that offset
 * on. None checks bounds, so a short buffer throws ArrayIndexOutOfBoundsException.
 */
package kr.co.telviren.lib.util;

/**
 * Byte order helpers of the DVR protocol: packet fields are big-endian, stream items little-endian.
 */
public class NetworkUtil
{
	public static int byteArrayToInt(byte[] b, int ofs)
	{
		// Each & 0xFF keeps a negative byte from sign-extending; bytes FF 00 00 01 give
		// 0xFF000001.
		return ((b[ofs] & 0xFF) << 24) | ((b[ofs + 1] & 0xFF) << 16) | ((b[ofs + 2] & 0xFF) << 8) | (b[ofs + 3] & 0xFF);
	}

	public static short byteArrayToShort(byte[] b, int ofs)
	{
		// The cast keeps the low 16 bits, so bytes 80 00 read as -32768.
		return (short) (((b[ofs] & 0xFF) << 8) | (b[ofs + 1] & 0xFF));
	}

	public static long byteArrayToLong(byte[] b, int ofs)
	{
		long v = 0;
		for (int i = 0; i < 8; i++)
			v = (v << 8) | (b[ofs + i] & 0xFF);
		return v;
	}

	public static int reverseByteArrayToInt(byte[] b, int ofs)
	{
		// Little-endian: bytes 01 00 00 00 read as 1.
		return (b[ofs] & 0xFF) | ((b[ofs + 1] & 0xFF) << 8) | ((b[ofs + 2] & 0xFF) << 16) | ((b[ofs + 3] & 0xFF) << 24);
	}

	public static short reverseByteArrayToShort(byte[] b, int ofs)
	{
		return (short) ((b[ofs] & 0xFF) | ((b[ofs + 1] & 0xFF) << 8));
	}

	public static void intToByte(byte[] b, int ofs, int v)
	{
		// Unsigned shifts write the high byte first, the reverse of the order
		// reverseByteArrayToInt reads.
		b[ofs] = (byte) (v >>> 24);
		b[ofs + 1] = (byte) (v >>> 16);
		b[ofs + 2] = (byte) (v >>> 8);
		b[ofs + 3] = (byte) v;
	}

	public static void shortToByte(byte[] b, int ofs, short v)
	{
		b[ofs] = (byte) (v >>> 8);
		b[ofs + 1] = (byte) v;
	}

	public static void longToBytes(byte[] b, int ofs, long v)
	{
		// Fills from the last byte backwards, taking the low byte at each step, so the value ends
		// up big-endian.
		for (int i = 7; i >= 0; i--, v >>>= 8)
			b[ofs + i] = (byte) v;
	}

	public static void stringToByte(byte[] b, int ofs, String s)
	{
		// Uses the platform default charset and writes no length or terminator; the buffer must
		// have room for every encoded byte.
		byte[] src = s.getBytes();
		System.arraycopy(src, 0, b, ofs, src.length);
	}

	public static String bytArrayToHex(byte[] b)
	{
		StringBuilder sb = new StringBuilder();
		for (byte v : b)
			sb.append(String.format("%02x", v & 0xFF));
		return sb.toString();
	}
}
