package kr.co.telviren.lib.network;

import kr.co.telviren.lib.util.NetworkUtil;

/**
 * The 12-byte header of every packet, big-endian: packet id, result, appended data length.
 * mResult == 1 is success; other values are the device's error codes.
 */
public class NetHdr_Packet
{
	public static final int HDR_LEN = 12;

	public int mPacketID;
	public int mResult;
	public int mAppedDataLen;

	public NetHdr_Packet()
	{
		Clear();
	}

	public void Clear()
	{
		mPacketID = 0;
		mResult = 1;
		mAppedDataLen = 0;
	}

	public int getLength()
	{
		return HDR_LEN;
	}

	/** Writes the header at the start of buf (len is the buffer's length); returns the offset after it. */
	public int setPacket(byte[] buf, int len)
	{
		NetworkUtil.intToByte(buf, 0, mPacketID);
		NetworkUtil.intToByte(buf, 4, mResult);
		NetworkUtil.intToByte(buf, 8, mAppedDataLen);
		return HDR_LEN;
	}

	public void parseData(byte[] data)
	{
		mPacketID = NetworkUtil.byteArrayToInt(data, 0);
		mResult = NetworkUtil.byteArrayToInt(data, 4);
		mAppedDataLen = NetworkUtil.byteArrayToInt(data, 8);
	}
}
