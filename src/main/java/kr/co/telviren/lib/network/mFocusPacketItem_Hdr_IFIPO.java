package kr.co.telviren.lib.network;

/**
 * IFIPO item of a stream header: index offset and extension.
 */
public class mFocusPacketItem_Hdr_IFIPO
{
	public int nIFIPO_ID;
	public int nLen;
	public int nIndexOffset;
	public byte byExtensionLen;
	public byte[] byExtension;

	public void release()
	{
		byExtensionLen = 0;
		byExtension = null;
	}
}
