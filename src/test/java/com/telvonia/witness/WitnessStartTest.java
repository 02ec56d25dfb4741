package com.telvonia.witness;

import static com.telvonia.witness.WitnessRun.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WitnessStartTest {

	/** W1: the first start shows the intro; its button stores INTRO and the next start shows the preview. */
	@Test
	public void firstStartShowsIntroThenPreview() {
		MainActivity a = launch();
		assertTrue(screen(a) instanceof Intro_Fragment);
		click(screen(a).getView(), R.id.intro_start);
		assertTrue(pref().getBoolean("INTRO", false));
		assertTrue(screen(a) instanceof Preview_Fragment);

		assertTrue(screen(launch()) instanceof Preview_Fragment);
	}

	/** W2: the instruct button shows the intro, whose button leads back to the preview. */
	@Test
	public void instructButtonShowsIntroAndBack() {
		pref().edit().putBoolean("INTRO", true).commit();
		MainActivity a = launch();
		click(screen(a).getView(), R.id.instruct_btn);
		assertTrue(screen(a) instanceof Intro_Fragment);
		click(screen(a).getView(), R.id.intro_start);
		assertTrue(screen(a) instanceof Preview_Fragment);
	}
}
