/*
 * Starts the activity named by launch.activity under Robolectric, advances its main looper for
 * launch.seconds, then prints every visible non-empty text in its view tree and draws that tree
 * into the PNG at launch.png. Each step sleeps 100 ms of real time before idling the looper by 100
 * ms, so threads other than the main one also get wall-clock time.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts one of the app's activities under Robolectric (the app's host), lets it run, prints the texts on its screen
 * and writes a PNG of it. Not part of the test run; see the README for the command:
 * -Dlaunch.activity=CLASS -Dlaunch.seconds=N -Dlaunch.png=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		String name = System.getProperty("launch.activity", "com.telvonia.witness.MainActivity");
		int seconds = Integer.getInteger("launch.seconds", 5);
		String png = System.getProperty("launch.png", "target/screen.png");
		Intent intent = new Intent();
		intent.setClassName("com.telvonia.witness", name);
		// setup() drives create, start, post-create, resume and visible in that order; asSubclass
		// throws ClassCastException when the named class is not an Activity.
		ActivityController<? extends Activity> controller =
				Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
		// The default 5 seconds gives 50 steps of 100 ms.
		for (int i = 0; i < seconds * 10; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		Activity activity = controller.get();
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + " after " + seconds + " s ==");
		print(root);
		// Uses the decor view's laid-out size; createBitmap throws if the width or height is zero.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screen written to " + png + " ==");
	}

	private static void print(View v) {
		// A view that is not VISIBLE hides its whole subtree from the printout.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
