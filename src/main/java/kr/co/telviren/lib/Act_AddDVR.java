/*
 * Shows a form for adding a new device entry or editing a stored one, checks the typed values and
 * writes them through app.db. onCreate reads the mode and the entry id from the intent, fills the
 * fields and sets up a P2P checkbox whose scan button asks an external scanner for a QR code;
 * onActivityResult puts the scanned ID into the address field. onClickHeaderSaveSite checks the
 * fields in a fixed order, derives the P2P type from the address and then calls add or modify.
 * SourceCallback turns connection replies into UI work posted on uiHandler, which shows or hides
 * the push-notification section and closes the progress spinner. The camera fields drive a preview
 * whose auto-focus repeats while previewing stays true.
 */
package kr.co.telviren.lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import kr.co.telviren.lib.codec.error.mFocusError;
import kr.co.telviren.lib.source.AudioPacket;
import kr.co.telviren.lib.source.POSPacket;
import kr.co.telviren.lib.source.PacketSource_Listener;
import kr.co.telviren.lib.source.VideoPacket;

public class Act_AddDVR extends ParentActivity {

	public static final String DEBUG_TAG = "[ADDDVR]";

	/**
	 * Application object cast in onCreate; it owns the database used to load, check and save
	 * entries.
	 */
	protected AppMain app = null;
	private boolean isPaused = false;

	protected EditText editName;
	protected EditText editIP;
	protected EditText editPort;
	protected EditText editUserID;
	protected EditText editPW;
	protected EditText editWebPort;

	protected CheckBox chkUseP2P;

	/**
	 * Both come from the intent extras MODIFYMODE and DVRID; dvrId is -1 when no id was passed.
	 */
	protected boolean bModify;
	protected int dvrId;

	
	protected boolean m_bAttach = false;
	/**
	 * Push state: -1 until the device replies, then 0 or 1 from the registration-check, attach and
	 * detach replies; the attach checkbox is shown checked only when the value is above 0.
	 */
	protected int curPushStatus = -1;
	private boolean mbReadyPushSet = false;

	private boolean isStartOtherActivity = false;

	/**
	 * Replaced by the stored entry in modify mode and by the object recvLogin receives; its
	 * p2pType is set just before saving.
	 */
	private DeviceInfo connInfo = new DeviceInfo();
	
	/**
	 * Shared between the callback methods and the runnables they post, so a later callback can
	 * overwrite the text before an earlier runnable reads it.
	 */
	private String errmsg="";
	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper and the
	 * callback runnables run there; onDestroy sets it to null.
	 */
	private Handler uiHandler = new Handler();
	/**
	 * Non-null while a reminder dialog is open; executeReminder returns early while it is set.
	 */
	private AlertDialog alertDialog = null;
	private AlertDialog.Builder alertDialogBuilder = null;
	
	private ProgressDialog progressDialog;
	

	//QR API
	private boolean barcodeScanned = true;
	private boolean previewing = true;
	public Camera mCamera;

	
	/**
	 * When true, both the back-to-list header action and Save show the success dialog and finish
	 * instead of doing their usual work; each path clears it.
	 */
	private boolean mbPushConnect= false; 
	
	protected CheckBox checkAttach;
	
