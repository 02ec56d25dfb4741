package com.lib.core.protocol;

/**
 * One received video unit: channel, picture size, stream date/time and the access unit's bytes.
 */
public class DataItem_Video_Recv
{
	public int m_ch_id;
	public int m_DataUnitType;
	public int m_wd;
	public int m_ht;
	public int m_Date;
	public int m_Time;
	public int m_UnitTime;
	public boolean m_bIntraFrame;
	public int m_Size;
	public byte[] m_pBuff;
}
