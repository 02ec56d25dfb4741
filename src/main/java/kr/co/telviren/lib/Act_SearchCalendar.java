/*
 * Lets the user pick a playback date and time inside a recorded range, then opens Act_Monitor in
 * VOD mode at that point. onCreate reads the range and the last played position from the intent,
 * fills the labels, builds the gsCalendar and asks the application for record info for the
 * starting day. The answer comes back as message 201 on the static mHandler, which marks the
 * recorded days through month() and sets mbInitInfo. getRecordedDate clears that flag and asks
 * again, so the search button refuses to run until a fresh answer has arrived. Dates travel as
 * year*10000+month*100+day integers and times as hour*10000+minute*100.
 */
package kr.co.telviren.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.StringTokenizer;

public class Act_SearchCalendar extends Activity {
	/**
	 * Builds the "yyyy/mm/dd" label text that the search click later splits on "/", so changing
	 * the separator breaks that parse.
	 */
	String mFormat="%04d/%02d/%02d";
	/**
	 * Builds the "hh:mm" label text that the search click and onChangeTime split on ":".
	 */
	String mTimeFormat="%02d:%02d";
	Calendar mCal = Calendar.getInstance();
	private AlertDialog dlgDateTimePicker = null;
	/**
	 * True only after record info has arrived through message 201; the search button refuses to
	 * run while it is false.
	 */
	boolean mbInitInfo = false;
	TextView[] tvs;
	ImageButton[] btns;
	TextView[] tst;
	TextView tStartTime;
	TextView tEndTime;
	TextView mSearchDate;
	int maxSeek =1000;
	/**
	 * These four hold the searchable range from the intent, and checkAvailableTime compares every
	 * picked time against them.
	 */
	int mSDate = 0;
	int mSTime = 0;
	int mEDate = 0;
	int mETime = 0;
	/**
	 * Holds the date currently shown in the date label; the time picker checks the range against
	 * this date, not against the end date.
	 */
	int mCurDate = 0;
	/**
	 * A positive last played date or time replaces the end date or time in the labels, and cancel
	 * and back reopen the monitor at this position.
	 */
	int m_pbLastDate = 0;
	int m_pbLastTime = 0;
	int m_prev_mode = 4;
	int m_prev_ch = 0;
	int fixtime;
	int fixmask;
	public static final String DEBUG_TAG = "[Act_SearchCalendar]";
	public static Handler getHandler1() {
		return mHandler;
	}

	/**
	 * Static so that other code can post the record-info answer; getHandler1 returns null before
	 * onCreate and after onDestroy.
	 */
	public static Handler mHandler;
	static Act_SearchCalendar mSc;
	protected AppMain app;

