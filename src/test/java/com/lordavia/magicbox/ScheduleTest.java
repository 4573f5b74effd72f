/*
 * Drives the backup schedule through ActivitySchedule, ServiceManager, ReceiverAlarm and
 * ReceiverBoot under Robolectric. Saving on the schedule screen stores a rule string such as
 * FREQ=WEEKLY|BYDAY=MO,WE together with an hour and minute, arms a repeating alarm and enables
 * ReceiverBoot; stopping clears all three. When the alarm fires, the rule is checked against
 * today, and on a backup day the upload service starts if wifi is on, or else a failure
 * notification that opens manual backup is posted. Stored values are read back through
 * ServiceManager instances made after the change, so they must persist rather than live in one
 * object.
 */
package com.lordavia.magicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private AlarmManager alarmManager;

	@Before
	public void setUp() {
		TestPhone.setUp(folder.getRoot());
		// Robolectric shadows this AlarmManager, so the tests can read scheduled alarms without
		// them firing.
		alarmManager = (AlarmManager) TestPhone.app().getSystemService(Context.ALARM_SERVICE);
	}

	private int bootReceiverState() {
		// Enabled while a schedule exists and disabled once it is stopped, as the first test
		// checks.
		return TestPhone.app().getPackageManager().getComponentEnabledSetting(new ComponentName(TestPhone.app(), ReceiverBoot.class));
	}

	private ActivitySchedule openSchedule(ActivityMain main) {
		// Menu item 2 starts the schedule screen for a result, and the started intent is used to
		// build that screen.
		shadowOf(main).clickMenuItem(2);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(ActivitySchedule.class, intent).setup().get();
	}

	private void closeSchedule(ActivityMain main, ActivitySchedule schedule) {
		schedule.finish();
		// Hands the schedule screen's result code back to the main screen, whose schedule label is
		// checked afterwards.
		shadowOf(main).receiveResult(new Intent(main, ActivitySchedule.class), shadowOf(schedule).getResultCode(), null);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idles after the click so that work the click posted, such as opening a dialog, is done
		// before the caller checks.
		TestPhone.idle();
	}

	@Test
	public void aScheduleIsSetModifiedAndStoppedThroughTheScreens() {
		ActivityMain main = Robolectric.setupActivity(ActivityMain.class);
		ActivitySchedule schedule = openSchedule(main);
		// Daily frequency with the default time, then button1 saves it.
		click(schedule, R.id.checkBoxDaily);
		click(schedule, R.id.button1);

		ServiceManager manager = new ServiceManager(TestPhone.app());
		assertEquals("FREQ=DAILY", manager.getRule());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		// The first trigger must fall on the stored hour and minute and repeat once a day.
		assertEquals(manager.getHour(), at.get(Calendar.HOUR_OF_DAY));
		assertEquals(manager.getMinute(), at.get(Calendar.MINUTE));
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());
		// %02d pads each part to two digits, so 7 and 5 read 07:05.
		String words = String.format("Daily at %02d:%02d", manager.getHour(), manager.getMinute());
		assertEquals(words, text(schedule, R.id.textView1));
		closeSchedule(main, schedule);
		assertEquals(words, text(main, R.id.textView6));

		// modify: weekly on Monday and Wednesday
		schedule = openSchedule(main);
		// On an existing schedule button1 reopens editing with the stored frequency ticked again.
		click(schedule, R.id.button1);
		assertTrue(((android.widget.CheckBox) schedule.findViewById(R.id.checkBoxDaily)).isChecked());
		click(schedule, R.id.checkBoxWeekly);
		AlertDialog days = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Items 1 and 3 of the day list end up as MO and WE in the rule.
		days.getListView().performItemClick(null, 1, 1);
		days.getListView().performItemClick(null, 3, 3);
		days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestPhone.idle();
		click(schedule, R.id.button1);
		assertEquals("FREQ=WEEKLY|BYDAY=MO,WE", manager.getRule());
		assertTrue(text(schedule, R.id.textView1).startsWith("Weekly on MO,WE at "));

		// stop
		click(schedule, R.id.button2);
		// Stopping through button2 removes the rule, the alarm and the boot receiver, and button1
		// goes back to offering a start.
		assertFalse(manager.hasSchedule());
		assertNull(shadowOf(alarmManager).getNextScheduledAlarm());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());
		assertEquals("Start Backup Service", ((TextView) schedule.findViewById(R.id.button1)).getText().toString());
		closeSchedule(main, schedule);
		assertEquals("not set", text(main, R.id.textView6));
	}

	private static TimePicker picker(View view) {
		// Depth-first search that returns the first TimePicker in the tree, or null when there is
		// none; the loop stops as soon as one is found.
		if (view instanceof TimePicker)
			return (TimePicker) view;
		TimePicker found = null;
		for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			found = picker(((ViewGroup) view).getChildAt(i));
		return found;
	}

	/** Taps the time field and sets the time in its dialog. */
	private static void setTime(Activity activity, int hour, int minute) {
		// The time dialog is opened by dispatching a bare ACTION_UP touch event to the field.
		activity.findViewById(R.id.editTextTime).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		TimePicker picker = picker(dialog.getWindow().getDecorView());
		picker.setHour(hour);
		picker.setMinute(minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestPhone.idle();
	}

	@Test
	public void modifyingKeepsTheStoredTimeAndARefusedSaveKeepsTheAlarm() {
		ActivitySchedule schedule = Robolectric.setupActivity(ActivitySchedule.class);
		click(schedule, R.id.checkBoxDaily);
		// Two hours ahead, wrapped by % 24 to stay in 0..23; at 23 this gives 1.
		int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24;
		setTime(schedule, hour, 45);
		click(schedule, R.id.button1);
		ServiceManager manager = new ServiceManager(TestPhone.app());

		// Modify: weekly's day dialog closed with no day leaves daily checked and no rule
		click(schedule, R.id.button1);
		// Weekly opens the day list, and Yes is then pressed with no day ticked.
		click(schedule, R.id.checkBoxWeekly);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestPhone.idle();
		click(schedule, R.id.button1);
		assertEquals("FREQ=DAILY", manager.getRule());
		assertNotNull(shadowOf(alarmManager).getNextScheduledAlarm());

		// only the frequency changes
		click(schedule, R.id.checkBoxWeekly);
		AlertDialog days = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		days.getListView().performItemClick(null, 1, 1);
		days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestPhone.idle();
		click(schedule, R.id.button1);
		assertEquals("FREQ=WEEKLY|BYDAY=MO", manager.getRule());
		// Changing only the frequency keeps the hour and minute that were set before.
		assertEquals(hour, manager.getHour());
		assertEquals(45, manager.getMinute());
	}

	@Test
	public void withoutAFrequencyNothingIsStored() {
		ActivitySchedule schedule = Robolectric.setupActivity(ActivitySchedule.class);
		click(schedule, R.id.button1);
		assertFalse(new ServiceManager(TestPhone.app()).hasSchedule());
		assertNull(shadowOf(alarmManager).getNextScheduledAlarm());
		// Saving with no frequency stores nothing and shows a prompt somewhere inside the screen's
		// container.
		assertTrue(findText(schedule.findViewById(R.id.container), "Please set backup interval and backup time."));
	}

	/**
	 * The same exact-text depth-first search as in the restore tests.
	 */
	private static boolean findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (findText(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	private static void fireAlarm() {
		// Calls onReceive directly with the alarm action instead of waiting for AlarmManager to
		// fire.
		new ReceiverAlarm().onReceive(TestPhone.app(), new Intent(ReceiverAlarm.ACTION_ALARM));
	}

	@Test
	public void theAlarmBacksUpOnWifiOrPostsAFailureThatOpensManualBackup() throws Exception {
		// A daily rule makes today a backup day whatever the date.
		new ServiceManager(TestPhone.app()).addSchedule("FREQ=DAILY", 7, 45);
		fireAlarm();
		// getNextStartedService removes the started service from the queue, so the null check
		// after the second alarm sees only what that alarm started.
		assertEquals(ServiceBackupUpload.class.getName(),
				shadowOf(TestPhone.app()).getNextStartedService().getComponent().getClassName());

		// Without wifi the same alarm posts a notification under NOTIFICATION_ID instead of
		// starting the upload.
		TestPhone.setWifi(false);
		fireAlarm();
		NotificationManager nm = (NotificationManager) TestPhone.app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification failed = shadowOf(nm).getNotification(ReceiverAlarm.NOTIFICATION_ID);
		assertEquals("Today's Backup Failed", shadowOf(failed).getContentTitle().toString());
		assertNull(shadowOf(TestPhone.app()).getNextStartedService());
		// Sending the notification's content intent opens the manual backup screen.
		failed.contentIntent.send();
		TestPhone.idle();
		assertEquals(ActivityManualBackup.class.getName(),
				shadowOf(TestPhone.app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theAlarmDoesNothingOnADayTheRuleDoesNotName() {
		String[] days = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, while the array starts at SU, so
		// index DAY_OF_WEEK % 7 is tomorrow. Sunday (1) picks MO, and Saturday (7) wraps to 0 and
		// picks SU.
		String tomorrow = days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7];
		new ServiceManager(TestPhone.app()).addSchedule("FREQ=WEEKLY|BYDAY=" + tomorrow, 7, 45);
		fireAlarm();
		TestPhone.setWifi(false);
		// Neither the alarm with wifi nor the one without may act on a day the rule leaves out: no
		// service starts and no notification is posted.
		fireAlarm();
		assertNull(shadowOf(TestPhone.app()).getNextStartedService());
		NotificationManager nm = (NotificationManager) TestPhone.app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void afterBootTheAlarmIsArmedAgainAtTheStoredTime() {
		new ReceiverBoot().onReceive(TestPhone.app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		// With nothing stored, a boot arms no alarm.
		assertNull(shadowOf(alarmManager).getNextScheduledAlarm());

		new ServiceManager(TestPhone.app()).addSchedule("FREQ=DAILY", 7, 45);
		new ReceiverBoot().onReceive(TestPhone.app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(shadowOf(alarmManager).getNextScheduledAlarm().getTriggerAtMs());
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(45, at.get(Calendar.MINUTE));
	}

	private static boolean backupDay(String rule, int year, int month, int day) {
		// Stores the rule at 00:00 and reads it back through a new ServiceManager.
		// Calendar.set(year, month, day) keeps the current time of day and takes a zero-based
		// month, hence the Calendar month constants.
		new ServiceManager(TestPhone.app()).addSchedule(rule, 0, 0);
		Calendar date = Calendar.getInstance();
		date.set(year, month, day);
		return new ServiceManager(TestPhone.app()).isBackupDay(date);
	}

	@Test
	public void theRuleNamesItsDays() {
		// 2026-12-14 is a Monday
		assertTrue(backupDay("FREQ=DAILY", 2026, Calendar.DECEMBER, 17));
		assertTrue(backupDay("FREQ=WEEKLY|BYDAY=MO,WE", 2026, Calendar.DECEMBER, 16));
		assertFalse(backupDay("FREQ=WEEKLY|BYDAY=MO,WE", 2026, Calendar.DECEMBER, 17));
		// FIRST and LAST name the first and last day of the month; the February case uses its
		// 28th, which is its last day.
		assertTrue(backupDay("FREQ=MONTHLY|BYMONTHDAY=FIRST", 2026, Calendar.DECEMBER, 1));
		assertFalse(backupDay("FREQ=MONTHLY|BYMONTHDAY=FIRST", 2026, Calendar.DECEMBER, 2));
		assertTrue(backupDay("FREQ=MONTHLY|BYMONTHDAY=LAST", 2027, Calendar.FEBRUARY, 28));
		assertFalse(backupDay("FREQ=MONTHLY|BYMONTHDAY=LAST", 2026, Calendar.DECEMBER, 30));
		// BYWEEK=2 with BYDAY=MO matches only the second Monday: the Monday a week earlier and the
		// Tuesday after are both refused.
		assertTrue(backupDay("FREQ=MONTHLY|BYWEEK=2|BYDAY=MO", 2026, Calendar.DECEMBER, 14));
		assertFalse(backupDay("FREQ=MONTHLY|BYWEEK=2|BYDAY=MO", 2026, Calendar.DECEMBER, 7));
		assertFalse(backupDay("FREQ=MONTHLY|BYWEEK=2|BYDAY=MO", 2026, Calendar.DECEMBER, 15));
	}
}
