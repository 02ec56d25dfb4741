/*
 * Takes the closed channel from the body's first byte; values above 127 sign-extend to negative
 * numbers.
 */
package kr.co.telviren.lib.network;

public class NetResponse_CH_Close extends NetHdr_Packet
{
	public int		chNo;

	public void parseData(byte[] data, int len)
	{
		chNo = data[0];
	}
}
