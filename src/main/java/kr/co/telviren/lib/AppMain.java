/*
 * Keeps one process-wide Application instance, reachable through getInstance, that owns the device
 * database and the push-notification database. setNotiInfo stores the fields of an incoming push,
 * adds them to the push database as packed yyyymmdd and hhmmss ints, and then broadcasts the
 * unread count as a launcher badge. checkLastNotice fetches a notice id and title over HTTP, and a
 * group of helpers formats or converts the packed date and time ints. For a device connection,
 * connect installs a NetCore source with a SourceCallback. checkP2P may reroute that connection
 * through a local relay, recvLogin sends the pending record-date request, and recvRecDate turns
 * the reply into a bitmask for the search calendar's handler.
 */
package kr.co.telviren.lib;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.fnsys.mprms.lib.FNRelayServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kr.co.telviren.lib.codec.error.mFocusError;
import kr.co.telviren.lib.network.NetCore;
import kr.co.telviren.lib.source.AudioPacket;
import kr.co.telviren.lib.source.POSPacket;
import kr.co.telviren.lib.source.PacketSource;
import kr.co.telviren.lib.source.PacketSource_Listener;
import kr.co.telviren.lib.source.VideoPacket;

/**
 * The framework builds one Application per process, and the constructor publishes it as myApp.
 */
public class AppMain extends Application{
	public final static String DEBUG_TAG="AppMain";
	
	/**
	 * getInstance returns this, so it is null until the framework has constructed the Application.
	 */
	private static AppMain myApp;
	public DBManager db;
	public DBM_Push push_db;

	/**
	 * checkLastNotice fills noticeID, and it keeps its previous value when the first HTTP request
	 * fails.
	 */
	private int noticeID=0;
	/**
	 * This is set to null before the title request, so it stays null if that request fails.
	 */
	private String lastNotice="";
	private boolean noticeChecked=false;
	
	private String m_DeviceID="";
	private boolean m_bFinish=true;
	private boolean m_bStartByNotification=false;
	
	// Notification String By GCM
	private int m_Noti_YY=0;
	private int m_Noti_MM=0;
	private int m_Noti_DD=0;
	private int m_Noti_HH=0;
	private int m_Noti_MN=0;
	private int m_Noti_SS=0;
	private int m_Noti_CH=0;
	private int m_Noti_Event=0;
	private String m_Noti_Addr="";
	private String m_Noti_Msg="";

	/**
	 * connect replaces this, and disconnect or a failed connect clears it; SourceCallback calls
	 * into whatever source is current.
	 */
	private PacketSource source=null;
	private DeviceInfo Dev_Info;
	private boolean bLoginOK = false;

	// 에러 메시지
	private String errmsg="";

	// P2P 관련
	private String P2PUID = "";
	/**
	 * connecttype 1 means checkP2P chose the relay path, and recvError retries only in that case.
	 */
	private int connecttype = 0;
	/**
	 * Each P2P setup in checkP2P flips this value, so an error retries the relay once and the
	 * retry's own failure does not retry again.
	 */
	private boolean bTrytoP2P = false;
	public static FNRelayServer mRelay = null;

	/**
	 * This is set to 201, the same code that recvRecDate puts in msg.what.
	 */
	private int	RequestType = 0;
	private boolean bConnected = false;
	/**
	 * The date is kept here so that recvLogin can send the request once a new connection logs in.
	 */
	private int req_recDate = 0;
	
	public AppMain() {
		super();
		myApp = this;

		Log.i(DEBUG_TAG,"AppMain()");
	}

	public void setDeviceID(String s) {
		m_DeviceID= s;
		Log.i(DEBUG_TAG, "Set Device ID :" + m_DeviceID);
	}
	public String getDeviceID() { return m_DeviceID; }

	public void setStartByNotification(boolean f) { m_bStartByNotification=f; }
	public boolean isStartByNoti() { return m_bStartByNotification;}

