package kr.co.telviren.lib;

/**
 * One event log entry as the event list shows it.
 */
public class EventItem {
	public int		m_ID;
	public byte		m_LogClass;
	public byte		m_LogType;
	public int		m_Info;
	public String	m_Info2 = "";
	public int		m_ch;
	public int[]	m_Data = new int[4];
	public String	m_User = "";
	public int		m_yy, m_mm, m_dd, m_hh, m_mn, m_ss;
}
