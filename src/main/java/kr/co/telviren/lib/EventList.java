/*
 * Keeps EventItem entries in an ArrayList next to a set of int and byte fields. Add, Delete and
 * DeleteAll adjust m_Cnt along with the list, while the other counters, the date and time ints and
 * the byte fields are not touched by this class's methods.
 */
package kr.co.telviren.lib;

import android.util.Log;

import java.util.ArrayList;

public class EventList {

	public static final String DEBUG_TAG = "EventList";
	
	public byte m_Magic;
	public byte m_Ver;
	public int m_Cnt;
	public int m_Cnt_Total;
	public int m_Cnt_Event;
	public int m_Cnt_System;
	public int m_Cnt_Setup;
	public int m_Cnt_Record;	
	public int m_Cnt_Network;
	public boolean	m_bNewLog;	
	public int m_yy,m_mn,m_dd,m_hh,m_mm,m_ss;
	
	public ArrayList<EventItem>   eList;
			
	public EventList()
	{
		eList = new ArrayList<EventItem>();
	}
	
	/**
	 * Does nothing; the constructor already allocated eList.
	 */
	public void Init() throws NullPointerException
	{
				     
	}
	public int getCount() throws ArrayIndexOutOfBoundsException, NullPointerException
	{		
		int result = 0;

		synchronized(eList) {
			
			result = eList.size();
			
		}
		
		
		return result;
	}
	
		
	
	public void Add(EventItem dvr) throws ArrayIndexOutOfBoundsException, NullPointerException 
	{
			
		synchronized(eList) {
		
			eList.add(dvr);
			// m_Cnt starts at 0 and matches getCount only while every change goes through these
			// methods.
			m_Cnt++;
		}
	}
	
	/**
	 * Removes the first item with a matching m_ID and lowers m_Cnt by one; no match leaves both
	 * unchanged.
	 */
	public void Delete(int id) throws ArrayIndexOutOfBoundsException, NullPointerException 
	{
 
		synchronized(eList) {

			
			int			count;
			
			EventItem  item = null;

			count = eList.size();
			for(int i = 0; i < count; i++) {
				
				item = eList.get(i);
				if (item.m_ID == id) {
					
					Log.i(DEBUG_TAG, "Delete Site : " + item.m_ID + "," + item.m_Info);
					eList.remove(i);
					m_Cnt--;					
					break;
				}		
			}		
		
		}
	}
	
	/**
	 * Lowers m_Cnt once per entry before clearing, so 5 entries with m_Cnt 5 end at 0; an empty
	 * list returns without touching m_Cnt.
	 */
	public void DeleteAll() throws ArrayIndexOutOfBoundsException, NullPointerException 
	{
		if( eList.size() == 0 )
			return;
	
		synchronized(eList) {

			
			EventItem  item = null;
			int count = eList.size();

			for(int i = 0; i < count; i++) {
				
				item = eList.get(i);		
				m_Cnt--;	
			}

			eList.clear();			
		}
	}
	
	/**
	 * Returns null for an empty list or when no item has this m_ID.
	 */
	public EventItem getEventItem(int id) throws ArrayIndexOutOfBoundsException, NullPointerException 
	{
		if (eList.size() == 0)
			return null;			

		
		EventItem pRet = null;
			
		try{
		
			synchronized(eList) {
	
				
				int		count;
				boolean	bFound = false;
				
				count = eList.size();
				for(int i = 0; i < count; i++) {
					
					pRet = eList.get(i);
					
					if (pRet.m_ID == id) {					

						bFound = true;
						break;
					}		
				}		
				
				if( bFound == false )
					pRet = null;
			
			}
		}catch(ArrayIndexOutOfBoundsException e1)
		{
			return null;
			
		}catch(NullPointerException e1)
		{
			return null;
		}
		
		return pRet;
	}

}
