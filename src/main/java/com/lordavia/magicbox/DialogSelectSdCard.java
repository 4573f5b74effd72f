/*
 * Two background tasks share the FTP client held by CommonTasks. Each one resolves the NetBIOS
 * server name, logs in through ServerTasks.checkServer and logs out when it finishes. A list click
 * stores the chosen card's path in sdLocalFullPath and starts the size check with that card's
 * total and free megabytes. The check's onPostExecute then picks one of three dialogs, and only
 * the dialog for a backup that fits offers Restore, which downloads into the stored path. Server
 * name, user and password are read from CommonTasks.sharedPref at each click.
 */
package com.lordavia.magicbox;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import jcifs.netbios.NbtAddress;

import org.apache.commons.net.ftp.FTPClient;

/**
 * Lists the local storage cards; picking one checks the server backup's size against that card
 * and, once confirmed, downloads the backup into it. The lint check is silenced because state
 * arrives through the non-default constructor; it is kept in the arguments too, from which an
 * instance rebuilt through the empty constructor takes it.
 */
@SuppressLint("ValidFragment")
public class DialogSelectSdCard extends DialogFragment implements AdapterView.OnItemClickListener {

	private ListView listView;
	private List<GetterSdDetails> localSdList;
	private AdapterListSd adapterListSd;
	Context context;

	/**
	 * sdLocalFullPath is written on each list click and read later by the restore task, so it
	 * holds the most recently picked card. The other two fields are joined to form the remote
	 * backup path.
	 */
	String sdLocalFullPath, sdBackupParentPath, sdBackupName;

	public DialogSelectSdCard() {
	}

	/**
	 * The list is copied into an ArrayList before it goes into the arguments, because
	 * Bundle.putSerializable takes a Serializable and the List interface is not one.
	 */
	public DialogSelectSdCard(List<GetterSdDetails> localSdList,
			String sdBackupParentPath, String sdBackupName) {
		this.localSdList = localSdList;
		this.sdBackupParentPath = sdBackupParentPath;
		this.sdBackupName = sdBackupName;
		Bundle args = new Bundle();
		args.putSerializable("localSdList", new ArrayList<GetterSdDetails>(localSdList));
		args.putString("sdBackupParentPath", sdBackupParentPath);
		args.putString("sdBackupName", sdBackupName);
		setArguments(args);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// State is reread from the arguments every time the view is created. This overwrites the
		// constructor's fields with the same values, and it is where an instance made by the empty
		// constructor gets them.
		localSdList = (List<GetterSdDetails>) getArguments().getSerializable("localSdList");
		sdBackupParentPath = getArguments().getString("sdBackupParentPath");
		sdBackupName = getArguments().getString("sdBackupName");
		View view = inflater.inflate(R.layout.dialogfrag_available_sd,
				container);
		listView = (ListView) view.findViewById(R.id.listView1);
		adapterListSd = new AdapterListSd(localSdList);
		listView.setAdapter(adapterListSd);
		context = getActivity();

		getDialog().setCanceledOnTouchOutside(false);

		getDialog().getWindow().setGravity(Gravity.CENTER);

		// The left-icon feature is requested here, but its drawable is only set later, in
		// onActivityCreated.
		getDialog().requestWindowFeature(Window.FEATURE_LEFT_ICON);
		getDialog().getWindow().setTitle("Select Storage");

		// Platform views are looked up by resource name. The null checks skip the styling when the
		// platform dialog has no view of that name.
		int dividerId = getResources().getIdentifier("android:id/titleDivider",
				null, null);
		View divider = getDialog().findViewById(dividerId);
		if (divider != null)
			divider.setBackgroundColor(getResources().getColor(
					R.color.color_mobikw_theme));

		int textViewId = getResources().getIdentifier("android:id/title", null,
				null);
		View tv = getDialog().findViewById(textViewId);
		if (tv != null) {
			((TextView) tv).setTextAppearance(getActivity(),
					android.R.style.TextAppearance_Medium);
			((TextView) tv).setTextColor(getResources().getColor(
					R.color.color_mobikw_theme));
		}

		listView.setOnItemClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDialog().getWindow().setFeatureDrawable(Window.FEATURE_LEFT_ICON,
				getResources().getDrawable(R.drawable.ic_launcher));

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		GetterSdDetails sdDetails = (GetterSdDetails) parent
				.getItemAtPosition(position);

		// The path is saved in a field instead of being passed to the task, because the restore
		// task started from the confirmation dialog reads it from there.
		sdLocalFullPath = sdDetails.getSdFullPath();

		long freeSdMB = sdDetails.getSdFree();
		long fullSizeMB = sdDetails.getSdSize();
		// The two parts are joined without a separator, so the remote path comes out right only if
		// sdBackupParentPath already ends with one.
		String remoteSdParent = sdBackupParentPath + sdBackupName;

		String serverName = CommonTasks.sharedPref.getString("ServerName",
				null);
		String userName = CommonTasks.sharedPref.getString("UserName", null);
		String userPwd = CommonTasks.sharedPref.getString("UserPassword", null);

		new CheckBackupSizeAsyncTask(freeSdMB, fullSizeMB).execute(
				remoteSdParent, serverName, userName, userPwd);
	}

