/*
 * Drives the site-list screen and the site form through Robolectric. Each test first stores sites
 * with addSite, then opens Act_DeviceList or Act_AddDVR and acts on rows, popup buttons and
 * dialogs. It checks the screens started, the dialog texts and the stored records. Sites must be
 * stored before the list is built, since the list is only seen to change after a pause and resume.
 */
package kr.co.telviren.lib;

import static kr.co.telviren.lib.ViewerHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

	/**
	 * setup() runs the activity through create, start and resume, so the list is filled before any
	 * row is clicked.
	 */
	private ActivityController<Act_DeviceList> list() {
		return Robolectric.buildActivity(Act_DeviceList.class).setup();
	}

	/**
	 * The intent is the one the list started, so the form opens in the same mode, new or modify,
	 * that the list asked for.
	 */
	private Act_AddDVR addDvr(Intent i) {
		return Robolectric.buildActivity(Act_AddDVR.class, i).setup().get();
	}

	/**
	 * Only five fields are set; the password keeps whatever the form already holds, so a modify
	 * keeps the stored password.
	 */
	private void fill(Act_AddDVR a, String name, String ip, String port, String web, String user) {
		a.editName.setText(name);
		a.editIP.setText(ip);
		a.editPort.setText(port);
		a.editWebPort.setText(web);
		a.editUserID.setText(user);
		a.findViewById(R.id.header_save).performClick();
	}

	// V1: the list shows the stored sites; a row opens the menu, whose buttons and the footer open their screens
	@Test
	public void siteListRowMenuAndFooter() {
		addSite("Shop", "127.0.0.1", 9010);
		// The id of the second site is kept to check that the intents carry the right record.
		int id = addSite("Home", "127.0.0.1", 9011);
		Act_DeviceList a = list().get();
		ListView lv = a.findViewById(R.id.device_list);
		assertEquals(2, lv.getAdapter().getCount());

		// Clicking row 1 ("Home") opens its menu and recolours that row's name while the menu is
		// up.
		clickRow(lv, 1);
		assertEquals(0xffdb3f01, ((TextView) lv.getChildAt(1).findViewById(R.id.tvName)).getCurrentTextColor());
		clickPopup(R.id.bt_live);
		Intent live = next(a, Act_Monitor.class);
		assertEquals(Lib_Play_Mode.LIVEMODE, live.getSerializableExtra("PLAYMODE"));
		assertEquals(id, live.getIntExtra("DVRID", -1));
		// After a menu action the name returns to opaque white, so the highlight lasts only while
		// the menu is open.
		assertEquals(0xffffffff, ((TextView) lv.getChildAt(1).findViewById(R.id.tvName)).getCurrentTextColor());

		clickRow(lv, 1);
		clickPopup(R.id.bt_event);
		assertEquals(id, next(a, Act_EventList.class).getIntExtra("DVRID", -1));
		clickRow(lv, 0);
		// Cancel must start nothing; the check consumes any started intent, so a stray start would
		// fail here.
		clickPopup(R.id.bt_cancel);
		assertFalse(shadowOf(a).getNextStartedActivity() != null);

		a.findViewById(R.id.bt_footer_add_site).performClick();
		next(a, Act_AddDVR.class);
		a.findViewById(R.id.bt_footer_push).performClick();
		next(a, Act_Push_List.class);
		a.findViewById(R.id.bt_footer_setting).performClick();
		next(a, Act_Setting.class);
	}

	// V2: each refusal of the site form, then a good save that the list shows
	@Test
	public void addSiteRefusalsAndSave() {
		addSite("Shop", "127.0.0.1", 9010);
		ActivityController<Act_DeviceList> c = list();
		c.get().findViewById(R.id.bt_footer_add_site).performClick();
		Act_AddDVR a = addDvr(next(c.get(), Act_AddDVR.class));
		assertEquals(a.getString(R.string.act_addsite_new), ((TextView) a.findViewById(R.id.header_title)).getText().toString());
		// A new form already holds port 9010 before anything is typed.
		assertEquals("9010", a.editPort.getText().toString());

		fill(a, "", "127.0.0.1", "9010", "80", "admin");
		assertEquals(a.getString(R.string.msg_addsite_empty_prop), dialogMessage());
		// The name is 33 characters long, one too many for the form, which refuses it with the
		// name message.
		fill(a, "123456789012345678901234567890123", "127.0.0.1", "9010", "80", "admin");
		assertEquals(a.getString(R.string.msg_addsite_valid_name), dialogMessage());
		// 70000 is above the highest TCP port, 65535, so it is refused.
		fill(a, "Office", "127.0.0.1", "70000", "80", "admin");
		assertEquals(a.getString(R.string.msg_addsite_valid_port), dialogMessage());
		// An empty web port gets the same port message as a bad site port.
		fill(a, "Office", "127.0.0.1", "9010", "", "admin");
		assertEquals(a.getString(R.string.msg_addsite_valid_port), dialogMessage());
		fill(a, "Office", "127.0.0.1", "9010", "80", "");
		assertEquals(a.getString(R.string.msg_addsite_valid_id), dialogMessage());
		// "Shop" already exists, so the name is refused even though every other field is valid.
		fill(a, "Shop", "127.0.0.1", "9010", "80", "admin");
		assertEquals(a.getString(R.string.msg_addsite_same_name), dialogMessage());
		fill(a, "Office", "127.000.000.001", "9012", "8080", "admin");
		assertEquals(a.getString(R.string.msg_addsite_success_save), dialogMessage());
		// Only the success dialog's OK finishes the form; the refusals above leave it open for the
		// next fill.
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());

		// The new site is expected to appear only after the list pauses and resumes.
		c.pause().resume();
		ListView lv = c.get().findViewById(R.id.device_list);
		assertEquals(2, lv.getAdapter().getCount());
		DeviceInfo d = (DeviceInfo) lv.getAdapter().getItem(1);
		assertEquals("Office", d.siteName);
		assertEquals("127.0.0.1", d.siteIP);
		assertEquals(9012, d.sitePort);
		assertEquals(8080, d.webPort);
	}

	// V3: modify opens the form filled from the site and saves the change
	@Test
	public void modifySite() {
		int id = addSite("Shop", "127.0.0.1", 9010);
		ActivityController<Act_DeviceList> c = list();
		clickRow((ListView) c.get().findViewById(R.id.device_list), 0);
		// The button id is spelled bt_modefy in the layout and is used as it stands.
		clickPopup(R.id.bt_modefy);
		Intent i = next(c.get(), Act_AddDVR.class);
		assertTrue(i.getBooleanExtra("MODIFYMODE", false));
		Act_AddDVR a = addDvr(i);
		assertEquals("Shop", ((TextView) a.findViewById(R.id.header_title)).getText().toString());
		// The password field is filled from the stored site, so fill leaves "1234" in place.
		assertEquals("1234", a.editPW.getText().toString());
		assertEquals("80", a.editWebPort.getText().toString());

		fill(a, "Shop 2", "127.0.0.1", "9020", "80", "admin");
		assertEquals(a.getString(R.string.msg_addsite_success_modify), dialogMessage());
		c.pause().resume();
		// The record keeps its id, so a modify changes the site in place and does not add a new
		// one.
		DeviceInfo d = c.get().DeviceList.get(0);
		assertEquals(id, d.id);
		assertEquals("Shop 2", d.siteName);
		assertEquals(9020, d.sitePort);
	}

	// V4: delete asks first; Cancel keeps the site, OK removes it
	@Test
	public void deleteSiteWithConfirmation() {
		addSite("Shop", "127.0.0.1", 9010);
		addSite("Home", "127.0.0.1", 9011);
		Act_DeviceList a = list().get();
		ListView lv = a.findViewById(R.id.device_list);
		clickRow(lv, 0);
		clickPopup(R.id.bt_del);
		assertEquals(a.getString(R.string.msg_confirm_del_site), dialogMessage());
		// The negative button leaves both sites.
		dialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, lv.getAdapter().getCount());

		clickRow(lv, 0);
		clickPopup(R.id.bt_del);
		// Back dismisses the dialog without deleting anything; after the looper idles, the next
		// row click must be able to show a fresh confirmation.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		shadowMainLooper().idle();
		clickRow(lv, 0);
		clickPopup(R.id.bt_del);
		assertEquals(a.getString(R.string.msg_confirm_del_site), dialogMessage());
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Home", a.DeviceList.get(0).siteName);
		// Rereading the database shows that the delete was saved, not only dropped from the
		// adapter.
		AppMain.getInstance().db.readDB();
		assertEquals(1, AppMain.getInstance().db.DeviceList.getCount());
	}

	// a reminder closed with back lets the next one show
	@Test
	public void reminderAfterBack() {
		Act_AddDVR a = addDvr(new Intent());
		a.executeReminder("first");
		// The first reminder is closed with back, not a button.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		shadowMainLooper().idle();
		// The second reminder must still show, so closing with back cannot leave the form thinking
		// a reminder is open.
		a.executeReminder("second");
		assertEquals("second", dialogMessage());
	}

	// V5: the P2P box shows the scan button, which asks the scanner app; its result fills the UID
	@Test
	public void p2pScanFillsUid() {
		Act_DeviceList list = list().get();
		list.findViewById(R.id.bt_footer_add_site).performClick();
		Act_AddDVR a = addDvr(next(list, Act_AddDVR.class));
		View scan = a.findViewById(R.id.scan_qr_code);
		// The scan button stays invisible, but keeps its place, until the P2P box is checked.
		assertEquals(View.INVISIBLE, scan.getVisibility());
		((CheckBox) a.findViewById(R.id.check_use_p2p)).setChecked(true);
		assertEquals(View.VISIBLE, scan.getVisibility());
		scan.performClick();
		Intent req = shadowOf(a).getNextStartedActivity();
		// The scan is asked of an outside scanner app through its SCAN action, not done in this
		// app.
		assertEquals("com.google.zxing.client.android.SCAN", req.getAction());

		// Scanned text without a UID gives only a toast and leaves the field as it was.
		shadowOf(a).receiveResult(req, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "some text"));
		assertEquals(a.getString(R.string.msg_addsite_cant_found_qrcode), ShadowToast.getTextOfLatestToast());
		// From a scanned URL only the uid query value, here 20 characters, goes into the address
		// field.
		shadowOf(a).receiveResult(req, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "http://www.ezp2p.com/?uid=ABCDEFGHJKLMNPRSTUVW"));
		assertEquals("ABCDEFGHJKLMNPRSTUVW", a.editIP.getText().toString());

		fill(a, "Cam", a.editIP.getText().toString(), "9010", "80", "admin");
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		// A site saved with the P2P box checked is stored with p2pType 1.
		assertEquals(1, AppMain.getInstance().db.DeviceList.getDVR_ByName("Cam").p2pType);
	}
}
