/*
 * Puts Splash into the content view on a fresh start and swaps fragments on replaceFragment.
 * Number 0 gives Preview_Fragment; any other number gives Intro_Fragment.
 */
package com.telvonia.witness;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;

/**
 * Witness launcher: shows Splash, which then asks for screen 1 (intro) or screen 0 (preview).
 */
public class MainActivity extends Activity implements FragmentReplacable {
	private static final String TAG = "MainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a recreation the fragment manager restores the shown fragment, so Splash is added
		// only on a fresh start.
		if (savedInstanceState == null)
			getFragmentManager().beginTransaction().replace(android.R.id.content, new Splash()).commit();
	}

	@Override
	public void replaceFragment(int nScreen) {
		Log.v(TAG, "replaceFragment:" + nScreen);
		Fragment next = (nScreen == 0) ? new Preview_Fragment() : new Intro_Fragment();
		// The swap goes through even after the activity's state was saved, at the cost of not
		// being part of that state.
		getFragmentManager().beginTransaction().replace(android.R.id.content, next).commitAllowingStateLoss();
	}
}
