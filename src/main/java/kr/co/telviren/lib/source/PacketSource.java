package kr.co.telviren.lib.source;

import kr.co.telviren.lib.DeviceInfo;

/**
 * Connection and request interface for one device. Every member is abstract, so a concrete source
 * must implement all of them; this class holds no state of its own.
 */
public abstract class PacketSource 
{
	public abstract void setListener(PacketSource_Listener listener);
	
	public abstract boolean connect(DeviceInfo info);
	public abstract boolean disconnect();
	public abstract boolean cleanAll();

	public abstract boolean IsAlive();
	public abstract boolean IsTryConnecting();
	
	public abstract boolean IsP2PConnect();

	public abstract boolean startRead();
	
	public abstract void RequestChannelAudioOpen(int nCH);
	public abstract void RequestChannelAudioClose(int nCH);

	
	// Ext. Ptz
	public abstract void requestPrezet(int nPreset, int nCH);
	
	public abstract void requestRelayInfo();
	public abstract void requestRelayOnOff(int nIndex, boolean bOnOff);

	/**
	 * Playback and seek requests take an int array of channels, so one call can address several
	 * channels. requestInternalPauseContinue and requestRecordTime take a single channel instead.
	 */
	public abstract void requestPlayNormal(int nCH[], boolean bFWD, int nFrameSkip);
	public abstract void requestPlayFast(int nCH[], boolean bFWD, int nSpeed);
	public abstract void requestPauseContinue(int nCH[], boolean bPause);
	
	public abstract void requestBypass();
	
	public abstract void requestLogin(boolean bMainUser);
	
	public abstract void requestTalkbackTrans(int nCompress, byte[] Data);
	public abstract void requestTalkbackOnOff(boolean bOnOff);
	
	public abstract void requestSendVideoStream(VideoPacket vp);
	public abstract void requestSendAudioStream(AudioPacket ap);
	public abstract void requestSendMetadata(int nType, String CamID, String SerialNumber);
	
	public abstract void requestRandomSeek(int nCH[], int nDate, int nTime);

	public abstract void requestPortableChMsk();
	public abstract void requestPortableRecSetup(int nRecCH, boolean RecMode, String KeyName, String sTime);

	public abstract void requestRecordDate(int nYear, int nMon);
	public abstract void requestRecordTime(int nCH, int nStartTime, boolean bDayUnit);

	/**
	 * The only request method with a return value. The others return void, so their results cannot
	 * come back as a return value.
	 */
	public abstract int requestOldestRecDate();
	
	public abstract void requestInternalPauseContinue(int nCH, boolean pause);

	public abstract void requestEventLog(int nLogType);
	public abstract void requestEventLog_Ex(long nTime, long nCount, int nLogType);

	public abstract void sendAudio(byte[] data);

	public abstract void requestLastRecDateTime();

	
	
	public abstract void requestCHOpen(int nCH[], int nWidth, int nHeight, int nQuality, int nMode);
	public abstract void requestCHClose(int nCH[]);
	public abstract void requestPTZ(int nCmdID, int nTime);
	public abstract void Detach_MyPhone(String sID);
	public abstract void Attach_MyPhone(String sID, String sText);
	public abstract void CheckReg_MyPhone(String sID);
	public abstract void requestSearchInfo();
	public abstract void requestPublic();
	public abstract void requestWitnessLogin(boolean bEXT, int nWitnessID);
	public abstract void requestTwoway(boolean bStart);
	public abstract boolean CanDualStream();
	public abstract boolean CanVODDualStream();
}
