/*
 * Serializes a stream-pause request: header, then chNo and mode as single bytes, 14 bytes in all.
 */
package kr.co.telviren.lib.network;

public class NetRequest_Stream_Pause extends NetHdr_Packet
{
	public byte		chNo;
	public byte		mode;

	public NetRequest_Stream_Pause()
	{
		mPacketID = mFocusPacketID.id_request_stream_pause;
	}

	@Override
	public int getLength()
	{
		return super.getLength() + 2;
	}

	@Override
	public int setPacket(byte[] buf, int ofs)
	{
		mAppedDataLen = getLength() - super.getLength();
		ofs = super.setPacket(buf, ofs);

		buf[ofs] = chNo; ofs += 1;
		// mode follows chNo at offset 13.
		buf[ofs] = mode; ofs += 1;

		return ofs;
	}
}
