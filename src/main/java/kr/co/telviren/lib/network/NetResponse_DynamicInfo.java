/*
 * Reads the oldest record date as a big-endian int from body bytes 0 to 3.
 */
package kr.co.telviren.lib.network;

import kr.co.telviren.lib.util.NetworkUtil;

public class NetResponse_DynamicInfo extends NetHdr_Packet
{
	public int		nOldestRecordDate;

	public void parseData(byte[] data, int len)
	{
		nOldestRecordDate = NetworkUtil.byteArrayToInt(data, 0);
	}
}
