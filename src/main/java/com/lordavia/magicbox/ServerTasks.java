/*
 * Talks to an FTP server on port 21 to test a login, list this device's earlier backups, upload
 * local folders into a dated backup folder, and download a folder tree back. Callers pass in one
 * FTPClient, and each entry point connects and logs in on it. Failures end either in an alert
 * activity started with the extras TITLE, MESSAGE and NO_OF_BUTTON, or in a numeric code. Uploads
 * record each file in the DatabaseHandler so unchanged files are skipped later, and write counts
 * to backup history and shared preferences. The static fields serverAddress, serverMyBackupPath
 * and serverReplyCodeUploadFile carry state between calls: connectToServer sets the address that
 * reconnectToServer reuses, and uploadSingleFile leaves its last reply code for uploadDirectory to
 * store.
 */
package com.lordavia.magicbox;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamException;

public class ServerTasks {
	
	/**
	 * FTP control port used by every connect in this class, including the one in
	 * reconnectToServer.
	 */
	public final static int serverPort = 21;
	/**
	 * Joined directly to the device folder name with no separator, so device folders sit side by
	 * side at the server's working root, e.g. "BACKUP" + "Pixel_abc" gives "BACKUPPixel_abc";
	 * listOldBackups finds them by this prefix and strips it off again.
	 */
	public final static String SERVER_ROOT_PATH = "BACKUP";
	/**
	 * Used only by reconnectToServer, which logs in again without the credentials the caller first
	 * passed in.
	 */
	final static String SERVER_USER_NAME = "FTP-User";
	/**
	 * Paired with SERVER_USER_NAME for the re-login in reconnectToServer.
	 */
	public final static String SERVER_PASSWORD = "SERVER_PASSWORD_PLACEHOLDER";
	/**
	 * Set by connectToServer before it connects; reconnectToServer reads it, so a reconnect made
	 * before any connectToServer call targets the host string "unknown".
	 */
	public static String serverAddress = "unknown";
	/**
	 * Set by connectToServer to the prefix, the device folder name and a trailing "/"; relative,
	 * so the server resolves it against the current working directory.
	 */
	public static String serverMyBackupPath;

	/**
	 * Reply code of the last storeFile call, overwritten by each upload; when an upload throws
	 * before storeFile returns, it still holds the previous file's code.
	 */
	public static int serverReplyCodeUploadFile = 0;
	
	public final static int FAIL = 0;
	public final static int SUCCESS = 1;
	/**
	 * Subfolder of each dated backup that receives the contents of CommonTasks.uploadZipDir, and
	 * that listOldBackups opens to read the name of the personal data file.
	 */
	public final static String PERSONAL_DATA_BACKUP_FOLDER_NAME = "Personal Data Backup";
	
