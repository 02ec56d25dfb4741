/*
 * Connects to a recording device over either a plain TCP socket or an IOTC/RDT peer-to-peer
 * channel, and exchanges framed request and response packets with it on two worker threads.
 * connect starts a thread that runs TryConnect. TryConnect starts the send thread, opens the
 * transport and then starts the receive thread, while a one-second watchdog timer reports a
 * failure unless a login answer or an earlier error cancels it. Every request method builds a
 * packet, appends it to Send_Info_List and notifies the send thread, which writes the queued
 * packets in order and then clears the list. The receive thread reads a header plus the body
 * length it gives, dispatches on packet ID and result, updates shared state such as MAX_CH and
 * deviceInfo, reports through the PacketSource_Listener, and sometimes queues follow-up requests
 * such as the bypass, public-info and login chain. disconnect and cleanAll stop both loops, close
 * the transport, join the connect and receive threads and drop the queue.
 */
package kr.co.telviren.lib.network;

import android.util.Log;

import com.lib.core.protocol.mFocusRecv_Packet;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.RDTAPIs;
import com.tutk.IOTC.St_RDT_Status;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.telviren.lib.DeviceInfo;
import kr.co.telviren.lib.codec.error.mFocusError;
import kr.co.telviren.lib.source.AudioPacket;
import kr.co.telviren.lib.source.POSPacket;
import kr.co.telviren.lib.source.PacketSource;
import kr.co.telviren.lib.source.PacketSource_Listener;
import kr.co.telviren.lib.source.VideoPacket;
import kr.co.telviren.lib.util.NetworkUtil;

public class NetCore extends PacketSource
{
	public static final String DEBUG_TAG = "[FOCUS_NETCORE]";

	/**
	 * Outgoing packet queue with the request methods as producers and the send thread as consumer.
	 * Every add and the send loop synchronize on the list itself, and notify on it wakes the
	 * waiting send thread. It is null until starSend creates it and again after cleanAll, which is
	 * why each request method returns early on null instead of queuing.
	 */
	public ArrayList<SendDataInfo> Send_Info_List;
	/**
	 * Set only on the TCP path by TryConnect, together with the two streams below; cleanAll shuts
	 * it down so that a read blocked in the receive thread fails and lets that thread end.
	 */
	private Socket socketConn = null;
	private InputStream input = null;
	private OutputStream output = null;
	/**
	 * Receives every result of this class: connect success, errors, login data, stream packets and
	 * per-request answers. It must be set before connect, because the worker threads call it
	 * without a null check.
	 */
	private PacketSource_Listener packetlistener = null;
	private Thread dataRecvThread = null;
	private Thread dataSendThread = null;

	private Timer checkAliveTimer = null;

	private Thread connectThread = null;

	/**
	 * Set by disconnect and cleared by connect. While it is true, read, write and connect failures
	 * are not passed to the listener, so a teardown the user asked for is not reported as a socket
	 * error.
	 */
	private boolean userDisconnected = false;

	/**
	 * True from connect until TryConnect finishes. A second connect call in that window returns
	 * true without starting another attempt, and IsAlive counts this state as alive.
	 */
	private boolean bTryConnect = false;
	/**
	 * Loop conditions of the receive and send threads; cleanAll clears both before closing the
	 * transport so the loops see the stop request.
	 */
	private boolean bRunDataRecvThread = false;
	private boolean bRunDataSendThread = false;
	/**
	 * Set when TryConnect opens the transport; together with bTryConnect it decides whether
	 * cleanAll has anything to tear down.
	 */
	private boolean bConnected = false;

	/**
	 * Connect and read timeouts, in milliseconds, for the HTTP lookup in checkDDNS.
	 */
	private final int CHK_DDNS_TIMEOUT = 15000;
	private final int READ_DDNS_TIMEOUT = 15000;
	/**
	 * Number of one-second watchdog ticks allowed before connect reports
	 * ERROR_SOCKET_CREATION_FAIL; with 15 the error comes on the 16th tick.
	 */
	public static final int WAIT_CONNETC_TIME = 15;

	/**
	 * Channel count that decides the login packet (above 16 selects the extended login) and bounds
	 * every per-channel request loop. It starts at 64 and is replaced by a bypass device-info
	 * answer, a TCP login answer, requestWitnessLogin, or 16 when the bypass request is rejected
	 * with the handled code.
	 */
	private int MAX_CH = 64;
	/**
	 * Capabilities taken from a device-info bypass answer; CanDualStream and CanVODDualStream
	 * report the first two.
	 */
	private boolean bDualStream = false;
	private boolean bVODDualStream = false;
	private boolean bVODSync = false;
	private boolean bVODExCtrl = false;
	/**
	 * Set to true when the public-info answer succeeds and to false when it is rejected with the
	 * handled code, and passed to requestLogin so that one of the two login variants is chosen.
	 */
	private boolean mbEncLogin = false;
	/**
	 * The P2P UID. connect sets it from siteIP when that looks like a UID, and initIOTCRDT
	 * connects to it.
	 */
	public static String m_strUID = "";
	/**
	 * Service selectors for checkDDNS; each picks the lookup URL used for a matched suffix.
	 */
	private final int DDNS_FOCUS = 1;
	private final int DDNS_REALDVR = 2;
	private final int DDNS_ADT = 3;
	private final int DDNS_KCE = 4;
	private final int DDNS_STL = 5;

	/**
	 * Chosen once in connect; it selects the transport in TryConnect, the read loop in the receive
	 * thread, the writer in sendStreamData, and the P2P teardown in cleanAll.
	 */
	private boolean m_bP2PConnect = false;
	/**
	 * Holds the IOTC_Initialize result. Only 0 counts as initialised; unInitIOTCRDT tears down
	 * only in that case and then restores this initial value.
	 */
	public static int ms_nIOTCInit = -13;
	/**
	 * RDT channel index and IOTC session ID; -1 means there is none, which ReadP2P and
	 * destroyRDT_ID check.
	 */
	private int m_nRDTIndex = -1;
	private int m_nSID = -1;

	boolean m_bStopedP2PSessn = true;

	public byte byRecevdData[] = null;
	public int availableSize = 0;
	public int readstart = 0;
	private boolean isheader = true;

	public int mReqDate = 0;
	/**
	 * Oldest record date cached by recvDynamicInfo and returned by requestOldestRecDate; it stays
	 * 0 until a positive date arrives.
	 */
	public int mnOldestDate = 0;
	/**
	 * Stored by requestRecordTime and read when the record-time answer arrives, both to parse it
	 * and to report it, so the answer is read with the flag of the latest request.
	 */
	private boolean mbFirstRecTime = false;

	/**
	 * Connect watchdog created in connect. It is cancelled on a successful login answer, on any
	 * reported failure and in cleanAll.
	 */
	private Timer checkConnectTimer = null;
	private TimerTask mTask = null;

	/**
	 * First eight digits of the start value of the last requestEventLog_Ex. On the TCP path it
	 * becomes the argument of the plain requestEventLog fallback when the extended request is
	 * rejected.
	 */
	public int reqEventDate = 0;

	/**
	 * One parser reused for every stream packet, so any per-channel state it keeps, such as stream
	 * numbers and first-intra flags, carries from one packet to the next.
	 */
	mFocusRecv_Packet mRespPacket = new mFocusRecv_Packet();

	/**
	 * Target given to connect. Login answers write channel and permission flags into it, and
	 * TryConnect may replace its siteIP with a DDNS lookup result.
	 */
	private DeviceInfo deviceInfo;

	/**
	 * True after requestWitnessLogin and false after requestLogin. When true, a standard login
	 * answer skips mask parsing and passes deviceInfo on unchanged.
	 */
	public boolean mbLoginforWitness = false;

	public NetCore()
	{

	}

	/**
	 * As an int this value is Integer.MIN_VALUE. An extended event-log answer whose nFlag equals
	 * it is reported with a last log ID of 0.
	 */
	private static int FLAG_NOMOREDATA_RESP = 0x80000000;

