package kr.co.telviren.lib;

/**
 * One stored push notification: date YYYYMMDD, time HHMMSS, channel from 1, event type, site
 * address and text, and its important and read flags (0 or 1).
 */
public class PushNotiItem {
	public int		m_id;
	public int		m_date;
	public int		m_time;
	public int		m_ch;
	public int		e_type;
	public String	p_address = "";
	public String	p_msg = "";
	public int		p_important;
	public int		p_read;
}