	protected boolean usePush;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = (AppMain) getApplication();
		Intent intent = getIntent();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.actx_add_site);
		
		// The database must be open and read before getDVR below can load an entry in modify mode.
		app.openDB();
		app.db.readDB();
		
		editName = (EditText) findViewById(R.id.editSiteName);
		editName.requestFocus();

		editIP = (EditText) findViewById(R.id.editIP);
		editPort = (EditText) findViewById(R.id.editPort);
		editUserID = (EditText) findViewById(R.id.editUserID);
		editPW = (EditText) findViewById(R.id.editPW);
		editWebPort = (EditText) findViewById(R.id.editWebPort);

		// Private IME hints that ask the keyboard to open in English or number mode; keyboards
		// that do not know them ignore them.
		editIP.setPrivateImeOptions("defaultInputmode=english;");
		editPort.setPrivateImeOptions("defaultInputmode=number;");
		editUserID.setPrivateImeOptions("defaultInputmode=english;");
		editPW.setPrivateImeOptions("defaultInputmode=english;");
		
		setAutoSleep();

		bModify = intent.getBooleanExtra("MODIFYMODE", false);
		dvrId = intent.getIntExtra("DVRID", -1);
		
		TextView tvSubject = (TextView) findViewById(R.id.header_title);
		
		// The push section starts hidden and push state unknown; it only appears after
		// recvRespDeviceRegCheck reports back.
		curPushStatus = -1;
		
		setUI_PushNoti(false);		//hide push UI
		
		usePush = false;
		
		if (bModify) {
			connInfo = app.db.DeviceList.getDVR(dvrId);
			tvSubject.setText(connInfo.siteName);

			editName.setText(connInfo.siteName);
			editIP.setText(connInfo.siteIP);
			editPort.setText(Integer.toString(connInfo.sitePort));
			// A stored web port of 0 is shown and kept as 80, so an entry saved without a web port
			// still passes the 1..65535 check on save.
			if (connInfo.webPort == 0)
				connInfo.webPort = 80;
			editWebPort.setText(Integer.toString(connInfo.webPort));
			editUserID.setText(connInfo.userID);
			editPW.setText(connInfo.userPW);

			
		} else {
			// New entries start with port 9010, web port 80 and P2P type 0 until the save step
			// works the type out from the address.
			editPort.setText("9010");
			editWebPort.setText("80");
			connInfo.p2pType = 0;

			tvSubject.setText(R.string.act_addsite_new);

		}
		chkUseP2P = (CheckBox) findViewById(R.id.check_use_p2p);
		// The box always starts unchecked, even in modify mode, so the scan button stays hidden
		// until the user ticks it.
		chkUseP2P.setChecked(false);
		
			findViewById(R.id.scan_qr_code).setVisibility(View.INVISIBLE);
			chkUseP2P.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Log.i(DEBUG_TAG, "check_use_p2p Changed : " + isChecked);
					if (isChecked) {
						findViewById(R.id.scan_qr_code).setVisibility(View.VISIBLE);
						// A new click listener is set each time the box is ticked, replacing the
						// previous one on the same button.
						findViewById(R.id.scan_qr_code).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent("com.google.zxing.client.android.SCAN");
								intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
								// Request code 0 is the only code onActivityResult handles.
								startActivityForResult(intent, 0);
							}
						});
					} else {
						findViewById(R.id.scan_qr_code).setVisibility(View.INVISIBLE);
					}
					Log.i(DEBUG_TAG, "regID : " + AppMain.getInstance().getDeviceID());
				}
			});
	}

	/**
	 * Keeps the screen on unless the USE_AUTO_SLEEP preference is true; onResume calls it again so
	 * a changed preference takes effect when the user returns.
	 */
	public void setAutoSleep() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean AutoSleepOff = prefs.getBoolean("USE_AUTO_SLEEP", false);

		if (AutoSleepOff)
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				String contents = data.getStringExtra("SCAN_RESULT");
				if (contents.contains("http://www.ezp2p.com")) {
					// Keeps the last 20 characters of the scan result as the device ID, a length
					// that the save step treats as P2P when it has no dot.
					String regId = contents.substring(contents.length() - 20);
					editIP.setText(regId);
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.msg_addsite_cant_found_qrcode), Toast.LENGTH_LONG).show();
				}
			} else if (resultCode == RESULT_CANCELED) {
				Log.e("www", "resultCode == RESULT_ERROR");
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_dvr, menu);
		return true;
	}

	/**
	 * Showing re-reads checkAttach and sets its state from curPushStatus each time; checkAttach is
	 * only assigned here, so code that calls setChecked on it needs this to have run with true
	 * first.
	 */
	protected void setUI_PushNoti(  boolean bShow){

		if(bShow)
		{
			findViewById(R.id.layout_push).setVisibility(View.VISIBLE);
			checkAttach = (CheckBox) findViewById(R.id.checkAttach);
			checkAttach.setChecked(curPushStatus>0);				
			checkAttach.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Log.i(DEBUG_TAG, "Attach_Checkbox Changed : " + isChecked);
					m_bAttach = isChecked;
					Log.i(DEBUG_TAG, "regID : " + AppMain.getInstance().getDeviceID());
				}
			});
		}else{
			findViewById(R.id.layout_push).setVisibility(View.GONE);
		}
	}

	/**
	 * The spinner is shown after connect returns and stays up until OnClosePgDlg closes it from a
	 * callback.
	 */
	public void connect_for_Push(DeviceInfo iInfo){
		connect(iInfo);
		showProgressiveMsg(true);
	}
	
	protected void connect(DeviceInfo iInfo) {
	}

	protected void disconnect() {

	}
	
	public void onClickHeaderList(View v) {
		if (mbPushConnect) {
			new AlertDialog.Builder(this).setMessage(getResources().getString(bModify ? R.string.msg_addsite_success_modify : R.string.msg_addsite_success_save)).setPositiveButton(getResources().getString(R.string.act_search_time_ok), new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			}).show();
			mbPushConnect = false;
		}
		else
			finish();
	}
	
	/**
	 * Success only syncs the checkbox with curPushStatus; failure shows the message and hides the
	 * push section. Any exception, such as checkAttach not yet assigned, is printed and ignored.
	 */
	protected void OnClosePgDlg(boolean bOk,String szAdd){
		try{

			showProgressiveMsg(false);
			
			if(bOk){
				checkAttach.setChecked(curPushStatus>0);
			}
			else{
				executeReminder(szAdd);
				setUI_PushNoti(false);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	

	public void executeReminder(String msg) {

		try{			
			// Only one reminder shows at a time. A message that arrives while one is open is
			// dropped. Pressing OK or cancelling the dialog clears the field so the next message
			// can show.
			if(alertDialog != null) return;

			alertDialogBuilder = new AlertDialog.Builder(this);		
			alertDialogBuilder.setCancelable(true);		
			alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					alertDialog = null;
				}
			});

			alertDialog = alertDialogBuilder
					.setMessage(msg)            
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {     
						public void onClick(DialogInterface dialog, int id) {
							alertDialog.dismiss();
							alertDialog = null;
						}
					}).show();
		}
		catch(Exception e){

		}	
	}
	
	@Override
	protected void onDestroy() {
		// The camera is released before the superclass teardown; releaseCamera does nothing if
		// onPause already released it.
		releaseCamera();
		uiHandler = null;
		mbPushConnect = false;
		super.onDestroy();
	}

	
	@Override
	protected void onPause() {
		// Releasing here frees the camera for other apps while this screen is in the background; a
		// later scan opens it again.
		releaseCamera();
		isPaused = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
		isStartOtherActivity = false;

		InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard, then asks to show it for whichever of five fields has focus;
		// the web port field is not in the chain, so focus there gets only the toggle.
		imm.toggleSoftInput(0, 0);

		if( editName.isFocused())
			imm.showSoftInput(editName, InputMethodManager.SHOW_IMPLICIT);
		else if( editIP.isFocused())
			imm.showSoftInput(editIP, InputMethodManager.SHOW_IMPLICIT);
		else if( editPort.isFocused())
			imm.showSoftInput(editPort, InputMethodManager.SHOW_IMPLICIT);
		else if( editUserID.isFocused())
			imm.showSoftInput(editUserID, InputMethodManager.SHOW_IMPLICIT);
		else if( editPW.isFocused())
			imm.showSoftInput(editPW, InputMethodManager.SHOW_IMPLICIT);

		setAutoSleep();
	}

	protected void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		// Mirrors the onResume chain, but hides the keyboard for the focused field instead.
		imm.toggleSoftInput(0, 0);

		if( editName.isFocused())
			imm.hideSoftInputFromWindow(editName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		else if( editIP.isFocused())
			imm.hideSoftInputFromWindow(editIP.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		else if( editPort.isFocused())
			imm.hideSoftInputFromWindow(editPort.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		else if( editUserID.isFocused())
			imm.hideSoftInputFromWindow(editUserID.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		else if( editPW.isFocused())
			imm.hideSoftInputFromWindow(editPW.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void onSetAttachDetach(View v) {
		Log.i(DEBUG_TAG, "onSetAttachDetach : " + m_bAttach);
	}
	
	// QR코드 Reader 적용 부분
	public void onScanQRCodce(View view) {
		// getCameraInstance may return null, so mCamera can be null after this even though the
		// preview view is shown.
		autoFocusHandler = new Handler();
		mCamera = getCameraInstance();
		findViewById(R.id.addsite_scrollView).setVisibility(View.GONE);
		findViewById(R.id.cameraPreview).setVisibility(View.VISIBLE);
	}

	/** A safe way to get an instance of the Camera object. */
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open(); // attempt to get a Camera instance
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
		}
		return c; // returns null if camera is unavailable
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// Clearing previewing first makes any pending doAutoFocus do nothing, and removing the
			// preview callback before release stops frames reaching this activity; setting mCamera
			// to null makes a second call a no-op.
			previewing = false;
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	public Handler autoFocusHandler;

	/**
	 * Together with autoFocusCB this forms a loop: every finished focus pass posts this runnable
	 * 1000 ms later, and it starts a new pass while previewing is true.
	 */
	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			if (previewing)
				mCamera.autoFocus(autoFocusCB);
		}
	};

	// Mimic continuous auto-focusing
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	public void onHeaderLeftClick(View v) {
		finish();
	}

	/**
	 * Checks run in a fixed order and each failure shows one dialog and returns: empty name or
	 * address, length limits, port, web port, user ID, pending push result, duplicate name. Only
	 * then is the entry written.
	 */
	public void onClickHeaderSaveSite(View v) {

		String siteName = editName.getText().toString().trim();
		String siteIP = editIP.getText().toString().trim();
		String strPort = editPort.getText().toString().trim();
		String strWebPort = editWebPort.getText().toString().trim();

		String arr[] =  siteIP.split("\\.");
		if(arr.length == 4){
			try{
				int a = Integer.parseInt(arr[0]);
				int b = Integer.parseInt(arr[1]);
				int c = Integer.parseInt(arr[2]);
				int d = Integer.parseInt(arr[3]);

				arr[0] = String.valueOf(a);
				arr[1] = String.valueOf(b);
				arr[2] = String.valueOf(c);
				arr[3] = String.valueOf(d);
				siteIP = arr[0] + "." +arr[1] + "." + arr[2] + "." + arr[3];

			}catch(NumberFormatException nfe){
				nfe.printStackTrace();
			}
		}


		int Port = 0;
		int WebPort = 0;

		// An empty or non-numeric field leaves the port at 0, which the range check below then
		// rejects.
		if (strPort.length() != 0) {
			Port = 0;
			try {
				Port = Integer.valueOf(strPort);
			} catch (Exception e) {
				Port = 0;
			}
		}

		if (strWebPort.length() != 0) {
			WebPort = 0;
			try {
				WebPort = Integer.valueOf(strWebPort);
			} catch (Exception e) {
				WebPort = 0;
			}
		}

		// Unlike the other fields, user ID and password are not trimmed, so spaces around them are
		// saved.
		String strUserID = editUserID.getText().toString();
		String strPW = editPW.getText().toString();

		if (siteName.length() == 0 || siteIP.length() == 0) {
			new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.msg_addsite_empty_prop)).setPositiveButton(getResources().getString(R.string.act_search_time_ok), new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
			return;
		}
		// Limits are 32 characters for the name and 128 for the address, checked after trimming
		// and after the IPv4 rewrite.
		if (siteName.length() > 32 || siteIP.length() > 128) {
			new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.msg_addsite_valid_name)).setPositiveButton(getResources().getString(R.string.act_search_time_ok), new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
			return;
		}
		// Both ports must be in 1..65535; 0 from an empty or unparsable field fails here, as does
		// 70000.
		if (Port <= 0 || Port > 65535) {
			new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.msg_addsite_valid_port)).setPositiveButton(getResources().getString(R.string.act_search_time_ok), new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
			return;
		}

		if (WebPort <= 0 || WebPort > 65535) {
			new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.msg_addsite_valid_port)).setPositiveButton(getResources().getString(R.string.act_search_time_ok), new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
			return;
		}

		// Only the user ID is required; an empty password is accepted.
		if (strUserID.length() == 0) {
			new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.msg_addsite_valid_id)).setPositiveButton(getResources().getString(R.string.act_search_time_ok), new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
			return;
		}

		if (mbPushConnect) {
			new AlertDialog.Builder(this).setMessage(getResources().getString(bModify ? R.string.msg_addsite_success_modify : R.string.msg_addsite_success_save)).setPositiveButton(getResources().getString(R.string.act_search_time_ok), new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			}).show();
			mbPushConnect = false;
			return;
		}

		// dvrId goes along with the name, -1 for a new entry, so the duplicate check can tell
		// which entry is being edited.
		if (app.checkExistDeviceName(siteName, dvrId)) {

			new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.msg_addsite_same_name)).setPositiveButton(getResources().getString(R.string.act_search_time_ok), new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();

			return;
		}

		if (siteIP.contains(".") || (siteIP.length() != 20 && siteIP.length() != 22))
			connInfo.p2pType = 0;
		else
			connInfo.p2pType = 1;

		if (!bModify) {
			// After either write the success dialog finishes the activity only when OK is pressed.
			app.db.add(siteName, siteIP, Port, strUserID, strPW, WebPort, connInfo.p2pType);

			
			new AlertDialog.Builder(this).setMessage(getResources().getString(bModify ? R.string.msg_addsite_success_modify : R.string.msg_addsite_success_save)).setPositiveButton(getResources().getString(R.string.act_search_time_ok), new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			}).show();
		} else {
			app.db.modify(dvrId,  siteName, siteIP, Port, strUserID, strPW, WebPort, connInfo.p2pType);
			new AlertDialog.Builder(this).setMessage(getResources().getString(bModify ? R.string.msg_addsite_success_modify : R.string.msg_addsite_success_save)).setPositiveButton(getResources().getString(R.string.act_search_time_ok), new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			}).show();
		}
	}
	
	/**
	 * An existing dialog is reused when showing; hiding dismisses it and drops the reference, so
	 * the next show builds a new one.
	 */
	public void showProgressiveMsg(boolean bShow) {
		try {
			if (bShow) {
				if (progressDialog == null)
					progressDialog = new ProgressDialog(this);

				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("Wait...");
				progressDialog.setCancelable(false);

				progressDialog.show();

			} else {
				if (progressDialog != null) {
					progressDialog.hide();
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Connection replies land here; any UI change is posted through uiHandler rather than done in
	 * the callback.
	 */
	public class SourceCallback implements PacketSource_Listener {

		@Override
		public void recvError(mFocusError result) {
			// The mapped text only reaches the log line below; the posted runnable always replaces
			// errmsg with the push-connection failure text before showing it.
			switch (result.code) {
			case mFocusError.ERROR_LOGIN_FAIL_INCORRECT_PW:
				errmsg = getString(R.string.error_login_user_pwd);
				break;
			case mFocusError.ERROR_LOGIN_FAIL_UNREGISTERED_USER:
				errmsg = getString(R.string.error_login_user_id);
				break;
				
			case mFocusError.ERROR_LOGIN_FAIL:
				errmsg = getString(R.string.error_conn_refuse);
				break;

			case mFocusError.ERROR_SOCKET_CLOSE:
				errmsg = getString(R.string.error_network_error);
				break;

			case mFocusError.ERROR_STREAM_CREATION_FAIL:
				errmsg = getString(R.string.error_conn_fail);
				break;

			default: 
				errmsg = getString(R.string.error_conn_fail);
				break;
			}
			
			uiHandler.post(new Runnable() { 
				@Override
				public void run() {
					errmsg = getString(R.string.alert_conn_fail_for_push);
					setUI_PushNoti(false);		//hide push UI
					OnClosePgDlg(false, errmsg );
				}
			});
			Log.i(DEBUG_TAG, "@@@@error_ network"+errmsg);
		}

		@Override
		public boolean recvLogin(DeviceInfo result) {
			// Keeps the device info reported at login and returns true in every case.
			connInfo = result;
			Log.i(DEBUG_TAG, "AnsCONNECT() ");
			return true;
		}
		
		
		@Override
		public void recvConnect(boolean result) {

		}

		@Override
		public void recvEventLog(byte[] evtBfr, int elen) {

		}

		@Override
		public void recvEventLog_Ex(ArrayList<EventItem_Ex> logs, long lastLogID) {

		}

		@Override
		public void recvRecTime(int recTime, boolean bfirst) {

		}

		@Override
		public void recvRecDate(boolean[] day) {

		}

		@Override
		public void recvPOSPacket(POSPacket Packet) {

		}

		@Override
		public void recvAPacket(AudioPacket Packet) {

		}

		@Override
		public void recvVPacket(VideoPacket Packet) {

		}

		@Override
		public void recvVODTransCtrl(int Command) {

		}
		
		@Override
		public void recvDeviceInfo(int ptzMask) {

		}

		@Override
		public void recvRespRandomSearch(int ch) {

		}

		@Override
		public void recvRespPlayNormal(int result) {

		}

		@Override
		public void recvRespOpenCH(int ch, boolean ok) {

		}

		@Override
		public void recvRespCloseCH(int ch) {
		}

		@Override
		public void recvLastRecDateTime(int date, int time) {
		}

		@Override
		public void recvRespPlayFast(int channel) {
		}

		@Override
		public void recvRespRelayInfo(byte relayCnt, byte[] relayInfo) {

		}

		@Override
		public void recvRespRelaySet(boolean result) {
			Log.i(DEBUG_TAG, "recvRespRelaySet() ");
		}

		@Override
		public void recvRespDeviceRegCheck(boolean result) {
			Log.i(DEBUG_TAG, "recvRespDeviceRegCheck() "+result);

			// Set before posting so the runnable's setUI_PushNoti reads the new value; the
			// runnable must show the section before OnClosePgDlg because that assigns checkAttach,
			// which OnClosePgDlg then ticks.
			curPushStatus = result?1:0;
			uiHandler.post(new Runnable() { 
				@Override
				public void run() {
					setUI_PushNoti(true);		//show push UI
					OnClosePgDlg(true,"");
				}
			});
		}
		@Override
		public void recvRespDeviceAttach(final boolean result) {
			// On success the status becomes 1; on failure it keeps its old value. The message is
			// dropped if another reminder is still open.
			uiHandler.post(new Runnable() { 
				@Override
				public void run() {

					if(result ){
						errmsg = getString(R.string.alert_success_push_attach);
						curPushStatus=1;			
					}
					else{
						errmsg = getString(R.string.alert_fail_push_attach);
					}

					executeReminder(errmsg);
				}
			});
		}
		@Override
		public void recvRespDeviceDetach(final boolean result) {
			// On success the status becomes 0; on failure it keeps its old value, and the reminder
			// is subject to the same one-at-a-time rule.
			uiHandler.post(new Runnable() { 
				@Override
				public void run() {
					if(result){
						errmsg = getString(R.string.alert_success_push_detach);
						curPushStatus=0;
					}
					else{
						errmsg = getString(R.string.alert_fail_push_detach);
					}

					executeReminder(errmsg);
				}
			});
		}
		@Override
		public void recvPortableChMsk(int totCh, int[] recAbleCh, int ch, String key) {

		}
		@Override
		public void recvPortableRecSetup(byte ch, byte onOff) {

		}

	}

	/**
	 * On Done, focus moves around the cycle name, address, port, user ID, password and back to
	 * name; the web port field is outside the cycle.
	 */
	public class EditActionListener implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean resultOK = false;
			if (actionId ==  EditorInfo.IME_ACTION_DONE) {

				if(v == editName)
					editIP.requestFocus();
				else if(v == editIP)
					editPort.requestFocus();
				else if(v == editPort)
					editUserID.requestFocus();
				else if(v == editUserID)
					editPW.requestFocus();
				else if(v == editPW)
					editName.requestFocus();
			}
			// Always false, so the event is never reported as handled and the framework can still
			// apply its default action.
			return resultOK;
		}
	}



}
