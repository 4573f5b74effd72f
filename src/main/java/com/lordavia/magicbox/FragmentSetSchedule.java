/*
 * Lets the user pick a backup frequency and a time of day, then start a scheduled backup.
 * onCreateView connects the three frequency checkboxes, the time field and the button to this
 * fragment's listeners and sets the time to now. If ServiceManager reports the service running, it
 * instead restores the saved frequency and time and locks the controls. Checkbox clicks open
 * dialogs whose callbacks build a pipe-separated rule string in the shared CommonTasks.rule, and
 * touching the time field updates selectedHour and selectedMinute. The button then hands the rule
 * and time to onStartService, which stores the schedule, sets a repeating alarm and switches to
 * FragmentServiceActive.
 */
package com.lordavia.magicbox;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Calendar;

public class FragmentSetSchedule extends Fragment implements View.OnClickListener, View.OnTouchListener{
	
	/**
	 * Hour in 24-hour form (0–23, from Calendar.HOUR_OF_DAY or the time dialog); with
	 * selectedMinute it is what onStartService passes to addSchedule and the alarm, not the
	 * displayed text.
	 */
	private int selectedHour;
	private int selectedMinute;
	
	private Button button1;
	private EditText editTextTimePicker;
	private CheckBox chkDaily;
	private CheckBox chkWeekly;
	private CheckBox chkMonthly;
	
	/**
	 * The button label doubles as state: onStartService compares it with startText to decide
	 * whether to schedule anything.
	 */
	private final String startText = "Start Backup Service";
	private final String stopText = "Stop Backup Service";
	
	private static String TAG = "FragmentSetSchedule";
	
	private InputMethodManager inputManager;
	
