/*
 * Serializes an event-log request: the header and reqDate as one 4-byte int, 16 bytes in all.
 */
package kr.co.telviren.lib.network;

import kr.co.telviren.lib.util.NetworkUtil;

public class NetRequest_EventLog extends NetHdr_Packet
{
	public int		reqDate;

	public NetRequest_EventLog()
	{
		mPacketID = mFocusPacketID.id_request_log_file;
	}

	@Override
	public int getLength()
	{
		return super.getLength() + 4;
	}

	@Override
	public int setPacket(byte[] buf, int ofs)
	{
		mAppedDataLen = getLength() - super.getLength();
		ofs = super.setPacket(buf, ofs);

		// reqDate follows the header directly at offset 12.
		NetworkUtil.intToByte  (buf, ofs, reqDate); ofs += 4;

		return ofs;
	}
}
