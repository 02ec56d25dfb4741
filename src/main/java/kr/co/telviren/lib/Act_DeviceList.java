/*
 * Lists the saved recorder sites from the app database and shows a popup menu for the tapped row,
 * which can open live view, editing, deletion, the event list or a recording search. A recording
 * search runs on this screen before any new screen opens. checkP2P resolves a direct or P2P route,
 * connect opens a NetCore packet source, and SourceCallback moves through the replies: bypass,
 * device info, search info, first recording time, then last recording date-time.
 * showSearchCalendar passes the collected range to the calendar screen, and disconnect then closes
 * the source and the relay. Network callbacks hand work to the UI thread through the two handlers,
 * and connInfo, dvr_id, bTrytoP2P and the m_n range fields are shared between the menu code and
 * those callbacks.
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
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fnsys.mprms.lib.FNRelayServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import kr.co.telviren.lib.codec.error.mFocusError;
import kr.co.telviren.lib.network.NetCore;
import kr.co.telviren.lib.source.AudioPacket;
import kr.co.telviren.lib.source.POSPacket;
import kr.co.telviren.lib.source.PacketSource;
import kr.co.telviren.lib.source.PacketSource_Listener;
import kr.co.telviren.lib.source.VideoPacket;

public class Act_DeviceList extends ParentActivity 
{
	public ArrayList<DeviceInfo> DeviceList;
	private DeviceListViewAdapter adapter;
	protected AppMain app;
	private ProgressDialog progressDialog; 
	private boolean bPause = false;
	/**
	 * Index of the row picked in onItemClick; -1 means none has been picked, and the delete and
	 * modify actions return early on it.
	 */
	private int curPos = -1;
	private PopupWindow popupWindow = null;
	private AlertDialog dlgDateTimePicker = null;
	/**
	 * Id of the site being searched; it is set by the search action, sent with the calendar
	 * intent, used by the P2P retry when saving the switched type, and reset to -1 on every
	 * resume.
	 */
	private int dvr_id = -1;
	private AlertDialog alertDialog = null;
	private AlertDialog.Builder alertDialogBuilder = null;
	private PacketSource paketSource = null;
	/**
	 * Connection settings for the current search; checkP2P may rewrite its address and port to the
	 * local relay endpoint, and recvLogin replaces it with the device's reply.
	 */
	private DeviceInfo connInfo;
	private int connecttype = 0;
	/**
	 * Flipped by each P2P call of checkP2P. True after the first attempt lets recvError retry once
	 * with the other P2P type; false after that retry makes a second failure report instead.
	 * disconnect clears it.
	 */
	private boolean bTrytoP2P	= false;
	/**
	 * Device id kept so a retry can put it back into siteIP, which checkP2P replaced with the
	 * loopback address.
	 */
	private String P2PUID	= "";
	/**
	 * Static, so one relay is shared by every instance of this screen; disconnect stops it and
	 * sets it back to null.
	 */
	public static FNRelayServer mRelay = null;
	public final static String DEBUG_TAG = "[Act_Monitor]";
	private String strErrmsg = "";
	/**
	 * Both handlers are built with the activity object on the main thread, so runnables posted
	 * from the packet source callbacks run on the UI thread.
	 */
	private Handler mErrorHandler = new Handler();
	private Handler mUIHandler = new Handler();

	/*-------------------------------------------------------------------
	 * Recv Calendar data	기기별 검색 달력 수신 데이터 
	 * -------------------------------------------------------------------*/	
	public boolean[] mCalendarRecDate = new boolean [32];
	/**
	 * Search range packed as decimal digits, dates as yyyyMMdd and times as HHmmss. The callbacks
	 * fill it and the calendar intent carries it; the search action zeroes all four values before
	 * connecting.
	 */
	private int m_nFirstDate  = 0;
	private int m_nFirstTime  = 0;
	private int m_nLatestDate = 0;
	private int m_nLatestTime = 0;
	/**
	 * Set in onDestroy so a late callback opens neither the calendar nor a toast for a closing
	 * screen.
	 */
	private boolean mbTerminate = false;

	/**
	 * Row view whose name is highlighted, kept so its colour can be set back to white later.
	 */
	private View prev_view = null;
	/**
	 * Checked by the back key and onStop to decide whether disconnect must run; only the
	 * last-recording callback sets it true, and disconnect clears it.
	 */
	private boolean mbConnected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);   
        
        app = ((AppMain)getApplication());
        app.openDB();
        
        DeviceList = new ArrayList<DeviceInfo>();
        
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Portrait is requested above, but the layout is still chosen from the configuration in
		// effect at creation.
		if(this.getResources().getConfiguration().orientation == 
				Configuration.ORIENTATION_PORTRAIT)
		    setContentView(R.layout.actx_list_port);
		else
		    setContentView(R.layout.actx_list_land);
        
		setAutoSleep();
		
        // The adapter holds the same list object as DeviceList, so onResume and delete refresh the
        // rows by refilling that list and calling notifyDataSetChanged.
        adapter = new DeviceListViewAdapter(this,R.layout.devicelistitem,DeviceList);
        
        ListView condition_list = (ListView)findViewById(R.id.device_list);
        condition_list.setAdapter(adapter);
        
        condition_list.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
				
				// A tap while the menu is open only closes the menu and resets the earlier row's
				// colour, so opening a menu for another row takes a second tap.
				if(popupWindow != null && popupWindow.isShowing())
				{
					popupWindow.dismiss();
					popupWindow = null;
					
					if(prev_view!=null)
					{
			        	TextView tv = (TextView)prev_view.findViewById(R.id.tvName);
			        	tv.setTextColor(Color.parseColor("#ffffff"));        		
					}
			        
					return;
				}
				
				// onClick reads curPos to know which site the menu acts on; the tapped name turns
				// orange while the menu is shown at screen centre.
				curPos = pos;				
				
	        	TextView tv = (TextView)v.findViewById(R.id.tvName);
	        	tv.setTextColor(Color.parseColor("#db3f01"));        	
				
				LayoutInflater inflater = (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
				View vi = inflater.inflate(R.layout.dvr_menu, null);

				popupWindow = new PopupWindow(vi,
						LayoutParams.WRAP_CONTENT, 
						LayoutParams.WRAP_CONTENT);
				popupWindow.showAtLocation(vi,Gravity.CENTER, 0, 0);
				
				prev_view = v;
			}});        
    }
    
    /**
     * The USE_AUTO_SLEEP preference, false by default, sets the screen flag: true clears
     * FLAG_KEEP_SCREEN_ON so the device may sleep, and false keeps the screen on. It runs at
     * creation and on every resume, so a change made in settings applies on return.
     */
    public void setAutoSleep()
    {
    	Context context = getApplicationContext();
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    	if(pref.getBoolean("USE_AUTO_SLEEP", false))
    	{	
    		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
    	}
    	else 
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }      
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	// Back finishes the screen only when no date picker is held and no search is marked
    	// connected; otherwise it ends the connection and closes the picker and menu, leaving the
    	// screen open.
    	if (keyCode == KeyEvent.KEYCODE_BACK) 
    	{
    		if (dlgDateTimePicker == null && mbConnected == false)
    			finish();
    		
    		if(mbConnected == true)
    			disconnect();

			if(dlgDateTimePicker != null)
			{
				try
				{
					if(dlgDateTimePicker.isShowing())
						dlgDateTimePicker.dismiss();
				}	
				catch(Exception e)	{ e.printStackTrace();}

				dlgDateTimePicker = null;
			}

			if(popupWindow!=null)
				popupWindow.dismiss();	
    	}
    	return false;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	super.onConfigurationChanged(newConfig);
    	
    	// With no row ever picked there is nothing to close; otherwise any menu is dismissed and
    	// forgotten on a configuration change.
    	if(curPos == -1) return;
    	
		if(popupWindow != null)
			popupWindow.dismiss();
    	
		popupWindow = null;
    }    

    @Override
    protected void onPause() 
    {
    	bPause = true;
    	super.onPause();
    }

    @Override
    protected void onStop() 
    {
    	// Leaving the screen ends a marked connection and closes the picker and menu; a search
    	// still connecting is ended in onDestroy.
    	bPause = true;

		if(mbConnected == true)
			disconnect();

		if(dlgDateTimePicker != null)
		{
			try
			{
				if(dlgDateTimePicker.isShowing())
					dlgDateTimePicker.dismiss();
			}	
			catch(Exception e)	{ e.printStackTrace();}

			dlgDateTimePicker = null;
		}


    	if(popupWindow!=null && popupWindow.isShowing())
    		popupWindow.dismiss();

    	super.onStop();
    }    
    
    @Override
    protected void onDestroy() 
    {
    	mbTerminate = true;
    	// A search still connecting has not set mbConnected, so onStop left its session and relay
    	// open; they end here with the screen.
    	disconnect();
    	app.closeDB();
    	super.onDestroy();
    }    
    
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	bPause = false;
    	
        // Sites are reloaded from the database on every resume, so sites added, edited or deleted
        // on other screens appear; dvr_id is reset because no search is active.
        app.openDB();
        DeviceList.clear();
        app.db.readDB();
        DeviceList.addAll(app.db.DeviceList.DeviceList);
        adapter.notifyDataSetChanged();
        setAutoSleep();
        dvr_id = -1;
    }
    
    public void onClickFooterAddSite(View v)
    {
 		Intent intent = new Intent(getApplicationContext(), Act_AddDVR.class);
		startActivity(intent);
    }

    public void onClickFooterPushPage(View v)
    {
 		Intent intent = new Intent(getApplicationContext(), Act_Push_List.class);
		startActivity(intent);
    }    
    
    public void onClickFooterSetting(View v)
    {
        Intent intent = new Intent(getApplicationContext(), Act_Setting.class);
        startActivity(intent);
    }
    
    public void onClick(View v) 
    {
    	// Stays true for actions that leave the row, so the name colour is reset at the end;
    	// delete and unmatched views leave the highlight in place.
    	boolean bListColor = true;
    	
    	if(v.getId() == R.id.bt_cancel)
    	{
    		popupWindow.dismiss();    		
    	}
    	else
    	if(v.getId() == R.id.bt_del)
    	{
    		if(curPos == -1) return;
    		
    		popupWindow.dismiss();	

    		try 
    		{
    			// Only one confirmation dialog is allowed at a time. The listeners below clear
    			// alertDialog on OK, Cancel or back, so the next delete can ask again.
    			if(alertDialog != null)
    				return;

    			alertDialogBuilder = new AlertDialog.Builder(this); 

    			alertDialogBuilder.setCancelable(true);
    			alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
    				public void onCancel(DialogInterface dialog) {
    					alertDialog = null;
    				}
    			});

    			alertDialog = alertDialogBuilder
    			.setMessage(getString(R.string.msg_confirm_del_site))
    			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					
    					// Deletes by the row's stored site id, then rereads the database and
    					// refills the shared list so the row disappears.
    					app.db.delete(DeviceList.get(curPos).id);
    					
    			        app.db.readDB();
    			        DeviceList.clear();
    			        DeviceList.addAll(app.db.DeviceList.DeviceList);
    			        adapter.notifyDataSetChanged();
    					
    					alertDialog.dismiss();
    					alertDialog = null;
    					// The highlighted view may belong to the removed row, so it is dropped
    					// rather than recoloured.
    					prev_view = null;
    				}
    			})
    			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					alertDialog.dismiss();
    					alertDialog = null;
    				}
    			}).show();
    		} 
    		catch (Exception e) {}    		

    		bListColor = false;
    	}
    	else
	    if(v.getId() == R.id.bt_modefy)
	    {	    	
	    	if(curPos == -1) return;
	    	
    		popupWindow.dismiss();

	 		Intent intent = new Intent(getApplicationContext(), Act_AddDVR.class);
	 		// MODIFYMODE and DVRID tell Act_AddDVR which stored site to edit.
	 		intent.putExtra("MODIFYMODE", true);
	 		intent.putExtra("DVRID", DeviceList.get(curPos).id);
			startActivity(intent);
	    }
    	else
		if(v.getId() == R.id.bt_live)
    	{
    		popupWindow.dismiss();    		

	 		Intent intent = new Intent(getApplicationContext(), Act_Monitor.class);
	 		// Live view receives the play mode and the site id.
	 		intent.putExtra("PLAYMODE", Lib_Play_Mode.LIVEMODE);
	 		intent.putExtra("DVRID", DeviceList.get(curPos).id);
			startActivityForResult(intent, 0);
    	}
    	else
		if(v.getId() == R.id.bt_vodsearch)
    	{
    		popupWindow.dismiss(); 
    		
    		dvr_id  = DeviceList.get(curPos).id; 
    		
     		// checkP2P must run before connect because it may swap the stored address for the
     		// loopback relay endpoint and port that connect then uses.
     		connInfo = app.db.DeviceList.getDVR(dvr_id);
     		
    		/*----------------------------------------
    		 *  P2P 접속 
    		 *----------------------------------------*/
    		checkP2P(connInfo.siteIP);
    		
    		// The range is zeroed so values from an earlier search do not carry into this one;
    		// recvRecTime and recvLastRecDateTime fill it again.
    		m_nFirstDate = 0;
    		m_nFirstTime = 0;
    		m_nLatestDate = 0;
    		m_nLatestTime = 0;
    		
    		connect(true);
    	}
    	else
		if(v.getId() == R.id.bt_event)
    	{
    		popupWindow.dismiss();   		
    		
 	 		Intent intent = new Intent(getApplicationContext(), Act_EventList.class);
	 		intent.putExtra("DVRID", DeviceList.get(curPos).id);
			startActivity(intent);
    	}
    	else
    		bListColor = false;

    	if(bListColor == true && prev_view!=null)
    	{
        	TextView tv = (TextView)prev_view.findViewById(R.id.tvName);
        	tv.setTextColor(Color.parseColor("#ffffff"));    		    		
    	}
    }

    
    /*---------------------------------------------------------------
     * Device Adapter
     *---------------------------------------------------------------*/    
    public class DeviceListViewAdapter extends ArrayAdapter<DeviceInfo>
    {
    	/**
    	 * Row layout id, inflated when there is no recycled view.
    	 */
    	private int rId;
    	private List<DeviceInfo> list;
    	
    	public DeviceListViewAdapter(Context context, int rId, List<DeviceInfo> list) 
    	{
    		super(context, rId, list);
    		this.list = list;
    		this.rId = rId;
    	}
    	
    	@Override
    	public int getCount()
    	{
    		return list.size();
    	}
    	
    	@Override
    	public View getView(final int position, View convertView, ViewGroup parent)
    	{
    		View v = convertView;
    		
    		// A view is inflated only when the list has none to recycle; each row shows just the
    		// site name.
    		if(v == null)
    		{
    			LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
    			v = inflater.inflate(rId, null);
    		}
    		
        	TextView tv = (TextView)v.findViewById(R.id.tvName);
        	tv.setText(list.get(position).siteName);
    		
    		return v;
    	}
    }
    
    /*---------------------------------------------------------------
     * SourceCallback
     *---------------------------------------------------------------*/    
    public class SourceCallback implements PacketSource_Listener
    {
		@Override
		public void recvError(mFocusError e) 
		{
			// Maps connection and login error codes to message strings; other codes leave
			// strErrmsg unchanged.
			switch(e.code)
			{ 
				case mFocusError.ERROR_SOCKET_CREATION_FAIL:
				case mFocusError.ERROR_STREAM_CREATION_FAIL:
					strErrmsg = getString(R.string.error_conn_fail);
					break;
				
				case mFocusError.ERROR_SOCKET_CLOSE:
		        	strErrmsg = getString(R.string.error_network_error);
					break;
					
				case mFocusError.ERROR_LOGIN_FAIL:
		        	strErrmsg = getString(R.string.error_conn_refuse);
					break;
					
				case mFocusError.ERROR_LOGIN_FAIL_UNREGISTERED_USER:
		        	strErrmsg = getString(R.string.error_login_user_id);
					break;
					
				case mFocusError.ERROR_LOGIN_FAIL_INCORRECT_PW:
		        	strErrmsg = getString(R.string.error_login_user_pwd);
					break;
			}
			// The retry-or-report decision runs on the UI thread because it touches the database,
			// dialogs and a new connection.
			mErrorHandler.post(new Runnable(){
				public void run() 
		        {
			        Log.d("[ACT_MON]","### connecttype = " + connecttype + "  ### bTrytoP2P = " + bTrytoP2P);
				        
		        	// On the first P2P failure, p2pType swaps between 1 and 2, the device id goes
		        	// back into siteIP, the change is saved, and a new connection starts. For
		        	// example, a failure with type 1 stores type 2; checkP2P then uses
		        	// startService and flips bTrytoP2P to false, so a second failure takes the
		        	// else branch, which shows the failure toast and disconnects.
		        	if(bTrytoP2P)
		        	{
		        		if(connInfo.p2pType == 1)
		        			connInfo.p2pType = 2;
		        		else
		        		if(connInfo.p2pType == 2)
		        			connInfo.p2pType = 1;
		        			
		        		connInfo.siteIP = P2PUID;
			        	app.db.modify(dvr_id, 
			        				  connInfo.siteName, 
			        				  connInfo.siteIP, 
			        				  connInfo.sitePort, 
			        				  connInfo.userID, 
			        				  connInfo.userPW,
			        				  connInfo.webPort,
			        				  connInfo.p2pType);	            
		        		
		        		checkP2P(P2PUID);
		        		connect(true);
		        	}
		        	else
		        	{
		        		showSearchCalendar(false);
		        		disconnect();
		        	}
		        }
			});	
		}		

		@Override
		public void recvConnect(boolean bSuccess) {
			// A successful connect starts the exchange with requestBypass; the device info reply
			// later triggers the search info request.
			if(bSuccess)
				paketSource.requestBypass();			
		}

		@Override
		public boolean recvLogin(DeviceInfo devInfo) 
		{
			// Keeps the device info from login and accepts it by returning true.
			connInfo = devInfo;
			return true;
		}

		@Override
		public void recvLastRecDateTime(final int endDate, final int endTime) 
		{
			m_nLatestDate = endDate;
			m_nLatestTime = endTime;

			// When the device reports zero for both values, the current clock is used instead. The
			// time packs as hour*10000 + minute*100 + second, so 14:07:09 gives 140709. The date
			// packs as year*10000 + month*100 + day, with +1 because Calendar months start at
			// zero.
			if((m_nLatestDate == 0) && (m_nLatestTime == 0)) 
			{
				Calendar cal = Calendar.getInstance();
				int nYear        = cal.get(Calendar.YEAR);
				int nMonth       = cal.get(Calendar.MONTH) + 1;
				int nDay         = cal.get(Calendar.DATE);
				int nHour        = cal.get(Calendar.HOUR_OF_DAY);
				int nMin         = cal.get(Calendar.MINUTE);
				int nSecond      = cal.get(Calendar.SECOND);

				m_nLatestDate = nYear*10000 + nMonth*100 + nDay;
				m_nLatestTime = nHour*10000 + nMin*100 + nSecond;
			}		

			Log.i(DEBUG_TAG, "### recvRespLastRecDateTime #### ST["+m_nFirstDate+"/"+m_nFirstTime+"] / ET["+m_nLatestDate+"/"+m_nLatestTime+"]");

			// On the UI thread the calendar opens with the collected range and then the session
			// closes; the intent has already captured the values.
			mUIHandler.post(new Runnable() 
			{
				public void run() {
					showSearchCalendar(true);
					mbConnected = true;
					disconnect();
				}
			});			
		}

		@Override public void recvRespDeviceRegCheck(boolean bRegistered) {
		}

		@Override
		public void recvRespDeviceAttach(boolean bSuccess) 
		{
		}
		
		@Override
		public void recvRespDeviceDetach(boolean bSuccess) 
		{
		}		

		@Override
		public void recvDeviceInfo(int ptzMask) 
		{
			// The search info request is sent from the UI thread, not from inside the callback.
			mUIHandler.post(new Runnable() 
			{
				public void run() {
					paketSource.requestSearchInfo();
				}
			});	
		}
				
		@Override
		public void recvEventLog(byte[] evtBfr, int elen) 
		{
		}
		
		@Override
		public void recvEventLog_Ex(ArrayList<EventItem_Ex> logs, long lastLogID) {
		}	
		
		@Override
		public void recvPortableRecSetup(byte ch,byte onOff) 
		{
		}
		
		@Override
		public void recvPortableChMsk(int totCh, int[] recAbleCh,
				int ch, String key) 
		{
		}		
				
		@Override
		public void recvRespOpenCH(int chID, boolean bSuccess) {
		}

		@Override
		public void recvRespCloseCH(int chID) 
		{
		}
		
		@Override
		public void recvPOSPacket(POSPacket packet) 
		{
		}
		
		@Override
		public void recvAPacket(AudioPacket packet) 
		{
		}
		
		@Override
		public void recvVPacket(VideoPacket packet) 
		{
		}
		
		@Override
		public void recvRespPlayNormal(int result) 
		{
		}

		@Override
		public void recvRespPlayFast(int result) 
		{
		}


		@Override
		public void recvVODTransCtrl(int ctrl) {
		}

		@Override
		public void recvRespRelayInfo(byte relayCnt, byte[] relayInfo) 
		{
		}
		
		@Override
		public void recvRespRelaySet(boolean bSuccess) {
			
			Log.i(DEBUG_TAG, "recvRespRelaySet() ");
		}		
		
		@Override
		public void recvRecDate(boolean[] bRecDateList) 
		{
			// Clears all 32 slots, then copies the device's first 31 flags, leaving slot 31 false;
			// bRecDateList must hold at least 31 entries.
			Arrays.fill(mCalendarRecDate, Boolean.FALSE);
			for(int i=0; i<31; i++)
				mCalendarRecDate[i] = bRecDateList[i];		

			Vector<boolean[]> v = new Vector<boolean[]>();
			v.add(mCalendarRecDate);
		}

		@Override
		public void recvRecTime(int recTime, boolean bfirst) 
		{
			// A first reply is multiplied by 100 to add two zero digits (1230 becomes 123000) and
			// becomes the first time. The oldest date is then fetched, today packed as yyyyMMdd
			// becomes a provisional latest date, and the last date-time request follows. A later
			// reply only sets the latest time.
			if(bfirst) {
				m_nFirstTime = recTime * 100;

				m_nFirstDate = paketSource.requestOldestRecDate();				

				Calendar cal = Calendar.getInstance();
				String dateString = String.format("%04d%02d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));				
				m_nLatestDate = Integer.valueOf(dateString);
				
				if(paketSource != null)	paketSource.requestLastRecDateTime();
			}else {
				m_nLatestTime = recTime;
			}
		}
		
		@Override
		public void recvRespRandomSearch(int ch) 
		{
		}
    }
    
    /*-------------------------------------------------------------------
	 * Connect
	 * -------------------------------------------------------------------*/	
	protected void connect(boolean bShowMsg)
	{
		// Any earlier source is closed and replaced, so each search gets a new NetCore with a
		// fresh SourceCallback.
		if(paketSource != null)
		{
			paketSource.disconnect();
			paketSource = null;
		}
		
		paketSource = new NetCore();
		paketSource.setListener(new SourceCallback());
		
		if(bShowMsg)
			showProgressiveMsg(getString(R.string.req_rec_data),true);				

		// If connect fails at once, the spinner closes, the failure toast shows, and the relay and
		// source are released; otherwise results arrive through the callbacks.
		if(!paketSource.connect(connInfo))
		{
			showSearchCalendar(false);
			
			disconnect();
			paketSource = null;
		}		
	}	
	
	public void showProgressiveMsg(String msg,boolean flag)
	{
    	try
    	{
    		// Showing replaces any open dialog with a new non-cancelable spinner; hiding with no
    		// dialog open throws, and the handler below catches it.
    		if(flag)
    		{
    			if(progressDialog!=null)
    			{
    				progressDialog.dismiss();
    				progressDialog = null;
    			}
    			
    			if(progressDialog == null)
    				progressDialog = new ProgressDialog(this);
    			
    			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    			progressDialog.setMessage(msg);
    			progressDialog.setCancelable(false);
    			progressDialog.show();
    		}
    		else
    		{
    			progressDialog.dismiss();
    			progressDialog = null;
    		}
    	}
    	catch(Exception e) 
    	{
    		e.printStackTrace();
    	}
	}	
    
    public void checkP2P(String szUid)
    {
    	if(szUid.contains("."))
    	{
    		connecttype = 0;
    	}
    	else
        if(szUid.length()==20 || szUid.length()==22)
        {
        	FNRelayServer.InitP2PAgent(4); 
        	if(mRelay == null) mRelay = new FNRelayServer();
        	
    		connInfo.siteIP = "127.0.0.1";
    		
    		switch(connInfo.p2pType)
    		{
    			case 0:
    				break;

    			case 1:
    				connInfo.sitePort = mRelay.startService2(szUid, 10000, false, 0);
    				P2PUID	= szUid;
    				if(bTrytoP2P==false)
    					bTrytoP2P = true;
    				else
    					bTrytoP2P = false;				
    				break;	        			
    				
    			case 2:
    				connInfo.sitePort = mRelay.startService(szUid, 10000);
    				P2PUID	= szUid;
    				if(bTrytoP2P==false)
    					bTrytoP2P = true;
    				else
    					bTrytoP2P = false;
    				break;
    		}
        }
    	else
    	{
    		connecttype = 0;
    	}
    }
    
	protected void disconnect() 
	{
		// The relay is stopped and deinitialised first, then the packet source; any throwable from
		// the source's disconnect is ignored so the flags below are still reset.
		if(mRelay!=null)
		{
			mRelay.stopService();
			FNRelayServer.DeinitP2PAgent();
			mRelay = null;
			Log.d(DEBUG_TAG, "FNRelayServer is deinit");
		}
		
		try 
		{
			if(paketSource!=null) paketSource.disconnect();
		}catch (Throwable e) {}	  

		// Resets the P2P attempt state, so the next search starts with a fresh first try.
		connecttype = 0;
		bTrytoP2P = false;
		mbConnected = false;
	}

	/*-------------------------------------------------------------------
	 * Show 기기별 검색
	 * -------------------------------------------------------------------*/	
	public void showSearchCalendar(boolean bResult) 
	{
		// Does nothing once onDestroy has begun.
		if(mbTerminate) return;
		
		showProgressiveMsg("", false);

		// On failure it only closes the spinner and shows a toast. On success it opens the
		// calendar with the site id and the packed range, sending LATEST_P_DATE and LATEST_P_TIME
		// as 0 and PREV_ACTIVITY as LIST.
		if(bResult == false) 
		{
			showToastMsg(getString(R.string.fail_recv_rec_data));
			return;
		}

		Intent intent = new Intent(getApplicationContext(), Act_SearchCalendar.class);
		intent.putExtra("DVRID", dvr_id);
		intent.putExtra("FIRSTDAY", m_nFirstDate);
		intent.putExtra("FIRSTTIME", m_nFirstTime);
		intent.putExtra("LATESTDAY", m_nLatestDate);
		intent.putExtra("LATESTTIME", m_nLatestTime);
		intent.putExtra("PREV_ACTIVITY", "LIST");
		intent.putExtra("LATEST_P_DATE", 0);
		intent.putExtra("LATEST_P_TIME", 0);
		startActivityForResult(intent, 0);		
	}
    
    protected void showToastMsg(String msg)
    {
    	// Shows the message in a custom toast layout, centred vertically and shifted 50 pixels. A
    	// delayed post cancels it after 1000 ms, so it stays about one second instead of the
    	// LENGTH_SHORT time.
    	LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
    	View layout = inflater.inflate(R.layout.toast_style, null);
		TextView msgTv = (TextView)layout.findViewById(R.id.msg);
		
		final Toast mToast = new Toast(getApplicationContext());
		msgTv.setText(msg);
		mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 50);
	    mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.setView(layout);
		mToast.show();
	    Handler mHandler = new Handler();
	    mHandler.postDelayed(new Runnable() {
	      @Override
	      public void run() {
	        mToast.cancel(); 
	      }
	    }, 1000);	        	  
    }		    

	private boolean checkSearchDT(int searchDate, int searchTime) 
	{
		if((searchDate >= m_nFirstDate) && (searchDate <= m_nLatestDate)) 
		{
			if((searchTime >= m_nFirstTime) && (searchTime <= m_nLatestTime)) return true;
		}
		return false;
	}	
}