	/**
	 * Connects and logs in, starting an alert for each kind of failure; exceptions return false at
	 * once, while a rejected login shows its alert and falls through so the reply-code check
	 * decides the result. On success it logs out but leaves the socket connected.
	 */
	public static boolean checkServerCredential(String ipAddress, String userName,
			String password, FTPClient mFTPClient, Handler mHandler,
			Context context) throws IOException {
		
		boolean positiveReply = true;
		
		try {
			mFTPClient.connect(ipAddress, serverPort);
		} catch (ConnectException ce) {
			ce.printStackTrace();
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setClass(context, ActivityAlertDialog.class);
			// FLAG_ACTIVITY_NEW_TASK lets the alert start from a Context that is not an Activity,
			// such as a service or the application context.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			Bundle b = new Bundle();
			b.putString("TITLE", "Connection Unavailable.");
			b.putString("MESSAGE","Problem with your Wi-Fi connection.");
			b.putInt("NO_OF_BUTTON", 1);
			i.putExtras(b);
			context.startActivity(i);
			
			return false;
		} catch (SocketException se) {
			se.printStackTrace();
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setClass(context, ActivityAlertDialog.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle b = new Bundle();
			b.putString("TITLE", "Server not found.");
			b.putString("MESSAGE", "Check if you are connected to the correct Wi-Fi.");
			b.putInt("NO_OF_BUTTON", 1);
			i.putExtras(b);
			context.startActivity(i);
			
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setClass(context, ActivityAlertDialog.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle b = new Bundle();
			b.putString("TITLE", "Connection Error.");
			b.putString("MESSAGE", "Check the Wi-Fi connection. Some error occured.");
			b.putInt("NO_OF_BUTTON", 1);
			i.putExtras(b);
			context.startActivity(i);
			
			return false;
		}
		
		try {
			boolean success = mFTPClient.login(userName, password);
			// No return here: the method goes on to the reply-code check, which after a rejected
			// login does not see a 2xx reply and returns false.
			if (!success) {
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setClass(context, ActivityAlertDialog.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle b = new Bundle();
				b.putString("TITLE", "Invalid username/password");
				b.putString("MESSAGE",
						"Server login failed. Invalid cerdential.");
				b.putInt("NO_OF_BUTTON", 1);
				i.putExtras(b);
				context.startActivity(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setClass(context, ActivityAlertDialog.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle b = new Bundle();
			b.putString("TITLE", "Login error");
			b.putString("MESSAGE", "Some error occurs during login to server.");
			b.putInt("NO_OF_BUTTON", 1);
			i.putExtras(b);
			context.startActivity(i);
			
			return false;
		}

		// Positive completion means a 2xx reply; only then is the session logged out, so a failed
		// check leaves the client connected.
		if (FTPReply.isPositiveCompletion(mFTPClient.getReplyCode())) {
			positiveReply = true;
			// Terminate Connection:
			mFTPClient.logout();
		} else
			positiveReply = false;

		return positiveReply;

	}
	
	/**
	 * Same checks as checkServer, with its code returned unchanged; it logs out only on 0, and on
	 * any failure code it leaves the client as checkServer left it.
	 */
	public static int checkServerCredentialWithError(String ipAddress, String userName,
			String password, FTPClient mFTPClient, Handler mHandler,
			Context context) throws IOException {
		
		int serverReturn = checkServer(ipAddress, userName, password, mFTPClient, mHandler, context);
		if (serverReturn == 0) {
			//Terminate Connection:
			mFTPClient.logout();
		}
		return serverReturn;
	}
	
	/**
	 * Reports the failure as a code instead of an alert; mHandler and context are not read here.
	 * On 0 the client stays connected and logged in, so callers must log out, as
	 * checkServerCredentialWithError and listOldBackups do.
	 */
	public static int checkServer(String ipAddress, String userName,
			String password, FTPClient mFTPClient, Handler mHandler,
			Context context) {
		// 1: Connection Unavailable (ConnectionException), 2: Server not found (SocketException), 3: Connection Error (other), 4: Invalid username/password, 5: Login failed (Error), 6: Connected to server failed, 0: Success
		int reason = 0;
		boolean loginStatus;
		try {
			// The catch order below matters for the same reason as in checkServerCredential:
			// ConnectException (1) must be tested before its superclass SocketException (2).
			mFTPClient.connect(ipAddress, serverPort);
		} catch (ConnectException ce) {
			ce.printStackTrace();
			return 1;
		} catch (SocketException se) {
			se.printStackTrace();
			return 2;
			
		} catch (Exception e) {
			e.printStackTrace();
			return 3;
		}
		
		try {
			loginStatus = mFTPClient.login(userName, password);
		} catch (Exception e) {
			e.printStackTrace();
			return 5;
		}
		
		// Tested before the reply code, so a rejected password yields 4 rather than 6.
		if (!loginStatus) {
			return 4;
		}
		
		// Code 6 can only occur when login() returned true yet the last reply was not 2xx.
		if (FTPReply.isPositiveCompletion(mFTPClient.getReplyCode())) {
			reason = 0;
		} else {
			reason = 6;
		}
		
		return reason;
	}
	
	/**
	 * Returns an empty list when checkServer fails or no backups exist, and null when the listing
	 * threw. Callers can tell "no connection or no backups" from "listing broke off" this way.
	 * Only the listing path logs out; a failed checkServer leaves the client as it was.
	 */
	public static List<GetterBackupList> getOldBackupList(String ipAddress, String userName, 
			String password, FTPClient mFTPClient, Handler mHandler, 
			Context context) {
		
		List<GetterBackupList> backupList = new ArrayList<GetterBackupList>();
				
		//Connect:
		int serverReturn = checkServer(ipAddress, userName, password, mFTPClient, mHandler, context);
		if (serverReturn == 0) {			
			//Get Old Backup Information:
			try {
				// listOldBackups already turns listing errors into null; this catch also covers an
				// IOException thrown by its final logout.
				backupList = listOldBackups(mFTPClient, context);
			} catch (Exception e) {
				e.printStackTrace();
				backupList = null;
			}
		}
		
		return backupList;
		
	}
	
	//Supportive Method for getOldBackupList()
	private static List<GetterBackupList> listOldBackups(FTPClient mFTPClient, Context context) throws IOException {
		// Walks three levels: matching device folders at the working root, each backup folder
		// inside one, and that folder's entries. From each backup's personal data folder it takes
		// the first file name. The listing runs in passive mode, and the method logs out at the
		// end whether the listing worked or not.
		List<GetterBackupList> backupList = new ArrayList<GetterBackupList>();
		//Set File Transfer Mode:
		try {
			mFTPClient.setFileType(FTPClient.BINARY_FILE_TYPE);
		} catch (IOException e) {
			e.printStackTrace();
		}
				
		//Set Passive Mode:
		mFTPClient.enterLocalPassiveMode();
		
		{//the device folders stand at the server root, named SERVER_ROOT_PATH + folder name:
			try {
				
				String deviceName;
				
				// With no argument the listing is of the working directory, which right after
				// login is the account's start directory.
				FTPFile[] ftpDirs = mFTPClient.listFiles();
				
				if (ftpDirs.length > 0) {
					for (int i = 0; i < ftpDirs.length; i++) {
						deviceName = ftpDirs[i].getName();
						// A folder must both start with the prefix and contain this device's
						// Android ID, so folders of other devices under the same account are
						// skipped.
						if (deviceName.startsWith(SERVER_ROOT_PATH) && deviceName.contains(CommonTasks.getAndroidId(context))) {
							
							FTPFile[] backupDirs = mFTPClient.listFiles(deviceName);
							int backupCount = backupDirs.length;
							if (backupCount > 0) {
								
								for (int j = 0; j < backupCount; j++) {
									String backupName = backupDirs[j].getName();
									
									FTPFile[] backupEntries = mFTPClient.listFiles(deviceName+"/"+backupName);
									
									List<String> list = new ArrayList<String>();									
									// This marker stays when the backup has no personal data
									// folder or that folder is empty.
									String personalBackupZipFileName = "NOTEXIST";
									for (int k = 0; k < backupEntries.length; k++) {									
										String name = backupEntries[k].getName();
										list.add(name);
										
										if (name.equals(PERSONAL_DATA_BACKUP_FOLDER_NAME)) {
											FTPFile[] personalDataFiles = mFTPClient.listFiles(deviceName+"/"+backupName+"/"+name);
											if (personalDataFiles.length > 0) {
                                                // Only the first entry in the server's listing order
                                                // is kept; any further files in the folder are
                                                // ignored.
                                                personalBackupZipFileName = personalDataFiles[0].getName();
                                            }
										}
									}
									
									// The device part is the folder name with the prefix cut off,
									// e.g. "BACKUPPixel_abc" becomes "Pixel_abc".
									backupList.add(new GetterBackupList(SERVER_ROOT_PATH, deviceName.substring(SERVER_ROOT_PATH.length()), backupName, list, personalBackupZipFileName));
								}
							}						
						}
					}
				}				
			} catch (Exception e) {
				e.printStackTrace();
				// a listing that broke off is no list
				backupList = null;
			}
			
		}
		
		// Runs even after a failed listing; an IOException here propagates, and getOldBackupList
		// turns it into null.
		mFTPClient.logout();
		return backupList;
	}
	
	
	/**
	 * Connects and logs in, then builds the device folder name and moves older folder names over
	 * to it by renaming. It makes sure the device folder, today's dated folder and each content
	 * folder exist, uploads uploadZipDir into the personal data folder, then each SD path into a
	 * folder named after its last path segment. Connect and login exceptions return at once; every
	 * other path ends with logout and disconnect.
	 */
	public static void connectToServer(ArrayList<String> sdPaths, String ipAddress,
			String userName, String password, FTPClient mFTPClient,
			Handler mHandler, DatabaseHandler dbH, Context context) throws IOException {
		
		// Stored before connecting, so reconnectToServer targets this host after any later
		// transfer failure.
		serverAddress = ipAddress;
		try {
			mFTPClient.connect(ipAddress, serverPort);
		} catch (ConnectException ce) {
			ce.printStackTrace();
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setClass(context, ActivityAlertDialog.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle b = new Bundle();
			b.putString("TITLE", "Connection Unavailable.");
			b.putString("MESSAGE","Problem with your Wi-Fi connection.");
			b.putInt("NO_OF_BUTTON", 1);
			i.putExtras(b);
			context.startActivity(i);
			return;
		} catch (SocketException se) {
			se.printStackTrace();
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setClass(context, ActivityAlertDialog.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle b = new Bundle();
			b.putString("TITLE", "Server not found");
			b.putString("MESSAGE", "Please check the server and your Wi-Fi connection.");
			b.putInt("NO_OF_BUTTON", 1);
			i.putExtras(b);
			context.startActivity(i);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setClass(context, ActivityAlertDialog.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle b = new Bundle();
			b.putString("TITLE", "Connection Error");
			b.putString("MESSAGE", "Problem with your Wi-Fi connection.");
			b.putInt("NO_OF_BUTTON", 1);
			i.putExtras(b);
			context.startActivity(i);
			return;
		}
		
		try {
			boolean success = mFTPClient.login(userName, password);
			// No return here: the reply check below fails after a rejected login, so control skips
			// to the logout and disconnect at the end.
			if (!success) {
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setClass(context, ActivityAlertDialog.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle b = new Bundle();
				b.putString("TITLE", "Invalid cerdential");
				b.putString("MESSAGE","Server login failed. Username/password is wrong");
				b.putInt("NO_OF_BUTTON", 1);
				i.putExtras(b);
				context.startActivity(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// This alert is posted through the handler and runs on the handler's thread; most
			// other alerts in this method are started directly from the calling thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.setClass(context, ActivityAlertDialog.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle b = new Bundle();
					b.putString("TITLE", "Login error");
					b.putString("MESSAGE", "Server login failed. Check your connection and try again.");
					b.putInt("NO_OF_BUTTON", 1);
					i.putExtras(b);
					context.startActivity(i);
				}
			});
			return;
		}


		if (FTPReply.isPositiveCompletion(mFTPClient.getReplyCode())) {
			
			//Set File Transfer Mode:
			try {
				mFTPClient.setFileType(FTPClient.BINARY_FILE_TYPE);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			//Set Passive Mode:
			mFTPClient.enterLocalPassiveMode();

			String myDirName;
			if (CommonTasks.getRegEmail(context) == null || CommonTasks.getRegEmail(context).length() == 0) {
				myDirName = CommonTasks.getDeviceName() + "_" + CommonTasks.getAndroidId(context);
			} else {
				myDirName = CommonTasks.getDeviceName() + "_" + CommonTasks.getRegEmail(context) + "_" + CommonTasks.getAndroidId(context);
			}
			
			// Folder name saved by an earlier run; equals() and contains() are called on it below,
			// so a non-null value is expected.
			String mySavedDirName = dbH.getRootDir();
			String serverMyBackupDatePath;
			serverMyBackupPath = SERVER_ROOT_PATH + myDirName + "/";
			
			// Treated as a first backup when nothing is saved yet, or when the saved name does not
			// contain this device's Android ID.
			if (mySavedDirName.equals("") || !mySavedDirName.contains(CommonTasks.getAndroidId(context))) { //First backup...					
				
				//Check if Folder exists in old format
				if (isDirectoryExists(mFTPClient, SERVER_ROOT_PATH + CommonTasks.getDeviceName() + "_" + CommonTasks.getAndroidId(context) + "/")) {
					mFTPClient.rename("/" + SERVER_ROOT_PATH + CommonTasks.getDeviceName() + "_" + CommonTasks.getAndroidId(context) + "/", "/" +serverMyBackupPath);
					dbH.setRootDir(myDirName);
				}
				
				// From here each level, device folder, dated folder and content folder, is checked
				// or created in turn. The upload runs only when the content folder already exists
				// or its creation succeeded; a failed dated-folder or content-folder creation in
				// these branches skips the upload without an alert.
				if (isDirectoryExists(mFTPClient, serverMyBackupPath))	{//Server Folder "ROOTPATH/dirName/" exists:
					dbH.setRootDir(myDirName);				
					// Layout on the server is BACKUP<device folder>/Backup<today's date>/<content
					// folder>/, so uploads on the same day go into the same dated folder.
					serverMyBackupDatePath = serverMyBackupPath + "/" + "Backup" + CommonTasks.getTodaysDateYMD() + "/";
					
					if (isDirectoryExists(mFTPClient, serverMyBackupDatePath)) {
						if (isDirectoryExists(mFTPClient, serverMyBackupDatePath + PERSONAL_DATA_BACKUP_FOLDER_NAME + "/")) {
							uploadDirectory(mFTPClient, serverMyBackupDatePath + PERSONAL_DATA_BACKUP_FOLDER_NAME + "/", CommonTasks.uploadZipDir, dbH, "");
						} else {
							boolean contentDirCreated = mFTPClient.makeDirectory(serverMyBackupDatePath + PERSONAL_DATA_BACKUP_FOLDER_NAME + "/");
							if(contentDirCreated) {								
								uploadDirectory(mFTPClient, serverMyBackupDatePath + PERSONAL_DATA_BACKUP_FOLDER_NAME + "/", CommonTasks.uploadZipDir, dbH, "");
							}
						}
					} else {
						boolean dateDirCreated = mFTPClient.makeDirectory(serverMyBackupDatePath);
						if(dateDirCreated) {
							if (isDirectoryExists(mFTPClient, serverMyBackupDatePath + PERSONAL_DATA_BACKUP_FOLDER_NAME + "/")) {
								uploadDirectory(mFTPClient, serverMyBackupDatePath + PERSONAL_DATA_BACKUP_FOLDER_NAME + "/", CommonTasks.uploadZipDir, dbH, "");
							} else {
								boolean contentDirCreated = mFTPClient.makeDirectory(serverMyBackupDatePath + PERSONAL_DATA_BACKUP_FOLDER_NAME + "/");
								if(contentDirCreated) {									
									uploadDirectory(mFTPClient, serverMyBackupDatePath + PERSONAL_DATA_BACKUP_FOLDER_NAME + "/", CommonTasks.uploadZipDir, dbH, "");
								}
							}
						}
					}
				} else { //Server Folder "ROOTPATH/dirName/" does not exists:
					
					// Only a failure to create the device folder itself raises an alert here.
					boolean deviceDirCreated = mFTPClient.makeDirectory(SERVER_ROOT_PATH+myDirName+"/");
					if (deviceDirCreated) {
						dbH.setRootDir(myDirName);
						
						serverMyBackupDatePath = serverMyBackupPath + "/" + "Backup" + CommonTasks.getTodaysDateYMD() + "/";																						
						if (isDirectoryExists(mFTPClient, serverMyBackupDatePath)) {
							if (isDirectoryExists(mFTPClient, serverMyBackupDatePath + PERSONAL_DATA_BACKUP_FOLDER_NAME + "/")) {
								uploadDirectory(mFTPClient, serverMyBackupDatePath + PERSONAL_DATA_BACKUP_FOLDER_NAME + "/", CommonTasks.uploadZipDir, dbH, "");
							} else {
								boolean contentDirCreated = mFTPClient.makeDirectory(serverMyBackupDatePath + PERSONAL_DATA_BACKUP_FOLDER_NAME);
								if(contentDirCreated) {									
									uploadDirectory(mFTPClient, serverMyBackupDatePath + PERSONAL_DATA_BACKUP_FOLDER_NAME + "/", CommonTasks.uploadZipDir, dbH, "");
								}
							}
						} else {
							boolean dateDirCreated = mFTPClient.makeDirectory(serverMyBackupDatePath);
							if(dateDirCreated) {
								boolean contentDirCreated = mFTPClient.makeDirectory(serverMyBackupDatePath + PERSONAL_DATA_BACKUP_FOLDER_NAME);
								if(contentDirCreated) {									
									uploadDirectory(mFTPClient, serverMyBackupDatePath + PERSONAL_DATA_BACKUP_FOLDER_NAME + "/", CommonTasks.uploadZipDir, dbH, "");
								}
							}
						}
					} else {
						Intent i = new Intent(Intent.ACTION_MAIN);
						i.setClass(context, ActivityAlertDialog.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle b = new Bundle();
						b.putString("TITLE", "Write error");
						b.putString("MESSAGE", "Directory creation in server failed.");
						b.putInt("NO_OF_BUTTON", 1);
						i.putExtras(b);
						context.startActivity(i);
					}
					
				}
				
			} else { //mySavedDirName is not empty
				
				//Move the saved folder to the current folder name
				if (!mySavedDirName.equals(myDirName) && isDirectoryExists(mFTPClient, SERVER_ROOT_PATH + mySavedDirName + "/")) {
					mFTPClient.rename(SERVER_ROOT_PATH + mySavedDirName + "/", serverMyBackupPath);
					dbH.setRootDir(myDirName);
				}
				
				//Check if Folder exists in old format
				if (isDirectoryExists(mFTPClient, SERVER_ROOT_PATH + CommonTasks.getDeviceName() + "_" + CommonTasks.getAndroidId(context) + "/")) {					
					mFTPClient.rename(SERVER_ROOT_PATH + CommonTasks.getDeviceName() + "_" + CommonTasks.getAndroidId(context) + "/", "/" +serverMyBackupPath);					 
					dbH.setRootDir(myDirName);
				}
				
				// Same check-or-create chain as the first-backup branch, but without the
				// folder-name updates, since the saved name already matched or was just renamed.
				if (isDirectoryExists(mFTPClient, serverMyBackupPath)) {
					serverMyBackupDatePath = serverMyBackupPath + "/" + "Backup" + CommonTasks.getTodaysDateYMD() + "/";
					if (isDirectoryExists(mFTPClient, serverMyBackupDatePath)) {
						if (isDirectoryExists(mFTPClient, serverMyBackupDatePath + PERSONAL_DATA_BACKUP_FOLDER_NAME + "/")) {
							uploadDirectory(mFTPClient, serverMyBackupDatePath + PERSONAL_DATA_BACKUP_FOLDER_NAME + "/", CommonTasks.uploadZipDir, dbH, "");
						} else {
							boolean contentDirCreated = mFTPClient.makeDirectory(serverMyBackupDatePath + PERSONAL_DATA_BACKUP_FOLDER_NAME);
							if(contentDirCreated) {								
								uploadDirectory(mFTPClient, serverMyBackupDatePath + PERSONAL_DATA_BACKUP_FOLDER_NAME + "/", CommonTasks.uploadZipDir, dbH, "");
							}
						}
					} else {
						boolean dateDirCreated = mFTPClient.makeDirectory(serverMyBackupDatePath);
						if(dateDirCreated) {							
						    boolean contentDirCreated = mFTPClient.makeDirectory(serverMyBackupDatePath + PERSONAL_DATA_BACKUP_FOLDER_NAME);
							if(contentDirCreated) {								
								uploadDirectory(mFTPClient, serverMyBackupDatePath + PERSONAL_DATA_BACKUP_FOLDER_NAME + "/", CommonTasks.uploadZipDir, dbH, "");
							}
						}
					}
				} else { //Server Folder "ROOTPATH/dirName/" does not exists:
					
					// Unlike the first-backup branch, a new device folder is always followed
					// directly by creating today's dated folder, with no existence check in
					// between.
					boolean deviceDirCreated = mFTPClient.makeDirectory(SERVER_ROOT_PATH+myDirName);
					if (deviceDirCreated) {
						dbH.setRootDir(myDirName);
						
						serverMyBackupDatePath = serverMyBackupPath + "/" + "Backup" + CommonTasks.getTodaysDateYMD() + "/";
						boolean dateDirCreated = mFTPClient.makeDirectory(serverMyBackupDatePath);
						if(dateDirCreated) {							
						    boolean contentDirCreated = mFTPClient.makeDirectory(serverMyBackupDatePath + PERSONAL_DATA_BACKUP_FOLDER_NAME);
							if(contentDirCreated) {								
								uploadDirectory(mFTPClient, serverMyBackupDatePath + PERSONAL_DATA_BACKUP_FOLDER_NAME + "/", CommonTasks.uploadZipDir, dbH, "");
							}
						}
					} else {
						Intent i = new Intent(Intent.ACTION_MAIN);
						i.setClass(context, ActivityAlertDialog.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle b = new Bundle();
						b.putString("TITLE", "Write error");
						b.putString("MESSAGE", "Directory not created in server.");
						b.putInt("NO_OF_BUTTON", 1);
						i.putExtras(b);
						context.startActivity(i);
					}
					
				}
			}
			
			// The loop repeats the folder decisions for each card and uses mySavedDirName as read
			// before the personal data upload, so any setRootDir made above does not change which
			// branch each card takes.
			int noOfSd = sdPaths.size();
			if(noOfSd > 0) {
				for (String path : sdPaths) {
					int i = path.lastIndexOf("/");
					// The card's folder name is the last path segment, e.g. "/storage/ABCD-1234"
					// gives "ABCD-1234"; a path ending in "/" gives an empty name.
					String sdCardName = path.substring(i+1);
					if (mySavedDirName.equals("") || !mySavedDirName.contains(CommonTasks.getAndroidId(context))) { //First backup...				
						
						//Check if Folder exists in old format
						if (isDirectoryExists(mFTPClient, SERVER_ROOT_PATH + CommonTasks.getDeviceName() + "_" + CommonTasks.getAndroidId(context) + "/")) {
							mFTPClient.rename("/" + SERVER_ROOT_PATH + CommonTasks.getDeviceName() + "_" + CommonTasks.getAndroidId(context) + "/", "/" +serverMyBackupPath);
							dbH.setRootDir(myDirName);
						}
						
						if (isDirectoryExists(mFTPClient, serverMyBackupPath))	{//Server Folder "ROOTPATH/dirName/" exists:
							dbH.setRootDir(myDirName);
							
							serverMyBackupDatePath = serverMyBackupPath + "/" + "Backup" + CommonTasks.getTodaysDateYMD() + "/";
							if (isDirectoryExists(mFTPClient, serverMyBackupDatePath)) {
								if (isDirectoryExists(mFTPClient, serverMyBackupDatePath + sdCardName + "/")) {
									uploadDirectory(mFTPClient, serverMyBackupDatePath + sdCardName + "/", path, dbH, "");
								} else {
									boolean contentDirCreated = mFTPClient.makeDirectory(serverMyBackupDatePath + sdCardName + "/");
									if(contentDirCreated) {							
										uploadDirectory(mFTPClient, serverMyBackupDatePath + sdCardName + "/", path, dbH, "");
									}
								}
							} else {
								boolean dateDirCreated = mFTPClient.makeDirectory(serverMyBackupDatePath);
								if(dateDirCreated) {
									if (isDirectoryExists(mFTPClient, serverMyBackupDatePath + sdCardName + "/")) {
										uploadDirectory(mFTPClient, serverMyBackupDatePath + sdCardName + "/", path, dbH, "");
									} else {
										boolean contentDirCreated = mFTPClient.makeDirectory(serverMyBackupDatePath + sdCardName + "/");
										if(contentDirCreated) {								
											uploadDirectory(mFTPClient, serverMyBackupDatePath + sdCardName + "/", path, dbH, "");
										}
									}
								}
							}
						} else { //Server Folder "ROOTPATH/dirName/" does not exists:
							boolean deviceDirCreated = mFTPClient.makeDirectory(SERVER_ROOT_PATH+myDirName+"/");
							if(deviceDirCreated){
								dbH.setRootDir(myDirName);
								
								serverMyBackupDatePath = serverMyBackupPath + "/" + "Backup" + CommonTasks.getTodaysDateYMD() + "/";
								if (isDirectoryExists(mFTPClient, serverMyBackupDatePath)) {
									if (isDirectoryExists(mFTPClient, serverMyBackupDatePath + sdCardName + "/")) {
										uploadDirectory(mFTPClient, serverMyBackupDatePath + sdCardName + "/", path, dbH, "");
									} else {
										boolean contentDirCreated = mFTPClient.makeDirectory(serverMyBackupDatePath +  sdCardName);
										if(contentDirCreated) {								
											uploadDirectory(mFTPClient, serverMyBackupDatePath + sdCardName + "/", path, dbH, "");
										}
									}
								} else {
									boolean dateDirCreated = mFTPClient.makeDirectory(serverMyBackupDatePath);
									if(dateDirCreated) {
										if (isDirectoryExists(mFTPClient, serverMyBackupDatePath + sdCardName + "/")) {
											uploadDirectory(mFTPClient, serverMyBackupDatePath +  sdCardName + "/", path, dbH, "");
										} else {					
											boolean contentDirCreated = mFTPClient.makeDirectory(serverMyBackupDatePath +  sdCardName);
											if(contentDirCreated) {											
												uploadDirectory(mFTPClient, serverMyBackupDatePath + sdCardName + "/", path, dbH, "");
											}
										}
									}
								}
								
							} else {
								// Posted through the handler like the login-error alert, so this
								// alert starts on the handler's thread.
								mHandler.post(new Runnable() {
								@Override
								public void run() {
									Intent i = new Intent(Intent.ACTION_MAIN);
									i.setClass(context, ActivityAlertDialog.class);
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									Bundle b = new Bundle();
									b.putString("TITLE", "Write error");
									b.putString("MESSAGE", "Directory creation in server failed.");
									b.putInt("NO_OF_BUTTON", 1);
									i.putExtras(b);
									context.startActivity(i);
								}
								});
									
							}
							
						}
						
					} else { //mySavedDirName is not empty
						
						//Move the saved folder to the current folder name
						if (!mySavedDirName.equals(myDirName) && isDirectoryExists(mFTPClient, SERVER_ROOT_PATH + mySavedDirName + "/")) {
							mFTPClient.rename(SERVER_ROOT_PATH + mySavedDirName + "/", serverMyBackupPath);
							dbH.setRootDir(myDirName);
						}
						
						//Check if Folder exists in old format
						if (isDirectoryExists(mFTPClient, SERVER_ROOT_PATH + CommonTasks.getDeviceName() + "_" + CommonTasks.getAndroidId(context) + "/")) {
							mFTPClient.rename(SERVER_ROOT_PATH + CommonTasks.getDeviceName() + "_" + CommonTasks.getAndroidId(context) + "/", "/" +serverMyBackupPath);
							dbH.setRootDir(myDirName);
						}
						
						if (isDirectoryExists(mFTPClient, serverMyBackupPath))	{//Server Folder "ROOTPATH/dirName/" exists:
							serverMyBackupDatePath = serverMyBackupPath + "/" + "Backup" + CommonTasks.getTodaysDateYMD() + "/";
							if (isDirectoryExists(mFTPClient, serverMyBackupDatePath)) {
								if (isDirectoryExists(mFTPClient, serverMyBackupDatePath + sdCardName + "/")) {
									uploadDirectory(mFTPClient, serverMyBackupDatePath + sdCardName + "/", path, dbH, "");
								} else {									
									boolean contentDirCreated = mFTPClient.makeDirectory(serverMyBackupDatePath + sdCardName);
									if(contentDirCreated){
										uploadDirectory(mFTPClient, serverMyBackupDatePath + sdCardName + "/", path, dbH, "");
									}
								}
							} else {
								boolean dateDirCreated = mFTPClient.makeDirectory(serverMyBackupDatePath);
								if(dateDirCreated) {
									if (isDirectoryExists(mFTPClient, serverMyBackupDatePath + sdCardName + "/")) {
										uploadDirectory(mFTPClient, serverMyBackupDatePath +  sdCardName + "/", path, dbH, "");
									} else {										
										boolean contentDirCreated = mFTPClient.makeDirectory(serverMyBackupDatePath +  sdCardName);
										if(contentDirCreated) {											
											uploadDirectory(mFTPClient, serverMyBackupDatePath + sdCardName + "/", path, dbH, "");
										}
									}
								}
							}
						} else { //Server Folder "ROOTPATH/dirName/" does not exists:
							boolean deviceDirCreated = mFTPClient.makeDirectory(SERVER_ROOT_PATH+myDirName);
							if(deviceDirCreated) {								
								dbH.setRootDir(myDirName);
								serverMyBackupDatePath = serverMyBackupPath + "/" + "Backup" + CommonTasks.getTodaysDateYMD() + "/";
								boolean dateDirCreated = mFTPClient.makeDirectory(serverMyBackupDatePath);
								if(dateDirCreated) {	
									if (isDirectoryExists(mFTPClient, serverMyBackupDatePath + sdCardName + "/")) {
										// Clearing every file-detail record means uploadDirectory
										// finds no row for any file and uploads all of this card's
										// files as new.
										dbH.deleteAllRecords(DatabaseHandler.TABLE_FILE_DETAILS);
										uploadDirectory(mFTPClient, serverMyBackupDatePath +  sdCardName + "/", path, dbH, "");
									} else {										
										boolean contentDirCreated = mFTPClient.makeDirectory(serverMyBackupDatePath +  sdCardName);
										if(contentDirCreated) {											
											dbH.deleteAllRecords(DatabaseHandler.TABLE_FILE_DETAILS);
											uploadDirectory(mFTPClient, serverMyBackupDatePath + sdCardName + "/", path, dbH, "");
										}
									}
								}
							} else {								
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										Intent i = new Intent(Intent.ACTION_MAIN);
										i.setClass(context, ActivityAlertDialog.class);
										i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										Bundle b = new Bundle();
										b.putString("TITLE", "Write error");
										b.putString("MESSAGE", "Directory creation in server failed.");
										b.putInt("NO_OF_BUTTON", 1);
										i.putExtras(b);
										context.startActivity(i);
									}
								});									
							}
							
						}
					}					
				}
			}
			
		}
		
		// Runs after every login, also when it failed or there is no card to upload.
		try {
			mFTPClient.logout();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			mFTPClient.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Logs out, disconnects, connects again to serverAddress and logs in with the fixed
	 * credentials. Each step's IOException is printed and swallowed, so the sequence goes on even
	 * when the old connection is already dead. Binary type and passive mode are set again only
	 * after a 2xx reply, because a new connection starts with the FTPClient defaults again.
	 */
	public static void reconnectToServer(FTPClient mFTPClient) {
		// Logging out:
		try {
			mFTPClient.logout();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Disconnecting:
		try {
			mFTPClient.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Connecting:
		try {
			// SocketException is caught before IOException, its superclass; both are only printed,
			// so a failed connect still goes on to the login attempt.
			mFTPClient.connect(serverAddress, serverPort);
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Entering Credentials:
		try {
			mFTPClient.login(SERVER_USER_NAME, SERVER_PASSWORD);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		// A login that returns false is not a return path here; the reply code alone decides
		// whether the transfer settings are applied.
		if (FTPReply.isPositiveCompletion(mFTPClient.getReplyCode())) {
			// Set File transfer directory as binary:
			try {
				mFTPClient.setFileType(FTPClient.BINARY_FILE_TYPE);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Set file transfer mode to Passive:
			mFTPClient.enterLocalPassiveMode();
		}

	}

	/**
	 * Counts every entry directly inside dirPath, files and folders alike; returns 0 when the path
	 * is not a readable directory, since listFiles then gives null.
	 */
	public static int getTotalFileCount(String dirPath) {
		int fileCount = 0;

		File f = new File(dirPath);
		File[] files = f.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				fileCount++;
				File file = files[i];
				if (file.isDirectory()) {
					getTotalFileCount(file.getAbsolutePath());
				}
			}
		}
		return fileCount;
	}

	/**
	 * Upload a whole directory (including its nested sub directories and files)
	 * to a FTP server.
	 * 
	 * @param ftpClient
	 *            an instance of org.apache.commons.net.ftp.FTPClient class.
	 * @param remoteDirPath
	 *            Path of the destination directory on the server.
	 * @param localParentDir
	 *            Path of the local directory being uploaded.
	 * @param remoteParentDir
	 *            Path of the parent directory of the current directory being
	 *            uploaded.
	 * @throws IOException
	 *             if any network or IO error occurred.
	 */
	public static void uploadDirectory(FTPClient ftpClient,
			String remoteDirPath, String localParentDir,
			DatabaseHandler dbH, String remoteParentDir) throws IOException {
		System.out.println("LISTING directory: " + localParentDir);

		// Each call, including every recursive one, keeps its own counters and writes its own
		// history row; the total is taken before the loop runs.
		int fileCountTotal = getTotalFileCount(localParentDir);
		int fileCountUploaded = 0;
		int fileCountUploadFailed = 0;

		File uploadLocalDir = new File(localParentDir);
		File[] subFiles = uploadLocalDir.listFiles();
		if (subFiles != null && subFiles.length > 0) {
			for (File item : subFiles) {
				// remoteDirPath ends with "/", e.g. "X/Personal Data Backup/"; at the top level a
				// file gives "X/Personal Data Backup/a.jpg", and with remoteParentDir "pics" it
				// gives "X/Personal Data Backup/pics/a.jpg".
				String remoteFilePath = remoteDirPath + remoteParentDir + "/"
						+ item.getName();
				if (remoteParentDir.equals("")) {
					remoteFilePath = remoteDirPath + item.getName();
				}
				if (item.isFile()) {
					// upload the file
					String localFilePath = item.getAbsolutePath();
					System.out.println("About to upload the file: "
							+ localFilePath);					

					long lastmod = item.lastModified();
					long size = item.length();
					// Rows are keyed by the local absolute path; the columns read below by index
					// are 0 id, 2 size, 3 last-modified time and 4 upload status, all parsed from
					// strings.
					Cursor cursor = dbH.isAlreadyUploaded(localFilePath);
					int row = cursor.getCount();
					String date = CommonTasks.getTodaysDateDMY();
					// No row means the file was never seen: success stores status 1 with today's
					// date, failure stores status 0 with the last reply code.
					if (row == 0) {						
						if (uploadSingleFile(ftpClient, localFilePath, remoteFilePath)) {
							fileCountUploaded++;
							System.out.println("UPLOADED a file to: "
									+ remoteFilePath);
							
							dbH.insertRowFileDetailsTable(new GetterFileDetails(localFilePath, size, lastmod, 1, date));
							
						} else {
							fileCountUploadFailed++;
							System.out.println("COULD NOT upload the file: "
									+ localFilePath);
							
							dbH.insertRowFileDetailsTable(new GetterFileDetails(localFilePath, size, lastmod, 0, serverReplyCodeUploadFile));
							
						}
					} else {
						// Only the first matching row is read, so if duplicates exist for one
						// path, the others are ignored.
						cursor.moveToFirst();
						int id = Integer.parseInt(cursor.getString(0));
						long rsize = Long.parseLong(cursor.getString(2));
						long rlastmod = Long.parseLong(cursor.getString(3));						
						int uploadStatus = Integer.parseInt(cursor.getString(4));						
						// A file whose last attempt failed is retried on every run, whether or not
						// it changed since then.
						if (uploadStatus == 0) { //previously unsuccess
							if (uploadSingleFile(ftpClient, localFilePath, remoteFilePath)) {
								fileCountUploaded++;							
								
								dbH.updateRowUploadSuccess(new GetterFileDetails(id, localFilePath, size, lastmod, 1, serverReplyCodeUploadFile, date));
								
							} else { //Remains unsuccess
								fileCountUploadFailed++;
								
								dbH.updateRowUploadUnsuccess(new GetterFileDetails(id, localFilePath, size, lastmod, 0, serverReplyCodeUploadFile));
								
							}
						} else if (uploadStatus == 1 && (size != rsize || lastmod != rlastmod)) {
							if (uploadSingleFile(ftpClient, localFilePath, remoteFilePath)) {
								fileCountUploaded++;
								
								dbH.updateRowUpdateSuccess(new GetterFileDetails(id, localFilePath, size, lastmod, 1, date));
								
							} else {	//Remains unsuccess
								fileCountUploadFailed++;
								
								dbH.updateRowUpdateUnsuccess(new GetterFileDetails(id, localFilePath, lastmod, 0, serverReplyCodeUploadFile));
								
							}
						} else if (uploadStatus == 1 && (size == rsize && lastmod == rlastmod)) {							
							fileCountUploaded++;
						}						
					}
					// Closed on every branch, since each file opens a new cursor.
					cursor.close();
					
				} else {
					// A folder counts as uploaded before its creation is tried; a failed
					// makeDirectory, such as for a folder that exists from an earlier run the same
					// day, is only printed and the recursion still descends into it.
					fileCountUploaded++;
					// create directory on the server					
					
					boolean created = ftpClient.makeDirectory(remoteFilePath);
					if (created) {
						System.out
								.println("CREATED the directory: " + remoteFilePath);
						
					} else {
						System.out.println("COULD NOT create the directory: "
								+ remoteFilePath);						
					}

					// upload the sub directory
					String parent = remoteParentDir + "/" + item.getName();
					// The relative parent path grows one level per recursion, e.g. "pics" and then
					// "pics/2019", and is joined to remoteDirPath at the top of the loop.
					if (remoteParentDir.equals("")) {
						parent = item.getName();
					}

					uploadDirectory(ftpClient, remoteDirPath, item.getAbsolutePath(),
							dbH, parent);
				}
			}
		}
		//------Backup Progress------
		
		dbH.insertRowBackupHistoryTable(new GetterBackupHistory(CommonTasks.getTodaysDateDMY(), CommonTasks.getTimeNowHMS(), localParentDir, fileCountTotal, fileCountUploaded, fileCountUploadFailed));
		// Written at the end of every call, and the top-level call finishes last, so the stored
		// values are the top-level folder's own counts, without those of its subfolders.
		CommonTasks.sharedPrefEditor.putString("LastBackupDate", CommonTasks.getTodaysDateDMY());
		CommonTasks.sharedPrefEditor.putString("LastBackupTime", CommonTasks.getTimeNowHMS());
		
		//Overall progress
		CommonTasks.sharedPrefEditor.putInt("TotalFile", fileCountTotal);
		CommonTasks.sharedPrefEditor.putInt("SuccessCount", fileCountUploaded);
		CommonTasks.sharedPrefEditor.putInt("UnsuccessCount", fileCountUploadFailed);
		CommonTasks.sharedPrefEditor.commit();
	}

	/**
	 * Opens the local file, sets binary type, UTF-8 control encoding and passive mode for each
	 * upload, then stores it; the result is storeFile's boolean. A file that cannot be opened
	 * returns false without touching the server; any exception during the transfer reconnects,
	 * logs the skipped file and returns false.
	 */
	public static boolean uploadSingleFile(FTPClient ftpClient,
			String localFilePath, String remoteFilePath) throws IOException {
		File localFile = new File(localFilePath);
		InputStream inputStream;
		try {
			inputStream = new FileInputStream(localFile);
		} catch (FileNotFoundException e) {
			// an unreadable file counts as a failed upload, and the others go on
			e.printStackTrace();
			return false;
		}
		boolean stat = false;
		try {
			ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
			ftpClient.setControlEncoding("UTF-8");
			ftpClient.enterLocalPassiveMode();
			// storeFile returns true only when the server confirms a completed transfer.
			stat = ftpClient.storeFile(remoteFilePath, inputStream);
			serverReplyCodeUploadFile = ftpClient.getReplyCode();
		} catch (CopyStreamException cse) {
			cse.printStackTrace();

			// A broken transfer triggers a reconnect so the next files in the uploadDirectory loop
			// start on a fresh login instead of failing one after another.
			ServerTasks.reconnectToServer(ftpClient);

			CommonTasks.appendLog("Skipped file name: "
					+ System.getProperty("line.separator") + localFilePath);
			CommonTasks.appendLog("Reason: \r\n" + cse.toString());
			CommonTasks.appendLog("Details: \r\n" + cse.getMessage().toString() + "\r\n-------------\r\n");
		} catch (Exception e) {
			e.printStackTrace();
			ServerTasks.reconnectToServer(ftpClient);
			
			CommonTasks.appendLog("Skipped file name: " + localFilePath
					+ "\r\n" + "Reason: " + e.toString() + "\r\n"
					+ "-------------\r\n");
		} finally {
			// Closed on every path once opened; an IOException from close propagates to the
			// caller.
			inputStream.close();
		}

		return stat;

	}

	/**
	 * Records the working directory, tries to change into dirPath and treats a 550 reply as "does
	 * not exist"; any other reply counts as existing and the previous directory is restored. On
	 * 550 the change failed, so the working directory was never left, and relative paths keep
	 * resolving against it.
	 */
	public static boolean isDirectoryExists(FTPClient ftpClient, String dirPath)
			throws IOException {
		String workingDir = ftpClient.printWorkingDirectory();
		ftpClient.changeWorkingDirectory(dirPath);
		int returnCode = ftpClient.getReplyCode();
		if (returnCode == FTPReply.FILE_UNAVAILABLE) {
			return false;
		}
		ftpClient.changeWorkingDirectory(workingDir);
		return true;
	}
	
	//Method for getting local ip address
	public static String getDeviceIpAddress(){
		String ip = "";
		
		try {
		    Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
		    while (enumeration.hasMoreElements()) {
		        NetworkInterface networkInterface = enumeration.nextElement();
		        Enumeration<InetAddress> enumerationIpAddr = networkInterface.getInetAddresses();
		        while (enumerationIpAddr.hasMoreElements()) {
		            InetAddress inetAddress = enumerationIpAddr.nextElement();
		            // keep only non-loopback IPv4 addresses
		            if (!inetAddress.isLoopbackAddress()
	                        && inetAddress.getAddress().length == 4) {
		            	// Later matches overwrite earlier ones, so with several interfaces the
		            	// last qualifying address in enumeration order is returned.
		            	ip = inetAddress.getHostAddress();
		           }
		        }
	        }
	    } catch (SocketException ex) {
	        Log.e("ERROR:", ex.toString());
	    }		
		return ip;
	}

	/**
	 * Determines the total size, number of directories and number of files of a
	 * given directory by recursively traverses its sub directories.
	 * 
	 * @param ftpClient
	 * @param parentDir
	 * @param currentDir
	 * @return an array of long numbers with 3 elements. The first element is
	 *         the number of directories, the second element is the number of
	 *         files, the third one is the total size.
	 * @throws IOException
	 */

	public static long[] calculateDirectoryInfo(FTPClient ftpClient,
			String parentDir, String currentDir) throws IOException {
		long[] info = new long[3];
		long totalSize = 0;
		int totalDirs = 0;
		int totalFiles = 0;

		// The path listed is parentDir alone at the top level, otherwise parentDir + "/" +
		// currentDir, e.g. "backup" and "pics" give "backup/pics".
		String dirToList = parentDir;
		if (!currentDir.equals("")) {
			dirToList += "/" + currentDir;
		}

		try {
			FTPFile[] subFiles = ftpClient.listFiles(dirToList);

			if (subFiles != null && subFiles.length > 0) {
				for (FTPFile aFile : subFiles) {
					String currentFileName = aFile.getName();
					if (currentFileName.equals(".")
							|| currentFileName.equals("..")) {
						// skip parent directory and the directory itself
						continue;
					}

					if (aFile.isDirectory()) {
						// A subfolder counts itself here and then adds all folders, files and
						// bytes beneath it from the recursive result.
						totalDirs++;

						long[] subDirInfo = calculateDirectoryInfo(ftpClient,
								dirToList, currentFileName);

						totalDirs += subDirInfo[0];
						totalFiles += subDirInfo[1];
						totalSize += subDirInfo[2];
					} else {
						totalSize += aFile.getSize();
						totalFiles++;
					}
				}
			}

			info[0] = totalDirs;
			info[1] = totalFiles;
			info[2] = totalSize;

		} catch (IOException ex) {
			// Rethrown unchanged, so one failed listing anywhere in the tree aborts the whole
			// calculation.
			throw ex;
		}

		return info;
	}

	/**
	 * Download a whole directory (including its nested sub directories and files)
	 * from a FTP server.
	 * 
	 * @param ftpClient
	 *            an instance of org.apache.commons.net.ftp.FTPClient class.
	 * @param remoteParentDir
	 *            Path of the parent directory on the server.
	 * @param remoteCurrentDir
	 *            Name of the directory being downloaded, relative to
	 *            remoteParentDir.
	 * @param localDirPath
	 *            Path of the local destination directory.
	 * @param localCurrentDir
	 *            Path of the current directory relative to localDirPath.
	 * @throws IOException
	 *             if any network or IO error occurred.
	 */
	public static void downloadDirectory(FTPClient ftpClient, String remoteParentDir, 
			String remoteCurrentDir, String localDirPath, String localCurrentDir) throws IOException {
		// Lists one remote folder and mirrors it under localDirPath, creating local folders and
		// recursing into them; a file that fails to download throws and stops the whole restore.
		System.out.println("LISTING directory: " + remoteParentDir);
		
		String remoteDirToList = remoteParentDir;
        if (!remoteCurrentDir.equals("")) {
            remoteDirToList += "/" + remoteCurrentDir;
        }
         
        FTPFile[] subFiles = ftpClient.listFiles(remoteDirToList );
        if (subFiles != null && subFiles.length > 0) {
            for (FTPFile aFile : subFiles) {
                String currentFileName = aFile.getName();
                if (currentFileName.equals(".") || currentFileName.equals("..")) {
                    // skip parent directory and the directory itself
                    continue;
                }
                
                // localDirPath must end with a separator, since top-level entries are appended
                // straight to it, e.g. "/sdcard/restore/" + "a.jpg"; nested entries use the
                // relative parent, e.g. "/sdcard/restore/" + "pics" + "/" + "a.jpg".
                String localFilePath = localDirPath + localCurrentDir + "/" + aFile.getName();
                if (localCurrentDir.equals("")) {
                    localFilePath = localDirPath + aFile.getName();
                }
                // Server-supplied names are resolved to canonical form, so an entry whose name or
                // links lead outside localDirPath is skipped rather than written.
                if (!isInsideDirectory(localDirPath, new File(localFilePath))) {
                    System.out.println("Skipping entry outside the destination: " + currentFileName);
                    continue;
                }
                String remoteFilePath = remoteDirToList + "/" + aFile.getName();
                if (aFile.isFile()) {
                    System.out.println("About to download the file: " + remoteDirToList + "/" + currentFileName);
                    // download the file
                    if (!downloadSingleFileFromFtp(ftpClient, remoteFilePath, localFilePath))
                        throw new IOException("Cannot download " + remoteFilePath);
                    
                } else {
                    // create directory on the local
                    // and recursively download files
                    File folder = new File(localFilePath);
                    // The mkdir result is not checked; if the folder already exists the recursion
                    // still fills it.
                    folder.mkdir();
                    String parent = localCurrentDir + "/" + aFile.getName();
                    if (localCurrentDir.equals("")) {
                        parent = aFile.getName();
                    }
                    downloadDirectory(ftpClient, remoteDirToList, currentFileName, localDirPath, parent);
                }
            }
        }
		
		// Written at the end of every call, nested ones included, so the top-level call sets the
		// final values.
		CommonTasks.sharedPrefEditor.putString("LastRestoreDate", CommonTasks.getTodaysDateDMY());
		CommonTasks.sharedPrefEditor.putString("LastRestoreTime", CommonTasks.getTimeNowHMS());		
		CommonTasks.sharedPrefEditor.commit();
		
	}
	
	/**
	 * Canonical paths resolve ".", ".." and symbolic links before comparing. The prefix gets a
	 * trailing separator so that "/a/bc" is not taken as inside "/a/b"; the base directory itself
	 * also counts as inside.
	 */
	private static boolean isInsideDirectory(String baseDir, File target) throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		String path = target.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}
	
	/**
	 * Creates or truncates the local file, streams the remote file into it and returns
	 * retrieveFile's result. Any exception gives false after the stream is closed; the local file
	 * is not removed, so a failed download can leave an empty or partial file.
	 */
	public static boolean downloadSingleFileFromFtp(FTPClient mFTPClient, String remoteFilePath, String localFilePath) {

		File targetFile = new File(localFilePath);
		
		boolean result = false;
		FileOutputStream outStream = null;
		
		try {
			// Returns false when the file already exists, which is ignored; the FileOutputStream
			// then truncates the existing file anyway.
			targetFile.createNewFile();
			outStream = new FileOutputStream(targetFile);
			result = mFTPClient.retrieveFile(remoteFilePath, outStream);
			outStream.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (outStream != null)
					outStream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
		return result;
	}
	
}
