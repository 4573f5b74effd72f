/*
 * Shows a bottom-anchored dialog with a grid of the backup types of one dated backup, and restores
 * whichever type the user confirms. Choosing the personal backup downloads its zip over FTP into
 * the Downloads folder. The user then picks which contents to restore and whether to wipe existing
 * data, and RestoreContentAsyncTask reads each selected XML entry from the zip and inserts its
 * rows into the contacts, SMS, call log, bookmark and calendar providers. Choosing the SD card
 * entry hands over to DialogSelectSdCard. On KitKat and later an SMS restore first makes this app
 * the default SMS app, and onActivityResult starts the restore once that succeeds. The fragment
 * fields selectionList, downloadedFilePath, defaultSmsApplication and defAppRestoreFlag are the
 * state shared between the nested tasks and these callbacks.
 */
package com.lordavia.magicbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.magicbox.BrowsingHistory.BrowserHolder;
import com.lordavia.magicbox.BrowsingHistory.BrowserHolder.BrowserHistory;
import com.lordavia.magicbox.CalendarEvent.CalendarHolder;
import com.lordavia.magicbox.CalendarEvent.CalendarHolder.Attendee;
import com.lordavia.magicbox.CalendarEvent.CalendarHolder.Event;
import com.lordavia.magicbox.CalendarEvent.CalendarHolder.Reminder;
import com.lordavia.magicbox.CommonTasks.SdDetails;
import com.lordavia.magicbox.Contact.ContactHolder;
import com.lordavia.magicbox.Contact.ContactHolder.ContactAddress;
import com.lordavia.magicbox.Contact.ContactHolder.ContactEmail;
import com.lordavia.magicbox.Contact.ContactHolder.ContactEvent;
import com.lordavia.magicbox.Contact.ContactHolder.ContactIm;
import com.lordavia.magicbox.Contact.ContactHolder.ContactOrganization;
import com.lordavia.magicbox.Contact.ContactHolder.ContactPhone;
import com.lordavia.magicbox.Message.MessageHolder;
import com.lordavia.magicbox.PhoneLog.PhoneLogHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jcifs.netbios.NbtAddress;

/**
 * Implements OnItemClickListener itself, so taps on the grid arrive in onItemClick. The nested
 * tasks are inner classes, so they read and write this fragment's fields directly.
 */
@SuppressWarnings("unused")
public class DialogSelectBackupType extends DialogFragment implements OnItemClickListener{
	
	private GridView gridView1;
	private List<String> listTypes;
	private String backupDate;
	/**
	 * Server-side path of the personal backup zip. The part before the personal data folder name
	 * becomes sdBackupParentPath, and the text "NOTEXIST" anywhere in it drops the first grid
	 * entry.
	 */
	private String personalBackupFullFilePath;
	private AdapterGridView adapterGridTypes;
	/**
	 * Everything in personalBackupFullFilePath before the personal data folder name. It is handed
	 * to DialogSelectSdCard as the parent path for the SD card restore.
	 */
	private String sdBackupParentPath;
	/**
	 * Indices ticked in the content check box dialog; they line up with the INDEX_* constants
	 * because the dialog's labels are listed in the same order. The restore task iterates it, and
	 * its onPostExecute clears it and sets it to null.
	 */
	private ArrayList<Integer> selectionList;
	/**
	 * Package of the current default SMS app, saved before switching to this app so that it can be
	 * offered back after the restore. It is an empty string until startRestore reads it.
	 */
	private String defaultSmsApplication;
	/**
	 * Becomes true once the switch to default SMS app has returned RESULT_OK and the restore has
	 * started. It stops a later RESULT_OK from starting a second restore, and it tells
	 * onPostExecute to request the switch back.
	 */
	private boolean defAppRestoreFlag;
	/**
	 * Request code for both SMS switches, to this app and back again. Only the first one starts a
	 * restore, because defAppRestoreFlag is already true by the time the second result arrives.
	 */
	private static final int DEFAULT_SMS_REQUEST = 174;
	/**
	 * Local path of the downloaded zip, set in the download task's doInBackground. The restore
	 * task reads the zip from here and deletes it when it finishes.
	 */
	private String downloadedFilePath;
	/**
	 * Kept so that onActivityResult can build a RestoreContentAsyncTask. That class is an inner
	 * class of the download task, so it needs an enclosing instance, and it reuses that instance's
	 * context and deleteFlag.
	 */
	private DownloadFileAsyncTask downloadTask;
	
	/**
	 * Positions in the restore check box list ("Contact","Sms","Call Log","Bookmarks","Calendar
	 * Events"); these values must keep matching that order. INDEX_CONTACT doubles as the position
	 * removed from the grid list in the constructor.
	 */
	private final int INDEX_CONTACT = 0;
	private final int INDEX_SMS = 1;
	private final int INDEX_CALL_LOG = 2;
	private final int INDEX_BOOKMARK = 3;
	private final int INDEX_EVENTS = 4;
	
	
	/**
	 * Default constructor of class DialogSelectBackupType; the system rebuilds the dialog through it,
	 * and onCreateView then takes the state from the arguments.
	 */
	public DialogSelectBackupType() {
		// do nothing..
	}
	
