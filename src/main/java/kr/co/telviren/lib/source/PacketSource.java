/*
 * Declares what a device connection offers: connect, disconnect and state queries, plus requests
 * for channels, PTZ, relays, playback and seek, recording lookups, event logs, talkback and
 * outgoing streams. All requests except requestOldestRecDate return void. Their answers can
 * therefore only come back through the PacketSource_Listener passed to setListener, whose recv
 * methods mirror many requests, such as requestRelaySet-style relayOnOff with recvRespRelaySet.
 * Subclasses supply all behaviour, and the class holds no fields.
 */
package kr.co.telviren.lib.source;

import kr.co.telviren.lib.DeviceInfo;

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
	 * channels. requestInternalPauseContinue takes a single channel instead, requestRecordTime a channel bit mask.
	 */
	public abstract void requestPlayNormal(int nCH[], boolean bFWD, int nFrameSkip);
	public abstract void requestPlayFast(int nCH[], boolean bFWD, int nSpeed);
	public abstract void requestPauseContinue(int nCH[], boolean bToContinue);
	
	public abstract void requestBypass();
	
	public abstract void requestLogin(boolean bEnc);
	
	public abstract void requestTalkbackTrans(int nSize, byte[] Data);
	public abstract void requestTalkbackOnOff(boolean bOnOff);
	
	public abstract void requestSendVideoStream(VideoPacket vp);
	public abstract void requestSendAudioStream(AudioPacket ap);
	public abstract void requestSendMetadata(int nCH, String sKey, String sLocation);
	
	public abstract void requestRandomSeek(int nCH[], int nDate, int nTime);

	public abstract void requestPortableChMsk();
	public abstract void requestPortableRecSetup(int nRecCH, boolean RecMode, String KeyName, String sDeviceKey);

	public abstract void requestRecordDate(int nYear, int nMon);
	/**
	 * recvRecTime also carries a bFirst flag, matching this parameter.
	 */
	public abstract void requestRecordTime(int nRecDate, int nChannelBitMask, boolean bFirst);

	/**
	 * The only request that returns its result directly, as an int, rather than through a listener
	 * callback.
	 */
	public abstract int requestOldestRecDate();
	
	public abstract void requestInternalPauseContinue(int nCH, boolean bToContinue);

	public abstract void requestEventLog(int nDate);
	/**
	 * nLastLogID is a long, like the nLastLogID that recvEventLog_Ex reports, so a reported value
	 * can be passed straight into the next call.
	 */
	public abstract void requestEventLog_Ex(long nTime, long nLastLogID, int nLogType);

	public abstract void sendAudio(byte[] data);

	public abstract void requestLastRecDateTime();

	
	
	/**
	 * Opens and closes take a channel array, but recvRespOpenCH and recvRespCloseCH each report a
	 * single channel.
	 */
	public abstract void requestCHOpen(int nCH[], int nAccessMode, int nReqDate, int nReqTime, int nMode);
	public abstract void requestCHClose(int nCH[]);
	public abstract void requestPTZ(int nCmdID, int nCH);
	public abstract void Detach_MyPhone(String sID);
	public abstract void Attach_MyPhone(String sName, String sID);
	public abstract void CheckReg_MyPhone(String sID);
	public abstract void requestSearchInfo();
	public abstract void requestPublic();
	public abstract void requestWitnessLogin(boolean bEnc, int nMaxCH);
	public abstract void requestTwoway(boolean bStart);
	public abstract boolean CanDualStream();
	public abstract boolean CanVODDualStream();
}
