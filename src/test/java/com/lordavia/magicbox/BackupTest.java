/*
 * End-to-end Robolectric tests of the backup flow against a local FTP server whose home is a
 * temporary folder. setUp prepares the phone side, giving a card folder, and stores loopback
 * server credentials before every test. Most tests drive the code directly: they call
 * ServiceBackupUpload.onHandleIntent, click activity buttons, or call receivers. They then check
 * the files on the server, the database row counts, the notifications and the view text. Any FTP
 * server a test started is stopped in tearDown.
 */
package com.lordavia.magicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File card;
	private File home;
	/**
	 * Only tests that start a server set this; a test that stops its own server nulls it so
	 * tearDown does not stop it twice.
	 */
	private FtpServer server;

	@Before
	public void setUp() throws Exception {
		card = TestPhone.setUp(folder.newFolder("phone"));
		home = folder.newFolder("server");
		TestPhone.storeServer("127.0.0.1", "FTP-User", TestPhone.FTP_PASSWORD);
	}

	@After
	public void tearDown() {
		// Several tests never start a server, so the field may still be null here.
		if (server != null)
			server.stop();
	}

	private static void write(File file, String text) throws Exception {
		// Creating the parents lets callers pass nested paths such as DCIM/a.jpg.
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}

	/**
	 * Calls onHandleIntent on a created service instead of starting it, so the whole backup runs
	 * synchronously and has finished before the next assertion.
	 */
	private void runBackup() {
		Intent intent = new Intent(TestPhone.app(), ServiceBackupUpload.class);
		ServiceController<ServiceBackupUpload> controller = Robolectric.buildService(ServiceBackupUpload.class, intent).create();
		controller.get().onHandleIntent(intent);
		controller.destroy();
	}

	/**
	 * Where the test expects a run to land on the server: SERVER_ROOT_PATH, then the device name,
	 * an underscore and the Android id, then Backup followed by today's date.
	 */
	private File dayFolder() {
		return new File(home, ServerTasks.SERVER_ROOT_PATH + CommonTasks.getDeviceName() + "_" + TestPhone.ANDROID_ID
				+ "/Backup" + CommonTasks.getTodaysDateYMD());
	}

	private String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void twoBackupsUploadPersonalDataAndCardThenOnlyNewOrChangedFiles() throws Exception {
		server = TestPhone.startFtpServer(home);
		ContentValues sms = new ContentValues();
		sms.put("address", "5550100");
		sms.put("body", "hello");
		TestPhone.app().getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
		write(new File(card, "notes.txt"), "first");
		write(new File(card, "DCIM/a.jpg"), "picture");

		runBackup();
		NotificationManager nm = (NotificationManager) TestPhone.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// A successful run leaves no notification behind; the failure test shows that a failed run
		// posts one.
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

		File personal = new File(dayFolder(), "Personal Data Backup/" + ServiceBackupUpload.PERSONAL_DATA_ZIP);
		ZipFile zip = new ZipFile(personal);
		List<String> entries = new ArrayList<String>();
		for (ZipEntry entry : Collections.list(zip.entries()))
			entries.add(entry.getName());
		zip.close();
		// Sorting makes the check independent of the order in which the zip entries were written.
		Collections.sort(entries);
		assertEquals("[apps.xml, browser.xml, calender.xml, contacts.xml, dictionary.xml, media_external.xml, phone_log.xml, sms.xml]",
				entries.toString());
		File cardOnServer = new File(dayFolder(), card.getName());
		assertTrue(new File(cardOnServer, "notes.txt").isFile());
		assertTrue(new File(cardOnServer, "DCIM/a.jpg").isFile());
		// The test expects three rows after the first run and four after the second, so a new file
		// adds a row while a changed file does not.
		assertEquals(3, CommonTasks.dbH.getRowCount(DatabaseHandler.TABLE_FILE_DETAILS));
		assertTrue(CommonTasks.dbH.getRowCount(DatabaseHandler.TABLE_BACKUP_HISTORY) > 0);
		// Row 1 is the personal data upload: the zip counts as one uploaded file, with none
		// failed.
		GetterBackupHistory personalRow = CommonTasks.dbH.getSingleRowBackupHist(1);
		assertEquals(1, personalRow.getUploadedFileCount());
		assertEquals(0, personalRow.getFailedFileCount());
		// the indicator runs while the backup runs
		assertEquals(ServiceHeadWifiIndicator.class.getName(),
				shadowOf(TestPhone.app()).getNextStartedService().getComponent().getClassName());
		assertEquals(ServiceHeadWifiIndicator.class.getName(),
				shadowOf(TestPhone.app()).getNextStoppedService().getComponent().getClassName());

		// second backup: a.jpg is unchanged, notes.txt changed, b.txt new
		assertTrue(new File(cardOnServer, "DCIM/a.jpg").delete());
		write(new File(card, "notes.txt"), "second version");
		// Moving the modification time a minute ahead guarantees it differs from the first upload,
		// even when both writes land within the same clock second.
		new File(card, "notes.txt").setLastModified(System.currentTimeMillis() + 60000);
		write(new File(card, "b.txt"), "new");

		runBackup();

		assertFalse(new File(cardOnServer, "DCIM/a.jpg").exists());
		assertEquals("second version", new String(java.nio.file.Files.readAllBytes(new File(cardOnServer, "notes.txt").toPath())));
		assertTrue(new File(cardOnServer, "b.txt").isFile());
		// Both runs happen on the same day, so they share the one device folder on the server.
		assertEquals(1, home.list().length);
		assertEquals(4, CommonTasks.dbH.getRowCount(DatabaseHandler.TABLE_FILE_DETAILS));

		// The main screen reads the last backup date and status from the history written above.
		ActivityMain main = Robolectric.setupActivity(ActivityMain.class);
		assertEquals(CommonTasks.getTodaysDateDMY(), text(main, R.id.textView8));
		assertEquals("complete", text(main, R.id.textView10));
	}

	@Test
	public void aBackupThatFailsPostsADismissableFailureAndTheNextRunShowsItsProgress() throws Exception {
		Intent intent = new Intent(TestPhone.app(), ServiceBackupUpload.class);
		ServiceController<ServiceBackupUpload> controller = Robolectric.buildService(ServiceBackupUpload.class, intent).create();
		// No server has been started yet, so this run cannot connect.
		controller.get().onHandleIntent(intent);
		NotificationManager nm = (NotificationManager) TestPhone.app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification failed = shadowOf(nm).getNotification(ServiceBackupUpload.NOTIFICATION_ID);
		assertEquals("server not found", shadowOf(failed).getContentText().toString());
		// Masking both flags checks that the failure notice can be dismissed and is not marked
		// ongoing.
		assertEquals(Notification.FLAG_AUTO_CANCEL, failed.flags & (Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT));

		server = TestPhone.startFtpServer(home);
		// The same service instance is reused once the server is up; while it runs it posts its
		// progress under id 0.
		controller.get().onHandleIntent(intent);
		assertEquals("Backup in progress", shadowOf(shadowOf(nm).getNotification(0)).getContentTitle().toString());
		controller.destroy();

		// a server name that does not resolve
		nm.cancelAll();
		TestPhone.storeServer("NOSUCHSERVER", "FTP-User", TestPhone.FTP_PASSWORD);
		runBackup();
		assertEquals("server not found", shadowOf(shadowOf(nm).getNotification(ServiceBackupUpload.NOTIFICATION_ID)).getContentText().toString());
	}

	@Test
	public void theMediaListIsWrittenWhenThePhoneHasNoMediaProvider() throws Exception {
		// its queries return null
		ShadowContentResolver.registerProviderInternal("media", null);
		File dir = folder.newFolder("collect");
		new ExternalMedia(TestPhone.app(), dir).readMedia();
		assertTrue(new File(dir, "media_external.xml").isFile());
	}

	@Test
	public void messagesAreMarkedCompletedOnlyWhenTheirFileIsWritten() throws Exception {
		// The flag is a private static field, hence the reflection and getBoolean(null).
		Field completed = Message.class.getDeclaredField("isCompleted");
		completed.setAccessible(true);
		File dir = folder.newFolder("collect");
		// The target folder does not exist, so the file cannot be written and the flag must stay
		// false; the second call writes into an existing folder.
		new Message(TestPhone.app(), new File(dir, "missing")).readMessages();
		assertFalse(completed.getBoolean(null));
		new Message(TestPhone.app(), dir).readMessages();
		assertTrue(completed.getBoolean(null));
	}

	@Test
	public void extractingAnArchiveRecreatesItsFolders() throws Exception {
		File zipFile = new File(folder.getRoot(), "old.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		// Mixes an explicit directory entry with entries whose parent folders have no entries of
		// their own; extraction must create both kinds.
		out.putNextEntry(new ZipEntry("docs/"));
		out.putNextEntry(new ZipEntry("docs/a.txt"));
		out.write("a".getBytes());
		out.putNextEntry(new ZipEntry("photos/2020/b.jpg"));
		out.write("b".getBytes());
		out.close();

		// The test expects the archive to be unpacked next to it, into a folder named after the
		// zip without its extension.
		ZipUtility.extractFiles(zipFile.getPath());
		assertEquals("a", new String(java.nio.file.Files.readAllBytes(new File(folder.getRoot(), "old/docs/a.txt").toPath())));
		assertEquals("b", new String(java.nio.file.Files.readAllBytes(new File(folder.getRoot(), "old/photos/2020/b.jpg").toPath())));
	}

	@Test
	public void manualBackupChecksTheServerThenStartsTheBackup() throws Exception {
		server = TestPhone.startFtpServer(home);
		ActivityManualBackup activity = Robolectric.setupActivity(ActivityManualBackup.class);
		Button button = (Button) activity.findViewById(R.id.button1);
		assertEquals("Check Availability", button.getText().toString());

		button.performClick();
		// Runs the queued background and main-thread work so the check results reach the views
		// before they are read.
		TestPhone.idle();
		assertEquals("(available)", text(activity, R.id.textView5));
		assertEquals("(exists)", text(activity, R.id.textView6));
		assertEquals("Start Backup", button.getText().toString());

		button.performClick();
		// Once the backup has started, the button is relabelled and disabled so it cannot be
		// started twice.
		assertEquals("Backup already in progress", button.getText().toString());
		assertFalse(button.isEnabled());
		assertEquals(ServiceBackupUpload.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void manualBackupCheckLabelsAWrongPasswordAndAMissingServer() throws Exception {
		server = TestPhone.startFtpServer(home);
		TestPhone.storeServer("127.0.0.1", "FTP-User", "wrong");
		ActivityManualBackup activity = Robolectric.setupActivity(ActivityManualBackup.class);
		activity.findViewById(R.id.button1).performClick();
		TestPhone.idle();
		assertEquals("(available)", text(activity, R.id.textView5));
		assertEquals("(invalid credentials)", text(activity, R.id.textView6));

		// Stopping the server and clearing the field lets the next click exercise the unreachable
		// case without tearDown stopping it again.
		server.stop();
		server = null;
		activity.findViewById(R.id.button1).performClick();
		TestPhone.idle();
		assertEquals("(no server connection)", text(activity, R.id.textView5));
		assertEquals("Check Availability", ((Button) activity.findViewById(R.id.button1)).getText().toString());
	}

	@Test
	public void aBackupWithAWrongPasswordRaisesTheAlertItShows() throws Exception {
		server = TestPhone.startFtpServer(home);
		// Connecting directly with a bad password makes the code start the alert activity, which
		// is then built from that same intent.
		ServerTasks.connectToServer(CommonTasks.sdPaths, "127.0.0.1", "FTP-User", "wrong", CommonTasks.mFTPClient,
				CommonTasks.mHandler, CommonTasks.dbH, TestPhone.app());
		Intent alert = shadowOf(TestPhone.app()).getNextStartedActivity();
		ActivityAlertDialog dialog = Robolectric.buildActivity(ActivityAlertDialog.class, alert).setup().get();
		assertEquals("Invalid cerdential", dialog.getTitle().toString());
		assertEquals("Server login failed. Username/password is wrong", text(dialog, R.id.textView1));
		// Pressing the dialog's button must close it.
		dialog.findViewById(R.id.button1).performClick();
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void losingWifiStopsARunningBackupWithANotification() {
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(TestPhone.app(), ServiceBackupUpload.class);
		ActivityManager am = (ActivityManager) TestPhone.app().getSystemService(Context.ACTIVITY_SERVICE);
		// The receiver only acts when the backup service appears in the running list, so a fake
		// entry is installed here.
		shadowOf(am).setServices(Collections.singletonList(running));
		TestPhone.setWifi(false);

		// onReceive is called directly, so its effects are checked with no broadcast delivery
		// involved.
		new ReceiverWifiStateChange().onReceive(TestPhone.app(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

		NotificationManager nm = (NotificationManager) TestPhone.app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(ReceiverWifiStateChange.NOTIFICATION_ID);
		assertEquals("Backup Failed", shadowOf(notification).getContentTitle().toString());
		assertEquals(ServiceBackupUpload.class.getName(),
				shadowOf(TestPhone.app()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void wifiIndicatorShowsTheStateAndFollowsChanges() {
		ServiceController<ServiceHeadWifiIndicator> controller = Robolectric.buildService(ServiceHeadWifiIndicator.class).create();
		TextView state = findText(controller.get());
		assertEquals("Wi-Fi connected", state.getText().toString());

		TestPhone.setWifi(false);
		// Unlike the receiver test, this goes through a real broadcast, so idle is needed to
		// deliver it to the indicator's own receiver.
		TestPhone.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestPhone.idle();
		assertEquals("Wi-Fi disconnected", state.getText().toString());
		controller.destroy();
	}

	/**
	 * Returns child 1 of the first window the service added through WindowManager, which the
	 * indicator uses for its state text; if no window was added, the test fails.
	 */
	private TextView findText(ServiceHeadWifiIndicator service) {
		android.view.WindowManager wm = (android.view.WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
		for (android.view.View view : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			return (TextView) group.getChildAt(1);
		}
		throw new AssertionError("no indicator window");
	}
}
