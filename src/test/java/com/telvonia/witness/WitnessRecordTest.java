package com.telvonia.witness;

import static com.telvonia.witness.WitnessRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.io.File;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.dvr.DvrServer;
import stubs.dvr.Witness;

@RunWith(RobolectricTestRunner.class)
public class WitnessRecordTest {
	private DvrServer dvr;

	@Before
	public void setUp() throws Exception {
		dvr = new DvrServer(0, "stubs/dvr.txt");
		dvr.start();
		site(dvr.getPort(), "admin", "1234");
	}

	@After
	public void tearDown() throws Exception {
		closeAll();
		dvr.stop();
	}

	/** W5: camera frames reach the DVR's first portable channel as H.264 of the fed colour, under the phone's key. */
	@Test
	public void recordingStreamsCameraFramesToTheChannel() {
		MainActivity a = launch();
		record(a);
		assertEquals("CH[7]", text(a, R.id.title_ch));
		feed(a, 3, 76, 85, 255, 70);	//red
		Witness w = dvr.getWitness(6);
		waitFor(() -> w.getVideo() >= 3);
		assertEquals(pref().getString("UUID", ""), w.getKey());
		assertEquals(0, w.getVideoAtMetadata());
		assertEquals(720, w.getWidth());
		int c = w.getColour();
		assertTrue(Integer.toHexString(c), (c >> 16) > 0xf0 && (c >> 8 & 0xff) < 0x10 && (c & 0xff) < 0x10);
	}

	/** W5: a channel taken meanwhile is refused and opens setup; once its holder stops, it is offered again. */
	@Test
	public void refusedChannelOpensSetupAndStopReleasesIt() {
		MainActivity holder = launch();
		MainActivity other = launch();
		waitFor(view(other, R.id.record_button)::isEnabled);
		record(holder);

		click(other, R.id.record_button);
		waitFor(() -> popup() != null && popup().isShowing());
		assertFalse(view(other, R.id.record_button).isEnabled());

		click(holder, R.id.record_button);
		assertFalse(view(holder, R.id.record_button).isSelected());
		popup().getContentView().findViewById(R.id.bt_ok).performClick();	//save the same site: reconnects
		waitFor(view(other, R.id.record_button)::isEnabled);
		assertEquals(6, pref().getInt("LASTCH", -1));
	}

	/** W6: size and rate choices are stored only with SAVE_REC_SET; the DVR gets the chosen size at the chosen rate. */
	@Test
	public void resolutionAndRateChoices() {
		MainActivity a = launch();
		click(a, R.id.fps_button);
		click(a, R.id.fps_5);
		assertEquals("5fps", text(a, R.id.fps_button));
		assertEquals(15, pref().getInt("LAST_FPS", 0));

		pref().edit().putBoolean("SAVE_REC_SET", true).commit();
		MainActivity b = launch();
		click(b, R.id.resol_button);
		click(b, R.id.resol_240p);
		click(b, R.id.fps_button);
		click(b, R.id.fps_5);
		assertEquals(240, pref().getInt("LAST_RESOL", 0));
		assertEquals(5, pref().getInt("LAST_FPS", 0));
		record(b);
		feed(b, 4, 76, 85, 255, 70);	//one frame each 200 ms: the 1st and the 4th
		Witness w = dvr.getWitness(6);
		waitFor(() -> w.getVideo() >= 2);
		assertEquals(352, w.getWidth());
		assertEquals(240, w.getHeight());
		assertEquals("240p", text(launch(), R.id.resol_button));
		assertEquals(2, w.getVideo());	//checked after the later start had time to get more
	}

	/** W8: sound can be turned on only with RECORD_AUDIO; its packets then reach the DVR. */
	@Test
	public void audioNeedsPermissionAndReachesTheDvr() {
		MainActivity a = launch();
		click(a, R.id.audio_rec);
		assertNotNull(dialogMessage());
		assertFalse(view(a, R.id.audio_rec).isSelected());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		click(a, R.id.audio_rec);
		assertTrue(view(a, R.id.audio_rec).isSelected());
		record(a);
		feed(a, 1, 76, 85, 255, 70);
		Witness w = dvr.getWitness(6);
		waitFor(() -> w.getAudio() >= 3);
	}

	/** W11: the recording is kept as an .mp4 file in the app's files that holds the recorded frames. */
	@Test
	public void recordingIsSavedAsMp4() throws Exception {
		MainActivity a = launch();
		record(a);
		feed(a, 3, 29, 255, 107, 70);	//blue
		click(a, R.id.record_button);
		File[] files = a.getFilesDir().listFiles((d, n) -> n.endsWith(".mp4"));
		assertEquals(1, files.length);
		FrameGrab g = FrameGrab.createFrameGrab(NIOUtils.readableChannel(files[0]));
		int n = 0;
		for (Picture p; (p = g.getNativeFrame()) != null; n++)
			assertEquals(29, p.getPlaneData(0)[p.getWidth() * 100 + 100] + 128, 3);
		assertEquals(3, n);
	}
}
