/*
 * Serializes a next-data request: the header plus the channel number as one byte, 13 bytes in all.
 */
package kr.co.telviren.lib.network;

public class NetRequest_Nextdata extends NetHdr_Packet
{
	public byte		chNo;

	public NetRequest_Nextdata()
	{
		mPacketID = mFocusPacketID.id_request_next_data;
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

		buf[ofs] = chNo; ofs += 1;

		return ofs;
	}
}
