/*
 * Shared steps for the viewer tests: a DvrServer on a free port fed from a data file, sites stored
 * in the app database, and walks from Act_DeviceList's first row through its popup to the search,
 * live or event screens. Network answers arrive on other threads, so waitFor runs the main looper
 * in a polling loop. Dialogs and popups are driven through Robolectric shadows, always taking the
 * latest one shown. next() checks which activity was started.
 */
package kr.co.telviren.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.dvr.DvrServer;

/** Shared steps of the viewer tests: sites in the DB, waiting for network answers, menus and dialogs. */
class ViewerHelper {

	/** A DVR stand-in on a free port, with the stand-in's data plus the given key=value lines. */
	static DvrServer startDvr(String... lines) throws IOException {
		// Appends the extra lines to a copy of stubs/dvr.txt in a temp file of its own; the file
		// is deleted when the JVM exits.
		File f = File.createTempFile("dvr", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), (new String(Files.readAllBytes(Paths.get("stubs/dvr.txt")), StandardCharsets.UTF_8)
				+ "\n" + String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
		// Port 0 lets the server take a free port, which callers read back through getPort().
		DvrServer d = new DvrServer(0, f.getPath());
		d.start();
		return d;
	}

	/** Stores a site (user admin) as the site form would: a UID address is P2P type 1. */
	static int addSite(String name, String addr, int port) {
		AppMain app = AppMain.getInstance();
		app.openDB();
		// An address without a dot, such as a UID, gets type 1, and a dotted address gets type 0;
		// port 80 is passed as the form would pass it.
		app.db.add(name, addr, port, "admin", "1234", 80, addr.contains(".") ? 0 : 1);
		// Looks the site up by name to return its database id.
		return app.db.DeviceList.getDVR_ByName(name).id;
	}

	/** Record search of the list's first row, up to the calendar screen's intent. */
	static Intent searchFromList() {
		Act_DeviceList a = Robolectric.buildActivity(Act_DeviceList.class).setup().get();
		// The row click opens the popup that clickPopup then presses.
		clickRow((ListView) a.findViewById(R.id.device_list), 0);
		clickPopup(R.id.bt_vodsearch);
		// The calendar intent is started after a network answer, so this polls until some activity
		// has been started.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return next(a, Act_SearchCalendar.class);
	}

	/** Live view of the list's first row. */
	static Act_Monitor liveFromList() {
		Act_DeviceList a = Robolectric.buildActivity(Act_DeviceList.class).setup().get();
		clickRow((ListView) a.findViewById(R.id.device_list), 0);
		clickPopup(R.id.bt_live);
		return Robolectric.buildActivity(Act_Monitor.class, next(a, Act_Monitor.class)).setup().get();
	}

	/** The event list of the list's first row, on 2024-06-14. */
	static Act_EventList eventsOf0614() {
		Act_DeviceList list = Robolectric.buildActivity(Act_DeviceList.class).setup().get();
		clickRow((ListView) list.findViewById(R.id.device_list), 0);
		clickPopup(R.id.bt_event);
		Act_EventList a = Robolectric.buildActivity(Act_EventList.class, next(list, Act_EventList.class)).setup().get();
		a.findViewById(R.id.edit_search_date).performClick();
		((DatePicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.datePicker)).updateDate(2024, 5, 14);
		// updateDate takes a zero-based month, so month 5 shows as 06 in the checked text.
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(a.getString(R.string.act_eventlist_txt_searchdate) + " : 2024/06/14", ((TextView) a.findViewById(R.id.edit_search_date)).getText().toString());
		return a;
	}

	static ListView search(Act_EventList a, int type, int rows) {
		((Spinner) a.findViewById(R.id.sp_e_type)).setSelection(type);
		a.findViewById(R.id.search_start).performClick();
		ListView lv = a.findViewById(R.id.event_list);
		// Waits until the adapter holds exactly the expected number of rows.
		waitFor(() -> lv.getAdapter().getCount() == rows);
		return lv;
	}

	/** Runs the main looper until cond holds (network answers come from other threads). */
	static void waitFor(BooleanSupplier cond) {
		// Fails after 15 seconds; each pass idles the main looper, tests cond, then sleeps 20 ms.
		// An interrupt returns without testing cond again.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowMainLooper().idle();
			if (cond.getAsBoolean()) return;
			try { Thread.sleep(20); } catch (InterruptedException e) { return; }
		}
		fail("timed out");
	}

	static void clickRow(ListView lv, int pos) {
		// The ListView has no child views until it is measured and laid out, so a fixed 480 by 800
		// pass creates the row views before the click.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		lv.performItemClick(lv.getChildAt(pos), pos, pos);
	}

	static View popup() {
		// The content of the latest popup window the application showed, where the row click puts
		// its buttons.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static void clickPopup(int id) {
		popup().findViewById(id).performClick();
		shadowMainLooper().idle();
	}

	static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert dialog was shown or the latest one is closed.
		return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
	}

	static void dialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowMainLooper().idle();
	}

	static Intent next(Activity a, Class<?> cls) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Takes the next started intent and fails unless it targets cls; with no intent the
		// failure message ends in "got null".
		if (i == null || !cls.getName().equals(i.getComponent().getClassName()))
			fail("expected " + cls.getSimpleName() + ", got " + i);
		return i;
	}
}
