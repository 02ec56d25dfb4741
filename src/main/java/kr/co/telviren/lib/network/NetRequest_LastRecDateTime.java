/*
 * Last-recording date-time request: a header with no body.
 */
package kr.co.telviren.lib.network;

public class NetRequest_LastRecDateTime extends NetHdr_Packet
{
	public NetRequest_LastRecDateTime()
	{
		mPacketID = mFocusPacketID.id_request_last_rec_datetime;
	}
}
