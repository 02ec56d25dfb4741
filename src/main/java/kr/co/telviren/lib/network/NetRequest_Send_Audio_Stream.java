/*
 * Serializes one audio frame for sending: header, a 28-byte fixed part (sequence number, channel
 * fields, frame type, rate, bits, time, msec, size), then frameSize bytes copied from pData.
 */
package kr.co.telviren.lib.network;

import kr.co.telviren.lib.util.NetworkUtil;

public class NetRequest_Send_Audio_Stream extends NetHdr_Packet
{
	public int		sqNum;
	public byte		channel;
	public byte		channelPerFrame;
	public short	frameType;
	public int		sampleRate;
	public int		bitsPerChannel;
	public int		time;
	public int		msec;
	public int		frameSize;
	public byte[]	pData = null;

	public NetRequest_Send_Audio_Stream()
	{
		mPacketID = mFocusPacketID.id_send_audio_stream;
	}

	@Override
	public int getLength()
	{
		// 28 is 4+1+1+2+4+4+4+4+4; a 320-byte frame gives 12+28+320=360 bytes.
		return super.getLength() + 28 + frameSize;
	}

	@Override
	public int setPacket(byte[] buf, int ofs)
	{
		mAppedDataLen = getLength() - super.getLength();
		ofs = super.setPacket(buf, ofs);

		NetworkUtil.intToByte  (buf, ofs, sqNum); ofs += 4;
		buf[ofs] = channel; ofs += 1;
		buf[ofs] = channelPerFrame; ofs += 1;
		NetworkUtil.shortToByte(buf, ofs, frameType); ofs += 2;
		NetworkUtil.intToByte  (buf, ofs, sampleRate); ofs += 4;
		NetworkUtil.intToByte  (buf, ofs, bitsPerChannel); ofs += 4;
		NetworkUtil.intToByte  (buf, ofs, time); ofs += 4;
		NetworkUtil.intToByte  (buf, ofs, msec); ofs += 4;
		NetworkUtil.intToByte  (buf, ofs, frameSize); ofs += 4;
		// pData is null until set and must hold at least frameSize bytes, or arraycopy throws.
		System.arraycopy(pData, 0, buf, ofs, frameSize); ofs += frameSize;

		return ofs;
	}
}
