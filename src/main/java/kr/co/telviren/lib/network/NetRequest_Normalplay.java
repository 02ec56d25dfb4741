package kr.co.telviren.lib.network;

import kr.co.telviren.lib.util.NetworkUtil;

public class NetRequest_Normalplay extends NetHdr_Packet
{
	public byte		chNo;
	public byte		direction;
	public int		reqTime;

	public NetRequest_Normalplay()
	{
		mPacketID = mFocusPacketID.id_request_normalplay;
	}

	@Override
	public int getLength()
	{
		return super.getLength() + 6;
	}

	@Override
	public int setPacket(byte[] buf, int ofs)
	{
		mAppedDataLen = getLength() - super.getLength();
		ofs = super.setPacket(buf, ofs);

		buf[ofs] = chNo; ofs += 1;
		buf[ofs] = direction; ofs += 1;
		NetworkUtil.intToByte  (buf, ofs, reqTime); ofs += 4;

		return ofs;
	}
}
