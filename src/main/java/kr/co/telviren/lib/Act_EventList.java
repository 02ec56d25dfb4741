/*
 * Shows a device's event log for one chosen day and event type, fetched over a NetCore
 * PacketSource, and opens Act_Monitor playback when a sensor or motion entry is tapped. A search
 * runs disconnect, checkP2P, connect and ClearLogData in that order. When the source reports
 * login, SourceCallback requests the log for mSDateTime, mLastLogID and req_EventType. Replies are
 * parsed in the callbacks by MakeLogList or MakeLogList_Ex into mEventList, and updateUI then
 * copies that into m_eItem_List and rebuilds the list view on the UI thread. When a reply carries
 * a positive lastLogID the connection stays open so the more button can request the next page;
 * otherwise it is closed.
 */
package kr.co.telviren.lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.fnsys.mprms.lib.FNRelayServer;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kr.co.telviren.lib.codec.error.mFocusError;
import kr.co.telviren.lib.network.NetCore;
import kr.co.telviren.lib.source.AudioPacket;
import kr.co.telviren.lib.source.POSPacket;
import kr.co.telviren.lib.source.PacketSource;
import kr.co.telviren.lib.source.PacketSource_Listener;
import kr.co.telviren.lib.source.VideoPacket;
import kr.co.telviren.lib.util.NetworkUtil;

public class Act_EventList extends ParentActivity{
	public static final String DEBUG_TAG = "[EVENT LOG]";
	protected AppMain app;
	private boolean bPause = false;
	/**
	 * Row index of the last tapped list entry; -1 until a row is tapped.
	 */
	private int curPos = -1;

	private PopupWindow popupWindow = null;
	private AlertDialog dlgDateTimePicker = null;
	public EventListViewAdapter adapter;
	/**
	 * Copy of mEventList.eList that backs the adapter; updateUI, onResume and refreshEList refill
	 * it from mEventList, and ClearLogData empties it.
	 */
	public ArrayList<EventItem> m_eItem_List;
	/**
	 * Accumulates the parsed entries; the parsing methods add to it and store its count in
	 * m_Cnt_Total.
	 */
	public EventList mEventList;

	private AlertDialog alertDialog = null;
	private AlertDialog.Builder alertDialogBuilder = null;

	private PacketSource source = null;
	private String errmsg = "";
	private Handler uiHandler = new Handler();
	public boolean finUpdate_ListItem = false;
	private DeviceInfo connInfo;
	private ProgressDialog progressDialog;
	private Spinner spinner;
	private int dvrId;
	/**
	 * 1 when checkP2P took the relay path for a uid, 0 for a direct address; recvError only
	 * retries when this is 1.
	 */
	private int connecttype = 0;
	/**
	 * Each relay call in checkP2P flips this and disconnect clears it. After a fresh search it is
	 * true for p2pType 1 or 2, so a failed attempt gets exactly one retry before the error dialog.
	 */
	private boolean bTrytoP2P = false;
	/**
	 * Static, so one relay instance is shared by every instance of this activity; disconnect stops
	 * it and sets it back to null.
	 */
	public static FNRelayServer mRelay;
	/**
	 * Uid of the last relay connection, kept because checkP2P replaces connInfo.siteIP with the
	 * loopback address; the retry and the search button reuse it.
	 */
	private String P2PUID = "";
	/**
	 * Search day as yyyymmdd × 1,000,000,000, i.e. the date digits followed by nine zeros. 0 means
	 * not yet set, and recvLogin then fills in today.
	 */
	private long mSDateTime = 0;
	private EditText mSearchDate;
	/**
	 * True while the last extended reply gave a positive lastLogID, meaning another page can be
	 * requested.
	 */
	private boolean mbMoreData = false;
	/**
	 * Continuation point for the next page request; reset to 0 for a new search, a new date or
	 * when the last page arrives.
	 */
	private long mLastLogID = 0;
	/**
	 * Spinner position of the chosen type: 0 all, 1 sensor, 2 motion, 3 video loss, 4 disk full,
	 * in the order arrayE_Type is filled.
	 */
	private int req_EventType = 0;
	/**
	 * yyyymmdd passed in the intent; a positive value starts a search at once in onCreate.
	 */
	private int EventDate = 0;
	private ArrayList<String> arrayE_Type;
	/**
	 * Chooses how updateUI scrolls: a new search scrolls smoothly to the last row after a delay,
	 * while a more page jumps there at once.
	 */
	private boolean bFirstSearch = true;
	private int nPrevListCount = 0;
	/**
	 * Set once recvLogin has sent the request; OnClosePgDlg closes the source only while this is
	 * still false.
	 */
	private boolean bLoginOK = false;
	/**
	 * Blocks a second search start until a reply or error handler clears it.
	 */
	private boolean bSearching = false;

	/**
	 * Listener handed to each NetCore in connect. Only the connect, error, login and two event-log
	 * callbacks act, and their UI work is posted through uiHandler.
	 */
	public class SourceCallback implements PacketSource_Listener {
		@Override
		public void recvConnect(boolean success) {
			if (success) {
				// A successful connect is only followed by requestBypass; the log request itself
				// waits for recvLogin.
				source.requestBypass();
			} else {
				Log.i(DEBUG_TAG, "@@@@connectFail" + errmsg);
			}
		}

