/*
 * Tests the notification list that the device list's footer opens. Three notifications are stored
 * through setNotiInfo, then the test uses each row's popup to mark them read or important, delete
 * them and start live view or playback. It checks the header count, the unread and important
 * counts and the intents started. Rows are sorted newest first.
 */
package kr.co.telviren.lib;

import static kr.co.telviren.lib.ViewerHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PushListTest {

	/**
	 * An unread row draws its event text with the fake-bold paint flag; marking it read clears the
	 * flag.
	 */
	private boolean bold(ListView lv, int pos) {
		return (((TextView) lv.getChildAt(pos).findViewById(R.id.txtEvent)).getPaintFlags() & Paint.FAKE_BOLD_TEXT_FLAG) != 0;
	}

	// V10: notifications from the push service listed; read, all read, important, deletes, live and playback
	@Test
	public void pushListActions() {
		int id = addSite("Shop", "127.0.0.1", 9010);
		AppMain app = AppMain.getInstance();
		// The arguments are year, month, day, hour, minute and second, then a channel, a type, the
		// address and the message.
		app.setNotiInfo(2024, 5, 3, 10, 20, 30, 2, 52, "127.0.0.1", "Motion ch2");
		app.setNotiInfo(2024, 5, 3, 11, 0, 0, 1, 10, "127.0.0.1", "Disk full");
		app.setNotiInfo(2024, 5, 4, 9, 0, 0, 3, 51, "127.0.0.1", "Sensor ch3");

		Act_DeviceList list = Robolectric.buildActivity(Act_DeviceList.class).setup().get();
		list.findViewById(R.id.bt_footer_push).performClick();
		Act_Push_List a = Robolectric.buildActivity(Act_Push_List.class, next(list, Act_Push_List.class)).setup().get();
		ListView lv = a.findViewById(R.id.push_list);
		// The header title ends with the row count in brackets, here (3).
		assertEquals(a.getString(R.string.act_push_list_title) + "(3)", ((TextView) a.findViewById(R.id.header_name_push)).getText().toString());

		// newest first: row 0 is "Sensor ch3"; a disk row offers no playback
		clickRow(lv, 1);
		// Row 1 is "Disk full", stored at 05-03 11:00, between the 05-04 sensor row and the 05-03
		// 10:20 motion row.
		assertEquals("Disk full", ((TextView) popup().findViewById(R.id.txtMsg)).getText().toString());
		assertEquals(View.GONE, popup().findViewById(R.id.bt_vodsearch).getVisibility());
		assertTrue(bold(lv, 1));
		clickPopup(R.id.bt_set_read);
		// Clicking the row again redraws it without bold and opens the popup that the read-all
		// button below is taken from.
		clickRow(lv, 1);
		assertFalse(bold(lv, 1));
		// One of three is read, so 2 remain unread.
		assertEquals(2, app.getNotReadPushCnt());
		clickPopup(R.id.bt_set_read_all);
		assertEquals(0, app.getNotReadPushCnt());

		// important: deleting it only warns; a plain one asks first
		clickRow(lv, 1);
		clickPopup(R.id.bt_set_imp);
		assertEquals(1, app.getImportantPushCnt());
		clickRow(lv, 1);
		assertEquals(a.getString(R.string.bt_pushmenu_turnoff_important), ((TextView) popup().findViewById(R.id.bt_set_imp)).getText().toString());
		clickPopup(R.id.bt_del);
		// An important row is not deleted: OK only closes the warning, and all 3 rows stay.
		assertEquals(a.getString(R.string.msg_check_imp), dialogMessage());
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(3, lv.getAdapter().getCount());

		clickRow(lv, 2);
		clickPopup(R.id.bt_del);
		// Back dismisses the first confirmation; the delete happens only after the second one's
		// OK.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		shadowMainLooper().idle();
		clickRow(lv, 2);
		clickPopup(R.id.bt_del);
		assertEquals(a.getString(R.string.msg_confirm_del_item), dialogMessage());
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, lv.getAdapter().getCount());

		// live and playback from the sensor notification (type 51, channel 3)
		clickRow(lv, 0);
		clickPopup(R.id.bt_live);
		Intent live = next(a, Act_Monitor.class);
		assertEquals(Lib_Play_Mode.LIVEMODE, live.getSerializableExtra("PLAYMODE"));
		assertEquals(id, live.getIntExtra("DVRID", -1));
		// The sensor row was stored on channel 3, so the live intent passes index 2.
		assertEquals(2, live.getIntExtra("PREV_CH", -1));
		assertEquals(2, live.getIntExtra("EVENTCONNECT", 0));
		clickRow(lv, 0);
		clickPopup(R.id.bt_vodsearch);
		Intent pb = next(a, Act_Monitor.class);
		assertEquals(Lib_Play_Mode.VODMODE, pb.getSerializableExtra("PLAYMODE"));
		assertEquals(20240504, pb.getIntExtra("PBDATE", 0));
		// 09:00:00 becomes the hhmmss number 090000, that is 90000; the date 2024, 5, 4 becomes
		// 20240504.
		assertEquals(90000, pb.getIntExtra("PBTIME", 0));

		clickRow(lv, 0);
		clickPopup(R.id.bt_del_all);
		// Delete-all warns because an important row is still in the list, and after OK every row
		// is gone, the important one too.
		assertEquals(a.getString(R.string.msg_chk_imp_del_all), dialogMessage());
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(a.getString(R.string.act_push_list_title) + "(0)", ((TextView) a.findViewById(R.id.header_name_push)).getText().toString());
	}
}
