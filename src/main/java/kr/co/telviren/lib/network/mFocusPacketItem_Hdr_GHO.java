package kr.co.telviren.lib.network;

/**
 * GHO: the stream header's leading item (id and length).
 */
public class mFocusPacketItem_Hdr_GHO
{
	public int nGHO_ID;
	public int nGHO_Length;

	public void release()
	{
		nGHO_ID = 0;
		nGHO_Length = 0;
	}
}