	int DVR_ID = -1;
	private int mSecond = 0;
	private String PREV_ACTIVITY = "";
	gsCalendar cal=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.actx_search_cal);
		LinearLayout	mLayout = (LinearLayout) findViewById(R.id.calendar_lLayout);
		app = (AppMain)getApplication();

		Intent intent = getIntent();

		// Missing extras default to zero, which makes every range bound zero.
		int 	iStartDate 	= intent.getIntExtra("FIRSTDAY", 0);
		int 	iStartTime 	= intent.getIntExtra("FIRSTTIME", 0);
		int 	iEndDate 	= intent.getIntExtra("LATESTDAY", 0);
		int 	iEndTime 	= intent.getIntExtra("LATESTTIME", 0);
		m_prev_mode 	= intent.getIntExtra("PREV_SCR_MODE", 4);
		m_prev_ch 		= intent.getIntExtra("PREV_CH", 0);
		
		mSDate = iStartDate;
		mSTime = iStartTime;
		mEDate = mCurDate = iEndDate;
		mETime = iEndTime;

		DVR_ID = intent.getIntExtra("DVRID", -1);
		
		PREV_ACTIVITY = intent.getStringExtra("PREV_ACTIVITY");

		app.openDB();
		app.db.readDB();

		// Dev_info is the device that every record-info request in this class is sent for.
		Dev_info = app.db.DeviceList.getDVR(DVR_ID);
		m_pbLastDate = intent.getIntExtra("LATEST_P_DATE", 0);
		m_pbLastTime = intent.getIntExtra("LATEST_P_TIME", 0);
		

		// Both views are handed to the calendar as its display targets.
		tvs = new TextView[2];
		tvs[0] = (TextView) findViewById(R.id.tv1);
		tvs[1] = (TextView) findViewById(R.id.tv2);



		// Only slots 0 and 1 are filled here, and the calendar receives the whole array as its
		// controls.
		btns = new ImageButton[6];
		btns[0] = (ImageButton) findViewById(R.id.Button01);
		btns[1] = (ImageButton) findViewById(R.id.Button04);


		tStartTime = (TextView)findViewById(R.id.v_starttime);
		tEndTime = (TextView)findViewById(R.id.v_endtime);


		// The range labels use the original end date and time before the last played position can
		// replace iEndDate and iEndTime below.
		tStartTime.setText(AppMain.getInstance().getStringDateTime(iStartDate, iStartTime));
		tEndTime.setText(AppMain.getInstance().getStringDateTime(iEndDate, iEndTime));


		tst = new TextView[2];
		tst[0] = (TextView)findViewById(R.id.v_s_date);
		tst[1] = (TextView)findViewById(R.id.v_s_time);

		// When a last played date exists, both the date label and the first record-info request
		// use it instead of the range end.
		if(m_pbLastDate>0)
			iEndDate = mCurDate = m_pbLastDate;
		if(m_pbLastTime>0)
			iEndTime = m_pbLastTime;
		
		tst[0].setText(AppMain.getInstance().getStringDate(iEndDate));
		tst[1].setText(AppMain.getInstance().getStringTime(iEndTime));



		mSc = this;
		cal = new gsCalendar(this,mLayout);
		cal.setControl(btns);
		cal.setViewTarget(tvs);

		cal.initCalendar();

		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case 201:
				{
					// arg1 carries a date value and arg2 a bit mask of recorded days for the shown
					// month.
					fixtime = msg.arg1;
					fixmask = msg.arg2;
					month(fixtime,fixmask);
					mbInitInfo=true;
					break;
				}
				}
			}
		};
		// Asked once the handler exists, so an early answer is not dropped.
		app.getRecordDateInfo(Dev_info, iEndDate);
		// Calendar.MONTH is zero-based, so this log shows the month one lower than the label does.
		Log.d(DEBUG_TAG, mCal.get(Calendar.YEAR)+" "+mCal.get(Calendar.MONTH)+" "+mCal.get(Calendar.DAY_OF_MONTH));

		findViewById(R.id.v_startsearch).setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Blocks the search until record info for the current month has come back.
				if(!mbInitInfo) {
					Toast.makeText(Act_SearchCalendar.this, getString(R.string.msg_search_notready), Toast.LENGTH_SHORT).show();
					return;
				}

				app.disconnect();


				String year = null, smonth = null, sday = null,hour = null,min = null;

				// The labels come from mFormat and mTimeFormat; a missing separator makes
				// nextToken throw NoSuchElementException.
				String mDate = tst[0].getText().toString();
				String mTime = tst[1].getText().toString();

				if(mDate != null){
					StringTokenizer st = new StringTokenizer(mDate, "/");
					year = st.nextToken();
					smonth = st.nextToken();
					sday = st.nextToken();

					st = new StringTokenizer(mTime, ":");
					hour = st.nextToken();
					min = st.nextToken();
					Log.d(DEBUG_TAG,"year: "+year+"/  smonth: "+smonth+"/  sday: "+sday+""+hour+"/  min: "+min);
				}

				int pbDate = Integer.parseInt(year) *10000 + Integer.parseInt(smonth)*100 + Integer.parseInt(sday);
				// A label of "14:30" gives 14*10000+30*100 = 143000; seconds are always zero.
				int pbTime = Integer.parseInt(hour) *10000  + Integer.parseInt(min) *100;

				Intent i = new Intent(getApplicationContext(), Act_Monitor.class);
				i.putExtra("PLAYMODE", Lib_Play_Mode.VODMODE);	
				i.putExtra("DVRID", DVR_ID);
				i.putExtra("PBDATE", pbDate);
				i.putExtra("PBTIME", pbTime);
				i.putExtra("PREV_SCR_MODE", m_prev_mode);
				i.putExtra("PREV_CH", m_prev_ch);
				startActivityForResult(i, 0);

				// Finishing right after the start keeps this screen out of the back stack.
				finish(); 

			} // end onClick
		});	


		findViewById(R.id.v_cancel).setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				app.disconnect();
				Log.d(DEBUG_TAG, "CLICK_CANCEL ["+PREV_ACTIVITY+"]");
				// Coming from the list, the activity only finishes; otherwise it reopens the
				// monitor at the last played position with the previous screen mode and channel.
				if(PREV_ACTIVITY.equals("LIST"))
				{
					
				} else {
					
					Intent i = new Intent(getApplicationContext(), Act_Monitor.class);
					i.putExtra("PLAYMODE", Lib_Play_Mode.VODMODE);	
					i.putExtra("DVRID", DVR_ID);
					i.putExtra("PBDATE", m_pbLastDate);
					i.putExtra("PBTIME", m_pbLastTime);
					i.putExtra("PREV_SCR_MODE", m_prev_mode);
					i.putExtra("PREV_CH", m_prev_ch);
					startActivityForResult(i, 0);
				}
				finish(); 
			}
		});	


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler = null;
	}


	@Override
	protected void onUserLeaveHint() {
		Log.d(DEBUG_TAG, "NxASearch onUserLeaveHint");
		super.onUserLeaveHint();
	}

	// 현재 달에서 mask의 비트가 켜진 날짜들을 녹화된 날로 표시한다.
	public void month(int rec_date, int mask) {
		// Days per month; February is set below to 29 when the year divides by four.
		char monthDays[] = {31,28,31,30,31,30,31,31,30,31,30,31};
		// Month and year come from mCal, which is set when the activity is created and never
		// changed in this class; rec_date is not read.
		int month = mCal.get(Calendar.MONTH)+1;
		int year = mCal.get(Calendar.YEAR);

		if(month==2){
			if(mCal.get(Calendar.YEAR)%4==0)
				monthDays[month-1] = 29;
			else
				monthDays[month-1] = 28;

		}

		Log.d(DEBUG_TAG,"month : "+month+"/"+"year : "+year);
		for(int m=0;m<monthDays[month-1];m++){

			// Bit m stands for day m+1: a mask of 5 (binary 101) marks days 1 and 3, and bits
			// beyond the month's length are ignored.
			if ((mask & (1 << m)) != 0) {
				Log.d(DEBUG_TAG,"day recorded : "+m);
				cal.myMaskDay(year,month,m+1);
			}


		}

	}


	public void updateDateTimeCal(int year, int month, int day, boolean bDatePanel)
	{
		String sDate = "";

		if(bDatePanel)
		{
			// When bDatePanel is false, nothing changes.
			sDate = String.format(mFormat,year,month,day);
			tst[0].setText(sDate);
			// The time picker checks its range against this value.
			mCurDate = year*10000+month*100 +day;
		}

	}

	public void getRecordedDate(int year, int month, int day)
	{
		// Sends a new record-info request and clears mbInitInfo, so the search stays blocked until
		// message 201 answers.
		int localDate = year*10000 +month*100+day;
		app.getRecordDateInfo(Dev_info, localDate);
		mbInitInfo = false;
	}

	public boolean isWaitforRecvData() {
		// Returns true once record info has been received.
		return mbInitInfo;
	}


	@Override
	public void onConfigurationChanged(Configuration config) {
		// 화면의 방향 전환이 이루어지거나 키패드를 밀어넣고 빼거나 또는
		// 언어 설정이 변경되는 등 config 정보가 바뀐 경우 호출된다.
		super.onConfigurationChanged(config);
	}

	@Override
	public void onBackPressed() {
		// Does the same as cancel, but the monitor gets no PREV_SCR_MODE or PREV_CH extras.
		super.onBackPressed();
		app.disconnect(); 
		if(PREV_ACTIVITY.equals("LIST"))
		{
			
		} else {
			
			Intent i = new Intent(getApplicationContext(), Act_Monitor.class);
			i.putExtra("PLAYMODE", Lib_Play_Mode.VODMODE);	
			i.putExtra("DVRID", DVR_ID);
			i.putExtra("PBDATE", m_pbLastDate);
			i.putExtra("PBTIME", m_pbLastTime);
			startActivityForResult(i, 0);
		}
		finish(); 
	}
	private DatePicker.OnDateChangedListener mDateListener; 


	public void searchFailAlert(int type) {
		// Only type 1 shows the warning; its OK button closes the activity.
		if(type==1) {

			AlertDialog.Builder alertDial = new AlertDialog.Builder(this);
			alertDial.setTitle("Warning");
			alertDial.setMessage("");
			alertDial.setNeutralButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}

			});

			alertDial.show();
		}
	}

	public void onChangeTime(View v) {
		try {
			LinearLayout lLayout = (LinearLayout) View.inflate(Act_SearchCalendar.this,
					R.layout.timepicker, null);
			final TimePicker timePicker = (TimePicker) lLayout.findViewById(R.id.timePicker);

			// 한 번에 하나의 Dialog만 생성하므로.
			if (dlgDateTimePicker != null)
				return;

			// Every way out of the dialog (OK, out-of-range OK, Cancel and cancel by back or touch
			// outside) sets the field to null, so the next tap can open a new picker.
			dlgDateTimePicker = new AlertDialog.Builder(Act_SearchCalendar.this).setView(lLayout).setCancelable(true)
					.setPositiveButton(getString(R.string.act_search_time_ok), new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int id){ 
							// A picked time of 9:05 becomes 90500, the same form as mSTime and
							// mETime.
							int searchTime = timePicker.getCurrentHour() * 10000 + timePicker.getCurrentMinute() * 100;
							
							// A rejected time leaves the old label unchanged.
							if(!checkAvailableTime(mCurDate, searchTime))
							{
								showToastMsg(getString(R.string.fail_out_of_range));
								
								dlgDateTimePicker.dismiss();
								dlgDateTimePicker=null;

								return;
							}
							
							String sTime = String.format(mTimeFormat, timePicker.getCurrentHour(),timePicker.getCurrentMinute());
							
							tst[1].setText(sTime);
							dlgDateTimePicker.dismiss();
							dlgDateTimePicker=null;
						}
					})
					.setNegativeButton(getString(R.string.act_search_time_cancel), new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int id){
							dialog.dismiss();
							dlgDateTimePicker=null;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener(){
						@Override
						public void onCancel(DialogInterface dialog){
							dlgDateTimePicker=null;
						}
					}).show();

			// The picker is preset from the current time label after the dialog is shown.
			String mTime = tst[1].getText().toString();

			String hour = null,min = null;

			StringTokenizer st = new StringTokenizer(mTime, ":");

			hour = st.nextToken();
			min = st.nextToken();

			timePicker.setCurrentHour(Integer.parseInt(hour));

			timePicker.setCurrentMinute(Integer.parseInt(min));

			timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

				@Override
				public void onTimeChanged(TimePicker picker, int hourOfDay, int minute) {
				}

			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Inclusive range check: dates outside mSDate..mEDate fail, and the time is compared only on a
	 * boundary day. With mSTime 100000, the start day at 093000 fails while 100000 passes.
	 */
	public boolean checkAvailableTime(int searchDate, int searchTime)
	{
		if(searchDate < mSDate)
			return false;
		else if(searchDate > mEDate)
			return false;
		
		if(searchDate == mSDate)
		{
			if(searchTime < mSTime)
				return false;
		}
			
		if(searchDate == mEDate)
		{
			if(searchTime > mETime)
				return false;
		}
			
		return true;
	}
	private DeviceInfo Dev_info;
	
	
	/**
	 * Shows msg in the toast_style layout, centred vertically and shifted 80 pixels down.
	 */
	protected void showToastMsg(String msg)
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toast_style,null);
		
		final TextView customView = (TextView)layout.findViewById(R.id.msg);
		final Toast toast = new Toast(getApplicationContext());

		customView.setText(msg);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 80);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();	 
	}
}
