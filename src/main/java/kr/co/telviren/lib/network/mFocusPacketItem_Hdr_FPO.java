package kr.co.telviren.lib.network;

/**
 * FPO item of a stream header: stream date, encryption mode and key, channel and its title.
 */
public class mFocusPacketItem_Hdr_FPO
{
	public static class StreamDate
	{
		public short sGMTBias;
		public short sYear;
		public byte byMonth;
		public byte byDay;
		public byte byHour;
		public byte byMin;
		public byte bySec;
		public byte byFlag;
		public int nDSTBias;
	}

	public int nFPO_ID;
	public int nLen;
	public byte byVersion;
	public StreamDate stStreamCreateDate;
	public byte byEncriptMode;
	public byte[] byEncryptionKey;
	public int nUserPWCRC;
	public int nDuration;
	public byte byStreamCount;
	public byte bySecurity;
	public short sLandID;
	public byte byCH;
	public byte byCHTitleLen;
	public String szCHTitle;

	public void release()
	{
		byEncryptionKey = null;
		byCHTitleLen = 0;
		szCHTitle = null;
	}
}
