/*
 * Dynamic-info request sent as the bare 12-byte header.
 */
package kr.co.telviren.lib.network;

public class NetRequest_DynamicInfo extends NetHdr_Packet
{
	public NetRequest_DynamicInfo()
	{
		mPacketID = mFocusPacketID.id_request_dyn_info;
	}
}
