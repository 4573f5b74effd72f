package com.lordavia.magicbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.lordavia.magicbox.stubs.PhoneContentProvider;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The phone and the home network of the tests: device settings as a phone has them, the phone's
 * providers (stand-in), and the FTP server on 127.0.0.1:21 with the account the code uses.
 */
final class TestPhone {

	/**
	 * Stored as Settings.Secure.ANDROID_ID by setUp.
	 */
	static final String ANDROID_ID = "a1b2c3d4";
	/** The literal password that DialogSelectBackupType passes, as it stands. */
	static final String FTP_PASSWORD = "<FTP_PASSWORD>";

	/**
	 * Robolectric makes a new application for each test, so state stored through it does not carry
	 * over between tests.
	 */
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A phone with Wi-Fi, its providers, one storage card of 1000 MB with 800 MB free. */
	static File setUp(File root) {
		// AsyncTask work then runs synchronously on the calling thread instead of on a background
		// pool.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		PhoneContentProvider.install();
		File card = new File(root, "sdcard0");
		card.mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(card.toPath());
		// With the shadow's 4096-byte blocks, 256000 blocks come to 1000 MiB total and 204800 free
		// blocks to 800 MiB.
		ShadowStatFs.registerStats(card, 256000, 204800, 204800);
		setWifi(true);
		// Runs after the settings, card and network above are in place, so anything it reads from
		// them already exists.
		CommonTasks.initVariables(app());
		// as in a new process
		CommonTasks.rule = null;
		// Croutons are queued statically, so ones left over from an earlier test would otherwise
		// still show.
		Crouton.cancelAllCroutons();
		return card;
	}

	/**
	 * Passing false leaves no active network, and getActiveNetworkInfo() then returns null.
	 */
	static void setWifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/**
	 * commit() writes synchronously, so the values can be read as soon as this returns.
	 */
	static void storeServer(String server, String user, String password) {
		SharedPreferences.Editor editor = app().getSharedPreferences("MagicBoxPref", Context.MODE_PRIVATE).edit();
		editor.putString("ServerName", server).putString("UserName", user).putString("UserPassword", password).commit();
	}

	static FtpServer startFtpServer(File home) throws Exception {
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		serverFactory.addListener("default", listener.createListener());
		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		// The password is compared exactly as stored.
		users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		serverFactory.setUserManager(users.createUserManager());
		BaseUser user = new BaseUser();
		user.setName(ServerTasks.SERVER_USER_NAME);
		user.setPassword(FTP_PASSWORD);
		user.setHomeDirectory(home.getAbsolutePath());
		// Without WritePermission the account could only read, and uploads would be refused.
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		serverFactory.getUserManager().save(user);
		FtpServer server = serverFactory.createServer();
		server.start();
		return server;
	}

	/**
	 * Runs every task already due on the paused main looper, such as results posted back from
	 * background work.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
