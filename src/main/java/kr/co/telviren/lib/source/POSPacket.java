/*
 * Holds one POS text record with its channel and unit type.
 */
package kr.co.telviren.lib.source;

public class POSPacket
{
	public int		m_ch_no;
	public String	m_POS_data;
	public int		m_DataUnitType;
}
