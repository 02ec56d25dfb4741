/*
 * Takes the channel from the body's first byte, sign-extended, so values above 127 turn negative.
 */
package kr.co.telviren.lib.network;

public class NetResponse_Fastplay extends NetHdr_Packet
{
	public int		chNo;

	public void parseData(byte[] data, int len)
	{
		chNo = data[0];
	}
}
