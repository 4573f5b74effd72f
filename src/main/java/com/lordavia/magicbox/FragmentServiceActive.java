/*
 * Shows the current backup method with two buttons; each click swaps this fragment in the
 * container for the next screen.
 */
package com.lordavia.magicbox;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows the active schedule; Modify opens FragmentModifySchedule, Stop ends the schedule.
 */
public class FragmentServiceActive extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_service_active, container, false);
		((TextView) v.findViewById(R.id.textView1)).setText(ActivityMain.getBackupMethod(getActivity()));
		((Button) v.findViewById(R.id.button1)).setOnClickListener(this);
		((Button) v.findViewById(R.id.button2)).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		Fragment frag;
		// button1 opens the schedule editor; any other click, here button2, stops the schedule.
		if (v.getId() == R.id.button1) {
			frag = new FragmentModifySchedule();
		} else {
			// Stopping cancels the repeating alarm, removes the stored schedule, clears the shared
			// in-memory rule and sets SCHEDULE_UPDATE, so ActivitySchedule's static flag records
			// the change.
			CommonTasks.alarm.cancelRepeatingAlarm(getActivity());
			new ServiceManager(getActivity()).removeSchedule();
			CommonTasks.rule = null;
			ActivitySchedule.SCHEDULE_UPDATE = true;
			Toast.makeText(getActivity(), "Schedule stopped", Toast.LENGTH_SHORT).show();
			frag = new FragmentSetSchedule();
		}
		// Both paths replace the fragment in R.id.container with the same slide animation.
		getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
				.replace(R.id.container, frag).commit();
	}
}
