/*
 * Relay-info request: the 12-byte header with no body.
 */
package kr.co.telviren.lib.network;

public class NetRequest_Relay_Info extends NetHdr_Packet
{
	public NetRequest_Relay_Info()
	{
		mPacketID = mFocusPacketID.id_request_relay_info;
	}
}
