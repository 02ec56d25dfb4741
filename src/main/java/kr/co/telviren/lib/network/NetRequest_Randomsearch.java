/*
 * Serializes a random-search request: header, channel byte, then reqDate and reqTime as 4-byte
 * ints, 1+4+4=9 body bytes.
 */
package kr.co.telviren.lib.network;

import kr.co.telviren.lib.util.NetworkUtil;

public class NetRequest_Randomsearch extends NetHdr_Packet
{
	public byte		chNo;
	public int		reqDate;
	public int		reqTime;

	public NetRequest_Randomsearch()
	{
		mPacketID = mFocusPacketID.id_request_random_search;
	}

	@Override
	public int getLength()
	{
		return super.getLength() + 9;
	}

	@Override
	public int setPacket(byte[] buf, int ofs)
	{
		mAppedDataLen = getLength() - super.getLength();
		ofs = super.setPacket(buf, ofs);

		buf[ofs] = chNo; ofs += 1;
		// reqDate starts at offset 13, right after the single channel byte.
		NetworkUtil.intToByte  (buf, ofs, reqDate); ofs += 4;
		NetworkUtil.intToByte  (buf, ofs, reqTime); ofs += 4;

		return ofs;
	}
}