	/**
	 * If push_db is null, it is opened and its existing rows are read first, so the badge count
	 * covers earlier pushes as well as the one just added. For example, 9 h 5 m 3 s is stored as
	 * the time 90503.
	 */
	public void setNotiInfo(int year,int mon,int day,int hh,int mm,int ss, int ch,int event,String siteIP,String msg) {
		m_Noti_YY=year;
		m_Noti_MM=mon;
		m_Noti_DD=day;
		m_Noti_HH=hh;
		m_Noti_MN=mm;
		m_Noti_SS=ss;
		m_Noti_CH=ch;
		m_Noti_Event=event;
		m_Noti_Addr=siteIP;
		m_Noti_Msg=msg;

		Log.i(DEBUG_TAG, "Noti Info1 [" + m_Noti_YY + "-" + m_Noti_MM + "-" + m_Noti_DD + " " + m_Noti_HH + ":" + m_Noti_MN + ":" + m_Noti_SS + "]");
		Log.i(DEBUG_TAG, "Noti Info2 [" + m_Noti_CH + "] Event[" + m_Noti_Event + "] Addr[" + m_Noti_Addr + "]");
		// Only a null field triggers opening, so after closePushDB the closed, non-null push_db is
		// still used.
		if (push_db == null) {
			openPushDB();
			push_db.readDB();
		}
		push_db.add(getNotiEventDate(), getNotiEventTime(), getNotiEventCH(), getNotiEventType(), getNotiEventAddr(), m_Noti_Msg);

		updateBadgeCount();
	}
	
	/**
	 * Returns -1 when the push database is not open; otherwise counts items with p_important equal
	 * to 1, skipping null positions.
	 */
	public int getImportantPushCnt(){

		int result=-1;
		if (push_db == null) {
			return result;
		}

		int push_size = push_db.mList.getCount();
		result = 0;
		for(int i=0; i<push_size; i++){
			PushNotiItem item = push_db.mList.getPush_By_Pos(i);
			if(item != null){
				if(item.p_important == 1){
					result++;
				}
			}
		}
		Log.i(DEBUG_TAG, "Important Push Cnt : " + result);
		return result;
	}


	/**
	 * Sends the unread count, the package name and the launcher activity class in a badge
	 * broadcast. When push_db is null, getNotReadPushCnt makes the count -1.
	 */
	public void updateBadgeCount(){
		int count = getNotReadPushCnt();

		String mPackageName = AppMain.getInstance().getPackageName();

		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");

// Badge Count 값과 Package 이름, ClassName을 추가한다.
		intent.putExtra("badge_count",count);
		intent.putExtra("badge_count_package_name",mPackageName);
		intent.putExtra("badge_count_class_name",getLauncherClassName());

// Badge Count Update를 위한 BroadCast Update
		if (Build.VERSION.SDK_INT > 10){
// need set FLAG_INCLUDE_STOPPED_PACKAGES
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}

		sendBroadcast(intent);
	}

	/**
	 * Returns -1 without a database; otherwise counts items whose p_read is 0.
	 */
	public int getNotReadPushCnt(){		// 읽지 않은 Push 개수
		int result=-1;
		if (push_db == null) {
			return result;
		}

		int push_size = push_db.mList.getCount();
		result = 0;
		for(int i=0; i<push_size; i++){
			PushNotiItem item = push_db.mList.getPush_By_Pos(i);
			if(item != null) {
				if (item.p_read == 0) {
					result++;
				}
			}
		}
		Log.i(DEBUG_TAG, "NotReadPushCnt : " + result);
		return result;
	}

	/**
	 * Resolves this package's MAIN/LAUNCHER activities and returns the first one's class name, or
	 * "" when none resolve.
	 */
	private String getLauncherClassName() {

		PackageManager pm = getPackageManager();

		//create the intent with the default start activity for your application
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(getPackageName());

		//all apps with the LAUNCHER category should respond to this specific intent
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

		if (list != null && list.size() > 0) {
			return list.get(0).activityInfo.name;
		} else {
			return "";
		}
	}
	/**
	 * Packs year*10000 + month*100 + day; the time getter packs hours, minutes and seconds the
	 * same way.
	 */
	public int getNotiEventDate() { return m_Noti_YY*10000+m_Noti_MM*100+m_Noti_DD;}
	public int getNotiEventType() { return m_Noti_Event;}
	public int getNotiEventTime() { return m_Noti_HH*10000+m_Noti_MN*100+m_Noti_SS;}
	public String getNotiEventAddr() { return m_Noti_Addr;}
	public int getNotiEventCH() { return m_Noti_CH;}

