package com.lordavia.magicbox;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.net.ftp.FTPClient;
import org.w3c.dom.Document;

/**
 * State and helpers shared by every screen, service and receiver. initVariables must run before
 * any of the fields is read.
 */
public class CommonTasks {

	public static SharedPreferences sharedPref;
	public static SharedPreferences.Editor sharedPrefEditor;
	public static FTPClient mFTPClient;
	public static Handler mHandler;
	/** Roots of the storage cards: the primary external storage, then SECONDARY_STORAGE. */
	public static ArrayList<String> sdPaths;
	public static DatabaseHandler dbH;
	public static ReceiverAlarm alarm;
	/** The schedule rule being built on the schedule screens. */
	public static String rule;
	/** The readers write their XML files here; the zip of them is made in uploadZipDir. */
	public static String collectDir;
	public static String uploadZipDir;
	public static String photoDirName = "Photos";
	private static File logFile;

	public static void initVariables(Context context) {
		Context app = context.getApplicationContext();
		sharedPref = app.getSharedPreferences("MagicBoxPref", Context.MODE_PRIVATE);
		sharedPrefEditor = sharedPref.edit();
		if (mFTPClient == null)
			mFTPClient = new FTPClient();
		mHandler = new Handler(Looper.getMainLooper());
		dbH = new DatabaseHandler(app);
		alarm = new ReceiverAlarm();
		collectDir = makeDir(app, "collect");
		uploadZipDir = makeDir(app, "upload");
		logFile = new File(app.getFilesDir(), "backup_log.txt");

		sdPaths = new ArrayList<String>();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			sdPaths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (secondary != null) {
			for (String path : secondary.split(":")) {
				if (path.length() > 0 && new File(path).exists())
					sdPaths.add(path);
			}
		}
	}

	private static String makeDir(Context context, String name) {
		File dir = new File(context.getFilesDir(), name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The first Google account's name, or null when the device has none. */
	public static String getRegEmail(Context context) {
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		return accounts.length > 0 ? accounts[0].name : null;
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/** The date as yyyyMMdd, safe in a folder name: "Backup" + it names the day's folder. */
	public static String getTodaysDateYMD() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	public static String getTodaysDateDMY() {
		return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
	}

	public static String getTimeNowHMS() {
		return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
	}

	/**
	 * Writes the document to the file as UTF-8 with two-space indentation; the readers' endDomDocument
	 * calls it.
	 */
	public static void writeXml(Document doc, File file) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		StringWriter sw = new StringWriter();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		transformer.transform(new DOMSource(doc), new StreamResult(sw));
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
		bw.write(sw.toString());
		bw.flush();
		bw.close();
	}

	public static void appendLog(String text) {
		try {
			FileWriter writer = new FileWriter(logFile, true);
			writer.append(text).append("\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean isConnectedToWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	@SuppressWarnings("deprecation")
	public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName()))
				return true;
		}
		return false;
	}

	/** Size and free space of the storage at path, in MB. */
	@SuppressWarnings("deprecation")
	public static SdDetails getStorageDetails(String path) {
		StatFs stat = new StatFs(path);
		long blockSize = stat.getBlockSize();
		SdDetails details = new SdDetails();
		details.sdCardSize = stat.getBlockCount() * blockSize / (1024 * 1024);
		details.sdCardFree = stat.getAvailableBlocks() * blockSize / (1024 * 1024);
		return details;
	}

	public static class SdDetails {
		public long sdCardSize;
		public long sdCardFree;
	}
}
