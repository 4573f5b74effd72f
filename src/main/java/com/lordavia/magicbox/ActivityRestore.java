/*
 * Checks the saved server and, when the check passes, lists the old backups found there, otherwise
 * shows a refresh panel and a lasting alert. CheckServerAsyncTask resolves the NetBIOS name,
 * checks the credentials and, only on code 0, fetches the backup list in the background.
 * onPostExecute then swaps which of the list and the refresh layout fills the screen. The refresh
 * image reruns the same task. Tapping a row builds the personal-data file path from the matching
 * list entry and opens DialogSelectBackupType with it.
 */
package com.lordavia.magicbox;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import jcifs.netbios.NbtAddress;

@SuppressWarnings("deprecation")
public class ActivityRestore extends ActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ActionBar actionBar;
    private AdapterOldBackupList adapterOldBackupList;
    private ListView listViewRestore;
    private LinearLayout linearLayout1, linearLayout2;
    private ImageView imageHome, imageRefresh;
    private TextView textRefresh;

    private String ipAddress, serverName, userName, userPwd;
    /**
     * Replaced by the background task on each passing check. onItemClick reads it by the same
     * position as the adapter, and the two stay aligned because the adapter is built from this
     * list.
     */
    private List<GetterBackupList> oldBackupList;
    private Crouton crouton;

    private static final Style INFINITE = new Style.Builder()
            .setBackgroundColorValue(0xff33b5e5).build();

    /**
     * An infinite duration keeps the crouton on screen until cancel is called.
     */
    private static final Configuration CONFIGURATION_INFINITE = new Configuration.Builder()
            .setDuration(Configuration.DURATION_INFINITE).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore);

        actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color
                .parseColor("#00C3C1")));
        actionBar.setTitle(Html
                .fromHtml("<font color='#ffffff' ><b><i> Magic Box </i></b></font>"));
        actionBar
                .setSubtitle(Html.fromHtml("<font color='#ffffff' ><i> Restore Old Backup </i></font>"));
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_magicbox));

        listViewRestore = (ListView) findViewById(R.id.listViewRestore);
        linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
        linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
        imageHome = (ImageView) findViewById(R.id.image_home);
        imageHome.setOnClickListener(this);
        imageRefresh = (ImageView) findViewById(R.id.imageRefresh);
        imageRefresh.setOnClickListener(this);
        textRefresh = (TextView) findViewById(R.id.textRefresh);

        listViewRestore.setOnItemClickListener(this);

        serverName = CommonTasks.sharedPref.getString("ServerName", null);
        userName = CommonTasks.sharedPref.getString("UserName", null);
        userPwd = CommonTasks.sharedPref.getString("UserPassword", null);

        oldBackupList = new ArrayList<GetterBackupList>();

        // One crouton lives for the activity's lifetime, anchored in linearLayout1. A failed check
        // shows it until a later passing check, or the activity's end, cancels it.
        crouton = Crouton
                .makeText(this, "Server not available...", Style.ALERT, R.id.linearLayout1);
        crouton.setConfiguration(CONFIGURATION_INFINITE);

        String[] serverDetails = {serverName, userName, userPwd};
        // The check starts right away on creation, with null settings passed through unchanged.
        new CheckServerAsyncTask().execute(serverDetails);

    }

    @Override
    protected void onDestroy() {
        // The crouton is removed before the activity is destroyed, so it cannot outlive the
        // activity.
        crouton.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imageRefresh:

                String[] serverDetails = {serverName, userName, userPwd};
                // A refresh repeats the full check and list fetch, replacing the list on success.
                new CheckServerAsyncTask().execute(serverDetails);

                break;


            case R.id.image_home:
                finish();

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // The adapter is set only after a pass with a non-empty list, so rows, and with them
        // clicks, exist only then.
        String backupName = adapterOldBackupList.getItem(position).toString();
        GetterBackupList getterBackupList = oldBackupList.get(position);
        List<String> backupTypeList = getterBackupList.getBackupTypes();

        // For device "DEV1", backup "B1" and file "p.dat" this gives "BACKUPDEV1/B1/Personal Data
        // Backup/p.dat", with no separator after "BACKUP".
        String personalDataFileFullPath = "BACKUP" + getterBackupList.getDeviceName() + "/" +
                getterBackupList.getBackupName() + "/" + "Personal Data Backup" +
                "/" + getterBackupList.getPersonalBackupFileName();

        DialogSelectBackupType dialogfrag = new DialogSelectBackupType(backupTypeList, backupName, personalDataFileFullPath);
        // The dialog fragment keeps its instance across a configuration change.
        dialogfrag.setRetainInstance(true);
        dialogfrag.show(getSupportFragmentManager(), "selectTypeDialog");

    }

    private class CheckServerAsyncTask extends AsyncTask<String, String, String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(ActivityRestore.this);
            pd.setTitle("Please wait...");
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("Validating Server.");
            pd.show();

        }

        @Override
        protected String doInBackground(String... params) {

            // Stays -1, which counts as a failure, unless the credential check returns normally.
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
                ipAddress = "exception";
            } catch (Exception e1) {
                e1.printStackTrace();
                ipAddress = "exception";
            }

            if (!ipAddress.equals("unknown") && !ipAddress.equals("exception")) {

                try {

                    stat = ServerTasks.checkServerCredentialWithError(ipAddress, user, pwd,
                            CommonTasks.mFTPClient, CommonTasks.mHandler, ActivityRestore.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String status;
            // The list is fetched only on code 0, using the address just resolved, and stays on
            // the background thread.
            if (stat == 0) {
                status = "PASS";
                oldBackupList = ServerTasks.getOldBackupList(ipAddress, user, pwd, CommonTasks.mFTPClient, CommonTasks.mHandler, ActivityRestore.this);
            } else {
                status = "FAIL";
            }

            pd.dismiss();

            return status;
        }

        @Override
        protected void onPostExecute(String status) {

            if (status.equals("PASS")) {

                // A pass collapses the refresh panel to 0 by 0 and lets the list fill the screen.
                linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                listViewRestore.setLayoutParams(new LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.FILL_PARENT,
                        android.view.ViewGroup.LayoutParams.FILL_PARENT));

                // A null or empty list clears the rows, so no old row outlives the list it indexes.
                if (oldBackupList != null && oldBackupList.size() != 0) {
                    adapterOldBackupList = new AdapterOldBackupList(ActivityRestore.this, oldBackupList);
                    listViewRestore.setAdapter(adapterOldBackupList);
                } else {
                    listViewRestore.setAdapter(null);
                }

                // A pass clears any alert left by an earlier failed check.
                crouton.cancel();

            } else {

                Display display = getWindowManager().getDefaultDisplay();
                int width = display.getWidth();
                // Scales with screen width against a 300 px base: a 1080 px wide display gives scale =
                // 3.6, dimenChange = 180 and a refresh image 540 px high.
                double scale = width / 300.0;

                int dimenChange = (int) (50 * scale);

                // A failure does the reverse: it collapses the list and lets the refresh panel
                // fill the screen.
                listViewRestore.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.FILL_PARENT,
                        android.view.ViewGroup.LayoutParams.FILL_PARENT));

                imageRefresh
                        .setLayoutParams(new LinearLayout.LayoutParams(
                                android.view.ViewGroup.LayoutParams.FILL_PARENT, dimenChange * 3));

                crouton.show();
            }

            super.onPostExecute(status);
        }
    }
}
