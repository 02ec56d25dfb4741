package kr.co.telviren.lib;

import android.app.Activity;

/**
 * Base activity of the viewer's screens (site list, site setup, event list, push list, settings).
 */
public class ParentActivity extends Activity {
}