	public static AppMain getInstance() { return myApp; }

	/**
	 * A new DBM_Push is always created, replacing any existing one without closing it.
	 */
	public void openPushDB() {
		push_db = new DBM_Push(getApplicationContext());
		push_db.InitDB();
	}

	/**
	 * push_db is not set to null here, so setNotiInfo will not reopen it.
	 */
	public void closePushDB() {
		if (push_db != null) {
			push_db.DBRelease();
			push_db.close();
		}
	}

	/**
	 * An existing DBManager is reused, but InitDB runs on every call.
	 */
	public void openDB() {
		if (db == null) {
			db = new DBManager(this.getApplicationContext());
		}
		db.InitDB();
	}
	
	public void closeDB() {
		if (db != null) {
			db.DBRelease();
			db.close();
		}
	}
	
	public int getNoticeID() {
		return noticeID;
	}

	public void setNoticeID(int noticeID) {
		this.noticeID = noticeID;
	}

	public String getLastNotice() {
		return lastNotice;
	}

	public void setLastNotice(String lastNotice) {
		this.lastNotice = lastNotice;
	}
	
	public boolean isNoticeChecked() {
		return noticeChecked;
	}
	
	public void setNoticeChecked(boolean noticeChecked) {
		this.noticeChecked = noticeChecked;
	}
	
	/**
	 * Both requests are blocking HTTP calls, and Android rejects network calls on the main thread.
	 * Up to 10 bytes of the first response are read as a decimal notice id. If the id is positive,
	 * up to 512 bytes of the title response are decoded as EUC-KR into lastNotice. The method
	 * returns noticeID.
	 */
	public int checkLastNotice() {
			try {
				HttpURLConnection conn = null;
				URL url = new URL("http://notice.example/m_notice_max.php");
				conn = (HttpURLConnection) url.openConnection();
				
				Log.i(DEBUG_TAG,"length : " + conn.getContentLength() );
				Log.i(DEBUG_TAG,"respCode : " + conn.getResponseCode() );
				Log.i(DEBUG_TAG,"contentType : " + conn.getContentType() );
				Log.i(DEBUG_TAG,"content : " + conn.getContent() );
				
				InputStream is = conn.getInputStream();
				byte[] qbuf = new byte[10];
				int readlen = is.read(qbuf);
				// Digits are read from the last byte back while the multiplier grows tenfold. For
				// "123": 3*1 + 2*10 + 1*100 = 123. Any non-digit byte gives 0, and an empty stream
				// (readlen -1) skips the loop and also gives 0.
				int mulStr = 1;
				int numStr = 0;
				// 응답의 숫자 문자열을 뒤에서부터 정수로 변환 (숫자가 아닌 문자가 있으면 0)
				for (int i = readlen; i > 0; i--) {
					if (qbuf[i - 1] < 0x30 || qbuf[i - 1] > 0x39) {
						numStr = 0;
						break;
					}
					numStr += ((qbuf[i - 1] - 0x30) * mulStr);
					mulStr = mulStr * 10;
				}
				Log.i(DEBUG_TAG,"read Size : " + readlen + ",notice_id : " + numStr );
				
				noticeID=numStr;
		              
				is.close();
				conn.disconnect();
			} catch ( Exception e ) {
				Log.i(DEBUG_TAG,"Error in HTTP Call : " + e );
			}
			
			// When the first request threw, this tests the noticeID left over from an earlier
			// call.
			if ( noticeID > 0 ) {
				lastNotice=null;

				try {
					HttpURLConnection conn = null;
					URL url = new URL("http://notice.example/m_notice_title.php?e_seq=" + noticeID);
					conn = (HttpURLConnection) url.openConnection();
					
					Log.i(DEBUG_TAG,"length : " + conn.getContentLength() );
					Log.i(DEBUG_TAG,"respCode : " + conn.getResponseCode() );
					Log.i(DEBUG_TAG,"contentType : " + conn.getContentType() );
					Log.i(DEBUG_TAG,"content : " + conn.getContent() );
					
					InputStream is = conn.getInputStream();
					byte[] qbuf = new byte[512];
					// A readlen of -1 makes the String constructor throw; the catch then leaves
					// lastNotice null.
					int readlen=is.read(qbuf);
					
					String s=new String(qbuf,0,readlen,"EUC-KR");
					Log.i(DEBUG_TAG,"read Size : " + readlen + ",String : " + s );
					lastNotice=s;
			              
					is.close();
					conn.disconnect();
				} catch ( Exception e ) {
					Log.i(DEBUG_TAG,"Error in HTTP Call : " + e );
				}
				
			}
		
		return noticeID;
	}
	
