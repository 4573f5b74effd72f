/*
 * Shows an alert with the app icon, a title, a message and an OK button that only closes it, then
 * recolours the platform's title text and title divider, finding both views by their framework id
 * names.
 */
package com.lordavia.magicbox;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * A message with an OK button, its title and title divider in the given colours.
 */
public class DialogMessage {

	public void show(Context context, String title, String message, int titleColor, int dividerColor) {
		// The dialog is shown first, so its title and divider views exist before they are looked
		// up.
		Dialog d = new AlertDialog.Builder(context).setIcon(R.drawable.ic_launcher).setTitle(title)
				.setMessage(message).setPositiveButton("OK", null).show();
		int dividerId = d.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
		View divider = d.findViewById(dividerId);
		// A dialog without a divider view keeps its look.
		if (divider != null)
			divider.setBackgroundColor(dividerColor);
		int textViewId = d.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
		((TextView) d.findViewById(textViewId)).setTextColor(titleColor);
	}
}
