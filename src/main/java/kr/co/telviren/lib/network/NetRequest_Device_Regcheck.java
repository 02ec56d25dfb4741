package kr.co.telviren.lib.network;

import kr.co.telviren.lib.util.NetworkUtil;

public class NetRequest_Device_Regcheck extends NetHdr_Packet
{
	public String	deviceID = "";

	public NetRequest_Device_Regcheck()
	{
		mPacketID = mFocusPacketID.id_request_chk_reg_device;
	}

	@Override
	public int getLength()
	{
		return super.getLength() + 2 + deviceID.getBytes().length;
	}

	@Override
	public int setPacket(byte[] buf, int ofs)
	{
		mAppedDataLen = getLength() - super.getLength();
		ofs = super.setPacket(buf, ofs);

		byte[] deviceIDValue = deviceID.getBytes();
		NetworkUtil.shortToByte(buf, ofs, (short) deviceIDValue.length); ofs += 2;
		System.arraycopy(deviceIDValue, 0, buf, ofs, deviceIDValue.length); ofs += deviceIDValue.length;

		return ofs;
	}
}
