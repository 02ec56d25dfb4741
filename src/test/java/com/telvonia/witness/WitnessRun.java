package com.telvonia.witness;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** Start-up helper of the Witness job tests: stored settings, the launcher, the main looper, camera frames. */
final class WitnessRun {
	private WitnessRun() {}

	private static final List<ActivityController<MainActivity>> started = new ArrayList<>();

	static SharedPreferences pref() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0);
	}

	/** Intro already seen, site 127.0.0.1:port with the given user. */
	static void site(int port, String id, String pw) {
		pref().edit().putBoolean("INTRO", true).putString("IP", "127.0.0.1").putString("PORT", "" + port)
				.putString("ID", id).putString("PW", pw).commit();
	}

	/** stubs/dvr.txt with some lines added (a later key wins); returns the temporary file's path. */
	static String dvrFile(String extra) throws Exception {
		File f = File.createTempFile("dvr", ".txt");
		f.deleteOnExit();
		Files.writeString(f.toPath(), Files.readString(Paths.get("stubs/dvr.txt")) + "\n" + extra + "\n");
		return f.getPath();
	}

	/** Starts the launcher and lets Splash choose the next screen. The microphone gives 40 ms of silence a read. */
	static MainActivity launch() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] a, int off, int n, boolean blocking) {
				try {
					Thread.sleep(40);
				} catch (InterruptedException e) {
					return 0;
				}
				return n;
			}
		});
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		started.add(c);
		idle(200);
		return c.get();
	}

	/** Ends every activity started (recordings stop, connections close); for @After. */
	static void closeAll() {
		for (ActivityController<MainActivity> c : started)
			c.pause().stop().destroy();
		started.clear();
	}

	static Fragment screen(MainActivity a) {
		return a.getFragmentManager().findFragmentById(android.R.id.content);
	}

	static View view(MainActivity a, int id) {
		return screen(a).getView().findViewById(id);
	}

	static String text(MainActivity a, int id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	static void click(MainActivity a, int id) {
		view(a, id).performClick();
		idle(0);
	}

	/** Waits for the channel list, taps record and waits until the DVR granted the channel. */
	static void record(MainActivity a) {
		View rec = view(a, R.id.record_button);
		waitFor(rec::isEnabled);
		click(a, R.id.record_button);
		waitFor(rec::isSelected);
		idle(500);	//record debounce
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The message of the alert dialog showing (then dismissed), or null. */
	static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d == null || !d.isShowing())
			return null;
		d.dismiss();
		return shadowOf(d).getMessage().toString();
	}

	/** Feeds n preview frames of one colour (Y, Cb, Cr) through the camera that the preview opened, one per interval. */
	static void feed(MainActivity a, int n, int y, int cb, int cr, long intervalMs) {
		Camera cam = ReflectionHelpers.getField(view(a, R.id.cameraview), "mCamera");
		Camera.Size s = cam.getParameters().getPreviewSize();
		byte[] nv21 = new byte[s.width * s.height * 3 / 2];
		Arrays.fill(nv21, 0, s.width * s.height, (byte) y);
		for (int i = s.width * s.height; i < nv21.length; i += 2) {
			nv21[i] = (byte) cr;
			nv21[i + 1] = (byte) cb;
		}
		ShadowCamera sc = shadowOf(cam);
		for (int i = 0; i < n; i++) {
			sc.invokePreviewCallback(nv21);
			idle(intervalMs);
		}
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper until cond holds (network answers arrive on other threads). */
	static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 30000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			idle(0);
		}
	}
}
