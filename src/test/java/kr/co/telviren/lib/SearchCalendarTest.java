/*
 * Drives the record-search flow end to end under Robolectric. A local DvrServer supplies the
 * recorded range, and the device list passes that range to Act_SearchCalendar. The calendar marks
 * the recorded days and checks each picked time against the range. A good pick starts Act_Monitor
 * in VOD mode, and the monitor's search button reopens the calendar with the played point. The
 * helpers find day cells by their text and drive the time-picker dialog. Each step waits on
 * isWaitforRecvData because the DVR answers arrive on other threads.
 */
package kr.co.telviren.lib;

import static kr.co.telviren.lib.ViewerHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.dvr.DvrServer;

@RunWith(RobolectricTestRunner.class)
public class SearchCalendarTest {
	/**
	 * Started inside the test and stopped after it in stop().
	 */
	private DvrServer dvr;

	@After
	public void stop() throws Exception {
		dvr.stop();
	}

	/** The day cell of the month grid that shows day. */
	private TextView day(Act_SearchCalendar a, int day) {
		// Scans the grid row by row, then column by column, and returns the first cell whose text
		// equals the day number; returns null when no cell matches.
		ViewGroup grid = a.findViewById(R.id.calendar_lLayout);
		for (int r = 0; r < grid.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) grid.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++)
				if (String.valueOf(day).equals(((TextView) row.getChildAt(c)).getText().toString()))
					return (TextView) row.getChildAt(c);
		}
		return null;
	}

	private boolean marked(Act_SearchCalendar a, int d) {
		// A day counts as marked only when its background is a ColorDrawable of exactly this
		// color; a background of another drawable type throws ClassCastException here.
		return ((ColorDrawable) day(a, d).getBackground()).getColor() == 0xff2e7d32;
	}

	private String text(Act_SearchCalendar a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Opens the start-time picker by clicking the time field, sets the hour and minute on the
	 * latest dialog's TimePicker, and confirms with the positive button, so the activity gets the
	 * same path as a tap.
	 */
	private void pickTime(Act_SearchCalendar a, int h, int m) {
		a.findViewById(R.id.v_s_time).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker tp = d.findViewById(R.id.timePicker);
		tp.setHour(h);
		tp.setMinute(m);
		dialogButton(AlertDialog.BUTTON_POSITIVE);
	}

	// V8: the recorded range from the DVR, its recorded days marked, a refused and a good pick that plays
	@Test
	public void recordSearch() throws Exception {
		dvr = startDvr();
		int id = addSite("Shop", "127.0.0.1", dvr.getPort());
		Intent i = searchFromList();
		// The search intent carries the recorded range the DVR reported, as yyyymmdd ints.
		assertEquals(20240613, i.getIntExtra("FIRSTDAY", 0));
		assertEquals(20240615, i.getIntExtra("LATESTDAY", 0));

		Act_SearchCalendar a = Robolectric.buildActivity(Act_SearchCalendar.class, i).setup().get();
		// The grid is read only after the calendar has its record-day answer.
		waitFor(a::isWaitforRecvData);
		assertEquals("2024", text(a, R.id.tv1));
		assertEquals("06", text(a, R.id.tv2));
		assertEquals("2024/06/13 08:00:00", text(a, R.id.v_starttime));
		// Days inside the range are marked and the days on either side are not.
		assertTrue(marked(a, 13) && marked(a, 14) && !marked(a, 12) && !marked(a, 16));

		// Button01 steps back to month 05, which has no marked days; Button04 steps forward again,
		// and the marks return once a new answer arrives.
		a.findViewById(R.id.Button01).performClick();
		waitFor(a::isWaitforRecvData);
		assertEquals("05", text(a, R.id.tv2));
		assertFalse(marked(a, 14));
		a.findViewById(R.id.Button04).performClick();
		waitFor(a::isWaitforRecvData);
		assertTrue(marked(a, 14));

		// A time before the day's recordings is refused: the time field keeps its old text and a
		// toast shows fail_out_of_range, read from the toast view's msg TextView.
		day(a, 13).performClick();
		assertEquals("2024/06/13", text(a, R.id.v_s_date));
		String before = text(a, R.id.v_s_time);
		pickTime(a, 7, 30);
		assertEquals(before, text(a, R.id.v_s_time));
		assertEquals(a.getString(R.string.fail_out_of_range), ((TextView) shadowOf(a.getApplication()).getShownToasts().get(0).getView().findViewById(R.id.msg)).getText().toString());

		// a picker closed by back opens again
		a.findViewById(R.id.v_s_time).performClick();
		// cancel() acts as the back key; idling the looper lets the dismiss run before the field
		// is clicked again.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowMainLooper().idle();
		a.findViewById(R.id.v_s_time).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Closes the reopened picker without changing the time.
		dialogButton(AlertDialog.BUTTON_NEGATIVE);

		// On the next day 13:15 is accepted, and the search intent carries the pick as a yyyymmdd
		// date and an hhmmss time, so 13:15 becomes 131500.
		day(a, 14).performClick();
		pickTime(a, 13, 15);
		assertEquals("13:15", text(a, R.id.v_s_time));
		a.findViewById(R.id.v_startsearch).performClick();
		Intent pb = next(a, Act_Monitor.class);
		assertEquals(Lib_Play_Mode.VODMODE, pb.getSerializableExtra("PLAYMODE"));
		assertEquals(id, pb.getIntExtra("DVRID", -1));
		assertEquals(20240614, pb.getIntExtra("PBDATE", 0));
		assertEquals(131500, pb.getIntExtra("PBTIME", 0));
		// The calendar finishes itself once it hands over to the monitor.
		assertTrue(a.isFinishing());

		// V7: the pick plays from its time; the monitor's search hands the shown time and the range back
		Act_Monitor m = Robolectric.buildActivity(Act_Monitor.class, pb).setup().get();
		// Only the minute is matched, because the seconds move on while playback runs.
		waitFor(() -> m.TimeTable.getText().toString().startsWith("2024/06/14 13:15:"));
		View search = m.findViewById(R.id.monitor_search);
		// The search button is clicked only after it has become visible.
		waitFor(() -> search.getVisibility() == View.VISIBLE);
		search.performClick();
		Intent back = next(m, Act_SearchCalendar.class);
		assertEquals("MONITOR", back.getStringExtra("PREV_ACTIVITY"));
		assertEquals(20240614, back.getIntExtra("LATEST_P_DATE", 0));
		// LATEST_P_TIME is hhmmss; dividing by 100 drops the seconds, e.g. 131507 / 100 = 1315.
		assertEquals(1315, back.getIntExtra("LATEST_P_TIME", 0) / 100);
		assertEquals(20240613, back.getIntExtra("FIRSTDAY", 0));
		assertEquals(20240615, back.getIntExtra("LATESTDAY", 0));

		// back in the calendar the played day is the picked one: its afternoon is in the range
		Act_SearchCalendar c = Robolectric.buildActivity(Act_SearchCalendar.class, back).setup().get();
		waitFor(c::isWaitforRecvData);
		pickTime(c, 14, 0);
		assertEquals("14:00", text(c, R.id.v_s_time));
	}
}
