package kr.co.telviren.lib.network;

/**
 * VSPO item of a stream header: the video stream's codec class id, stream number, size and rate.
 */
public class mFocusPacketItem_Hdr_VSPO
{
	public static class DynamicParameter extends mFocusPacketItem.DynamicParameter
	{
	}

	public int nVSPO_ID;
	public int nLen;
	public byte[] byClsVideo;
	public byte byStreamNum;
	public byte byInterlaceFrame;
	public int nWidth;
	public int nHeight;
	public byte byIFrameRate;
	public DynamicParameter dynamicParam;
	public byte byExtensionLen;
	public byte[] byExtension;

	public void release()
	{
		byClsVideo = null;
		dynamicParam = null;
		byExtensionLen = 0;
		byExtension = null;
	}
}
