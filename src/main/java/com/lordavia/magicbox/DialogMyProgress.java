package com.lordavia.magicbox;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog of a file download.
 */
public class DialogMyProgress extends ProgressDialog {

	public DialogMyProgress(Context context) {
		super(context);
	}
}