	/**
	 * Runs TryConnect once on its own thread so connect can return at once; an exception is
	 * printed and the thread ends.
	 */
	class connectThread implements Runnable
	{
		public void run()
		{
			try
			{
				TryConnect();
				Thread.sleep(10);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Receive loop. It has a chunked P2P mode that reassembles packets itself and a TCP mode that
	 * reads each header and body exactly; both dispatch on packet ID and result.
	 */
	class dataRecvThread implements Runnable
	{
		/**
		 * Fills pData with exactly size bytes from the socket stream, asking each read only for
		 * the bytes still missing. It returns 0 once size bytes are in, -1 when the stream ends or
		 * a read throws, and 0 without reading if the thread is already stopping. For example,
		 * with size 20 and reads of 8 and 12 bytes, nlength goes 8 then 20 and the method returns
		 * 0.
		 */
		protected int recvData(byte[] pData, int size)
		{
			int nRet = 0;
			int nlength = 0;
			int nLeft = size;

			while (bRunDataRecvThread)
			{
				try
				{
					nRet = input.read(pData, nlength, nLeft);
				}
				catch (Exception e)
				{
					System.err.println(e.getMessage());
					e.printStackTrace();

					// A read failure is reported only when the user did not disconnect, and the
					// watchdog is then cancelled so it cannot report a second failure for the same
					// connection.
					if (!userDisconnected)
					{
						mFocusError error = new mFocusError();
						error.code = mFocusError.ERROR_SOCKET_CLOSE;
						if (!userDisconnected)
						{
							packetlistener.recvError(error);
							if (checkConnectTimer != null)
							{
								checkConnectTimer.cancel();
							}
						}
					}

					return -1;
				}

				// A negative count means end of stream; returning it as -1 makes run leave its
				// loop.
				if (nRet < 0)
				{
					break;
				}

				nlength += nRet;
				nLeft -= nRet;

				if (nlength >= size)
				{
					nRet = 0;
					break;
				}
			}

			return nRet;
		}

		/**
		 * Milliseconds each RDT_Read waits for data.
		 */
		int RDT_WAIT_TIMEMS = 2000;

		/**
		 * Reads one chunk of up to size bytes from the RDT channel and returns -1 when there is no
		 * channel. Otherwise it returns the bytes counted: the loop ends on the first read that
		 * returns data, or on a negative result, which keeps the count so far (0 on the first
		 * pass), and it keeps retrying while reads return 0 bytes. The caller gets whatever
		 * arrived, not a whole packet, and reassembles packets itself.
		 */
		protected int ReadP2P(byte[] pData, int size)
		{
			int nRet = 0;
			int nlenth = 0;
			int nLeft = size;
			int error = -1;

			if (m_nRDTIndex < 0)
			{
				return error;
			}
			while (true)
			{
				nRet = RDTAPIs.RDT_Read(m_nRDTIndex, pData, nLeft, RDT_WAIT_TIMEMS);
				if (nRet < 0)
				{
					Log.i(DEBUG_TAG, "###  Read P2p Error = " + nRet);
					break;
				}
				else
				{
					nlenth += nRet;
					nLeft -= nRet;
					if (nRet == 0)
					{
						if (nlenth >= size)
						{
							break;
						}
					}
					else
					{
						break;
					}
				}
			}
			return nlenth;
		}

		public void _sleep_(int time)
		{
			try
			{
				Thread.sleep(time);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * Sets up reusable buffers and then runs one of two loops, chosen by m_bP2PConnect when
		 * the thread starts.
		 */
		public void run()
		{
			// pRecvBuf takes one P2P chunk of at most 1024 bytes; pRecvBufTmpData carries the
			// bytes a pass could not finish, to be put in front of the next chunk.
			byte[] pRecvBuf = new byte[1024];
			byte[] pRecvBufTmpData = null;
			int nLenAvail = 0;
			// pRecvBufHeader receives exactly one header. mHdr is reused for every packet and, on
			// P2P, keeps the current header while its body is still arriving.
			byte[] pRecvBufHeader = new byte[NetHdr_Packet.HDR_LEN];
			int nPos = 0;
			NetHdr_Packet mHdr = new NetHdr_Packet();
			if (m_bP2PConnect)
			{
				// The header state is kept across reads while a packet body is still incomplete
				boolean bHeader = true;
				while (bRunDataRecvThread)
				{
					// Polls the RDT status every 10 ms until the receive queue holds data, so
					// ReadP2P is only called when something is waiting; the loop also exits on a
					// stop request, which is checked right after.
					St_RDT_Status remoteRDTStatus = new St_RDT_Status();
					while (bRunDataRecvThread)
					{
						_sleep_(10);

						if (RDTAPIs.RDT_Status_Check(m_nRDTIndex, remoteRDTStatus) >= 0 && remoteRDTStatus.BufSizeInRecvQueue > 0)
						{
							break;
						}
					}

					if (!bRunDataRecvThread)
					{
						return;
					}

					// Kept bytes from the last pass go in front of the new chunk so that a header
					// or body split across reads is rebuilt. For example, 300 kept bytes plus a
					// 1024-byte read give a 1324-byte pRecvData with nLenAvail 1324.
					nLenAvail = ReadP2P(pRecvBuf, pRecvBuf.length);
					byte[] pRecvData;
					if (pRecvBufTmpData != null)
					{
						pRecvData = new byte[pRecvBufTmpData.length + nLenAvail];
						System.arraycopy(pRecvBufTmpData, 0, pRecvData, 0, pRecvBufTmpData.length);
						System.arraycopy(pRecvBuf, 0, pRecvData, pRecvBufTmpData.length, nLenAvail);

						nLenAvail = pRecvData.length;
						pRecvBufTmpData = null;
					}
					else
					{
						pRecvData = new byte[nLenAvail];
						System.arraycopy(pRecvBuf, 0, pRecvData, 0, nLenAvail);
					}

					// nPos is the read offset into pRecvData and nLenAvail counts the bytes after
					// nPos that are not yet used; each consumed header or body advances one and
					// reduces the other by the same amount.
					nPos = 0;
					byte[] pAppData = null;

					// Parses as many whole packets as pRecvData holds; fewer bytes left than a
					// header ends this pass.
					while (nLenAvail >= NetHdr_Packet.HDR_LEN)
					{
						if (bHeader)
						{
							System.arraycopy(pRecvData, nPos, pRecvBufHeader, 0, NetHdr_Packet.HDR_LEN);
							mHdr.parseData(pRecvBufHeader);

							// A body length below 0 or above 2 MiB (2,097,152 bytes) counts as a
							// broken stream: the error is reported unless the user disconnected,
							// and the thread ends.
							if (mHdr.mAppedDataLen < 0 || mHdr.mAppedDataLen > 2 * 1024 * 1024)
							{
								mFocusError error = new mFocusError();
								error.code = mFocusError.ERROR_STREAM_CREATION_FAIL;
								if (!userDisconnected)
								{
									packetlistener.recvError(error);
									if (checkConnectTimer != null)
									{
										checkConnectTimer.cancel();
									}
								}
								return;
							}

							nLenAvail = nLenAvail - NetHdr_Packet.HDR_LEN;
							nPos = nPos + NetHdr_Packet.HDR_LEN;

							bHeader = false;
						}

						// When the body is not all here, the unused bytes are kept and bHeader
						// stays false, so the next pass reuses the header already in mHdr and
						// starts at the body. For example, a body length of 2000 with 1000 bytes
						// left keeps those 1000 bytes and waits for more.
						if (mHdr.mAppedDataLen > nLenAvail)
						{
							pRecvBufTmpData = new byte[nLenAvail];
							System.arraycopy(pRecvData, nPos, pRecvBufTmpData, 0, nLenAvail);
							break;
						}

						// Copies the body out and moves nPos and nLenAvail past it, so the next
						// header, if any, starts at nPos.
						if (mHdr.mAppedDataLen > 0 && !bHeader)
						{
							pAppData = new byte[mHdr.mAppedDataLen];
							System.arraycopy(pRecvData, nPos, pAppData, 0, mHdr.mAppedDataLen);
							nLenAvail = nLenAvail - mHdr.mAppedDataLen;
							nPos = nPos + mHdr.mAppedDataLen;
						}

						// A result of 1 marks success; any other value goes to the failure branch
						// below, which acts only for specific packet IDs and result codes.
						if (mHdr.mResult == 1)
						{
							switch (mHdr.mPacketID)
							{
								case mFocusPacketID.id_answer_login:
								case mFocusPacketID.id_answer_login_enc:
								{
									Log.i(DEBUG_TAG, "id_answer_login Success");
									if (checkConnectTimer != null)
									{
										checkConnectTimer.cancel();
									}

									// For a witness login the masks are not parsed, and the
									// listener gets deviceInfo unchanged.
									if (!mbLoginforWitness)
									{
										NetResponse_Login mResp = new NetResponse_Login();
										mResp.parseData(pAppData, mHdr.mAppedDataLen);

										deviceInfo.SetMaxCam(mResp.maxCam);

										// Channel i maps to mask bit 31 - i, so channel 0 is the
										// highest bit. For example, maskCamera 0xC0000000 marks
										// channels 0 and 1 as present and all others absent.
										for (int i = 0; i < deviceInfo.chMax; i++)
										{
											deviceInfo.cameraExist[i] = ((mResp.maskCamera >> (31 - i)) & 1) > 0;
											deviceInfo.recording[i] = ((mResp.maskRecord >> (31 - i)) & 1) > 0;
											deviceInfo.lockPermit[i] = ((mResp.maskPermission >> (31 - i)) & 1) > 0;
										}

										// A user ID equal to admin, ignoring case, gets every
										// function flag and no channel locks, whatever the masks
										// say.
										if (deviceInfo.userID.compareToIgnoreCase("admin") == 0)
										{
											for (int i = 0; i < deviceInfo.chMax; i++)
											{
												deviceInfo.lockPermit[i] = false;
											}

											deviceInfo.shutdown = true;
											deviceInfo.search = true;
											deviceInfo.PTZ = true;
											deviceInfo.backup = true;
											deviceInfo.playback = true;
											deviceInfo.menuSystem = true;
											deviceInfo.menuDevice = true;
											deviceInfo.menuRec = true;
											deviceInfo.menuNetwork = true;
											deviceInfo.menuBackup = true;
											deviceInfo.menuQuickSetup = true;
										}
										else
										{
											// Other users take their function flags from
											// maskFunction bits 31 down to 21, one bit each, in
											// the order shutdown, search, PTZ, backup, playback,
											// then the six menu flags.
											deviceInfo.shutdown = ((mResp.maskFunction >> 31) & 0x1) > 0;
											deviceInfo.search = ((mResp.maskFunction >> 30) & 0x1) > 0;
											deviceInfo.PTZ = ((mResp.maskFunction >> 29) & 0x1) > 0;
											deviceInfo.backup = ((mResp.maskFunction >> 28) & 0x1) > 0;
											deviceInfo.playback = ((mResp.maskFunction >> 27) & 0x1) > 0;
											deviceInfo.menuSystem = ((mResp.maskFunction >> 26) & 0x1) > 0;
											deviceInfo.menuDevice = ((mResp.maskFunction >> 25) & 0x1) > 0;
											deviceInfo.menuRec = ((mResp.maskFunction >> 24) & 0x1) > 0;
											deviceInfo.menuNetwork = ((mResp.maskFunction >> 23) & 0x1) > 0;
											deviceInfo.menuBackup = ((mResp.maskFunction >> 22) & 0x1) > 0;
											deviceInfo.menuQuickSetup = ((mResp.maskFunction >> 21) & 0x1) > 0;
										}
									}

									packetlistener.recvLogin(deviceInfo);
								}
								break;
								case mFocusPacketID.id_answer_chopen:
								{
									Log.i(DEBUG_TAG, "id_answer_chopen Success");
									NetResponse_CH_Open mResp = new NetResponse_CH_Open();
									mResp.parseData(pAppData, mHdr.mAppedDataLen);
									packetlistener.recvRespOpenCH(mResp.chNo, true);
									// On the P2P path a successful channel open also resets the
									// reassembly fields through initP2P.
									initP2P();
								}
								break;
								case mFocusPacketID.id_transported_video: // stream data
									if (mRespPacket != null)
									{
										try
										{
											mRespPacket.parsePacket(pAppData, mHdr.mAppedDataLen);

											if (mRespPacket.data_type == mFocusRecv_Packet.DATA_TYPE_DATAUNIT)
											{
												// The stream number of the data unit picks the kind
												// of packet: equal to the channel's video stream
												// number gives a VideoPacket, equal to its audio
												// stream number gives an AudioPacket, and 2 gives a
												// POS packet. Each also needs the parser to have
												// produced the matching item. Video is tested first.
												if ((mRespPacket.m_DataUnit[mRespPacket.ch_no].byStreamNum == mRespPacket.m_VSPO[mRespPacket.ch_no].byStreamNum) && (mRespPacket.newRecvItem != null))
												{
													VideoPacket VPOBJ = new VideoPacket();
													VPOBJ.ch = mRespPacket.ch_no;
													VPOBJ.len = mRespPacket.newRecvItem.m_Size;
													VPOBJ.data = mRespPacket.newRecvItem.m_pBuff;
													VPOBJ.date = mRespPacket.newRecvItem.m_Date;
													VPOBJ.packetTime = mRespPacket.newRecvItem.m_UnitTime;
													VPOBJ.packetType = mRespPacket.newRecvItem.m_bIntraFrame ? 1 : 0;
													VPOBJ.time = mRespPacket.newRecvItem.m_Time;
													VPOBJ.height = mRespPacket.newRecvItem.m_ht;
													VPOBJ.width = mRespPacket.newRecvItem.m_wd;
													VPOBJ.decoderType = 1;
													VPOBJ.ch_title = mRespPacket.m_FPO[mRespPacket.ch_no].szCHTitle;
													packetlistener.recvVPacket(VPOBJ);
												}
												else if ((mRespPacket.m_DataUnit[mRespPacket.ch_no].byStreamNum == mRespPacket.m_ASPO[mRespPacket.ch_no].byStreamNum) && (mRespPacket.newRecvAItem != null))
												{
													AudioPacket APBobj = new AudioPacket();
													APBobj.ch = mRespPacket.ch_no;
													APBobj.len = mRespPacket.newRecvAItem.mSize;
													APBobj.data = mRespPacket.newRecvAItem.mData;
													APBobj.audioChannel = mRespPacket.newRecvAItem.mAudioChannel;
													APBobj.codecType = mRespPacket.newRecvAItem.mCodecType;
													APBobj.samplingrate = mRespPacket.newRecvAItem.mSamplingrate;
													APBobj.bitrate = mRespPacket.newRecvAItem.mBitrate;
													APBobj.subType = mRespPacket.newRecvAItem.mSubType;
													APBobj.size = mRespPacket.newRecvAItem.mSize;
													packetlistener.recvAPacket(APBobj);
												}
												else if ((mRespPacket.m_DataUnit[mRespPacket.ch_no].byStreamNum == 2) && (mRespPacket.newRecvPOSItem != null))
												{
													POSPacket POSPobj = new POSPacket();
													POSPobj.m_ch_no = mRespPacket.ch_no;
													POSPobj.m_POS_data = mRespPacket.newRecvPOSItem.m_POS_data;
													POSPobj.m_DataUnitType = mRespPacket.newRecvPOSItem.m_DataUnitType;
													packetlistener.recvPOSPacket(POSPobj);
												}
											}
										}
										catch (Exception e)
										{
											e.printStackTrace();
										}
									}
									break;
								case mFocusPacketID.id_answer_relay_info:
								{
									NetResponse_Relay_Info mResp = new NetResponse_Relay_Info();
									mResp.parseData(pAppData, mHdr.mAppedDataLen);
									Log.i(DEBUG_TAG, "id_answer_relay_info : " + mHdr.mAppedDataLen);
									packetlistener.recvRespRelayInfo(mResp._RelayCnt, mResp._RelayInfo);
								}
								break;
								case mFocusPacketID.id_answer_relay_set:
								{
									Log.i(DEBUG_TAG, "id_answer_relay_set : " + mHdr.mAppedDataLen);
									packetlistener.recvRespRelaySet(true);
								}
								break;
								case mFocusPacketID.id_answer_rec_time:
								{
									NetResponse_RecordTime mResp = new NetResponse_RecordTime();
									mResp.parseData(pAppData, mHdr.mAppedDataLen, mbFirstRecTime);
									// The record time arrives as text and is converted with
									// Integer.valueOf, then reported together with the flag stored
									// by the latest requestRecordTime.
									packetlistener.recvRecTime(Integer.valueOf(mResp.szRecTime), mbFirstRecTime);
								}
								break;
								case mFocusPacketID.id_answer_rec_date:
								{
									NetResponse_RecordDate mResp = new NetResponse_RecordDate();
									mResp.parseData(pAppData, mHdr.mAppedDataLen, false);
									packetlistener.recvRecDate(mResp.bArrRecDate);
								}
								break;
								case mFocusPacketID.id_answer_portable_chmsk:
								{
									NetResponse_Portable_ChMsk mResp = new NetResponse_Portable_ChMsk();
									Log.i(DEBUG_TAG, "id_answer_portable_chmsk" + mHdr.mAppedDataLen);
									mResp.parseData(pAppData, mHdr.mAppedDataLen);

									packetlistener.recvPortableChMsk(mResp.totch, mResp.nRecAbleCH, mResp.ch, mResp.key);
								}
								break;
								case mFocusPacketID.id_answer_portable_recsetup:
								{
									NetResponse_Portable_RecSetup mResp = new NetResponse_Portable_RecSetup();
									mResp.parseData(pAppData, mHdr.mAppedDataLen);
									Log.i(DEBUG_TAG, "id_answer_success_portable_recsetup : " + mHdr.mAppedDataLen);
									packetlistener.recvPortableRecSetup(mResp.ch, mResp.on_off);
								}
								break;
								case mFocusPacketID.id_answer_fastplay:
								{
									NetResponse_Fastplay mResp = new NetResponse_Fastplay();
									mResp.parseData(pAppData, mHdr.mAppedDataLen);
									packetlistener.recvRespPlayFast(mResp.chNo);
								}
								break;
								case mFocusPacketID.id_answer_normalplay:
								{
									NetResponse_Normalplay mResp = new NetResponse_Normalplay();
									mResp.parseData(pAppData, mHdr.mAppedDataLen);
									packetlistener.recvRespPlayNormal(mResp.chNo);
								}
								break;
								case mFocusPacketID.id_answer_random_search:
								{
									NetResponse_Randomsearch mResp = new NetResponse_Randomsearch();
									mResp.parseData(pAppData, mHdr.mAppedDataLen);
									packetlistener.recvRespRandomSearch(mResp.chNo);
								}
								break;
								case mFocusPacketID.id_answer_device_info:
								{
									Log.i(DEBUG_TAG, "id_answer_device_info Success");
									NetResponse_Deviceinfo mResp = new NetResponse_Deviceinfo();
									mResp.parseData(pAppData, mHdr.mAppedDataLen);
									packetlistener.recvDeviceInfo(mResp.ptzMask);
								}
								break;
								case mFocusPacketID.id_answer_chclose:
								{
									Log.i(DEBUG_TAG, "id_answer_chclose Success");
									NetResponse_CH_Close mResp = new NetResponse_CH_Close();
									mResp.parseData(pAppData, mHdr.mAppedDataLen);
									packetlistener.recvRespCloseCH(mResp.chNo);
								}
								break;
								case mFocusPacketID.id_answer_attach_device:
								{
									Log.i(DEBUG_TAG, "id_answer_attatch_device : Success - " + mHdr.mAppedDataLen);
									packetlistener.recvRespDeviceAttach(true);
								}
								break;
								case mFocusPacketID.id_answer_detach_device:
								{
									Log.i(DEBUG_TAG, "id_answer_detach_device : Success - " + mHdr.mAppedDataLen);
									packetlistener.recvRespDeviceDetach(true);
								}
								break;
								case mFocusPacketID.id_answer_chk_reg_device:
								{
									Log.i(DEBUG_TAG, "id_answer_chk_reg_device : Success!! " + mHdr.mAppedDataLen);
									NetResponse_Device_Regcheck mResp = new NetResponse_Device_Regcheck();
									mResp.parseData(pAppData, mHdr.mAppedDataLen);

									packetlistener.recvRespDeviceRegCheck(true);
								}
								break;
								case mFocusPacketID.id_answer_log_file:
								{
									NetResponse_EventLog mResp = new NetResponse_EventLog();
									mResp.parseData(pAppData, mHdr.mAppedDataLen);
									packetlistener.recvEventLog(mResp.pData, mResp.dwFileSize);
								}
								break;
								case mFocusPacketID.id_answer_pub_info:
								{
									NetResponse_PubInfo mResp = new NetResponse_PubInfo();
									mResp.parseData(pAppData, mHdr.mAppedDataLen);
									NetworkUtil.bytArrayToHex(mResp.DevicePubInfo._c6MacAddr);
									// A successful public-info answer switches to the encrypted
									// login and queues it; requestLogin also queues a device-info
									// request after it.
									mbEncLogin = true;
									requestLogin(mbEncLogin);
								}
								break;
								case mFocusPacketID.id_answer_vodtrans_control:
								{
									NetResponse_VODTransCtrl mResp = new NetResponse_VODTransCtrl();
									mResp.parseData(pAppData, mHdr.mAppedDataLen);
									packetlistener.recvVODTransCtrl(mResp.byChNo);
								}
								break;
								case mFocusPacketID.id_answer_noti_sysset: // setting changed
								{
									Log.i(DEBUG_TAG, "Notify system setting change and runtime event." + mHdr.mAppedDataLen);
								}
								break;
								case mFocusPacketID.id_answer_bypass:
								{
									NetResponse_Bypass mResp = new NetResponse_Bypass();
									mResp.parseData(pAppData, mHdr.mAppedDataLen);

									// Only a device-info bypass answer updates the stream
									// capabilities and MAX_CH; it then queues the public-info
									// request, which continues the login chain.
									if (mResp.isDeviceInfo)
									{
										bDualStream = mResp.bDualStream;
										MAX_CH = mResp.nMaxCh;
										bVODDualStream = mResp.bVODDualStream;
										bVODSync = mResp.bVODSync;
										bVODExCtrl = mResp.bVODExCtrl;
										requestPublic();
									}
								}
								break;
								case mFocusPacketID.id_answer_log_file_Ex:
								{
									NetResponse_EventLog_Ex mResp = new NetResponse_EventLog_Ex();
									mResp.parseData(pAppData, mHdr.mAppedDataLen);
									Log.i(DEBUG_TAG, "id_answer_log_file_Ex" + mHdr.mAppedDataLen);
									// With the no-more-data flag the listener gets 0 as the last
									// log ID; otherwise it gets the ID from the answer.
									long lastLogID = (mResp.nFlag == FLAG_NOMOREDATA_RESP) ? 0 : mResp.lLastLogID;
									packetlistener.recvEventLog_Ex(mResp.stLog_data_list, lastLogID);
								}
								break;
								case mFocusPacketID.id_answer_last_rec_datetime:
								{
									NetResponse_LastRecDateTime mResp = new NetResponse_LastRecDateTime();
									mResp.parseData(pAppData, mHdr.mAppedDataLen);
									packetlistener.recvLastRecDateTime(mResp.nLastDate, mResp.nLastTime);
								}
								break;
								default:
									break;
							}

							// Header parsing resumes when at least one full header remains or
							// nothing does. Otherwise execution falls through to the code below,
							// which keeps the partial header bytes; for example, 10 bytes left
							// when a header needs more are saved for the next read.
							if (nLenAvail >= NetHdr_Packet.HDR_LEN || nLenAvail <= 0)
							{
								bHeader = true;
								continue;
							}
						}
						else
						{
							// Two fallbacks for a specific result code: a rejected public-info
							// request falls back to the plain login, and a rejected last-record
							// query is reported as date and time 0.
							if (mHdr.mPacketID == mFocusPacketID.id_answer_pub_info && mHdr.mResult == -267452415)
							{
								mbEncLogin = false;
								requestLogin(mbEncLogin);
							}

							if (mHdr.mPacketID == mFocusPacketID.id_answer_last_rec_datetime && mHdr.mResult == -267452415)
							{
								packetlistener.recvLastRecDateTime(0, 0);
							}

							if (mHdr.mPacketID == mFocusPacketID.id_answer_login || mHdr.mPacketID == mFocusPacketID.id_answer_login_enc)
							{
								// A failed login is mapped to an error code by its result value
								// and reported unless the user disconnected; the watchdog is
								// cancelled so it does not add a connect failure.
								Log.i(DEBUG_TAG, "id_answer_login Fail");
								if (!userDisconnected)
								{

									mFocusError error = new mFocusError();
									if (mHdr.mResult == -268369919)
									{
										error.code = mFocusError.ERROR_LOGIN_FAIL_UNREGISTERED_USER;
									}
									else if (mHdr.mResult == -268369917)
									{
										error.code = mFocusError.ERROR_LOGIN_FAIL_INCORRECT_PW;
									}
									else
									{
										error.code = mFocusError.ERROR_LOGIN_FAIL;
									}

									if (!userDisconnected)
									{
										packetlistener.recvError(error);
										if (checkConnectTimer != null)
										{
											checkConnectTimer.cancel();
										}
									}
								}
							}

							if (mHdr.mPacketID == mFocusPacketID.id_transported_video && mHdr.mResult == -267780090)
							{
								// This result on a stream packet asks for the next file, using the
								// first body byte as the channel number of the request.
								requestNextFile(pAppData[0]);
							}

							// Failed channel, search and playback answers are still reported with
							// the channel parsed from the body, so the listener learns the request
							// ended; a channel open carries false to mark the failure.
							if (mHdr.mPacketID == mFocusPacketID.id_answer_chclose)
							{
								NetResponse_CH_Close mResp = new NetResponse_CH_Close();
								mResp.parseData(pAppData, mHdr.mAppedDataLen);
								packetlistener.recvRespCloseCH(mResp.chNo);
							}

							if (mHdr.mPacketID == mFocusPacketID.id_answer_chopen)
							{
								NetResponse_CH_Open mResp = new NetResponse_CH_Open();
								mResp.parseData(pAppData, mHdr.mAppedDataLen);
								packetlistener.recvRespOpenCH(mResp.chNo, false);
							}
							if (mHdr.mPacketID == mFocusPacketID.id_answer_random_search)
							{
								NetResponse_Randomsearch mResp = new NetResponse_Randomsearch();
								mResp.parseData(pAppData, mHdr.mAppedDataLen);
								packetlistener.recvRespRandomSearch(mResp.chNo);
							}
							if (mHdr.mPacketID == mFocusPacketID.id_answer_fastplay)
							{
								NetResponse_Fastplay mResp = new NetResponse_Fastplay();
								mResp.parseData(pAppData, mHdr.mAppedDataLen);
								packetlistener.recvRespPlayFast(mResp.chNo);
							}
							if (mHdr.mPacketID == mFocusPacketID.id_answer_normalplay)
							{
								NetResponse_Normalplay mResp = new NetResponse_Normalplay();
								mResp.parseData(pAppData, mHdr.mAppedDataLen);
								packetlistener.recvRespPlayNormal(mResp.chNo);
							}
							// Attach, detach and registration-check failures reach the listener as
							// false, the same callbacks that carry true on success.
							if (mHdr.mPacketID == mFocusPacketID.id_answer_attach_device)
							{
								Log.i(DEBUG_TAG, "id_answer_attatch_device : Error");
								packetlistener.recvRespDeviceAttach(false);
							}
							if (mHdr.mPacketID == mFocusPacketID.id_answer_detach_device)
							{
								Log.i(DEBUG_TAG, "id_answer_detach_device : Error");
								packetlistener.recvRespDeviceDetach(false);
							}
							if (mHdr.mPacketID == mFocusPacketID.id_answer_chk_reg_device)
							{
								Log.i(DEBUG_TAG, "id_answer_chk_reg_device : Error");
								packetlistener.recvRespDeviceRegCheck(false);
							}

							if (nLenAvail >= NetHdr_Packet.HDR_LEN || nLenAvail <= 0)
							{
								bHeader = true;
								continue;
							}
						}

						// Keep the rest for the next read
						pRecvBufTmpData = new byte[nLenAvail];
						System.arraycopy(pRecvData, nPos, pRecvBufTmpData, 0, nLenAvail);
						bHeader = true;
						break;
					}
				}
			}
			else
			{
				// TCP loop: each pass reads exactly one header and then exactly its body with
				// recvData, so no reassembly buffer is needed.
				while (bRunDataRecvThread)
				{
					if (!bRunDataRecvThread)
					{
						return;
					}

					// A return of -1 means the stream ended or failed, which recvData has already
					// reported, and the thread ends.
					int nRet = recvData(pRecvBufHeader, mHdr.getLength());

					if (nRet == -1)
					{
						break;
					}

					// recvData returns 0 without reading once the thread is stopping, so the flag
					// is checked again before the unfilled header is parsed.
					if (!bRunDataRecvThread)
					{
						return;
					}

					mHdr.parseData(pRecvBufHeader);

					// The TCP path accepts bodies up to 4 MiB (4,194,304 bytes), twice the P2P
					// limit. A length outside 0 to that size is reported as a stream error and
					// ends the thread.
					if (mHdr.mAppedDataLen < 0 || mHdr.mAppedDataLen > 4 * 1024 * 1024)
					{
						mFocusError error = new mFocusError();
						error.code = mFocusError.ERROR_STREAM_CREATION_FAIL;
						if (!userDisconnected)
						{
							packetlistener.recvError(error);
							if (checkConnectTimer != null)
							{
								checkConnectTimer.cancel();
							}
						}
						break;
					}

					byte[] pAppData = null;
					// A zero-length body is not read, and pAppData stays null for this packet.
					if (mHdr.mAppedDataLen > 0)
					{
						pAppData = new byte[mHdr.mAppedDataLen];
						nRet = recvData(pAppData, mHdr.mAppedDataLen);
						if (nRet == -1)
						{
							break;
						}
					}

					// Results other than success are logged in hex and handled for the listed
					// packet IDs, then skipped with continue so the success switch never sees
					// them.
					if (mHdr.mResult != 1)
					{
						Log.i(DEBUG_TAG, "==ERROR_CODE < " + Integer.toHexString(mHdr.mResult) + " >==");
						if (mHdr.mPacketID == mFocusPacketID.id_answer_pub_info && mHdr.mResult == -267452415)
						{
							mbEncLogin = false;
							requestLogin(mbEncLogin);
						}

						// When the bypass request is rejected with this code, MAX_CH falls back to
						// 16, deviceInfo is sized to match and the public-info request is queued
						// anyway, so the later requestLogin picks the standard login packet.
						if (mHdr.mPacketID == mFocusPacketID.id_answer_bypass && mHdr.mResult == -267452415)
						{
							Log.i(DEBUG_TAG, "mFocusPacketID.id_answer_bypass unknown==========");
							requestPublic();
							MAX_CH = 16;
							deviceInfo.SetMaxCam(MAX_CH);
						}

						if (mHdr.mPacketID == mFocusPacketID.id_answer_last_rec_datetime && mHdr.mResult == -267452415)
						{
							Log.i(DEBUG_TAG, "mFocusPacketID.id_answer_last_rec_datetime unknown==========");
							packetlistener.recvLastRecDateTime(0, 0);
						}

						// A two-way start or stop rejected with this code is only logged.
						if (mHdr.mPacketID == mFocusPacketID.id_answer_2way_startstop && mHdr.mResult == -267452412)
						{
							Log.i(DEBUG_TAG, "mFocusPacketID.id_answer_2way_startstop not available function =========="+ mHdr.mResult);
						}

						if (mHdr.mPacketID == mFocusPacketID.id_answer_login || mHdr.mPacketID == mFocusPacketID.id_answer_login_enc)
						{
							Log.i(DEBUG_TAG, "id_answer_login Fail");
							if (!userDisconnected)
							{

								mFocusError error = new mFocusError();
								if (mHdr.mResult == -268369919)
								{
									error.code = mFocusError.ERROR_LOGIN_FAIL_UNREGISTERED_USER;
								}
								else if (mHdr.mResult == -268369917)
								{
									error.code = mFocusError.ERROR_LOGIN_FAIL_INCORRECT_PW;
								}
								else
								{
									error.code = mFocusError.ERROR_LOGIN_FAIL;
								}

								if (!userDisconnected)
								{
									packetlistener.recvError(error);
									if (checkConnectTimer != null)
									{
										checkConnectTimer.cancel();
									}
								}
							}
						}

						// A rejected extended event-log request falls back to the plain one for
						// the date that requestEventLog_Ex saved in reqEventDate.
						if (mHdr.mPacketID == mFocusPacketID.id_answer_log_file_Ex && mHdr.mResult == -267452415)
						{
							Log.i(DEBUG_TAG, "mFocusPacketID.id_answer_log_file_Ex_ unknown==========");
							requestEventLog(reqEventDate);
						}

						if (mHdr.mPacketID == mFocusPacketID.id_transported_video && mHdr.mResult == -267780090)
						{
							requestNextFile(pAppData[0]);
						}

						if (mHdr.mPacketID == mFocusPacketID.id_answer_chclose)
						{
							NetResponse_CH_Close mResp = new NetResponse_CH_Close();
							mResp.parseData(pAppData, mHdr.mAppedDataLen);
							packetlistener.recvRespCloseCH(mResp.chNo);
						}

						if (mHdr.mPacketID == mFocusPacketID.id_answer_chopen)
						{
							NetResponse_CH_Open mResp = new NetResponse_CH_Open();
							mResp.parseData(pAppData, mHdr.mAppedDataLen);
							packetlistener.recvRespOpenCH(mResp.chNo, false);
						}
						if (mHdr.mPacketID == mFocusPacketID.id_answer_random_search)
						{
							NetResponse_Randomsearch mResp = new NetResponse_Randomsearch();
							mResp.parseData(pAppData, mHdr.mAppedDataLen);
							packetlistener.recvRespRandomSearch(mResp.chNo);
						}
						if (mHdr.mPacketID == mFocusPacketID.id_answer_fastplay)
						{
							NetResponse_Fastplay mResp = new NetResponse_Fastplay();
							mResp.parseData(pAppData, mHdr.mAppedDataLen);
							packetlistener.recvRespPlayFast(mResp.chNo);
						}
						if (mHdr.mPacketID == mFocusPacketID.id_answer_normalplay)
						{
							NetResponse_Normalplay mResp = new NetResponse_Normalplay();
							mResp.parseData(pAppData, mHdr.mAppedDataLen);
							packetlistener.recvRespPlayNormal(mResp.chNo);
						}
						if (mHdr.mPacketID == mFocusPacketID.id_answer_attach_device)
						{
							Log.i(DEBUG_TAG, "id_answer_attatch_device : Error");
							packetlistener.recvRespDeviceAttach(false);
						}
						if (mHdr.mPacketID == mFocusPacketID.id_answer_detach_device)
						{
							Log.i(DEBUG_TAG, "id_answer_detach_device : Error");
							packetlistener.recvRespDeviceDetach(false);
						}
						if (mHdr.mPacketID == mFocusPacketID.id_answer_chk_reg_device)
						{
							Log.i(DEBUG_TAG, "id_answer_chk_reg_device : Error");
							packetlistener.recvRespDeviceRegCheck(false);
						}
						// Either of these two codes on a portable record setup is reported as
						// channel 0 with on_off value 2; any other failure code is not reported
						// for this packet.
						if (mHdr.mPacketID == mFocusPacketID.id_answer_portable_recsetup)
						{
							if (mHdr.mResult == -268304381 || mHdr.mResult == -268238847)
							{
								Log.i(DEBUG_TAG, "id_answer_fail_portable_recsetup : Error");
								packetlistener.recvPortableRecSetup((byte) 0, (byte) 2);
							}
						}
						continue;
					}

					// Only success results get here, with pAppData holding the full body.
					switch (mHdr.mPacketID)
					{
						case mFocusPacketID.id_answer_login:
						case mFocusPacketID.id_answer_login_enc:
						{
							Log.i(DEBUG_TAG, "id_answer_login Success");
							if (checkConnectTimer != null)
							{
								checkConnectTimer.cancel();
							}

							if (!mbLoginforWitness)
							{
								NetResponse_Login mResp = new NetResponse_Login();
								mResp.parseData(pAppData, mHdr.mAppedDataLen);
								deviceInfo.SetMaxCam(mResp.maxCam);
								// The TCP path also copies the channel count into MAX_CH, so later
								// per-channel loops and the login packet choice follow the device.
								MAX_CH = mResp.maxCam;
								for (int i = 0; i < deviceInfo.chMax; i++)
								{
									deviceInfo.cameraExist[i] = ((mResp.maskCamera >> (31 - i)) & 1) > 0;
									deviceInfo.recording[i] = ((mResp.maskRecord >> (31 - i)) & 1) > 0;
									deviceInfo.lockPermit[i] = ((mResp.maskPermission >> (31 - i)) & 1) > 0;
								}

								if (deviceInfo.userID.compareToIgnoreCase("admin") == 0)
								{
									for (int i = 0; i < deviceInfo.chMax; i++)
									{
										deviceInfo.lockPermit[i] = false;
									}

									deviceInfo.shutdown = true;
									deviceInfo.search = true;
									deviceInfo.PTZ = true;
									deviceInfo.backup = true;
									deviceInfo.playback = true;
									deviceInfo.menuSystem = true;
									deviceInfo.menuDevice = true;
									deviceInfo.menuRec = true;
									deviceInfo.menuNetwork = true;
									deviceInfo.menuBackup = true;
									deviceInfo.menuQuickSetup = true;
								}
								else
								{
									deviceInfo.shutdown = ((mResp.maskFunction >> 31) & 0x1) > 0;
									deviceInfo.search = ((mResp.maskFunction >> 30) & 0x1) > 0;
									deviceInfo.PTZ = ((mResp.maskFunction >> 29) & 0x1) > 0;
									deviceInfo.backup = ((mResp.maskFunction >> 28) & 0x1) > 0;
									deviceInfo.playback = ((mResp.maskFunction >> 27) & 0x1) > 0;
									deviceInfo.menuSystem = ((mResp.maskFunction >> 26) & 0x1) > 0;
									deviceInfo.menuDevice = ((mResp.maskFunction >> 25) & 0x1) > 0;
									deviceInfo.menuRec = ((mResp.maskFunction >> 24) & 0x1) > 0;
									deviceInfo.menuNetwork = ((mResp.maskFunction >> 23) & 0x1) > 0;
									deviceInfo.menuBackup = ((mResp.maskFunction >> 22) & 0x1) > 0;
									deviceInfo.menuQuickSetup = ((mResp.maskFunction >> 21) & 0x1) > 0;
								}
							}

							packetlistener.recvLogin(deviceInfo);
						}
						break;
						case mFocusPacketID.id_answer_chopen:
						{
							Log.i(DEBUG_TAG, "id_answer_chopen Success");
							NetResponse_CH_Open mResp = new NetResponse_CH_Open();
							mResp.parseData(pAppData, mHdr.mAppedDataLen);
							packetlistener.recvRespOpenCH(mResp.chNo, true);
						}
						break;
						case mFocusPacketID.id_transported_video: // stream data
							if (mRespPacket != null)
							{

								try
								{
									mRespPacket.parsePacket(pAppData, mHdr.mAppedDataLen);

									if (mRespPacket.data_type == mFocusRecv_Packet.DATA_TYPE_DATAUNIT)
									{
										if ((mRespPacket.m_DataUnit[mRespPacket.ch_no].byStreamNum == mRespPacket.m_VSPO[mRespPacket.ch_no].byStreamNum) && (mRespPacket.newRecvItem != null))
										{
											// Video is forwarded only once the parser's
											// first-intra flag for the channel is set; the P2P
											// path forwards without this check.
											if (mRespPacket.m_bFirstIntraCheck[mRespPacket.ch_no])
											{
												VideoPacket VPOBJ = new VideoPacket();
												VPOBJ.ch = mRespPacket.ch_no;
												VPOBJ.len = mRespPacket.newRecvItem.m_Size;
												VPOBJ.data = mRespPacket.newRecvItem.m_pBuff;
												VPOBJ.date = mRespPacket.newRecvItem.m_Date;
												VPOBJ.packetTime = mRespPacket.newRecvItem.m_UnitTime;
												VPOBJ.packetType = mRespPacket.newRecvItem.m_bIntraFrame ? 1 : 0;
												VPOBJ.time = mRespPacket.newRecvItem.m_Time;
												VPOBJ.height = mRespPacket.newRecvItem.m_ht;
												VPOBJ.width = mRespPacket.newRecvItem.m_wd;
												VPOBJ.decoderType = 1;
												VPOBJ.ch_title = mRespPacket.m_FPO[mRespPacket.ch_no].szCHTitle;
												packetlistener.recvVPacket(VPOBJ);
											}
										}
										else if ((mRespPacket.m_DataUnit[mRespPacket.ch_no].byStreamNum == mRespPacket.m_ASPO[mRespPacket.ch_no].byStreamNum)
												&& (mRespPacket.newRecvAItem != null))
										{

											AudioPacket APBobj = new AudioPacket();
											APBobj.ch = mRespPacket.ch_no;
											APBobj.len = mRespPacket.newRecvAItem.mSize;
											APBobj.data = mRespPacket.newRecvAItem.mData;
											APBobj.audioChannel = mRespPacket.newRecvAItem.mAudioChannel;
											APBobj.codecType = mRespPacket.newRecvAItem.mCodecType;
											APBobj.samplingrate = mRespPacket.newRecvAItem.mSamplingrate;
											APBobj.bitrate = mRespPacket.newRecvAItem.mBitrate;
											APBobj.subType = mRespPacket.newRecvAItem.mSubType;
											APBobj.size = mRespPacket.newRecvAItem.mSize;
											packetlistener.recvAPacket(APBobj);
										}
										else if ((mRespPacket.m_DataUnit[mRespPacket.ch_no].byStreamNum == 2) && (mRespPacket.newRecvPOSItem != null))
										{
											POSPacket POSPobj = new POSPacket();
											POSPobj.m_ch_no = mRespPacket.ch_no;
											POSPobj.m_POS_data = mRespPacket.newRecvPOSItem.m_POS_data;
											POSPobj.m_DataUnitType = mRespPacket.newRecvPOSItem.m_DataUnitType;
											packetlistener.recvPOSPacket(POSPobj);
										}
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
							break;
						case mFocusPacketID.id_answer_relay_info:
						{
							NetResponse_Relay_Info mResp = new NetResponse_Relay_Info();
							mResp.parseData(pAppData, mHdr.mAppedDataLen);
							Log.i(DEBUG_TAG, "id_answer_relay_info : " + mHdr.mAppedDataLen);
							packetlistener.recvRespRelayInfo(mResp._RelayCnt, mResp._RelayInfo);
						}
						break;
						case mFocusPacketID.id_answer_relay_set:
						{
							Log.i(DEBUG_TAG, "id_answer_relay_set : " + mHdr.mAppedDataLen);
							packetlistener.recvRespRelaySet(true);
						}
						break;
						case mFocusPacketID.id_answer_rec_time:
						{
							NetResponse_RecordTime pRecvData = new NetResponse_RecordTime();
							pRecvData.parseData(pAppData, mHdr.mAppedDataLen, mbFirstRecTime);
							packetlistener.recvRecTime(Integer.valueOf(pRecvData.szRecTime), mbFirstRecTime);
						}
						break;
						case mFocusPacketID.id_answer_rec_date:
						{
							NetResponse_RecordDate pRecvData = new NetResponse_RecordDate();
							pRecvData.parseData(pAppData, mHdr.mAppedDataLen, false);
							packetlistener.recvRecDate(pRecvData.bArrRecDate);
						}
						break;
						case mFocusPacketID.id_answer_portable_chmsk:
						{
							NetResponse_Portable_ChMsk mResp = new NetResponse_Portable_ChMsk();
							Log.i(DEBUG_TAG, "id_answer_portable_chmsk" + mHdr.mAppedDataLen);
							mResp.parseData(pAppData, mHdr.mAppedDataLen);

							packetlistener.recvPortableChMsk(mResp.totch, mResp.nRecAbleCH, mResp.ch, mResp.key);
						}
						break;
						case mFocusPacketID.id_answer_portable_recsetup:
						{
							NetResponse_Portable_RecSetup mResp = new NetResponse_Portable_RecSetup();
							mResp.parseData(pAppData, mHdr.mAppedDataLen);
							Log.i(DEBUG_TAG, "id_answer_success_portable_recsetup : " + mHdr.mAppedDataLen);
							packetlistener.recvPortableRecSetup(mResp.ch, mResp.on_off);
						}
						break;
						case mFocusPacketID.id_answer_fastplay:
						{
							NetResponse_Fastplay mResp = new NetResponse_Fastplay();
							mResp.parseData(pAppData, mHdr.mAppedDataLen);
							packetlistener.recvRespPlayFast(mResp.chNo);
						}
						break;
						case mFocusPacketID.id_answer_normalplay:
						{
							NetResponse_Normalplay mResp = new NetResponse_Normalplay();
							mResp.parseData(pAppData, mHdr.mAppedDataLen);
							packetlistener.recvRespPlayNormal(mResp.chNo);
						}
						break;
						case mFocusPacketID.id_answer_random_search:
						{
							NetResponse_Randomsearch mResp = new NetResponse_Randomsearch();
							mResp.parseData(pAppData, mHdr.mAppedDataLen);
							packetlistener.recvRespRandomSearch(mResp.chNo);
						}
						break;
						case mFocusPacketID.id_answer_device_info:
						{
							Log.i(DEBUG_TAG, "id_answer_device_info Success");
							NetResponse_Deviceinfo mResp = new NetResponse_Deviceinfo();
							mResp.parseData(pAppData, mHdr.mAppedDataLen);
							packetlistener.recvDeviceInfo(mResp.ptzMask);
						}
						break;
						// Handled only on the TCP path: recvDynamicInfo caches a positive oldest
						// record date and requests record times for it on all channels.
						case mFocusPacketID.id_answer_dyn_info:
						{
							NetResponse_DynamicInfo mResp = new NetResponse_DynamicInfo();
							mResp.parseData(pAppData, mHdr.mAppedDataLen);
							recvDynamicInfo(mResp.nOldestRecordDate);
						}
						break;
						case mFocusPacketID.id_answer_chclose:
						{
							Log.i(DEBUG_TAG, "id_answer_chclose Success");
							NetResponse_CH_Close mResp = new NetResponse_CH_Close();
							mResp.parseData(pAppData, mHdr.mAppedDataLen);
							packetlistener.recvRespCloseCH(mResp.chNo);
						}
						break;
						// The two-way answer is parsed and its result logged; nothing is passed to
						// the listener.
						case mFocusPacketID.id_answer_2way_startstop:
						{
							NetResponse_Talkback_OnOff mResp = new NetResponse_Talkback_OnOff();
							mResp.parseData(pAppData, mHdr.mAppedDataLen);
							Log.i(DEBUG_TAG, "### id_answer_2way_startstop = " + String.format("%d", mResp.mResult));
						}
						break;
						case mFocusPacketID.id_answer_attach_device:
						{
							Log.i(DEBUG_TAG, "id_answer_attatch_device : Success - " + mHdr.mAppedDataLen);
							packetlistener.recvRespDeviceAttach(true);
						}
						break;
						case mFocusPacketID.id_answer_detach_device:
						{
							Log.i(DEBUG_TAG, "id_answer_detach_device : Success - " + mHdr.mAppedDataLen);
							packetlistener.recvRespDeviceDetach(true);
						}
						break;
						case mFocusPacketID.id_answer_chk_reg_device:
						{
							Log.i(DEBUG_TAG, "id_answer_chk_reg_device : Success!! " + mHdr.mAppedDataLen);
							NetResponse_Device_Regcheck mResp = new NetResponse_Device_Regcheck();
							mResp.parseData(pAppData, mHdr.mAppedDataLen);

							packetlistener.recvRespDeviceRegCheck(true);
						}
						break;
						case mFocusPacketID.id_answer_log_file:
						{
							NetResponse_EventLog mResp = new NetResponse_EventLog();
							mResp.parseData(pAppData, mHdr.mAppedDataLen);
							packetlistener.recvEventLog(mResp.pData, mResp.dwFileSize);
						}
						break;
						case mFocusPacketID.id_answer_pub_info:
						{
							NetResponse_PubInfo mResp = new NetResponse_PubInfo();
							mResp.parseData(pAppData, mHdr.mAppedDataLen);
							NetworkUtil.bytArrayToHex(mResp.DevicePubInfo._c6MacAddr);
							mbEncLogin = true;
							requestLogin(mbEncLogin);
						}
						break;
						case mFocusPacketID.id_answer_noti_sysset: // setting changed
						{
							Log.i(DEBUG_TAG, "Notify system setting change and runtime event." + mHdr.mAppedDataLen);
						}
						break;
						case mFocusPacketID.id_answer_bypass:
						{
							NetResponse_Bypass mResp = new NetResponse_Bypass();
							mResp.parseData(pAppData, mHdr.mAppedDataLen);

							if (mResp.isDeviceInfo)
							{
								bDualStream = mResp.bDualStream;
								MAX_CH = mResp.nMaxCh;
								bVODDualStream = mResp.bVODDualStream;
								bVODSync = mResp.bVODSync;
								bVODExCtrl = mResp.bVODExCtrl;

								requestPublic();
							}
						}
						break;
						case mFocusPacketID.id_answer_log_file_Ex:
						{
							NetResponse_EventLog_Ex mResp = new NetResponse_EventLog_Ex();
							mResp.parseData(pAppData, mHdr.mAppedDataLen);
							Log.i(DEBUG_TAG, "id_answer_log_file_Ex" + mHdr.mAppedDataLen);
							long lastLogID = (mResp.nFlag == FLAG_NOMOREDATA_RESP) ? 0 : mResp.lLastLogID;
							packetlistener.recvEventLog_Ex(mResp.stLog_data_list, lastLogID);
						}
						break;
						case mFocusPacketID.id_answer_last_rec_datetime:
						{
							NetResponse_LastRecDateTime mResp = new NetResponse_LastRecDateTime();
							mResp.parseData(pAppData, mHdr.mAppedDataLen);
							packetlistener.recvLastRecDateTime(mResp.nLastDate, mResp.nLastTime);
						}
						break;
						// Extended login answers carry one mask entry per channel instead of a bit
						// per channel, so each channel reads its own array element. This case
						// fills the masks whatever mbLoginforWitness says and leaves MAX_CH as it
						// is.
						case mFocusPacketID.id_answer_ext_login:
						case mFocusPacketID.id_answer_ext_login_enc:
						{
							Log.i(DEBUG_TAG, "id_answer_login Success");
							if (checkConnectTimer != null)
							{
								checkConnectTimer.cancel();
							}

							NetResponse_Login_ext mResp = new NetResponse_Login_ext();
							mResp.parseData(pAppData, mHdr.mAppedDataLen);
							deviceInfo.SetMaxCam(mResp.maxCam);

							for (int i = 0; i < deviceInfo.chMax; i++)
							{
								deviceInfo.cameraExist[i] = mResp.maskCamera[i] > 0;
								deviceInfo.recording[i] = mResp.maskRecord[i] > 0;
								deviceInfo.lockPermit[i] = mResp.maskPermission[i] > 0;
							}

							if (deviceInfo.userID.compareToIgnoreCase("admin") == 0)
							{
								for (int i = 0; i < deviceInfo.chMax; i++)
								{
									deviceInfo.lockPermit[i] = false;
								}

								deviceInfo.shutdown = true;
								deviceInfo.search = true;
								deviceInfo.PTZ = true;
								deviceInfo.backup = true;
								deviceInfo.playback = true;
								deviceInfo.menuSystem = true;
								deviceInfo.menuDevice = true;
								deviceInfo.menuRec = true;
								deviceInfo.menuNetwork = true;
								deviceInfo.menuBackup = true;
								deviceInfo.menuQuickSetup = true;
							}
							else
							{
								deviceInfo.shutdown = ((mResp.maskFunction >> 31) & 0x1) > 0;
								deviceInfo.search = ((mResp.maskFunction >> 30) & 0x1) > 0;
								deviceInfo.PTZ = ((mResp.maskFunction >> 29) & 0x1) > 0;
								deviceInfo.backup = ((mResp.maskFunction >> 28) & 0x1) > 0;
								deviceInfo.playback = ((mResp.maskFunction >> 27) & 0x1) > 0;
								deviceInfo.menuSystem = ((mResp.maskFunction >> 26) & 0x1) > 0;
								deviceInfo.menuDevice = ((mResp.maskFunction >> 25) & 0x1) > 0;
								deviceInfo.menuRec = ((mResp.maskFunction >> 24) & 0x1) > 0;
								deviceInfo.menuNetwork = ((mResp.maskFunction >> 23) & 0x1) > 0;
								deviceInfo.menuBackup = ((mResp.maskFunction >> 22) & 0x1) > 0;
								deviceInfo.menuQuickSetup = ((mResp.maskFunction >> 21) & 0x1) > 0;
							}

							packetlistener.recvLogin(deviceInfo);
						}
						break;
						default:
							break;
					}
				}
			}

		}
	}

	/**
	 * Send loop: takes queued SendDataInfo entries from Send_Info_List and writes them over the
	 * active transport.
	 */
	class dataSendThread implements Runnable
	{
		/**
		 * Writes one queued packet over whichever transport is in use. On P2P, doClientSend
		 * reports its own failures and this returns 0; on TCP a failed write is reported as a
		 * socket-close error unless the user disconnected, and -1 is returned. The send loop does
		 * not look at the return value and moves on to the next packet.
		 */
		protected int sendStreamData(byte[] pData, int size)
		{
			if (m_bP2PConnect)
			{
				try
				{
					doClientSend(pData, size);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				try
				{
					output.write(pData, 0, size);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					mFocusError error = new mFocusError();
					error.code = mFocusError.ERROR_SOCKET_CLOSE;
					if (!userDisconnected)
					{
						packetlistener.recvError(error);
					}
					Log.i(DEBUG_TAG, e.getMessage());
					return -1;
				}
			}
			return 0;
		}

		public void _sleep_(int time)
		{
			try
			{
				Thread.sleep(time);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * Waits on the list's monitor while it is empty, then sends every queued packet in order
		 * and clears the list, all while holding the lock; a request method that adds a packet
		 * meanwhile blocks until the batch is written.
		 */
		public void run()
		{
			while (bRunDataSendThread)
			{
				Log.i(DEBUG_TAG, "bRunDataSendThread");

				if (Send_Info_List != null)
				{
					if (!bRunDataSendThread)
					{
						return;
					}

					synchronized (Send_Info_List)
					{
						if (Send_Info_List.isEmpty())
						{
							try
							{
								// The wait ends on a notify from a request method or from
								// cleanAll, or on the interrupt cleanAll sends; the stop check
								// right after makes a cleanAll wake-up end the thread instead of
								// sending.
								Send_Info_List.wait();
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}

						if (!bRunDataSendThread)
						{
							return;
						}

						// The size is taken once; adds need the lock this thread holds, so every
						// packet counted here is sent before the clear below.
						int nSize = Send_Info_List.size();

						if (nSize > 0)
						{
							for (int k = 0; k < nSize; k++)
							{
								if (!bRunDataSendThread)
								{
									break;
								}

								SendDataInfo SendInfo = Send_Info_List.get(k);

								if (SendInfo != null)
								{
									synchronized (SendInfo)
									{
										sendStreamData(SendInfo.reqBuf, SendInfo.reqSize);
									}
								}
							}
						}

						if (!bRunDataSendThread)
						{
							return;
						}

						// Clearing after the loop drops exactly the batch that was just sent.
						Send_Info_List.clear();
					}

					if (!bRunDataSendThread)
					{
						return;
					}
				}

				if (!bRunDataSendThread)
				{
					break;
				}
			}
		}
	}

	public class SendHeartBeat extends TimerTask
	{
		public void run()
		{
			RequestCheckAlive();
		}
	}

	/**
	 * One queued packet: reqBuf holds the encoded bytes and reqSize how many of them are written.
	 */
	class SendDataInfo
	{
		public byte[] reqBuf = null;
		public int reqSize = 0;

		public SendDataInfo()
		{

		}
	}

	@Override
	public void setListener(PacketSource_Listener listener)
	{
		this.packetlistener = listener;

	}

	/**
	 * Starts an asynchronous connect and returns true at once; the outcome reaches the listener as
	 * recvConnect or recvError. A call while an earlier attempt is still inside TryConnect returns
	 * true without starting another. It records the target, picks the transport, and launches the
	 * connect thread and the watchdog timer.
	 */
	@Override
	public boolean connect(DeviceInfo destInfo)
	{
		if (bTryConnect)
		{
			return true;
		}
		// Cleared so that failures of the new attempt are reported again after an earlier
		// disconnect.
		userDisconnected = false;
		bTryConnect = true;
		bConnected = false;
		deviceInfo = destInfo;
		m_bP2PConnect = false;
		// A 20-character site address without dots is a P2P UID
		if (deviceInfo.siteIP.length() == 20)
		{
			if (!deviceInfo.siteIP.contains("."))
			{
				m_bP2PConnect = true;
				m_strUID = deviceInfo.siteIP;
			}
		}

		// Marks IOTC as not initialised and forgets any RDT index before the new attempt starts.
		ms_nIOTCInit = -1;
		m_nRDTIndex = -1;
		connectThread = new Thread(new connectThread());
		connectThread.start();

		// A watchdog left from an earlier attempt is cancelled before a new one is created.
		if (checkConnectTimer != null)
		{
			checkConnectTimer.cancel();
			mTask = null;
		}
		checkConnectTimer = null;
		// Counts one tick per run. On the tick after WAIT_CONNETC_TIME ticks it reports
		// ERROR_SOCKET_CREATION_FAIL unless the user disconnected, cancels the timer and resets
		// the count. With the first run 1000 ms after scheduling and a 1000 ms period, the error
		// comes about 16 seconds after connect, unless a login answer or an earlier failure
		// cancelled the timer first.
		mTask = new TimerTask()
		{
			int nWaitTime = 0;

			@Override
			public void run()
			{
				nWaitTime++;
				Log.i(DEBUG_TAG, "-------WaitConnectTime ---TIME[" + nWaitTime + "]");
				if (nWaitTime > WAIT_CONNETC_TIME)
				{
					mFocusError error = new mFocusError();
					error.code = mFocusError.ERROR_SOCKET_CREATION_FAIL;
					if (!userDisconnected)
					{
						packetlistener.recvError(error);
						if (checkConnectTimer != null)
						{
							checkConnectTimer.cancel();
						}
					}
					nWaitTime = 0;
				}
			}
		};

		checkConnectTimer = new Timer();
		checkConnectTimer.schedule(mTask, 1000, 1000);

		return true;
	}

	/**
	 * Resolves a DDNS host name through an HTTP lookup. The domain is checked against five
	 * suffixes in a fixed order, and no match returns an empty string, which TryConnect treats as
	 * keeping the address unchanged. On a match it fetches that service's lookup URL with the
	 * suffix removed and returns the text between the [[DDNS_REQIP marker and the next ]]. A
	 * failed request, a missing or non-positive content length, or a missing marker also gives an
	 * empty string.
	 */
	private String checkDDNS(String Domain)
	{
		String req_ip = ""; // IP Address
		int DDNSType = DDNS_FOCUS;
		int DDNSInfo = 0;

		Log.i(DEBUG_TAG, "DDNS_CHK : " + Domain);
		// DDNSInfo serves as a matched flag; each later check runs only while nothing has matched,
		// so the first matching suffix decides the service.
		DDNSInfo = Domain.contains(".dd1.example") ? 1 : 0;
		DDNSType = DDNS_FOCUS;

		if (DDNSInfo == 0 && Domain.contains(".dd2.example"))
		{
			DDNSInfo = 1;
			DDNSType = DDNS_REALDVR;
		}

		if (DDNSInfo == 0 && Domain.contains(".ddns-3.example"))
		{
			DDNSInfo = 1;
			DDNSType = DDNS_ADT;
		}

		if (DDNSInfo == 0 && Domain.contains(".dd4.example"))
		{
			DDNSInfo = 1;
			DDNSType = DDNS_KCE;
		}

		if (DDNSInfo == 0 && Domain.contains(".ddns5.example"))
		{
			DDNSInfo = 1;
			DDNSType = DDNS_STL;
		}

		if (DDNSInfo == 0)
		{
			Log.i(DEBUG_TAG, "##[Check_DDNS]  [%s] is not DDNS Address" + Domain);
			return "";
		}

		// The request uses the host part without the DDNS suffix
		String req_url = "";
		// Each case cuts as many characters from the end as its suffix has (12, 14 or 15), and
		// each service has its own lookup URL.
		switch (DDNSType)
		{
			case DDNS_FOCUS:
				req_url = String.format("http://dd1.example:80/req_ip.asp?mac_addr=%s", Domain.substring(0, Domain.length() - 12));
				break;
			case DDNS_REALDVR:
				req_url = String.format("http://dd2.example:8245/req_ip.asp?mac_addr=%s", Domain.substring(0, Domain.length() - 12));
				break;
			case DDNS_ADT:
				req_url = String.format("http://ns.ddns-3.example:10000/req_ip.php?mac_addr=%s", Domain.substring(0, Domain.length() - 15));
				break;
			case DDNS_KCE:
				req_url = String.format("http://dd4.example:10000/req_ip.asp?mac_addr=%s", Domain.substring(0, Domain.length() - 12));
				break;
			case DDNS_STL:
				req_url = String.format("http://ddns5.example:8245/req_ip.asp?mac_addr=%s", Domain.substring(0, Domain.length() - 14));
				break;
		}

		InputStream input = null;
		try
		{
			URL _URL = new URL(req_url);
			URLConnection conn = _URL.openConnection();
			conn.setConnectTimeout(CHK_DDNS_TIMEOUT);
			conn.setReadTimeout(READ_DDNS_TIMEOUT);
			// The body is read with a single read call into a buffer one byte longer than the
			// declared length; a zero, negative or unknown length skips the read and leaves the
			// result empty.
			int fileSize = conn.getContentLength();
			if (fileSize > 0)
			{
				byte[] buf;
				int length = 0;
				buf = new byte[fileSize + 1];
				input = conn.getInputStream();

				input.read(buf);

				String _tmp_str = new String(buf);

				// The marker text is cut off and then everything from the closing brackets on; for
				// example, a body containing [[DDNS_REQIPvalue]] yields value.
				length = _tmp_str.indexOf("[[DDNS_REQIP");
				if (length >= 0)
				{
					_tmp_str = _tmp_str.substring(length + "[[DDNS_REQIP".length());
					length = _tmp_str.indexOf("]]");
					if (length >= 0)
					{
						_tmp_str = _tmp_str.substring(0, length);
						req_ip = _tmp_str;
					}
				}
				if (input != null)
				{
					input.close();
				}
			}
		}
		catch (Exception e)
		{
			// Any lookup failure is logged and leaves req_ip empty, after closing the stream if it
			// was opened.
			e.printStackTrace();
			Log.i(DEBUG_TAG, "DDNS Check : URL Error");
			try
			{
				if (input != null)
				{
					input.close();
				}
			}
			catch (Throwable ce)
			{
			}
		}

		return req_ip;
	}

	/**
	 * Marks the close as requested by the user before cleanAll runs, so reads and writes failing
	 * during the teardown are not reported as errors.
	 */
	@Override
	public boolean disconnect()
	{
		userDisconnected = true;

		return cleanAll();
	}

	/**
	 * Tears down a connection or an attempt in progress, and returns true at once when neither is
	 * active. The order matters: the loop flags are cleared first, the send thread is woken to see
	 * them, timers are cancelled, the P2P channel is destroyed, and the socket is shut down and
	 * closed so a blocking read in the receive thread fails and that thread can end before it is
	 * joined.
	 */
	@Override
	public boolean cleanAll()
	{
		if (!bConnected && !bTryConnect)
		{
			return true;
		}

		bRunDataRecvThread = false;
		bRunDataSendThread = false;
		bTryConnect = false;
		bConnected = false;

		// If starSend never ran, the list is null and synchronizing on it throws; the catch also
		// covers that case.
		try
		{
			synchronized (Send_Info_List)
			{
				Send_Info_List.notify();
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		if (checkAliveTimer != null)
		{
			checkAliveTimer.cancel();
		}
		checkAliveTimer = null;

		if (checkConnectTimer != null)
		{
			checkConnectTimer.cancel();
		}
		mTask = null;
		checkConnectTimer = null;

		// On P2P the session and RDT channel are destroyed and both libraries de-initialised
		// before the transport flag is reset.
		if (m_bP2PConnect)
		{
			destroyRDT_ID(m_nRDTIndex);
			unInitIOTCRDT();
			bTryConnect = false;
			m_bP2PConnect = false;
		}

		// Each socket step has its own try so that a failure in one, for example on a socket that
		// never connected, does not skip the others.
		try
		{
			if (socketConn != null)
			{
				socketConn.shutdownInput();
			}

		}
		catch (Throwable e)
		{
		}

		try
		{
			if (socketConn != null)
			{
				socketConn.shutdownOutput();
			}

		}
		catch (Throwable e)
		{
		}

		try
		{
			if (socketConn != null)
			{
				socketConn.close();
			}

		}
		catch (Throwable e)
		{
		}

		if (Send_Info_List != null)
		{
			Send_Info_List.clear();
			Send_Info_List = null;
		}

		// The send thread is interrupted rather than joined; its reference is dropped only if it
		// was still alive.
		if (dataSendThread != null)
		{
			if (dataSendThread.isAlive())
			{
				dataSendThread.interrupt();
				dataSendThread = null;
			}
		}

		// Waits for the connect thread to finish and then for the receive thread, so neither runs
		// on after cleanAll returns.
		if (connectThread != null)
		{
			try
			{
				connectThread.join();
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			connectThread = null;
		}

		if (dataRecvThread != null)
		{
			try
			{
				dataRecvThread.join();
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			dataRecvThread = null;
		}

		// The transport and buffer references and the read counters are reset so that a later
		// connect starts from an empty state.
		if (socketConn != null)
		{
			socketConn = null;
		}

		if (byRecevdData != null)
		{
			byRecevdData = null;
		}

		if (null != input)
		{
			input = null;
		}

		if (null != output)
		{
			output = null;
		}

		availableSize = 0;
		readstart = 0;

		return true;
	}

	/**
	 * Sets the loop flag before starting the thread so the loop condition holds when run begins;
	 * TryConnect calls it only after the transport opened.
	 */
	@Override
	public boolean startRead()
	{
		bRunDataRecvThread = true;
		dataRecvThread = new Thread(new dataRecvThread());
		dataRecvThread.start();

		return true;
	}

	/**
	 * Creates a fresh queue and starts the send thread. It must run before any request method can
	 * queue anything; TryConnect calls it when the send loop is not already running.
	 */
	public boolean starSend()
	{
		Log.i(DEBUG_TAG, "### startsendthread");

		Send_Info_List = new ArrayList<SendDataInfo>();

		bRunDataSendThread = true;
		dataSendThread = new Thread(new dataSendThread());
		dataSendThread.start();

		return true;
	}

	/**
	 * Writes one packet to the RDT channel. A negative result is reported as a socket-close error
	 * unless the user disconnected, and any non-negative result ends the loop. The loop repeats
	 * only when RDT_Write throws, retrying the same packet. After the write, RDT_Read is called
	 * with a length of 0 and a 1 ms wait.
	 */
	private void doClientSend(byte[] pBuff, int size)
	{
		do
		{// Write
			try
			{
				int ret = RDTAPIs.RDT_Write(m_nRDTIndex, pBuff, size);

				if (ret < 0)
				{
					Log.i(DEBUG_TAG, "### RDT_ID=" + m_nRDTIndex + " is over");
					mFocusError error = new mFocusError();
					error.code = mFocusError.ERROR_SOCKET_CLOSE;
					if (!userDisconnected)
					{
						packetlistener.recvError(error);
					}
					break;
				}
				else
				{
					Log.i(DEBUG_TAG, "### The file is sending!");
					break;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		while (true);

		RDTAPIs.RDT_Read(m_nRDTIndex, pBuff, 0, 1);
	}

	/**
	 * Runs on the connect thread. It starts the send thread if needed, opens the transport chosen
	 * in connect, and reports recvConnect(true) on success or an error on failure. It then clears
	 * bTryConnect and starts the receive thread only after success, returning whether the
	 * transport opened.
	 */
	public boolean TryConnect()
	{

		if (!bRunDataSendThread)
		{
			starSend();
		}

		boolean bRet = false;
		if (m_bP2PConnect)
		{
			// A non-negative RDT index means the channel is ready; otherwise IOTC is torn down and
			// a socket-creation failure is reported.
			m_nRDTIndex = initIOTCRDT();

			if (m_nRDTIndex >= 0)
			{
				packetlistener.recvConnect(true);
				bConnected = true;
				bRet = true;
			}
			else
			{
				unInitIOTCRDT();
				mFocusError error = new mFocusError();
				error.code = mFocusError.ERROR_SOCKET_CREATION_FAIL;
				if (!userDisconnected)
				{
					packetlistener.recvError(error);
					if (checkConnectTimer != null)
					{
						checkConnectTimer.cancel();
					}
				}
				bRet = false;
			}
		}
		else
		{
			// A DDNS name in siteIP is replaced in deviceInfo by the looked-up address; an empty
			// result keeps siteIP as given.
			String changeDDNS = checkDDNS(deviceInfo.siteIP);

			if (changeDDNS != null)
			{
				if (changeDDNS.length() != 0)
				{
					deviceInfo.siteIP = changeDDNS;
				}
			}

			InetSocketAddress addSession = null;

			try
			{
				// Building the address resolves the host name, and a failure here is reported as a
				// socket-creation error before any connect is tried.
				addSession = new InetSocketAddress(deviceInfo.siteIP, deviceInfo.sitePort);
				socketConn = new Socket();
				if (null != socketConn)
				{
					bRet = true;
				}

				else
					throw new Exception();
			}
			catch (Exception e)
			{
				mFocusError error = new mFocusError();
				error.code = mFocusError.ERROR_SOCKET_CREATION_FAIL;
				if (!userDisconnected)
				{
					packetlistener.recvError(error);
				}
				if (checkConnectTimer != null)
				{
					checkConnectTimer.cancel();
				}

				bRet = false;
			}

			if (bRet)
			{
				try
				{
					// Connects with a 5000 ms timeout; both streams must be present before the
					// connection counts as established and recvConnect(true) is sent.
					socketConn.connect(addSession, 5000);
					input = socketConn.getInputStream();

					output = socketConn.getOutputStream();

					if (input == null || output == null)
					{
						throw new Exception();
					}

					packetlistener.recvConnect(true);
					bConnected = true;
					bRet = true;
				}
				catch (Exception e)
				{

					System.err.println(e.getMessage());
					e.printStackTrace();
					mFocusError error = new mFocusError();
					error.code = mFocusError.ERROR_STREAM_CREATION_FAIL;

					if (!userDisconnected)
					{
						packetlistener.recvError(error);
						if (checkConnectTimer != null)
						{
							checkConnectTimer.cancel();
						}
					}
					bRet = false;
				}
			}
		}
		// bTryConnect is cleared whatever the outcome, before the receive thread starts, so a
		// later connect can begin a new attempt.
		bTryConnect = false;
		if (bRet)
		{
			startRead();
		}

		return bRet;
	}

	/**
	 * Initialises IOTC with a fixed server list and then RDT, opens a session to m_strUID and
	 * creates an RDT channel on it. It returns the RDT index, or -1 when initialisation, the
	 * session, or two channel-creation attempts fail. After the second failed creation the session
	 * is closed.
	 */
	public int initIOTCRDT()
	{
		ms_nIOTCInit = IOTCAPIs.IOTC_Initialize(0, "61.188.37.216", "50.19.254.134", "m2.iotcplatform.com", "m4.iotcplatform.com");
		if (0 != ms_nIOTCInit)
		{
			Log.i(DEBUG_TAG, "### initIOTCRDT()");
			return -1;
		}
		RDTAPIs.RDT_Initialize();

		// The loop body runs once: a negative session ID returns -1 and any other value breaks
		// out.
		while (true)
		{
			m_nSID = IOTCAPIs.IOTC_Connect_ByUID(m_strUID);
			Log.i(DEBUG_TAG, "### Step 2: call IOTC_Connect_ByUID\n");
			if (m_nSID < 0)
			{
				Log.i(DEBUG_TAG, "### p2pAPIs_Client connect failed...!!\n");
				return -1;
			}

			if (m_nSID > -1)
			{
				break;
			}
		}

		// RDT_Create is tried twice with the same arguments before the method gives up.
		int ret = RDTAPIs.RDT_Create(m_nSID, 3000, 0);

		if (ret < 0)
		{
			Log.i(DEBUG_TAG, "### RDT_Create failed!!\n");
			ret = RDTAPIs.RDT_Create(m_nSID, 3000, 0);
			if (ret < 0)
			{
				IOTCAPIs.IOTC_Session_Close(m_nSID);
				return -1;
			}
		}

		return ret;
	}

	/**
	 * Closes the session and destroys the channel held in m_nSID and m_nRDTIndex, resetting each
	 * to -1 so a repeated call does nothing.
	 */
	protected void destroyRDT_ID(int nRDTIndex)
	{

		if (m_nSID > -1)
		{
			IOTCAPIs.IOTC_Session_Close(m_nSID);
			m_nSID = -1;
		}

		if (m_nRDTIndex > -1)
		{
			RDTAPIs.RDT_Destroy(m_nRDTIndex);
			m_nRDTIndex = -1;
		}
	}

	/**
	 * De-initialises RDT and then IOTC only when IOTC_Initialize had returned 0, and restores the
	 * field's initial value so a second call does nothing.
	 */
	public void unInitIOTCRDT()
	{
		if (ms_nIOTCInit == 0)
		{
			RDTAPIs.RDT_DeInitialize();
			IOTCAPIs.IOTC_DeInitialize();
			ms_nIOTCInit = -13;
			Log.i(DEBUG_TAG, "IOTC_DeInitialize()");
		}
	}

	/**
	 * Caches a positive oldest record date and requests record times for it on every channel, with
	 * the first-time flag set. The mask has bits 0 to chMax - 1 set; for chMax 4 it is 1 + 2 + 4 +
	 * 8 = 15. Zero or negative dates are ignored and leave mnOldestDate unchanged.
	 */
	public void recvDynamicInfo(int nOldestDate)
	{
		if (nOldestDate > 0)
		{
			mnOldestDate = nOldestDate;
			int mask = 0;
			for (int i = 0; i < deviceInfo.chMax; i++)
			{
				mask += 1 << i;
			}
			requestRecordTime(mnOldestDate, mask, true);
		}
	}

	@Override
	public boolean IsP2PConnect()
	{
		return m_bP2PConnect;
	}

	/**
	 * True while connected or while an attempt is still in progress.
	 */
	@Override
	public boolean IsAlive()
	{
		return bConnected | bTryConnect;
	}

	@Override
	public boolean CanDualStream()
	{
		return bDualStream;
	}

	@Override
	public boolean CanVODDualStream()
	{
		return bVODDualStream;
	}

	@Override
	public boolean IsTryConnecting()
	{
		return bTryConnect;
	}

	/**
	 * Resets the chunk bookkeeping fields; the P2P receive path calls it after a successful
	 * channel open.
	 */
	public void initP2P()
	{
		byRecevdData = null;
		availableSize = 0;
		readstart = 0;
		isheader = true;
	}

	/**
	 * Queues the public-info request. Like the other request methods, it encodes the packet with
	 * setPacket into a buffer of getLength() bytes, wraps it in SendDataInfo, and adds it under
	 * the list's lock with a notify that wakes the send thread. Its answer continues the login:
	 * success queues the encrypted login, and a rejection with the handled code queues the plain
	 * one.
	 */
	@Override
	public void requestPublic()
	{
		if (Send_Info_List == null)
		{
			return;
		}

		NetRequest_Pubinfo mReq = new NetRequest_Pubinfo();
		int nReqDataLen = mReq.getLength();
		byte[] pReqData = new byte[nReqDataLen];
		mReq.setPacket(pReqData, nReqDataLen);
		SendDataInfo sendinfo = new SendDataInfo();
		sendinfo.reqBuf = pReqData;
		sendinfo.reqSize = nReqDataLen;
		synchronized (Send_Info_List)
		{
			Send_Info_List.add(sendinfo);
			Send_Info_List.notify();
		}
		Log.d(DEBUG_TAG, "requestPublic");
	}

	/**
	 * Starts the oldest-record lookup through a dynamic-info request; its answer, handled on the
	 * TCP path, stores the oldest date and requests record times for all channels.
	 */
	@Override
	public void requestSearchInfo()
	{
		requestDynamicInfo();
		Log.d(DEBUG_TAG, "requestSearchInfo");
	}

	/**
	 * Returns the cached oldest record date without sending anything; the value is 0 until a
	 * dynamic-info answer has set it.
	 */
	@Override
	public int requestOldestRecDate()
	{
		Log.d(DEBUG_TAG, "requestOldestRecDate");
		return mnOldestDate;
	}

	public void requestDynamicInfo()
	{
		if (Send_Info_List == null)
		{
			return;
		}

		NetRequest_DynamicInfo mReq = new NetRequest_DynamicInfo();
		int nReqDataLen = mReq.getLength();
		byte[] pReqData = new byte[nReqDataLen];
		mReq.setPacket(pReqData, nReqDataLen);
		SendDataInfo sendinfo = new SendDataInfo();
		sendinfo.reqBuf = pReqData;
		sendinfo.reqSize = nReqDataLen;
		synchronized (Send_Info_List)
		{
			Send_Info_List.add(sendinfo);
			Send_Info_List.notify();
		}
		Log.d(DEBUG_TAG, "requestDynamicInfo");
	}

	public void RequestCheckAlive()
	{

	}
	
	/**
	 * Queues a registration check for the given device ID; the answer reaches the listener through
	 * recvRespDeviceRegCheck as true on success and false on failure.
	 */
	@Override
	public void CheckReg_MyPhone(String DevName)
	{	
		Log.i(DEBUG_TAG,"CheckReg_MyPhone : Device ID : " + DevName.length() + " -> " + DevName);
		
		if (Send_Info_List == null)
		{
			return;
		}
		
		synchronized (Send_Info_List)
		{
			NetRequest_Device_Regcheck mReq = new NetRequest_Device_Regcheck();

			mReq.deviceID = DevName;
			int nReqDataLen = mReq.getLength();

			byte[] pReqData = new byte[nReqDataLen];

			mReq.setPacket(pReqData, nReqDataLen);

			SendDataInfo sendinfo = new SendDataInfo();
			sendinfo.reqBuf = pReqData;
			sendinfo.reqSize = nReqDataLen;

			synchronized (Send_Info_List)
			{
				Send_Info_List.add(sendinfo);
				Send_Info_List.notify();
			}
		}
		
		return;
	}
	
	/**
	 * Queues an attach request carrying the registration name and device ID; the answer is
	 * reported through recvRespDeviceAttach as true or false.
	 */
	@Override
	public void Attach_MyPhone(String UserName, String DevName)
	{
		if (Send_Info_List == null)
		{
			return;
		}
		
		Log.i(DEBUG_TAG,"Attach_MyPhone : regName : " + UserName + ", DeviceID : " + DevName);
		
		NetRequest_Device_Attach mReq = new  NetRequest_Device_Attach();
		mReq.regName = UserName;
		mReq.deviceID = DevName;
		
		int nReqDataLen = mReq.getLength();
		byte[] pReqData = new byte[nReqDataLen];
		mReq.setPacket(pReqData, nReqDataLen);
		SendDataInfo sendinfo = new SendDataInfo();
		sendinfo.reqBuf = pReqData;
		sendinfo.reqSize = nReqDataLen;
		
		synchronized (Send_Info_List)
		{
			Send_Info_List.add(sendinfo);
			Send_Info_List.notify();
		}
		
		return;	
	}
	
	/**
	 * Queues a detach request for the device ID; the answer is reported through
	 * recvRespDeviceDetach as true or false.
	 */
	@Override
	public void Detach_MyPhone(String DevName)
	{
		if (Send_Info_List == null)
		{
			return;
		}
		Log.i(DEBUG_TAG,"Detach_MyPhone : DeviceID : " + DevName);
		
		NetRequest_Device_Detach mReq = new NetRequest_Device_Detach();	
		mReq.deviceID = DevName;
		
		int nReqDataLen = mReq.getLength();
		byte[] pReqData = new byte[nReqDataLen];
		mReq.setPacket(pReqData, nReqDataLen);
		SendDataInfo sendinfo = new SendDataInfo();
		sendinfo.reqBuf = pReqData;
		sendinfo.reqSize = nReqDataLen;
		synchronized (Send_Info_List)
		{
			Send_Info_List.add(sendinfo);
			Send_Info_List.notify();
		}

		return;		
	}

	/**
	 * Queues a request for the recorded dates of one month; the answer is passed to the listener
	 * through recvRecDate.
	 */
	@Override
	public void requestRecordDate(int year, int month)
	{
		if (Send_Info_List == null)
		{
			return;
		}

		NetRequest_RecordDate mReq = new NetRequest_RecordDate();
		int nReqDataLen = mReq.getLength();
		byte[] pReqData = new byte[nReqDataLen];
		mReq.setPacket(pReqData, nReqDataLen, year, month);
		SendDataInfo sendinfo = new SendDataInfo();
		sendinfo.reqBuf = pReqData;
		sendinfo.reqSize = nReqDataLen;
		synchronized (Send_Info_List)
		{
			Send_Info_List.add(sendinfo);
			Send_Info_List.notify();
		}
		Log.d(DEBUG_TAG, "requestRecordDate");
	}

	/**
	 * Queues a last-record date and time request; the answer arrives through recvLastRecDateTime,
	 * and a rejection with the handled code is reported as 0, 0.
	 */
	@Override
	public void requestLastRecDateTime()
	{
		if (Send_Info_List == null)
		{
			return;
		}

		NetRequest_LastRecDateTime mReq = new NetRequest_LastRecDateTime();
		Log.d(DEBUG_TAG, "requestLastRecDateTime");
		int nReqDataLen = mReq.getLength();
		byte[] pReqData = new byte[nReqDataLen];
		mReq.setPacket(pReqData, nReqDataLen);
		SendDataInfo sendinfo = new SendDataInfo();
		sendinfo.reqBuf = pReqData;
		sendinfo.reqSize = nReqDataLen;
		synchronized (Send_Info_List)
		{
			Send_Info_List.add(sendinfo);
			Send_Info_List.notify();
		}
	}

	/**
	 * Stores the date and the first-time flag before queuing the request. The answer is parsed and
	 * reported with the flag as it stands when the answer arrives, so overlapping requests share
	 * the latest value.
	 */
	@Override
	public void requestRecordTime(int RecDate, int nChannelBitMask, boolean bSendFirstFrontTime)
	{
		if (Send_Info_List == null)
		{
			return;
		}

		NetRequest_RecordTime mReq = new NetRequest_RecordTime();
		mReqDate = RecDate;
		mbFirstRecTime = bSendFirstFrontTime;
		int nReqDataLen = mReq.getLength();
		byte[] pReqData = new byte[nReqDataLen];
		mReq.setPacket(pReqData, nReqDataLen, RecDate, nChannelBitMask);
		SendDataInfo sendinfo = new SendDataInfo();
		sendinfo.reqBuf = pReqData;
		sendinfo.reqSize = nReqDataLen;
		synchronized (Send_Info_List)
		{
			Send_Info_List.add(sendinfo);
			Send_Info_List.notify();
		}
		Log.d(DEBUG_TAG, "requestRecordTime");
	}

	/**
	 * Queues a bypass request carrying the text [DEVICE_INFO] followed by a newline. Its answer
	 * sets the stream capabilities and MAX_CH and queues the public-info request; on TCP, a
	 * rejection with the handled code sets MAX_CH to 16 and queues it as well, so the chain goes
	 * on to login.
	 */
	@Override
	public void requestBypass()
	{
		if (Send_Info_List == null)
		{
			return;
		}
		NetRequest_Bypass mReq = new NetRequest_Bypass();
		mReq.msg = "[DEVICE_INFO]\n";
		int nReqDataLen = mReq.getLength();
		byte[] pReqData = new byte[nReqDataLen];
		mReq.setPacket(pReqData, nReqDataLen);
		SendDataInfo sendinfo = new SendDataInfo();
		sendinfo.reqBuf = pReqData;
		sendinfo.reqSize = nReqDataLen;
		synchronized (Send_Info_List)
		{
			Send_Info_List.add(sendinfo);
			Send_Info_List.notify();
		}
		Log.d(DEBUG_TAG, "requestBypass");
	}

	/**
	 * Picks one of four login packets: an extended one when MAX_CH is above 16, an encrypted one
	 * when bEnc is set. With MAX_CH at its initial 64 and bEnc true the extended encrypted login
	 * is used; after a fallback to 16 the standard packet is used. It clears the witness flag so
	 * the answer fills deviceInfo from the masks, and queues a device-info request right after the
	 * login.
	 */
	@Override
	public void requestLogin(boolean bEnc)
	{
		if (Send_Info_List == null)
		{
			return;
		}

		mbLoginforWitness = false;
		NetRequest_Login mReq = new NetRequest_Login();

		if (MAX_CH > 16)
		{
			Log.d(DEBUG_TAG, "requestLogin_[64]");
			if (bEnc)
			{
				mReq.mPacketID = mFocusPacketID.id_request_ext_login_enc;
			}
			else
			{
				mReq.mPacketID = mFocusPacketID.id_request_ext_login;
			}
		}
		else
		{
			Log.d(DEBUG_TAG, "requestLogin_[16]");
			if (bEnc)
			{
				mReq.mPacketID = mFocusPacketID.id_request_login_enc;
			}
			else
			{
				mReq.mPacketID = mFocusPacketID.id_request_login;
			}
		}
		mReq.bEnc = bEnc;
		mReq.oemCode = 1;
		mReq.userPW = deviceInfo.userPW;
		mReq.userID = deviceInfo.userID;

		int nReqDataLen = mReq.getLength();
		byte[] pReqData = new byte[nReqDataLen];
		mReq.setPacket(pReqData, nReqDataLen);
		SendDataInfo sendinfo = new SendDataInfo();
		sendinfo.reqBuf = pReqData;
		sendinfo.reqSize = nReqDataLen;
		synchronized (Send_Info_List)
		{
			Send_Info_List.add(sendinfo);
			Send_Info_List.notify();
		}
		requestDeviceInfo();
	}

	/**
	 * Same packet choice as requestLogin, but MAX_CH is first set to MAX, and the witness flag is
	 * set so that a standard login answer leaves deviceInfo's masks untouched.
	 */
	@Override
	public void requestWitnessLogin(boolean bEnc, int MAX)
	{
		if (Send_Info_List == null)
		{
			return;
		}

		mbLoginforWitness = true;
		MAX_CH = MAX;

		NetRequest_Login mReq = new NetRequest_Login();

		if (MAX_CH > 16)
		{
			Log.d(DEBUG_TAG, "requestLogin_[64]");
			if (bEnc)
			{
				mReq.mPacketID = mFocusPacketID.id_request_ext_login_enc;
			}
			else
			{
				mReq.mPacketID = mFocusPacketID.id_request_ext_login;
			}
		}
		else
		{
			Log.d(DEBUG_TAG, "requestLogin_[16]");
			if (bEnc)
			{
				mReq.mPacketID = mFocusPacketID.id_request_login_enc;
			}
			else
			{
				mReq.mPacketID = mFocusPacketID.id_request_login;
			}
		}
		mReq.bEnc = bEnc;
		mReq.oemCode = 1;
		mReq.userPW = deviceInfo.userPW;
		mReq.userID = deviceInfo.userID;

		int nReqDataLen = mReq.getLength();
		byte[] pReqData = new byte[nReqDataLen];
		mReq.setPacket(pReqData, nReqDataLen);
		SendDataInfo sendinfo = new SendDataInfo();
		sendinfo.reqBuf = pReqData;
		sendinfo.reqSize = nReqDataLen;
		synchronized (Send_Info_List)
		{
			Send_Info_List.add(sendinfo);
			Send_Info_List.notify();
		}
		requestDeviceInfo();
	}

	/**
	 * Queues a device-info request; the answer passes the PTZ mask to the listener through
	 * recvDeviceInfo.
	 */
	public void requestDeviceInfo()
	{
		if (Send_Info_List == null)
		{
			return;
		}

		NetRequest_Deviceinfo mReq = new NetRequest_Deviceinfo();
		int nReqDataLen = mReq.getLength();
		byte[] pReqData = new byte[nReqDataLen];
		mReq.setPacket(pReqData, nReqDataLen);
		SendDataInfo sendinfo = new SendDataInfo();
		sendinfo.reqBuf = pReqData;
		sendinfo.reqSize = nReqDataLen;
		synchronized (Send_Info_List)
		{
			Send_Info_List.add(sendinfo);
			Send_Info_List.notify();
		}
		Log.d(DEBUG_TAG, "requestDeviceInfo");
	}

	/**
	 * Queues one open request per channel whose entry in nChannelBitMask is exactly 1. The array
	 * needs at least MAX_CH entries because every index below MAX_CH is read. All requests are
	 * added under one lock with a single notify, so they go out as one batch; for example, {0, 1,
	 * 1, 0, ...} opens channels 1 and 2. Answers come back per channel through recvRespOpenCH.
	 */
	@Override
	public void requestCHOpen(int nChannelBitMask[], int accessType, int reqDate, int reqTime, int nTalkBack)
	{
		if (Send_Info_List == null)
		{
			return;
		}

		synchronized (Send_Info_List)
		{
			for (int i = 0; i < MAX_CH; i++)
			{
				if (nChannelBitMask[i] == 1)
				{
					NetRequest_CH_Open mReq = new NetRequest_CH_Open();
					mReq.accessMode = (byte) accessType;
					Log.i(DEBUG_TAG, "++++++++++++++++++++++++++++++requestCHOpen [" + i + "]");
					mReq.chNo = (byte) i;
					mReq.reqIP = deviceInfo.siteName;
					mReq.reqDate = reqDate;
					mReq.reqTime = reqTime;
					int nReqDataLen = mReq.getLength();
					byte[] pReqData = new byte[nReqDataLen];
					mReq.setPacket(pReqData, nReqDataLen);
					SendDataInfo sendinfo = new SendDataInfo();
					sendinfo.reqBuf = pReqData;
					sendinfo.reqSize = nReqDataLen;
					Send_Info_List.add(sendinfo);
				}
			}
			Send_Info_List.notify();
		}
	}

	/**
	 * Same per-channel selection as requestCHOpen, for close requests; on P2P it also resets the
	 * chunk bookkeeping fields after queuing.
	 */
	@Override
	public void requestCHClose(int nChannelBitMask[])
	{
		if (Send_Info_List == null)
		{
			return;
		}

		synchronized (Send_Info_List)
		{
			for (int i = 0; i < MAX_CH; i++)
			{
				if (nChannelBitMask[i] == 1)
				{
					Log.i(DEBUG_TAG, "requestCHClose [" + i + "]");
					NetRequest_CH_Close mReq = new NetRequest_CH_Close();
					mReq.ch = (byte) i;
					int nReqDataLen = mReq.getLength();
					byte[] pReqData = new byte[nReqDataLen];
					mReq.setPacket(pReqData, nReqDataLen);
					SendDataInfo sendinfo = new SendDataInfo();
					sendinfo.reqBuf = pReqData;
					sendinfo.reqSize = nReqDataLen;
					Send_Info_List.add(sendinfo);
				}
			}
			Send_Info_List.notify();
		}

		if (m_bP2PConnect)
		{
			byRecevdData = null;
			availableSize = 0;
			readstart = 0;
			isheader = true;
		}
	}

	/**
	 * Queues one PTZ control command for a single channel; no answer handling exists for it in the
	 * receive loops.
	 */
	@Override
	public void requestPTZ(int nCommand, int nChannel)
	{
		if (Send_Info_List == null)
		{
			return;
		}

		NetRequest_PTZCtrl mReq = new NetRequest_PTZCtrl();
		mReq.chNo = nChannel;
		mReq.ctrlCode = nCommand;
		int nReqDataLen = mReq.getLength();
		byte[] pReqData = new byte[nReqDataLen];
		mReq.setPacket(pReqData, nReqDataLen);
		SendDataInfo sendinfo = new SendDataInfo();
		sendinfo.reqBuf = pReqData;
		sendinfo.reqSize = nReqDataLen;
		synchronized (Send_Info_List)
		{
			Send_Info_List.add(sendinfo);
			Send_Info_List.notify();
		}

	}

	/**
	 * Queues a go-to-preset request with the preset index for a single channel.
	 */
	@Override
	public void requestPrezet(int nIndex, int nChannel)
	{
		if (Send_Info_List == null)
		{
			return;
		}

		NetRequest_Presetgo mReq = new NetRequest_Presetgo();
		mReq.chNo = nChannel;
		mReq.presetNo = nIndex;
		int nReqDataLen = mReq.getLength();
		byte[] pReqData = new byte[nReqDataLen];
		mReq.setPacket(pReqData, nReqDataLen);
		SendDataInfo sendinfo = new SendDataInfo();
		sendinfo.reqBuf = pReqData;
		sendinfo.reqSize = nReqDataLen;
		synchronized (Send_Info_List)
		{
			Send_Info_List.add(sendinfo);
			Send_Info_List.notify();
		}

	}

	/**
	 * Queues one pause or continue request per channel marked 1, with mode 1 for continue and 0
	 * for pause; the array needs at least MAX_CH entries.
	 */
	@Override
	public void requestPauseContinue(int nChannelBitMask[], boolean bToContinue)
	{
		if (Send_Info_List == null)
		{
			return;
		}

		synchronized (Send_Info_List)
		{
			for (int i = 0; i < MAX_CH; i++)
			{
				if (nChannelBitMask[i] == 1)
				{
					NetRequest_Stream_Pause mReq = new NetRequest_Stream_Pause();

					mReq.chNo = (byte) i;
					mReq.mode = (bToContinue) ? (byte) 1 : (byte) 0;
					Log.i(DEBUG_TAG, "requestPauseContinue [" + i + "]");
					int nReqDataLen = mReq.getLength();
					byte[] pReqData = new byte[nReqDataLen];

					mReq.setPacket(pReqData, nReqDataLen);

					SendDataInfo sendinfo = new SendDataInfo();
					sendinfo.reqBuf = pReqData;
					sendinfo.reqSize = nReqDataLen;

					Send_Info_List.add(sendinfo);
				}
			}
			Send_Info_List.notify();
		}
	}

	/**
	 * Single-channel form of requestPauseContinue, taking the channel number directly and adding
	 * under its own lock.
	 */
	@Override
	public void requestInternalPauseContinue(int i, boolean bToContinue)
	{
		if (Send_Info_List == null)
		{
			return;
		}

		NetRequest_Stream_Pause mReq = new NetRequest_Stream_Pause();

		mReq.chNo = (byte) i;
		mReq.mode = (bToContinue) ? (byte) 1 : (byte) 0;
		Log.i(DEBUG_TAG, "requestPauseContinue [" + i + "]");
		int nReqDataLen = mReq.getLength();
		byte[] pReqData = new byte[nReqDataLen];

		mReq.setPacket(pReqData, nReqDataLen);

		SendDataInfo sendinfo = new SendDataInfo();
		sendinfo.reqBuf = pReqData;
		sendinfo.reqSize = nReqDataLen;
		synchronized (Send_Info_List)
		{
			Send_Info_List.add(sendinfo);
			Send_Info_List.notify();
		}
	}

	/**
	 * Queues one fast-play request per channel marked 1, with direction 1 for forward and 0
	 * otherwise and fastInterval as the time value; answers come back through recvRespPlayFast.
	 */
	@Override
	public void requestPlayFast(int nChannelBitMask[], boolean bToFastForward, int fastInterval)
	{
		if (Send_Info_List == null)
		{
			return;
		}

		synchronized (Send_Info_List)
		{
			for (int i = 0; i < MAX_CH; i++)
			{
				if (nChannelBitMask[i] == 1)
				{
					NetRequest_Fastplay mReq = new NetRequest_Fastplay();
					mReq.chNo = (byte) i;
					mReq.direction = (bToFastForward) ? (byte) 1 : (byte) 0;
					mReq.reqTime = fastInterval;
					int nReqDataLen = mReq.getLength();
					byte[] pReqData = new byte[nReqDataLen];
					mReq.setPacket(pReqData, nReqDataLen);
					SendDataInfo sendinfo = new SendDataInfo();
					sendinfo.reqBuf = pReqData;
					sendinfo.reqSize = nReqDataLen;
					Send_Info_List.add(sendinfo);
				}
			}
			Send_Info_List.notify();
		}
	}

	/**
	 * Takes the channels as an int bitmask instead of an array, with bit i selecting channel i;
	 * for example, 5 (binary 101) queues requests for channels 0 and 2. Several arguments are
	 * narrowed to bytes for the packet's byte fields, and each request is added and notified under
	 * its own lock.
	 */
	public void requestVODTransControl(int nChannelBitmask, int nFrameRate, int nReqDate, int nReqTime, int nStartFrame, int nKeyFrame, int nIFrameInrv)
	{
		if (Send_Info_List == null)
		{
			return;
		}

		for (int i = 0; i < MAX_CH; i++)
		{
			int nBitmask = (nChannelBitmask >> i) & 1;
			if (nBitmask == 1)
			{
				Log.i(DEBUG_TAG, "### NetRequest_VODTransCtrl  CH[" + i + "]");
				NetRequest_VODTransCtrl mReq = new NetRequest_VODTransCtrl();
				mReq.byChNo = (byte) (i);
				mReq.byFrameType = (byte) (nFrameRate);
				mReq.nReqDate = nReqDate;
				mReq.nReqTime = nReqTime;
				mReq.byDirection = (byte) (nStartFrame);
				mReq.byKeyFrame = (byte) (nKeyFrame);
				mReq.nIFrameInterval = nIFrameInrv;
				int nReqDataLen = mReq.getLength();
				byte[] pReqData = new byte[nReqDataLen];
				mReq.setPacket(pReqData, nReqDataLen);
				SendDataInfo sendinfo = new SendDataInfo();
				sendinfo.reqBuf = pReqData;
				sendinfo.reqSize = nReqDataLen;
				synchronized (Send_Info_List)
				{
					Send_Info_List.add(sendinfo);
					Send_Info_List.notify();
				}
			}
		}
	}

	/**
	 * Queues one seek request per channel marked 1, carrying the target date and time; answers
	 * come back through recvRespRandomSearch.
	 */
	@Override
	public void requestRandomSeek(int nChannelBitMask[], int nDate, int nTime)
	{
		if (Send_Info_List == null)
		{
			return;
		}

		synchronized (Send_Info_List)
		{
			for (int i = 0; i < MAX_CH; i++)
			{
				if (nChannelBitMask[i] == 1)
				{

					NetRequest_Randomsearch mReq = new NetRequest_Randomsearch();
					mReq.chNo = (byte) i;
					mReq.reqDate = nDate;
					mReq.reqTime = nTime;
					int nReqDataLen = mReq.getLength();
					byte[] pReqData = new byte[nReqDataLen];
					mReq.setPacket(pReqData, nReqDataLen);
					SendDataInfo sendinfo = new SendDataInfo();
					sendinfo.reqBuf = pReqData;
					sendinfo.reqSize = nReqDataLen;
					Send_Info_List.add(sendinfo);
				}
			}
			Send_Info_List.notify();
		}
	}

	/**
	 * Queues one normal-play request per channel marked 1, with direction 1 for forward and the
	 * speed value as the time field; answers come back through recvRespPlayNormal.
	 */
	@Override
	public void requestPlayNormal(int nChannelBitMask[], boolean bFwdPlay, int nPlayNormalSpeed)
	{
		if (Send_Info_List == null)
		{
			return;
		}

		synchronized (Send_Info_List)
		{
			for (int i = 0; i < MAX_CH; i++)
			{
				if (nChannelBitMask[i] == 1)
				{
					NetRequest_Normalplay mReq = new NetRequest_Normalplay();
					mReq.chNo = (byte) i;
					mReq.direction = (bFwdPlay) ? (byte) 1 : (byte) 0;
					mReq.reqTime = nPlayNormalSpeed;
					int nReqDataLen = mReq.getLength();
					byte[] pReqData = new byte[nReqDataLen];
					mReq.setPacket(pReqData, nReqDataLen);
					SendDataInfo sendinfo = new SendDataInfo();
					sendinfo.reqBuf = pReqData;
					sendinfo.reqSize = nReqDataLen;
					Send_Info_List.add(sendinfo);
				}
			}
			Send_Info_List.notify();
		}

	}

	/**
	 * Asks for the next file on one channel; the receive thread calls it when a stream packet is
	 * rejected with the handled code, passing the first body byte as the channel.
	 */
	public void requestNextFile(byte nRespFrom)
	{
		if (Send_Info_List == null)
		{
			return;
		}

		NetRequest_Nextdata mReq = new NetRequest_Nextdata();
		mReq.chNo = nRespFrom;
		int nReqDataLen = mReq.getLength();
		byte[] pReqData = new byte[nReqDataLen];
		mReq.setPacket(pReqData, nReqDataLen);
		SendDataInfo sendinfo = new SendDataInfo();
		sendinfo.reqBuf = pReqData;
		sendinfo.reqSize = nReqDataLen;
		synchronized (Send_Info_List)
		{
			Send_Info_List.add(sendinfo);
			Send_Info_List.notify();
		}
	}

	/**
	 * Queues the plain event-log request for one date; it also serves as the fallback when the
	 * extended request is rejected.
	 */
	@Override
	public void requestEventLog(int date)
	{
		if (Send_Info_List == null)
		{
			return;
		}

		NetRequest_EventLog mReq = new NetRequest_EventLog();
		mReq.reqDate = date;
		int nReqDataLen = mReq.getLength();
		byte[] pReqData = new byte[nReqDataLen];
		mReq.setPacket(pReqData, nReqDataLen);
		SendDataInfo sendinfo = new SendDataInfo();
		sendinfo.reqBuf = pReqData;
		sendinfo.reqSize = nReqDataLen;
		synchronized (Send_Info_List)
		{
			Send_Info_List.add(sendinfo);
			Send_Info_List.notify();
		}
	}

	/**
	 * Queues an extended event-log request that starts at from, with the end bound a fixed offset
	 * later. The first eight decimal digits of from become reqEventDate for the fallback, so from
	 * needs at least eight digits or substring throws; for example, 123456789012 gives 12345678.
	 */
	@Override
	public void requestEventLog_Ex(long from, long t_Select, int event_Select)
	{
		if (Send_Info_List == null)
		{
			return;
		}

		NetRequest_EventLog_Ex mReq = new NetRequest_EventLog_Ex();
		mReq.tFrom = from;
		mReq.tTo = from + 235959000;
		reqEventDate = 0;
		String temp = Long.toString(from).substring(0, 8);
		reqEventDate = Integer.parseInt(temp);
		mReq.dSerial = t_Select;

		// A positive event_Select filters on that one minor event type, narrowed to a byte; zero
		// or less sends no minor filter.
		if (event_Select > 0)
		{
			mReq.nMinorCnt = 1;
			mReq.aMinorArray = new byte[1];
			mReq.aMinorArray[0] = (byte) event_Select;
		}
		else
		{
			mReq.nMinorCnt = 0;
		}

		// Bits 5, 6, 8, 9 and 10 are always set, and bit 0 only when t_Select is positive: 32 + 64
		// + 256 + 512 + 1024 = 1888, or 1889 with bit 0.
		int mFilterFlag = 0;
		for (int i = 0; i < 12; i++)
		{
			if (t_Select > 0 && i == 0)
			{
				mFilterFlag |= (1 << i);
			}

			if (i == 5 || i == 6 || i == 8 || i == 9 || i == 10)
			{
				mFilterFlag |= (1 << i);
			}
		}

		mReq.nFlag = mFilterFlag;
		int nReqDataLen = mReq.getLength();
		byte[] pReqData = new byte[nReqDataLen];
		mReq.setPacket(pReqData, nReqDataLen);
		SendDataInfo sendinfo = new SendDataInfo();
		sendinfo.reqBuf = pReqData;
		sendinfo.reqSize = nReqDataLen;
		synchronized (Send_Info_List)
		{
			Send_Info_List.add(sendinfo);
			Send_Info_List.notify();
		}
	}

	/**
	 * Queues the portable channel-mask request; the answer passes channel totals, channel and key
	 * to recvPortableChMsk.
	 */
	@Override
	public void requestPortableChMsk()
	{
		if (Send_Info_List == null)
		{
			return;
		}

		NetRequest_Portable_ChMsk mReq = new NetRequest_Portable_ChMsk();

		int nReqDataLen = mReq.getLength();
		byte[] pReqData = new byte[nReqDataLen];
		mReq.setPacket(pReqData, nReqDataLen);
		SendDataInfo sendinfo = new SendDataInfo();
		sendinfo.reqBuf = pReqData;
		sendinfo.reqSize = nReqDataLen;
		synchronized (Send_Info_List)
		{
			Send_Info_List.add(sendinfo);
			Send_Info_List.notify();
		}
	}

	/**
	 * Queues a portable recording setup with on_off 1 or 0; the answer is reported through
	 * recvPortableRecSetup, and on TCP two rejection codes are reported as channel 0 with value 2.
	 */
	@Override
	public void requestPortableRecSetup(int nCH, boolean onOff, String name, String pubKey)
	{
		if (Send_Info_List == null)
		{
			return;
		}

		NetRequest_PortableRecSetup mReq = new NetRequest_PortableRecSetup();

		mReq.channel = (byte) nCH;
		mReq.on_off = (onOff) ? (byte) 1 : (byte) 0;
		mReq.key = name;
		mReq.deviceKey = pubKey;

		int nReqDataLen = mReq.getLength();
		byte[] pReqData = new byte[nReqDataLen];
		mReq.setPacket(pReqData, nReqDataLen);
		SendDataInfo sendinfo = new SendDataInfo();
		sendinfo.reqBuf = pReqData;
		sendinfo.reqSize = nReqDataLen;
		synchronized (Send_Info_List)
		{
			Send_Info_List.add(sendinfo);
			Send_Info_List.notify();
		}
	}

	@Override
	public void sendAudio(byte[] data)
	{

	}

	/**
	 * Wraps an outgoing video frame. Header fields are copied from the packet, with channel and
	 * frame rate narrowed to bytes and frame type to short; the packet's own data array becomes
	 * the payload, and framesize is taken from len.
	 */
	@Override
	public void requestSendVideoStream(VideoPacket inPacket)
	{
		if (Send_Info_List == null)
		{
			return;
		}
		NetRequest_Send_Video_Stream mReq = new NetRequest_Send_Video_Stream();

		mReq.sqNum = inPacket.sqNum;
		mReq.channel = (byte) inPacket.ch;
		mReq.frame_rate = (byte) (inPacket.frameRate);
		mReq.frame_type = (short) inPacket.frameType;
		mReq.width = (inPacket.width);
		mReq.height = (inPacket.height);
		mReq.time = inPacket.time;
		mReq.msec = inPacket.msec;
		mReq.framesize = inPacket.len;

		mReq.pData = new byte[mReq.framesize];
		mReq.pData = inPacket.data;

		int nReqDataLen = mReq.getLength();
		byte[] pReqData = new byte[nReqDataLen];
		mReq.setPacket(pReqData, nReqDataLen);

		SendDataInfo sendinfo = new SendDataInfo();
		sendinfo.reqBuf = pReqData;
		sendinfo.reqSize = nReqDataLen;
		synchronized (Send_Info_List)
		{
			Send_Info_List.add(sendinfo);
			Send_Info_List.notify();
		}
	}

	/**
	 * Wraps an outgoing audio frame the same way as video: channel and channels-per-frame are
	 * narrowed to bytes, codec type to short, the packet's data array is the payload, and
	 * frameSize is taken from size.
	 */
	@Override
	public void requestSendAudioStream(AudioPacket inPacket)
	{
		if (Send_Info_List == null)
		{
			return;
		}

		NetRequest_Send_Audio_Stream mReq = new NetRequest_Send_Audio_Stream();

		mReq.sqNum = inPacket.sqNum;
		mReq.channel = (byte) inPacket.ch;
		mReq.channelPerFrame = (byte) inPacket.audioChannel;
		mReq.frameType = (short) inPacket.codecType;
		mReq.sampleRate = inPacket.samplingrate;
		mReq.bitsPerChannel = inPacket.bitsPerChannel;
		mReq.time = inPacket.time;
		mReq.msec = inPacket.msec;
		mReq.frameSize = inPacket.size;

		mReq.pData = new byte[mReq.frameSize];
		mReq.pData = inPacket.data;

		int nReqDataLen = mReq.getLength();
		byte[] pReqData = new byte[nReqDataLen];
		mReq.setPacket(pReqData, nReqDataLen);

		SendDataInfo sendinfo = new SendDataInfo();
		sendinfo.reqBuf = pReqData;
		sendinfo.reqSize = nReqDataLen;
		synchronized (Send_Info_List)
		{
			Send_Info_List.add(sendinfo);
			Send_Info_List.notify();
		}
	}

	/**
	 * Queues metadata for one channel, sending desc as the key field and tag as the location
	 * field.
	 */
	@Override
	public void requestSendMetadata(int nCH, String desc, String tag)
	{
		if (Send_Info_List == null)
		{
			return;
		}

		NetRequest_Send_Metadata mReq = new NetRequest_Send_Metadata();
		mReq.channel = (byte) nCH;
		mReq.key = desc;
		mReq.location = tag;

		int nReqDataLen = mReq.getLength();
		byte[] pReqData = new byte[nReqDataLen];
		mReq.setPacket(pReqData, nReqDataLen);

		SendDataInfo sendinfo = new SendDataInfo();
		sendinfo.reqBuf = pReqData;
		sendinfo.reqSize = nReqDataLen;
		synchronized (Send_Info_List)
		{
			Send_Info_List.add(sendinfo);
			Send_Info_List.notify();
		}
	}

	/**
	 * Queues a relay-info request; the answer passes the relay count and relay details to
	 * recvRespRelayInfo.
	 */
	@Override
	public void requestRelayInfo()
	{
		if (Send_Info_List == null)
		{
			return;
		}

		NetRequest_Relay_Info mReq = new NetRequest_Relay_Info();
		int nReqDataLen = mReq.getLength();
		byte[] pReqData = new byte[nReqDataLen];
		mReq.setPacket(pReqData, nReqDataLen);
		SendDataInfo sendinfo = new SendDataInfo();
		sendinfo.reqBuf = pReqData;
		sendinfo.reqSize = nReqDataLen;
		synchronized (Send_Info_List)
		{
			Send_Info_List.add(sendinfo);
			Send_Info_List.notify();
		}
	}

	/**
	 * Queues a relay switch with action 1 to operate and 0 otherwise; the answer is reported
	 * through recvRespRelaySet(true).
	 */
	@Override
	public void requestRelayOnOff(int nNumber, boolean bToOperate)
	{
		if (Send_Info_List == null)
		{
			return;
		}

		NetRequest_Relay_OnOff mReq = new NetRequest_Relay_OnOff();

		mReq.relayNum = (byte) nNumber;
		mReq.byAction = (bToOperate) ? 1 : 0;
		Log.i(DEBUG_TAG, "### requestSetRelay  relayNum[" + nNumber + "]On/Off[" + bToOperate + "]");
		int nReqDataLen = mReq.getLength();
		byte[] pReqData = new byte[nReqDataLen];
		mReq.setPacket(pReqData, nReqDataLen);

		SendDataInfo sendinfo = new SendDataInfo();
		sendinfo.reqBuf = pReqData;
		sendinfo.reqSize = nReqDataLen;
		synchronized (Send_Info_List)
		{
			Send_Info_List.add(sendinfo);
			Send_Info_List.notify();
		}
	}

	@Override
	public void requestTwoway(boolean bToStart)
	{

	}

	/**
	 * Queues a talkback start or stop with onoff 1 or 0 and mode 0; on TCP the answer is only
	 * logged.
	 */
	@Override
	public void requestTalkbackOnOff(boolean bToStart)
	{
		if (Send_Info_List == null)
		{
			return;
		}
		NetRequest_Talkback_OnOff mReq = new NetRequest_Talkback_OnOff();

		mReq.onoff = (bToStart) ? 1 : 0;
		mReq.mode = 0;
		Log.i(DEBUG_TAG, "### requestSetRelay  On/Off[" + mReq.onoff + "]");
		int nReqDataLen = mReq.getLength();
		byte[] pReqData = new byte[nReqDataLen];
		mReq.setPacket(pReqData, nReqDataLen);

		SendDataInfo sendinfo = new SendDataInfo();
		sendinfo.reqBuf = pReqData;
		sendinfo.reqSize = nReqDataLen;
		synchronized (Send_Info_List)
		{
			Send_Info_List.add(sendinfo);
			Send_Info_List.notify();
		}
	}

	/**
	 * Queues one talkback audio chunk of nSize bytes, using the caller's array as the payload.
	 */
	@Override
	public void requestTalkbackTrans(int nSize, byte[] pData)
	{
		if (Send_Info_List == null)
		{
			return;
		}

		NetRequest_Talkback_trans mReq = new NetRequest_Talkback_trans();

		mReq.frameSize = nSize;

		mReq.pData = new byte[nSize];
		mReq.pData = pData;

		int nReqDataLen = mReq.getLength();
		byte[] pReqData = new byte[nReqDataLen];
		mReq.setPacket(pReqData, nReqDataLen);

		SendDataInfo sendinfo = new SendDataInfo();
		sendinfo.reqBuf = pReqData;
		sendinfo.reqSize = nReqDataLen;
		synchronized (Send_Info_List)
		{
			Send_Info_List.add(sendinfo);
			Send_Info_List.notify();
		}
	}

	@Override
	public void RequestChannelAudioOpen(int nChannel)
	{

	}

	@Override
	public void RequestChannelAudioClose(int nChannel)
	{

	}
}
