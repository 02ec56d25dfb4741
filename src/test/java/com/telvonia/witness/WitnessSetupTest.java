package com.telvonia.witness;

import static com.telvonia.witness.WitnessRun.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.dvr.DvrServer;

@RunWith(RobolectricTestRunner.class)
public class WitnessSetupTest {
	private DvrServer dvr;

	@After
	public void tearDown() throws Exception {
		closeAll();
		if (dvr != null)
			dvr.stop();
	}

	private DvrServer dvr(int port, String file) throws Exception {
		dvr = new DvrServer(port, file);
		dvr.start();
		return dvr;
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Fills the setup page (opening it if needed) and saves; returns the refusal shown, or null. */
	private static String save(MainActivity a, String ip, String port, String id) {
		if (popup() == null || !popup().isShowing())
			click(a, R.id.setup_button);
		View c = popup().getContentView();
		((EditText) c.findViewById(R.id.editIP)).setText(ip);
		((EditText) c.findViewById(R.id.editPort)).setText(port);
		((EditText) c.findViewById(R.id.editUserID)).setText(id);
		((EditText) c.findViewById(R.id.editPW)).setText("1234");
		c.findViewById(R.id.bt_ok).performClick();
		idle(0);
		return dialogMessage();
	}

	/** W3: setup refuses an empty or over-long address, a bad port and an empty ID; a good one is stored and connects. */
	@Test
	public void setupRefusalsAndGoodSave() throws Exception {
		int port = dvr(0, "stubs/dvr.txt").getPort();
		pref().edit().putBoolean("INTRO", true).commit();
		MainActivity a = launch();
		assertTrue(popup().isShowing());	//nothing stored: setup opens by itself

		assertEquals(str(R.string.msg_empty_prop), save(a, "", "" + port, "admin"));
		assertEquals(str(R.string.msg_valid_name), save(a, "1".repeat(129), "" + port, "admin"));
		assertEquals(str(R.string.msg_valid_port), save(a, "127.0.0.1", "65536", "admin"));
		assertEquals(str(R.string.msg_valid_id), save(a, "127.0.0.1", "" + port, ""));
		assertNull(pref().getString("IP", null));

		assertNull(save(a, "127.0.0.1", "" + port, "admin"));
		assertEquals("" + port, pref().getString("PORT", ""));
		waitFor(view(a, R.id.record_button)::isEnabled);
	}

	/** W4: the selector offers the DVR's portable channels (minus/plus clamp, OK stores, cancel keeps); none offered shows its dialog. */
	@Test
	public void channelListAndSelector() throws Exception {
		site(dvr(0, "stubs/dvr.txt").getPort(), "admin", "1234");
		MainActivity a = launch();
		View sel = view(a, R.id.sel_channel);
		waitFor(() -> sel.getVisibility() == View.VISIBLE);
		assertEquals(str(R.string.set_chanel) + " 7", text(a, R.id.textrec_ch));
		click(a, R.id.ch_minus);
		assertEquals(str(R.string.set_chanel) + " 7", text(a, R.id.textrec_ch));
		click(a, R.id.ch_plus);
		click(a, R.id.ch_plus);
		assertEquals(str(R.string.set_chanel) + " 8", text(a, R.id.textrec_ch));
		click(a, R.id.bt_chok);
		assertEquals(7, pref().getInt("LASTCH", -1));
		assertEquals(View.GONE, sel.getVisibility());

		pref().edit().putInt("LASTCH", 0).commit();	//not offered: the selector opens again
		MainActivity b = launch();
		waitFor(() -> view(b, R.id.sel_channel).getVisibility() == View.VISIBLE);
		click(b, R.id.ch_plus);
		click(b, R.id.bt_chclear);
		assertEquals(View.GONE, view(b, R.id.sel_channel).getVisibility());
		assertEquals(6, pref().getInt("LASTCH", -1));

		dvr.stop();
		site(dvr(0, dvrFile("portable=")).getPort(), "admin", "1234");
		launch();
		waitFor(() -> str(R.string.msg_unavailable_ch).equals(dialogMessage()));
	}

	/** W9: Spectrum mode fixes port, ID and password, hides the rate, size and sound buttons and records 720p at 15 fps. */
	@Test
	public void spectrumModeFixesTheSite() throws Exception {
		dvr(32201, dvrFile("user.SPECTRUM_USER_ID=SPECTRUM_PASSWORD"));
		pref().edit().putBoolean("INTRO", true).commit();
		MainActivity a = launch();
		View c = popup().getContentView();
		((EditText) c.findViewById(R.id.editIP)).setText("127.0.0.1");
		((Switch) c.findViewById(R.id.switch_spectrum)).setChecked(true);
		assertFalse(c.findViewById(R.id.editPort).isEnabled());
		c.findViewById(R.id.bt_ok).performClick();
		idle(0);

		assertEquals("32201", pref().getString("PORT", ""));
		assertEquals("SPECTRUM_USER_ID", pref().getString("ID", ""));
		assertTrue(pref().getBoolean("Spectrum", false));
		assertEquals("720p", text(a, R.id.resol_button));
		assertEquals("15fps", text(a, R.id.fps_button));
		assertEquals(View.GONE, view(a, R.id.audio_rec).getVisibility());
		record(a);
		feed(a, 1, 76, 85, 255, 70);
		waitFor(() -> dvr.getWitness(6).getWidth() == 1280);
	}
}
