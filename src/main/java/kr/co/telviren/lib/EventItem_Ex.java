/*
 * Holds fields only, with no methods or checks; code reading the answer sets each public field
 * directly, and szManager and zInfo2 stay null until set.
 */
package kr.co.telviren.lib;

/**
 * One entry of the extended event log answer.
 */
public class EventItem_Ex
{
	public long		dSerial;
	public String	szManager;
	public int		nMajor;
	public int		nMinor;
	public int		nLevel;
	public int		dIpAddress;
	public long		dMacAddress;
	public int		dPort;
	public int		nChannel;
	public int		fValue;
	public int		nData0;
	public int		nData1;
	public int		nData2;
	public int		nData3;
	public int		nInfo1;
	public String	zInfo2;
	public int		nDate;
	public int		nTime;
	public byte		bDST;
}
