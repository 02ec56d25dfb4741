package kr.co.telviren.lib.network;

/**
 * DO item of a stream header (id and length only).
 */
public class mFocusPacketItem_Hdr_DO
{
	public int nDO_ID;
	public int nLen;

	public void release()
	{
		nDO_ID = 0;
		nLen = 0;
	}
}
