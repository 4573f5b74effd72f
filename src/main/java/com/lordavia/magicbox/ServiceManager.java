package com.lordavia.magicbox;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Calendar;

/**
 * The stored backup schedule: its rule (such as "FREQ=WEEKLY|BYDAY=MO,WE"), hour and minute, kept
 * in preferences of its own so that it outlives the process.
 */
public class ServiceManager {

	private static final String KEY_RULE = "Rule";
	private static final String KEY_HOUR = "Hour";
	private static final String KEY_MINUTE = "Minute";
	private static final String[] DAYS = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

	private SharedPreferences pref;

	public ServiceManager(Context context) {
		pref = context.getSharedPreferences("ServiceManagerPref", Context.MODE_PRIVATE);
	}

	public void addSchedule(String rule, int hour, int minute) {
		pref.edit().putString(KEY_RULE, rule).putInt(KEY_HOUR, hour).putInt(KEY_MINUTE, minute).commit();
	}

	public void removeSchedule() {
		pref.edit().clear().commit();
	}

	public boolean hasSchedule() {
		return getRule() != null;
	}

	/** The scheduled backup is active exactly while a schedule is stored. */
	public boolean getServiceStatus() {
		return hasSchedule();
	}

	public String getRule() {
		return pref.getString(KEY_RULE, null);
	}

	public int getHour() {
		return pref.getInt(KEY_HOUR, 0);
	}

	public int getMinute() {
		return pref.getInt(KEY_MINUTE, 0);
	}

	/**
	 * Whether the stored rule names the given day: FREQ=DAILY names every day, BYDAY the listed
	 * week days, BYMONTHDAY=FIRST or LAST the first or last day of the month, and BYWEEK=n with
	 * BYDAY=MO the n-th Monday of the month.
	 */
	public boolean isBackupDay(Calendar day) {
		String rule = getRule();
		if (rule == null)
			return false;
		int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
		boolean match = true;
		for (String part : rule.split("\\|")) {
			String[] keyValue = part.split("=");
			if (keyValue[0].equals("BYDAY"))
				match &= Arrays.asList(keyValue[1].split(",")).contains(DAYS[day.get(Calendar.DAY_OF_WEEK) - 1]);
			else if (keyValue[0].equals("BYMONTHDAY"))
				match &= dayOfMonth == (keyValue[1].equals("FIRST") ? 1 : day.getActualMaximum(Calendar.DAY_OF_MONTH));
			else if (keyValue[0].equals("BYWEEK"))
				match &= (dayOfMonth - 1) / 7 + 1 == Integer.parseInt(keyValue[1]);
		}
		return match;
	}
}
