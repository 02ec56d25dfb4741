package com.lib.core.protocol;

/**
 * One received POS text unit.
 */
public class DataItem_POS_Recv
{
	public int m_ch_id;
	public int m_DataUnitType;
	public String m_POS_data;
}