	/**
	 * constructor of class DialogSelectBackupType. 
	 * @param listTypes : list of backup types/folder.
	 * @param backupDate : formatted backup data string.
	 * @param personalBackupFullFilePath : full path of personal backup file online.
	 */
	@SuppressLint("ValidFragment")
	public DialogSelectBackupType(List<String> listTypes,String backupDate,String personalBackupFullFilePath){
		// The caller's list object itself is stored, so the removal below also shortens the
		// caller's list.
		this.listTypes = listTypes;
		this.backupDate = backupDate;
		this.personalBackupFullFilePath = personalBackupFullFilePath;
		// INDEX_CONTACT is an int, so List.remove(int) removes by position: the first entry goes,
		// whatever its text.
		if(personalBackupFullFilePath.contains("NOTEXIST")){
			this.listTypes.remove(INDEX_CONTACT);
		}
		// The same values go into the arguments so that a rebuild through the no-argument
		// constructor gets them back in onCreateView. The list is copied because
		// putStringArrayList needs an ArrayList.
		Bundle args = new Bundle();
		args.putStringArrayList("listTypes", new ArrayList<String>(this.listTypes));
		args.putString("backupDate", backupDate);
		args.putString("personalBackupFullFilePath", personalBackupFullFilePath);
		setArguments(args);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialogfrag_restore_item_type, container);
        // Reads from the arguments rather than the fields, so this works after both the
        // three-argument constructor and a system rebuild.
        listTypes = getArguments().getStringArrayList("listTypes");
        backupDate = getArguments().getString("backupDate");
        personalBackupFullFilePath = getArguments().getString("personalBackupFullFilePath");
        // Resets the SMS switch state for each new view, so a new dialog starts without a pending
        // switch-back.
        defaultSmsApplication = "";
        defAppRestoreFlag = false;
        // Inserts a space after the sixth character, e.g. "abcdefgh" becomes "abcdef gh", so the
        // string must have at least six characters. onItemClick's substring(7) depends on this
        // space, since it takes exactly the text after it.
        backupDate = backupDate.substring(0, 6) +" "+backupDate.substring(6);
        gridView1 = (GridView)view.findViewById(R.id.gridView1);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        // The left-icon feature is requested here, before the dialog gets its content view; its
        // drawable is set later, in onActivityCreated.
        getDialog().requestWindowFeature(Window.FEATURE_LEFT_ICON);
        getDialog().getWindow().setTitle(backupDate);

        // The platform title divider and title views are looked up by resource name. Some themes
        // lack them, so each lookup is null-checked before being styled.
        int dividerId = getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = getDialog().findViewById(dividerId);
        if(divider != null) divider.setBackgroundColor(getResources().getColor(R.color.color_mobikw_theme));

        int textViewId = getResources().getIdentifier("android:id/title", null, null);
        View tv = getDialog().findViewById(textViewId);
        if(tv != null){
        	((TextView)tv).setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
        	((TextView) tv).setTextColor(getResources().getColor(R.color.color_mobikw_theme));
        }
       
