/*
 * Holds at most one partial wake lock in a static field so the CPU keeps running during a backup.
 * acquire releases any lock it already holds before taking a new one. release drops the held lock
 * and clears the field, so a second call does nothing.
 */
package com.lordavia.magicbox;

import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLockerPartial {
	private static PowerManager.WakeLock wakeLock = null;
	static final String WAKELOCK_NAME = "com.lordavia.magicbox.WakeLock";
	 
	
	public static void acquire(Context ctx) {
		
		        release(); 
		 
		        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
		 
		        // ON_AFTER_RELEASE resets the screen's activity timer when the lock is released.
		        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,WAKELOCK_NAME);
		 
		        wakeLock.setReferenceCounted(true);
		 
		        wakeLock.acquire(); 
	}
	
	public static void release() {
		 
		        if (wakeLock != null)
		        { 
		        	wakeLock.release();
		        	wakeLock = null;
		        }
	}

}
