package com.lordavia.magicbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MmsReceiver extends BroadcastReceiver {

	public MmsReceiver() {

	}

	/**
	 * Every broadcast is accepted and the intent is left unused.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
