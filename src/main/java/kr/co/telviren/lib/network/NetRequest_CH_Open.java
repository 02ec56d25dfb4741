/*
 * Serializes a channel-open request: header, access mode and channel bytes, reqIP as a 2-byte byte
 * count with its bytes, then reqDate and reqTime as 4-byte ints.
 */
package kr.co.telviren.lib.network;

import kr.co.telviren.lib.util.NetworkUtil;

public class NetRequest_CH_Open extends NetHdr_Packet
{
	public byte		accessMode;
	public byte		chNo;
	public String	reqIP = "";
	public int		reqDate;
	public int		reqTime;

	public NetRequest_CH_Open()
	{
		mPacketID = mFocusPacketID.id_request_chopen;
	}

	@Override
	public int getLength()
	{
		return super.getLength() + 10 + 2 + reqIP.getBytes().length;
	}

	@Override
	public int setPacket(byte[] buf, int ofs)
	{
		mAppedDataLen = getLength() - super.getLength();
		ofs = super.setPacket(buf, ofs);

		buf[ofs] = accessMode; ofs += 1;
		buf[ofs] = chNo; ofs += 1;
		byte[] reqIPValue = reqIP.getBytes();
		NetworkUtil.shortToByte(buf, ofs, (short) reqIPValue.length); ofs += 2;
		System.arraycopy(reqIPValue, 0, buf, ofs, reqIPValue.length); ofs += reqIPValue.length;
		NetworkUtil.intToByte  (buf, ofs, reqDate); ofs += 4;
		NetworkUtil.intToByte  (buf, ofs, reqTime); ofs += 4;

		return ofs;
	}
}
