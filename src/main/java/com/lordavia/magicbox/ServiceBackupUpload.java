/*
 * Runs one backup for each start intent on the IntentService worker thread. It resolves the
 * server's NetBIOS name to an IP address, checks the server with the stored credentials, and on
 * success collects personal data into a zip before ServerTasks.connectToServer uploads it.
 * onCreate reads the server name and credentials from CommonTasks.sharedPref and prepares the
 * progress notification, which onHandleIntent shows only after the check passes. onDestroy stops
 * the floating Wi-Fi indicator that a successful run starts and removes the progress notification.
 */
package com.lordavia.magicbox;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import jcifs.netbios.NbtAddress;

public class ServiceBackupUpload extends IntentService {

	NotificationCompat.Builder mBuilder;	 
	private NotificationManager notificationManager;
	
	public static final int NOTIFICATION_ID = 1;
	/**
	 * The zip is written into CommonTasks.uploadZipDir under this name. Each run opens it with a
	 * new FileOutputStream, which replaces the previous archive.
	 */
	public static final String PERSONAL_DATA_ZIP = "PersonalDataBackup.zip";
	private String serverName;
	private String userName,userPwd;
	private String ipAddress;
	private PowerManager.WakeLock fullWakeLock;
	private PowerManager.WakeLock partialWakeLock;
	
	public ServiceBackupUpload() {
		 super(ServiceBackupUpload.class.getName());
	}

	@Override
	public void onCreate() {
		ipAddress = "unknown";
		CommonTasks.initVariables(this.getApplicationContext());
		// Each value is null when that preference was never saved.
		serverName = CommonTasks.sharedPref.getString("ServerName", null);
		userName = CommonTasks.sharedPref.getString("UserName",null);
        userPwd= CommonTasks.sharedPref.getString("UserPassword", null);
    	       
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    	// The builder is kept in a field so that onHandleIntent can post it only after the server
    	// check passes. Ongoing with no auto-cancel means the user cannot swipe it away while the
    	// backup runs.
    	mBuilder =new NotificationCompat.Builder(getApplicationContext())
 		.setSmallIcon(R.drawable.ic_launcher)
 		.setContentTitle("Backup in progress")
 		.setStyle(new NotificationCompat.BigTextStyle().bigText("Please don't disconnect the Wi-Fi..."))
 		.setContentText("Please don't disconnect the Wi-Fi...")
 		.setAutoCancel(false)
 		.setOngoing(true)
 		.setDefaults(Notification.DEFAULT_ALL);
 		
    	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    	@SuppressWarnings("deprecation")
		int wakeScreenFlags = PowerManager.FULL_WAKE_LOCK 
                | PowerManager.ACQUIRE_CAUSES_WAKEUP;
    	
         fullWakeLock = pm.newWakeLock(wakeScreenFlags, "Full Wake Lock");
         partialWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Partial Wake Lock");

         // As in ReceiverAlarm, this switches the screen on for a moment, and releasing the lock
         // at once leaves only the screen wakeup.
         fullWakeLock.acquire();
         fullWakeLock.release();
		// IntentService.onCreate starts the worker thread that calls onHandleIntent, so the fields
		// above are set before any intent is handled.
		super.onCreate();
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		// Keeps the CPU running through the lookup, data collection and upload. acquire first
		// drops any lock left from an earlier call.
		WakeLockerPartial.acquire(getApplicationContext());
		try {
				InetAddress ipAdd = NbtAddress.getByName(serverName).getInetAddress();
				ipAddress =  ipAdd.toString(); 		
				ipAddress = ipAddress.substring(1);
		
			int statusServer = ServerTasks.checkServer(ipAddress,userName,userPwd, CommonTasks.mFTPClient,CommonTasks.mHandler,getApplicationContext());
			 
			 // 0 goes on with the backup, 1-3 are reported as "server not found", 4-6 as "login
			 // failed". Any other value posts nothing; an exception is reported too.
			 switch(statusServer)
			 {
			 	 case 0:
			 		 // The ongoing progress notification is shown only once the server check has
			 		 // passed, under id 0, which onDestroy cancels; the failures keep NOTIFICATION_ID.
			 		 notificationManager.notify(0, mBuilder.build());
			 		 // The floating Wi-Fi indicator runs only for a backup that passed the check.
			 		 // onDestroy stops it again.
			 		 startService(new Intent(this, ServiceHeadWifiIndicator.class));
			 		 // Collection runs before connectToServer so that the zip already exists when
			 		 // the upload starts.
			 		 collectPersonalData();
			 		 ServerTasks.connectToServer(CommonTasks.sdPaths,ipAddress,userName,userPwd,CommonTasks.mFTPClient,CommonTasks.mHandler, CommonTasks.dbH, getApplicationContext());
			 		 break;
			 		 
			 	 case 1:
			 	 case 2:
			 	 case 3:
			 		 notifyFailure("server not found");
			 		 break;
			 		 
			 	 case 4:
			 	 case 5:
			 	 case 6:
					 	notifyFailure("server login failed");
			 		 break;
			 } 
		} catch (Exception e) { 
			e.printStackTrace();
			// A failed name lookup is reported the same way as an unreachable server; any other
			// exception is reported as "backup error".
			notifyFailure(e instanceof UnknownHostException ? "server not found" : "backup error");
		} 
		WakeLockerPartial.release();
	}

	/**
	 * Posts "Backup Failed" under NOTIFICATION_ID. It has a builder of its own, so it can be
	 * dismissed, and mBuilder keeps the progress texts for the next intent.
	 */
	private void notifyFailure(String reason) {
		notificationManager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(getApplicationContext())
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("Backup Failed")
				.setContentText(reason)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.build());
	}
	
	/**
	 * Runs every reader into CommonTasks.collectDir and zips their files into uploadZipDir, which
	 * connectToServer uploads as the personal data backup.
	 */
	private void collectPersonalData() {
		Context context = getApplicationContext();
		new Contact(context).readContacts();
		new Message(context).readMessages();
		new PhoneLog(context).readPhoneLog();
		new BrowsingHistory(context).readBrowsingHistory();
		new CalendarEvent(context).readCalendar();
		new Apps(context).readApps();
		new DictionaryReader(context).readDictionary();
		new ExternalMedia(context).readMedia();
		ArrayList<File> files = new ArrayList<File>();
		// listFiles returns null when collectDir is missing or is not a folder. The loop then
		// throws, and onHandleIntent reports "backup error". Subfolders are skipped; only plain
		// files go into the zip.
		for (File file : new File(CommonTasks.collectDir).listFiles())
			if (file.isFile())
				files.add(file);
		ZipUtility.createZipFile(new File(CommonTasks.uploadZipDir, PERSONAL_DATA_ZIP), files);
	}

	@Override
	public void onDestroy() 
	{
		// This runs also when ReceiverWifiStateChange stops the service on Wi-Fi loss, so the
		// overlay and the progress notification are removed in both cases.
		stopService(new Intent(this, ServiceHeadWifiIndicator.class));
		notificationManager.cancel(0);
        super.onDestroy();
	}
	
}
