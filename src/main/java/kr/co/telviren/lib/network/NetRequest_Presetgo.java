/*
 * Serializes a preset-go request: header, then chNo and presetNo as two 4-byte ints, an 8-byte
 * body and 20 bytes in all.
 */
package kr.co.telviren.lib.network;

import kr.co.telviren.lib.util.NetworkUtil;

public class NetRequest_Presetgo extends NetHdr_Packet
{
	public int		chNo;
	public int		presetNo;

	public NetRequest_Presetgo()
	{
		mPacketID = mFocusPacketID.id_request_preset_go;
	}

	@Override
	public int getLength()
	{
		return super.getLength() + 8;
	}

	@Override
	public int setPacket(byte[] buf, int ofs)
	{
		// Set before the header is written, since the header carries it.
		mAppedDataLen = getLength() - super.getLength();
		ofs = super.setPacket(buf, ofs);

		NetworkUtil.intToByte  (buf, ofs, chNo); ofs += 4;
		NetworkUtil.intToByte  (buf, ofs, presetNo); ofs += 4;

		return ofs;
	}
}
