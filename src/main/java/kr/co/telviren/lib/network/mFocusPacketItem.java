/*
 * All fields are public and are filled from outside. release drops the dynamic parameter and the
 * extension array and zeroes nDataSize so the object can be refilled; the other fields keep their
 * old values until they are overwritten.
 */
package kr.co.telviren.lib.network;

/**
 * One data unit of a stream (video, audio or POS), as mFocusRecv_Packet reads it.
 */
public class mFocusPacketItem
{
	/**
	 * Per-unit dynamic parameters; the motion block and the extension arrays are each paired with
	 * a length field.
	 */
	public static class DynamicParameter
	{
		public byte byQuality;
		public byte byMSensitivity;
		public short sMotionBlockLen;
		public byte[] byMotionBlock;
		public byte byCExtensionLen;
		public byte[] byCExtension;
	}

	public int nLen;
	public byte byIntraFrame;
	public byte byFragment;
	public byte byOdd;
	public byte byStreamNum;
	public int nTimeStamp;
	public byte byNumOfFragment;
	public byte byFragmentNum;
	public int nTotalUnitsSize;
	public byte byDynamicParamExist;
	public DynamicParameter dynamicParam;
	public byte byExtensionLen;
	public byte[] byExtension;
	public int nDataSize;

	public void release()
	{
		dynamicParam = null;
		byExtension = null;
		nDataSize = 0;
	}
}
