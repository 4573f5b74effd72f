/*
 * Hosts one scheduling fragment, picked from whether the backup service is running and the
 * "whichFrag" extra. finish then reports to the caller whether the schedule changed.
 */
package com.lordavia.magicbox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;

public class ActivitySchedule extends AppCompatActivity {

    /**
     * Public and static so other classes can set it. onCreate resets it to false and finish reads
     * it, and nothing in this file sets it to true.
     */
    public static boolean SCHEDULE_UPDATE;
    Fragment frag;
    FragmentManager fm;
    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);

        SCHEDULE_UPDATE = false;

        actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color
                .parseColor("#00C3C1")));
        actionBar.setTitle(Html
                .fromHtml("<font color='#ffffff' ><b><i> Magic Box </i></b></font>"));
        actionBar.setSubtitle(Html
                .fromHtml("<font color='#ffffff' ><i> Backup Schedule </i></font>"));
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_magicbox));

        // May be null. It is only read when the service is running, and equals is then called on
        // it, so it must be present in that case.
        String fragToShow = getIntent().getStringExtra("whichFrag");

        // With no service running, the set-schedule fragment is shown whatever the extra says.
        if (!ActivityMain
                .isMyServiceRunning(getApplicationContext())) {

            frag = new FragmentSetSchedule();
            fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.container, frag, "FragSetSchedule")
                    .commit();

        } else {
            // "modify" shows the modify fragment and any other value shows the active-service
            // fragment, both under the tag "FragActive".
            if (fragToShow.equals("modify")) {
                frag = new FragmentModifySchedule();
                fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.container, frag, "FragActive")
                        .commit();

            } else {
                frag = new FragmentServiceActive();
                fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.container, frag, "FragActive")
                        .commit();
            }

        }
    }

    @Override
    public void finish() {

        Intent returnIntent;
        if (SCHEDULE_UPDATE) {
            returnIntent = new Intent();
            setResult(Activity.RESULT_OK, returnIntent);
        } else {

            returnIntent = new Intent();
            setResult(Activity.RESULT_CANCELED, returnIntent);
        }
        super.finish();
    }

}
