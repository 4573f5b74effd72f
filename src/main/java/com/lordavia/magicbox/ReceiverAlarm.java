/*
 * Schedules a daily alarm broadcast and, when it arrives on a backup day, either starts the backup
 * upload service if Wi-Fi is connected or posts a failure notification. setRepeatingAlarm
 * registers the alarm with AlarmManager and enables ReceiverBoot so the schedule can be set again
 * after a reboot. cancelRepeatingAlarm removes that alarm and disables ReceiverBoot. The alarm
 * comes back to onReceive of this same class, which hands the work to ServiceBackupUpload through
 * startWakefulService. SetAlarm and CancelAlarm form a separate pair built on an intent named only
 * by its action.
 */
package com.lordavia.magicbox;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import java.util.Calendar;

@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class ReceiverAlarm extends WakefulBroadcastReceiver {

	NotificationCompat.Builder mBuilder;
	NotificationManager mNotificationManager;
	
	/**
	 * The failure notifications in ReceiverWifiStateChange and ServiceBackupUpload also use 1, so
	 * a newer "Backup Failed" replaces an older one instead of adding another.
	 */
	public static final int NOTIFICATION_ID = 1;
	private PowerManager.WakeLock fullWakeLock;
	private PowerManager.WakeLock partialWakeLock;
	private Vibrator vibrator; 
	
	private String TAG = this.getClass().getName();
	
	/**
	 * Every alarm intent built in this class carries this action, and a PendingIntent used to
	 * cancel an alarm matches it only if its intent carries the action too.
	 */
	public static String ACTION_ALARM = "com.lordavia.magicbox.alarmmanager.alarm";
	private AlarmManager am=null;
	private PendingIntent alarmIntent=null;
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	String action = intent.getAction();
    	// Only ACTION_ALARM is handled; other actions are ignored.
    	// The alarm fires daily; the backup runs only on the days that the stored rule names.
    	if (action.equals(ACTION_ALARM) && new ServiceManager(context).isBackupDay(Calendar.getInstance())) {
    		Log.i(TAG,"!!!!!!!!!!Alarm!!!!!!!!!!!!!!!");
    		
    		if(CommonTasks.isConnectedToWifi(context))
    		{
    			// startWakefulService takes a wake lock tied to this intent before it starts the
    			// service, so the device cannot sleep between the alarm and the backup.
    			Intent backupServiceWakeful = new Intent(context, ServiceBackupUpload.class);
		      	startWakefulService(context, backupServiceWakeful);
    		}else
    		{
    			//send notification
    			CommonTasks.initVariables(context);

    			mNotificationManager = (NotificationManager) 
			 	context.getSystemService(Context.NOTIFICATION_SERVICE);
				 
			 	mBuilder =
			 		new NotificationCompat.Builder(context)
			 		.setSmallIcon(R.drawable.ic_launcher)
			 		.setContentTitle("Today's Backup Failed")
			 		.setStyle(new NotificationCompat.BigTextStyle().bigText("not connected to wifi"))
			 		.setContentText("not connected to wifi");
			 		
			 	// DEFAULT_ALL uses the system sound, vibration and light. Auto-cancel removes the
			 	// notification once it is tapped.
			 	mBuilder.setDefaults(Notification.DEFAULT_ALL);	
			 	mBuilder.setAutoCancel(true);
			 	// Tapping it opens manual backup through ReceiverNotification.
			 	Intent notificationIntent = new Intent(context, ReceiverNotification.class);
			 	notificationIntent.setAction("com.lordavia.magicbox.notification.pendingintent");
			 	mBuilder.setContentIntent(PendingIntent.getBroadcast(context, 0, notificationIntent, 0));
			 	mNotificationManager.notify(NOTIFICATION_ID,mBuilder.build());
			 	
			 	PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

				// Taking a full wake lock with ACQUIRE_CAUSES_WAKEUP switches the screen on so the
				// failure is seen. The lock is released at once, so it does not keep the device
				// awake.
				int wakeScreenFlags = PowerManager.FULL_WAKE_LOCK 
			                | PowerManager.ACQUIRE_CAUSES_WAKEUP;

		         fullWakeLock = pm.newWakeLock(wakeScreenFlags, "Full Wake Lock");
		         partialWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Partial Wake Lock");

		         fullWakeLock.acquire();
		         fullWakeLock.release();
    		}	
    	}
    }
	
	/**
	 * Repeats every intervalMinutes minutes, starting now. For example, 15 gives 15*60*1000 = 900000
	 * ms. The int product overflows above 35791 minutes.
	 */
	public void SetAlarm(Context context,int intervalMinutes)
	{
		AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(ReceiverAlarm.class.getName());
		i.setAction(ACTION_ALARM);

		// CancelAlarm rebuilds this same action-only intent with request code 0 and flags 0 to
		// find this alarm.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), intervalMinutes * 60 * 1000, pi);
		
	}
	
	@SuppressLint("NewApi")
	public void setRepeatingAlarm(Context context,int hour,int minute)
	{
		Log.i(TAG,"Starting scheduler..");
		// Only hour and minute are replaced, so seconds and milliseconds stay those of the current
		// time. If that time has already passed today, for example hour 9 set at 14:00, the first
		// trigger lies in the past and AlarmManager delivers it at once, then every 24 hours.
		Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        
        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ReceiverAlarm.class);
        intent.setAction(ACTION_ALARM);

       
        // Same component, action and request code as in cancelRepeatingAlarm. Both must stay
        // identical, or that cancel will not find this alarm.
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        Log.i(TAG,"Curr Hour "+ hour);
        Log.i(TAG,"Curr Min "+ minute);
        Log.i(TAG,"Calendar "+ calendar.getTime());

        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, alarmIntent);

        // AlarmManager drops its alarms on reboot, so ReceiverBoot is enabled here to set the
        // alarm again at boot. DONT_KILL_APP keeps the app running through the change.
        ComponentName receiver = new ComponentName(context, ReceiverBoot.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
	}
	
	public void cancelRepeatingAlarm(Context context)
	{
		Log.i(TAG,"Stopping scheduler..");
		Intent intent = new Intent(context, ReceiverAlarm.class);
		intent.setAction(ReceiverAlarm.ACTION_ALARM);
        // Flags play no part in PendingIntent matching, so this still finds the alarm created with
        // FLAG_UPDATE_CURRENT; only the intent and the request code have to match.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(sender);
        
        // The receiver is disabled again so that a later boot does not re-arm the cancelled
        // schedule.
        ComponentName receiver = new ComponentName(context, ReceiverBoot.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver, 
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
	}
	
	
	public void CancelAlarm(Context context)
	{
		// The intent is built exactly as in SetAlarm; with any other intent the cancel matches no
		// alarm.
		Intent intent = new Intent(ReceiverAlarm.class.getName());
		intent.setAction(ACTION_ALARM);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(sender);
        
	}
}
