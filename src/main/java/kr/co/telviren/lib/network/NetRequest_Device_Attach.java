/*
 * Serializes a device-attach request: header, then regName and deviceID in that order, each as a
 * 2-byte byte count followed by its bytes.
 */
package kr.co.telviren.lib.network;

import kr.co.telviren.lib.util.NetworkUtil;

public class NetRequest_Device_Attach extends NetHdr_Packet
{
	public String	regName = "";
	public String	deviceID = "";

	public NetRequest_Device_Attach()
	{
		mPacketID = mFocusPacketID.id_request_attach_device;
	}

	@Override
	public int getLength()
	{
		// Each string costs a 2-byte prefix plus its encoded byte count, so regName "ab" and
		// deviceID "xyz" give 12+4+5=21 bytes.
		return super.getLength() + 2 + regName.getBytes().length + 2 + deviceID.getBytes().length;
	}

	@Override
	public int setPacket(byte[] buf, int ofs)
	{
		mAppedDataLen = getLength() - super.getLength();
		ofs = super.setPacket(buf, ofs);

		byte[] regNameValue = regName.getBytes();
		NetworkUtil.shortToByte(buf, ofs, (short) regNameValue.length); ofs += 2;
		System.arraycopy(regNameValue, 0, buf, ofs, regNameValue.length); ofs += regNameValue.length;
		byte[] deviceIDValue = deviceID.getBytes();
		NetworkUtil.shortToByte(buf, ofs, (short) deviceIDValue.length); ofs += 2;
		System.arraycopy(deviceIDValue, 0, buf, ofs, deviceIDValue.length); ofs += deviceIDValue.length;

		return ofs;
	}
}
