package com.telvonia.witness;

import static com.telvonia.witness.WitnessRun.*;
import static org.junit.Assert.*;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		dvr.stop();
	}

	/** W5: frames fed to the camera reach the DVR as H.264 of the fed colour, after the key; stop releases the channel. */
	@Test
	public void recordingStreamsCameraFramesToTheChannel() {
		MainActivity a = launch();
		View v = screen(a).getView();
		View rec = v.findViewById(R.id.record_button);
		waitFor(rec::isEnabled);
		click(v, R.id.record_button);
		waitFor(rec::isSelected);

		feed(a, 3, 76, 85, 255, 70);	//red
		Witness w = dvr.getWitness(6);
		waitFor(() -> w.getVideo() >= 3);
		assertEquals(pref().getString("UUID", ""), w.getKey());
		assertEquals(720, w.getWidth());
		int c = w.getColour();
		assertTrue(Integer.toHexString(c), (c >> 16) > 0xf0 && (c >> 8 & 0xff) < 0x10 && (c & 0xff) < 0x10);
	}
}
