/*
 * Reacts to connectivity broadcasts. When the active network is missing or is not Wi-Fi while
 * ServiceBackupUpload is running, it posts a "Backup Failed" notification and stops that service.
 * When Wi-Fi is present, or when no backup is running, it only logs.
 */
package com.lordavia.magicbox;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class ReceiverWifiStateChange extends BroadcastReceiver {

	private NotificationManager notificationManager;
	/**
	 * This is the same id 1 used by the other "Backup Failed" notifications, so this one replaces
	 * an earlier failure instead of adding another.
	 */
	public static final int NOTIFICATION_ID = 1;
	NotificationCompat.Builder mBuilder;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService
				  (Context.CONNECTIVITY_SERVICE);				 
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();

		// getActiveNetworkInfo returns null when there is no network, and that counts as no Wi-Fi.
		// A connected mobile network also takes the else branch.
		if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI)
		        Log.d("WifiReceiver", "Have Wifi Connection");
		else
		{
		        Log.d("WifiReceiver", "Don't have Wifi Connection");
		        // Losing Wi-Fi only matters while an upload is running; otherwise nothing is
		        // posted or stopped.
		        if (CommonTasks.isMyServiceRunning(context,ServiceBackupUpload.class)) {
		        	
		        	notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			    	mBuilder =new NotificationCompat.Builder(context)
			 		.setSmallIcon(R.drawable.ic_launcher)
			 		.setContentTitle("Backup Failed")
			 		.setStyle(new NotificationCompat.BigTextStyle().bigText("wifi connection inturrepted.."))
			 		.setContentText("wifi connection inturrepted..")
			 		.setAutoCancel(true)
			 		.setOngoing(false)
			 		.setDefaults(Notification.DEFAULT_ALL);
			 	    // The service's ongoing "Backup in progress" notification (id 0) is cancelled
			 	    // when stopService below destroys the service; this one, which the user can
			 	    // dismiss, stays.
			 	    notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
			 	   
			 	    Intent intentUploadService = new Intent(context, ServiceBackupUpload.class);
			        context.stopService(intentUploadService);
		        }
		}
	}
}
