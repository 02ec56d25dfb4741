package kr.co.telviren.lib;

import static kr.co.telviren.lib.ViewerHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

	private static Act_Monitor monitor(Intent i) {
		return Robolectric.buildActivity(Act_Monitor.class, i).setup().get();
	}

	/** The screen with the cells drawn over the surface's place, as a PNG under target/. */
	private static void png(Act_Monitor m, String name) throws Exception {
		View decor = m.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		decor.draw(c);
		MultiScrView scr = m.findViewById(R.id.monitor_scr);
		int[] xy = new int[2];
		scr.getLocationInWindow(xy);
		c.translate(xy[0], xy[1]);
		for (ScrView v : scr.mView)
			if (v != null && !v.mIsHidden)
				v.doDraw(c, null, 1);
		try (FileOutputStream out = new FileOutputStream("target/" + name)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	// V6: live from the site list shows each channel's colour; back returns Act_User_Fin and ends the stream
	@Test
	public void liveFromSiteList() throws Exception {
		dvr = startDvr();
		addSite("Shop", "127.0.0.1", dvr.getPort());
		Act_DeviceList a = Robolectric.buildActivity(Act_DeviceList.class).setup().get();
		clickRow((ListView) a.findViewById(R.id.device_list), 0);
		clickPopup(R.id.bt_live);
		Act_Monitor m = monitor(next(a, Act_Monitor.class));
		MultiScrView scr = m.findViewById(R.id.monitor_scr);
		int[] colours = { 0xff0000, 0x00ff00, 0x0000ff, 0xffff00 };
		for (int ch = 0; ch < 4; ch++)
			showsColour(scr, ch, colours[ch]);
		waitFor(() -> m.TimeTable.getText().length() > 0);
		png(m, "act_monitor_live.png");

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

	// V7: playback of an event shows its channel alone at the asked date/time
	@Test
	public void playbackAtAskedTime() throws Exception {
		dvr = startDvr();
		int id = addSite("Shop", "127.0.0.1", dvr.getPort());
		Intent i = new Intent(AppMain.getInstance(), Act_Monitor.class).putExtra("PLAYMODE", Lib_Play_Mode.VODMODE)
				.putExtra("DVRID", id).putExtra("PBDATE", 20240614).putExtra("PBTIME", 130000)
				.putExtra("EVENTCONNECT", 1).putExtra("PREV_CH", 1);
		Act_Monitor m = monitor(i);
		waitFor(() -> m.TimeTable.getText().toString().matches("2024/06/14 13:00:0\\d"));
		MultiScrView scr = m.findViewById(R.id.monitor_scr);
		showsColour(scr, 1, 0x00ff00);
		assertEquals(Lib_Scr_Mode.SCR1, scr.mScrMode);
		assertTrue(scr.mView[scr.findView(0)].mIsHidden);
		png(m, "act_monitor_playback.png");
	}

	// V13: a Blowfish-encrypted stream shows its colour
	@Test
	public void encryptedLive() throws Exception {
		dvr = startDvr("encrypt=16");
		int id = addSite("Shop", "127.0.0.1", dvr.getPort());
		Act_Monitor m = monitor(new Intent(AppMain.getInstance(), Act_Monitor.class)
				.putExtra("PLAYMODE", Lib_Play_Mode.LIVEMODE).putExtra("DVRID", id));
		showsColour(m.findViewById(R.id.monitor_scr), 2, 0x0000ff);
	}

	// a wrong password is reported, and OK closes the screen
	@Test
	public void loginErrorShown() throws Exception {
		dvr = startDvr();
		AppMain app = AppMain.getInstance();
		app.openDB();
		app.db.add("Shop", "127.0.0.1", dvr.getPort(), "admin", "bad", 80, 0);
		Act_Monitor m = monitor(new Intent(app, Act_Monitor.class).putExtra("PLAYMODE", Lib_Play_Mode.LIVEMODE)
				.putExtra("DVRID", app.db.DeviceList.getDVR_ByName("Shop").id));
		waitFor(() -> dialogMessage() != null);
		assertEquals(m.getString(R.string.error_login_user_pwd), dialogMessage());
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(m.isFinishing());
	}
}
