package com.lordavia.magicbox;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import jcifs.netbios.NbtAddress;

/**
 * Shows the stored server, user, schedule and last backup and restore details from
 * CommonTasks.sharedPref. Its single button first checks the server credentials and, once they
 * pass, starts the backup service.
 */
public class FragmentMain extends Fragment implements View.OnClickListener
{
	
	TextView text1,text3,text5;
	TextView textServerName,textUserName,textSchedule,textLastBackupDate,textLastBackupTime,textLastBackupStatus, textLastRestoreTime , textLastRestoreDate;
	Button button1;
	String serverName,userName,userPwd,lastBackupDate,lastBackupTime,lastRestoreDate , lastRestoreTime;
	int totalCount,successCount,unsuccessCount;
	ServiceManager manager;
	
	/**
	 * The button's text also acts as its state. onClick compares the text against these two
	 * constants, so any other text makes the click do nothing.
	 */
	private static final String CHECK_AVAILABILITY = "Check Availability";
	private static final String START_BACKUP = "Start Backup";

	
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		
		View v = inflater.inflate(R.layout.fragment_main, container, false);
		
		text1=(TextView)v.findViewById(R.id.textView1);
		textServerName=(TextView)v.findViewById(R.id.textView2);
		text3=(TextView)v.findViewById(R.id.textView3);
		textUserName=(TextView)v.findViewById(R.id.textView4);
		text5=(TextView)v.findViewById(R.id.textView5);
		textSchedule=(TextView)v.findViewById(R.id.textView6);
		textLastBackupDate=(TextView)v.findViewById(R.id.textView8);
		textLastBackupTime=(TextView)v.findViewById(R.id.textView9);
		textLastBackupStatus=(TextView)v.findViewById(R.id.textView10);	
		textLastRestoreDate=(TextView)v.findViewById(R.id.textView12);
		textLastRestoreTime=(TextView)v.findViewById(R.id.textView13);

		button1=(Button)v.findViewById(R.id.button1);
		button1.setOnClickListener(this);
		button1.setText(CHECK_AVAILABILITY);
		// Shrunk to 1x1 and made invisible. Its enabled state is still set from whether
		// credentials are stored.
		button1.setLayoutParams(new LinearLayout.LayoutParams(1,1));
		button1.setVisibility(View.INVISIBLE);
		serverName=CommonTasks.sharedPref.getString("ServerName", null);
		userName=CommonTasks.sharedPref.getString("UserName", null);
		userPwd=CommonTasks.sharedPref.getString("UserPassword", null);
		lastBackupDate=CommonTasks.sharedPref.getString("LastBackupDate", null);
		lastBackupTime=CommonTasks.sharedPref.getString("LastBackupTime", null);
		totalCount = CommonTasks.sharedPref.getInt("TotalFile", 0);
		successCount = CommonTasks.sharedPref.getInt("SuccessCount", 0);
		unsuccessCount= CommonTasks.sharedPref.getInt("UnsuccessCount", 0);
		
		lastRestoreDate = CommonTasks.sharedPref.getString("LastRestoreDate", null);
		lastRestoreTime = CommonTasks.sharedPref.getString("LastRestoreTime", null);
		
		// Both the server name and the user name must be stored. The password is not checked here.
		if(serverName!=null&&userName!=null)
		{
				textServerName.setText(serverName);
				textServerName.setTextColor(getResources().getColor(R.color.color_mobikw_theme));
				textUserName.setText(userName);
				textUserName.setTextColor(getResources().getColor(R.color.color_mobikw_theme));
				button1.setEnabled(true);
		}
		else
		{
				textServerName.setText("not set");
				textServerName.setTextColor(getResources().getColor(R.color.color_cd_red));
				textUserName.setText("not set");
				textUserName.setTextColor(getResources().getColor(R.color.color_cd_red));
				button1.setEnabled(false);
		}
		
		manager = new ServiceManager(getActivity());
		
		if(!manager.hasSchedule())
		{
				textSchedule.setText("not set");
				textSchedule.setTextColor(getResources().getColor(R.color.color_cd_red));
		}
		else
		{
				textSchedule.setText(ActivityMain.getBackupMethod(getActivity()).toString());
				textSchedule.setTextColor(getResources().getColor(R.color.color_mobikw_theme));
		}
		
		// The status text is set only when every counted file succeeded. Otherwise it keeps its
		// layout text. With nothing stored, both counts default to 0 and would match, but this
		// branch runs only when a date and time are stored.
		if(lastBackupDate!=null&&lastBackupTime!=null)
		{
				textLastBackupDate.setText(lastBackupDate);
				textLastBackupTime.setText(lastBackupTime);
				
				if(totalCount == successCount)
				{
					textLastBackupStatus.setText("complete");
				}
		}

