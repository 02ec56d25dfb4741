package com.telvonia.witness;

/**
 * Implemented by the activity that hosts the Witness screens: 0 is the preview, 1 the intro.
 */
public interface FragmentReplacable {
	public void replaceFragment(int nScreen);
}
