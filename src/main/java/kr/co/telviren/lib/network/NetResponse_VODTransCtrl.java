/*
 * Keeps the body's first byte unchanged, as a signed byte, for byChNo.
 */
package kr.co.telviren.lib.network;

public class NetResponse_VODTransCtrl extends NetHdr_Packet
{
	public byte		byChNo;

	public void parseData(byte[] data, int len)
	{
		byChNo = data[0];
	}
}
