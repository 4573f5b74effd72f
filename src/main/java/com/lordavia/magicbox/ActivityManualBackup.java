/*
 * Shows the saved server and user settings and runs a backup through one button whose text is its
 * state. Pressing it in the check state runs CheckUserValidationAsyncTask, which resolves the
 * server's NetBIOS name and checks the credentials off the UI thread. onPostExecute turns the
 * returned code into labels and either the start label or the check label again. Pressing the
 * start label starts ServiceBackupUpload. Pressing the in-progress label goes back to the check
 * state once that service has stopped running. The fields loaded in onCreate feed the task's
 * parameters in a fixed order.
 */
package com.lordavia.magicbox;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import jcifs.netbios.NbtAddress;

public class ActivityManualBackup extends AppCompatActivity
        implements View.OnClickListener {

    /**
     * These labels are also the button's state: onClick matches the button text against them with
     * equals, so text that matches none of the three makes a click do nothing.
     */
    private static final String BACKUP_IN_PROGRESS = "Backup already in progress";
    private static final String START_BACKUP = "Start Backup";
    private static final String CHECK_AVAILABILITY = "Check Availability";

    /**
     * Read once in onCreate from CommonTasks.sharedPref and passed to the task as server, user,
     * password, the order doInBackground indexes.
     */
    String serverName, userName, userPwd;
    /**
     * text2 and text4 show the server and user name, and text5 and text6 show the check result
     * labels.
     */
    TextView text1, text2, text3, text4, text5, text6;
    Button button1;
    ServiceManager manager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_backup);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color
                .parseColor("#00C3C1")));
        actionBar.setTitle(Html
                .fromHtml("<font color='#ffffff' ><b><i> Magic Box</i></b></font>"));
        actionBar
                .setSubtitle(Html
                        .fromHtml("<font color='#ffffff' ><i> Manual Backup</i></font>"));
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_magicbox));

        text1 = (TextView) findViewById(R.id.textView1);
        text2 = (TextView) findViewById(R.id.textView2);
        text3 = (TextView) findViewById(R.id.textView3);
        text4 = (TextView) findViewById(R.id.textView4);
        text5 = (TextView) findViewById(R.id.textView5);
        text6 = (TextView) findViewById(R.id.textView6);

        button1 = (Button) findViewById(R.id.button1);
        button1.setOnClickListener(this);

        // reflect an already running backup in the button text

        if (CommonTasks.isMyServiceRunning(this,
                ServiceBackupUpload.class)) {

            button1.setText(BACKUP_IN_PROGRESS);
            // Uses the same green selector that a successful check sets, so a running backup looks
            // like a ready one.
            button1.setBackgroundDrawable(ContextCompat.getDrawable(this, R.layout.selector_button_green));
        } else {

            button1.setText(CHECK_AVAILABILITY);
        }

        // A missing key comes back as null, which the test below treats as "not set".
        serverName = CommonTasks.sharedPref.getString("ServerName", null);
        userName =  CommonTasks.sharedPref.getString("UserName", null);
        userPwd =  CommonTasks.sharedPref.getString("UserPassword", null);

        // Only the server and user name are tested, so a missing password still enables the button
        // and reaches the check as null.
        if (serverName == null || userName == null) {
            text2.setText("not set");
            text2.setTextColor(ContextCompat.getColor(this, R.color.color_cd_red));
            text4.setText("not set");
            text4.setTextColor(ContextCompat.getColor(this, R.color.color_cd_red));
            // With the button disabled, no check or backup can start until settings exist, even if
            // the text shows a backup in progress.
            button1.setEnabled(false);

        } else {
            text2.setText(serverName);
            text2.setTextColor(ContextCompat.getColor(this, R.color.white));
            text4.setText(userName);
            text4.setTextColor(ContextCompat.getColor(this, R.color.white));
            button1.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.button1:

                // Dispatch goes by the button's current text, which onCreate, this method and
                // onPostExecute keep set to one of the three labels.
                if (button1.getText().toString().equals(CHECK_AVAILABILITY)) {

                    // The order must match params[0..2] in doInBackground.
                    String[] serverDetails = {serverName, userName, userPwd};
                    new CheckUserValidationAsyncTask().execute(serverDetails);


                } else if (button1.getText().toString().equals(START_BACKUP)) {

                    button1.setText(BACKUP_IN_PROGRESS);

                    startService(new Intent(getApplicationContext(), ServiceBackupUpload.class));
                    // The button stays disabled from here on, so the in-progress branch below only
                    // runs when onCreate found the service already running and enabled the button.
                    button1.setEnabled(false);

                } else if (button1.getText().toString().equals(BACKUP_IN_PROGRESS)) {
                    // While the service still runs, the click changes nothing; once it has
                    // stopped, the button goes back to the check state.
                    if (!CommonTasks.isMyServiceRunning(this,
                            ServiceBackupUpload.class)) {
                        button1.setText(CHECK_AVAILABILITY);
                        button1.setEnabled(true);
                    }
                }

                break;

            default:
                break;
        }
    }

    /**
     * Runs the server check off the UI thread and returns an integer code, -1 when the name cannot
     * be resolved or the check throws, for onPostExecute to map onto labels.
     */
    private class CheckUserValidationAsyncTask extends AsyncTask<String, String, Integer> {

        /**
         * Created and shown in onPreExecute, dismissed at the end of doInBackground on every path.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(ActivityManualBackup.this);
            pd.setTitle("Please wait...");
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("Checking the server.");
            pd.show();

        }

        @Override
        protected Integer doInBackground(String... params) {

            // Stays -1 unless the credential check returns normally.
            int stat = -1;

            String serverNm = params[0];
            String user = params[1];
            String pwd = params[2];

            String ipAddress;
            try {
                InetAddress ipAdd = NbtAddress.getByName(serverNm).getInetAddress();
                ipAddress = ipAdd.toString().substring(1);

            } catch (UnknownHostException e1) {
                e1.printStackTrace();
                // A sentinel that the test below uses to skip the credential check.
                ipAddress = "exception";

            } catch (Exception e1) {
                e1.printStackTrace();
                ipAddress = "exception";
            }

            if (!ipAddress.equals("unknown") && !ipAddress.equals("exception")) {

                try {
                    // The returned code picks a branch in onPostExecute; an IOException leaves
                    // stat at -1.
                    stat = ServerTasks.checkServerCredentialWithError(ipAddress, user, pwd,
                            CommonTasks.mFTPClient, CommonTasks.mHandler, ActivityManualBackup.this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            pd.dismiss();

            return stat;
        }

        @Override
        protected void onPostExecute(Integer status) {

            // Only code 0 leads to the start label. Codes -1 to 6 other than 0 reset the button to
            // the check label, and any other value leaves the labels and button as they were.
            if (status == -1) {

                text5.setText("(server connection error)");
                text5.setTextColor(ContextCompat.getColor(ActivityManualBackup.this, R.color.color_snapd_brown));
                text6.setText("");
                // A plain colour replaces the green selector drawable that an earlier successful
                // check may have set.
                button1.setBackgroundColor(ContextCompat.getColor(ActivityManualBackup.this, R.color.color_snapd_brown));
                button1.setText(CHECK_AVAILABILITY);

            } else if (status == 0) {

                text5.setText("(available)");
                text6.setText("(exists)");
                text5.setTextColor(ContextCompat.getColor(ActivityManualBackup.this, R.color.color_mat_green2));
                text6.setTextColor(ContextCompat.getColor(ActivityManualBackup.this, R.color.color_mat_green2));
                button1.setBackgroundDrawable(ContextCompat.getDrawable(ActivityManualBackup.this, R.layout.selector_button_green));
                // The next click now starts the backup service.
                button1.setText(START_BACKUP);

            } else if (status == 1) {

                text5.setText("(no server connection)");
                text5.setTextColor(ContextCompat.getColor(ActivityManualBackup.this, R.color.color_snapd_brown));
                text6.setText("");
                button1.setBackgroundColor(ContextCompat.getColor(ActivityManualBackup.this, R.color.color_cd_red));
                button1.setText(CHECK_AVAILABILITY);

            } else if (status == 2) {

                text5.setText("(unavailable)");
                text5.setTextColor(ContextCompat.getColor(ActivityManualBackup.this, R.color.color_snapd_brown));
                text6.setText("");
                button1.setBackgroundColor(ContextCompat.getColor(ActivityManualBackup.this, R.color.color_cd_red));
                button1.setText(CHECK_AVAILABILITY);

            } else if (status == 3) {

                text5.setText("(connection error)");
                text5.setTextColor(ContextCompat.getColor(ActivityManualBackup.this, R.color.color_snapd_brown));
                text6.setText("");
                button1.setBackgroundColor(ContextCompat.getColor(ActivityManualBackup.this, R.color.color_cd_red));
                button1.setText(CHECK_AVAILABILITY);

            } else if (status == 4) {

                text5.setText("(available)");
                // The server answered here but the check reported the credentials as invalid, so
                // only text6 shows the fault.
                text5.setTextColor(ContextCompat.getColor(ActivityManualBackup.this, R.color.color_mat_green0));
                text6.setText("(invalid credentials)");
                text6.setTextColor(ContextCompat.getColor(ActivityManualBackup.this, R.color.color_snapd_brown));
                button1.setBackgroundColor(ContextCompat.getColor(ActivityManualBackup.this, R.color.color_cd_red));
                button1.setText(CHECK_AVAILABILITY);

            } else if (status == 5) {

                text5.setText("(available)");
                text5.setTextColor(ContextCompat.getColor(ActivityManualBackup.this, R.color.color_mat_green0));
                text6.setText("(not exists)");
                text6.setTextColor(ContextCompat.getColor(ActivityManualBackup.this, R.color.color_snapd_brown));
                button1.setBackgroundColor(ContextCompat.getColor(ActivityManualBackup.this, R.color.color_cd_red));
                button1.setText(CHECK_AVAILABILITY);

            } else if (status == 6) {

                text5.setText("(ftp error)");
                text5.setTextColor(ContextCompat.getColor(ActivityManualBackup.this, R.color.color_snapd_brown));
                text6.setText("");
                button1.setBackgroundColor(ContextCompat.getColor(ActivityManualBackup.this, R.color.color_cd_red));
                button1.setText(CHECK_AVAILABILITY);
            }

            super.onPostExecute(status);
        }
    }

}
