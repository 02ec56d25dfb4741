/*
 * Checks two screens under Robolectric. MainActivity's options menu stays empty. Act_Setting loads
 * its toggles and preroll spinner from the default SharedPreferences and writes them back when the
 * header save button is pressed. Leaving with back drops the changes. The keep-screen-on window
 * flag is set while auto sleep is off and cleared when it is turned on.
 */
package kr.co.telviren.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.ToggleButton;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void mainActivityShowsItsMenu() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A PopupMenu supplies a real Menu instance to fill; the menu is never shown, so the null
		// anchor is not used.
		Menu menu = new PopupMenu(activity, null).getMenu();
		assertTrue(activity.onCreateOptionsMenu(menu));
		// the menu offers no item that nothing handles
		assertEquals(0, menu.size());
	}

	@Test
	public void settingsLoadAndSave() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// commit() writes synchronously, so the activity reads these values when it is created.
		prefs.edit().putBoolean("USE_AUDIO", true).putBoolean("USE_AUTO_SLEEP", false).putInt("PREROLL_TIME", 30).commit();

		ActivityController<Act_Setting> controller = Robolectric.buildActivity(Act_Setting.class).setup();
		Act_Setting activity = controller.get();
		ToggleButton audio = activity.findViewById(R.id.toggleButton2);
		ToggleButton pos = activity.findViewById(R.id.toggleButton3);
		ToggleButton autoSleep = activity.findViewById(R.id.toggleButton5);
		Spinner preroll = activity.findViewById(R.id.spinner1);
		assertTrue(audio.isChecked());
		assertFalse(autoSleep.isChecked());
		// The stored 30 appears as the spinner's "30 min" entry.
		assertEquals("30 min", preroll.getSelectedItem());
		// With auto sleep off, the window keeps the screen on.
		assertTrue(keepScreenOn(activity));

		audio.performClick();
		pos.performClick();
		autoSleep.performClick();
		// Spinner entry 1 is stored as 10 minutes.
		preroll.setSelection(1);
		activity.findViewById(R.id.btn_header_save).performClick();
		// Idling the main looper runs any work the save click posted before the preferences are
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(prefs.getBoolean("USE_AUDIO", true));
		assertTrue(prefs.getBoolean("USE_POS_DISPLAY", false));
		assertTrue(prefs.getBoolean("USE_AUTO_SLEEP", false));
		assertEquals(10, prefs.getInt("PREROLL_TIME", 0));
		// Turning auto sleep on clears the keep-screen-on flag.
		assertFalse(keepScreenOn(activity));
		Dialog saved = ShadowDialog.getLatestDialog();
		assertTrue(saved.isShowing());
		((AlertDialog) saved).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		controller.pause().stop().destroy();
		// Pausing, stopping and destroying the activity after the confirmation shows no further
		// dialog.
		assertSame(saved, ShadowDialog.getLatestDialog());

		// back leaves without saving
		controller = Robolectric.buildActivity(Act_Setting.class).setup();
		((ToggleButton) controller.get().findViewById(R.id.toggleButton2)).performClick();
		// After a changed toggle and back, USE_AUDIO still holds the last saved value.
		controller.get().onBackPressed();
		controller.pause().stop().destroy();
		assertFalse(prefs.getBoolean("USE_AUDIO", true));
	}

	private static boolean keepScreenOn(Act_Setting activity) {
		// Checks the bit in the window's layout flags, not a view property.
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}
}
