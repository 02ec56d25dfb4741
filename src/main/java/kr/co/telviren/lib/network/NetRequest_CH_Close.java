/*
 * Serializes a channel-close request: the 12-byte header plus one byte, ch, for 13 bytes in all.
 */
package kr.co.telviren.lib.network;

public class NetRequest_CH_Close extends NetHdr_Packet
{
	public byte		ch;

	public NetRequest_CH_Close()
	{
		mPacketID = mFocusPacketID.id_request_chclose;
	}

	@Override
	public int getLength()
	{
		return super.getLength() + 1;
	}

	@Override
	public int setPacket(byte[] buf, int ofs)
	{
		mAppedDataLen = getLength() - super.getLength();
		ofs = super.setPacket(buf, ofs);

		// ch lands at offset 12, right after the header.
		buf[ofs] = ch; ofs += 1;

		return ofs;
	}
}
