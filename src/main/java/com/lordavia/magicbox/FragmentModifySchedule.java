/*
 * A fragment for changing the backup schedule: the user ticks one of three frequency boxes and
 * sets a time, then saves. Each box click first clears the shared static CommonTasks.rule; the
 * weekly and monthly dialogs write it only when their OK callback runs. The time dialog stores
 * hour and minute in fields and shows a 12-hour text. Saving needs a ticked box, non-empty time
 * text and a non-empty rule. It then passes the rule and time to ServiceManager, re-arms the
 * repeating alarm, stores the shown text in preferences and swaps in FragmentServiceActive.
 */
package com.lordavia.magicbox;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 
 * This fragment helps the user to modify the existing backup schedule.
 * The user will be able to choose from three choices Daily, weekly and monthly.
 * Based on the choice, further dialog boxes will be displayed to the user to set
 * the backup time and other options if necessary.
 *
 */
public class FragmentModifySchedule extends Fragment implements  View.OnClickListener,View.OnTouchListener{
	private InputMethodManager inputManager;
	private Button button1,button2;
	private EditText editTextTimePicker;
	/**
	 * Hour (0-23) and minute that button1 hands to the schedule and the alarm. They start at the
	 * stored schedule's time while the service runs, else at the current clock time, and change
	 * only through the time dialog.
	 */
	private int selectedHour,selectedMinute;
	private LinearLayout linearLayout1;
	private CheckBox chkDaily ;
	private CheckBox chkWeekly ;
	private CheckBox chkMonthly ;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_modify_schedule,container, false);
		inputManager = (InputMethodManager) getActivity()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);

		chkDaily = (CheckBox) v.findViewById(R.id.checkBoxDaily);
		chkWeekly = (CheckBox) v.findViewById(R.id.checkBoxWeekly);
		chkMonthly = (CheckBox) v.findViewById(R.id.checkBoxMonthly);
		linearLayout1 = (LinearLayout)v.findViewById(R.id.linearLayout5);
		button1  = (Button)v.findViewById(R.id.button1);
		button1.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.color_mobikw_theme));
		button2  = (Button)v.findViewById(R.id.button2);
		button2.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.color_mobikw_theme));
		// button2 starts invisible; its handler only swaps back to FragmentServiceActive and saves
		// nothing.
		button2.setVisibility(View.INVISIBLE);
		editTextTimePicker = (EditText)v.findViewById(R.id.editTextTime);
		
		chkDaily.setOnClickListener(this);
		chkWeekly.setOnClickListener(this);
		chkMonthly.setOnClickListener(this);
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		// With focus off, the field never takes typed input, so the time can only come from the
		// dialog opened in onTouch.
		editTextTimePicker.setFocusable(false);
		editTextTimePicker.setOnTouchListener(this);
		inputManager.hideSoftInputFromWindow(editTextTimePicker.getWindowToken(),0);
		
		// Default time is the current clock time, e.g. 14:30 gives selectedHour 14 and
		// selectedMinute 30, kept when no service is running.
		Calendar c = Calendar.getInstance();
		selectedHour =  c.get(Calendar.HOUR_OF_DAY);
		selectedMinute = c.get(Calendar.MINUTE);
		
		if (ActivityMain.isMyServiceRunning(getActivity())){

			// Only the exact strings DAILY, WEEKLY and MONTHLY tick a box; any other value leaves
			// all three unticked. The yellow text marks the chosen box, as the click handlers do.
			// CommonTasks.rule is not set here.
			String freq =  ActivityMain.getBackupFreq(getActivity());
			
			if ("DAILY".equals(freq)){
				chkDaily.setChecked(true);
				chkDaily.setTextColor(ContextCompat.getColor(getActivity(),R.color.color_cd_yellow));

			}else if ("WEEKLY".equals(freq)){
				chkWeekly.setChecked(true);
				chkWeekly.setTextColor(ContextCompat.getColor(getActivity(),R.color.color_cd_yellow));

			}else if ("MONTHLY".equals(freq)){
				chkMonthly.setChecked(true);
				chkMonthly.setTextColor(ContextCompat.getColor(getActivity(),R.color.color_cd_yellow));

			}	

			// If the preference is missing, the field shows "unknown". That text is non-empty, so
			// it passes the time check on save.
			String backupTime = CommonTasks.sharedPref.getString("BackupTimeSetAs","unknown");
			editTextTimePicker.setText(backupTime);
			// The time shown is the one Save keeps unless the time dialog changes it.
			ServiceManager schedule = new ServiceManager(getActivity());
			selectedHour = schedule.getHour();
			selectedMinute = schedule.getMinute();
			
		}
		return v;

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
	
		// Every event on the time field is consumed by returning true, but the dialog opens only
		// on ACTION_UP, once per tap rather than once per event.
		int action = event.getAction();
		if (v.getId() == R.id.editTextTime) {
			if (action == MotionEvent.ACTION_UP){
				DialogTime builder = new DialogTime(getActivity()) {

					@Override
					public boolean onTimeSet(int hour, int min) {

						// The 24-hour values go to the fields used by save, while the field shows
						// the 12-hour form, e.g. 21 and 7 become "9:07 PM".
						selectedHour = hour;
						selectedMinute = min;
						editTextTimePicker.setText(formatTime(selectedHour, selectedMinute));	
						return true;
					}

				};
				Dialog d = builder.show();
				// The title view is found through the framework's alertTitle id looked up by name,
				// then recolored to the theme color.
				int textViewId = d.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
				TextView tv = (TextView) d.findViewById(textViewId);
				tv.setTextColor(ContextCompat.getColor(getActivity(),R.color.color_mobikw_theme));

			}
			return true;
		}
		return false;
	}



	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button1) {
	
			// The first gate checks that a box is ticked and the time field has text.
			if ((chkDaily.isChecked() || chkWeekly.isChecked() || chkMonthly.isChecked())
					&& (editTextTimePicker.getText() != null && editTextTimePicker.getText().toString().length() != 0)){
			
				ServiceManager manager = new ServiceManager(getActivity());
					
				// The second gate needs a non-empty rule; a box can be ticked while the rule is
				// null, e.g. monthly before its dialog's OK. Both refusals show the same alert.
				if (CommonTasks.rule != null && CommonTasks.rule.length()!=0){
					
				// The current repeating alarm is cancelled before the new schedule and alarm are
				// set; a refused save keeps it.
				CommonTasks.alarm.cancelRepeatingAlarm(getActivity());
				manager.addSchedule(CommonTasks.rule,selectedHour,selectedMinute);
				
				Toast.makeText(getActivity(),"Schedule changed", Toast.LENGTH_SHORT).show();
				
				// Locks the inputs before the alarm is set and the fragment is replaced.
				disableControls();
				CommonTasks.alarm.setRepeatingAlarm(getActivity(),selectedHour,selectedMinute);								
				// The saved text, e.g. "9:05 AM", is what onCreateView shows next time.
				CommonTasks.sharedPrefEditor.putString("BackupTimeSetAs",editTextTimePicker.getText().toString()).commit();
			
				ActivitySchedule.SCHEDULE_UPDATE = true;
				Fragment frag = new FragmentServiceActive();
				final FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
				// No call adds this transaction to the back stack; the new fragment takes the
				// container under the tag "active_service_fragment".
				ft.replace(R.id.container, frag,"active_service_fragment");
				ft.commit();
				
				}else{
			
				Crouton.makeText(getActivity(),"Please set backup interval and backup time.", Style.ALERT).show();

			
				}
				
			
			}else{
			
			Crouton.makeText(getActivity(),"Please set backup interval and backup time.", Style.ALERT).show();

			}
			
		} else if (id == R.id.button2) {
			
			Fragment frag = new FragmentServiceActive();
			final FragmentTransaction ft = getFragmentManager().beginTransaction();
			// Same swap as after a save, with the two animations in reverse order.
			ft.setCustomAnimations(R.anim.slide_out_right,R.anim.slide_in_left);
			ft.replace(R.id.container, frag,"active_service_fragment");
			ft.commit();
			
		} else if (id == R.id.checkBoxDaily) {
			
			CheckBox check = (CheckBox)v;
			// Each click clears the rule first, so unticking any box leaves no rule to save.
			CommonTasks.rule = null;
			if ( check.isChecked()){
				// Ticking daily sets the rule directly. It also unticks and disables the other two
				// boxes, so only one frequency can be active.
				CommonTasks.rule = "FREQ=DAILY";
				chkDaily.setTextColor(ContextCompat.getColor(getActivity(),R.color.color_cd_yellow));
				chkWeekly.setTextColor(ContextCompat.getColor(getActivity(),R.color.Black));
				chkMonthly.setTextColor(ContextCompat.getColor(getActivity(),R.color.Black));
				chkWeekly.setEnabled(false);
				chkWeekly.setChecked(false);
				chkMonthly.setEnabled(false);
				chkMonthly.setChecked(false);
				
			}else{
				
				chkDaily.setTextColor(ContextCompat.getColor(getActivity(),R.color.Black));
				chkWeekly.setEnabled(true);
				chkMonthly.setEnabled(true);
			}
		} else if (id == R.id.checkBoxWeekly) {
			
			CheckBox check = (CheckBox) v;
			CommonTasks.rule = null;
			
			if (check.isChecked()) {
				// Day labels and days share index order, so the dialog's selected indices map
				// straight to day codes.
				final String[] items = {" Sunday ", " Monday ", " Tuesday ",
						" Wednesday ", "Thrusday", "Friday", "Saturday" };
				final String days[]={"SU","MO","TU","WE","TH","FR","SA"};
				DialogCheckBox builder = new DialogCheckBox(getActivity(),"Select the Days", items) {

					@Override
					public void onOkClicked(ArrayList<Integer> selectedIndex) {

						// Example: indices 1 and 3 build "MO,WE,". The last comma is cut and
						// BYDAY= added, giving rule "FREQ=WEEKLY|BYDAY=MO,WE".
						if (selectedIndex.size()>0){
							CommonTasks.rule = "FREQ=WEEKLY";
							String localdays="";
							for(int i:selectedIndex)
								localdays=localdays+  days[i]+",";
							int index= localdays.lastIndexOf(',');
							localdays= localdays.substring(0, index);
							localdays="BYDAY="+ localdays;

							CommonTasks.rule = CommonTasks.rule + "|" +  localdays;

							System.out.println(CommonTasks.rule);
						}

						// OK with no day chosen leaves the rule null, so the weekly box is
						// unticked and the others unlocked again.
						if (CommonTasks.rule == null){	

							chkDaily.setTextColor(ContextCompat.getColor(getActivity(),R.color.Black));
							chkWeekly.setTextColor(ContextCompat.getColor(getActivity(),R.color.Black));
							chkMonthly.setTextColor(ContextCompat.getColor(getActivity(),R.color.Black));
							chkWeekly.setChecked(false);
							chkDaily.setEnabled(true);
							chkMonthly.setEnabled(true);

						}else{

							chkDaily.setTextColor(ContextCompat.getColor(getActivity(),R.color.Black));
							chkWeekly.setTextColor(ContextCompat.getColor(getActivity(),R.color.color_cd_yellow));
							chkMonthly.setTextColor(ContextCompat.getColor(getActivity(),R.color.Black));
							chkDaily.setEnabled(false);
							chkDaily.setChecked(false);
							chkMonthly.setEnabled(false);
							chkMonthly.setChecked(false);
						}
					}

				};
				Dialog d = builder.show();
				// The title divider may not exist in the dialog's layout, hence the null check
				// before recoloring it.
				int dividerId = d.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
				View divider = d.findViewById(dividerId);
				if (divider != null)
					divider.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.color_mobikw_theme));

				int textViewId = d.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
				TextView tv = (TextView) d.findViewById(textViewId);
				tv.setTextColor(ContextCompat.getColor(getActivity(),R.color.color_mobikw_theme));


			} else {

				chkWeekly.setTextColor(ContextCompat.getColor(getActivity(),R.color.Black));
				chkDaily.setEnabled(true);
				chkMonthly.setEnabled(true);
	
			}			

		} else if (id == R.id.checkBoxMonthly) {

			CheckBox check = (CheckBox) v;
			CommonTasks.rule = null;
			
			if (check.isChecked()) {
		
				final String[] items = new String[] {
						"First day of the month",
						"last day of the month", "1st Week(Monday)",
						"2nd Week(Monday)", "3rd Week(Monday)",
						"4th Week(Monday)", };

				// Option codes line up with items by index, e.g. index 2 ("1st Week(Monday)")
				// gives rule "FREQ=MONTHLY|BYWEEK=1|BYDAY=MO".
				final String[] option = new String[] { "BYMONTHDAY=FIRST",
						"BYMONTHDAY=LAST", "BYWEEK=1|BYDAY=MO",
						"BYWEEK=2|BYDAY=MO", "BYWEEK=3|BYDAY=MO",
						"BYWEEK=4|BYDAY=MO" };

				DialogRadioButton builder = new DialogRadioButton(getActivity(),"Select the Backup option", items) {

					@Override
					public void onOkClicked(int selectedIndex) {
						CommonTasks.rule = "FREQ=MONTHLY";
						 CommonTasks.rule = CommonTasks.rule + "|" + option[selectedIndex];
						 System.out.println( CommonTasks.rule);
					
					}
				};
				Dialog d = builder.show();
				int dividerId = d.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
				View divider = d.findViewById(dividerId);
				if (divider != null)
					divider.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.color_mobikw_theme));

				int textViewId = d.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
				TextView tv = (TextView) d.findViewById(textViewId);
				tv.setTextColor(ContextCompat.getColor(getActivity(),R.color.color_mobikw_theme));

				// Unlike weekly, the monthly box is styled and the others locked as soon as the
				// dialog opens, not in the OK callback. Until OK is pressed the rule stays null
				// and save is refused.
				chkDaily.setTextColor(ContextCompat.getColor(getActivity(),R.color.Black));
				chkWeekly.setTextColor(ContextCompat.getColor(getActivity(),R.color.Black));
				chkMonthly.setTextColor(ContextCompat.getColor(getActivity(),R.color.color_cd_yellow));
				chkWeekly.setEnabled(false);
				chkWeekly.setChecked(false);
				chkDaily.setEnabled(false);
				chkDaily.setChecked(false);

			} else {
				chkMonthly.setTextColor(ContextCompat.getColor(getActivity(),R.color.Black));
				chkWeekly.setEnabled(true);
				chkDaily.setEnabled(true);
			}
		}

	}
	
	/**
	 * Turns a 0-23 hour into 12-hour text: 0 gives 12 AM, 12 gives 12 PM, 13 gives 1 PM. Minutes
	 * are zero-padded to two digits, hours are not, e.g. (9, 5) gives "9:05 AM".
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

		return hours + ":" + minutes + " " + amPm;

	}

	/**
	 * Disables the three boxes and the time field; nothing in this fragment enables them again.
	 */
	public void disableControls(){
		
		chkDaily.setEnabled(false);
		chkWeekly.setEnabled(false);
		chkMonthly.setEnabled(false);
		
		editTextTimePicker.setEnabled(false);
	}
}
