package kr.co.telviren.lib;

import static kr.co.telviren.lib.ViewerHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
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
	}
}
