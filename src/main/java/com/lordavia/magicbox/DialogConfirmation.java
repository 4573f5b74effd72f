package com.lordavia.magicbox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A question with OK and Cancel; subclasses say what OK does, and may say what Cancel does.
 */
public abstract class DialogConfirmation extends AlertDialog.Builder implements DialogInterface.OnClickListener {

	public DialogConfirmation(Context context, String title, String message) {
		super(context);
		setTitle(title);
		setMessage(message);
		setPositiveButton("OK", this);
		setNegativeButton("Cancel", this);
		setCancelable(false);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE)
			OnOK();
		else
			OnCancel();
	}

	public abstract void OnOK();

	public void OnCancel() {
	}
}
