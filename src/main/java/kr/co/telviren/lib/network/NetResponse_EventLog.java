/*
 * Holds one event-log chunk. parseData reads a 4-byte date and a 4-byte size, then copies that
 * many payload bytes, starting at offset 8, into the 1 MiB buffer.
 */
package kr.co.telviren.lib.network;

import kr.co.telviren.lib.util.NetworkUtil;

public class NetResponse_EventLog extends NetHdr_Packet
{
	public int		 dwLogDate;
	public int		 dwFileSize;
	
	int PACKET_SIZE = (1024 * 1024);

	public byte[] pData = new byte[PACKET_SIZE];
	
	public NetResponse_EventLog()
	{
		pData = new byte[PACKET_SIZE];
	}
	
	public void parseData(byte[] buff, int len)
	{
		dwLogDate = NetworkUtil.byteArrayToInt (buff, 0);
		dwFileSize = NetworkUtil.byteArrayToInt (buff, 4);
		// The size is clamped to what both arrays can hold; for example, a 100-byte buffer
		// claiming 500 bytes copies 92.
		int available = Math.min(pData.length, Math.max(0, buff.length - 8));
		if (dwFileSize < 0)
			dwFileSize = 0;
		else if (dwFileSize > available)
			dwFileSize = available;
		System.arraycopy(buff, 8, pData, 0, dwFileSize);
	}
	
	@Override
	public void Clear()
	{
		pData  = null;
	}
}
