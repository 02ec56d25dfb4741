/*
 * Builds the talkback frame request. The parent writes the packet header, then setPacket appends
 * frameSize as a 4-byte big-endian int and the first frameSize bytes of pData, so pData must hold
 * at least that many bytes.
 */
package kr.co.telviren.lib.network;

import kr.co.telviren.lib.util.NetworkUtil;

public class NetRequest_Talkback_trans extends NetHdr_Packet
{
	public int		frameSize;
	public byte[]	pData = null;

	public NetRequest_Talkback_trans()
	{
		mPacketID = mFocusPacketID.id_request_2way_trans;
	}

	@Override
	public int getLength()
	{
		return super.getLength() + 4 + frameSize;
	}

	@Override
	public int setPacket(byte[] buf, int ofs)
	{
		// The body is 4 + frameSize bytes, e.g. 324 for a 320-byte frame, and it is set before the
		// header is written.
		mAppedDataLen = getLength() - super.getLength();
		ofs = super.setPacket(buf, ofs);

		NetworkUtil.intToByte  (buf, ofs, frameSize); ofs += 4;
		System.arraycopy(pData, 0, buf, ofs, frameSize); ofs += frameSize;

		return ofs;
	}
}
