/*
 * Serializes a talkback start/stop request: header, then onoff and mode as 4-byte ints, an 8-byte
 * body.
 */
package kr.co.telviren.lib.network;

import kr.co.telviren.lib.util.NetworkUtil;

public class NetRequest_Talkback_OnOff extends NetHdr_Packet
{
	public int		onoff;
	public int		mode;

	public NetRequest_Talkback_OnOff()
	{
		mPacketID = mFocusPacketID.id_request_2way_startstop;
	}

	@Override
	public int getLength()
	{
		return super.getLength() + 8;
	}

	@Override
	public int setPacket(byte[] buf, int ofs)
	{
		mAppedDataLen = getLength() - super.getLength();
		ofs = super.setPacket(buf, ofs);

		// Both values are full ints, so onoff takes 4 bytes rather than one.
		NetworkUtil.intToByte  (buf, ofs, onoff); ofs += 4;
		NetworkUtil.intToByte  (buf, ofs, mode); ofs += 4;

		return ofs;
	}
}
