/*
 * Opens ActivityManualBackup when the user taps the "Today's Backup Failed" notification that
 * ReceiverAlarm posts; that notification's content intent carries the action checked here.
 */
package com.lordavia.magicbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverNotification extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String act = "com.lordavia.magicbox.notification.pendingintent";
		if (intent.getAction().equals(act)) {
			Intent in = new Intent(context, ActivityManualBackup.class);
			// a receiver context has no task of its own
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(in);
		}
	}
}
