/*
 * Copies the first six body bytes into DevicePubInfo's array, which is created once and
 * overwritten by each parse.
 */
package kr.co.telviren.lib.network;

public class NetResponse_PubInfo extends NetHdr_Packet
{
	public class PubInfo
	{
		public byte[]	_c6MacAddr = new byte[6];
	}

	public PubInfo	DevicePubInfo = new PubInfo();

	public void parseData(byte[] data, int len)
	{
		System.arraycopy(data, 0, DevicePubInfo._c6MacAddr, 0, 6);
	}
}
