/*
 * Serializes a metadata message: header, channel byte, then key and location, each as a 2-byte
 * byte count followed by its bytes.
 */
package kr.co.telviren.lib.network;

import kr.co.telviren.lib.util.NetworkUtil;

public class NetRequest_Send_Metadata extends NetHdr_Packet
{
	public byte		channel;
	public String	key = "";
	public String	location = "";

	public NetRequest_Send_Metadata()
	{
		mPacketID = mFocusPacketID.id_send_metadata;
	}

	@Override
	public int getLength()
	{
		// With key "k1" and location "abc": 12+1+2+2+2+3=22 bytes.
		return super.getLength() + 1 + 2 + key.getBytes().length + 2 + location.getBytes().length;
	}

	@Override
	public int setPacket(byte[] buf, int ofs)
	{
		mAppedDataLen = getLength() - super.getLength();
		ofs = super.setPacket(buf, ofs);

		buf[ofs] = channel; ofs += 1;
		byte[] keyValue = key.getBytes();
		NetworkUtil.shortToByte(buf, ofs, (short) keyValue.length); ofs += 2;
		System.arraycopy(keyValue, 0, buf, ofs, keyValue.length); ofs += keyValue.length;
		// location's prefix sits right after key's bytes, so its offset depends on key's encoded
		// length.
		byte[] locationValue = location.getBytes();
		NetworkUtil.shortToByte(buf, ofs, (short) locationValue.length); ofs += 2;
		System.arraycopy(locationValue, 0, buf, ofs, locationValue.length); ofs += locationValue.length;

		return ofs;
	}
}
