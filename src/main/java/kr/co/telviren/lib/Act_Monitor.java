/*
 * Reads one site's device record and connects to it with NetCore, through a local P2P relay when
 * the address is a UID. SourceCallback receives the network events. After login it lays out the
 * MultiScrView cells and opens the channels shown. Video packets are decoded under id channel+1
 * and drawn, the focused channel's sound plays through an AudioTrack, and POS lines are kept per
 * channel for the overlay. Touches page, focus or zoom the cells. The back, search, error and
 * destroy paths call disconnect, which tears down the relay, source and audio.
 */
package kr.co.telviren.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fnsys.mprms.lib.FNRelayServer;
import com.lib.core.protocol.mFocusRecv_Packet;
import com.lib.core.video.decoder.VideoDecoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import kr.co.telviren.lib.codec.error.mFocusError;
import kr.co.telviren.lib.network.NetCore;
import kr.co.telviren.lib.source.AudioPacket;
import kr.co.telviren.lib.source.POSPacket;
import kr.co.telviren.lib.source.PacketSource;
import kr.co.telviren.lib.source.PacketSource_Listener;
import kr.co.telviren.lib.source.VideoPacket;

/**
 * Live view and playback of one site's channels in a MultiScrView.
 */
public class Act_Monitor extends Activity {
	public static final String DEBUG_TAG = "[Act_Monitor]";
	public TextView TimeTable;
	protected AppMain app;
	private MultiScrView mMultiScr;
	private Lib_Scr_Mode mScrMode;
	private final VideoDecoder mDecoder = new VideoDecoder();
	private PacketSource source = null;
	private DeviceInfo connInfo;
	private Lib_Play_Mode mPlayMode;
	private int dvrId;
	// Date and time of the picture shown; playback starts at PBDATE/PBTIME.
	private int mPlayDate = 0;
	private int mPlayTime = 0;
	/**
	 * 1 for each channel currently requested open; openShownChannels compares it with the cells
	 * shown.
	 */
	private int[] mOpenCh = new int[mFocusRecv_Packet.CH_MAX];
	private int m_nFirstDate = 0, m_nFirstTime = 0, m_nLatestDate = 0, m_nLatestTime = 0;
	private Handler mUIHandler = new Handler();
	private String errmsg = "";
	private AlertDialog alertDialog = null;
	public static FNRelayServer mRelay = null;
	/**
	 * True after a relay start that has not yet failed over to the other P2P type.
	 */
	private boolean bTrytoP2P = false;
	private String P2PUID = "";
	// The settings screen's choices: the focused channel's sound, and each channel's last POS lines.
	private boolean mUseAudio, mUsePOS;
	private AudioTrack mAudio = null;
	/**
	 * Written by recvPOSPacket and read when a video frame is drawn, so both lock the array
	 * itself.
	 */
	private final String[][] mPOSRows = new String[mFocusRecv_Packet.CH_MAX][ScrView.POS_MAX];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppMain) getApplication();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.actx_monitor);
		TimeTable = (TextView) findViewById(R.id.monitor_timetable);
		mMultiScr = (MultiScrView) findViewById(R.id.monitor_scr);

		Intent intent = getIntent();
		mPlayMode = (Lib_Play_Mode) intent.getSerializableExtra("PLAYMODE");
		dvrId = intent.getIntExtra("DVRID", -1);
		mPlayDate = intent.getIntExtra("PBDATE", 0);
		mPlayTime = intent.getIntExtra("PBTIME", 0);
		// A negative channel becomes 0.
		int ch = Math.max(0, intent.getIntExtra("PREV_CH", 0));
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mUseAudio = settings.getBoolean("USE_AUDIO", false);
		mUsePOS = settings.getBoolean("USE_POS_DISPLAY", false);
		for (String[] rows : mPOSRows)
			Arrays.fill(rows, "");
		// The playback of an event starts the preroll's minutes before it.
		if (mPlayMode == Lib_Play_Mode.VODMODE && intent.getIntExtra("EVENTCONNECT", 0) > 0) {
			Calendar c = Calendar.getInstance();
			// Dates pack year*10000+month*100+day and times hour*10000+minute*100+second; Calendar
			// months count from 0, hence the -1 here and +1 below.
			c.set(mPlayDate / 10000, mPlayDate / 100 % 100 - 1, mPlayDate % 100, mPlayTime / 10000, mPlayTime / 100 % 100, mPlayTime % 100);
			// The Calendar carries across midnight: time 000300 with a 5-minute preroll becomes
			// 235800 of the previous day.
			c.add(Calendar.MINUTE, -settings.getInt("PREROLL_TIME", 5));
			mPlayDate = c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
			mPlayTime = c.get(Calendar.HOUR_OF_DAY) * 10000 + c.get(Calendar.MINUTE) * 100 + c.get(Calendar.SECOND);
		}
		// PREV_SCR_MODE counts the cells (1, 4, 9, 16); an event or push shows its channel alone.
		int cells = intent.getIntExtra("EVENTCONNECT", 0) > 0 ? 1 : intent.getIntExtra("PREV_SCR_MODE", 4);
		// Any other cell count falls back to four cells.
		mScrMode = (cells == 1 || cells == 9 || cells == 16) ? Lib_Scr_Mode.valueOf("SCR" + cells) : Lib_Scr_Mode.SCR4;
		// Starting from another mode lets setScrMode pick the page of the focused channel.
		Lib_Scr_Mode prev = (mScrMode == Lib_Scr_Mode.SCR1) ? Lib_Scr_Mode.SCR4 : Lib_Scr_Mode.SCR1;
		mMultiScr.InitMultiView(prev, prev, 0, ch);

		// The surface callbacks lay the cells out on a device; a layout pass does it here too.
		mMultiScr.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
				// Every layout pass reapplies the current mode, so the cells follow the view's new
				// size.
				mMultiScr.setScrMode(mMultiScr.mScrMode, true, true);
			}
		});
		mMultiScr.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				// Taps are ignored until a source exists.
				if (ev.getAction() == MotionEvent.ACTION_UP && source != null)
					onTouchScreen((int) ev.getX(), (int) ev.getY());
				return true;
			}
		});

		app.openDB();
		app.db.readDB();
		connInfo = app.db.DeviceList.getDVR(dvrId);
		if (connInfo == null) {
			showError(getString(R.string.error_conn_fail));
			return;
		}
		checkP2P(connInfo.siteIP);
		connect();
	}

	// Edges page, a tap focuses a cell, a tap on the focused cell switches to one cell and back.
	private void onTouchScreen(int x, int y) {
		// A hit on either edge pages within the current mode; the second argument is true only for
		// the right edge.
		if (mMultiScr.hitLeftSwipTest(x, y) || mMultiScr.hitRightSwipTest(x, y)) {
			mMultiScr.setScrMode(mMultiScr.mScrMode, mMultiScr.hitRightSwipTest(x, y), false);
		} else if (mMultiScr.hitTestView(x, y) == mMultiScr.mFocusScrNo) {
			if (mMultiScr.mScrMode != Lib_Scr_Mode.SCR1) {
				// The mode left is saved, so a second tap on the single cell returns to it.
				mMultiScr.mPrevScrMode = mMultiScr.mScrMode;
				mMultiScr.setScrMode(Lib_Scr_Mode.SCR1, true, false);
			} else
				mMultiScr.setScrMode(mMultiScr.mPrevScrMode, true, false);
		} else {
			mMultiScr.changeFocus(x, y);
			// A focus change keeps the same cells shown, so no channel is opened or closed.
			return;
		}
		openShownChannels();
	}

	// Opens the channels of the cells shown and closes the others.
	private void openShownChannels() {
		int[] shown = new int[mFocusRecv_Packet.CH_MAX], open = new int[mFocusRecv_Packet.CH_MAX], close = new int[mFocusRecv_Packet.CH_MAX];
		for (int i = 0; i < mMultiScr.MAX_CH; i++) {
			ScrView v = mMultiScr.mView[i];
			// Cells whose id is not below the device's channel count are never opened.
			if (v != null && !v.mIsHidden && v.getID() < connInfo.chMax)
				shown[v.getID()] = 1;
		}
		for (int i = 0; i < mFocusRecv_Packet.CH_MAX; i++) {
			open[i] = (shown[i] == 1 && mOpenCh[i] == 0) ? 1 : 0;
			close[i] = (shown[i] == 0 && mOpenCh[i] == 1) ? 1 : 0;
		}
		// For example, with channels {1,2} open and {0,1} shown, 0 is opened, 2 closed and 1 left
		// alone.
		mOpenCh = shown;
		source.requestCHClose(close);
		if (mPlayMode == Lib_Play_Mode.VODMODE)
			source.requestCHOpen(open, 1, mPlayDate, mPlayTime, 0);
		else
			source.requestCHOpen(open, 0, 0, 0, 0);
	}

	public void onClickSearch(View v) {
		Intent i = new Intent(getApplicationContext(), Act_SearchCalendar.class);
		i.putExtra("DVRID", dvrId);
		i.putExtra("FIRSTDAY", m_nFirstDate);
		i.putExtra("FIRSTTIME", m_nFirstTime);
		i.putExtra("LATESTDAY", m_nLatestDate);
		i.putExtra("LATESTTIME", m_nLatestTime);
		i.putExtra("PREV_ACTIVITY", "MONITOR");
		i.putExtra("LATEST_P_DATE", mPlayDate);
		i.putExtra("LATEST_P_TIME", mPlayTime);
		// The mode name "SCR4" gives 4, the form that onCreate reads back.
		i.putExtra("PREV_SCR_MODE", Integer.parseInt(mMultiScr.mScrMode.name().substring(3)));
		i.putExtra("PREV_CH", mMultiScr.getFocusChannel());
		// The calendar connects by itself and starts a new monitor when it is done.
		disconnect();
		startActivity(i);
		finish();
	}

	public void onClickHeaderBack(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("value", Lib_Result_Code.Act_User_Fin);
		setResult(Lib_Result_Code.Act_User_Fin, intent);
		// The source and relay are released before the activity finishes.
		disconnect();
		finish();
	}

	@Override
	protected void onDestroy() {
		disconnect();
		mMultiScr.terminate = true;
		super.onDestroy();
	}

	private void showError(String msg) {
		// Only one error dialog shows at a time, and none while the activity is finishing.
		if (alertDialog != null || isFinishing())
			return;
		alertDialog = new AlertDialog.Builder(this).setMessage(msg).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog = null;
						disconnect();
						finish();
					}
				}).show();
	}

	public void checkP2P(String uid) {
		// An address, or a value that is not a 20/22-character UID, is dialled directly.
		if (uid.contains(".") || (uid.length() != 20 && uid.length() != 22))
			return;
		// The relay's local port replaces the site's port, and NetCore then dials loopback.
		FNRelayServer.InitP2PAgent(4);
		if (mRelay == null)
			mRelay = new FNRelayServer();
		connInfo.siteIP = "127.0.0.1";
		// Type 1 and type 2 start the relay in different ways; any other type returns here,
		// leaving the retry flag as it was.
		if (connInfo.p2pType == 1)
			connInfo.sitePort = mRelay.startService2(uid, 10000, false, 0);
		else if (connInfo.p2pType == 2)
			connInfo.sitePort = mRelay.startService(uid, 10000);
		else
			return;
		P2PUID = uid;
		// Flips on each relay start, so a failed relay gets one retry with the other type.
		bTrytoP2P = !bTrytoP2P;
	}

	protected void connect() {
		// A previous source is dropped before a new one is made.
		if (source != null)
			source.disconnect();
		source = new NetCore();
		source.setListener(new SourceCallback());
		Log.i(DEBUG_TAG, "ReqCONNECT() ");
		// A connect that fails at once leaves source null, so taps do nothing.
		if (!source.connect(connInfo)) {
			source.disconnect();
			source = null;
		}
	}

	protected void disconnect() {
		// mRelay is static and so shared by every monitor; disconnect stops it and clears it for
		// the next checkP2P.
		if (mRelay != null) {
			mRelay.stopService();
			FNRelayServer.DeinitP2PAgent();
			mRelay = null;
		}
		bTrytoP2P = false;
		try {
			if (source != null)
				source.disconnect();
		} catch (Throwable e) {
		}
		source = null;
		// recvAPacket uses the track under the same lock and checks source first, so no new track
		// is made after disconnect has released it.
		synchronized (this) {
			if (mAudio != null)
				mAudio.release();
			mAudio = null;
		}
	}

	/**
	 * Its callbacks hand UI work to mUIHandler or runOnUiThread; decoding, audio and POS updates
	 * run where the callback arrives.
	 */
	public class SourceCallback implements PacketSource_Listener {
		@Override
		public void recvConnect(boolean success) {
			if (success)
				source.requestBypass();
		}

		@Override
		public void recvError(mFocusError e) {
			// The messages of error codes 0 to 5, as the other screens give them.
			int[] msgs = { R.string.error_conn_fail, R.string.error_conn_fail, R.string.error_network_error,
					R.string.error_conn_refuse, R.string.error_login_user_id, R.string.error_login_user_pwd };
			// A code outside 0 to 5 leaves the previous message, which starts out empty.
			if (e.code >= 0 && e.code < msgs.length)
				errmsg = getString(msgs[e.code]);
			mUIHandler.post(new Runnable() {
				@Override
				public void run() {
					if (bTrytoP2P) {
						// 3 - type swaps 1 and 2; checkP2P then clears the retry flag, so a second
						// failure shows the error dialog.
						connInfo.p2pType = 3 - connInfo.p2pType;
						checkP2P(P2PUID);
						connect();
					} else
						showError(errmsg);
				}
			});
		}

		@Override
		public boolean recvLogin(final DeviceInfo info) {
			mUIHandler.post(new Runnable() {
				@Override
				public void run() {
					// A login posted after disconnect is ignored.
					if (source == null)
						return;
					connInfo = info;
					mMultiScr.setMaxCh(info.chMax);
					mMultiScr.setScrMode(mScrMode, true, false);
					openShownChannels();
				}
			});
			// true is returned at once; the layout work runs later on the UI thread.
			return true;
		}

		@Override
		public void recvVPacket(VideoPacket p) {
			// A unit that gives no picture leaves the view as it was.
			if (mDecoder.decode(p.ch + 1, p.data, p.len) < 0)
				return;
			// The decoder id is the channel plus one: ScrView decodes only with a nonzero id.
			ScrView v = mMultiScr.mView[mMultiScr.findView(p.ch)];
			v.SetVideoCodec(mDecoder, p.ch + 1);
			// The overlay: the channel's title and its POS lines.
			synchronized (mPOSRows) {
				// The title is the first of six overlay lines; the others are blank.
				mMultiScr.putImageTimestamp(p.ch, p.ch + 1, new String[] { p.ch_title, "", "", "", "", "" }, mPOSRows[p.ch]);
			}
			v.SetDataReady(true);
			// The time table is redrawn only when the picture's date or time changes.
			if (p.date != mPlayDate || p.time != mPlayTime) {
				mPlayDate = p.date;
				mPlayTime = p.time;
				runOnUiThread(new TimeTableUpdate(Act_Monitor.this, app.getStringDateTime(p.date, p.time)));
			}
		}

		// In playback the record range for the calendar, asked for as the site list does.
		@Override
		public void recvDeviceInfo(int ptzMask) {
			if (mPlayMode == Lib_Play_Mode.VODMODE && source != null)
				source.requestSearchInfo();
		}

		@Override
		public void recvRecTime(int recTime, boolean bfirst) {
			// Only the first answer starts the chain: the oldest record date, then a request for
			// the last record date and time, answered in recvLastRecDateTime.
			if (bfirst && source != null) {
				m_nFirstTime = recTime * 100;
				m_nFirstDate = source.requestOldestRecDate();
				source.requestLastRecDateTime();
			}
		}

		@Override
		public void recvLastRecDateTime(int endDate, int endTime) {
			m_nLatestDate = endDate;
			m_nLatestTime = endTime;
			// The calendar needs the range: its button shows once the range is known.
			runOnUiThread(new Runnable() {
				public void run() { findViewById(R.id.monitor_search).setVisibility(View.VISIBLE); }
			});
		}

		@Override public void recvRespCloseCH(int ch) {}
		@Override public void recvRespOpenCH(int ch, boolean ok) {}
		// The focused channel's G.711 sound, as 16-bit PCM.
		@Override
		public void recvAPacket(AudioPacket p) {
			if (!mUseAudio || p.codecType != mFocusRecv_Packet.CODEC_TYPE_G_711 || p.ch != mMultiScr.getFocusChannel())
				return;
			// Each decoded sample takes two bytes, low byte first.
			byte[] pcm = new byte[p.len * 2];
			for (int i = 0; i < p.len; i++) {
				// subType 0 is decoded as a-law and any other value as u-law.
				short s = p.subType == 0 ? alawToLinear(p.data[i]) : ulawToLinear(p.data[i]);
				pcm[2 * i] = (byte) s;
				pcm[2 * i + 1] = (byte) (s >> 8);
			}
			synchronized (Act_Monitor.this) {
				// After disconnect the track is gone, and none is made again.
				if (source == null)
					return;
				// A change of sampling rate rebuilds the track.
				if (mAudio != null && mAudio.getSampleRate() != p.samplingrate) {
					mAudio.release();
					mAudio = null;
				}
				if (mAudio == null) {
					int min = AudioTrack.getMinBufferSize(p.samplingrate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
					mAudio = new AudioTrack(AudioManager.STREAM_MUSIC, p.samplingrate, AudioFormat.CHANNEL_OUT_MONO,
							AudioFormat.ENCODING_PCM_16BIT, Math.max(min, p.samplingrate * 2), AudioTrack.MODE_STREAM);
					mAudio.play();
				}
				// A non-blocking write returns without waiting; what does not fit is not written
				// again.
				mAudio.write(pcm, 0, pcm.length, AudioTrack.WRITE_NON_BLOCKING);
			}
		}

		// A channel's POS lines scroll up, the newest at the bottom.
		@Override
		public void recvPOSPacket(POSPacket p) {
			if (!mUsePOS)
				return;
			synchronized (mPOSRows) {
				String[] rows = mPOSRows[p.m_ch_no];
				// The oldest line falls off the top; the row count stays ScrView.POS_MAX.
				System.arraycopy(rows, 1, rows, 0, rows.length - 1);
				rows[rows.length - 1] = p.m_POS_data;
			}
		}

		@Override public void recvRespPlayNormal(int result) {}
		@Override public void recvRespPlayFast(int result) {}
		@Override public void recvRespRandomSearch(int result) {}
		@Override public void recvPortableChMsk(int totCh, int[] recAbleCh, int ch, String key) {}
		@Override public void recvPortableRecSetup(byte ch, byte onOff) {}
		@Override public void recvRecDate(boolean[] dateList) {}
		@Override public void recvRespDeviceRegCheck(boolean bReg) {}
		@Override public void recvEventLog_Ex(ArrayList<EventItem_Ex> logs, long lastLogID) {}
		@Override public void recvEventLog(byte[] evtBfr, int elen) {}
		@Override public void recvRespRelayInfo(byte relayCnt, byte[] relayInfo) {}
		@Override public void recvRespRelaySet(boolean bOK) {}
		@Override public void recvRespDeviceAttach(boolean bSuc) {}
		@Override public void recvRespDeviceDetach(boolean bSuc) {}
		@Override public void recvVODTransCtrl(int nCtrlID) {}
	}

	/** G.711 u-law to a 16-bit sample. */
	static short ulawToLinear(byte b) {
		int u = ~b & 0xFF;
		// Mantissa and bias shift by the 3-bit exponent; for 0xCE, u = 0x31 and t = (8 + 0x84) <<
		// 3 = 1120.
		int t = (((u & 0x0F) << 3) + 0x84) << ((u & 0x70) >> 4);
		// With the sign bit clear, the result is 1120 - 0x84 = 988, the value that linearToUlaw
		// maps to 0xCE.
		return (short) ((u & 0x80) != 0 ? 0x84 - t : t - 0x84);
	}

	/** G.711 a-law to a 16-bit sample. */
	static short alawToLinear(byte b) {
		// A-law bytes have every other bit inverted, which XOR 0x55 undoes; 0xD5 gives a = 0x80.
		int a = (b ^ 0x55) & 0xFF;
		int seg = (a & 0x70) >> 4;
		int t = ((a & 0x0F) << 4) + 8;
		// Segment 0 is linear; higher segments add the implied 0x100 and double per segment.
		if (seg > 0)
			t = (t + 0x100) << (seg - 1);
		// A set bit 0x80 means positive here, so 0xD5 decodes to +8.
		return (short) ((a & 0x80) != 0 ? t : -t);
	}
}
