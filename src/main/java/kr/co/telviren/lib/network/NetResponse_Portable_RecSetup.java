/*
 * Copies the channel and on/off state from body bytes 0 and 1 as raw signed bytes.
 */
package kr.co.telviren.lib.network;

public class NetResponse_Portable_RecSetup extends NetHdr_Packet
{
	public byte		ch;
	public byte		on_off;

	public void parseData(byte[] data, int len)
	{
		ch = data[0];
		on_off = data[1];
	}
}
