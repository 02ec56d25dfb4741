/*
 * Serializes one video frame for sending: header, a 28-byte fixed part (sequence number, channel,
 * frame rate, frame type, width, height, time, msec, framesize), then framesize bytes from pData.
 */
package kr.co.telviren.lib.network;

import kr.co.telviren.lib.util.NetworkUtil;

public class NetRequest_Send_Video_Stream extends NetHdr_Packet
{
	public int		sqNum;
	public byte		channel;
	public byte		frame_rate;
	public short	frame_type;
	public int		width;
	public int		height;
	public int		time;
	public int		msec;
	public int		framesize;
	public byte[]	pData = null;

	public NetRequest_Send_Video_Stream()
	{
		mPacketID = mFocusPacketID.id_send_video_stream;
	}

	@Override
	public int getLength()
	{
		// 28 is 4+1+1+2 plus five 4-byte ints; a 1000-byte frame gives 12+28+1000=1040 bytes.
		return super.getLength() + 28 + framesize;
	}

	@Override
	public int setPacket(byte[] buf, int ofs)
	{
		mAppedDataLen = getLength() - super.getLength();
		ofs = super.setPacket(buf, ofs);

		NetworkUtil.intToByte  (buf, ofs, sqNum); ofs += 4;
		buf[ofs] = channel; ofs += 1;
		buf[ofs] = frame_rate; ofs += 1;
		NetworkUtil.shortToByte(buf, ofs, frame_type); ofs += 2;
		NetworkUtil.intToByte  (buf, ofs, width); ofs += 4;
		NetworkUtil.intToByte  (buf, ofs, height); ofs += 4;
		NetworkUtil.intToByte  (buf, ofs, time); ofs += 4;
		NetworkUtil.intToByte  (buf, ofs, msec); ofs += 4;
		NetworkUtil.intToByte  (buf, ofs, framesize); ofs += 4;
		// pData is null until set and must hold at least framesize bytes, or arraycopy throws.
		System.arraycopy(pData, 0, buf, ofs, framesize); ofs += framesize;

		return ofs;
	}
}
