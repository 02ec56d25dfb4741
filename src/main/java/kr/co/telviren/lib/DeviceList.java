/*
 * Wraps an ArrayList of DeviceInfo, and its methods lock on that list object around their work.
 * Lookups scan by id, position or name and return null when nothing matches or the list is empty.
 * DBManager.readDB refills one instance through DeleteAll and then Add.
 */
package kr.co.telviren.lib;

import android.util.Log;

import java.util.ArrayList;

public class DeviceList {

	public static final String DEBUG_TAG = "DeviceList";

	public ArrayList<DeviceInfo> DeviceList;

	public DeviceList()
	{
		DeviceList = new ArrayList<DeviceInfo>();
	}

	/**
	 * The constructor already allocates the list, so this acts only if the field was set to null
	 * afterwards.
	 */
	public void Init() throws NullPointerException
	{

		if( DeviceList == null )
			DeviceList = new ArrayList<DeviceInfo>();
	}




	public int getCount() throws ArrayIndexOutOfBoundsException, NullPointerException
	{
		int result = 0;

		synchronized(DeviceList) {

			result = DeviceList.size();

		}


		return result;
	}



	public void Add(DeviceInfo dvr) throws ArrayIndexOutOfBoundsException, NullPointerException 
	{

		synchronized(DeviceList) {

			DeviceList.add(dvr);
		}
	}

	/**
	 * Removes only the first entry with this id; the break right after remove stops the loop
	 * before the shrunken list could be indexed past its end.
	 */
	public void Delete(int id) throws ArrayIndexOutOfBoundsException, NullPointerException 
	{

		synchronized(DeviceList) {


			int			count;

			DeviceInfo  item = null;

			count = DeviceList.size();
			for(int i = 0; i < count; i++) {

				item = DeviceList.get(i);
				if (item.id == id) {
					
					Log.i(DEBUG_TAG, "Delete Site : " + item.id + "," + item.siteName);
					DeviceList.remove(i);
					break;
				}		
			}		

		}
	}

	public void DeleteAll() throws ArrayIndexOutOfBoundsException, NullPointerException 
	{
		if( DeviceList.size() == 0 )
			return;

		synchronized(DeviceList) {


			DeviceInfo  item = null;
			int count = DeviceList.size();

			for(int i = 0; i < count; i++) {
				
				item = DeviceList.get(i);
			}

			DeviceList.clear();			
		}
	}

	/**
	 * pRet holds the last entry examined, so bFound decides whether it is returned or replaced by
	 * null.
	 */
	public DeviceInfo getDVR(int id) throws ArrayIndexOutOfBoundsException, NullPointerException 
	{
		if (DeviceList.size() == 0)
			return null;


		DeviceInfo pRet = null;

		try{

			synchronized(DeviceList) {


				int		count;
				boolean	bFound = false;

				count = DeviceList.size();
				for(int i = 0; i < count; i++) {

					pRet = DeviceList.get(i);

					if (pRet.id == id) {					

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


	public DeviceInfo getDVR_By_Pos(int pos) throws ArrayIndexOutOfBoundsException, NullPointerException 
	{
		if (DeviceList.size() == 0)
			return null;


		DeviceInfo pRet = null;

		try{

			synchronized(DeviceList) {

				int		count;

				count = DeviceList.size();
				// Rejects positions past the end: with 3 entries, pos 3 gives 2 < 3 and returns
				// null.
				if( (count - 1) < pos)				
					return null;					

				pRet = DeviceList.get(pos);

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

	public DeviceInfo getDVR_ByName(String name) throws ArrayIndexOutOfBoundsException, NullPointerException 
	{
		if (DeviceList.size() == 0)
			return null;


		DeviceInfo pRet = null;

		try{

			synchronized(DeviceList) {


				int		count;
				boolean	bFound = false;

				count = DeviceList.size();
				for(int i = 0; i < count; i++) {

					pRet = DeviceList.get(i);

					// A null name never matches. An entry with a null siteName throws
					// NullPointerException, which the catch turns into null.
					if (pRet.siteName.equals(name)) {					

						bFound = true;
						break;
					}		
				}

				if( bFound == false )
					pRet = null;

			}
		}catch(ArrayIndexOutOfBoundsException e)
		{
			return null;

		}catch(NullPointerException e)
		{
			return null;
		}

		return pRet;
	}

	/**
	 * Copies names from index 0 in list order and leaves later slots alone. An empty list returns
	 * before the checks; otherwise a null or too short array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void getDVRNames(Object[] list) throws ArrayIndexOutOfBoundsException
	{
		if (DeviceList.size() == 0)
			return;


		if (list == null || list.length < DeviceList.size())
		{
			throw new ArrayIndexOutOfBoundsException();
		}

		synchronized(DeviceList) {

			int			count;

			DeviceInfo pItem = null;

			count = DeviceList.size();
			for(int i = 0; i < count; i++) {

				pItem = DeviceList.get(i);

				list[i] = pItem.siteName;
			}
		}
	}
}
