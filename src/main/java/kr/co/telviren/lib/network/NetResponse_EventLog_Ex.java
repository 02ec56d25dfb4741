/*
 * Decodes an event-log response into a list of event records and keeps the serial of the last
 * record read. parseData reads a 12-byte header of three ints (result, flag, record count). It
 * then walks the records with one running offset; each record mixes fixed-width numbers with two
 * length-prefixed EUC-KR strings. Records are appended to stLog_data_list, which parseData never
 * clears, so repeated calls accumulate. Release sets the list to null, so parseData cannot run
 * after it.
 */
package kr.co.telviren.lib.network;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import kr.co.telviren.lib.EventItem_Ex;
import kr.co.telviren.lib.util.NetworkUtil;

public class NetResponse_EventLog_Ex extends NetHdr_Packet
{
	public int			nResult;
	public int			nFlag;
	public int			nLogCount;
	public long			lLastLogID	= 0;
	public ArrayList<EventItem_Ex>	stLog_data_list	= new ArrayList<EventItem_Ex>();

	public void parseData(byte[] data, int len)
	{
		int i;
		int nOffset = 0;
		// Reset first so that a response with no records leaves the last ID at 0 rather than a
		// value from an earlier call.
		lLastLogID = 0;
		nResult = NetworkUtil.byteArrayToInt(data, nOffset);
		nOffset += 4;
		nFlag = NetworkUtil.byteArrayToInt(data, nOffset);
		nOffset += 4;
		nLogCount = NetworkUtil.byteArrayToInt(data, nOffset);
		nOffset += 4;
		EventItem_Ex stLog_data;

		// A zero or negative count returns right after the header, leaving the list untouched.
		if (nLogCount > 0)
		{
			for (i = 0; i < nLogCount; i++)
			{
				stLog_data = new EventItem_Ex();
				stLog_data.dSerial = NetworkUtil.byteArrayToLong(data, nOffset);
				nOffset += 8;
				// Each record is 77 fixed bytes plus the two string lengths. For example, a 5-byte
				// manager string and an empty info string give 82 bytes.
				short sziidString_Length = NetworkUtil.byteArrayToShort(data, nOffset);
				nOffset += 2;
				try
				{
					stLog_data.szManager = new String(data, nOffset, sziidString_Length, "EUC-KR");
					// The offset moves past the string only after it has been decoded.
					nOffset += sziidString_Length;
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				stLog_data.nMajor = NetworkUtil.byteArrayToInt(data, nOffset);
				nOffset += 4;
				stLog_data.nMinor = NetworkUtil.byteArrayToInt(data, nOffset);
				nOffset += 4;
				stLog_data.nLevel = NetworkUtil.byteArrayToInt(data, nOffset);
				nOffset += 4;
				stLog_data.dIpAddress = NetworkUtil.byteArrayToInt(data, nOffset);
				nOffset += 4;
				stLog_data.dMacAddress = NetworkUtil.byteArrayToLong(data, nOffset);
				nOffset += 8;
				stLog_data.dPort = NetworkUtil.byteArrayToInt(data, nOffset);
				nOffset += 4;
				stLog_data.nChannel = NetworkUtil.byteArrayToInt(data, nOffset);
				nOffset += 4;
				stLog_data.fValue = NetworkUtil.byteArrayToInt(data, nOffset);
				nOffset += 4;
				stLog_data.nData0 = NetworkUtil.byteArrayToInt(data, nOffset);
				nOffset += 4;
				stLog_data.nData1 = NetworkUtil.byteArrayToInt(data, nOffset);
				nOffset += 4;
				stLog_data.nData2 = NetworkUtil.byteArrayToInt(data, nOffset);
				nOffset += 4;
				stLog_data.nData3 = NetworkUtil.byteArrayToInt(data, nOffset);
				nOffset += 4;
				stLog_data.nInfo1 = NetworkUtil.byteArrayToInt(data, nOffset);
				nOffset += 4;
				sziidString_Length = NetworkUtil.byteArrayToShort(data, nOffset);
				nOffset += 2;
				try
				{
					stLog_data.zInfo2 = new String(data, nOffset, sziidString_Length, "EUC-KR");
					nOffset += sziidString_Length;
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				stLog_data.nDate = NetworkUtil.byteArrayToInt(data, nOffset);
				nOffset += 4;
				stLog_data.nTime = NetworkUtil.byteArrayToInt(data, nOffset);
				nOffset += 4;
				// The DST flag is one raw byte, unlike the 4-byte fields around it.
				stLog_data.bDST = data[nOffset];
				nOffset += 1;

				stLog_data_list.add(stLog_data);

				// The log line shows the previous record's serial, because lLastLogID is updated
				// only on the next line.
				Log.i("DEBUG_TAG", "NetResponse_EventLog_Ex ID = " + lLastLogID + " (int)stLog_data.dSerial = " + stLog_data.dSerial);
				// After the loop this holds the serial of the final record in this response.
				lLastLogID = stLog_data.dSerial;
			}
		} else
		{
			return;
		}
	}

	/**
	 * Empties the list from its head one element at a time, then drops the reference. Any later
	 * use of stLog_data_list, including parseData, meets null.
	 */
	public void Release()
	{
		int nNum = stLog_data_list.size();

		for (int i = 0; i < nNum; i++)
		{
			stLog_data_list.remove(0);
		}
		stLog_data_list = null;
	}
}
