/*
 * Callbacks through which a PacketSource hands connection state, login results, audio, video and
 * POS packets, errors and answers to its requests back to the code using the connection.
 */
package kr.co.telviren.lib.source;

import java.util.ArrayList;

import kr.co.telviren.lib.DeviceInfo;
import kr.co.telviren.lib.EventItem_Ex;
import kr.co.telviren.lib.codec.error.mFocusError;

public interface PacketSource_Listener 
{
	public void recvConnect(boolean bOnOff);
	/**
	 * The only callback that returns a value: a boolean handed back to the calling source.
	 */
	public boolean recvLogin(DeviceInfo mDinfo);
	
	public void recvRespCloseCH(int nCH);
	public void recvRespOpenCH(int nCH, boolean bIsOpen);
	
	public void recvAPacket(AudioPacket mAp);
	public void recvVPacket(VideoPacket mVp);
	public void recvPOSPacket(POSPacket pos);
	
	public void recvError(mFocusError mError);
	
	public void recvRespPlayNormal(int nCH);
	public void recvRespPlayFast(int nCH);
	
	public void recvRespRandomSearch(int nCH);
	
	public void recvPortableChMsk(int nTotCH, int nRecAbleCH[], int nReqCH, String sKey);
	public void recvPortableRecSetup(byte bRecCH, byte bActive);
	
	public void recvRecDate(boolean[] DateList);
	public void recvRecTime(int nRecTime, boolean bFirst);
	
	public void recvRespDeviceRegCheck(boolean bReg);
	
	public void recvEventLog_Ex(ArrayList<EventItem_Ex> mList, long nLastLogID);
	/**
	 * The raw byte form of the event log, unlike recvEventLog_Ex, which delivers a parsed list
	 * plus the last log id.
	 */
	public void recvEventLog(byte nLog[], int nTailSize);
	
	public void recvLastRecDateTime(int nLastDate, int nLastTime);
	
	public void recvRespRelayInfo(byte nRelayCnt, byte[] zBuf);
	public void recvRespRelaySet(boolean bOK);
	
	public void recvDeviceInfo(int nPtzMask);
	
	public void recvRespDeviceAttach(boolean bSuc);
	public void recvRespDeviceDetach(boolean bSuc);
	
	public void recvVODTransCtrl(int nCH);
	
}
