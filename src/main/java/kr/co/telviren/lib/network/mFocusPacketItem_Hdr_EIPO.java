package kr.co.telviren.lib.network;

/**
 * EIPO item of a stream header: event offset and extension.
 */
public class mFocusPacketItem_Hdr_EIPO
{
	public int nEIPO_ID;
	public int nLen;
	public int nEventOffset;
	public byte byExtensionLen;
	public byte[] byExtension;

	public void release()
	{
		byExtensionLen = 0;
		byExtension = null;
	}
}
