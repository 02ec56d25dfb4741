/*
 * Parses a count, that many big-endian channel ints, one more channel int, a 2-byte key length and
 * the key bytes, decoded with the default charset.
 */
package kr.co.telviren.lib.network;

import kr.co.telviren.lib.util.NetworkUtil;

public class NetResponse_Portable_ChMsk extends NetHdr_Packet
{
	public int		totch;
	public int[]	nRecAbleCH;
	public int		ch;
	public String	key;

	public void parseData(byte[] data, int len)
	{
		int ofs = 0;
		totch = NetworkUtil.byteArrayToInt(data, ofs); ofs += 4;
		nRecAbleCH = new int[totch];
		for (int i = 0; i < totch; i++)
		{
			nRecAbleCH[i] = NetworkUtil.byteArrayToInt(data, ofs); ofs += 4;
		}
		ch = NetworkUtil.byteArrayToInt(data, ofs); ofs += 4;
		short keyLen = NetworkUtil.byteArrayToShort(data, ofs); ofs += 2;
		// With totch 2 the fields sit at 0, 4..11, 12 and 16, so the key starts at byte 18.
		key = new String(data, ofs, keyLen);
	}
}
