package kr.co.telviren.lib.network;

/** The body of NetRequest_Fastplay: chNo, direction, reqTime (speed). */
public class NetRequest_Normalplay extends NetRequest_Fastplay
{
	public NetRequest_Normalplay()
	{
		mPacketID = mFocusPacketID.id_request_normalplay;
	}
}
