/*
 * Public-info request: the 12-byte header with no body.
 */
package kr.co.telviren.lib.network;

public class NetRequest_Pubinfo extends NetHdr_Packet
{
	public NetRequest_Pubinfo()
	{
		mPacketID = mFocusPacketID.id_request_pub_info;
	}
}
