/*
 * Device-info request: the 12-byte header alone, with body length 0.
 */
package kr.co.telviren.lib.network;

public class NetRequest_Deviceinfo extends NetHdr_Packet
{
	public NetRequest_Deviceinfo()
	{
		mPacketID = mFocusPacketID.id_request_device_info;
	}
}
