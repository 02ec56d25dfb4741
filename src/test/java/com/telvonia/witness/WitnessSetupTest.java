package com.telvonia.witness;

import static com.telvonia.witness.WitnessRun.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.dvr.DvrServer;
import stubs.dvr.Witness;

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

	/** W3: setup refuses an empty or over-long address, a bad port and an empty ID; a good one is stored with its boxes and connects:
	 *  auto-record claims the channel and records at a rate just picked, keep-settings brings size and rate back on the next
	 *  start, and switched off the defaults. */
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

		click(a, R.id.setup_button);
		((CheckBox) popup().getContentView().findViewById(R.id.checkAutoRec)).setChecked(true);
		((CheckBox) popup().getContentView().findViewById(R.id.checkSaveRecSetting)).setChecked(true);
		assertNull(save(a, "127.0.0.1", "" + port, "admin"));
		assertEquals("" + port, pref().getString("PORT", ""));
		assertTrue(pref().getBoolean("AUTO_REC", false) && pref().getBoolean("SAVE_REC_SET", false));
		waitFor(view(a, R.id.record_button)::isSelected);	//no tap: the channel is claimed and recording
		assertEquals("CH[7]", text(a, R.id.title_ch));

		click(a, R.id.record_button);
		click(a, R.id.setup_button);	//the page shows the stored boxes
		assertTrue(((CheckBox) popup().getContentView().findViewById(R.id.checkSaveRecSetting)).isChecked());
		popup().getContentView().findViewById(R.id.bt_clear).performClick();
		click(a, R.id.resol_button);
		click(a, R.id.resol_240p);
		click(a, R.id.fps_button);
		click(a, R.id.fps_5);
		MainActivity b = launch();
		assertEquals("240p", text(b, R.id.resol_button));
		assertEquals("5fps", text(b, R.id.fps_button));

		// 720p / 25 fps kept, then keep-settings off on OK: the auto-started recording captures at the rate
		// just picked, and the next start is back at the defaults
		waitFor(view(b, R.id.record_button)::isSelected);
		click(b, R.id.record_button);
		click(b, R.id.resol_button);
		click(b, R.id.resol_720p);
		click(b, R.id.fps_button);
		click(b, R.id.fps_25);
		assertEquals(25, pref().getInt("LAST_FPS", 0));
		click(b, R.id.setup_button);
		((CheckBox) popup().getContentView().findViewById(R.id.checkSaveRecSetting)).setChecked(false);
		assertNull(save(b, "127.0.0.1", "" + port, "admin"));
		waitFor(view(b, R.id.record_button)::isSelected);
		Witness w = dvr.getWitness(6);
		int video = w.getVideo();
		feed(b, 3, 76, 85, 255, 45);	//all three at 25 fps (40 ms), one at 5 fps
		waitFor(() -> w.getVideo() >= video + 3);
		MainActivity c = launch();
		assertEquals("480p", text(c, R.id.resol_button));
		assertEquals("15fps", text(c, R.id.fps_button));
	}

	/** W4: the selector offers the DVR's portable channels (minus/plus clamp and pass over unavailable entries, OK stores, cancel keeps);
	 *  none offered shows its dialog. */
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
		// a list with entries the DVR marks unavailable (-1): stepping passes over them
		((Preview_Fragment) screen(b)).new SourceCallback().recvPortableChMsk(4, new int[] {-1, 6, -1, 7}, 6, pref().getString("UUID", ""));
		idle(0);
		click(b, R.id.ch_plus);
		assertEquals(str(R.string.set_chanel) + " 8", text(b, R.id.textrec_ch));
		click(b, R.id.ch_minus);
		click(b, R.id.ch_minus);
		assertEquals(str(R.string.set_chanel) + " 7", text(b, R.id.textrec_ch));
		click(b, R.id.ch_plus);
		click(b, R.id.bt_chclear);
		assertEquals(View.GONE, view(b, R.id.sel_channel).getVisibility());
		assertEquals(6, pref().getInt("LASTCH", -1));

		dvr.stop();
		site(dvr(0, dvrFile("portable=")).getPort(), "admin", "1234");
		launch();
		waitFor(() -> str(R.string.msg_unavailable_ch).equals(dialogMessage()));
	}

	/** W9: Spectrum mode fixes port, ID and password, hides the rate, size and sound buttons (with the sound caption) and
	 *  records 720p at 15 fps, also after a recording at 5 fps. */
	@Test
	public void spectrumModeFixesTheSite() throws Exception {
		dvr(32201, dvrFile("user.SPECTRUM_USER_ID=SPECTRUM_PASSWORD"));
		site(32201, "admin", "1234");
		MainActivity a = launch();
		click(a, R.id.fps_button);
		click(a, R.id.fps_5);
		record(a);
		click(a, R.id.record_button);
		click(a, R.id.setup_button);
		View c = popup().getContentView();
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
		assertEquals(View.GONE, view(a, R.id.caption_audio).getVisibility());
		waitFor(() -> view(a, R.id.sel_channel).getVisibility() == View.VISIBLE);	//the Spectrum user's channel list
		record(a);
		feed(a, 3, 76, 85, 255, 70);	//all three at 15 fps (66 ms), one at 5 fps
		Witness w = dvr.getWitness(6);
		waitFor(() -> w.getVideo() >= 3 && w.getWidth() == 1280);
	}
}
