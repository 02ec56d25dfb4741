/*
 * A splash fragment inflates the splash layout and posts a runnable on a Handler to run 100 ms
 * later. The runnable fades the layout in and reads the INTRO flag from the private "pref"
 * preferences. It then asks the hosting activity to swap in fragment 1 if the intro has not been
 * shown, or fragment 0 if it has. onDestroyView cancels the pending runnable, and the other
 * lifecycle overrides only log.
 */
package com.telvonia.witness;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

public class Splash extends Fragment{

	private static final String TAG = "Splash";
	LayoutInflater mInflater;
	Handler splash_handler;
	
	/**
	 * Gates the lifecycle logs; onConfigurationChanged logs whatever its value.
	 */
	static private final boolean DEBUG = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View v = inflater.inflate(R.layout.splash, container, false);
         mInflater = inflater;
         splash_layout = (RelativeLayout)v.findViewById(R.id.splash_layout);
         // View.VISIBLE takes the fade-out branch, which acts only if the layout
         // is already shown.
         slideSplash(View.VISIBLE);
         splash_handler = new Handler();
         // Chooses the next screen 100 ms after the view is created, unless the view is destroyed first.
         splash_handler.postDelayed(new splashhandler(), 100);


         return v;

    }
    @Override
    public void onResume() {
    	super.onResume();
    	if(DEBUG) Log.v(TAG, "onResume:");
    }
    @Override
    public void onPause() {
    	if(DEBUG) Log.v(TAG, "onPause:");
    	super.onPause();
    }
    @Override
    public void onStop() {
    	if(DEBUG) Log.v(TAG, "onStop:");
    	super.onStop();
    }
    
    @Override
    public void onDestroyView() {
    	if(DEBUG) Log.v(TAG, "onDestroyView:");
    	// Passing null drops every pending post, so run() cannot reach the layout or activity
    	// after the view is gone.
    	splash_handler.removeCallbacksAndMessages(null);
    	super.onDestroyView();
    }
    @Override
    public void onDestroy() {
    	if(DEBUG) Log.v(TAG, "onDestory:");
    	super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	Log.v("devlog", "onConfigurationChanged()");
    	super.onConfigurationChanged(newConfig);
    }
    
	class splashhandler implements Runnable{
		public void run() {
			// View.GONE takes the fade-in branch when the layout is not shown.
			slideSplash(View.GONE);
			// Choose the next screen depending on whether the intro has already been shown
			SharedPreferences prefs =  getActivity().getApplicationContext().getSharedPreferences("pref", Activity.MODE_PRIVATE);
			// Defaults to false when the key is missing, so a first launch goes to fragment 1.
			boolean introShow = prefs.getBoolean("INTRO", false);
			
			goToNextFragment(introShow);
		}
	}


 /**
  * Set in onCreateView; slideSplash dereferences it, so it must not run earlier.
  */
 RelativeLayout splash_layout;

 /**
  * The activity must implement FragmentReplacable or the cast throws ClassCastException; false
  * maps to index 1 and true to index 0.
  */
 public void goToNextFragment(boolean introShown){
	 if(!introShown){
		 ((FragmentReplacable)getActivity()).replaceFragment(1);
	 }else{
		 ((FragmentReplacable)getActivity()).replaceFragment(0);
	 }
 }
 
 
 public void slideSplash(int visibility){
     // GONE requests a fade-in and any other value a fade-out; isShown is also false while an
     // ancestor is hidden or the view is detached.
     if(visibility == View.GONE) {
         if (!(splash_layout.isShown())) {
             splash_layout.setVisibility(View.VISIBLE);
             Animation animation = new AlphaAnimation(0.0f, 1.0f);
             animation.setInterpolator(new DecelerateInterpolator());
             animation.setDuration(3000);
             splash_layout.setAnimation(animation);
         }
     } else {
         if (splash_layout.isShown()){

             Animation animation = new AlphaAnimation(1.0f, 0.0f);
             animation.setInterpolator(new DecelerateInterpolator());
             animation.setDuration(500);
             splash_layout.setAnimation(animation);
             // The 500 ms fade-out is attached before the layout is hidden.
             splash_layout.setVisibility(View.GONE);
             
         }
     }
}
}
