package kr.co.telviren.lib;

import android.app.Activity;
import android.widget.TextView;

/**
 * Live view and playback screen (being written on the monitor branch).
 */
public class Act_Monitor extends Activity {
	public TextView TimeTable;
}