        // Keeps everything before the first occurrence of the folder name, e.g. "/x/y/" from
        // "/x/y/<folder>/f.zip". The folder name must be in the path, because indexOf would return
        // -1 and substring would throw.
        sdBackupParentPath = personalBackupFullFilePath.substring(0,personalBackupFullFilePath.indexOf(ServerTasks.PERSONAL_DATA_BACKUP_FOLDER_NAME));
        // The grid shows listTypes in order, and onItemClick reads labels back from this adapter
        // by position.
        adapterGridTypes = new AdapterGridView(listTypes);
        gridView1.setAdapter(adapterGridTypes);
        gridView1.setOnItemClickListener(this);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after super.onActivityCreated has attached the content, so the left icon requested
        // in onCreateView can now get its drawable.
        getDialog().getWindow().setFeatureDrawable(Window.FEATURE_LEFT_ICON,getResources().getDrawable(R.drawable.ic_launcher));
    }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The label decides the action: text containing "Personal" starts a download, text
		// containing "sdcard" opens SD card selection, and any other label does nothing on Yes.
		final String name = (String)adapterGridTypes.getItem(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
		.setTitle("Confirmation")
		.setIcon(R.drawable.ic_launcher)
		.setMessage("Restore "+name+" of "+backupDate.substring(7)+" ?")
		.setCancelable(false)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(name.contains("Personal")){
					// Each Yes creates a new download task, and the fragment keeps it for
					// onActivityResult.
					downloadTask = new DownloadFileAsyncTask(getActivity());
					// setDownloadDirectory keeps the task's default directory if the public
					// Downloads folder is missing.
					downloadTask.setDownloadDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath());
					
					downloadTask.execute(personalBackupFullFilePath); // start download
				
				}else if(name.contains("sdcard")){
					// With no SD paths known, only a toast is shown.
					if(CommonTasks.sdPaths.size()>0){
						List<GetterSdDetails> sdList = new ArrayList<GetterSdDetails>();
						Iterator<String> itr = CommonTasks.sdPaths.iterator();
						while(itr.hasNext()){
							String path = itr.next();
							SdDetails sd = CommonTasks.getStorageDetails(path);
							// The card's display name is the last path segment, e.g.
							// "/storage/extSdCard" gives "extSdCard".
							String sdName = path.substring(path.lastIndexOf("/")+1);
							long sdSize = sd.sdCardSize;
							long sdFree = sd.sdCardFree;
							
							sdList.add(new GetterSdDetails(path, sdName, sdSize, sdFree));
						}
						DialogSelectSdCard dialogFrag = new DialogSelectSdCard(sdList,sdBackupParentPath,name);
						dialogFrag.setRetainInstance(true);
						dialogFrag.show(getFragmentManager(), "selectSddialog");
					}else{
						Toast.makeText(getActivity(), "No SD card found.", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		// The title views only exist after show(), which is why the styling below comes
		// afterwards.
		Dialog d  = builder.show();
		int dividerId = d.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
		View divider = d.findViewById(dividerId);
		if(divider != null) divider.setBackgroundColor(getResources().getColor(R.color.color_mobikw_theme));

		// The alert title is found by its platform resource name and recoloured to the app theme
		// colour.
		int textViewId = d.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
		TextView tv = (TextView) d.findViewById(textViewId);
		tv.setTextColor(getResources().getColor(R.color.color_mobikw_theme));
		
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Once this app is the default sms app, the restore goes on; the hand-back's result starts nothing.
		if(requestCode == DEFAULT_SMS_REQUEST && resultCode == Activity.RESULT_OK && !defAppRestoreFlag){
			defAppRestoreFlag = true;
			// Started through downloadTask because the restore task is its inner class; it reuses
			// the delete choice made before the switch and the path stored during the download.
			downloadTask.new RestoreContentAsyncTask(downloadTask.context, downloadTask.deleteFlag).execute(downloadedFilePath);
		}
	}
	// Downloads the backup file from the FTP server to storage
	
	public class DownloadFileAsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Activity context for the progress dialog, the toasts and the content resolver; it is
		 * passed on to the restore task.
		 */
		private Context context;
		/**
		 * Byte size reported by the server; it stays 0 until doInBackground reads it, and
		 * onProgressUpdate uses it to decide whether the bar can leave indeterminate mode.
		 */
		private long totalSize;
		private long downloadedSize;
		private String packageName;
		private DialogMyProgress fileProgressDialog;
		private FtpUtility ftp;
		private String fileName;
		private String downloadDir;
		private File downloadFile;
		/**
		 * The user's delete-existing choice from onPostExecute. It is stored on the task so that
		 * onActivityResult can read it back after the SMS switch.
		 */
		private boolean deleteFlag;
		
		/**
		 * Starts with the default download directory and clears the fragment's downloadedFilePath,
		 * so a stale path from an earlier task is not reused.
		 */
		DownloadFileAsyncTask(Context context){
			this.context = context;
			totalSize = 0;
			downloadedSize = 0;
			packageName = null;
			fileProgressDialog = null;
			ftp = null;
			fileName = null;
			downloadDir = "/mnt/sdcard/Download/";
			downloadedFilePath = "";
			downloadFile = null;
			deleteFlag = false;
		}
		/**
		 * Accepts only an existing directory and makes sure it ends in "/", so that
		 * downloadDir+fileName joins correctly: ".../Download" becomes ".../Download/". A null or
		 * missing directory leaves the previous value.
		 */
		public void setDownloadDirectory(String dir){
			if(dir!=null){
				File file = new File(dir);
				if(file.exists() && file.isDirectory()){
					if(dir.endsWith("/")){
						downloadDir = dir;
					}else{
						downloadDir = dir+"/";
					}
				}
			}
		}
		public void setContext(Context context){
			this.context = context;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Starts indeterminate with a maximum of 100, because progress is published as a
			// percentage.
			fileProgressDialog = new DialogMyProgress(context);
			fileProgressDialog.setMessage("Downloading file. Please wait...");
			fileProgressDialog.setCancelable(false);
			fileProgressDialog.setMax(100);
			fileProgressDialog.setProgress(0);
			fileProgressDialog.setIndeterminate(true);
			fileProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			fileProgressDialog.show();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean ret;
			FileOutputStream outputStream = null;
			try {
				// The server name comes from shared preferences and is resolved as a NetBIOS name
				// with jcifs NbtAddress.
				String serverName = CommonTasks.sharedPref.getString("ServerName", "not found");
				String ipAddress = null;
				try {
					InetAddress ipAdd = NbtAddress.getByName(serverName).getInetAddress();
					ipAddress  = ipAdd.toString();
					// Drops the first character of InetAddress.toString(), which is the leading
					// slash of the "/address" form.
					ipAddress = ipAddress.substring(1); 
				} catch (UnknownHostException e) {
					e.printStackTrace();
					// If the lookup fails, the literal text "exception" is passed on as the host,
					// and the task still goes on to the connection attempt.
					ipAddress = "exception";
				}catch(Exception e){
					e.printStackTrace();
					ipAddress = "exception";
				}
				ftp = new FtpUtility(ipAddress, ServerTasks.SERVER_USER_NAME, "<FTP_PASSWORD>");
				ftp.openServerConnection();
				String file = params[0];
				final int BUFFER_SIZE = 4096;
				byte[] buffer = new byte[BUFFER_SIZE];
				// The size is read before the stream is opened, so that each 4096-byte chunk can
				// be reported as a percentage of the whole file.
				totalSize = ftp.getFtpFileSize(file);
				InputStream inputStream = ftp.getServerInputStream(file);
				// The file name is the text after the last slash, e.g. "/a/b/backup.zip" gives
				// "backup.zip". The fragment field is set here because the restore task reads the
				// file from this path.
				fileName = file.substring(file.lastIndexOf("/")+1); // getting filename from full path
				downloadedFilePath = downloadDir+fileName; // setting downloaded path to global variable.
				downloadFile = new File(downloadedFilePath);
				outputStream = new FileOutputStream(downloadFile);
				int bytesRead = -1;

				while ((bytesRead = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, bytesRead);
					downloadedSize += bytesRead;
					// Publishes a percentage after every chunk read, so the dialog updates once
					// per 4096 bytes at most.
					publishProgress(getProgress(downloadedSize,totalSize));
				}

				// The output stream and the connection are closed before returning true. Any
				// exception on the way goes to the catch block, which returns false and closes
				// whichever of the two was opened.
				outputStream.close();
				ftp.closeServerConnection();
				ret = true;
			} catch (Exception e) {
				ret = false;
				Log.e("RestoreActivity","Download error! "+e.getMessage());
				e.printStackTrace();
				try {
					if(outputStream != null) outputStream.close();
					if(ftp != null) ftp.closeServerConnection();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			return ret;
		}
		/**
		 * Rounds completed/total*100 to the nearest whole percent, e.g. 2048 of 8192 bytes gives
		 * 25.
		 */
		private int getProgress(long completed,long total){
			return (int)Math.round(((double)completed/total)*100);
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			// The bar only becomes determinate when the server reported a positive size; otherwise
			// it stays indeterminate while values are still set.
			if(totalSize > 0){
				fileProgressDialog.setIndeterminate(false);
			}
			int progress = values[0];
			fileProgressDialog.setProgress(progress);
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The progress dialog is dismissed in both cases; on failure the partial file is
			// deleted below.
			fileProgressDialog.dismiss();
			if(result){

				Toast.makeText(context, "File Download success", Toast.LENGTH_LONG).show();
				// The labels must stay in INDEX_* order, because the ticked indices are compared
				// with those constants.
				new DialogCheckBox(getActivity(), "Select contents to restore:", new String[]{"Contact","Sms","Call Log","Bookmarks","Calendar Events"}){
					@Override
					@SuppressLint("NewApi")
					public void onOkClicked(ArrayList<Integer> selectedIndex) {
						// When nothing is ticked, no restore starts and the downloaded file stays
						// where it is.
						if(selectedIndex.size()>0){
							selectionList = selectedIndex;
							new AlertDialog.Builder(getContext())
							.setTitle("Delete exixting contents?")
							.setMessage("Delete all existing contents before restoring backup?")
							.setIcon(R.drawable.ic_launcher)
							.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Both buttons store the choice on the task before starting,
									// so that a later restore from onActivityResult sees the same
									// choice.
									deleteFlag = true;
									startRestore(deleteFlag);
								}
							}).setNegativeButton("Keep Existing", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									deleteFlag = false;
									startRestore(deleteFlag);
								}
							})
							.show();
						}
					}
				}.show();
				
			}else{
				Toast.makeText(context, "File Download error", Toast.LENGTH_LONG).show();
				if(downloadFile!=null && downloadFile.exists()){
					downloadFile.delete(); // deleting incomplete files
				}
			}
		}
		/**
		 * Records the restore date and time, then decides how to start. On KitKat and later, when
		 * SMS is selected and another app is the default SMS app, it asks the user to switch. OK
		 * requests the switch, and the restore then starts in onActivityResult. Cancel abandons
		 * the whole restore, including any non-SMS types. In every other case the restore starts
		 * at once.
		 */
		@SuppressLint("NewApi")
		private void startRestore(boolean deleteFlag){
										
			// Called after the download completes
			if(selectionList.size()>0){
				// The caller only reaches here with at least one index ticked, so this check
				// always passes on that path.
				CommonTasks.sharedPrefEditor.putString("LastRestoreDate", CommonTasks.getTodaysDateDMY());
				CommonTasks.sharedPrefEditor.putString("LastRestoreTime", CommonTasks.getTimeNowHMS());
				CommonTasks.sharedPrefEditor.commit();
			}
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
				if(selectionList.contains(INDEX_SMS)){
					// The current default is saved in the fragment so that onPostExecute can offer
					// it back after the restore.
					defaultSmsApplication = Telephony.Sms.getDefaultSmsPackage(context);
					Log.i("Default Sms application",defaultSmsApplication);
					if(!defaultSmsApplication.equals(getActivity().getPackageName())){
						// It is required to be default sms app to insert sms in version above 4.4
						// if not default then and selected
						
						new DialogConfirmation(context, "Settings", "In order to restore sms, this application need to be the default sms application"){
							@Override
							public void OnOK() {
								// Cleared so that the coming RESULT_OK in onActivityResult is
								// accepted and starts the restore.
								defAppRestoreFlag = false;
								// run an activity to change this app to sms manger
								Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
								intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getActivity().getPackageName());
								// The result comes back with DEFAULT_SMS_REQUEST, which
								// onActivityResult checks for.
								startActivityForResult(intent, DEFAULT_SMS_REQUEST);
							}
							public void OnCancel(){
								Toast.makeText(context, "Restore operation cancelled..", Toast.LENGTH_LONG).show();
							}
						}.show();
					}else{
						new RestoreContentAsyncTask(context, deleteFlag).execute(downloadedFilePath);
					}
				}else{
					new RestoreContentAsyncTask(context, deleteFlag).execute(downloadedFilePath);
				}
			}else{
				// before KitKat
				new RestoreContentAsyncTask(context, deleteFlag).execute(downloadedFilePath);
			}
		}
		/**
		 * Works on a background thread through selectionList in the order the indices were ticked.
		 * For each type it may first delete the existing rows, then reads that type's XML entry
		 * straight from the zip, parses it and inserts the items one at a time. completedSize and
		 * totalSize drive the progress bar and the "x/y ... Restored" lines collected in
		 * successMsg. An exception in any type ends the whole loop with false, and types restored
		 * before it stay restored.
		 */
		private class RestoreContentAsyncTask extends AsyncTask<String,String,Boolean>{

			private Context context;
			private ProgressDialog pDialog;
			/**
			 * Counters reset at the start of each content type; they feed both the progress bar
			 * and successMsg.
			 */
			private int completedSize;
			private int totalSize;
			private boolean deleteFlag;
			private String file;
			private String successMsg;
			
			RestoreContentAsyncTask(Context context,boolean deleteFlag) {
				this.context = context;
				this.deleteFlag = deleteFlag;
				file = null;
				successMsg = "";
			}
			private int getProgress(){
				return (int)Math.round(((double)completedSize/totalSize)*100);
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The dialog stays indeterminate until a three-value progress update sets its
				// maximum.
				pDialog = new ProgressDialog(getActivity());
				pDialog.setMessage("Restoring backup..");
				pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pDialog.setIndeterminate(true);
				pDialog.setCancelable(false);
				pDialog.show();
			}
			@Override
			protected Boolean doInBackground(String... params) {
				file = params[0];
				boolean ret;
				FileInputStream fin = null;
				InputStream in = null;
				try {
					for(int selection : selectionList){
						if(selection == INDEX_CONTACT){
							// contact restore start
							if(deleteFlag){
								// A null first value means a message-only update; see
								// onProgressUpdate.
								publishProgress(null,"Deleting existing contacts..");
								// delete contacts first
								int c = context.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build(),ContactsContract.RawContacts._ID +" >= ?", new String[] { "0" });
								publishProgress(null,c+" existing contacts deleted.");
								try {
									// Pauses for one second, so the deletion count stays visible
									// before the next message replaces it.
									Thread.sleep(1000);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							
							publishProgress(null,"Restoring backup..");
							in = ZipUtility.getFileInputStream(new File(file), "contacts.xml"); 
							ParserContact parser = new ParserContact();
							List<ContactHolder> contactList = parser.parseContact(in);
							if(contactList!=null && contactList.size()>0){
								totalSize = contactList.size();
								completedSize = 0;
								// Three values: the progress, the message, and the total that
								// becomes the bar's maximum.
								publishProgress(Integer.toString(completedSize),"Restoring contact..",Integer.toString(totalSize));
								Iterator<ContactHolder> itr = contactList.iterator();
								
								while(itr.hasNext()){
									ContactHolder contact = itr.next();
									// Contacts without a phone number are counted as done without
									// being inserted. For 10 contacts where 3 have no number, 6
									// insert and 1 fails, the summary reads "9/10".
									if(contact.hasPhoneNumber()){
										if(addContact(contact)){
											completedSize++;
										}
									}else{
										completedSize++; // skipping this contact
									}
									// A null message means a progress-only update, so the current
									// text stays.
									publishProgress(Integer.toString(completedSize),null);
								}
								contactList.clear();
							}
							successMsg += completedSize+"/"+totalSize+" Contact Restored\n";
							if(in!=null){
								in.close();
								in = null;
							}
							
						}else if(selection == INDEX_SMS){
							if(deleteFlag){
								publishProgress(null,"Deleting existing sms..");
								ContentResolver contentResolver = context.getContentResolver();
								// Removes every SMS row; with no selection the delete is not
								// filtered.
								int c = contentResolver.delete(Uri.parse("content://sms"), null, null);
								publishProgress(null,c+" existing sms deleted.");
								try {
									Thread.sleep(1000);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							
							in = ZipUtility.getFileInputStream(new File(file), "sms.xml"); // reading file from zip without extracting it
							ParserSms smsParser = new ParserSms();
							List<MessageHolder> smsList = smsParser.parseSms(in);
							totalSize = smsList.size();
							completedSize = 0;
							publishProgress(Integer.toString(completedSize),"Restoring Message..",Integer.toString(totalSize));
							if(smsList!= null && smsList.size()>0){
								for(MessageHolder sms : smsList){
									// addMessage returns false for a type outside the six known
									// ones, so such messages count as not restored.
									if(addMessage(sms)){
										completedSize++;
									}
									publishProgress(Integer.toString(completedSize),null);
								}
								smsList.clear();
							}
							successMsg += completedSize+"/"+totalSize+" Message Restored\n";
							if(in!=null){
								in.close();
								in = null;
							}
							
						}else if(selection == INDEX_CALL_LOG){
							if(deleteFlag){
								publishProgress(null,"Deleting existing call logs..");
								// make null to delete all rows
								ContentResolver contentResolver = context.getContentResolver();
								// Clears the whole call log through the call log provider before
								// the backup's entries are inserted.
								int c = contentResolver.delete(CallLog.Calls.CONTENT_URI, null, null);
								publishProgress(null,c+" existing call logs deleted.");
								try {
									Thread.sleep(1000);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							
							in = ZipUtility.getFileInputStream(new File(file), "phone_log.xml"); // reading file from zip without extracting it
							ParserCallLog callLogParser = new ParserCallLog();
							List<PhoneLogHolder> callLogList = callLogParser.parseCallLog(in);
							totalSize = callLogList.size();
							completedSize = 0;
							publishProgress(Integer.toString(completedSize),"Restoring Call Log..",Integer.toString(totalSize));
							if(callLogList!=null && callLogList.size()>0){
								for(PhoneLogHolder callLog : callLogList){
									if(addCallLog(callLog)){
										completedSize++;
									}
									publishProgress(Integer.toString(completedSize),null);
								}
								callLogList.clear();
							}
							successMsg += completedSize+"/"+totalSize+" Calllog Restored\n";
							if(in!=null){
								in.close();
								in = null;
							}
							
						}else if(selection == INDEX_BOOKMARK){
							if(deleteFlag){
								publishProgress(null,"Deleting existing bookmarks..");
								ContentResolver contentResolver = context.getContentResolver();
								// BOOKMARKS_URI is the system browser provider; Chrome entries are
								// not deleted here.
								int c = contentResolver.delete(BOOKMARKS_URI, null, null);
								String res = Integer.toString(c);
								publishProgress(null,c+" existing bookmarks deleted.");
								try {
									Thread.sleep(1000);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							
							in = ZipUtility.getFileInputStream(new File(file), "browser.xml"); // reading file from zip without extracting it
							ParserBrowser browserParser = new ParserBrowser();
							List<BrowserHolder> browserList = browserParser.parseBrowser(in);
							if(browserList!=null && browserList.size()>0){
								// The total is the sum over all browsers, e.g. 5 and 7 entries
								// give 12.
								totalSize = 0;
								for(BrowserHolder browser : browserList){
									totalSize += browser.getTotalHistory();
								}
								completedSize = 0;
								publishProgress(Integer.toString(completedSize),"Restoring Bookmark..",Integer.toString(totalSize));
								for(BrowserHolder browser : browserList){
									// The browser name picks the target provider in addBookmark;
									// entries of any browser other than "System" or "Chrome" all
									// fail.
									String name = browser.getBrowserName();
									List<BrowserHistory> historyList = browser.getHistoryList();
									for(BrowserHistory history : historyList){
										if(addBookmark(name,history)){
											completedSize++;
										}
										publishProgress(Integer.toString(completedSize),null);
									}
								}
								browserList.clear();
							}
							successMsg += completedSize+"/"+totalSize+" Bookmark Restored\n";
							if(in!=null){
								in.close();
								in = null;
							}
							
						}else if(selection == INDEX_EVENTS){
							if(deleteFlag){
								// not deleting calendar events
							}
							
							in = ZipUtility.getFileInputStream(new File(file), "calender.xml"); // reading file from zip without extracting it
							ParserCalendar calendarParser = new ParserCalendar();
							List<CalendarHolder> calendarList = calendarParser.parseCalendar(in);
							if(calendarList!= null && calendarList.size()>0){
								totalSize = 0;
								for(CalendarHolder cal : calendarList){
									totalSize += cal.getTotalEventCount(); // calculating event count
								}
								
								completedSize = 0;
								publishProgress(Integer.toString(completedSize),"Restoring Events..",Integer.toString(totalSize));
								
								HashMap<String,String> localCal = new HashMap<String, String>();// Calendername - id
								// Builds a map from calendar name to local _id. If two local
								// calendars share a name, the one read last wins.
								Cursor calendarCursor = context.getContentResolver().query(CalendarEvent.getCalendarUri(), new String[] {"_id","name"} , null, null, null);
								if(calendarCursor!=null && calendarCursor.getCount()>0){
									while(calendarCursor.moveToNext()){
										String id = calendarCursor.getString(0);
										String name = calendarCursor.getString(1);
										localCal.put(name, id);
									}
								}
								if(calendarCursor!=null){
									calendarCursor.close();
								}
								
								for(CalendarHolder cal : calendarList){
									// Events whose calendar name has no local match go into the
									// calendar with _id "1".
									String id = "1";
									if(localCal.containsKey(cal.getCalendarName())){
										id = localCal.get(cal.getCalendarName());
									}
									List<Event> eventList = cal.getEventList();
									for(Event event : eventList){
										if(addCalendarEvent(event,id)){
											completedSize++;
										}
										publishProgress(Integer.toString(completedSize),null);
									}
								}
							}
							successMsg += completedSize+"/"+totalSize+" Events Restored\n";
							if(in!=null){
								in.close();
								in = null;
							}

						}
					}
					// True only when every selected type ran without an exception; single items
					// that failed to insert do not affect this.
					ret = true;
				} catch (Exception e) {
					e.printStackTrace();
					ret = false;
				}finally{
					try {
						// Closes a stream left open when an exception skipped the in-branch close.
						if(in !=null)in.close();
						if(fin != null)fin.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return ret;
			}
			
			@Override
			protected void onProgressUpdate(String... values) {
				// A third value is the item count of the content that starts restoring.
				if(values.length > 2){
					pDialog.setIndeterminate(false);
					pDialog.setMax(Integer.parseInt(values[2]));
				}
				// A null first value leaves the progress unchanged; otherwise it is the parsed
				// count of completed items.
				if(values[0] != null){
					int progress = Integer.parseInt(values[0]);
					pDialog.setProgress(progress);
				}
				// A null or empty second value keeps the current message.
				String msg = values[1];
				if(msg!=null && msg.length()>0){
					pDialog.setMessage(msg);
				}
			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				pDialog.dismiss();
				// The downloaded zip is deleted whether or not the restore succeeded.
				File f1 = new File(file);
				if(f1.exists()){
					f1.delete(); // deleting backup file
				}
				// When this app was made the default SMS app, it asks to switch back to the saved
				// package. That result also arrives with DEFAULT_SMS_REQUEST, but
				// defAppRestoreFlag is already true, so onActivityResult starts no second restore.
				if(defAppRestoreFlag){
					if(defaultSmsApplication!=null && defaultSmsApplication.length()>0){
						Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
						intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, defaultSmsApplication);
						startActivityForResult(intent, DEFAULT_SMS_REQUEST);
					}
				}
				// A later download sets selectionList again in onOkClicked.
				selectionList.clear();
				selectionList = null;
				if(result){
					Toast.makeText(context, successMsg, Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(context,"Error in restore..", Toast.LENGTH_LONG).show();					
				}
			}
			/**
			 * Builds one batch in which operation 0 inserts the event. Each attendee and reminder
			 * row takes "event_id" from operation 0's result through a back reference, so the
			 * event must stay first in ops. Any exception, including one from applyBatch, returns
			 * false.
			 */
			private boolean addCalendarEvent(Event event,String calendarId){
				boolean ret;
				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
				try {
					ContentValues values = new ContentValues();
					// The target calendar id comes from the name map built in doInBackground, or
					// "1" when no name matched.
					values.put("calendar_id", calendarId);
					values.put("title", event.getName());
					values.put("eventLocation", event.getLocation());
					values.put("description", event.getDescription());
					values.put("dtstart", event.startDate);
					values.put("dtend", event.endDate);
					values.put("eventTimezone", event.getTimeZone());
					values.put("duration", event.getDuration());
					values.put("allDay", event.getAllDay());
					values.put("hasAlarm", event.getHasAlarm());
					values.put("rrule", event.getRule());
					ops.add(ContentProviderOperation.newInsert(CalendarEvent.getCalendarEventUri())
							.withValues(values)
							.build());
					
					List<Attendee> attendeeList = event.getAttendeeList();
					List<Reminder> reminderList = event.getReminderList();
					
					if(attendeeList.size()>0){
						for(Attendee attendee : attendeeList){
							ops.add(ContentProviderOperation.newInsert(CalendarEvent.getCalendarAttendeesUri())
									.withValueBackReference("event_id", 0) // 0 is index of corresponding operation
									.withValue("attendeeName", attendee.getName())
									.withValue("attendeeEmail", attendee.getEmail())
									.withValue("attendeeStatus", attendee.getStatus())
									.withValue("attendeeRelationship", attendee.getRelationship())
									.withValue("attendeeType", attendee.getType())
									.build());
						}
					}
					// Reminders are added only when the list is non-null and non-empty.
					if(reminderList != null && reminderList.size()>0){
						for(Reminder reminder : reminderList){
							ops.add(ContentProviderOperation.newInsert(CalendarEvent.getCalendarRemindersUri())
									.withValueBackReference("event_id", 0)
									.withValue("method", reminder.getMethod())
									.withValue("minutes", reminder.getMinutes())
									.build());
						}
					}
					// commiting the operations
					context.getContentResolver().applyBatch(CalendarEvent.getCalendarAuthority(),ops);
					ret = true;
				} catch (Exception e) {
					ret = false;
					e.printStackTrace();
				}
				return ret;
			}
			/**
			 * "System" entries (case-insensitive) go to BOOKMARKS_URI with the BookmarkColumns
			 * names, and "Chrome" entries go to BrowsingHistory.CHROME_CONTENT_URI with the same
			 * literal column names. The single date fills both "date" and "created". Any other
			 * name throws inside the try, so the entry returns false.
			 */
			private boolean addBookmark(String browser,BrowserHistory history){
				boolean ret;
				try {
					if(browser.equalsIgnoreCase("System")){
						ContentValues values = new ContentValues();
						values.put(BookmarkColumns.TITLE, history.getTitle());
						values.put(BookmarkColumns.URL, history.getUrl());
						values.put(BookmarkColumns.BOOKMARK, history.getBookmarkStatus());
						values.put(BookmarkColumns.DATE, history.getDate());
						values.put(BookmarkColumns.CREATED, history.getDate());
						values.put(BookmarkColumns.VISITS, history.getVisits());
						Uri returnUri = context.getContentResolver().insert(BOOKMARKS_URI, values);
						ret = returnUri != null;
					}else if(browser.equalsIgnoreCase("Chrome")){
						ContentValues values = new ContentValues();
						values.put("title", history.getTitle());
						values.put("url", history.getUrl());
						values.put("bookmark", history.getBookmarkStatus());
						values.put("date", history.getDate());
						values.put("created", history.getDate());
						values.put("visits", history.getVisits());
						Uri returnUri = context.getContentResolver().insert(BrowsingHistory.CHROME_CONTENT_URI, values);
						ret = returnUri != null;
					}else {
						throw new UnsupportedOperationException("Invalid Browser");
					}
				} catch (Exception e) {
					ret = false;
					e.printStackTrace();
				}
				
				return ret;
			}
			/**
			 * Writes one call log row with "new" set to 1. It succeeds when the provider returns a
			 * non-null Uri for the inserted row; exceptions return false.
			 */
			public boolean addCallLog(PhoneLogHolder callLog){
				boolean ret;
				try {
					
					ContentValues values = new ContentValues();
					values.put("number", callLog.getNumber());
					values.put("date", callLog.getDate());
					values.put("duration", callLog.getDuration());
					values.put("type", callLog.getTypeId());
					values.put("new", 1);
					values.put("name", callLog.getName());
					Uri returnUri = context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
					
					ret = returnUri != null;
				} catch (Exception e) {
					ret = false;
					e.printStackTrace();
				}
				return ret;
			}
			/**
			 * The stored type picks which of six Message folder URIs receives the insert. A type
			 * that matches none leaves returnUri null, so nothing is inserted and the method
			 * returns false.
			 */
			public boolean addMessage(MessageHolder sms){
				boolean ret;
				try {
					int type = sms.getTypeId();
					Uri returnUri = null;
					ContentValues values = new ContentValues();
					values.put("address", sms.getAddress());
					values.put("body", sms.getBody());
					values.put("read", sms.getReadStatus()); 
					values.put("date", sms.getDate());
					if(type == Message.MESSAGE_TYPE_INBOX){
						returnUri = context.getContentResolver().insert(Message.SMS_INBOX_CONTENT_URI, values);
					}else if(type == Message.MESSAGE_TYPE_SENT){
						returnUri = context.getContentResolver().insert(Message.SMS_SENT_CONTENT_URI, values);
					}else if(type == Message.MESSAGE_TYPE_DRAFT){
						returnUri = context.getContentResolver().insert(Message.SMS_DRAFT_CONTENT_URI, values);
					}else if(type == Message.MESSAGE_TYPE_OUTBOX){
						returnUri = context.getContentResolver().insert(Message.SMS_OUTBOX_CONTENT_URI, values);
					}else if(type == Message.MESSAGE_TYPE_FAILED){
						returnUri = context.getContentResolver().insert(Message.SMS_FAILED_CONTENT_URI, values);
					}else if(type == Message.MESSAGE_TYPE_QUEUED){
						returnUri = context.getContentResolver().insert(Message.SMS_QUEUED_CONTENT_URI, values);
					}
					ret = returnUri != null;
				} catch (Exception e) {
					ret = false;
					e.printStackTrace();
				}
				return ret;
			}
			/**
			 * Operation 0 inserts a raw contact with null account type and name. Every data row
			 * after it takes RAW_CONTACT_ID from operation 0 by back reference, so that insert
			 * must stay first. Lists that are null or empty add no rows, the name is added only
			 * when it is non-null, and notes only when they are non-empty.
			 */
			public boolean addContact(ContactHolder contact) {
				// Creating a list for the ContentProviderOperation objects 
				ArrayList<ContentProviderOperation> ops =new ArrayList <ContentProviderOperation>();
				ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
						.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
						.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
						.build());

				// Name of the contact
				String displayName = contact.getName();
				// Without a name, the contact is still created from its other rows.
				if(displayName != null){
					ops.add(ContentProviderOperation.
							newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,0)
							.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName)
							.build());
				}

				List<ContactPhone> phoneList = contact.getPhone();
				if(phoneList != null && phoneList.size()>0){
					for(ContactPhone phone : phoneList){
						String number = phone.getPhone();
						long type = phone.getTypeId();
						// Phone number
						ops.add(ContentProviderOperation.
								newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
								.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
								.withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
								.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
								.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,type)
								.build());
					}
				}
				
				List<ContactEmail> emailList = contact.getEmail();
				if(emailList != null && emailList.size()>0){
					for(ContactEmail email : emailList){
						long type = email.getTypeId();
						ops.add(ContentProviderOperation.
								newInsert(ContactsContract.Data.CONTENT_URI)
								.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
								.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
								.withValue(ContactsContract.CommonDataKinds.Email.DATA, email.getEmail())
								.withValue(ContactsContract.CommonDataKinds.Email.TYPE,type)
								.build());
					}
				}
				List<ContactAddress> addressList = contact.getAddress();
				if(addressList != null && addressList.size()>0){
					for(ContactAddress address : addressList){
						long type = address.getTypeId();
						ops.add(ContentProviderOperation.
								newInsert(ContactsContract.Data.CONTENT_URI)
								.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
								.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
								.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POBOX, address.getPoBox()) 
								.withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, address.getStreet())
								.withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, address.getCity()) 
								.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, address.getPincode())
								.withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, address.getState())
								.withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, address.getCountry())
								.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,type) 
								.build());
					}
				}
				List<ContactOrganization> orgList = contact.getOrganization();
				if(orgList != null && orgList.size()>0){
					for(ContactOrganization org : orgList){
						long type = org.getTypeId();
						// Each organization row carries company, type and title together in one
						// data row.
						Builder op = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
								.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
								.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
								.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, org.getName())
								.withValue(ContactsContract.CommonDataKinds.Organization.TYPE,type) 
								.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, org.getTitle());
						ops.add(op.build());
					}
				}
				
				List<ContactIm> imList = contact.getIm();
				if(imList != null && imList.size()>0){
					for(ContactIm im : imList){
						long type = im.getTypeId();
						ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
								.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
								.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
								.withValue(ContactsContract.CommonDataKinds.Im.DATA, im.getIm())
								.withValue(ContactsContract.CommonDataKinds.Im.TYPE,type) 
								.build());
					}
				}
				// Contact events store their date string in Event.DATA, alongside the event type
				// id.
				List<ContactEvent> eventList = contact.getEvent();
				if(eventList != null && eventList.size()>0){
					for(ContactEvent event : eventList){
						long type = event.getTypeId();
						ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
								.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
								.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
								.withValue(ContactsContract.CommonDataKinds.Event.DATA, event.getDate())
								.withValue(ContactsContract.CommonDataKinds.Event.TYPE,type) 
								.build());
					}
				}
				String notes = contact.getNotes();
				if(notes!=null && notes.length()>0){
					Builder op = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
							.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.Note.NOTE, notes);
					// Allows the provider to yield its transaction after this operation, which is
					// only added when there are notes and is then the last one in the batch.
					op.withYieldAllowed(true);
					ops.add(op.build());
				}
				boolean ret;
				try {
					// Asking the Contact provider to create a new contact                 
					context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
					ret = true;
				} catch (Exception e) {
					e.printStackTrace();
					ret = false;
				}
				return ret;
			}
		
		}
	}
	// constants 
	public static final Uri BOOKMARKS_URI = Uri.parse("content://browser/bookmarks");

	/**
	 * Column names of the system browser bookmarks provider; BaseColumns adds _ID and _COUNT.
	 * addBookmark uses TITLE, URL, BOOKMARK, DATE, CREATED and VISITS.
	 */
	public static class BookmarkColumns implements BaseColumns
	{
	    public static final String BOOKMARK = "bookmark";
	    public static final String TITLE = "title";
	    public static final String VISITS = "visits";
	    public static final String DATE = "date";
	    public static final String CREATED = "created";
	    public static final String URL = "url";
	    public static final String THUMBNAIL = "thumbnail";
	    public static final String TOUCH_ICON = "touch_icon";
	    public static final String USER_ENTERED = "user_entered";
	    public static final String FAVICON = "favicon";
	}
}
