/*
 * Serializes a relay on/off request: header, relayNum as one byte, byAction as a 4-byte int, a
 * 5-byte body.
 */
package kr.co.telviren.lib.network;

import kr.co.telviren.lib.util.NetworkUtil;

public class NetRequest_Relay_OnOff extends NetHdr_Packet
{
	public byte		relayNum;
	public int		byAction;

	public NetRequest_Relay_OnOff()
	{
		mPacketID = mFocusPacketID.id_request_relay_set;
	}

	@Override
	public int getLength()
	{
		return super.getLength() + 5;
	}

	@Override
	public int setPacket(byte[] buf, int ofs)
	{
		mAppedDataLen = getLength() - super.getLength();
		ofs = super.setPacket(buf, ofs);

		buf[ofs] = relayNum; ofs += 1;
		// byAction starts at offset 13, after the relay byte.
		NetworkUtil.intToByte  (buf, ofs, byAction); ofs += 4;

		return ofs;
	}
}