	public FragmentSetSchedule() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_set_schedule, container, false);
		
		inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		chkDaily = (CheckBox)v.findViewById(R.id.checkBoxDaily);
		chkWeekly = (CheckBox)v.findViewById(R.id.checkBoxWeekly);
		chkMonthly = (CheckBox)v.findViewById(R.id.checkBoxMonthly);
		button1 = (Button)v.findViewById(R.id.button1);
		editTextTimePicker = (EditText)v.findViewById(R.id.editTextTime);
		
		chkDaily.setOnClickListener(this);
		chkWeekly.setOnClickListener(this);
		chkMonthly.setOnClickListener(this);
		button1.setOnClickListener(this);
		
		button1.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_mobikw_theme));
		
		// Not focusable, so the field can't be typed into; it is filled only by formatTime, from
		// the time dialog opened in onTouch.
		editTextTimePicker.setFocusable(false);
		editTextTimePicker.setOnTouchListener(this);
		
		inputManager.hideSoftInputFromWindow(editTextTimePicker.getWindowToken(), 0);

		
		Calendar c = Calendar.getInstance();
		selectedHour = c.get(Calendar.HOUR_OF_DAY);
		selectedMinute = c.get(Calendar.MINUTE);
		
		
		editTextTimePicker.setText(formatTime(selectedHour, selectedMinute));
		button1.setText(startText);
		
		// getBackupFreq reads only the FREQ part of the stored rule. The time shown is the already
		// formatted text saved under "BackupTimeSetAs" by onStartService, or "unknown" if it was
		// never saved.
		if (isMyServiceRunning()) {
			String freq = getBackupFreq();
			if ("DAILY".equals(freq))
				chkDaily.setChecked(true);
			else if ("WEEKLY".equals(freq))
				chkWeekly.setChecked(true);
			else if ("MONTHLY".equals(freq))
				chkMonthly.setChecked(true);
			button1.setText(stopText);
			String backupTime = CommonTasks.sharedPref.getString("BackupTimeSetAs", "unknown");
			editTextTimePicker.setText(backupTime);
			// Locks every control, so a running schedule can't be edited from this screen.
			disableControls();
		}
		
		return v;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns true for the time field, consuming each of its touch actions, and false for any
		// other view.
		boolean ret = true;
		int viewId = v.getId();
		if (viewId == R.id.editTextTime) {
			int action = event.getAction();
			// The dialog opens only on ACTION_UP, so one tap opens one dialog rather than one per
			// touch event.
			if (action == MotionEvent.ACTION_UP) {
				DialogTime builder = new DialogTime(getActivity()) {
					
					@Override
					public boolean onTimeSet(int hour, int minute) {
						selectedHour = hour;
						selectedMinute = minute;
						editTextTimePicker.setText(formatTime(selectedHour, selectedMinute));
						return true;
					}
				};
				Dialog d = builder.show();
				// Finds the platform's alert title view by resource name so its text can be
				// recoloured; the same lookup follows the other two dialogs.
				int textViewId = d.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
			    TextView tv = (TextView) d.findViewById(textViewId);
			    tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_mobikw_theme));
			}
		} else
			ret = false;
		return ret;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button1) {
			onStartService(v);
		} else if (id == R.id.checkBoxDaily) {
			CheckBox check = (CheckBox) v;
			// Each checkbox branch first clears the shared rule, so unchecking a box also drops
			// its rule. Checking one box disables the other two, which leaves at most one
			// frequency active.
			CommonTasks.rule = null;
			if (check.isChecked()) {
				CommonTasks.rule = "FREQ=DAILY";
				chkDaily.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_cd_yellow));
				chkWeekly.setEnabled(false);
				chkMonthly.setEnabled(false);
			} else {
				chkDaily.setTextColor(ContextCompat.getColor(getActivity(), R.color.Black));
				chkWeekly.setEnabled(true);
				chkMonthly.setEnabled(true);
			}
		} else if (id == R.id.checkBoxWeekly) {
			CheckBox check = (CheckBox)v;
			CommonTasks.rule = null;
			if (check.isChecked()) {
				String[] items = {" Sunday ", " Monday ", " Tuesday ", " Wednesday ", "Thrusday", "Friday", "Saturday"
				};
				// Parallel to items: dialog index i maps to days[i], e.g. index 1 (Monday) to
				// "MO".
				final String[] days = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};
				DialogCheckBox builder = new DialogCheckBox(getActivity(), "Select the Days", items) {
					@Override
					public void onOkClicked(ArrayList<Integer> selectedIndex) {
						// Example: if selectedIndex holds 1 and 5, localdays becomes "MO,FR," and
						// the trailing comma is cut at lastIndexOf, giving
						// "FREQ=WEEKLY|BYDAY=MO,FR".
						if (selectedIndex.size() > 0) {
							CommonTasks.rule = "FREQ=WEEKLY";
							String localdays = "";
							for (int i : selectedIndex)
								localdays = localdays + days[i] + ",";
							int index = localdays.lastIndexOf(',');
							localdays = localdays.substring(0, index);
							localdays = "BYDAY=" + localdays;
							CommonTasks.rule = CommonTasks.rule + "|" + localdays;
							System.out.println(CommonTasks.rule);
						} 
						
						// An empty selection leaves the rule null (it was cleared before the
						// dialog opened), so the weekly box is unchecked again and the other two
						// are re-enabled.
						if (CommonTasks.rule == null) {
						 	chkWeekly.setTextColor(ContextCompat.getColor(getActivity(), R.color.Black));
							chkWeekly.setChecked(false);
							chkDaily.setEnabled(true);
							chkMonthly.setEnabled(true);
						} else {
							chkWeekly.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_cd_yellow));
							chkDaily.setEnabled(false);
							chkMonthly.setEnabled(false);
						}
					}
				};
				Dialog d = builder.show();
			    
			    int textViewId = d.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
			    TextView tv = (TextView) d.findViewById(textViewId);
			    tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_mobikw_theme));
			} else {
				chkWeekly.setTextColor(ContextCompat.getColor(getActivity(), R.color.Black));
				chkDaily.setEnabled(true);
				chkMonthly.setEnabled(true);
			}
		} else if (id == R.id.checkBoxMonthly) {
			CheckBox check = (CheckBox)v;
			CommonTasks.rule = null;
			if (check.isChecked()) {
				String[] items = { "First day of the month", "last day of the month", "1st Week(Monday)",
						"2nd Week(Monday)", "3rd Week(Monday)", "4th Week(Monday)" };
				// Parallel to items. Example: index 2 gives the rule
				// "FREQ=MONTHLY|BYWEEK=1|BYDAY=MO".
				final String[] option = {"BYMONTHDAY=FIRST", "BYMONTHDAY=LAST", "BYWEEK=1|BYDAY=MO", "BYWEEK=2|BYDAY=MO",
						"BYWEEK=3|BYDAY=MO", "BYWEEK=4|BYDAY=MO"};
				DialogRadioButton builder = new DialogRadioButton(getActivity(), "Select the Backup option", items) {
					
					@Override
					public void onOkClicked(int selectedIndex) {
						CommonTasks.rule = "FREQ=MONTHLY";
						CommonTasks.rule = CommonTasks.rule + "|" + option[selectedIndex];
						System.out.println(CommonTasks.rule);
						
					}
				};
				Dialog d = builder.show();
			    
			    int textViewId = d.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
			    TextView tv = (TextView) d.findViewById(textViewId);
			    tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_mobikw_theme));
			    
			    // Unlike the weekly branch, the colour change and disabling happen right after the
			    // dialog is shown, not in onOkClicked.
			    chkMonthly.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_cd_yellow));
			    chkWeekly.setEnabled(false);
			    chkDaily.setEnabled(false);
			} else {
				chkMonthly.setTextColor(ContextCompat.getColor(getActivity(), R.color.Black));
				chkWeekly.setEnabled(true);
				chkDaily.setEnabled(true);
			}
		}	
	}
	
	/**
	 * Builds a new ServiceManager on each call and returns its getServiceStatus result.
	 */
	public boolean isMyServiceRunning() {
		ServiceManager manager = new ServiceManager(getActivity());
		return manager.getServiceStatus();
	}
	
	/**
	 * Takes the text before the first "|" and, if it contains FREQ, the text after its first "=".
	 * For example, "FREQ=WEEKLY|BYDAY=MO" gives "WEEKLY". Returns null for a null rule or an
	 * unrecognised value.
	 */
	public String getBackupFreq() {
		String ret = null;
		ServiceManager manager = new ServiceManager(getActivity());
		String rule = manager.getRule();
		if (rule == null) {
			Log.i(TAG, "Empty rule");
			ret = null;
		} else {
			String str = rule.split("\\|")[0];
			if (str.contains("FREQ")) {
				int index = str.indexOf('=');
			    str = str.substring(index+1);
				if ("DAILY".equals(str)) {
					ret = "DAILY";
				} else if ("WEEKLY".equals(str)) {
					ret = "WEEKLY";
				} else if ("MONTHLY".equals(str)) {
					ret = "MONTHLY";
				}
           }
		}
		return ret;
	}
	
	/**
	 * Together with disableControls, toggles all three checkboxes and the time field;
	 * disableControls runs while a schedule is active.
	 */
	public void enableControls() {
		chkDaily.setEnabled(true);
		chkWeekly.setEnabled(true);
		chkMonthly.setEnabled(true);
		editTextTimePicker.setEnabled(true);
	}
	
	public void disableControls() {
		chkDaily.setEnabled(false);
		chkWeekly.setEnabled(false);
		chkMonthly.setEnabled(false);
		editTextTimePicker.setEnabled(false);
	}
	
	/**
	 * Acts only when the label equals startText and ServiceManager has no schedule yet. A null or
	 * empty rule shows a Crouton alert inside this fragment's root view.
	 */
	public void onStartService(View view) {
		
		Button button = (Button) view;
		String text = button.getText().toString();
		if (startText.equals(text)) {
			ServiceManager manager = new ServiceManager(getActivity());
			
			if (!manager.hasSchedule()) {
				if (CommonTasks.rule == null || CommonTasks.rule.length() == 0) {
					Crouton.makeText(getActivity(),"Please set backup interval and backup time.", Style.ALERT, (ViewGroup)getView()).show();
				} else {
					// Order: store the rule and time, relabel and lock the screen, set the alarm
					// for the same hour and minute, save the displayed time for onCreateView to
					// restore, raise the ActivitySchedule flag, then replace this fragment.
					manager.addSchedule(CommonTasks.rule, selectedHour, selectedMinute);
					Toast.makeText(getActivity(), "New schedule added", Toast.LENGTH_SHORT).show();
					
					button.setText(stopText);
					
					disableControls();
					
					CommonTasks.alarm.setRepeatingAlarm(getActivity(), selectedHour, selectedMinute);	
					
					// commit() writes the preference synchronously before the fragment is swapped.
					CommonTasks.sharedPrefEditor.putString("BackupTimeSetAs", editTextTimePicker.getText().toString()).commit();
					ActivitySchedule.SCHEDULE_UPDATE = true;
					Fragment frag = new FragmentServiceActive();
					FragmentManager fm = getFragmentManager();
				    FragmentTransaction ft = fm.beginTransaction();
				    ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
				    // Replaces whatever is in R.id.container, under the tag
				    // "active_service_fragment", with the given slide animations.
				    ft.replace(R.id.container, frag , "active_service_fragment");
				    ft.commit();
				}
			}
		} 
	}
	
	public void onChangeSchedule(View view) {
	}
	
	/**
	 * Converts a 24-hour time to a 12-hour string. Minutes are zero-padded and the hour is not:
	 * (0,5) gives "12:05 AM", (12,30) gives "12:30 PM" and (13,7) gives "1:07 PM".
	 */
	private String formatTime(int hours, int mins) {
        
        String amPm = "";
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
        return new StringBuilder().append(hours).append(':')
                .append(minutes).append(" ").append(amPm).toString();
    }
	
}
