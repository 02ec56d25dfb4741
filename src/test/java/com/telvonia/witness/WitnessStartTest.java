package com.telvonia.witness;

import static com.telvonia.witness.WitnessRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WitnessStartTest {

	@After
	public void tearDown() {
		closeAll();
	}

	/** W1: the first start shows the intro; its button stores INTRO and shows the preview, as does every later start. */
	@Test
	public void firstStartShowsIntroThenPreview() {
		MainActivity a = launch();
		assertTrue(screen(a) instanceof Intro_Fragment);
		screen(a).getView().findViewById(R.id.intro_start).performClick();
		idle(0);
		assertTrue(pref().getBoolean("INTRO", false));
		assertTrue(screen(a) instanceof Preview_Fragment);

		assertTrue(screen(launch()) instanceof Preview_Fragment);
	}

	/** W2: the instruct button shows the intro, whose button leads back to the preview. */
	@Test
	public void instructButtonShowsIntroAndBack() {
		pref().edit().putBoolean("INTRO", true).commit();
		MainActivity a = launch();
		click(a, R.id.instruct_btn);
		assertTrue(screen(a) instanceof Intro_Fragment);
		screen(a).getView().findViewById(R.id.intro_start).performClick();
		idle(0);
		assertTrue(screen(a) instanceof Preview_Fragment);
	}

	/** W7: flash turns the torch on in the camera; flip reopens the preview on camera 1. */
	@Test
	public void cameraFlipAndFlash() {
		Camera.Parameters p = Camera.open(0).getParameters();
		shadowOf(p).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
		pref().edit().putBoolean("INTRO", true).commit();
		MainActivity a = launch();
		assertEquals(View.VISIBLE, view(a, R.id.camera_flash).getVisibility());

		click(a, R.id.camera_flash);
		assertTrue(view(a, R.id.camera_flash).isSelected());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Camera.open(0).getParameters().getFlashMode());
		idle(1000);
		click(a, R.id.camera_flip);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		idle(1000);
		click(a, R.id.camera_flip);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	/** W10: without Wi-Fi the preview warns in a toast; with Wi-Fi it does not. */
	@Test
	public void noWifiToast() {
		pref().edit().putBoolean("INTRO", true).commit();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		launch();
		TextView msg = ShadowToast.getLatestToast().getView().findViewById(R.id.msg);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_net_no_wifi), msg.getText().toString());

		ShadowToast.reset();
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		launch();
		assertNull(ShadowToast.getLatestToast());
	}
}
