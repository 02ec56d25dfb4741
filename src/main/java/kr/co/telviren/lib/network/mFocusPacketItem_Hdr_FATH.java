package kr.co.telviren.lib.network;

/**
 * FATH item of a stream header (id and length; its body is skipped).
 */
public class mFocusPacketItem_Hdr_FATH
{
	public int nFATH_ID;
	public int nLen;

	public void release()
	{
		nFATH_ID = 0;
		nLen = 0;
	}
}