	// AsyncTask
	private class CheckBackupSizeAsyncTask extends AsyncTask<String, String, long[]> {

		/**
		 * These are the card sizes in megabytes, captured at click time and converted to kilobytes
		 * in onPostExecute before they are compared.
		 */
		long freeSdMB, fullSizeMB;
		ProgressDialog pd;

		public CheckBackupSizeAsyncTask(long freeSdMB, long fullSizeMB) {
			this.freeSdMB = freeSdMB;
			this.fullSizeMB = fullSizeMB;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(getActivity());
			pd.setTitle("Please wait...");
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("Validating server backup and selected sdcard.");
			pd.show();
		}

		@Override
		protected long[] doInBackground(String... params) {

			String remoteParentPath = params[0];

			String serverNm = params[1];
			String user = params[2];
			String pwd = params[3];

			String ipAddress;
			long[] details = null;
			try {

				// InetAddress text has the form host/address, so dropping the first character
				// leaves the bare address when the host part is empty. Any failure sets the marker
				// string that the next test checks for.
				InetAddress ipAdd = NbtAddress.getByName(serverNm)
						.getInetAddress();
				ipAddress = ipAdd.toString().substring(1);

			} catch (UnknownHostException e) {
				e.printStackTrace();
				ipAddress = "exception";
			} catch (Exception e) {
				e.printStackTrace();
				ipAddress = "exception";
			}
			// Only a resolved address goes on to login, and a checkServer result of 0 is the only
			// outcome that leads to the listing. In every other case details stays null.
			if (!(ipAddress.equals("unknown") || ipAddress.equals("exception"))) {

				int serverReturn = ServerTasks.checkServer(ipAddress, user, pwd,
						CommonTasks.mFTPClient, CommonTasks.mHandler,
						getActivity());
				if (serverReturn == 0) {

					// Binary type and passive mode are set after login and before the listing. A
					// failure to set the type is only logged, and the listing still runs.
					try {
						CommonTasks.mFTPClient
								.setFileType(FTPClient.BINARY_FILE_TYPE);
					} catch (IOException e) {
						e.printStackTrace();
					}
					CommonTasks.mFTPClient.enterLocalPassiveMode();

					try {
						// onPostExecute reads the result as three counts and divides the third by
						// 1024 to get kilobytes, so the third count is taken to be bytes.
						details = ServerTasks.calculateDirectoryInfo(
								CommonTasks.mFTPClient, remoteParentPath, "");

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}
			pd.dismiss();

			// log out
			try {
				// Logout runs whether or not login succeeded, so the shared client is logged out
				// again before the restore task logs in.
				CommonTasks.mFTPClient.logout();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return details;
		}

		@Override
		protected void onPostExecute(long[] details) {

			// Null means the lookup, server check or listing failed, which a toast tells.
			if (details == null) {
				Toast.makeText(getActivity(), "Cannot read the backup on the server.", Toast.LENGTH_LONG).show();
			} else {

				long folderCount = details[0], fileCount = details[1], totalSize = details[2];

				// Every comparison below is in kilobytes. For example, 3,500,000,000 bytes gives
				// 3417968 KB after integer division, and 2048 MB of free space gives 2097152 KB.
				long backupSizeKB = totalSize / 1024;

				long fullSizeKB = fullSizeMB * 1024;
				long freeSdKB = freeSdMB * 1024;

				String fullSize, freeSd, backupSize;
				double fullSizeD, freeSdD, backupD;
				// Sizes are cut to at most two decimals
				if (fullSizeMB >= 1024) {
					// Values are truncated, not rounded. 15000 MB gives 14.6484375, and cutting
					// the text three characters past the dot yields "14.64 GB". The min() handles
					// short text: 2048 MB gives "2.0", which is kept whole as "2.0 GB".
					fullSizeD = fullSizeMB / 1024.0;
					fullSize = Double.toString(fullSizeD).substring(0,
							Math.min(Double.toString(fullSizeD).indexOf(".") + 3,
									Double.toString(fullSizeD).length()))
							+ " GB";
				} else {
					fullSize = Long.toString(fullSizeMB) + " MB";
				}

				if (freeSdMB >= 1024) {
					freeSdD = freeSdMB / 1024.0;
					freeSd = Double.toString(freeSdD).substring(0,
							Math.min(Double.toString(freeSdD).indexOf(".") + 3,
									Double.toString(freeSdD).length())) + " GB";
				} else {
					freeSd = Long.toString(freeSdMB) + " MB";
				}

				// Backup size steps up from KB to MB to GB. For example, 3417968 KB becomes
				// 3337.859375 MB, which is still at least 1024, so it is divided again to 3.2596
				// and shown as "3.25 GB".
				if (backupSizeKB >= 1024) {

					backupD = backupSizeKB / 1024.0;
					if (backupD >= 1024) {

						backupD = backupD / 1024;

						backupSize = Double.toString(backupD).substring(0,
								Math.min(Double.toString(backupD).indexOf(".") + 3,
										Double.toString(backupD).length()))
								+ " GB";
					} else {

						backupSize = Double.toString(backupD).substring(0,
								Math.min(Double.toString(backupD).indexOf(".") + 3,
										Double.toString(backupD).length()))
								+ " MB";
					}
				} else {

					backupSize = Long.toString(backupSizeKB) + " KB";
				}

				// The selected card is smaller than the backup
				if (fullSizeKB < backupSizeKB) {

					// The OK button only closes the dialog. The title divider and title colour are
					// restyled after show(), once the dialog's views have been built.
					Dialog d = new AlertDialog.Builder(getActivity())
							.setCancelable(false)
							.setIcon(R.drawable.ic_launcher)
							.setTitle("Low space")
							.setMessage(
									"Selected memory card has not enough space to restore the selected backup.\n"
											+ "SDCard size:" + fullSize
											+ "\n" + "BackupSize:" + backupSize)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();
					int dividerId = d
							.getContext()
							.getResources()
							.getIdentifier("android:id/titleDivider", null,
									null);
					View divider = d.findViewById(dividerId);
					if (divider != null)
						divider.setBackgroundColor(getActivity().getResources()
								.getColor(R.color.color_mobikw_theme));

					int textViewId = d.getContext().getResources()
							.getIdentifier("android:id/alertTitle", null, null);
					TextView tv = (TextView) d.findViewById(textViewId);
					tv.setTextColor(getActivity().getResources().getColor(
							R.color.color_mobikw_theme));
				} else if (freeSdKB < backupSizeKB && fullSizeKB >= backupSizeKB) {

					// This branch is reached when the card is big enough but its free space is
					// not. For example, a 16384 MB card with 2048 MB free cannot take a 3417968 KB
					// backup.
					Dialog d = new AlertDialog.Builder(getActivity())
							.setCancelable(false)
							.setIcon(R.drawable.ic_launcher)
							.setTitle("Low space")
							.setMessage(
									"Not enough free space to restore the selected backup."
											+ "\n\n" + "SDCard size: " + fullSize
											+ "\n" + "Free SD space: "
											+ freeSd + "\nBackup Size: "
											+ backupSize)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();
					int dividerId = d
							.getContext()
							.getResources()
							.getIdentifier("android:id/titleDivider", null,
									null);
					View divider = d.findViewById(dividerId);
					if (divider != null)
						divider.setBackgroundColor(getActivity().getResources()
								.getColor(R.color.color_mobikw_theme));

					int textViewId = d.getContext().getResources()
							.getIdentifier("android:id/alertTitle", null, null);
					TextView tv = (TextView) d.findViewById(textViewId);
					tv.setTextColor(getActivity().getResources().getColor(
							R.color.color_mobikw_theme));
				} else if (freeSdKB >= backupSizeKB) {

					// A card whose free space equals its total size is treated as empty and gets a
					// plain confirmation. Any other card gets a warning that files with the same
					// name will be replaced.
					String title = "";
					String message = "";
					if (!(fullSizeKB == freeSdKB)) {

						title = "Restoration Alert";
						message = "Some files already exists in your SdCard.\n Files with same name will be replaced. ";
					} else if (fullSizeKB == freeSdKB) {

						title = "Confirm Restore";
						message = "Start Restoration?";
					}

					// Restore is placed on the negative button and Cancel on the positive one, so
					// the labels, not the button roles, mark the choice. Cancel only closes the
					// dialog.
					Dialog d = new AlertDialog.Builder(getActivity())
					.setCancelable(false)
							.setIcon(R.drawable.ic_launcher)
							.setTitle(title)
							.setMessage(
									message + "\n\n" + "SDCard size: " + fullSize
											+ "\n" + "Free SD space: "
											+ freeSd + "\n" + "Backup Size: "
											+ backupSize)
							.setNegativeButton("Restore",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The path and credentials are read again when Restore
											// is pressed, so the restore uses whatever server
											// details are stored at that moment.
											String remoteSdParent= sdBackupParentPath + sdBackupName;

											String serverName = CommonTasks.sharedPref.getString(
													"ServerName",
													null);
											String userName = CommonTasks.sharedPref.getString(
													"UserName", null);
											String userPwd = CommonTasks.sharedPref.getString(
													"UserPassword", null);

											new RestoreBackupAsyncTask().execute(
													remoteSdParent, serverName, userName, userPwd);

										}
									})
							.setPositiveButton("Cancel",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();
					int dividerId = d
							.getContext()
							.getResources()
							.getIdentifier("android:id/titleDivider", null,
									null);
					View divider = d.findViewById(dividerId);
					if (divider != null)
						divider.setBackgroundColor(getActivity().getResources()
								.getColor(R.color.color_mobikw_theme));

					int textViewId = d.getContext().getResources()
							.getIdentifier("android:id/alertTitle", null, null);
					TextView tv = (TextView) d.findViewById(textViewId);
					tv.setTextColor(getActivity().getResources().getColor(
							R.color.color_mobikw_theme));

				}

			}

			super.onPostExecute(details);
		}
	}

	/**
	 * This task repeats the check task's resolve, login and transfer setup, then downloads the
	 * remote backup into the picked card under a trailing slash.
	 */
	private class RestoreBackupAsyncTask extends
			AsyncTask<String, String, String> {

		ProgressDialog pd;

		public RestoreBackupAsyncTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(getActivity());
			pd.setTitle("Restoring Backup...");
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("Please wait..");
			pd.show();

		}

		@Override
		protected String doInBackground(String... params) {
			String remoteParentPath = params[0];

			String serverNm = params[1];
			String user = params[2];
			String pwd = params[3];

			String ipAddress;
			// Stays set unless the whole backup is downloaded; onPostExecute shows it.
			String result = "Restore failed.";
			try {

				InetAddress ipAdd = NbtAddress.getByName(serverNm)
						.getInetAddress();
				ipAddress = ipAdd.toString().substring(1);

			} catch (UnknownHostException e) {
				e.printStackTrace();
				ipAddress = "exception";
			} catch (Exception e) {
				e.printStackTrace();
				ipAddress = "exception";
			}
			if (!(ipAddress.equals("unknown") || ipAddress.equals("exception"))) {

				int serverReturn = ServerTasks.checkServer(ipAddress, user, pwd,
						CommonTasks.mFTPClient, CommonTasks.mHandler,
						getActivity());
				if (serverReturn == 0) {

					try {
						CommonTasks.mFTPClient
								.setFileType(FTPClient.BINARY_FILE_TYPE);
					} catch (IOException e) {
						e.printStackTrace();
					}
					CommonTasks.mFTPClient.enterLocalPassiveMode();
					try {

						// Download the backup directory into the selected sd card
						ServerTasks.downloadDirectory(CommonTasks.mFTPClient,
								remoteParentPath, "", sdLocalFullPath+"/", "");
						// The result is cleared only when downloadDirectory returns without
						// throwing, which signals success to onPostExecute.
						result = null;

					} catch (IOException e) {
						e.printStackTrace();
					}

				}

			}
			pd.dismiss();

			try {
				CommonTasks.mFTPClient.logout();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			// A null result means success and shows nothing. Any other value is the failure text
			// set at the start of doInBackground.
			if (result != null)
				Toast.makeText(getActivity(), result, Toast.LENGTH_LONG).show();
			super.onPostExecute(result);
		}
	}

}
