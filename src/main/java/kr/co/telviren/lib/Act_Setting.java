/*
 * Shows and saves the app settings kept in the default SharedPreferences: the audio, POS display
 * and auto sleep toggles and a preroll time in minutes. onCreate loads the stored values into the
 * toggles and the spinner. Saving writes them back, commits them and shows a confirmation dialog
 * whose OK closes the screen. Auto sleep controls FLAG_KEEP_SCREEN_ON, which is cleared when auto
 * sleep is on and set otherwise, and onResume applies it again.
 */
package kr.co.telviren.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

public class Act_Setting extends ParentActivity {

	private boolean bPause = false;
	
	private boolean useAudio =  false;
	private boolean usePOSDisplay = false;
	private boolean usePush = false;
	private boolean useHiQ = false;
	private boolean useWideScr = false;
	private boolean useAutoSleep = false;
	private ToggleButton btAutoSleep, btPOSDisplay, btAudio;
	
	/**
	 * The number before the space is parsed as minutes both when loading and when saving, so every
	 * label must keep the "N min" form.
	 */
	private ArrayList<String> arraylist;
	private Spinner spinner;
	private int prerollTime = 5;
	private boolean isStartOtherActivity = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		arraylist = new ArrayList<String>();
		arraylist.add("5 min");
		arraylist.add("10 min");
		arraylist.add("15 min");
		arraylist.add("30 min");
		arraylist.add("60 min");
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	setContentView(R.layout.actx_settings);
	
	SharedPreferences appSettings = PreferenceManager.
			getDefaultSharedPreferences(getApplicationContext());

	String version = "";
	try {
		version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	} catch(Exception e) {

	}
	TextView tv = (TextView)findViewById(R.id.Version);
	tv.setText(String.format("",version));
	
	useAudio = appSettings.getBoolean("USE_AUDIO", false);
	usePOSDisplay = appSettings.getBoolean("USE_POS_DISPLAY", false);
	// If the stored minutes match no label, selIndex stays 0 and the spinner shows "5 min".
	prerollTime =  appSettings.getInt("PREROLL_TIME", 5);
	
	usePush = appSettings.getBoolean("USE_PUSH", false);
	useHiQ = appSettings.getBoolean("", false);
	useWideScr = appSettings.getBoolean("USE_WIDESCR", false);
	
	useAutoSleep = appSettings.getBoolean("USE_AUTO_SLEEP", false);
	
	btAutoSleep = (ToggleButton)findViewById(R.id.toggleButton5);
	btPOSDisplay = (ToggleButton)findViewById(R.id.toggleButton3);
	btAudio = (ToggleButton)findViewById(R.id.toggleButton2);
	btAudio.setChecked(useAudio);
	
	btPOSDisplay.setChecked(usePOSDisplay);
	
	btAutoSleep.setChecked(useAutoSleep);
	
	// Applies the stored auto sleep value rather than the toggle, since the two match at this
	// point.
	setAutoSleep();
	
	ArrayAdapter adapter = 
			new ArrayAdapter(this, android.R.layout.simple_spinner_item, arraylist);       
	spinner = (Spinner)findViewById(R.id.spinner1);


	adapter.setDropDownViewResource(R.drawable.spin_dropdown_checked_style);
	spinner.setAdapter(adapter);

	int selIndex = 0;
	for(int i=0;i<arraylist.size();i++) {
		// "10 min".split(" ")[0] gives "10"; the Integer is unboxed, so == compares numbers, not
		// references.
		if(Integer.valueOf(arraylist.get(i).split(" ")[0]) == prerollTime)
			selIndex = i;
	}
	
	spinner.setSelection(selIndex);
	adapter.notifyDataSetChanged();
	}
	
	public void onClickHeaderList(View v) {
		finish();
	}
	
	@Override
	protected void onPause() {
		bPause = true;
		super.onPause();
	}
	
	public void setAutoSleep() {
		SharedPreferences appSettings = PreferenceManager.
				getDefaultSharedPreferences(getApplicationContext());
		
		if(appSettings.getBoolean("USE_AUTO_SLEEP", false))
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		bPause = false;
		isStartOtherActivity = false;
		
		setAutoSleep();
	}

	/**
	 * Takes a View so it can be bound as a click handler.
	 */
	public void onClickHeaderSaveSettings(View v) {
			
		SharedPreferences appSettings = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor appSettingsEdit = appSettings.edit();
		appSettingsEdit.putBoolean("USE_AUDIO", btAudio.isChecked());
		appSettingsEdit.putBoolean("USE_POS_DISPLAY", btPOSDisplay.isChecked());
		// USE_WIDESCR is written as true whatever the screen shows.
		appSettingsEdit.putBoolean("USE_WIDESCR", true);
		
		appSettingsEdit.putBoolean("USE_AUTO_SLEEP", btAutoSleep.isChecked());
		
		// Setting the flag and then clearing it when auto sleep is checked applies the new choice
		// at once, without waiting for onResume.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		if(btAutoSleep.isChecked())
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		try {
			// If parsing fails, PREROLL_TIME is left unwritten but the other values are still
			// committed.
			int index = spinner.getSelectedItemPosition();
			this.prerollTime = Integer.valueOf(arraylist.get(index).split(" ")[0]);
			
			appSettingsEdit.putInt("PREROLL_TIME", prerollTime);
		} catch(Exception e) {
			
		}
		// commit writes synchronously, so the values are stored before the dialog appears.
		appSettingsEdit.commit();
		

		
		new AlertDialog.Builder(Act_Setting.this)
		.setMessage(getResources().getString(R.string.alert_setup_save))
		.setPositiveButton(getResources().getString(R.string.act_search_time_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				
				dialog.dismiss();
				
				// The screen closes only when OK is pressed.
				Act_Setting.this.finish();
			}
		})
		.show();


	}
	
	/**
	 * Repeats the same steps as onClickHeaderSaveSettings: write the values, apply the screen
	 * flag, commit, then confirm.
	 */
	private void onSave() {
		SharedPreferences appSettings = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor appSettingsEdit = appSettings.edit();
		appSettingsEdit.putBoolean("USE_AUDIO", btAudio.isChecked());
		appSettingsEdit.putBoolean("USE_POS_DISPLAY", btPOSDisplay.isChecked());
		appSettingsEdit.putBoolean("USE_WIDESCR", true);
		
		appSettingsEdit.putBoolean("USE_AUTO_SLEEP", btAutoSleep.isChecked());
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		if(btAutoSleep.isChecked())
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		try {
			int index = spinner.getSelectedItemPosition();
			this.prerollTime = Integer.valueOf(arraylist.get(index).split(" ")[0]);
			
			appSettingsEdit.putInt("PREROLL_TIME", prerollTime);
		} catch(Exception e) {
			
		}
		appSettingsEdit.commit();
		

		
		new AlertDialog.Builder(Act_Setting.this)
		.setMessage(getResources().getString(R.string.alert_setup_save))
		.setPositiveButton(getResources().getString(R.string.act_search_time_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				
				dialog.dismiss();
				
				Act_Setting.this.finish();
			}
		})
		.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
