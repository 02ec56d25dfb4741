/*
 * Builds the VOD transfer control request. After the parent's header, setPacket writes the
 * channel, frame type, date, time, direction, key-frame flag and I-frame interval as single bytes
 * and big-endian ints.
 */
package kr.co.telviren.lib.network;

import kr.co.telviren.lib.util.NetworkUtil;

public class NetRequest_VODTransCtrl extends NetHdr_Packet
{
	public byte		byChNo;
	public byte		byFrameType;
	public int		nReqDate;
	public int		nReqTime;
	public byte		byDirection;
	public byte		byKeyFrame;
	public int		nIFrameInterval;

	public NetRequest_VODTransCtrl()
	{
		mPacketID = mFocusPacketID.id_request_vodtrans_control;
	}

	@Override
	public int getLength()
	{
		// The body is 1+1+4+4+1+1+4 = 16 bytes, exactly what setPacket writes, so keep the two in
		// step.
		return super.getLength() + 16;
	}

	@Override
	public int setPacket(byte[] buf, int ofs)
	{
		mAppedDataLen = getLength() - super.getLength();
		ofs = super.setPacket(buf, ofs);

		buf[ofs] = byChNo; ofs += 1;
		buf[ofs] = byFrameType; ofs += 1;
		NetworkUtil.intToByte  (buf, ofs, nReqDate); ofs += 4;
		NetworkUtil.intToByte  (buf, ofs, nReqTime); ofs += 4;
		buf[ofs] = byDirection; ofs += 1;
		buf[ofs] = byKeyFrame; ofs += 1;
		NetworkUtil.intToByte  (buf, ofs, nIFrameInterval); ofs += 4;

		return ofs;
	}
}
