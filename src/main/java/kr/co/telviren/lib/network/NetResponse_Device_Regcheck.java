package kr.co.telviren.lib.network;

/**
 * The answer has no body: its result alone tells whether the phone is registered.
 */
public class NetResponse_Device_Regcheck extends NetHdr_Packet
{
	public void parseData(byte[] data, int len)
	{
	}
}
