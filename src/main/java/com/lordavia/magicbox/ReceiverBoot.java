/*
 * Re-arms the daily backup alarm after the device boots, using the hour and minute stored through
 * ServiceManager, and only when a schedule exists. ReceiverAlarm enables this receiver in
 * setRepeatingAlarm and disables it in cancelRepeatingAlarm.
 */
package com.lordavia.magicbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReceiverBoot extends BroadcastReceiver {
	
	ReceiverAlarm alarm = new ReceiverAlarm();
	private String TAG = "BootTimeReceiver";
	
	@Override
	 public void onReceive(Context context, Intent intent) {
	  try {
		  CommonTasks.initVariables(context);
		  
		  if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) 
	      {
		   Log.i(TAG, "Device BootTime Receiver...");
		   ServiceManager sm = new ServiceManager(context);
		   int m = sm.getMinute();
		   int h = sm.getHour();
		   if(sm.hasSchedule())
		   {
		   	Log.i(TAG, "Starting Scheduled backup service..");
		   	alarm.setRepeatingAlarm(context,h,m);
		   }
		   
	      }
	  
	     } catch (Exception e) {
	    	 Log.e(TAG,e.getMessage());
	     }
	}
}
