/*
 * Serializes a recorded-dates request for one month: header, then year and month as 4-byte ints.
 */
package kr.co.telviren.lib.network;

import kr.co.telviren.lib.util.NetworkUtil;

public class NetRequest_RecordDate extends NetHdr_Packet
{
	public NetRequest_RecordDate()
	{
		mPacketID = mFocusPacketID.id_request_rec_date;
	}

	@Override
	public int getLength()
	{
		return super.getLength() + 4 + 4;
	}

	/**
	 * An overload, not an override: year and month come as arguments, and the inherited
	 * two-argument setPacket writes only the header.
	 */
	public int setPacket(byte[] buf, int ofs, int year, int month)
	{
		mAppedDataLen = getLength() - super.getLength();
		ofs = super.setPacket(buf, ofs);

		NetworkUtil.intToByte  (buf, ofs, year); ofs += 4;
		NetworkUtil.intToByte  (buf, ofs, month); ofs += 4;

		return ofs;
	}
}