	/**
	 * True only when a device with a different id already has this siteName, so a device keeping
	 * its own name is not counted as a duplicate. db must already be opened and loaded.
	 */
	public boolean checkExistDeviceName(String nameStr, int cur_id) {
		int cnt = db.DeviceList.DeviceList.size();
		
		boolean bRet = false;
		
		for (int i = 0; i < cnt; i++) {
			DeviceInfo dInfo = db.DeviceList.DeviceList.get(i);
			if (dInfo.siteName.equals(nameStr) == true) {
				if (dInfo.id != cur_id) {
					bRet = true;
					break;
				}
			}
		}

		return bRet;
	}
	
	/**
	 * Returns the id of the first device whose siteIP equals the argument, or -1 when none
	 * matches.
	 */
	public int getDVRID_by_Addr(String nameStr) {
		int id=-1;
		
		int cnt = db.DeviceList.DeviceList.size();
		
		for (int i = 0; i < cnt; i++) {
			DeviceInfo dInfo = db.DeviceList.DeviceList.get(i);
			if (dInfo.siteIP.equals(nameStr) == true) {
				id=dInfo.id;
				break;
			}
		}
		
		return id;
	}

	/**
	 * True when a running process has exactly pkgName as its name and foreground importance.
	 */
	public static boolean isForegroundApp(Context context, String pkgName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfo = am.getRunningAppProcesses();
		for ( ActivityManager.RunningAppProcessInfo pi : procInfo){
			if( pi != null && pi.processName != null){
				if ( pi.processName.equals(pkgName) ){
					if ( pi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){    // find the process for AppName
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns "" when the date is not positive or the time is negative; a time of 0 gives
	 * "00:00:00".
	 */
	public String getStringDateTime(int yyyymmdd, int now){

		String result="";
		if(yyyymmdd>0 && now>=0){
			if(now==0){
				result= String.format("%s 00:00:00", getStringDate(yyyymmdd));
			}else {
				result= String.format("%s %s", getStringDate(yyyymmdd), getStringTime(now));
			}
			Log.i(DEBUG_TAG, "getStringDateTime : " + result);
		}
		return result;
	}

	/**
	 * Gives year/MM/DD with the month and day padded to two digits; the year is not padded.
	 */
	public String getStringDate(int yyyymmdd){
		String result="";

		if(yyyymmdd<=0){
			return result;
		}

		int year = yyyymmdd / 10000;
		int month = (yyyymmdd % 10000) / 100;
		int day = yyyymmdd % 100;

		String str_year = String.valueOf(year);
		String str_month = "";
		String str_day = "";
		if(month<10){
			str_month = String.format("0%d", month);
		}else {
			str_month = String.valueOf(month);
		}
		if(day<10){
			str_day = String.format("0%d", day);
		}else {
			str_day = String.valueOf(day);
		}
		result = String.format("%s/%s/%s", str_year, str_month, str_day);
		Log.i(DEBUG_TAG, "getStringDate : " + result);
		return result;
	}

	/**
	 * For 90503: hour 9, minute (90503 % 10000) / 100 = 5, second 3, giving "09:05:03".
	 */
	public String getStringTime(int hhmmss){
		String result="";

		if(hhmmss<0){
			return result;
		}
		if(hhmmss==0){
			result= String.format("00:00:00");
		}else {
			int hour = hhmmss / 10000;
			int min = (hhmmss % 10000) / 100;
			int sec = hhmmss % 100;

			String str_hour = "";
			String str_min = "";
			String str_sec = "";
			if (hour < 10) {
				str_hour = String.format("0%d", hour);
			} else {
				str_hour = String.valueOf(hour);
			}
			if (min < 10) {
				str_min = String.format("0%d", min);
			} else {
				str_min = String.valueOf(min);
			}
			if (sec < 10) {
				str_sec = String.format("0%d", sec);
			} else {
				str_sec = String.valueOf(sec);
			}

			result = String.format("%s:%s:%s", str_hour, str_min, str_sec);
		}

		Log.i(DEBUG_TAG, "getStringTime : " + result);
		return result;
	}
	/**
	 * Calendar.getInstance is not cleared, so the current time's milliseconds stay in the result.
	 * The time zone is the default one. Invalid input gives 0.
	 */
	public long getMilliDateTime(int yyyymmdd,int hhmmss){

		long result=0;
		if(yyyymmdd>0 && hhmmss>=0) {
			int year = yyyymmdd / 10000;
			int month = (yyyymmdd % 10000) / 100;
			int day = yyyymmdd % 100;
			int hh = hhmmss / 10000;
			int mm = (hhmmss % 10000) / 100;
			int ss = hhmmss % 100;

			Calendar cal = Calendar.getInstance();
			cal.set(year, month - 1, day, hh, mm, ss);
			result = cal.getTimeInMillis();
			Log.i(DEBUG_TAG, "getMilliDateTime : " + result);
		}

		return result;
	}
	/**
	 * The fields are cleared and set leniently, then read back as a normalized time of day. For
	 * example, 95975 is 9:59:75, which rolls to 10:00:15 and returns 100015.
	 */
	public int getDateTimeInt(int YYYYMMdd, int HHMMss){
		Calendar cal = Calendar.getInstance();
		cal.clear();
		int yy = YYYYMMdd / 10000;
		int mon = (YYYYMMdd % 10000) / 100;
		int dd = YYYYMMdd % 100;
		int hh = HHMMss / 10000;
		int mi = (HHMMss % 10000) / 100;
		int ss = HHMMss % 100;

		cal.set(yy, mon - 1, dd, hh, mi, ss);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);
		return hour * 10000 + min * 100 + sec;
	}
	/**
	 * Returns only the language code of the current configuration's locale.
	 */
	public String getDeviceLocale() {
		return getResources().getConfiguration().locale.getLanguage();
	}


	/**
	 * Without a live connection, this only connects, and recvLogin later sends the request using
	 * req_recDate. Either way, the answer arrives in recvRecDate.
	 */
	public void getRecordDateInfo(DeviceInfo dev_info, int from_date){
		req_recDate = from_date;
		if(source == null || bConnected == false) {
			connect(dev_info);
			return;
		}else{
			RequestType = 201;
			source.requestRecordDate(from_date, 0);
			return;
		}
	}
	// P2P 릴레이와 패킷 소스를 해제한다.
	protected void disconnect() {
		// The relay is stopped and its agent deinitialized before the source is closed. Any
		// throwable from closing the source is swallowed.
		if (mRelay != null) {
			mRelay.stopService();
			FNRelayServer.DeinitP2PAgent();
			mRelay = null;
			Log.i(DEBUG_TAG, "FNRelayServer is deinit");
		}
		// Clearing this stops recvError from starting a relay retry.
		bTrytoP2P = false;
		try {
			if (source != null)
				source.disconnect();
			source = null;
		} catch (Throwable e) {
		}

		bConnected = false;
	}
	/**
	 * Listener that connect installs on each new source. Most callbacks only log; connection,
	 * error, login and record-date callbacks drive the flow.
	 */
	public class SourceCallback implements PacketSource_Listener {
		@Override
		public void recvConnect(boolean success) {
			if(success){
				Log.i(DEBUG_TAG,"recvConnect() "+success);
				// A made connection asks the source for the bypass device info.
				source.requestBypass();
			}else{
				Log.i(DEBUG_TAG,"@@@@recvConnect()_connectFail"+errmsg);
			}
		}

		@Override
		public void recvError(mFocusError err) {
			// Error codes not listed here leave the previous errmsg in place.
			switch(err.code) {
				case mFocusError.ERROR_SOCKET_CREATION_FAIL:
					errmsg = getString(R.string.error_conn_fail);
					break;
				case mFocusError.ERROR_STREAM_CREATION_FAIL:
					errmsg = getString(R.string.error_conn_fail);
					break;
				case mFocusError.ERROR_SOCKET_CLOSE:
					errmsg = getString(R.string.error_network_error);
					break;
				case mFocusError.ERROR_LOGIN_FAIL:
					errmsg = getString(R.string.error_conn_refuse);
					break;
				case mFocusError.ERROR_LOGIN_FAIL_UNREGISTERED_USER:
					errmsg = getString(R.string.error_login_user_id);
					break;
				case mFocusError.ERROR_LOGIN_FAIL_INCORRECT_PW:
					errmsg = getString(R.string.error_login_user_pwd);
					break;
			}

			Log.i("[ACT_MON]","### connecttype = "+ connecttype +"  ### bTrytoP2P = "+bTrytoP2P);
			// The retry runs on the main thread: connect() closes the failed source, which waits for
			// the thread that reports this error.
			if(connecttype==1 && bTrytoP2P){
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						checkP2P(P2PUID);
						connect(Dev_Info);
					}
				});
			}else{
				Log.i(DEBUG_TAG,"@@@@Receive_ERROR_ Network ["+errmsg+"]");
			}
		}

		@Override
		public void recvDeviceInfo(int ptzMask) {
			Log.i(DEBUG_TAG,"@@@@recvDeviceInfo()");
		}

		@Override
		public boolean recvLogin(DeviceInfo devInfo) {
			// Keeps the device info the source reports and marks the connection live before
			// requesting the dates stored by getRecordDateInfo.
			Dev_Info=devInfo;
			Log.i(DEBUG_TAG,"recvLogin() : "+ Dev_Info.siteIP);
			bLoginOK = true;
			bConnected = true;

			source.requestRecordDate(req_recDate, 0);
			return true;
		}


		@Override
		public void recvVPacket(VideoPacket packet) {
			Log.i(DEBUG_TAG,"recvVPacket() ");
		}

		@Override
		public void recvAPacket(AudioPacket packet) {
			Log.i(DEBUG_TAG,"recvAPacket() ");
		}

		@Override
		public void recvRespCloseCH(int ch) {
			Log.i(DEBUG_TAG,"recvRespCloseCH() ["+ch+"]");
		}

		@Override
		public void recvRespOpenCH(int ch, boolean isOpen) {
			Log.i(DEBUG_TAG,"recvRespOpenCH()["+ch+"]");
		}

		@Override
		public void recvRespPlayFast(int ch) {
			Log.i(DEBUG_TAG,"recvRespPlayFast()["+ch+"]");
		}

		@Override
		public void recvRespPlayNormal(int ch) {
			Log.i(DEBUG_TAG,"recvRespPlayNormal()["+ch+"]");
		}

		@Override
		public void recvRespRandomSearch(int ch) {
			Log.i(DEBUG_TAG,"recvRespRandomSearch()["+ch+"]");
		}

		@Override
		public void recvRespDeviceRegCheck(boolean isReg) {
			Log.i(DEBUG_TAG,"recvRespDeviceRegCheck()["+isReg+"]");
		}

		@Override
		public void recvRespDeviceAttach(boolean ok) {
			Log.i(DEBUG_TAG,"recvRespDeviceAttach() "+ok);
		}

		@Override
		public void recvRespDeviceDetach(boolean ok) {
			Log.i(DEBUG_TAG,"recvRespDeviceDetach() "+ok);
		}

		@Override
		public void recvPOSPacket(POSPacket packet) {
			Log.i(DEBUG_TAG,"recvPOSPacket() ");
		}

		@Override
		public void recvEventLog(byte [] packet, int len) {
			Log.i(DEBUG_TAG,"recvEventLog() "+len);
		}

		@Override
		public void recvEventLog_Ex(ArrayList<EventItem_Ex> mList, long lastLogID) {
			Log.i(DEBUG_TAG,"recvEventLog_Ex() "+lastLogID);
		}

		@Override
		public void recvPortableChMsk(int totCh, int[] recAbleCh, int ch, String key) {
			Log.i(DEBUG_TAG,"recvPortableChMsk() "+key);
		}

		@Override
		public void recvPortableRecSetup(byte ch, byte onOff) {
			Log.i(DEBUG_TAG,"recvPortableRecSetup() "+onOff);
		}

		@Override
		public void recvRespRelayInfo(byte relayCnt, byte[] relayInfo) {
			Log.i(DEBUG_TAG,"recvRespRelayInfo() "+relayCnt);
		}

		@Override
		public void recvRespRelaySet(boolean result) {
			Log.i(DEBUG_TAG,"recvRespRelaySet() ");
		}

		@Override
		public void recvVODTransCtrl(int status) {
			Log.i(DEBUG_TAG,"recvVODTransCtrl() "+status);
		}

		// Recording 날짜 정보
		@Override
		public void recvRecDate(boolean dateList[]) {
			Log.i(DEBUG_TAG,"recvRecDate()");

			// Handler로 메시지 전달.
			Message msg = Message.obtain();

			// 데이터 변환 (날짜별 녹화 여부를 비트마스크로)
			int nData=0;
			// Entry i sets bit i, so entries 0 and 2 true give 1 + 4 = 5. Only the first 31
			// entries are read, so dateList needs at least 31, and bit 30 is the highest, which
			// keeps the mask positive.
			for(int i=0;i<31;i++) {
				if( dateList[i]==true ) {
					nData=nData+(1<<i);
				}
			}

			msg.what = 201;			// 명령전달(전달받을쪽 Handler에서 명령에 따른 Routine 수행)
			msg.arg1 = 0;
			msg.arg2 = nData;		// 데이터
			// Without a calendar handler, the message is dropped.
			if(Act_SearchCalendar.getHandler1() != null){
				Act_SearchCalendar.getHandler1().sendMessage(msg);
			}
		}

		@Override
		public void recvRecTime(int recTime, boolean bfirst) {
			Log.i(DEBUG_TAG,"recvRecDate()"+recTime);

		}

		@Override
		public void recvLastRecDateTime(int yymmdd, int hhmmss) {
			Log.i(DEBUG_TAG,"recvRecDate() "+yymmdd+" //// "+hhmmss);
		}
	}

	public void checkP2P(String DeviceID){

		if(DeviceID.contains(".") || (DeviceID.length() != 20 && DeviceID.length() != 22)){
			connecttype = 0;
		}else {							// P2P 연결인경우 초기화
			connecttype = 1;
			FNRelayServer.InitP2PAgent(4);
			// Relay server class 생성
			if(mRelay == null) { mRelay = new FNRelayServer(); }

			// 접속 정보 세팅
			Dev_Info.siteIP = "127.0.0.1";
			switch(Dev_Info.p2pType){
				case 1:
					Dev_Info.sitePort = mRelay.startService2(DeviceID, 10000, false, 0);
					P2PUID = DeviceID;
					if(bTrytoP2P == false){ bTrytoP2P = true;}
					else{ bTrytoP2P = false;}
					break;
				case 2:
					Dev_Info.sitePort = mRelay.startService(DeviceID, 10000);
					P2PUID = DeviceID;
					if(bTrytoP2P == false){ bTrytoP2P = true;}
					else{ bTrytoP2P = false;}
					break;
			}
		}
	}

	/**
	 * Closes any old source and installs a new NetCore with a fresh callback. Because Dev_Info is
	 * the same object as dvrInfo, checkP2P can rewrite its address before the connect call. Unlike
	 * disconnect, this leaves an existing relay running.
	 */
	protected void connect(DeviceInfo dvrInfo) {
		bLoginOK = false;
		Dev_Info = dvrInfo;

		if(source != null) {
			source.disconnect();
			source = null;
		}

		bConnected = false;

		source = new NetCore();
		source.setListener(new SourceCallback());


		checkP2P(Dev_Info.siteIP);	// P2P 체크

		Log.i(DEBUG_TAG,"ReqCONNECT() ");
		// When connect returns false, the source is closed and dropped, so later callbacks find
		// source null.
		if(this.source.connect(dvrInfo) == false) {
			this.source.disconnect();
			this.source = null;
		}
	}
}
