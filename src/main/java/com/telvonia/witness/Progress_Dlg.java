/*
 * Shows a title-less dialog filled from the progress_dlg layout.
 */
package com.telvonia.witness;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class Progress_Dlg extends Dialog {

	public Progress_Dlg(Context context) {
		super(context);
		// Must precede setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_dlg);
	}
}