		if(lastRestoreDate!=null && lastRestoreTime!=null)
		{
				textLastRestoreDate.setText(lastRestoreDate);
				textLastRestoreTime.setText(lastRestoreTime);
		}
		return v;
	}
	
	@Override
	public void onClick(View v) 
	{
		String[] serverDetails = null;
		switch (v.getId())
		{
			case R.id.button1:
			
				if(button1.getText().toString().equals(CHECK_AVAILABILITY))
				{
					// The order must match the way doInBackground reads params: server, user,
					// password.
					serverDetails = new String[]{serverName, userName, userPwd};
					new CheckUserValidationAsyncTask().execute(serverDetails);
				}
				else if(button1.getText().toString().equals(START_BACKUP))
				{
					//When user manually click the start backup button the method will be called.
					getActivity().startService(new Intent(getActivity(),ServiceBackupUpload.class));
					button1.setEnabled(true);
				}
				break;
			
			default:
				break;
		}
	}
	
	/**
	 * Rereads the server details with the same rule as onCreateView. It needs the views created
	 * there.
	 */
	public void refreshServerDetails()
	{
		serverName=CommonTasks.sharedPref.getString("ServerName", null);
		userName=CommonTasks.sharedPref.getString("UserName", null);
		userPwd=CommonTasks.sharedPref.getString("UserPassword", null);
		if(serverName != null && userName!= null)
		{
			textServerName.setText(serverName);
			textServerName.setTextColor(getResources().getColor(R.color.color_mobikw_theme));
			textUserName.setText(userName);
			textUserName.setTextColor(getResources().getColor(R.color.color_mobikw_theme));
			button1.setEnabled(true);
		}
		else
		{
			textServerName.setText("not set");
			textServerName.setTextColor(getResources().getColor(R.color.color_cd_red));
			textUserName.setText("not set");
			textUserName.setTextColor(getResources().getColor(R.color.color_cd_red));
			button1.setEnabled(false);
		}
	}
	
	/**
	 * A new ServiceManager is made on each refresh so the current schedule state is read.
	 */
	public void refreshScheduleDetails()
	{
		manager = new ServiceManager(getActivity());
		if(!manager.hasSchedule())
		{
				textSchedule.setText("not set");
				textSchedule.setTextColor(getResources().getColor(R.color.color_cd_red));
		}
		else
		{
				textSchedule.setText(ActivityMain.getBackupMethod(getActivity()).toString());
				textSchedule.setTextColor(getResources().getColor(R.color.color_mobikw_theme));
		}
	}
	// background thread to check user login
	
	private class CheckUserValidationAsyncTask extends AsyncTask<String, String, String>
	{
		ProgressDialog pd;
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pd = new ProgressDialog(getActivity());
			pd.setTitle("Please wait...");
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("Checking the server.");
			pd.show();
		}
		
		@Override
		protected String doInBackground(String... params) 
		{
			boolean stat = false;
			String serverNm = params[0];
			String user = params[1];
			String pwd = params[2];
			String ipAddress = "";
			String status ="FAIL";
			try 
			{
				//get the ip address from string server name
				InetAddress ipAdd = NbtAddress.getByName(serverNm).getInetAddress();
				ipAddress = ipAdd.toString().substring(1);
			}
			catch (UnknownHostException e1) 
			{
				e1.printStackTrace();
				ipAddress = "exception";
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				ipAddress = "exception";
			}
			
			// The credential check runs only when name resolution did not fail. Otherwise stat
			// stays false and the result is FAIL.
			if(!ipAddress.equals("unknown")&&!ipAddress.equals("exception"))
			{
				try 
				{
					//check the credentials against the server
					stat = ServerTasks.checkServerCredential(ipAddress, user, pwd , CommonTasks.mFTPClient, CommonTasks.mHandler, getActivity());
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
			
			if(stat)
			{
				status="PASS";
			}
			else
			{
				status="FAIL";
			}
			pd.dismiss();
			return status;
		}
		
		@Override
		protected void onPostExecute(String status)
		{

			// On PASS the button switches to START_BACKUP, so the next click starts
			// ServiceBackupUpload. On FAIL it goes back to CHECK_AVAILABILITY.
			if(status.equals("PASS"))
			{
				button1.setBackgroundColor(getResources().getColor(R.color.color_cd_green));	
				button1.setText(START_BACKUP);
			}
			else if(status.equals("FAIL"))
			{
				button1.setBackgroundColor(getResources().getColor(R.color.color_cd_red));
				button1.setText(CHECK_AVAILABILITY);
			}
			super.onPostExecute(status);
		}
	}
}
