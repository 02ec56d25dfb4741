/*
 * Screen one's fragment inflates fragment_intro. Its start button stores INTRO=true in the "pref"
 * preferences, then asks the hosting activity, which must implement FragmentReplacable, to show
 * screen 0.
 */
package com.telvonia.witness;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Screen 1: a short how-to. Its button marks the intro as seen and shows the preview (screen 0).
 */
public class Intro_Fragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_intro, container, false);
		v.findViewById(R.id.intro_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SharedPreferences.Editor edit = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
				edit.putBoolean("INTRO", true);
				// commit writes the flag before returning, ahead of the screen switch.
				edit.commit();
				((FragmentReplacable) getActivity()).replaceFragment(0);
			}
		});
		return v;
	}
}
