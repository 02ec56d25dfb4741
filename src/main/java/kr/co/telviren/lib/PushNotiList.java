package kr.co.telviren.lib;

import java.util.ArrayList;

/**
 * Holds PushNotiItem entries; each access locks the ArrayList itself.
 */
public class PushNotiList {

	public ArrayList<PushNotiItem> m_PushNotiList;

	public PushNotiList()
	{
		m_PushNotiList = new ArrayList<PushNotiItem>();
	}

	/**
	 * Creates the list only if the field was set to null.
	 */
	public void Init()
	{
		if( m_PushNotiList == null )
			m_PushNotiList = new ArrayList<PushNotiItem>();
	}

	public int getCount()
	{
		synchronized(m_PushNotiList) {
			return m_PushNotiList.size();
		}
	}

	public void Add(PushNotiItem item)
	{
		synchronized(m_PushNotiList) {
			m_PushNotiList.add(item);
		}
	}

	public void DeleteAll()
	{
		synchronized(m_PushNotiList) {
			m_PushNotiList.clear();
		}
	}

	/**
	 * Returns null when pos is past the last entry.
	 */
	public PushNotiItem getPush_By_Pos(int pos)
	{
		synchronized(m_PushNotiList) {
			if( pos < 0 || pos >= m_PushNotiList.size() )
				return null;
			return m_PushNotiList.get(pos);
		}
	}
}
