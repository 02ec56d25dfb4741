package kr.co.telviren.lib.network;

/**
 * ASPO item of a stream header: the audio stream's codec class id, stream number and format.
 */
public class mFocusPacketItemHdr_ASPO
{
	public int nASPO_ID;
	public int nLen;
	public byte[] byClsAudio;
	public byte byStreamNum;
	public short sSampleRate;
	public byte bySampleSize;
	public byte byAChannel;
	public short sReserved;
	public byte byExtensionLen;
	public byte[] byExtension;

	public void release()
	{
		byClsAudio = null;
		byExtensionLen = 0;
		byExtension = null;
	}
}
