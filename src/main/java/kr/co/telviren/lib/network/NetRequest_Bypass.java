/*
 * Serializes a bypass request: the 12-byte header, then msg as a 2-byte byte count followed by its
 * bytes, so msg "abc" gives a 5-byte body.
 */
package kr.co.telviren.lib.network;

import kr.co.telviren.lib.util.NetworkUtil;

public class NetRequest_Bypass extends NetHdr_Packet
{
	public String	msg = "";

	public NetRequest_Bypass()
	{
		mPacketID = mFocusPacketID.id_request_bypass;
	}

	@Override
	public int getLength()
	{
		return super.getLength() + 2 + msg.getBytes().length;
	}

	@Override
	public int setPacket(byte[] buf, int ofs)
	{
		// Set first because super.setPacket writes this body length into the header.
		mAppedDataLen = getLength() - super.getLength();
		ofs = super.setPacket(buf, ofs);

		byte[] msgValue = msg.getBytes();
		NetworkUtil.shortToByte(buf, ofs, (short) msgValue.length); ofs += 2;
		System.arraycopy(msgValue, 0, buf, ofs, msgValue.length); ofs += msgValue.length;

		return ofs;
	}
}
