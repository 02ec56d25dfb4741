/*
 * Serializes a recording-times request: header, then recDate and chMask as 4-byte ints.
 */
package kr.co.telviren.lib.network;

import kr.co.telviren.lib.util.NetworkUtil;

public class NetRequest_RecordTime extends NetHdr_Packet
{
	public NetRequest_RecordTime()
	{
		mPacketID = mFocusPacketID.id_request_rec_time;
	}

	@Override
	public int getLength()
	{
		return super.getLength() + 4 + 4;
	}

	/**
	 * An overload, not an override: recDate and chMask come as arguments, and the inherited
	 * two-argument setPacket writes only the header.
	 */
	public int setPacket(byte[] buf, int ofs, int recDate, int chMask)
	{
		mAppedDataLen = getLength() - super.getLength();
		ofs = super.setPacket(buf, ofs);

		NetworkUtil.intToByte  (buf, ofs, recDate); ofs += 4;
		NetworkUtil.intToByte  (buf, ofs, chMask); ofs += 4;

		return ofs;
	}
}
