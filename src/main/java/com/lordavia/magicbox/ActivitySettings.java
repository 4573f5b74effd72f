/*
 * Settings screen where the user picks an SMB server found on the local network, checks a user
 * name and password against it, and stores them in shared preferences. Tapping the server row
 * starts GetServerListAsyncTask, but only on Wi-Fi; it lists servers through jcifs and hands them
 * to DialogSelectServerFromList. The chosen name comes back through callbackGetSerName, which
 * reveals the credential panel. The single button acts on its current label: "Check" runs
 * CheckUserValidationAsyncTask, a pass relabels it "Save", saving relabels it "Done", and "Done"
 * closes the screen. serverUpdated records whether a save happened, and finish() turns it into
 * RESULT_OK or RESULT_CANCELED.
 */
package com.lordavia.magicbox;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import jcifs.Config;
import jcifs.netbios.NbtAddress;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import org.apache.commons.net.ftp.FTPClient;

public class ActivitySettings extends AppCompatActivity implements View.OnClickListener , InterfaceGetSerName {

	private EditText editPassword;
	private EditText editUserName;
	private TextView textCurrentServerName;
	private TextView textCredentialStatus;
	private ImageView imageServerIndicator;
	private RelativeLayout relativeLaySelectServer;
	private LinearLayout linearUserCheck;
	private Button buttonCheck;
	private FTPClient mFTPClient;
	private Handler mHandler;
	/**
	 * Set to true only when credentials are saved; finish() reads it to choose the result code.
	 */
	private boolean serverUpdated;

