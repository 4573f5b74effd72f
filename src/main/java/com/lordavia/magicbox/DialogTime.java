/*
 * An abstract AlertDialog builder wraps a TimePicker. A subclass supplies onTimeSet, which
 * receives the picked hour and minute when Set is pressed, and getTimeString formats a time as
 * 24-hour or 12-hour text.
 */
package com.lordavia.magicbox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TimePicker;

public abstract class DialogTime extends AlertDialog.Builder implements
		DialogInterface.OnClickListener {

	private Context context;
	private LinearLayout linearLayout;
	private TimePicker timePicker;

	public static int FORMAT24 = 0;
	public static int FORMAT12 = 1;

	public DialogTime(Context context) {
		super(context);

		this.context = context;

		this.setTitle("Select Time");

		linearLayout = new LinearLayout(context);

		timePicker = new TimePicker(context);

		this.setView(timePicker);

		this.setPositiveButton("Set", this);
		this.setNegativeButton("Cancel", this);
	}

	public abstract boolean onTimeSet(int hour, int minute);

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// Set dismisses the dialog only when onTimeSet returns true. Any other button dismisses it
		// directly.
		if (which == DialogInterface.BUTTON_POSITIVE) {

			if (onTimeSet(timePicker.getCurrentHour(), timePicker.getCurrentMinute())) {
				dialog.dismiss();
			}
		}

		else {
			dialog.dismiss();
		}

	}

	private String padTwoDigits(int value) {

		if (value < 10)
			return "0" + String.valueOf(value);
		else
			return String.valueOf(value);
	}

	/**
	 * FORMAT24 with 9 and 5 gives "09:05". FORMAT12 with 13 and 5 gives "1:05 PM", with 0 and 7
	 * gives "12:07 AM", and with 12 and 30 gives "12:30 PM", leaving the hour unpadded. Any other
	 * format value returns an empty string.
	 */
	public String getTimeString(int hours, int mins, int format) {

		String s = "";
		String amPm = "";

		if (format == FORMAT24) {
			s = padTwoDigits(hours) + ":" + padTwoDigits(mins);
		} else if (format == FORMAT12) {

			if (hours > 12) {
				hours -= 12;
				amPm = "PM";
			} else if (hours == 0) {
				hours += 12;
				amPm = "AM";
			} else if (hours == 12)
				amPm = "PM";
			else
				amPm = "AM";

			String minutes = "";
			if (mins < 10)
				minutes = "0" + mins;
			else
				minutes = String.valueOf(mins);

			s = hours + ":" + minutes + " " + amPm;
		}

		return s;
	}
}
