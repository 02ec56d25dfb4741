/*
 * Drives a camera screen that records video and optional audio, encodes it and streams the packets
 * to a recording server over a NetCore connection, while a settings popup stores the server
 * address and account in shared preferences. A session runs through SourceCallback in order:
 * connect, login, channel list, then a channel setup request whose positive reply calls
 * startRecording. The encoder listener stamps each frame with channel and time and queues it in
 * Send_Video_List. A separate sender thread drains that queue under the list's monitor, with
 * mbPause and mbRecording gating both ends. Button handling, flags such as mbStarting and
 * mAppStatus, and UI work posted through mUIHandler keep those steps in order.
 */
package com.telvonia.witness;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.MediaActionSound;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.telvonia.encoder.fshAudioEncoder;
import com.telvonia.encoder.fshEncoder;
import com.telvonia.encoder.fshMuxer;
import com.telvonia.encoder.fshVideoEncoder;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import kr.co.telviren.lib.DeviceInfo;
import kr.co.telviren.lib.EventItem_Ex;
import kr.co.telviren.lib.codec.error.mFocusError;
import kr.co.telviren.lib.network.NetCore;
import kr.co.telviren.lib.source.AudioPacket;
import kr.co.telviren.lib.source.POSPacket;
import kr.co.telviren.lib.source.PacketSource;
import kr.co.telviren.lib.source.PacketSource_Listener;
import kr.co.telviren.lib.source.VideoPacket;

/**
 * All state lives in fields of this fragment and is shared by the click listener, the
 * SourceCallback instances, the encoder listener and the sender thread. Only bRunDataSendThread is
 * volatile; Send_Video_List's own monitor guards the queue.
 */
public class Preview_Fragment extends Fragment {
    private static final boolean DEBUG = true;
    private static final String TAG = "Preview_Fragment";

    //Networking..
    private PacketSource mSource;       //NetCore
    private String UUID_Key = "";
    /**
     * Zero-based server channel used for the setup request, the metadata and every packet stamp;
     * -1 means none chosen yet. Labels show it plus one, so channel 0 appears as 1.
     */
    private int mRecCh = -1;
    /**
     * Channels the server allows, one slot per entry of the last channel list, with -1 in slots
     * the server marked unavailable. recvPortableChMsk rebuilds it and setRecordingCh walks it.
     */
    private int[] mRecableCh = null;
    /**
     * Length of mRecableCh as last reported; zero means no channel is free and brings up the
     * unavailable-channel alert.
     */
    private int mTotalChCnt = 0;
    /**
     * True from an accepting setup reply until the first release reply; recvPortableRecSetup uses
     * it to tell consecutive release replies apart.
     */
    private boolean mRecSetupOk = false;
    /**
     * Sent with the login request in recvConnect.
     */
    private int MAX_CH = 16;
    private DeviceInfo mDeviceInfo = new DeviceInfo();
    /**
     * Gate for the record tap: set once a usable channel list, or a kept key and channel, exists;
     * cleared on any network error and at the start of each login reply.
     */
    private boolean bSetupOk = false;

    //Send Thread..
    private Thread dataSendThread = null;
    /**
     * Volatile so the sender thread sees a stop request made on the UI thread even while it holds
     * no lock.
     */
    private volatile boolean bRunDataSendThread = false;
    /**
     * Queue between the encoder callbacks, which add, and the sender thread, which drains; its own
     * monitor guards access and carries wait and notify. It is null before startSendThread and
     * after stopSendThread, which is why every user checks it first.
     */
    public ArrayList<PortableTransPacket> Send_Video_List;
    /**
     * While true the sender discards anything queued and the encoder callbacks enqueue nothing. It
     * starts true; startRecording clears it, and stopRecording and recvError set it again.
     */
    private boolean mbPause = true;

    //View
    private CamGLView mCamView;
    private LayoutInflater mInflater;
    private boolean isChanegeOrient = false;
    /**
     * Set by onConfigurationChanged; startRecording overrides it with false before choosing the
     * encode size.
     */
    private boolean isPortrate = false;

    //Controller
    private boolean mbAudioSend = false;
    private ImageButton mAudioRecBtn;
    private TextView mAudioCaption;
    private ImageButton mRecBtn;
    private	ImageButton mSetupBtn;
    private boolean mbFlashOn = false;
    private ImageButton mInstruct;
    private ImageButton mCamFlipBtn;
    private ImageButton mCamFlash;
    private ImageView recStatusImg = null;
    private TextView textRecStatus = null;
    private TextView textAddr = null;
    private TextView textIp = null;
    private TextView textCh = null;
    private TextView textDate = null;
    private TextView textTime = null;

    private TimerTask mTimer;
    private PopupWindow popupWindow = null;
    private PopupWindow popupInstruction = null;

    /**
     * Loaded from AUTO_REC; when set, a fresh channel list opens the channel without a tap.
     */
    private boolean mbAutoRec = false;
    /**
     * Decides whether picker choices are stored as chosen or stored as the defaults of 15 fps and
     * 480 lines.
     */
    private boolean mbSaveRecSetting = false;
    /**
     * Spectrum mode fixes port and account, forces 15 fps and 720p, and hides the rate, size and
     * audio controls.
     */
    private boolean mbSpectrum = false;
    /**
     * Marks the connect started in onCreateView; a failure on that attempt opens the setup page
     * once and clears the flag.
     */
    private boolean mbFirstConnect = false;
    private boolean mbConnected = false;

    private Progress_Dlg mProgressDlg = null;
    private boolean mbRecording = false;
    private String mGPSAddr = "";
    private Handler mUIHandler; //UI thread handler
    private Timer timer = new Timer();
    private int mEncWidth = 720;	//720:480
    private int mEncHeight = 480;

    private int mEncFps = 15;   //Capture interval for the encoder..
    private int mTransFps = 15;   //Setting fps for PacketSource..
    /**
     * Holds the capture interval from before a rate tap, so a change can be detected.
     */
    private int tmpFps = 0;
    /**
     * Set when a rate tap changes the capture interval. The preview restarts with the new interval
     * at the next record start or auto-record, not when the rate is picked.
     */
    private boolean mbChangedFps = false;

    private LinearLayout mResolLayout = null;
    private LinearLayout mSelChlLayout = null;
    private LinearLayout mFpsLayout = null;

    private Button mResolBtn;
    private Button mResolBtn_1080p;
    private Button mResolBtn_720p;
    private Button mResolBtn_480p;
    private Button mResolBtn_240p;

    private Button mFpsBtn;
    private Button mFpsBtn_30;
    private Button mFpsBtn_25;
    private Button mFpsBtn_15;
    private Button mFpsBtn_5;

    private TextView mTextRecCh = null;
    private ImageButton mRecMinusBtn = null;
    private ImageButton mRecPlusBtn = null;
    private Button mSetChOk = null;
    private Button mSetChCancel = null;

    /**
     * 0 or 1, toggled by the flip button and passed to mCamView.setCameraId.
     */
    private int mCameraFacing = 0;
    /**
     * True below API 21, where the 1080p and 720p sizes and the two highest rates are hidden.
     */
    private boolean mbLowspec = false;

    //To make shutter sound
    private MediaActionSound mSound = null;
    /**
     * mbStarting and mbStoping are set by a record tap and cleared 500 ms later by
     * RecDebounceHandler; while either of them or mbCamReSetting is set, record, flip and flash
     * taps are dropped.
     */
    private boolean mbStarting = false;
    private boolean mbStoping = false;
    private boolean mbCamReSetting = false;
    /**
     * Last step of the server exchange this fragment started: connecting, getting the list,
     * setting or releasing the channel, idle or disconnected. recvPortableRecSetup reads it to
     * decide what a release reply means.
     */
    private int mAppStatus = App_Status.eState_IDLE;
    /**
     * Chooses NTSC labels and sizes (480 and 240 lines, 30 and 25 fps) or PAL ones (576 and 288
     * lines, 25 and 20 fps).
     */
    private boolean mbNTSC = true;

    /**
     * A new instance is created on each connect call and receives that NetCore's replies. Every
     * handler that touches views or starts recording posts a Runnable to mUIHandler. Only the
     * connect, error, login, channel list and record setup replies do anything; the other
     * callbacks have empty bodies.
     */
    public class SourceCallback implements PacketSource_Listener {
        /**
         * Computed in recvPortableChMsk and read by the Runnable it posts, so they are kept on the
         * instance rather than in locals.
         */
        boolean bFinePrevCh = false;
        boolean bSamePrevKey = false;

