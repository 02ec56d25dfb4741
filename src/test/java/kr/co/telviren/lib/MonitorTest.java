package kr.co.telviren.lib;

import static kr.co.telviren.lib.ViewerHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import stubs.dvr.DvrServer;

@RunWith(RobolectricTestRunner.class)
public class MonitorTest {
	private DvrServer dvr;

	@After
	public void stop() throws Exception {
		dvr.stop();
	}

	/** Draws the channel's cell as the surface would and returns the colour at its centre. */
	private static int centre(MultiScrView scr, int ch) {
		ScrView v = scr.mView[scr.findView(ch)];
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, scr.getWidth()), Math.max(1, scr.getHeight()), Bitmap.Config.ARGB_8888);
		v.doDraw(new Canvas(bmp), null, 1);
		return v.mWidth == 0 ? 0 : bmp.getPixel(v.mX + v.mWidth / 2, v.mY + v.mHeight / 2) & 0xffffff;
	}

	private static boolean near(int a, int b) {
		for (int s = 0; s < 24; s += 8)
			if (Math.abs((a >> s & 0xff) - (b >> s & 0xff)) > 24)
				return false;
		return true;
	}

	private static void showsColour(MultiScrView scr, int ch, int rgb) {
		waitFor(() -> near(centre(scr, ch), rgb));
	}

	/** The texts that the channel's cell draws (its overlay). */
	private static List<String> texts(MultiScrView scr, int ch) {
		List<String> texts = new ArrayList<>();
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, scr.getWidth()), Math.max(1, scr.getHeight()), Bitmap.Config.ARGB_8888);
		scr.mView[scr.findView(ch)].doDraw(new Canvas(bmp) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				if (!text.isEmpty())
					texts.add(text);
			}
		}, null, 1);
		return texts;
	}

	/** Checks the first 200 ms of 8 kHz 16-bit sound written from now on: a tone of hz at the stand-in's level. */
	private static void hearsTone(ByteArrayOutputStream sound, int hz) {
		synchronized (sound) {
			sound.reset();
		}
		waitFor(() -> sound.size() >= 3200);
		byte[] b;
		synchronized (sound) {
			b = sound.toByteArray();
		}
		int crossings = 0, peak = 0;
		for (int i = 0; i < 1600; i++) {
			short v = (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8));
			if (i > 0 && (v >= 0) != ((short) ((b[2 * i - 2] & 0xff) | (b[2 * i - 1] << 8)) >= 0))
				crossings++;
			peak = Math.max(peak, Math.abs(v));
		}
		assertEquals(hz, crossings * 8000 / 3200, hz / 10);
		assertEquals(8000, peak, 400);
	}

	private static void tap(MultiScrView scr, int x, int y) {
		scr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	// V6: live from the site list shows each channel's colour, pages and goes to one cell by touch;
	// back returns Act_User_Fin and ends the stream
	@Test
	public void liveFromSiteList() throws Exception {
		dvr = startDvr();
		addSite("Shop", "127.0.0.1", dvr.getPort());
		Act_Monitor m = liveFromList();
		MultiScrView scr = m.findViewById(R.id.monitor_scr);
		int[] colours = { 0xff0000, 0x00ff00, 0x0000ff, 0xffff00 };
		for (int ch = 0; ch < 4; ch++)
			showsColour(scr, ch, colours[ch]);
		waitFor(() -> m.TimeTable.getText().length() > 0);
		// a cell's picture stays inside it: the cell below is not painted over
		ScrView v = scr.mView[scr.findView(0)];
		Bitmap bmp = Bitmap.createBitmap(scr.getWidth(), scr.getHeight(), Bitmap.Config.ARGB_8888);
		v.doDraw(new Canvas(bmp), null, 1);
		assertEquals(0, bmp.getPixel(v.mX + v.mWidth / 2, v.mY + v.mHeight + 2));

		tap(scr, scr.getWidth() - 2, scr.getHeight() / 2);
		showsColour(scr, 5, 0xff00ff);
		assertTrue(scr.mView[scr.findView(0)].mIsHidden);
		tap(scr, scr.getWidth() / 4, scr.getHeight() / 4);
		assertEquals(Lib_Scr_Mode.SCR1, scr.mScrMode);
		assertEquals(4, scr.getFocusChannel());

		m.onBackPressed();
		assertTrue(m.isFinishing());
		assertEquals(Lib_Result_Code.Act_User_Fin, shadowOf(m).getResultCode());
		Thread.sleep(300);
		shadowMainLooper().idle();
		m.TimeTable.setText("");
		Thread.sleep(1500);
		shadowMainLooper().idle();
		assertEquals("", m.TimeTable.getText().toString());
	}

	// V4: audio, POS display and preroll are off until saved on the settings screen; then the focused
	// channel's sound plays (u-law and a-law), a cell shows its POS lines, an event's playback starts early
	@Test
	public void settingsApplyInMonitor() throws Exception {
		dvr = startDvr("event.0=20240614000200,2,1,0,admin", "rec.20240613=23:00-23:59");
		addSite("Shop", "127.0.0.1", dvr.getPort());
		ByteArrayOutputStream sound = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			synchronized (sound) {
				sound.write(data, 0, data.length);
			}
		});
		Act_Monitor m = liveFromList();
		MultiScrView scr = m.findViewById(R.id.monitor_scr);
		waitFor(() -> texts(scr, 0).contains("Entrance"));
		Thread.sleep(1500);
		assertEquals(0, sound.size());
		assertEquals("[Entrance]", texts(scr, 0).toString());
		m.onBackPressed();

		Act_DeviceList list = Robolectric.buildActivity(Act_DeviceList.class).setup().get();
		list.findViewById(R.id.bt_footer_setting).performClick();
		Act_Setting settings = Robolectric.buildActivity(Act_Setting.class, next(list, Act_Setting.class)).setup().get();
		settings.findViewById(R.id.toggleButton2).performClick();
		settings.findViewById(R.id.toggleButton3).performClick();
		((Spinner) settings.findViewById(R.id.spinner1)).setSelection(1);
		settings.findViewById(R.id.btn_header_save).performClick();

		Act_Monitor live = liveFromList();
		MultiScrView cells = live.findViewById(R.id.monitor_scr);
		waitFor(() -> texts(cells, 0).contains("Bagel 1.80"));
		assertEquals("Entrance", texts(cells, 0).get(0));
		assertTrue(texts(cells, 0).contains("Coffee 2.50"));
		assertEquals("[Parking]", texts(cells, 1).toString());
		hearsTone(sound, 440);
		tap(cells, cells.getWidth() * 3 / 4, cells.getHeight() / 4);
		assertEquals(1, cells.getFocusChannel());
		Thread.sleep(400);
		hearsTone(sound, 880);
		live.onBackPressed();

		// the event at 00:02 plays from 23:52 of the day before, 10 minutes early
		Act_EventList events = eventsOf0614();
		ListView lv = search(events, 0, 5);
		clickRow(lv, 0);
		Act_Monitor pb = Robolectric.buildActivity(Act_Monitor.class, next(events, Act_Monitor.class)).setup().get();
		waitFor(() -> pb.TimeTable.getText().toString().startsWith("2024/06/13 23:52:"));
	}

	// V13: a Blowfish-encrypted stream shows its colour
	@Test
	public void encryptedLive() throws Exception {
		dvr = startDvr("encrypt=16");
		addSite("Shop", "127.0.0.1", dvr.getPort());
		showsColour(liveFromList().findViewById(R.id.monitor_scr), 2, 0x0000ff);
	}

	// a wrong password is reported, and OK closes the screen
	@Test
	public void loginErrorShown() throws Exception {
		dvr = startDvr();
		AppMain app = AppMain.getInstance();
		app.openDB();
		app.db.add("Shop", "127.0.0.1", dvr.getPort(), "admin", "bad", 80, 0);
		Act_Monitor m = liveFromList();
		waitFor(() -> dialogMessage() != null);
		assertEquals(m.getString(R.string.error_login_user_pwd), dialogMessage());
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(m.isFinishing());

		// over 16 channels (the extended login) an unknown user is reported too
		dvr.stop();
		dvr = startDvr("channels=20");
		app.db.modify(app.db.DeviceList.getDVR_ByName("Shop").id, "Shop", "127.0.0.1", dvr.getPort(), "nobody", "1234", 80, 0);
		liveFromList();
		waitFor(() -> m.getString(R.string.error_login_user_id).equals(dialogMessage()));
	}
}
