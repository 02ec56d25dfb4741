/*
 * Lists the stored push notifications from the application's push database and lets the user act
 * on one of them through a popup menu. The activity and its inner adapter share the m_P_List
 * instance: each reload clears it, refills it from app.push_db after readDB, and then notifies the
 * adapter. An item click records curPos and clickedView and shows the popup, and onClick later
 * reads both to delete, mark, or open the chosen notification. Dialogs are kept to one at a time
 * through the alertDialog field, and the header title always shows the current item count.
 */
package kr.co.telviren.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class Act_Push_List extends ParentActivity {

	public static final String DEBUG_TAG = "[PUSH_NOTI_LOG]";
	/**
	 * Set by onPause and onStop and cleared by onResume.
	 */
	private boolean bPause=false;
	/**
	 * Index into m_P_List of the last clicked row, or -1 before any click. The popup button
	 * handlers in onClick use it to find their item.
	 */
	private int curPos = -1;
	private PopupWindow popupWindow = null;
	protected AppMain app;
	private AlertDialog alertDialog = null;
	private AlertDialog.Builder alertDialogBuilder = null;
	public ArrayList<PushNotiItem> m_P_List;
	/**
	 * Makes the overflow warning in onResume appear only on the first resume of this activity
	 * instance.
	 */
	private boolean bOpenedPage = false;
	/**
	 * Row view of the last clicked item. The important and read handlers restyle it directly,
	 * before the adapter refresh redraws the list.
	 */
	public View clickedView;
	
	private PushListViewAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppMain) getApplication();
		// Intent extra EVENTCONNECT defaults to 0 when absent.
		app.openPushDB();
		m_P_List = new ArrayList<PushNotiItem>();

		// Android requires window features to be requested before setContentView, so this must
		// stay above the layout call.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.actx_push_list);
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		setAutoSleep();
		int this_intent_mode = getIntent().getIntExtra("EVENTCONNECT", 0);
		// Opened from a push notification: the header button quits instead of going back
		if( this_intent_mode == 2 && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ){
			Button bt = (Button)findViewById(R.id.header_prev);
			bt.setBackgroundResource(R.drawable.header_left_logout);
			bt.setText(R.string.header_left_quit);
		}

		// The adapter receives the same list object that onResume and the button handlers refill,
		// so clearing and refilling m_P_List changes the adapter's data in place.
		adapter = new PushListViewAdapter(Act_Push_List.this, R.layout.pushlistitem, m_P_List);
		ListView list = (ListView)findViewById(R.id.push_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A row tap while the menu is open only closes the menu, so the user needs a
				// second tap to open it for another row.
				if( popupWindow != null && popupWindow.isShowing() ){
					popupWindow.dismiss();
					popupWindow = null;
					return;
				}
				curPos = position;
				PushNotiItem key = m_P_List.get(curPos);
				
				LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
				View popupLayout = inflater.inflate(R.layout.push_menu, null);
				TextView txtIP = (TextView) popupLayout.findViewById(R.id.txtIP);
				txtIP.setText(key.p_address);
				TextView txtMsg = (TextView) popupLayout.findViewById(R.id.txtMsg);
				txtMsg.setText(key.p_msg);
				
				// The label toggles, so the same button either sets or clears the important mark
				// depending on p_important.
				if( key.p_important == 1 ){
					((Button)popupLayout.findViewById(R.id.bt_set_imp)).setText(getString(R.string.bt_pushmenu_turnoff_important));
				} else{
					((Button)popupLayout.findViewById(R.id.bt_set_imp)).setText(getString(R.string.bt_pushmenu_set_important));
				}
				
				// Playback search is only offered for event types 51 and 52
				if( key.e_type != 51 && key.e_type != 52 ){
					((Button)popupLayout.findViewById(R.id.bt_vodsearch)).setVisibility(View.GONE);
				}
				else{
					((Button)popupLayout.findViewById(R.id.bt_vodsearch)).setVisibility(View.VISIBLE);
				}
				
				if( key.p_read == 0 ){
					((Button)popupLayout.findViewById(R.id.bt_set_read)).setVisibility(View.VISIBLE);
				}
				else{
					((Button)popupLayout.findViewById(R.id.bt_set_read)).setVisibility(View.GONE);
				}
				
				// Not focusable and not outside-touchable, so the list under the popup still gets
				// taps. The row-click check above relies on that to close the menu.
				popupWindow = new PopupWindow(popupLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				popupWindow.setTouchable(true);
				popupWindow.setFocusable(false);
				popupWindow.setOutsideTouchable(false);
				popupWindow.showAtLocation(popupLayout, Gravity.CENTER, 0, 0);
				popupWindow.update();
				clickedView = view;
			}
		});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Nothing has been clicked yet, so there can be no popup to close.
		if( curPos == -1 ) return;
		if( popupWindow != null ) popupWindow.dismiss();
		popupWindow = null;
	}

	@Override
	protected void onPause() {
		bPause=true;
		super.onPause();
	}

	@Override
	protected void onStop() {
		bPause=true;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Dismissed here so the popup window does not outlive the activity's window.
		if( popupWindow != null ) popupWindow.dismiss();
		super.onDestroy();
	}
	
	/**
	 * USE_AUTO_SLEEP defaults to false, so the screen is kept on unless the user has enabled auto
	 * sleep.
	 */
	public void setAutoSleep()
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean use_auto_sleep = pref.getBoolean("USE_AUTO_SLEEP", false);
		if (use_auto_sleep)
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onResume() {
		super.onResume();
		bPause=false;
		// The list is reloaded from the database on every resume, which picks up changes made
		// while another screen, such as the monitor, was in front.
		app.openDB();
		app.push_db.readDB();
		m_P_List.clear();
		m_P_List.addAll( app.push_db.mList.m_PushNotiList );
		adapter.notifyDataSetChanged();
		setAutoSleep();
		int size = app.push_db.mList.m_PushNotiList.size();
		if( !bOpenedPage ){
			// For example, with 1200 stored items the toast shows the warning text followed by
			// "(1200)". This happens once per instance, because of bOpenedPage.
			if( size >= 1000 ){
				showToastMsg(getString(R.string.msg_warning_push_overflow)+"("+size+")");
			}
			bOpenedPage = true;
		}
		((TextView)findViewById(R.id.header_name_push)).setText(getString(R.string.act_push_list_title)+"("+size+")");
	}
	
	public void onClickHeaderList(View v){
		// Header buttons are ignored while the item menu is open, so the menu must be closed
		// first.
		if( popupWindow != null && popupWindow.isShowing() ) return;
		finish();
	}

	public void onClickHeaderRefresh(View v){
		if( popupWindow != null && popupWindow.isShowing() ) return;
		app.push_db.readDB();
		m_P_List.clear();
		m_P_List.addAll( app.push_db.mList.m_PushNotiList );
		adapter.updateItemList(m_P_List);
	}
	
	/**
	 * Dispatches on the id of the pressed view. Except for cancel, the branches use curPos and
	 * m_P_List as set by the last row click, and most of them finish by reloading the list from
	 * push_db.
	 */
	public void onClick(View v) {
		int viewId = v.getId();
		if( viewId == R.id.bt_cancel ){
			popupWindow.dismiss();
		} else if( viewId == R.id.bt_del ){
			if( curPos == -1 ) return;
			popupWindow.dismiss();
			
			// Important items first get a warning dialog that only offers OK.
			if( m_P_List.get(curPos).p_important == 1 ){
				try {
					// Only one dialog at a time. alertDialog is cleared by the dialog button
					// handlers and when the dialog is cancelled.
					if( alertDialog != null ) return;
					alertDialogBuilder = new AlertDialog.Builder(Act_Push_List.this);
					alertDialogBuilder.setCancelable(true);
					String strMsg = getString(R.string.msg_check_imp);
					alertDialog = alertDialogBuilder
						.setMessage(strMsg)
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								alertDialog = null;
							}
						})
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								alertDialog.dismiss();
								alertDialog = null;
							}
						})
						.show();
				} catch (Exception e) {}
			}
			
			try {
				// When the important-item warning was just shown, alertDialog is still set here,
				// so this returns and the delete confirmation is not reached. Only unimportant
				// items get the confirmation.
				if( alertDialog != null ) return;
				alertDialogBuilder = new AlertDialog.Builder(Act_Push_List.this);
				alertDialogBuilder.setCancelable(true);
				alertDialog = alertDialogBuilder
					.setMessage(getString(R.string.msg_confirm_del_item))
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							alertDialog = null;
						}
					})
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// curPos is read when OK is pressed, not when the dialog opened. It
							// still points at the row chosen before the menu was dismissed.
							app.push_db.delete(m_P_List.get(curPos).m_id);
							app.push_db.readDB();
							m_P_List.clear();
							m_P_List.addAll( app.push_db.mList.m_PushNotiList );
							alertDialog.dismiss();
							alertDialog = null;
							adapter.updateItemList(m_P_List);
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
							alertDialog = null;
						}
					})
					.show();
			} catch (Exception e) {
			}
		} else if( viewId == R.id.bt_del_all ){
			if( curPos == -1 ) return;
			popupWindow.dismiss();
			try{
				if( alertDialog != null ) return;
				String msg = getString(R.string.msg_confirm_del_all);
				// If any important notifications exist, the confirmation uses a different message
				// that mentions them.
				if( app.getImportantPushCnt() > 0 ){
					msg = getString(R.string.msg_chk_imp_del_all);
				}
				alertDialogBuilder = new AlertDialog.Builder(Act_Push_List.this);
				alertDialogBuilder.setCancelable(true);
				alertDialog = alertDialogBuilder
					.setMessage(msg)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							alertDialog = null;
						}
					})
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							app.push_db.DeleteAll();
							app.push_db.readDB();
							m_P_List.clear();
							m_P_List.addAll( app.push_db.mList.m_PushNotiList );
							alertDialog.dismiss();
							alertDialog = null;
							adapter.updateItemList(m_P_List);
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
							alertDialog = null;
						}
					})
					.show();
				
			} catch (Exception e) {
			}
		} else if( viewId == R.id.bt_live ){
			popupWindow.dismiss();
			// The device database is reloaded so that the notification's address can be resolved
			// to a DVR id before the monitor is started.
			AppMain.getInstance().openDB();
			AppMain.getInstance().db.readDB();
			final int local_dvr_id = AppMain.getInstance().getDVRID_by_Addr(m_P_List.get(curPos).p_address);
			Intent intent = new Intent(getApplicationContext(), Act_Monitor.class);
			intent.putExtra("PLAYMODE", Lib_Play_Mode.LIVEMODE);
			intent.putExtra("DVRID", local_dvr_id);
			intent.putExtra("EVENTCONNECT", 2);
			// Channels are passed shifted down by one. For example, m_ch 3 is sent as PREV_CH 2.
			intent.putExtra("PREV_CH", m_P_List.get(curPos).m_ch-1);
			startActivityForResult(intent,0);
			// The notification is marked read right after launching the monitor, and the badge
			// count is then recomputed.
			app.push_db.setReadFlag(m_P_List.get(curPos).m_id, true);
			app.updateBadgeCount();
		} else if( viewId == R.id.bt_vodsearch ){
			try {
				// The vod branch guards and catches around the dismiss, unlike the other branches,
				// which call popupWindow.dismiss directly.
				if( popupWindow != null ) popupWindow.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			AppMain.getInstance().openDB();
			AppMain.getInstance().db.readDB();
			final int dvr_id = AppMain.getInstance().getDVRID_by_Addr(m_P_List.get(curPos).p_address);
			Intent intent2 = new Intent(getApplicationContext(), Act_Monitor.class);
			intent2.putExtra("PLAYMODE", Lib_Play_Mode.VODMODE);
			intent2.putExtra("DVRID", dvr_id);
			intent2.putExtra("PBDATE", m_P_List.get(curPos).m_date);
			intent2.putExtra("PBTIME", m_P_List.get(curPos).m_time);
			intent2.putExtra("EVENTCONNECT", 2);
			intent2.putExtra("PREV_CH", m_P_List.get(curPos).m_ch-1);
			// With CLEAR_TOP and SINGLE_TOP, an Act_Monitor instance already in the task is
			// brought forward with the activities above it removed, rather than a second one being
			// created.
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent2,0);
			app.push_db.setReadFlag(m_P_List.get(curPos).m_id, true);
			app.updateBadgeCount();
		} else if( viewId == R.id.bt_set_imp ){
			// The current flag value is passed to setImportantItem, and the row is restyled from
			// that old value. For example, 0 (not important) turns the texts red.
			int ImpOrder = m_P_List.get(curPos).p_important;
			app.push_db.setImportantItem(m_P_List.get(curPos).m_id, ImpOrder);
			app.push_db.readDB();
			m_P_List.clear();
			m_P_List.addAll( app.push_db.mList.m_PushNotiList );
			popupWindow.dismiss();
			
			TextView txtEvent = (TextView)clickedView.findViewById(R.id.txtEvent);
			TextView txtDateTime = (TextView)clickedView.findViewById(R.id.txtDateTime);
			if( ImpOrder == 0 ){ // mark as important
				txtDateTime.setTextColor(Color.RED);
				txtEvent.setTextColor(Color.RED);
			} else { // clear the important mark
				txtDateTime.setTextColor(Color.BLACK);
				txtEvent.setTextColor(Color.BLACK);
			}
			// The adapter refresh redraws rows from the reloaded data, so the direct restyling
			// above holds only until getView runs for that row.
			adapter.updateItemList(m_P_List);
		} else if( viewId == R.id.bt_set_read ){
			app.push_db.setReadFlag(m_P_List.get(curPos).m_id, true);
			app.push_db.readDB();
			m_P_List.clear();
			m_P_List.addAll( app.push_db.mList.m_PushNotiList );
			popupWindow.dismiss();
			
			TextView txtEvt = (TextView)clickedView.findViewById(R.id.txtEvent);
			TextView txtDTime = (TextView)clickedView.findViewById(R.id.txtDateTime);
			// Clearing FAKE_BOLD_TEXT_FLAG with a bitwise AND-NOT leaves every other paint flag of
			// the TextView unchanged.
			int flags = txtDTime.getPaintFlags();
			flags = flags & ~Paint.FAKE_BOLD_TEXT_FLAG;
			txtDTime.setPaintFlags(flags);
			flags = txtEvt.getPaintFlags();
			flags = flags & ~Paint.FAKE_BOLD_TEXT_FLAG;
			txtEvt.setPaintFlags(flags);
			adapter.updateItemList(m_P_List);
		} else if( viewId == R.id.bt_set_read_all ){
			// This is the same setReadFlag call used for a single item, given the fixed id
			// 999999999L instead of an item's m_id.
			app.push_db.setReadFlag(999999999L, true);
			app.push_db.readDB();
			m_P_List.clear();
			m_P_List.addAll( app.push_db.mList.m_PushNotiList );
			popupWindow.dismiss();
			adapter.updateItemList(m_P_List);
		}
	}
	
	/**
	 * Shows msg in the custom toast_style layout for the short duration, 50 pixels above the
	 * bottom edge.
	 */
	protected void showToastMsg(String msg)
	{
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.toast_style, null);
			
			TextView text = (TextView) layout.findViewById(R.id.msg);
			Toast toast = new Toast(getApplicationContext());
			
			text.setText(msg);
			toast.setGravity(Gravity.BOTTOM , 0, 50);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
	}
	
	/**
	 * Builds the list rows from Push_list. The text, boldness and colour of each row come only
	 * from the item's p_address, p_msg, p_read and p_important.
	 */
	public class PushListViewAdapter extends ArrayAdapter<PushNotiItem> {
		
		private List<PushNotiItem> Push_list;
		private int rId;

		public PushListViewAdapter(Context context, int resource,
				List<PushNotiItem> objects) {
			super(context, resource, objects);
			Push_list = objects;
			rId = resource;
		}
		
		@Override
		public int getCount() {
			return Push_list.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Rows are reused, so a recycled view keeps the previous item's paint flags and
			// colours. Both branches below therefore set these values explicitly.
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) Act_Push_List.this.getSystemService(LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(rId, null);				
			}
			TextView txtEvent = (TextView)v.findViewById(R.id.txtEvent);
			// The address goes into txtEvent and the message text into txtDateTime.
			txtEvent.setText(Push_list.get(position).p_address);
			TextView txtDateTime = (TextView)v.findViewById(R.id.txtDateTime);
			txtDateTime.setText(Push_list.get(position).p_msg);
			
			// Unread items are shown in bold
			if( Push_list.get(position).p_read == 0 ){
				int flags = txtDateTime.getPaintFlags();
				txtDateTime.setPaintFlags(flags | Paint.FAKE_BOLD_TEXT_FLAG);
				flags = txtEvent.getPaintFlags();
				txtEvent.setPaintFlags(flags | Paint.FAKE_BOLD_TEXT_FLAG);
			}
			else{
				int flags = txtDateTime.getPaintFlags();
				txtDateTime.setPaintFlags(flags & ~Paint.FAKE_BOLD_TEXT_FLAG);
				flags = txtEvent.getPaintFlags();
				txtEvent.setPaintFlags(flags & ~Paint.FAKE_BOLD_TEXT_FLAG);
			}
			// Important items use red and all others use dark gray. Rows that the important
			// handler painted black are repainted gray here once the row is redrawn.
			if( Push_list.get(position).p_important == 0 ){
				txtDateTime.setTextColor(Color.DKGRAY);
				txtEvent.setTextColor(Color.DKGRAY);
			} else {
				txtDateTime.setTextColor(Color.RED);
				txtEvent.setTextColor(Color.RED);
			}
			
			return v;
		}
		
		/**
		 * Besides refreshing the list, this updates the application badge count and rewrites the
		 * header title with the new item count. For example, after deleting one of five items the
		 * title ends in "(4)".
		 */
		public void updateItemList(List<PushNotiItem> objects) {
			Push_list = objects;
			this.notifyDataSetChanged();
			app.updateBadgeCount();
			int size = Push_list.size();
			((TextView)findViewById(R.id.header_name_push)).setText(getString(R.string.act_push_list_title)+"("+size+")");
		}
	}
}
