package com.lib.core.protocol;

/**
 * One received audio unit with the format of its stream.
 */
public class DataItem_Audio_Recv
{
	public int m_DataUnitType;
	public int mLen;
	public int mCh_no;
	public int mSamplingrate;
	public int mBitrate;
	public int mAudioChannel;
	public int mCodecType;
	public int mSubType;
	public int mSize;
	public byte[] mData;
}
