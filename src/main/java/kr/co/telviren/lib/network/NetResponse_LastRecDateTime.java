/*
 * Reads the last recording date and time as big-endian ints at body offsets 0 and 4; len is not
 * checked.
 */
package kr.co.telviren.lib.network;

import kr.co.telviren.lib.util.NetworkUtil;

public class NetResponse_LastRecDateTime extends NetHdr_Packet
{
	public int		nLastDate;
	public int		nLastTime;

	public void parseData(byte[] data, int len)
	{
		nLastDate = NetworkUtil.byteArrayToInt(data, 0);
		nLastTime = NetworkUtil.byteArrayToInt(data, 4);
	}
}