	/**
	 * These labels act as the button's state in onClick, so the shown text must match them exactly
	 * for a click to do anything; "Done" is compared as a literal instead.
	 */
	private final String CHECK = "Check",SET = "Set",SAVE = "Save";

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		serverUpdated = false;
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00C3C1")));
		actionBar.setTitle(Html.fromHtml("<font color='#ffffff' ><b><i> Magic Box</i></b></font>"));
		actionBar.setSubtitle(Html.fromHtml("<font color='#ffffff' ><i> Settings</i></font>"));
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_magicbox));

		// A single FTP client and handler are created here and passed to
		// ServerTasks.checkServerCredential on every check.
		mFTPClient = new FTPClient();
		mHandler = new Handler();
		

		relativeLaySelectServer = (RelativeLayout)findViewById(R.id.relativeLayout1);
		linearUserCheck = (LinearLayout)findViewById(R.id.linearLayout1);

		imageServerIndicator = (ImageView)findViewById(R.id.imageView2);

		editUserName = (EditText)findViewById(R.id.editText1);
		editPassword  = (EditText)findViewById(R.id.editText2);

		textCurrentServerName = (TextView)findViewById(R.id.textView2);
		textCredentialStatus = (TextView)findViewById(R.id.textView3);

		buttonCheck = (Button)findViewById(R.id.button1);
		buttonCheck.setOnClickListener(this);
		relativeLaySelectServer.setOnClickListener(this);

		// The credential panel starts collapsed to zero size and is expanded only in
		// callbackGetSerName, once a server has been chosen.
		linearUserCheck.setLayoutParams(new LinearLayout.LayoutParams(0, 0));

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.button1:
			// Dispatch on the current label; a label matching none of the three makes the click do
			// nothing.
			if(buttonCheck.getText().toString().equals(CHECK))
				new CheckUserValidationAsyncTask().execute();
			else if(buttonCheck.getText().toString().equals(SAVE))
			{
				// Stores the server name as displayed, not its resolved address; commit() writes
				// synchronously before the label changes to "Done".
				CommonTasks.sharedPrefEditor.putString("ServerName", textCurrentServerName.getText().toString());
				CommonTasks.sharedPrefEditor.putString("UserName", editUserName.getText().toString());
				CommonTasks.sharedPrefEditor.putString("UserPassword", editPassword.getText().toString());
				CommonTasks.sharedPrefEditor.commit();
				buttonCheck.setText("Done");
				serverUpdated = true;
			}
			else if(buttonCheck.getText().toString().equals("Done"))
			{
				finish();
			}

			break;
		case R.id.relativeLayout1:
			// Server discovery relies on network browsing, so it only starts on Wi-Fi; otherwise a
			// dialog tells the user to connect.
			if(CommonTasks.isConnectedToWifi(this)) 
				new GetServerListAsyncTask().execute();
			else{
				DialogMessage msg = new DialogMessage();
				msg.show(this, 
						"Wifi not available", 
						"Enable and connect to an wifi network. ",
						ContextCompat.getColor(this, R.color.color_mobikw_theme),
						ContextCompat.getColor(this, R.color.color_mobikw_theme));
			}
			break;

		}

	}

	@Override
	public void finish() {
		// Prepare data intent 
		if(serverUpdated){
			// The intent carries no extras, so the caller learns only whether settings were saved.
			Intent returnIntent = new Intent();
			setResult(RESULT_OK,returnIntent);
		}
		else{
			Intent returnIntent = new Intent();
			setResult(RESULT_CANCELED,returnIntent);  
		}
		super.finish();
	}


	private class CheckUserValidationAsyncTask extends AsyncTask<String, String, String>
	{

		/**
		 * These fields are read when the task is constructed in onClick on the UI thread, so
		 * doInBackground works from a snapshot of the inputs.
		 */
		String serverNm = textCurrentServerName.getText().toString();
		String user = editUserName.getText().toString();
		String pwd = editPassword.getText().toString();
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ActivitySettings.this);
			pd.setTitle("Please wait...");
			pd.setMessage("Getting all the available servers in your network.");
			pd.show();

		}

		@Override
		protected String doInBackground(String... params) {

			String status = "";

			String ipAddress = "";
			try{
				NbtAddress nbtAddress = NbtAddress.getByName(serverNm);
				InetAddress inetAddress = nbtAddress.getInetAddress();
				ipAddress = inetAddress.toString().substring(1);
			}
			catch(final UnknownHostException un)
			{
				un.printStackTrace();
				// The "exception" sentinel causes the credential check below to be skipped, so the
				// result is FAIL.
				ipAddress = "exception";
				// Toasts must be shown on the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ActivitySettings.this, un.toString(), Toast.LENGTH_SHORT).show();
					}
				});
			}
			catch(Exception ee){
				ee.printStackTrace();
				ipAddress = "exception";
			}

			// Every failure path (unresolved name, IOException, or false from the check) ends as
			// FAIL; only a true result from checkServerCredential yields PASS.
			boolean stat = false;
			if((!ipAddress.equals("unknown")) && (!ipAddress.equals("exception")))
				try {
					stat = ServerTasks.checkServerCredential(ipAddress, user, pwd, mFTPClient, mHandler, ActivitySettings.this);
				} catch (IOException e) {
					e.printStackTrace();
				}

			if(stat)
				status = "PASS";
			else
				status = "FAIL";

			pd.dismiss();

			return status ;

		}

		@Override
		protected void onPostExecute(String status) {

			// PASS moves the button to Save; FAIL sets it back to Check so the user can retry with
			// new input.
			if(status.equals("PASS"))
			{
				buttonCheck.setBackgroundColor(ContextCompat.getColor(ActivitySettings.this, R.color.color_cd_green));
				buttonCheck.setText(SAVE);
				textCredentialStatus.setText("Correct credentials. Press 'Save' button to save this credentials.");
				textCredentialStatus.setTextColor(ContextCompat.getColor(ActivitySettings.this, R.color.color_cd_green));
			}
			else if(status.equals("FAIL"))
			{
				buttonCheck.setBackgroundColor(ContextCompat.getColor(ActivitySettings.this, R.color.color_cd_red));
				buttonCheck.setText(CHECK);
				textCredentialStatus.setText("Incorrect Credentials");
				textCredentialStatus.setTextColor(ContextCompat.getColor(ActivitySettings.this, R.color.color_cd_red));
			}
			super.onPostExecute(status);
		}


	}

	@Override
	public void callbackGetSerName(String serName) {
		// Invoked by the server selection dialog with the chosen name; it marks the server as
		// selected and clears the entered user name, password and status text.
		textCurrentServerName.setText(serName);
		textCurrentServerName.setTextColor(ContextCompat.getColor(ActivitySettings.this, R.color.color_cd_green));
		imageServerIndicator.setImageDrawable(ContextCompat.getDrawable(ActivitySettings.this, R.drawable.ic_action_green_on_off));
		// Expands the panel collapsed in onCreate so the credential fields become visible.
		linearUserCheck.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		editUserName.setText("");
		editPassword.setText("");
		textCredentialStatus.setText("Press button to check credentials.");
		textCredentialStatus.setTextColor(ContextCompat.getColor(ActivitySettings.this, R.color.White_AntiqueWhite));
		buttonCheck.setBackgroundColor(ContextCompat.getColor(ActivitySettings.this, R.color.White_AntiqueWhite));

	}

	private class GetServerListAsyncTask extends AsyncTask<String, String, ArrayList<String>>
	{

		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ActivitySettings.this);
			pd.setTitle("Please wait...");
			pd.setMessage("Getting all the available servers in your network.");
			pd.show();

		}

		@Override
		protected ArrayList<String> doInBackground(String... params) {

			ArrayList<String> listServer = new ArrayList<String>();
			// jcifs Config properties are global, so they are set before browsing: names resolve
			// by broadcast first, then DNS, with five NetBIOS retries 5000 ms apart.
			Config.setProperty( "jcifs.resolveOrder", "BCAST,DNS");
			Config.setProperty( "jcifs.smb.client.responseTimeout", "120000");
			Config.setProperty( "jcifs.netbios.retryTimeout", "5000");
			Config.setProperty( "jcifs.netbios.retryCount", "5");
			try{
				SmbFile network = new SmbFile("smb://", NtlmPasswordAuthentication.ANONYMOUS);

				SmbFile[] workgroups = network.listFiles();
				// A failure partway through keeps the servers collected so far; the list may be
				// empty, and the selection dialog is still shown with it.
				for (SmbFile workgroup : workgroups) {
					SmbFile[] servers = workgroup.listFiles();
					for (SmbFile server : servers) {
						// Server names end with a trailing slash
						listServer.add(server.getName().substring(0,server.getName().length()-1));
					}

				}


			}catch(MalformedURLException mne)
			{
				mne.printStackTrace();
			}
			catch(SmbException smbe)
			{
				smbe.printStackTrace();
			}
			pd.dismiss();

			return listServer;

		}

		@Override
		protected void onPostExecute(ArrayList<String> listServer) {

			// The activity is passed as the callback target, so the chosen name arrives in
			// callbackGetSerName.
			DialogSelectServerFromList dialogSelSer = new DialogSelectServerFromList(listServer,ActivitySettings.this);
			dialogSelSer.show(getSupportFragmentManager(),"selServer");
			super.onPostExecute(listServer);
		}



		/**
		 * Strips one trailing slash, resolves the NetBIOS name, and lists the host's shares. It
		 * returns the name of the last entry listed, or an empty string when there are none or a
		 * lookup fails.
		 */
		private String listShares(String name)
		{
			Log.d("debug", "File Listing for "+name);
			String node = "";
			try {
				if(name.endsWith("/"))
				{
					name = name.substring(0,name.length()-1);
				}
				NbtAddress addrs = NbtAddress.getByName(name);
				SmbFile test = new SmbFile("smb://"+addrs.getHostAddress());

				for(SmbFile s : test.listFiles())
				{
					Log.d("debug", s.getName());
					node = s.getName();
				}
			} catch (UnknownHostException e) {
				Log.d("debug", "ERROR");
			} catch (SmbException e) {
				Log.d("debug", "ERROR");
			} catch (MalformedURLException e) {
				Log.d("debug", "ERROR");
			}
			return node; 
		}
	

	
	}


}