		@Override
		public void recvError(final mFocusError e) {
			// Only these six codes change errmsg; any other code keeps whatever text the field
			// held before.
			if (e.code == mFocusError.ERROR_SOCKET_CREATION_FAIL)
				errmsg = getString(R.string.error_conn_fail);
			else if (e.code == mFocusError.ERROR_STREAM_CREATION_FAIL)
				errmsg = getString(R.string.error_conn_fail);
			else if (e.code == mFocusError.ERROR_SOCKET_CLOSE)
				errmsg = getString(R.string.error_network_error);
			else if (e.code == mFocusError.ERROR_LOGIN_FAIL)
				errmsg = getString(R.string.error_conn_refuse);
			else if (e.code == mFocusError.ERROR_LOGIN_FAIL_UNREGISTERED_USER)
				errmsg = getString(R.string.error_login_user_id);
			else if (e.code == mFocusError.ERROR_LOGIN_FAIL_INCORRECT_PW)
				errmsg = getString(R.string.error_login_user_pwd);
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.i("[ACT_MON]", "### connecttype = " + connecttype + "  ### bTrytoP2P = " + bTrytoP2P);
					// Relay path with a retry left: set up the relay again for the saved uid and
					// reconnect. checkP2P flips bTrytoP2P to false here, so the next error falls
					// through to the dialog.
					if (connecttype == 1 && bTrytoP2P) {
						checkP2P(P2PUID);
						connect(connInfo);
					} else {
						// Out of retries, or a direct connection: drop the spinner, show the error
						// and allow a new search.
						if (progressDialog != null && progressDialog.isShowing())
							progressDialog.dismiss();
						OnClosePgDlg(false, errmsg);
						bSearching = false;
					}
				}
			});
			Log.i(DEBUG_TAG, "@@@@error_ network" + errmsg);
		}

		@Override
		public boolean recvLogin(DeviceInfo info) {
			connInfo = info;
			// A zero date means none was picked or passed; getCurrentDate fills mSDateTime with
			// today as a side effect.
			if (mSDateTime <= 0)
				getCurrentDate();
			Log.i(DEBUG_TAG, "Request Date : " + mSDateTime);
			// mLastLogID is 0 after a new search, so this asks for the first page.
			source.requestEventLog_Ex(mSDateTime, mLastLogID, req_EventType);
			bLoginOK = true;
			return true;
		}

		@Override
		public void recvLastRecDateTime(int date, int time) {
		}

		@Override
		public void recvRecDate(boolean[] dts) {
		}

		@Override
		public void recvRecTime(int recTime, boolean bfirst) {
		}

		@Override
		public void recvRespPlayNormal(int result) {
		}

		@Override
		public void recvRespPlayFast(int result) {
		}

		@Override
		public void recvAPacket(AudioPacket p) {
		}

		@Override
		public void recvVPacket(VideoPacket p) {
		}

		@Override
		public void recvRespRandomSearch(int result) {
		}

		@Override
		public void recvRespOpenCH(int ch, boolean ok) {
		}

		@Override
		public void recvRespCloseCH(int ch) {
		}

		@Override
		public void recvRespRelayInfo(byte relayCnt, byte[] relayInfo) {
		}

		@Override
		public void recvRespRelaySet(boolean success) {
			Log.i(DEBUG_TAG, "recvRespRelaySet() ");
		}

		@Override
		public void recvRespDeviceRegCheck(boolean success) {
			Log.i(DEBUG_TAG, "recvRespDeviceRegCheck() " + success);
		}

		@Override
		public void recvRespDeviceAttach(boolean success) {
			Log.i(DEBUG_TAG, "recvRespDeviceAttach() " + success);
		}

		@Override
		public void recvRespDeviceDetach(boolean success) {
			Log.i(DEBUG_TAG, "recvRespDeviceDetach() " + success);
		}

		@Override
		public void recvPOSPacket(POSPacket p) {
			Log.i(DEBUG_TAG, "recvPOSPacket() ");
		}

		@Override
		public void recvEventLog(byte[] evtBfr, int elen) {
			Log.i(DEBUG_TAG, "##########==recvEventLog" + errmsg);
			// Raw-buffer reply: the whole log comes in one call, so the connection is closed and
			// the paging state reset on the UI thread.
			MakeLogList(evtBfr, elen);
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					disconnect();
					showProgressiveMsg("", false);
					mLastLogID = 0;
					bSearching = false;
				}
			});
		}

		@Override
		public void recvEventLog_Ex(ArrayList<EventItem_Ex> logs, long lastLogID) {
			// A positive lastLogID means another page is waiting; it is saved before
			// MakeLogList_Ex so the more button can continue from it.
			mbMoreData = (lastLogID > 0) ? true : false;
			mLastLogID = lastLogID;
			MakeLogList_Ex(logs, lastLogID);
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					// More pages remain: keep the source open for btn_search_more and only hide
					// the spinner.
					if (mbMoreData) {
						Log.i(DEBUG_TAG, "##############################################################################################################");
						showProgressiveMsg("", false);
					} else {
						// Last page: hide the more row, close the connection and clear the
						// continuation point.
						if (findViewById(R.id.search_more).getVisibility() == View.VISIBLE)
							findViewById(R.id.search_more).setVisibility(View.GONE);
						disconnect();
						showProgressiveMsg("", false);
						mLastLogID = 0;
					}
					bSearching = false;
				}
			});
		}

		@Override
		public void recvDeviceInfo(int ptzMask) {
		}

		@Override
		public void recvPortableChMsk(int totCh, int[] recAbleCh, int ch, String key) {
		}

		@Override
		public void recvPortableRecSetup(byte ch, byte onOff) {
		}

		@Override
		public void recvVODTransCtrl(int value) {
		}
	}
	
	/**
	 * Runs on the UI thread after each parse or clear. One instance is reused, so its bClicked
	 * flag persists across runs and stops a second tap from launching another monitor.
	 */
	private Runnable updateUI = new Runnable() {
		boolean bClicked = false;
		@Override
		public void run() {
			try{
				m_eItem_List.clear();
				m_eItem_List.addAll(mEventList.eList);
				
				if (adapter != null) {
					adapter = null;
				}
               
				// A new adapter is built each time because EventListViewAdapter.getCount returns
				// the size captured in its constructor; notifying the old adapter would keep the
				// old row count.
				adapter = new EventListViewAdapter(Act_EventList.this, R.layout.eventlistitem, m_eItem_List);
				final ListView lvEvent = (ListView) findViewById(R.id.event_list);
				lvEvent.setAdapter(adapter);
				
				lvEvent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						if (bClicked) return;
						
						curPos = arg2;
						EventItem eItem = m_eItem_List.get(curPos);
						
	                    // Only sensor and motion entries open playback; taps on other rows are
	                    // ignored.
	                    if (eItem.m_LogType == nEventType.eMF_EVNT_SENSOR 
							|| eItem.m_LogType == nEventType.eMF_EVNT_MOTION) {
							bClicked = true;
							// Date and time are packed as decimal digits: for 14:03:09, pbTime is
							// 14·10000 + 3·100 + 9 = 140309, and pbDate packs year, month and day
							// the same way as yyyymmdd.
							int pbDate = (eItem.m_yy * 10000) + (eItem.m_mm * 100) + eItem.m_dd;
							int pbTime = (eItem.m_hh * 10000) + (eItem.m_mn * 100) + eItem.m_ss;
	                    
							/* Call Monitor Activity */
							Intent intent = new Intent(getApplicationContext(), Act_Monitor.class);
							intent.putExtra("PLAYMODE", Lib_Play_Mode.VODMODE);
							intent.putExtra("DVRID", dvrId);
							intent.putExtra("PBDATE", pbDate);
							intent.putExtra("PBTIME", pbTime);
							intent.putExtra("EVENTCONNECT", 1);
							intent.putExtra("PREV_CH", eItem.m_ch);
							// The connection and relay are closed before the monitor starts, and
							// this activity finishes right after.
							disconnect();
							startActivityForResult(intent, 0);
							finish();
	                    }
					}
				});
				
				if (!bFirstSearch)
					lvEvent.setSelection(adapter.getCount() - 1);
				else {
					new Handler().postDelayed(new Runnable() {
	
						@Override
						public void run() {
							lvEvent.smoothScrollToPosition(adapter.getCount() - 1);
						}
					}, 200);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			((TextView) findViewById(R.id.header_title_elist)).setText(getString(R.string.act_eventlist_title) + "(" + adapter.getCount() + ")");
		}
	};

	public void checkP2P(String uid) {
		if( uid.contains(".") == true || (uid.length() != 20 && uid.length() != 22) ) {
			// IP 접속이거나, uid string이 20 or 22 가 아니면 P2P 체크 안함.
			connecttype = 0;
		} else {
			connecttype = 1;
			FNRelayServer.InitP2PAgent(4);
			// An existing relay object is reused, as on the retry from recvError.
			if (mRelay == null) {
				mRelay = new FNRelayServer();
			}

			// From here on, connect talks to the local relay end, so the real uid survives only in
			// P2PUID.
			connInfo.siteIP = "127.0.0.1";
			switch (connInfo.p2pType) {
				case 1:
					connInfo.sitePort = mRelay.startService2(uid, 10000, false, 0);
					P2PUID = uid;

					if (!bTrytoP2P) {
						bTrytoP2P = true;
					} else {
						bTrytoP2P = false;
					}

					break;
				case 2:
					connInfo.sitePort = mRelay.startService(uid, 10000);
					P2PUID = uid;

					if (!bTrytoP2P) {
						bTrytoP2P = true;
					} else {
						bTrytoP2P = false;
					}

					break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = ((AppMain) getApplication());
		
		Intent intent = getIntent();
		app.openDB();

		mEventList = new EventList();
		m_eItem_List = new ArrayList<EventItem>();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setAutoSleep();

		// DVRID selects the device record; a positive EVENT_DATE makes the activity search for
		// that day right away.
		dvrId = intent.getIntExtra("DVRID", -1);
		EventDate = intent.getIntExtra("EVENT_DATE", 0);

		// The device list is read before getDVR; a failed lookup is ignored.
		app.db.readDB();
		try {
			int did = intent.getIntExtra("DVRID", dvrId);
            connInfo = app.db.DeviceList.getDVR(did);
		} catch (Exception e) {
		}
        
		setContentView(R.layout.actx_eventlist);

		adapter = new EventListViewAdapter(Act_EventList.this, R.layout.eventlistitem, m_eItem_List);
		final ListView lvEvent = (ListView) findViewById(R.id.event_list);
		lvEvent.setAdapter(adapter);
		
		// This order defines req_EventType: the selected position is sent as the type and compared
		// against 1–4 in MakeLogList.
		arrayE_Type = new ArrayList<String>();
		arrayE_Type.add(getString(R.string.act_eventlist_txt_all));
		arrayE_Type.add(getString(R.string.act_eventlist_txt_sensor));
		arrayE_Type.add(getString(R.string.act_eventlist_txt_mot));
		arrayE_Type.add(getString(R.string.act_eventlist_txt_vidloss));
		arrayE_Type.add(getString(R.string.act_eventlist_txt_diskfull));
		
		ArrayAdapter<String> etAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayE_Type);
		spinner = (Spinner)findViewById(R.id.sp_e_type);
		etAdapter.setDropDownViewResource(R.drawable.spin_dropdown_checked_style);
		spinner.setAdapter(etAdapter);
		spinner.setSelection(0);
		etAdapter.notifyDataSetChanged();
		
		// Auto-search for the intent date, passing siteIP as the uid candidate. mSDateTime for
		// this day is set only in initUI below, after connect has started; recvLogin reads it once
		// login is reported.
		if (EventDate > 0) {
			checkP2P(connInfo.siteIP);
			connect(connInfo);
		}
		
		bFirstSearch = true;
		initUI();
	}
	
	/**
	 * Sets the search-date text and, for an intent date, mSDateTime = EventDate × 1,000,000,000,
	 * the same layout that getCurrentDate and the date picker produce. Month and day are shown
	 * unpadded, so month 5, day 7 shows as 5/7 after the year.
	 */
	private void initUI() {
		mSearchDate = (EditText) findViewById(R.id.edit_search_date);
		String strDate = null;
		if (EventDate > 0) {
			mSDateTime = EventDate * 1000000000L;
			int y = EventDate / 10000;
			int m = (EventDate % 10000) / 100;
			int d = (EventDate % 10000) % 100;
			strDate = String.format("%d/%s/%s", y, m, d);
			strDate = String.format("%s : %s", getString(R.string.act_eventlist_txt_searchdate), strDate);
		} else {
			// getCurrentDate also sets mSDateTime to today here.
			strDate = String.format("%s : %s", getString(R.string.act_eventlist_txt_searchdate), getCurrentDate());
		}
		mSearchDate.setText(strDate);
	}
	
	/**
	 * Returns today as yyyy/MM/dd for display and, as a side effect, sets mSDateTime to today's
	 * yyyyMMdd × 1,000,000,000. The formatters use the default locale and time zone.
	 */
	private String getCurrentDate() {

        long systemTime = System.currentTimeMillis();
        Date currentTime = new Date(systemTime);
        SimpleDateFormat yyyy = new SimpleDateFormat("yyyy");
        SimpleDateFormat MM = new SimpleDateFormat("MM");
        SimpleDateFormat dd = new SimpleDateFormat("dd");
        SimpleDateFormat rd = new SimpleDateFormat("yyyyMMdd");
        
        mSDateTime = Long.parseLong(rd.format(currentTime));
        mSDateTime *= 1000000000;

        return String.format("%s/%s/%s", yyyy.format(currentTime), 
                iTO_2s(Integer.parseInt(MM.format(currentTime)))
                , iTO_2s(Integer.parseInt(dd.format(currentTime))));
	}
	
	/**
	 * Left-pads values below 10 with one zero: 7 gives "07" and 12 stays "12". A negative value
	 * also gets the prefix, so -3 gives "0-3".
	 */
	private String iTO_2s(int num) {
        if (num < 10)
            return String.format("0%d", num);
        else
            return String.format("%d", num);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if (curPos == -1) {
			return;
		}
	}

	@Override
	protected void onPause() {
		bPause = true;
		super.onPause();
	}

	@Override
	protected void onStop() {
		bPause = true;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Pending posted runnables are dropped first, so none of them runs against the lists and
		// dialog released below.
		uiHandler.removeCallbacksAndMessages(null);
		if (mEventList != null) {
			mEventList.DeleteAll();
			mEventList = null;
		}
		
		if (m_eItem_List != null) {
			m_eItem_List.clear();
			m_eItem_List = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if(source != null) {
			disconnect();
		}
		if (adapter != null) {
			adapter = null;
		}
		super.onDestroy();
	}
    
    /**
     * USE_AUTO_SLEEP off, the default, keeps the screen on while this activity is shown; on, it
     * lets the screen time out. This is called in onCreate and again in onResume.
     */
    public void setAutoSleep() {
        //prepare to retrieve autosleep 
        Context context = this.getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        
        boolean goToSleep;
        goToSleep = prefs.getBoolean("USE_AUTO_SLEEP", false);
        if (goToSleep == true) {
        	getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
        	getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }      
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		
		bPause = false;
		// Refills the rows from mEventList and notifies the adapter. Its count is the size taken
		// when it was built, so this only redraws that many rows.
		m_eItem_List.clear();
		m_eItem_List.addAll(mEventList.eList);
		adapter.update();
		
		setAutoSleep();
	}

	@Override
	public void onBackPressed() {
		// Reports Act_User_Fin to the caller as both the result code and the "value" extra, and
		// closes the connection before finishing; onClickHeaderList does the same for the header
		// button.
		Intent intent = new Intent();
		intent.putExtra("value", Lib_Result_Code.Act_User_Fin);
		setResult(Lib_Result_Code.Act_User_Fin, intent);
		disconnect();
		finish();
		super.onBackPressed();
	}
	
	public void onClickHeaderList(View v) {
		Intent intent = new Intent();
		intent.putExtra("value", Lib_Result_Code.Act_User_Fin);
		setResult(Lib_Result_Code.Act_User_Fin, intent);
		disconnect();
		finish();
	}

	/**
	 * Adapter over m_eItem_List whose getCount is fixed at construction; updateUI replaces it
	 * whenever the row count can change.
	 */
	public class EventListViewAdapter extends ArrayAdapter<EventItem> {

		private List<EventItem> eList;
		private int rId;
		private int nSize;

		public EventListViewAdapter(Context context, int resource, List<EventItem> objects) {
			super(context, resource, objects);
			this.eList = objects;
			rId = resource;
			nSize = objects.size();
		}

		@Override
		public int getCount() {
			return nSize;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; a view is inflated only when none is passed in.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(rId, null);
			}

			final EventItem eItem = eList.get(position);

			if (eItem != null) {
				// Row text is "[yyyy-mm-dd hh:mn:ss] " plus the type text. The channel is shown
				// one-based, so m_ch 0 prints as ch:1.
				final String eDate = "[" + eList.get(position).m_yy + "-" + 
						iTO_2s(eList.get(position).m_mm) + "-" + 
						iTO_2s(eList.get(position).m_dd) + " " + 
						iTO_2s(eList.get(position).m_hh) + ":" + 
						iTO_2s(eList.get(position).m_mn) + ":" + 
						iTO_2s(eList.get(position).m_ss)
						+ "] ";

				TextView tvItem = (TextView) convertView.findViewById(R.id.txtEventMsg);
				String eMsg = eDate + FindLogString(eList.get(position).m_LogType, eList.get(position).m_ch+1);
				tvItem.setText(eMsg);
				Log.i(DEBUG_TAG, eMsg);
			}

			// Each drawn row posts a check that shows the more row while mbMoreData is set;
			// recvEventLog_Ex hides the row again on the last page.
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mbMoreData && findViewById(R.id.search_more).getVisibility() == View.GONE)
						findViewById(R.id.search_more).setVisibility(View.VISIBLE);
				}
			});

			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		public void update() {
			notifyDataSetChanged();
		}
	};

	/**
	 * Opens a new NetCore for info with a fresh SourceCallback and shows the searching spinner.
	 * When connect returns false, the source is closed and nulled at once, and the spinner is not
	 * hidden here.
	 */
	protected void connect(DeviceInfo info) {
		// bLoginOK starts false, so an error before login makes OnClosePgDlg close the source.
		bLoginOK = false;
		source = new NetCore();
        source.setListener(new SourceCallback());
        showProgressiveMsg("Searching...", true);
        Log.i(DEBUG_TAG, "ReqCONNECT() ");
        if (source.connect(info) == false) {
    		source.disconnect();
    		source = null;
        }
	}

	/**
	 * Stops and deinitialises the shared relay if there is one, clears the retry flag and closes
	 * the source. Errors from closing are swallowed, and source is nulled only when its disconnect
	 * returns normally.
	 */
	protected void disconnect() {
		if (mRelay != null) {
			mRelay.stopService();
			FNRelayServer.DeinitP2PAgent();
			mRelay = null;
			Log.i(DEBUG_TAG, "FNRelayServer is deinit");
		}

		bTrytoP2P = false;
		try {
			if (source != null)
				source.disconnect();
			source = null;
		} catch (Throwable e) {
		}
	}
	
	/**
	 * Refreshes the rows only when curLen equals m_Cnt_Total, the count stored after the last
	 * parse; any other length is ignored.
	 */
	public void refreshEList(int curLen) {
		try {
			if (curLen == mEventList.m_Cnt_Total) {
				m_eItem_List.clear();
				m_eItem_List.addAll(mEventList.eList);
				adapter.notifyDataSetChanged();
				Log.i(DEBUG_TAG, "@@@@refreshEList");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    public void onClick(View v) {
		int id = v.getId();
		// New search: ignored while one is running. Otherwise it resets paging, takes the spinner
		// position as the type and reconnects.
		if (id == R.id.search_start) {
			if (bSearching) {
				return;
			}
			bSearching = true;
			bFirstSearch = true;
			mLastLogID = 0;
			int index = spinner.getSelectedItemPosition();
			req_EventType = index;

			disconnect();
			// Puts the relay uid back into siteIP, because checkP2P replaced it with the loopback
			// address on the previous search.
			if (P2PUID != "") connInfo.siteIP = P2PUID;
			checkP2P(connInfo.siteIP);
			connect(connInfo);
			// Empties both lists and redraws the view with zero rows after connect has started.
			ClearLogData();
		
		} else if (id == R.id.btn_search_more) {
			// Next page: this works only while the source is still open, and recvEventLog_Ex
			// leaves it open only when more data exists.
			if (source != null) {
				bFirstSearch = false;
				source.requestEventLog_Ex(mSDateTime, mLastLogID, req_EventType);
				showProgressiveMsg("Searching...", true);
			}
			
		} else if (id == R.id.edit_search_date) {
        	// Date picker dialog; the chosen day is applied in a posted runnable after the dialog
        	// closes.
        	final LinearLayout linear = (LinearLayout) View.inflate(this, R.layout.datepicker, null);
            dlgDateTimePicker = new AlertDialog.Builder(this)
            .setView(linear)
            .setCancelable(true)
            .setPositiveButton(getString(R.string.act_search_time_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    
                    new Handler().post(new Runnable() {
						@Override
						public void run() {
					        DatePicker picker = (DatePicker) linear.findViewById(R.id.datePicker);
							String strDate = String.format("%s : %s/%s/%s", getString(R.string.act_eventlist_txt_searchdate), 
									iTO_2s(picker.getYear()), iTO_2s(picker.getMonth() + 1), iTO_2s(picker.getDayOfMonth()));
							mSearchDate.setText(strDate);
							
							// DatePicker months are zero-based, hence the +1. nYMD × 100000 equals
							// yyyymmdd × 1,000,000,000: month 5, day 7 gives 5·1,000,000 +
							// 7·10,000 = 5,070,000, and times 100000 that is 507,000,000,000, the
							// same as 0507 × 1,000,000,000.
							long nYMD = (picker.getYear() * 100000000L) 
									+ ((picker.getMonth() + 1) * 1000000L) 
									+ (picker.getDayOfMonth() * 10000);
							
							long oldTime = mSDateTime;
							mSDateTime = nYMD * 100000;
							
							// A different day invalidates the previous search's continuation ID
							// and more row; picking the same day keeps them.
							if (oldTime != mSDateTime) {
								mLastLogID = 0;
								bFirstSearch = true;
								if (findViewById(R.id.search_more).getVisibility() == View.VISIBLE)
									findViewById(R.id.search_more).setVisibility(View.GONE);
							}
							Log.i(DEBUG_TAG, "mSDateTime : " + mSDateTime);
						}
                    });
                }
            })
            .setNegativeButton(getString(R.string.act_search_time_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
					/* Cancel */
                }
            }).show();
		}
    }
	
	/**
	 * Empties the shown list and mEventList.eList, then runs updateUI so the view and the count in
	 * the title show zero; m_Cnt_Total is not reset here.
	 */
	public void ClearLogData(){
		try{
			m_eItem_List.clear();
			mEventList.eList.clear();
			runOnUiThread(updateUI);
			Log.i(DEBUG_TAG, "@@@@Clear_Log_Data@@@@");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows errMessage in an alert unless one is already open; alertDialog is the guard and is
	 * cleared on OK or cancel. bTimeOut is not read. Afterwards, if login never succeeded, the
	 * source is closed but stays assigned.
	 */
	protected void OnClosePgDlg(boolean bTimeOut,  String errMessage) {
		try {
			String szMsg = "";
			
			if (alertDialog != null) { //already exist dialog. do nothing.
				return;
			} else {
				alertDialogBuilder = new AlertDialog.Builder(this);
				
				alertDialogBuilder.setCancelable(true);
				alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						alertDialog = null;
					}
				});
				alertDialog = alertDialogBuilder.setMessage(szMsg + errMessage).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
						alertDialog = null;
					}
				}).show();
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (!bLoginOK && source != null) {
			source.disconnect();
		}
	}
	
	/**
	 * Converts one page of already parsed records into EventItems appended to mEventList, then
	 * schedules updateUI. Unlike MakeLogList it does not filter by req_EventType, and it returns
	 * at once if the source has already been closed.
	 */
	public void MakeLogList_Ex(ArrayList<EventItem_Ex> logs, long lastID) {
		if (source == null) {
			return;
		}
		
		int count = logs.size();

        // mEventList keeps earlier pages, so "more" results are appended; updateUI refills the
        // shown list on the UI thread, and ClearLogData empties both for a new search.

        boolean getTime = true;
        int ID = 0;
        for(int i=0; i<count; i++){
            finUpdate_ListItem = false;
            EventItem_Ex eLog = logs.get(i);
            EventItem eItem = new EventItem();
            // m_ID counts every record of this call, kept or not, and restarts at 0 for each page.
            eItem.m_ID = ID;
            eItem.m_LogClass = (byte)eLog.nMajor;
            eItem.m_LogType = (byte)eLog.nMinor;
            
            // Major 2 with minor 1–4 is mapped to the sensor, motion, video loss and disk full
            // codes; any other pair keeps its minor as the type.
            if (eLog.nMajor == 2 && eLog.nMinor == 1) {
            	eItem.m_LogType = (byte) nEventType.eMF_EVNT_SENSOR;
            } else if (eLog.nMajor == 2 && eLog.nMinor == 2) {
            	eItem.m_LogType = (byte) nEventType.eMF_EVNT_MOTION;
            } else if (eLog.nMajor == 2 && eLog.nMinor == 3) {
            	eItem.m_LogType = (byte) nEventType.eMF_EVNT_VLOSS;
            } else if (eLog.nMajor == 2 && eLog.nMinor == 4) {
            	eItem.m_LogType = (byte) nEventType.eMF_EVNT_DISKFULL;
            }
            
            eItem.m_Info = eLog.nChannel;
            eItem.m_Info2 = eLog.zInfo2;
            
            // A record is kept only when its type equals both constants of one pair; otherwise
            // isFind is false, and the record is still decoded but not added.
            boolean isFind = true;
            if(eItem.m_LogType == oEventType.eOMF_SYS_DISKFAIL && eItem.m_LogType == nEventType.eMF_EVNT_DISKFULL) {
                eItem.m_ch = 0;
                
            } else if (eItem.m_LogType == oEventType.eOMF_EVNT_SENSOR && eItem.m_LogType == nEventType.eMF_EVNT_SENSOR) {
            	eItem.m_ch = eItem.m_Info;
                
            } else if (eItem.m_LogType == oEventType.eOMF_EVNT_MOT && eItem.m_LogType == nEventType.eMF_EVNT_MOTION) {
                eItem.m_ch = eItem.m_Info;
                
            } else if (eItem.m_LogType == oEventType.eOMF_EVNT_VIDLOSS && eItem.m_LogType == nEventType.eMF_EVNT_VLOSS) {
            	eItem.m_ch = eItem.m_Info;
            	Log.i(DEBUG_TAG, "Event From " + eItem.m_ch);
                
            } else if (eItem.m_LogType == oEventType.eOMF_EVNT_POS && eItem.m_LogType == nEventType.eMF_EVNT_POS) {
                eItem.m_ch = eItem.m_Info;
                Log.i(DEBUG_TAG, "Event From " + eItem.m_ch);
                
            } else {
                isFind = false;
            }
            
            eItem.m_Data[0] = eLog.nData0;
            eItem.m_Data[1] = eLog.nData1;
            eItem.m_Data[2] = eLog.nData2;
            eItem.m_Data[3] = eLog.nData3;
            
            eItem.m_User = eLog.szManager;

            int date = eLog.nDate;
            int time = eLog.nTime;
            
            // nDate and nTime are decimal-packed: time 140309 splits into hh 14, mn 3 and ss 9,
            // and a yyyymmdd date splits the same way into year, month and day.
            eItem.m_yy = date / 10000;
            eItem.m_mm = (date % 10000) / 100;
            eItem.m_dd = (date % 10000) % 100;
            eItem.m_hh = time / 10000;
            eItem.m_mn = (time % 10000) / 100;
            eItem.m_ss = (time % 10000) % 100;
            
			Log.i(DEBUG_TAG, "Ma = " + eItem.m_LogClass 
					+ " Mi = " + eItem.m_LogType 
					+ " Event Time ["
					+ eItem.m_yy + eItem.m_mm + eItem.m_dd + "/"
					+ eItem.m_hh + ":"
					+ eItem.m_mn + ":"
					+ eItem.m_ss + "]");
            
        	// The first kept record of this call sets mEventList's own date and time fields; each
        	// later page overwrites them with its own first record.
        	if (isFind) {
				if (getTime) {
					mEventList.m_ss = eItem.m_ss;
					mEventList.m_mn = eItem.m_mn;
					mEventList.m_hh = eItem.m_hh;
					mEventList.m_dd = eItem.m_dd;
					mEventList.m_mm = eItem.m_mm;
					mEventList.m_yy = eItem.m_yy;
					getTime = false;
				}
				mEventList.Add(eItem);
			}

            ID++;
        }
        // The total across all pages so far, which refreshEList compares against.
        mEventList.m_Cnt_Total = mEventList.getCount();
		runOnUiThread(updateUI);
		return;
	}

	/**
	 * Parses a raw buffer of fixed 130-byte records. Reading is bounded by the smaller of elen and
	 * the array length, so a trailing partial record is ignored.
	 */
	public void MakeLogList(byte[] evtBfr, int elen) {
		int i = 0;
		int ID = 0;
		if (source == null) {
			return;
		}
		if (evtBfr == null) {
			return;
		}

		// one record: class(1) + type(1) + info(4) + serial(32) + data(16) + manager(32) + time(24) + reserved(20)
		final int recordSize = 130;
		int limit = Math.min(elen, evtBfr.length);

        boolean getTime = true;
		while ( i >= 0 && i + recordSize <= limit ) {
            finUpdate_ListItem = false;
			
			EventItem eItem = new EventItem();
			eItem.m_ID = ID;
			// Offsets within a record: class 0, type 1, info 2–5, serial 6–37, data 38–53, manager
			// 54–85, time 86–109, reserved 110–129.
			eItem.m_LogClass = evtBfr[i++];									//MAjor
			eItem.m_LogType = evtBfr[i];									//Minor
			i++;
			// Only the first byte of the four-byte info field is read.
			eItem.m_Info = evtBfr[i];	   									//Channel (넘어 올 ID)
			i += 4;
			try {
				eItem.m_Info2 = new String(evtBfr, i, 32, "EUC-KR");	//Serial	
				i+=32;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}	
			
			boolean isFind = true;
			
			// Each type pair also applies the spinner filter: 0 keeps everything, and otherwise
			// only the matching position keeps the record (4 disk full, 3 video loss, 2 motion, 1
			// sensor). POS records are kept whatever the filter.
			if(eItem.m_LogType == oEventType.eOMF_SYS_DISKFAIL && eItem.m_LogType == nEventType.eMF_EVNT_DISKFULL){
				eItem.m_ch = 0;

				if (req_EventType == 0 || req_EventType == 4) {
					isFind = true;
				} else {
					isFind = false;
				}

			} else if(eItem.m_LogType == oEventType.eOMF_EVNT_VIDLOSS && eItem.m_LogType == nEventType.eMF_EVNT_VLOSS){
				int nCh = connInfo.chMax;
				// channel is taken from the highest set bit of the mask
				for(int ch = 0; ch < nCh; ch++){
					// Example: with chMax 4 and info 6 (bits 1 and 2 set), m_ch ends as 2.
					if( (eItem.m_Info & (1 << ch)) > 0 ){
						eItem.m_ch = ch;
						Log.i(DEBUG_TAG, "Event From " + eItem.m_ch);
					}
				}
				
				if (req_EventType == 0 || req_EventType == 3) {
					isFind = true;
				} else {
					isFind = false;
				}
					
			} else if(eItem.m_LogType == oEventType.eOMF_EVNT_MOT && eItem.m_LogType == nEventType.eMF_EVNT_MOTION ){
				eItem.m_ch = eItem.m_Info;
				if (req_EventType == 0 || req_EventType == 2) {
					isFind = true;
				} else {
					isFind = false;
				}
					
			} else if(eItem.m_LogType == oEventType.eOMF_EVNT_SENSOR && eItem.m_LogType == nEventType.eMF_EVNT_SENSOR ){
				eItem.m_ch = eItem.m_Info;
				if (req_EventType == 0 || req_EventType == 1) {
					isFind = true;
				} else {
					isFind = false;
				}
					
			} else if(eItem.m_LogType == oEventType.eOMF_EVNT_POS && eItem.m_LogType == nEventType.eMF_EVNT_POS){
				eItem.m_ch = eItem.m_Info;
				Log.i(DEBUG_TAG, "Event From " + eItem.m_ch);
			} else {
				isFind = false;
			}
			
			// Four data words, read by NetworkUtil.byteArrayToInt at record offsets 38, 42, 46 and
			// 50.
			eItem.m_Data[0] = NetworkUtil.byteArrayToInt(evtBfr, i); i+=4;
			eItem.m_Data[1] = NetworkUtil.byteArrayToInt(evtBfr, i); i+=4;
			eItem.m_Data[2] = NetworkUtil.byteArrayToInt(evtBfr, i); i+=4;
			eItem.m_Data[3] = NetworkUtil.byteArrayToInt(evtBfr, i); i+=4;
			
			try {
				eItem.m_User = new String(evtBfr, i, 32, "EUC-KR");	// MANAGER
				i+=32;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// Six time fields of four bytes each, ordered from seconds to year; only the first
			// byte of each is used.
			eItem.m_ss = evtBfr[i]; i+=4;
			eItem.m_mn = evtBfr[i]; i+=4;
			eItem.m_hh = evtBfr[i]; i+=4;
			eItem.m_dd = evtBfr[i]; i+=4;
			eItem.m_mm = evtBfr[i]; i+=4;
			eItem.m_yy = evtBfr[i]; i+=4;
			
			// The stored month is zero-based and the year counts from 1900, so a stored month 4
			// becomes 5 and a stored year 100 becomes 2000.
			eItem.m_mm++;		//실제로는 Original + 1도 있다.
			eItem.m_yy+=1900;	//실제로는 Original + 1900도 있다.
			
			// Skips the 20 reserved bytes, ending at offset 130, where the next record starts.
			i += 12;
			i += 8;
	
        	if (isFind) {
				if (getTime) {
					mEventList.m_ss = eItem.m_ss;
					mEventList.m_mn = eItem.m_mn;
					mEventList.m_hh = eItem.m_hh;
					mEventList.m_dd = eItem.m_dd;
					mEventList.m_mm = eItem.m_mm;
					mEventList.m_yy = eItem.m_yy;
					getTime = false;
				}
				mEventList.Add(eItem);
			}
			

            ID++;
		}
        mEventList.m_Cnt_Total = mEventList.getCount();
		runOnUiThread(updateUI);
		return;
	}
	
	/**
	 * Maps a type code to its display text, checking older and newer constants in the same branch.
	 * The first matching branch wins, and unknown codes give an empty string. ch is appended only
	 * for sensor, motion, video loss and POS.
	 */
	public String FindLogString(int minor, int ch) {
		if(minor == oEventType.eOMF_SYS_START || minor == nEventType.eMF_SYS_START ){
			return getString(R.string.sys_start);
		} else if(minor == oEventType.eOMF_SYS_END || minor == nEventType.eMF_SYS_END){
			return getString(R.string.sys_end);
		} else if(minor == oEventType.eOMF_SYS_RESTART || minor == nEventType.eMF_SYS_RESTART ){
			return getString(R.string.sys_restart);
		} else if(minor == oEventType.eOMF_SYS_PANICBG || minor == nEventType.eMF_SYS_EREC_START ){
			return getString(R.string.sys_erec_start);
		} else if(minor == oEventType.eOMF_SYS_PANICEND || minor == nEventType.eMF_SYS_EREC_END ){
			return getString(R.string.sys_erec_end);
		} else if(minor == oEventType.eOMF_SYS_START_WATCHDOG_REBOOT || minor == nEventType.eMF_SYS_START_WATCHDOG_REBOOT ){
			return getString(R.string.sys_start_watchdog_reboot);
		} else if(minor == oEventType.eOMF_SYS_START_WATCHDOG_RESET || minor == nEventType.eMF_SYS_START_WATCHDOG_RESET ){
			return getString(R.string.sys_start_watchdog_reset);
		} else if(minor == nEventType.eMF_SYS_FACTORY_DEFAULT){
			return getString(R.string.sys_factory_default);
		} else if(minor == oEventType.eOMF_SYS_DISKFAIL || minor == nEventType.eMF_SYS_HDD_RECFAIL ){
			return getString(R.string.sys_hdd_recfail);
		} else if(minor == oEventType.eOMF_SYS_DISKFMAT || minor == nEventType.eMF_SYS_HDD_FORMAT){
			return getString(R.string.sys_hdd_format);
		} else if(minor == nEventType.eMF_SYS_HDD_SMART_WARN){
			return getString(R.string.sys_hdd_smart_warn);
		} else if(minor == oEventType.eOMF_EVNT_SENSOR || minor == nEventType.eMF_EVNT_SENSOR ){
			return getString(R.string.evt_sensor) + " (ch:"+(ch)+")";
		} else if(minor == oEventType.eOMF_EVNT_MOT || minor == nEventType.eMF_EVNT_MOTION ){
			return getString(R.string.evt_mot) + " (ch:"+(ch)+")";
		} else if(minor == oEventType.eOMF_EVNT_VIDLOSS || minor == nEventType.eMF_EVNT_VLOSS ){
			return getString(R.string.evt_vidloss) + " (ch:"+(ch)+")";
		} else if(minor == nEventType.eMF_EVNT_DISKFULL){
			return getString(R.string.evt_diskfull);
		} else if(minor == oEventType.eOMF_EVNT_RECFAIL){
			return getString(R.string.evt_recfail);
		} else if(minor == oEventType.eOMF_EVNT_POS || minor == nEventType.eMF_EVNT_POS ){
			return getString(R.string.evt_pos) + " (ch:"+(ch)+")";
		} else {
			return "";
		}
	}

	/**
	 * With show true, any open progress dialog is replaced by a new non-cancelable spinner; with
	 * show false, the dialog is dismissed and dropped. Hiding when no dialog exists throws a
	 * NullPointerException that the catch absorbs and prints.
	 */
	public void showProgressiveMsg(String message, boolean show) {
		try {
			if (show == true) {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(this);
				}

				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(message);
				progressDialog.setCancelable(false);
				progressDialog.show();
			} else {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