        @Override
        public void recvConnect(boolean bOK) {
            Log.v(TAG, "recvConnect:" + bOK);
            // Success sends the login, whose answer arrives in recvLogin. A failure reacts only on
            // the first attempt, where the setup page lets the user correct the address.
            if (bOK) {
                //Connected... Transmit login info. & get CH list..
                mSource.requestWitnessLogin(false, MAX_CH);
                mbConnected = true;
            } else if (mbFirstConnect) {
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        openSetupPage();
                    }
                });
                mbFirstConnect = false;
            }
        }

        @Override
        public void recvError(mFocusError error) {
            //Trouble with Connect.....
            switch (error.code) {
                // Each case only logs; the handling below is the same for every error code,
                // including codes not listed here.
                case mFocusError.ERROR_SOCKET_CREATION_FAIL:
                    if (DEBUG) Log.v(TAG, "################# ERROR_SOCKET_CREATION_FAIL");
                    break;
                case mFocusError.ERROR_STREAM_CREATION_FAIL:
                    if (DEBUG) Log.v(TAG, "################# ERROR_STREAM_CREATION_FAIL");
                    break;
                case mFocusError.ERROR_SOCKET_CLOSE:
                    if (DEBUG) Log.v(TAG, "################# ERROR_SOCKET_CLOSE");
                    break;
                case mFocusError.ERROR_LOGIN_FAIL:
                    if (DEBUG) Log.v(TAG, "################# ERROR_LOGIN_FAIL");
                    break;
                case mFocusError.ERROR_LOGIN_FAIL_UNREGISTERED_USER:
                    if (DEBUG) Log.v(TAG, "################# ERROR_LOGIN_FAIL_UNREGISTERED_USER");
                    break;
                case mFocusError.ERROR_LOGIN_FAIL_INCORRECT_PW:
                    if (DEBUG) Log.v(TAG, "################# ERROR_LOGIN_FAIL_INCORRECT_PW");
                    break;
            }

            // Any socket or login error drops the setup, pauses the sender and discards queued
            // packets, so stale frames are not sent after a reconnect. The queue is cleared under
            // its lock on the UI thread: NetCore reports a failed write while holding its own send
            // list, which the sender may be waiting for with this lock held.
            bSetupOk = false;
            mbPause = true;

            if (DEBUG) Log.v(TAG, "################# Ans RECV_NETWORK_ERR #################");
            mUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (Send_Video_List != null) {
                                        synchronized (Send_Video_List) {
                                            if (!Send_Video_List.isEmpty()) {
                                                Send_Video_List.clear();
                                            }
                                        }
                                    }
                                    mRecBtn.setSelected(false);
                                    mRecBtn.setEnabled(false);
                                    mProgressDlg.dismiss();
                                    // While recording, an error starts a fresh connect, and
                                    // recvLogin then reopens the kept channel with the stored key.
                                    // Otherwise the state returns to idle and the setup page
                                    // opens.
                                    if (mbRecording) {
                                        connect(mDeviceInfo);
                                    } else {
                                        mAppStatus = App_Status.eState_IDLE;
                                        openSetupPage();
                                    }
                                }
                            }
            );
        }

        @Override
        public boolean recvLogin(DeviceInfo dvInfo) {
            //Request Channel List...
            if (DEBUG) Log.v(TAG, "#############Request PortableChMsk");
            mUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // bSetupOk is cleared first and set again here only on the
                                    // direct reopen path; on the list path recvPortableChMsk sets
                                    // it.
                                    bSetupOk = false;
                                    if (mSource != null) {
                                        // After an error during recording, with both a key and a
                                        // channel kept, the channel is requested again at once; in
                                        // every other case the server's channel list is fetched
                                        // first.
                                        if (mbRecording) {
                                            if (!UUID_Key.isEmpty() && mRecCh > -1) {
                                                bSetupOk = true;
                                                openCh();
                                                mAppStatus = App_Status.eState_TRY_SET_CH;
                                            } else {
                                                mSource.requestPortableChMsk();
                                                mAppStatus = App_Status.eState_TRY_GET_CH;
                                            }
                                        } else {
                                            mSource.requestPortableChMsk();
                                            mAppStatus = App_Status.eState_TRY_GET_CH;
                                        }
                                    }
                                    // Closes the progress dialog that connect opened.
                                    mProgressDlg.dismiss();
                                }
                            }
            );
            return true;
        }

        @Override
        public void recvPortableChMsk(int nCh, int[] chList, int REQ_CH, String Key) {
            bFinePrevCh = false;
            bSamePrevKey = false;
            if (UUID_Key == Key) {
                bSamePrevKey = true;
            } else {
                UUID_Key = Key;
            }
            if (mRecableCh != null) {
                mRecableCh = null;
            }
            mTotalChCnt = nCh;
            // Example: nCh 3 with chList {0, -1, 4} gives mRecableCh {0, -1, 4}. A kept mRecCh of
            // 4 is found and kept; a kept mRecCh of 2 is not, so mRecCh becomes REQ_CH. chList
            // must hold at least nCh entries.
            if (nCh > 0) {
                mRecableCh = new int[nCh];
                Arrays.fill(mRecableCh, -1);
                for (int i = 0; i < nCh; i++) {
                    if (chList[i] > -1) {
                        mRecableCh[i] = chList[i];
                        if (mRecCh == mRecableCh[i])
                            bFinePrevCh = true;
                    }
                }
                bSetupOk = true;
                if (!bFinePrevCh) {
                    mRecCh = REQ_CH;
                }
            } else {
                // A zero or negative count blocks recording; only a zero count brings up the alert
                // below.
                bSetupOk = false;
            }

            if (DEBUG) Log.v(TAG, "######## Ans PortableChMsk: CHMSK:" + nCh + "  CH :" + REQ_CH + " REQ_CH :" + mRecCh + "  key :" + Key);
            mUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The key and channel are saved so getConnectInfo restores
                                    // them at the next start.
                                    if (bSetupOk) {
                                        SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor edit = pref.edit();
                                        edit.putString("UUID", UUID_Key);
                                        edit.putInt("LASTCH", mRecCh);
                                        edit.commit();
                                        mRecBtn.setEnabled(true);

                                        // While recording, which here means a reconnect after an
                                        // error, the channel is reopened at once. Auto-record does
                                        // the same for a new session after applying any pending
                                        // rate change.
                                        if (mbRecording) {
                                            openCh();
                                        } else if (mbAutoRec) {
                                            // A pending fps change is applied first, as the record button does.
                                            if (mbChangedFps == true) {
                                                mCamView.reStartPreview(mCamView.getWidth(), mCamView.getHeight(), mEncFps);
                                                mbChangedFps = false;
                                            }
                                            openCh();
                                        } else {
                                            // showhideCH(true) opens the channel picker, and only
                                            // when the kept channel was not in the list.
                                            if (!bFinePrevCh) {
                                                showhideCH(true);
                                            }

                                            if (mRecCh > -1) {
                                                String strFmt = String.format("%s %d", getResources().getString(R.string.set_chanel), mRecCh + 1);
                                                mTextRecCh.setText(strFmt);
                                            }
                                        }
                                    } else if (mTotalChCnt == 0) {
                                        // The alert's OK disconnects and marks the state
                                        // disconnected; the user has to open setup to try again.
                                        new AlertDialog.Builder(getActivity())
                                                .setMessage(getResources().getString(R.string.msg_unavailable_ch))
                                                .setPositiveButton(getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        disConnect();
                                                        mAppStatus = App_Status.eState_DISCONNECTED;
                                                    }
                                                })
                                                .show();
                                    }
                                }
                            }
            );
        }

        @Override
        public void recvVPacket(VideoPacket vPkt) {
        }

        @Override
        public void recvAPacket(AudioPacket aPkt) {
        }

        @Override
        public void recvPOSPacket(POSPacket posPkt) {
        }

		@Override
		public void recvEventLog_Ex(ArrayList<EventItem_Ex> evtlog_ex, long nLeng) {

		}

		@Override
        public void recvRespRelayInfo(byte relayCnt, byte[] relay) {
        }

        @Override
        public void recvPortableRecSetup(byte ch, byte onOff) {
            if (DEBUG) Log.v(TAG, "################# Ans PortableRecSetup: CH:" + ch + "  ON_OFF :" + onOff);

            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 1 accepts the channel, so recording and the on-screen clock start here
                    // rather than at the tap. 2 refuses it and sends the user back to setup. 0
                    // answers a release request.
                    if (onOff == 1) {      //OK...
                        mRecBtn.setEnabled(true);
                        startRecording();
                        Start_TimerMethod();  //setup & record success..
                        mRecSetupOk = true;
                    } else if (onOff == 2) {
                        mRecSetupOk = false;
                        mRecBtn.setEnabled(false);
                        mAppStatus = App_Status.eState_DISCONNECTED;
                        openSetupPage();
                    } else if (onOff == 0) {
                        // A release reply while mRecSetupOk is set only clears the flag; the next
                        // release reply, now with the flag clear, returns the state to idle.
                        // onStopped sends one release request per encoder that reports stopping,
                        // so a session can send more than one.
                        if (mAppStatus == App_Status.eState_TRY_UNSET_CH && mRecSetupOk) {
                            mRecSetupOk = false;
                        } else if (mAppStatus == App_Status.eState_TRY_UNSET_CH && !mRecSetupOk) {
                            mAppStatus = App_Status.eState_IDLE;
                        } else if ((mAppStatus == App_Status.eState_TRY_GET_CH || mAppStatus == App_Status.eState_IDLE) && !mRecSetupOk) {
                            // Unexpected state: reconnect
                            reConnect();
                        }
                    }
                }
            });

        }

        @Override
        public void recvDeviceInfo(int ptzMask) {
        }

        @Override
        public void recvRespRelaySet(boolean onOff) {
        }
        @Override
        public void recvLastRecDateTime(int date, int time) {
        }
        @Override
        public void recvRespDeviceRegCheck(boolean onOff) {
        }
        @Override
        public void recvEventLog(byte[] memData, int nLeng) {
        }
        @Override
        public void recvRespOpenCH(int nCh, boolean onOff) {
        }
        @Override
        public void recvRespCloseCH(int nCh) {
        }
        @Override
        public void recvRespPlayFast(int nCh) {
        }

        @Override
        public void recvRespDeviceAttach(boolean onOff) {
        }

        @Override
        public void recvRespDeviceDetach(boolean onOff) {}

        @Override
        public void recvRecDate(boolean[] bRecDate) {}

        @Override
        public void recvRespPlayNormal(int nCh) {}

        @Override
        public void recvRecTime(int iGetTotalTime, boolean bCurTime) {
        }

        @Override
        public void recvRespRandomSearch(int nCh) {
        }

        @Override
        public void recvVODTransCtrl(int nCh) {
        }
    }

    /**
     * While paused the loop empties the queue. Otherwise it waits on the list until a producer
     * notifies, then sends the queued packets in order while holding the lock, and clears the
     * list. Producers therefore block on add while a batch is being sent. The repeated
     * bRunDataSendThread checks let stopSendThread end it between sends.
     */
    class dataSendThread implements Runnable {

        /**
         * An interrupt during the pause is logged and swallowed, so the loop goes on to its next
         * checkpoint instead of ending at once.
         */
        public void _sleep_(int duration) {
            try {
                Thread.sleep(duration);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            //Send Data to Server...
            while (bRunDataSendThread) {
                if (Send_Video_List != null) {
                    // Pausing discards anything queued, so a new recording does not begin with
                    // frames left from the previous one.
                    if (mbPause) { //shall be Clean..
                        if (Send_Video_List != null) Send_Video_List.clear();
                    } else {
                        if (!bRunDataSendThread) return;  //checkpoint

                        synchronized (Send_Video_List) {
                            if (Send_Video_List.isEmpty()) {
                                try {
                                    // wait() releases the lock so producers can add. A notify from
                                    // onVFrame, onAFrame, stopRecording, stopSendThread or
                                    // onConfigurationChanged wakes it.
                                    Send_Video_List.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (!bRunDataSendThread) return;  //checkpoint

                            // Producers cannot add while this block holds the lock, so the clear
                            // after the loop drops only packets this pass has walked.
                            int nCnt = Send_Video_List.size();
                            if (nCnt > 0) {
                                for (int i = 0; i < nCnt; i++) {
                                    if (!bRunDataSendThread) break; //checkpoint
                                    PortableTransPacket data = Send_Video_List.get(i);
                                    if ((data != null) && mSource != null) {
                                        // objType 0 is video and 1 is audio, set by onVFrame and
                                        // onAFrame; each wrapper carries exactly one packet, at
                                        // index 0.
                                        if (data.objType == 0) {
                                            VideoPacket vPkt = (VideoPacket) data.packetObj.get(0);
                                            if (vPkt != null) {
                                                mSource.requestSendVideoStream(vPkt);
                                                mbFirstVideosend = true;
                                                // Every send is followed by a 3 ms pause, so a batch
                                                // of 10 packets holds the lock for at least about 30
                                                // ms.
                                                _sleep_(3);
                                            }
                                        } else if (data.objType == 1) {
                                            //Audio is sent only after the first video packet..
                                            if (mbAudioSend && mbFirstVideosend) {
                                                AudioPacket aPkt = (AudioPacket) data.packetObj.get(0);
                                                if (aPkt != null && aPkt.data != null) {
                                                    mSource.requestSendAudioStream(aPkt);
                                                    _sleep_(3);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            if (!bRunDataSendThread) break; //checkpoint
                            Send_Video_List.clear();
                        } //synch
                        if (!bRunDataSendThread) break; //checkpoint
                    }
                }
                if (!bRunDataSendThread) break;
            }
        }
    }

    /**
     * Posted 500 ms after a record tap, on a Handler created on the UI thread in onClick; it
     * re-enables the button and clears both the start and the stop flag.
     */
    class RecDebounceHandler implements Runnable {
        public void run() {
            mRecBtn.setEnabled(true);
            if (mbStarting) mbStarting = false;
            if (mbStoping) mbStoping = false;
        }
    }

    /**
     * Posted 1000 ms after a camera flip or flash toggle; until it runs, record, flip and flash
     * taps are ignored while the preview restarts.
     */
    class CamResetHandler implements Runnable {
        public void run() {
            if (mbCamReSetting == true) {
                mbCamReSetting = false;
            }
        }
    }

    private View rootView = null;
    /**
     * One listener serves every button and dispatches on the view id. After the switch it toggles
     * the size or rate picker and saves size and rate when a choice was made.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // While recording, help, setup, size, rate and channel-step taps are dropped, so
            // settings cannot change in the middle of a session.
            if ((v.getId() == R.id.instruct_btn || v.getId() == R.id.setup_button || v.getId() == R.id.resol_button
                    || v.getId() == R.id.fps_button || v.getId() == R.id.ch_minus || v.getId() == R.id.ch_plus) && mbRecording) {
                return;
            }

            // Opening setup or tapping record closes whichever picker is open; the slide methods
            // take the current visibility and fade out a visible layout.
            if (v.getId() == R.id.record_button || v.getId() == R.id.setup_button) {
                if (mResolLayout.getVisibility() == View.VISIBLE)
                    slideResolOperate(mResolLayout.getVisibility());
                if (mFpsLayout.getVisibility() == View.VISIBLE)
                    slideFpsOperate(mFpsLayout.getVisibility());
            }

            boolean bSavingReso = false;
            switch (v.getId()) {
                case R.id.record_button:
                    // Record is debounced. The button is disabled, and RecDebounceHandler re-enables it
                    // after 500 ms and clears the start and stop flags. Taps in between are
                    // ignored.
                    if (mbStarting || mbStoping || mbCamReSetting) {
                        break;
                    } else {
                        mRecBtn.setEnabled(false);
                        new Handler().postDelayed(new RecDebounceHandler(), 500);
                    }
                    // Without a channel list or a kept channel the tap only logs, though the
                    // button is still disabled for 500 ms.
                    if (bSetupOk) {
                        mRecBtn.playSoundEffect(SoundEffectConstants.CLICK);
                        // Selected means recording. Stopping plays the stop sound here. Starting
                        // only sends the channel request; the start sound and the recording follow
                        // the server's acceptance in recvPortableRecSetup.
                        if (mRecBtn.isSelected()) {
                            mbStoping = true;
                            stopRecording();
                            mSound.play(MediaActionSound.STOP_VIDEO_RECORDING);
                        } else {
                            mbStarting = true;
                            // A rate picked earlier takes effect here by restarting the preview
                            // with the new capture interval.
                            if (mbChangedFps == true) {
                                mCamView.reStartPreview(mCamView.getWidth(), mCamView.getHeight(), mEncFps);
                                mbChangedFps = false;
                            }
                            openCh();
                        }
                    } else {
                        Log.v(TAG, "Not yet ready...Wait");
                    }
                    break;
                case R.id.setup_button:
                    openSetupPage();
                    break;
                case R.id.instruct_btn:
                    FragmentReplacable fragmentReplacable = (FragmentReplacable) getActivity();
                    fragmentReplacable.replaceFragment(1);
                    break;
                case R.id.camera_flip:
                    if (mbStarting || mbStoping || mbCamReSetting) {
                        break;
                    }
                    mbCamReSetting = true;

                    // Toggles facing between 0 and 1, then restarts the preview at the current
                    // view size and capture interval.
                    mCameraFacing = (mCameraFacing == 0) ? 1 : 0;
                    mCamView.setCameraId(mCameraFacing);
                    mCamView.reStartPreview(mCamView.getWidth(), mCamView.getHeight(), mEncFps);  //reset
                    new Handler().postDelayed(new CamResetHandler(), 1000);
                    break;
                case R.id.camera_flash:
                    if (mbStarting || mbStoping || mbCamReSetting) {
                        break;
                    }

                    // The flash state is passed to the camera view, the preview restarts, and the
                    // button's selected look follows the new state.
                    mbFlashOn = !mbFlashOn;
                    mbCamReSetting = true;
                    mCamView.setCameraFlashOnOff(mbFlashOn);
                    mCamView.reStartPreview(mCamView.getWidth(), mCamView.getHeight(), mEncFps);
                    if (mCamFlash.isSelected())
                        mCamFlash.setSelected(false);
                    else
                        mCamFlash.setSelected(true);

                    new Handler().postDelayed(new CamResetHandler(), 1000);
                    break;
                case R.id.audio_rec:
                    // Toggling audio needs the RECORD_AUDIO permission; without it the dialog's OK
                    // also turns sending off if it was on. With it, the tap flips mbAudioSend,
                    // which onAFrame reads for each packet.
                    int permissionCheck = ContextCompat.checkSelfPermission(rootView.getContext(), Manifest.permission.RECORD_AUDIO);

                    if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        new AlertDialog.Builder(getActivity())
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("Alert")
                                .setMessage("Please enable camera permissions.\n\u2219 Settings->apps->Dw Witness->Permissions")
                                .setPositiveButton(getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (mbAudioSend) {
                                            mbAudioSend = false;
                                            mAudioRecBtn.setSelected(false);
                                        }
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        mbAudioSend = !mbAudioSend;
                        if (mbAudioSend)
                            mAudioRecBtn.setSelected(true);
                        else
                            mAudioRecBtn.setSelected(false);
                    }
                    break;
                case R.id.ch_minus:
                    setRecordingCh(false);
                    break;
                case R.id.ch_plus:
                    setRecordingCh(true);
                    break;
                case R.id.bt_chok:
                    // The label reads as a prefix, a space and a one-based number, and the text
                    // after the first space is parsed; a label ending in 3 sets mRecCh to 2. The
                    // choice is saved as LASTCH and showhideCH(false) closes the picker.
                    String strType = mTextRecCh.getText().toString();
                    int spacePos = strType.indexOf(" ");
                    String strSub = mTextRecCh.getText().toString().substring(spacePos + 1);
                    int nCh = Integer.parseInt(strSub);

                    mRecCh = nCh - 1;
                    SharedPreferences pref2 = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit2 = pref2.edit();
                    edit2.putInt("LASTCH", mRecCh);
                    edit2.commit();
                    showhideCH(false);
                    break;
                case R.id.bt_chclear:
                    showhideCH(false);
                    break;
                // The size button only closes the rate picker here; the size picker itself is
                // toggled after the switch.
                case R.id.resol_button:
                    if (mFpsLayout.getVisibility() == View.VISIBLE)
                        slideFpsOperate(mFpsLayout.getVisibility());
                    break;
                // Size taps set only width and height; the camera view picks them up when
                // startRecording calls setVideoSize.
                case R.id.resol_1080p:
                    mEncWidth = 1920;
                    mEncHeight = 1080;
                    mResolBtn.setText("1080p");
                    bSavingReso = true;
                    break;
                case R.id.resol_720p:
                    mEncWidth = 1280;
                    mEncHeight = 720;
                    mResolBtn.setText("720p");
                    bSavingReso = true;
                    break;
                case R.id.resol_480p:
                    mEncWidth = 720;
                    mEncHeight = 480;
                    mResolBtn.setText("480p");
                    // PAL keeps the 720 width but uses 576 lines here, and 288 lines for the
                    // smallest size.
                    if (!mbNTSC) {
                        mEncHeight = 576;
                        mResolBtn.setText("576p");
                    }

                    bSavingReso = true;
                    break;
                case R.id.resol_240p:
                    mEncWidth = 352;
                    mEncHeight = 240;
                    mResolBtn.setText("240p");
                    if (!mbNTSC) {
                        mEncHeight = 288;
                        mResolBtn.setText("288p");
                    }

                    bSavingReso = true;
                    break;
                case R.id.fps_button:
                    if (mResolLayout.getVisibility() == View.VISIBLE)
                        slideResolOperate(mResolLayout.getVisibility());
                    break;
                // mTransFps is the rate stamped on each video packet, mEncFps the capture interval
                // handed to the camera view at the next preview restart. tmpFps keeps the old
                // interval, so mbChangedFps is set only on a real change.
                case R.id.fps_30:
                    tmpFps = mEncFps;
                    mTransFps = 30;
                    mEncFps = 30;
                    mFpsBtn.setText("30fps");
                    if (!mbNTSC) {
                        mFpsBtn.setText("25fps");
                        mTransFps = 25;
                        mEncFps = 40;
                    }

                    if (tmpFps != mEncFps)
                        mbChangedFps = true;

                    bSavingReso = true;
                    break;
                case R.id.fps_25:
                    tmpFps = mEncFps;
                    mEncFps = 40;   // 1000/25=40
                    mFpsBtn.setText("25fps");
                    mTransFps = 25;
                    if (!mbNTSC) {
                        mFpsBtn.setText("20fps");
                        mTransFps = 20;
                        mEncFps = 50;  // 1000/20=50
                    }

                    if (tmpFps != mEncFps)
                        mbChangedFps = true;

                    bSavingReso = true;
                    break;
                case R.id.fps_15:
                    tmpFps = mEncFps;
                    mTransFps = 15;
                    mEncFps = 60;
                    mFpsBtn.setText("15fps");

                    if (tmpFps != mEncFps)
                        mbChangedFps = true;

                    bSavingReso = true;
                    break;
                case R.id.fps_5:
                    tmpFps = mEncFps;
                    mTransFps = 5;
                    mEncFps = 200;
                    mFpsBtn.setText("5fps");

                    if (tmpFps != mEncFps)
                        mbChangedFps = true;
                    bSavingReso = true;
                    break;
            }

            // The size button and every size choice toggle the size picker: a tap on the button
            // opens it from hidden, and a choice closes it.
            if (v.getId() == R.id.resol_button || v.getId() == R.id.resol_1080p || v.getId() == R.id.resol_720p || v.getId() == R.id.resol_480p || v.getId() == R.id.resol_240p) {
                slideResolOperate(mResolLayout.getVisibility());
            }

            if (v.getId() == R.id.fps_button || v.getId() == R.id.fps_30 || v.getId() == R.id.fps_25 || v.getId() == R.id.fps_15 || v.getId() == R.id.fps_5) {
                slideFpsOperate(mFpsLayout.getVisibility());
            }

            // setNTSC_PAL reads these values back at the next start. Example: with saving on and
            // 720p at 25 fps chosen, 25 and 720 are stored; with saving off, 15 and 480 are stored
            // whatever was chosen.
            if (bSavingReso) {
                SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                int nSavingFps = (mbSaveRecSetting) ? mTransFps : 15;
                int nSavingRezo = (mbSaveRecSetting) ? mEncHeight : 480;
                edit.putInt("LAST_FPS", nSavingFps);
                edit.putInt("LAST_RESOL", nSavingRezo);
                edit.commit();
            }

            rootView.invalidate();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main, container, false);

        mCamView = (CamGLView) rootView.findViewById(R.id.cameraview);
        mCamView.setVideoSize(mEncWidth, mEncHeight);
        mInflater = inflater;

        mResolBtn = (Button) rootView.findViewById(R.id.resol_button);
        mResolBtn.setOnClickListener(mOnClickListener);

        // Below API 21 the device is treated as low-spec.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mbLowspec = false;
        else
            mbLowspec = true;

        mInstruct = (ImageButton) rootView.findViewById(R.id.instruct_btn);
        mInstruct.setOnClickListener(mOnClickListener);

        mCamFlipBtn = (ImageButton) rootView.findViewById(R.id.camera_flip);
        mCamFlipBtn.setOnClickListener(mOnClickListener);

        mCamFlash = (ImageButton) rootView.findViewById(R.id.camera_flash);
        mCamFlash.setOnClickListener(mOnClickListener);
        // The camera is opened only to read its flash modes and is released at once; with no modes
        // listed, the flash button and its caption are hidden.
        Camera cam = Camera.open();
        Camera.Parameters pm = cam.getParameters();
        List<String> flashModelist = pm.getSupportedFlashModes();
        if (flashModelist == null || flashModelist.size() == 0) {
            mCamFlash.setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.caption_flash).setVisibility(View.INVISIBLE);
        }
        cam.release();
        mCameraFacing = 0;
        mCamFlash.setSelected(false);
        // On the first creation mbAppStart is true, so facing 0 and flash off are used; a
        // recreated view takes facing and flash state from mCamView instead.
        if (!mbAppStart) {
            mCameraFacing = mCamView.getCameraId();
            mCamView.setCameraId(mCameraFacing);
            mbFlashOn = mCamView.getCamFlashStatus();
            mCamFlash.setSelected(mbFlashOn);
        }
        mbAppStart = false;

        mAudioRecBtn = (ImageButton) rootView.findViewById(R.id.audio_rec);
        mAudioRecBtn.setOnClickListener(mOnClickListener);
        mAudioRecBtn.setSelected(false);
        mAudioCaption = (TextView) rootView.findViewById(R.id.caption_audio);

        mRecBtn = (ImageButton) rootView.findViewById(R.id.record_button);
        mRecBtn.setOnClickListener(mOnClickListener);
        mRecBtn.setEnabled(false);
        mRecBtn.setSoundEffectsEnabled(true);

        mSetupBtn = (ImageButton) rootView.findViewById(R.id.setup_button);
        mSetupBtn.setOnClickListener(mOnClickListener);

        textRecStatus = (TextView) rootView.findViewById(R.id.text_rec_status);
        textRecStatus.setText(getResources().getString(R.string.scr_rec_status_no_rec));

        recStatusImg = (ImageView) rootView.findViewById(R.id.ico_rec_status);

        textAddr = (TextView) rootView.findViewById(R.id.title_address);
        textIp = (TextView) rootView.findViewById(R.id.title_ip);
        textCh = (TextView) rootView.findViewById(R.id.title_ch);
        textDate = (TextView) rootView.findViewById(R.id.title_date);
        textTime = (TextView) rootView.findViewById(R.id.title_time);

        mTextRecCh = (TextView) rootView.findViewById(R.id.textrec_ch);
        String strFmt = String.format("%s %d", getResources().getString(R.string.set_chanel), 1);
        mTextRecCh.setText(strFmt);

        mRecMinusBtn = (ImageButton) rootView.findViewById(R.id.ch_minus);
        mRecMinusBtn.setOnClickListener(mOnClickListener);

        mRecPlusBtn = (ImageButton) rootView.findViewById(R.id.ch_plus);
        mRecPlusBtn.setOnClickListener(mOnClickListener);

        mSetChOk = (Button) rootView.findViewById(R.id.bt_chok);
        mSetChOk.setOnClickListener(mOnClickListener);

        mSetChCancel = (Button) rootView.findViewById(R.id.bt_chclear);
        mSetChCancel.setOnClickListener(mOnClickListener);

        mSelChlLayout = (LinearLayout) rootView.findViewById(R.id.sel_channel);
        mSelChlLayout.setVisibility(View.GONE);

        // Both sounds are loaded up front, so the later play() calls in startRecording and the
        // record tap do not wait for loading.
        mSound = new MediaActionSound();
        mSound.load(MediaActionSound.STOP_VIDEO_RECORDING);
        mSound.load(MediaActionSound.START_VIDEO_RECORDING);

        // Must run after mResolBtn and mCamView are set, since it relabels mResolBtn and setFPS
        // calls mCamView. It also finds mFpsBtn, which the Spectrum branch below needs. The one
        // call passes "US", which selects NTSC.
        setNTSC_PAL("US");
        mCamView.setCaptureInterval(mEncFps);
        mUIHandler = new Handler();

        // With a stored address, port and account the connection starts at once and mbFirstConnect
        // marks it as the first attempt; otherwise the setup page opens.
        if (getConnectInfo()) {
            if (mbSpectrum) {//Default setting
                setFPS(15);
                setResol(720);
                mFpsBtn.setVisibility(View.GONE);
                mResolBtn.setVisibility(View.GONE);
                mAudioRecBtn.setVisibility(View.GONE);
                mAudioCaption.setVisibility(View.GONE);
            }
            connect(mDeviceInfo);
            mbConnected = false;
            mbFirstConnect = true;
            if (DEBUG) Log.v(TAG, "connect:" + mDeviceInfo.siteIP);
        } else {
            openSetupPage();
        }

        // The sender thread starts whether or not a connection exists and discards packets until
        // recording clears mbPause.
        startSendThread();

        // Any result below 1 shows a long toast: no Wi-Fi for 0 (mobile only) and no internet for
        // -1.
        int nStat = checkWifiConnected();
        if(nStat < 1) {
            View layout = this.mInflater.inflate(R.layout.toast_style, null);
            TextView textV = (TextView) layout.findViewById(R.id.msg);

            Toast toast = new Toast(rootView.getContext().getApplicationContext());
            if(nStat > -1)
                textV.setText(getResources().getString(R.string.msg_net_no_wifi));
            else
                textV.setText(getResources().getString(R.string.msg_net_no_internet));

            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
        }

        return rootView;
    }

    /**
     * Wi-Fi is checked first, so a device with both Wi-Fi and mobile connected reports 1; 0 means
     * mobile only and -1 neither.
     */
    private int checkWifiConnected() {
        ConnectivityManager connManager = (ConnectivityManager) rootView.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi != null && mWifi.isConnected())
            return 1;

        NetworkInfo mCell = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mCell != null && mCell.isConnected())
            return 0;

        return -1;
    }

    /**
     * Returns whether the GPS provider is enabled; when it is not, an alert offers to open the
     * location settings.
     */
    private boolean chkGpsService() {
        LocationManager locationManager = (LocationManager) rootView.getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean bGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!bGPS) {
            alertCheckGPS();
            return false;
        } else { //on state
            return true;
        }
    }

    private void alertCheckGPS() {
        AlertDialog.Builder alert_gps_check = new AlertDialog.Builder(getActivity());
        alert_gps_check.setMessage(getResources().getString(R.string.msg_disabled_gps))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        moveConfigGPS();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alert_gps_check.create();
        alert.show();
    }

    private void moveConfigGPS() {
        Intent gpsOption = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(gpsOption);
    }

    /**
     * True only when IP, PORT and ID are all non-empty; an empty PW is allowed and leaves
     * mDeviceInfo.userPW unchanged. LASTCH, UUID and the Spectrum flag load either way. In this
     * code PORT is written only by ClickedOk, after it parsed as 1 to 65535.
     */
    private boolean getConnectInfo() {
        boolean bOk = true;
        SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        String getIp = pref.getString("IP", "");
        if (getIp.length() > 0) {
            mDeviceInfo.siteIP = getIp;
        } else {
            bOk = false;
        }

        String getPort = pref.getString("PORT", "");
        if (getPort.length() > 0)
            mDeviceInfo.sitePort = Integer.parseInt(getPort);
        else
            bOk = false;

        String getID = pref.getString("ID", "");
        if (getID.length() > 0)
            mDeviceInfo.userID = getID;
        else
            bOk = false;

        String getPW = pref.getString("PW", "");
        if (getPW.length() > 0)
            mDeviceInfo.userPW = getPW;

        mRecCh = pref.getInt("LASTCH", -1);
        UUID_Key = pref.getString("UUID", "");
        mbSpectrum = pref.getBoolean("Spectrum", false);

        return bOk;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "onResume:");
        mCamView.onResume();
    }

    @Override
    public void onPause() {
        Log.v(TAG, "onPause:");
        // Leaving the screen ends any recording first. stopRecording also works when idle: mMuxer
        // is null, so it only resets flags and labels.
        stopRecording();
        mCamView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.v(TAG, "onStop:");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Log.v(TAG, "onDestroyView:");

        // The sender is stopped and joined before disconnecting, so no send reaches a source that
        // is being torn down.
        stopSendThread();
        disConnect();

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestory:");

        mSound.release();
        mSound = null;
        // A cancelled Timer cannot schedule again, so Start_TimerMethod must not run after this.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (DEBUG) Log.v(TAG, "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);

        // Wakes the sender when packets are waiting; it takes the lock once this block exits.
        if (Send_Video_List != null) {
            if (!Send_Video_List.isEmpty()) {
                synchronized (Send_Video_List) {
                    Send_Video_List.notify();
                }
            }
        }

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            isPortrate = true;
        else
            isPortrate = false;

        if (isPortrate) {
            mCamView.setVideoSize(mEncWidth, mEncHeight);
        } else {
            mCamView.setVideoSize(mEncWidth, mEncHeight);
        }
    }

    /**
     * True until the first onCreateView finishes; later view creations restore camera facing and
     * flash from mCamView.
     */
    private boolean mbAppStart = true;
    /**
     * The ISO country code selects NTSC for the listed codes and PAL for all others. The method
     * then binds the size and rate buttons, relabels them for PAL, hides the higher choices on
     * low-spec devices and restores the saved rate and size.
     */
    private void setNTSC_PAL(String strCoungry) {  //Country code (ISO 3166)..
        if (strCoungry.equals("JP") ||   //Japan
                strCoungry.equals("KR") ||   //korea
                strCoungry.equals("US") ||   //United States of America
                strCoungry.equals("CA") ||   //Canada
                strCoungry.equals("SA") ||   //Saudi Arabia
                strCoungry.equals("TW"))     //Taiwan
        {
            mbNTSC = true;
        } else {
            mbNTSC = false;
        }

        mResolBtn_1080p = (Button) rootView.findViewById(R.id.resol_1080p);
        mResolBtn_1080p.setOnClickListener(mOnClickListener);

        mResolBtn_720p = (Button) rootView.findViewById(R.id.resol_720p);
        mResolBtn_720p.setOnClickListener(mOnClickListener);

        mResolBtn_480p = (Button) rootView.findViewById(R.id.resol_480p);
        mResolBtn_480p.setOnClickListener(mOnClickListener);

        mResolBtn_240p = (Button) rootView.findViewById(R.id.resol_240p);
        mResolBtn_240p.setOnClickListener(mOnClickListener);

        mFpsBtn_30 = (Button) rootView.findViewById(R.id.fps_30);
        mFpsBtn_30.setOnClickListener(mOnClickListener);

        mFpsBtn_25 = (Button) rootView.findViewById(R.id.fps_25);
        mFpsBtn_25.setOnClickListener(mOnClickListener);

        mFpsBtn_15 = (Button) rootView.findViewById(R.id.fps_15);
        mFpsBtn_15.setOnClickListener(mOnClickListener);

        mFpsBtn_5 = (Button) rootView.findViewById(R.id.fps_5);
        mFpsBtn_5.setOnClickListener(mOnClickListener);

        if (!mbNTSC) {
            mResolBtn_480p.setText("576p");
            mResolBtn_240p.setText("288p");
            mResolBtn.setText("576p");

            mFpsBtn_30.setText("25fps");
            mFpsBtn_25.setText("20fps");
        }

        mResolLayout = (LinearLayout) rootView.findViewById(R.id.sel_resol);
        mResolLayout.setVisibility(View.GONE);

        mFpsBtn = (Button) rootView.findViewById(R.id.fps_button);
        mFpsBtn.setOnClickListener(mOnClickListener);

        mFpsLayout = (LinearLayout) rootView.findViewById(R.id.sel_fps);
        mFpsLayout.setVisibility(View.GONE);

        // On low-spec devices the 1080p, 720p, and the two highest rate buttons are hidden, and
        // the first buttons still shown get top margins of 90 and 80 pixels.
        if (mbLowspec) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mResolBtn_480p.getLayoutParams();
            params.topMargin = 90;
            mResolBtn_480p.setLayoutParams(params);

            LinearLayout.LayoutParams paramsFps5 = (LinearLayout.LayoutParams) mFpsBtn_15.getLayoutParams();
            paramsFps5.topMargin = 80;
            mFpsBtn_15.setLayoutParams(paramsFps5);

            mResolBtn_1080p.setVisibility(View.GONE);
            mResolBtn_720p.setVisibility(View.GONE);
            mFpsBtn_30.setVisibility(View.GONE);
            mFpsBtn_25.setVisibility(View.GONE);
        }

        // With nothing saved, 15 fps and 480 lines are used; AUTO_REC and SAVE_REC_SET are loaded
        // here as well.
        SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        int nGetFps = pref.getInt("LAST_FPS", 15);
        int nGetReso = pref.getInt("LAST_RESOL", 480);
        mbAutoRec = pref.getBoolean("AUTO_REC", false);
        mbSaveRecSetting = pref.getBoolean("SAVE_REC_SET", false);
        setFPS(nGetFps);
        setResol(nGetReso);
    }

    /**
     * slideSelChOperate takes the current visibility, so passing GONE opens the picker and VISIBLE
     * closes it: true shows, false hides.
     */
    private void showhideCH(boolean bFalg) {
        if (bFalg) {
            slideSelChOperate(View.GONE);
        } else {
            slideSelChOperate(View.VISIBLE);
        }
    }

    /**
     * nSaveFps is frames per second. mEncFps becomes the capture interval in ms by integer
     * division, e.g. 25 gives 40, 15 gives 66 and 5 gives 200, and the camera view captures at
     * it. A zero argument throws ArithmeticException.
     */
    private void setFPS(int nSaveFps) {
        mTransFps = nSaveFps;
        mEncFps = 1000 / mTransFps;
        mCamView.setCaptureInterval(mEncFps);

        String strFmt = String.format("%dfps", mTransFps);
        mFpsBtn.setText(strFmt);
    }

    /**
     * Width follows from the height: 1080 gives 1920, 720 gives 1280, 240 or 288 give 352, and any
     * other height, such as 480 or 576, gives 720. The label shows the height with a trailing p.
     */
    private void setResol(int nSaveResol) {
        mEncHeight = nSaveResol;
        if (nSaveResol == 1080)
            mEncWidth = 1920;
        else if (nSaveResol == 720)
            mEncWidth = 1280;
        else if (nSaveResol == 240 || nSaveResol == 288)
            mEncWidth = 352;
        else
            mEncWidth = 720;

        String strFmt = String.format("%dp", mEncHeight);
        mResolBtn.setText(strFmt);
    }

    /**
     * Keeps the screen on while mbRecording is set and clears the flag otherwise, so it is called
     * after each change of mbRecording.
     */
    private void setWakeLock() {
        if (mbRecording)
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Steps through mRecableCh by index, starting from the channel shown in the label, and clamps
     * at both ends. With {0, 2, 5} and a label of 3, the index is 1, plus moves to index 2 and the
     * label shows 6. A label not in the list counts as index -1, so either direction lands on
     * index 0. Entries the server marked unavailable are passed over in the same direction (forward
     * from index -1); with none left that way, the label keeps its channel.
     */
    private void setRecordingCh(boolean type) { //true: plus, false: minus
        // Without a channel list there is nothing to step through.
        if (mTotalChCnt < 1)
            return;

        int nCurCh = -1;
        String strType = mTextRecCh.getText().toString();
        int spacePos = strType.indexOf(" ");
        String strSub = mTextRecCh.getText().toString().substring(spacePos + 1);
        int nCh = Integer.parseInt(strSub);

        for (int i = 0; i < mTotalChCnt; i++) {
            if (mRecableCh[i] == nCh - 1) {
                nCurCh = i;
                break;
            }
        }

        int nNewCh = 0;
        if (type) { //plus
            if (nCurCh >= mTotalChCnt - 1) {
                nNewCh = mTotalChCnt - 1;
            } else {
                nNewCh = nCurCh + 1;
            }
        } else { //minus
            if (nCurCh <= 0) {
                nNewCh = 0;
            } else {
                nNewCh = nCurCh - 1;
            }
        }
        int nStep = (type || nCurCh < 0) ? 1 : -1;
        while (nNewCh >= 0 && nNewCh < mTotalChCnt && mRecableCh[nNewCh] < 0)
            nNewCh += nStep;
        if (nNewCh < 0 || nNewCh >= mTotalChCnt)
            return;
        String strFmt = String.format("%s %d", getResources().getString(R.string.set_chanel), mRecableCh[nNewCh] + 1);
        mTextRecCh.setText(strFmt);
    }

    /**
     * With a live source, asks the server to assign mRecCh to this device, sending UUID_Key and
     * the stored device key; the answer arrives in recvPortableRecSetup. Without a source it
     * connects instead, and the login reply continues from there.
     */
    private void openCh() {
        if (mSource != null) {
            SharedPreferences pref = getActivity().getApplicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE);
            String deviceKey = pref.getString("DEVICE_KEY", "");
            mSource.requestPortableRecSetup(mRecCh, true, UUID_Key, deviceKey);
            mAppStatus = App_Status.eState_TRY_SET_CH;
        } else {
            connect(mDeviceInfo);
        }
    }

    private fshMuxer mMuxer;
    private boolean mbFirstVideosend = false;

    /**
     * Called from recvPortableRecSetup once the server accepts the channel. It sets the recording
     * look, hides the channel picker and builds a muxer with a video and an audio encoder at the
     * chosen size. Only after the muxer has started does it open the queue and set mbRecording; an
     * IOException leaves both in the stopped state.
     */
    private void startRecording() {
        Log.v(TAG, "startRecording:");
        try {
            textRecStatus.setText(getResources().getString(R.string.scr_rec_status_rec));
            textRecStatus.setTextColor(Color.RED);
            recStatusImg.setBackgroundResource(R.drawable.ic_rec_status_on);

            mSound.play(MediaActionSound.START_VIDEO_RECORDING);
            showhideCH(false);

            cleanText();
            mRecBtn.setSelected(true);

            mMuxer = new fshMuxer(".mp4");
            // With isPortrate forced false the else branch runs, so the encode size is width by
            // height as chosen, for example 1280 by 720.
            isPortrate = false;
            int nFinalVideoWidth = 0;
            int nFinalVideoHeight = 0;
            if (isPortrate) {
                nFinalVideoWidth = mEncHeight;
                nFinalVideoHeight = mEncWidth;
            } else {
                nFinalVideoWidth = mEncWidth;
                nFinalVideoHeight = mEncHeight;
            }
            // Reset so audio waits for the first video packet of this session.
            mbFirstVideosend = false;
            mCamView.setVideoSize(nFinalVideoWidth, nFinalVideoHeight);
            new fshVideoEncoder(mMuxer, mfshEncoderListener, nFinalVideoWidth, nFinalVideoHeight);

            if (DEBUG) Log.v(TAG, "##########Create fshVideoEncoder W:" + mCamView.getVideoWidth() + " H:" + mCamView.getVideoHeight());
            new fshAudioEncoder(mMuxer, mfshEncoderListener);
            mMuxer.prepare();
            mMuxer.startRecording();
            mbPause = false;
            mbRecording = true;
            setWakeLock();
        } catch (IOException e) {
            mbPause = true;
            mbRecording = false;
            Log.e(TAG, "startCapture:", e);
            setWakeLock();
        }
    }

    /**
     * Ends the muxer, pauses the queue and wakes the sender, then clears the recording flag, the
     * clock task and the overlay texts.
     */
    private void stopRecording() {
        Log.v(TAG, "stopRecording:mMuxer=" + mMuxer);
        textRecStatus.setText(getResources().getString(R.string.scr_rec_status_no_rec));
        textRecStatus.setTextColor(Color.WHITE);
        recStatusImg.setBackgroundResource(R.drawable.ic_rec_status_off);

        if (mMuxer != null) {
            mMuxer.stopRecording();
            mMuxer = null;
        }

        // mbPause is set before the notify, so once the woken sender finishes its current pass it
        // only discards.
        mbPause = true;

        if (Send_Video_List != null) {
            try {
                synchronized (Send_Video_List) {
                    Send_Video_List.notify();
                    Log.i(TAG, "Send_Info_List.notify(); ");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mbRecording = false;
        mRecBtn.setSelected(false);
        Stop_TimerMethod();

        cleanText();
        setWakeLock();
    }

    private void cleanText() {
        textIp.setText("");
        textCh.setText("");
        textDate.setText("");
        textTime.setText("");
    }

    /**
     * The encoders call back here. onPrepared and onStopped bracket a session, and onVFrame and
     * onAFrame turn each encoded frame into one queued PortableTransPacket.
     */
    private final fshEncoder.fshEncoderListener mfshEncoderListener = new fshEncoder.fshEncoderListener() {
        @Override
        public void onPrepared(fshEncoder encoder) {
            Log.v(TAG, "onPrepared:encoder=" + encoder);
            if (encoder instanceof fshVideoEncoder) {//just one time at start..
                mCamView.setVideoEncoder((fshVideoEncoder) encoder);
                //Send Metadata to Video stream..
                if (mSource != null) {
                    // The metadata carries channel, key and mGPSAddr, and is sent when the video
                    // encoder reports ready.
                    mSource.requestSendMetadata(mRecCh, UUID_Key, mGPSAddr);
                }

                textIp.setText(mDeviceInfo.siteIP);
                textCh.setText(String.format("CH[%d]", mRecCh + 1));
            }
        }

        @Override
        public void onStopped(fshEncoder encoder) {
            Log.v(TAG, "onStopped:encoder=" + encoder);
            if (encoder instanceof fshVideoEncoder) {//just one time at stop..
                mCamView.setVideoEncoder(null);
            }

            //Request Ch setting off....
            if (UUID_Key.length() > 0 && mSource != null) {
                // This request is outside the instanceof check, so each encoder that reports
                // stopping sends one, and mAppStatus tells recvPortableRecSetup that a release is
                // pending.
                SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                String deviceKey = pref.getString("DEVICE_KEY", "");
                mSource.requestPortableRecSetup(mRecCh, false, UUID_Key, deviceKey);
                mAppStatus = App_Status.eState_TRY_UNSET_CH;
            }
        }

        @Override
        public void onAFrame(AudioPacket pkt) {
            if (!mbAudioSend) {//Audio off: drop the packet data
                // With audio off, the packet's data is dropped under the packet's own lock and
                // nothing is queued.
                synchronized (pkt) {
                    if (pkt.data != null) {
                        pkt.data = null;
                    }
                }
            } else { //Sending AudioPacket to Server
                // Seconds and milliseconds both come from one clock read, so the two fields always
                // agree.
                pkt.ch = mRecCh;
                long curTimeMil = System.currentTimeMillis();
                pkt.time = getCurTimeMil(curTimeMil);
                pkt.msec = getMiliSec(curTimeMil);

                PortableTransPacket senddata = new PortableTransPacket();
                senddata.objType = 1;
                senddata.packetObj = new Vector<>();
                senddata.packetObj.add(pkt);
                if (Send_Video_List != null) {
                    // Packets are queued only while recording and unpaused; otherwise they are
                    // dropped here.
                    if (!mbPause && mbRecording) {
                        synchronized (Send_Video_List) {
                            if (pkt != null) {
                                Send_Video_List.add(senddata);
                                Send_Video_List.notify();
                            }
                        }//synchronized (Send_Info_List) End
                    }
                }
            }
        }

        @Override
        public void onVFrame(VideoPacket pkt) { //Sending VideoPacket to Server
            // Map the encoder's FRAME_INTRA to 1, everything else to 0
            int nConvIframe = (pkt.frameType == fshVideoEncoder.FRAME_INTRA) ? 1 : 0;
            // frameRate is the chosen rate, not the capture interval; a PAL choice of 25 fps
            // stamps 25.
            pkt.frameRate = mTransFps;
            pkt.frameType = nConvIframe;
            pkt.ch = mRecCh;
            long curTimeMil = System.currentTimeMillis();
            pkt.time = getCurTimeMil(curTimeMil);
            pkt.msec = getMiliSec(curTimeMil);

            PortableTransPacket senddata = new PortableTransPacket();
            senddata.objType = 0;
            senddata.packetObj = new Vector<>();
            senddata.packetObj.add(pkt);

            if (Send_Video_List != null) {
                if (!mbPause && mbRecording) {
                    synchronized (Send_Video_List) {
                        if (pkt != null) {
                            Send_Video_List.add(senddata);
                            Send_Video_List.notify();
                        }
                    }//synchronized (Send_Info_List) End
                }
            }
        }
    };

    /**
     * The flag is cleared before notify() so the woken thread exits at its next checkpoint. The
     * interrupt covers a thread sleeping between sends. The list is nulled last, once the thread
     * has ended; both producers check it for null.
     */
    private void stopSendThread() {
        bRunDataSendThread = false;
        if (Send_Video_List != null) {
            try {
                synchronized (Send_Video_List) {
                    Send_Video_List.notify();
                    Log.i(TAG, "Send_Info_List.notify(); ");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if (dataSendThread != null) {
            if (dataSendThread.isAlive()) {
                dataSendThread.interrupt();
                try {
                    dataSendThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                dataSendThread = null;
            }
        }
        if (Send_Video_List != null) {
            Send_Video_List.clear();
            Send_Video_List = null;
        }
    }

    /**
     * An existing list is kept. Each call starts a new thread, so calling it twice without
     * stopSendThread leaves two consumers on the same list.
     */
    public boolean startSendThread() {
        if (Send_Video_List == null) Send_Video_List = new ArrayList<>();
        bRunDataSendThread = true;
        dataSendThread = new Thread(new dataSendThread());
        dataSendThread.start();
        return true;
    }

    /**
     * Runs once a second through the timer and mUIHandler and does nothing when not recording. The
     * date is formatted month/day/year, the time in 12-hour form with an AM or PM marker.
     */
    protected void drawCurDateTime() {
        if (!mbRecording) return;
        long curTimeMil = System.currentTimeMillis();
        Date date = new Date(curTimeMil);
        SimpleDateFormat forDate = new SimpleDateFormat("MM/dd/yyyy");
        String strDate = forDate.format(date);
        SimpleDateFormat forTime = new SimpleDateFormat("hh:mm:ss a");
        String strTime = forTime.format(date);
        textDate.setText(strDate);
        textTime.setText(strTime);
    }

    /**
     * Whole seconds of one clock read (ms since the epoch), truncated to int; getMiliSec supplies
     * the remainder of the same read. For example, 5123 ms gives 5 here and 123 there.
     */
    protected int getCurTimeMil(long curTimeMil) {
        return (int) (curTimeMil / 1000L);
    }

    protected int getMiliSec(long curTimeMil) {
        return (int) (curTimeMil % 1000);
    }

    protected void setEncodeWidth(int vWidth) {
        mEncWidth = vWidth;
    }

    protected void setEncodeHeight(int vHeight) {
        mEncHeight = vHeight;
    }

    /**
     * Replaces any existing source, shows the progress dialog and starts a new NetCore with a
     * fresh SourceCallback. If connect returns false the source is dropped and the dialog closed,
     * and only the first attempt opens setup. When it returns true, the dialog stays until
     * recvLogin or recvError closes it.
     */
    protected void connect(DeviceInfo dvInfo) {
        if (mSource != null) {
            mSource.disconnect();
            mSource = null;
        }
        showProgress();

        mSource = new NetCore();
        mSource.setListener(new SourceCallback());
        mAppStatus = App_Status.eState_TRY_CONN;
        boolean bOK = mSource.connect(dvInfo);
        if (!bOK) {
            mSource.disconnect();
            mSource = null;
            mProgressDlg.dismiss();

            if (mbFirstConnect) {
                openSetupPage();
                mbFirstConnect = false;
            }
        }
    }

    /**
     * Closes the setup popup only if it is showing, and stops any recording before dropping the
     * source.
     */
    protected void disConnect() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }

        stopRecording();

        if (mSource != null) {
            mSource.disconnect();
            mSource = null;
        }
    }

    /**
     * disConnect leaves mSource null, so openCh falls through to connect. Since mbRecording is now
     * false, recvLogin asks for the channel list, and recvPortableChMsk opens a channel again only
     * with auto-record on.
     */
    protected void reConnect() {
        disConnect();
        openCh();
    }

    /**
     * Returns if a dialog is already showing, so repeated connects share one; a hidden old dialog
     * is replaced with a new one.
     */
    public void showProgress() {
        if (mProgressDlg != null && mProgressDlg.isShowing())
            return;
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
            mProgressDlg = null;
        }
        mProgressDlg = new Progress_Dlg(getActivity());
        mProgressDlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mProgressDlg.show();
    }

    /**
     * Acts as a toggle: if the popup is showing, closing it is the whole effect. Outside Spectrum
     * mode, controls hidden by Spectrum come back first.
     */
    public void openSetupPage() {

        if (mFpsBtn.getVisibility() == View.GONE || mResolBtn.getVisibility() == View.GONE || mAudioRecBtn.getVisibility() == View.GONE) {
            if (!mbSpectrum) {
                mFpsBtn.setVisibility(View.VISIBLE);
                mResolBtn.setVisibility(View.VISIBLE);
                mAudioRecBtn.setVisibility(View.VISIBLE);
                mAudioCaption.setVisibility(View.VISIBLE);
            }
        }

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            return;
        }

        View layout = mInflater.inflate(R.layout.site_info, null);
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(popupWindow.getContentView(), Gravity.CENTER, 0, 0);
        popupWindow.update();

        Button btnCancel = (Button) popupWindow.getContentView().findViewById(R.id.bt_clear);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { //close popup..
                if (popupWindow != null)
                    popupWindow.dismiss();
            }
        });
        // With mbConnected set, the old session is closed first. ClickedOk validates, saves and
        // connects, and the popup closes even when validation fails and an alert is shown.
        Button btnOK = (Button) popupWindow.getContentView().findViewById(R.id.bt_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {//setting site info
                if (mbConnected) {
                    disConnect();
                }

                ClickedOk();

                if (popupWindow != null)
                    popupWindow.dismiss();
            }
        });

        // getSiteInfo binds the edit fields and the switch, so it has to run before the Spectrum
        // lines that use them.
        getSiteInfo();
        if (mbSpectrum) {
            editPort.setEnabled(false);
            editPW.setEnabled(false);
            editID.setEnabled(false);
            switch_spectrum.setChecked(true);
        }
        // The switch changes mbSpectrum at once, before OK is tapped; ClickedOk then picks fixed
        // or typed settings from it.
        switch_spectrum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editPort.setEnabled(false);
                    editPW.setEnabled(false);
                    editID.setEnabled(false);
                    mbSpectrum = true;
                } else {
                    editPort.setEnabled(true);
                    editPW.setEnabled(true);
                    editID.setEnabled(true);
                    mbSpectrum = false;
                }
            }
        });
    }

    protected CheckBox checkAutoRec;
    protected CheckBox checkSaveRecSetting;

    protected EditText editIP;
    protected EditText editPort;
    protected EditText editID;
    protected EditText editPW;
    protected Switch switch_spectrum;

    /**
     * Binds the popup's fields and fills them from preferences. In Spectrum mode port, ID and
     * password are left empty, since fixed values replace them. It also reloads mRecCh from
     * LASTCH.
     */
    public void getSiteInfo() {
        SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        editIP = (EditText) popupWindow.getContentView().findViewById(R.id.editIP);
        editPort = (EditText) popupWindow.getContentView().findViewById(R.id.editPort);
        editID = (EditText) popupWindow.getContentView().findViewById(R.id.editUserID);
        editPW = (EditText) popupWindow.getContentView().findViewById(R.id.editPW);
        switch_spectrum = (Switch) popupWindow.getContentView().findViewById(R.id.switch_spectrum);
        checkAutoRec = (CheckBox) popupWindow.getContentView().findViewById(R.id.checkAutoRec);
        checkSaveRecSetting = (CheckBox) popupWindow.getContentView().findViewById(R.id.checkSaveRecSetting);

        editIP.setPrivateImeOptions("defaultInputmode=english;");
        editPort.setPrivateImeOptions("defaultInputmode=english;");
        editID.setPrivateImeOptions("defaultInputmode=english;");
        editPW.setPrivateImeOptions("defaultInputmode=english;");

        String getIp = pref.getString("IP", "");
        if (getIp.length() > 0)
            editIP.setText(getIp);
        if (mbSpectrum == false) {
            String getPort = pref.getString("PORT", "");
            if (getPort.length() > 0)
                editPort.setText(getPort);
            String getID = pref.getString("ID", "");
            if (getID.length() > 0)
                editID.setText(getID);
            String getPW = pref.getString("PW", "");
            if (getPW.length() > 0)
                editPW.setText(getPW);
        }
        checkAutoRec.setChecked(pref.getBoolean("AUTO_REC", false));
        checkSaveRecSetting.setChecked(pref.getBoolean("SAVE_REC_SET", false));
        mRecCh = pref.getInt("LASTCH", -1);
    }//getSiteInfo

    /**
     * Checks in order: empty address, address longer than 128 characters, port outside 1 to 65535
     * (text that is not a number counts as 0), empty user. The first failure shows an alert and
     * returns with nothing saved; a port of 70000, for example, fails the range check. Spectrum
     * mode uses port 32201 and fixed account strings.
     */
    public void ClickedOk() { //setting site information
        String ip;
        String port;
        String user = "";
        String pw = "";

        if (mbSpectrum) {
            ip = editIP.getText().toString().trim();
            port = "32201";
            user = "SPECTRUM_USER_ID";
            pw =  "SPECTRUM_PASSWORD";
        } else {
            if (mFpsBtn.getVisibility() == View.GONE || mResolBtn.getVisibility() == View.GONE || mAudioRecBtn.getVisibility() == View.GONE) {
                mFpsBtn.setVisibility(View.VISIBLE);
                mResolBtn.setVisibility(View.VISIBLE);
                mAudioRecBtn.setVisibility(View.VISIBLE);
                mAudioCaption.setVisibility(View.VISIBLE);
            }
            ip = editIP.getText().toString().trim();
            port = editPort.getText().toString().trim();
            user = editID.getText().toString();
            pw = editPW.getText().toString();
        }

        int nPort = 0;

        if (port.length() != 0)            {
            try {
                nPort = Integer.valueOf(port);
            } catch (Exception e) {
                nPort = 0;
            }
        }

        if (ip.length() == 0) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(getResources().getString(R.string.msg_empty_prop))
                    .setPositiveButton(getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return;
        }
        if(ip.length()>128){
            new AlertDialog.Builder(getActivity())
                    .setMessage(getResources().getString(R.string.msg_valid_name))
                    .setPositiveButton(getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return;
        }

        if (nPort <= 0 || nPort > 65535) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(getResources().getString(R.string.msg_valid_port))
                    .setPositiveButton(getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
            return;
        }

        if (user.length() == 0) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(getResources().getString(R.string.msg_valid_id))
                    .setPositiveButton(getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
            return;
        }

        SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("IP", ip);
        edit.putString("PORT", port);
        edit.putString("ID", user);
        edit.putString("PW", pw);
        edit.putBoolean("Spectrum", mbSpectrum);
        mbAutoRec = checkAutoRec.isChecked();
        mbSaveRecSetting = checkSaveRecSetting.isChecked();
        edit.putBoolean("AUTO_REC", mbAutoRec);
        edit.putBoolean("SAVE_REC_SET", mbSaveRecSetting);
        // Without the save-settings option the stored size and rate go back to the defaults, as the
        // picker writes them.
        if (!mbSaveRecSetting) {
            edit.putInt("LAST_FPS", 15);
            edit.putInt("LAST_RESOL", 480);
        }
        // The saved channel is cleared, so the next channel list from the new server chooses the
        // channel through REQ_CH.
        mRecCh = -1;
        edit.putInt("LASTCH", -1);
        edit.commit();

        if (mbSpectrum) {//Default setting
            setFPS(15);
            setResol(720);
            mFpsBtn.setVisibility(View.GONE);
            mResolBtn.setVisibility(View.GONE);
            mAudioRecBtn.setVisibility(View.GONE);
            mAudioCaption.setVisibility(View.GONE);
        }

        mDeviceInfo.siteIP = ip;
        // The port already passed the range check above, so this parse succeeds.
        mDeviceInfo.sitePort = Integer.parseInt(port);
        mDeviceInfo.userID = user;
        mDeviceInfo.userPW = pw;
        connect(mDeviceInfo);
    }

    /**
     * The argument is the current visibility: GONE fades the size picker in over 500 ms, and any
     * other value fades it out and hides it.
     */
    public void slideResolOperate(int visibility) {
        if (visibility == View.GONE) {
            mResolLayout.setVisibility(View.VISIBLE);

            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(500);
            mResolLayout.setAnimation(anim);
        } else {
            Animation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(500);
            mResolLayout.setAnimation(anim);
            mResolLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Works like slideResolOperate, but isShown guards each direction, so showing a shown layout
     * or hiding a hidden one does nothing.
     */
    public void slideFpsOperate(int visibility) {
        if (visibility == View.GONE) {
            if (!mFpsLayout.isShown()) {
                mFpsLayout.setVisibility(View.VISIBLE);

                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setInterpolator(new DecelerateInterpolator());
                anim.setDuration(500);
                mFpsLayout.setAnimation(anim);
            }
        } else {
            if (mFpsLayout.isShown()) {
                Animation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setInterpolator(new DecelerateInterpolator());
                anim.setDuration(500);
                mFpsLayout.setAnimation(anim);
                mFpsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The same guarded fade for the channel picker, driven through showhideCH.
     */
    public void slideSelChOperate(int visibility) {
        if (visibility == View.GONE) {
            if (!mSelChlLayout.isShown()) {
                mSelChlLayout.setVisibility(View.VISIBLE);

                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setInterpolator(new DecelerateInterpolator());
                anim.setDuration(500);
                mSelChlLayout.setAnimation(anim);
            }
        } else {
            if (mSelChlLayout.isShown()) {
                Animation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setInterpolator(new DecelerateInterpolator());
                anim.setDuration(500);
                mSelChlLayout.setAnimation(anim);
                mSelChlLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Schedules a new task on the shared Timer, running now and every 1000 ms after. The Timer's
     * own thread runs it, so the clock update is posted to mUIHandler to reach the views.
     */
    private void Start_TimerMethod() {
        mTimer = new TimerTask() {
            @Override
            public void run() {
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        drawCurDateTime();
                    }
                });
            }
        };

        timer.schedule(mTimer, 0, 1000);
    }

    /**
     * Only the task is cancelled, so the Timer stays usable for the next session.
     */
    private void Stop_TimerMethod() {
        if (mTimer != null)
            mTimer.cancel();
    }

    private boolean GetGPS_from_Address() {
        return false;
    }


}
