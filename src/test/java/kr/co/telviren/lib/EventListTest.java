package kr.co.telviren.lib;

import static kr.co.telviren.lib.ViewerHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.dvr.DvrServer;

@RunWith(RobolectricTestRunner.class)
public class EventListTest {
	private DvrServer dvr;

	@After
	public void stop() throws Exception {
		dvr.stop();
	}

	private String row(ListView lv, int pos) {
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(R.id.txtEventMsg)).getText().toString();
	}

	// V9: events of a date, a page at a time with "more", then by type; a motion row opens its playback
	@Test
	public void eventsByDateTypeAndPaging() throws Exception {
		dvr = startDvr("log_page=2");
		int id = addSite("Shop", "127.0.0.1", dvr.getPort());
		Act_EventList a = eventsOf0614();
		View more = a.findViewById(R.id.search_more);
		ListView lv = search(a, 0, 2);
		waitFor(() -> more.getVisibility() == View.VISIBLE);
		assertEquals("[2024-06-14 01:02:03] " + a.getString(R.string.evt_sensor) + " (ch:1)", row(lv, 0));

		a.findViewById(R.id.btn_search_more).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 4);
		waitFor(() -> more.getVisibility() == View.GONE);
		assertEquals("[2024-06-14 13:00:00] " + a.getString(R.string.evt_mot) + " (ch:1)", row(lv, 3));
		assertEquals(a.getString(R.string.act_eventlist_title) + "(4)", ((TextView) a.findViewById(R.id.header_title_elist)).getText().toString());

		search(a, 2, 2);
		assertEquals("[2024-06-14 03:30:00] " + a.getString(R.string.evt_mot) + " (ch:2)", row(lv, 0));
		clickRow(lv, 0);
		Intent pb = next(a, Act_Monitor.class);
		assertEquals(Lib_Play_Mode.VODMODE, pb.getSerializableExtra("PLAYMODE"));
		assertEquals(id, pb.getIntExtra("DVRID", -1));
		assertEquals(20240614, pb.getIntExtra("PBDATE", 0));
		assertEquals(33000, pb.getIntExtra("PBTIME", 0));
		assertEquals(1, pb.getIntExtra("PREV_CH", -1));
		assertTrue(a.isFinishing());
		// the playback starts the default preroll of 5 minutes before the event
		Act_Monitor m = Robolectric.buildActivity(Act_Monitor.class, pb).setup().get();
		waitFor(() -> m.TimeTable.getText().toString().startsWith("2024/06/14 03:25:"));
		MultiScrView scr = m.findViewById(R.id.monitor_scr);
		assertEquals(Lib_Scr_Mode.SCR1, scr.mScrMode);
		assertEquals(1, scr.getFocusChannel());
	}

	// an error closed by back leaves room for the next one; back before an error arrives
	@Test
	public void errorClosedByBack() throws Exception {
		dvr = startDvr();
		addSite("Shop", "127.0.0.1", dvr.getPort());
		dvr.stop();
		Act_EventList a = eventsOf0614();
		for (int i = 0; i < 2; i++) {
			a.findViewById(R.id.search_start).performClick();
			waitFor(() -> dialogMessage() != null);
			assertEquals(a.getString(R.string.error_conn_fail), dialogMessage());
			ShadowAlertDialog.getLatestAlertDialog().cancel();
			shadowMainLooper().idle();
		}
		// back while the error is on its way
		a.findViewById(R.id.search_start).performClick();
		Thread.sleep(500);
		a.onBackPressed();
		shadowMainLooper().idle();
	}

	// a DVR without the extended log answers the old one, filtered here by type
	@Test
	public void oldLogFallback() throws Exception {
		dvr = startDvr("eventlog_ex=false");
		addSite("Shop", "127.0.0.1", dvr.getPort());
		Act_EventList a = eventsOf0614();
		ListView lv = search(a, 3, 1);
		assertEquals("[2024-06-14 12:05:00] " + a.getString(R.string.evt_vidloss) + " (ch:3)", row(lv, 0));
		search(a, 0, 4);
	}
}
