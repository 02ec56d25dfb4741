/*
 * Serializes a portable recording setup request: header, channel and on_off bytes, then key and
 * deviceKey, each as a 2-byte byte count and its bytes.
 */
package kr.co.telviren.lib.network;

import kr.co.telviren.lib.util.NetworkUtil;

public class NetRequest_PortableRecSetup extends NetHdr_Packet
{
	public byte		channel;
	public byte		on_off;
	public String	key = "";
	public String	deviceKey = "";

	public NetRequest_PortableRecSetup()
	{
		mPacketID = mFocusPacketID.id_request_portable_recsetup;
	}

	@Override
	public int getLength()
	{
		// The first 2 is the two single bytes; empty key and deviceKey still cost their 2-byte
		// prefixes, so the smallest packet is 12+2+2+2=18 bytes.
		return super.getLength() + 2 + 2 + key.getBytes().length + 2 + deviceKey.getBytes().length;
	}

	@Override
	public int setPacket(byte[] buf, int ofs)
	{
		mAppedDataLen = getLength() - super.getLength();
		ofs = super.setPacket(buf, ofs);

		buf[ofs] = channel; ofs += 1;
		buf[ofs] = on_off; ofs += 1;
		byte[] keyValue = key.getBytes();
		NetworkUtil.shortToByte(buf, ofs, (short) keyValue.length); ofs += 2;
		System.arraycopy(keyValue, 0, buf, ofs, keyValue.length); ofs += keyValue.length;
		byte[] deviceKeyValue = deviceKey.getBytes();
		NetworkUtil.shortToByte(buf, ofs, (short) deviceKeyValue.length); ofs += 2;
		System.arraycopy(deviceKeyValue, 0, buf, ofs, deviceKeyValue.length); ofs += deviceKeyValue.length;

		return ofs;
	}
}
