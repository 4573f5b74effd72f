/*
 * Runs the restore screens end to end under Robolectric. Each test fills a temporary phone with
 * data, uploads a backup through ServiceBackupUpload to a local FTP server whose home is a
 * temporary folder, then drives ActivityRestore's backup list, type grid, content dialogs and
 * confirm dialogs to bring the data back. The helpers chain in a fixed order: runBackup before
 * openBackupType, and openBackupType before chooseContents or pickCard, with TestPhone.idle after
 * each tap so the next dialog exists before it is looked up. Data is seeded and read back through
 * content URIs, and outcomes are checked as toasts, dialog texts, table rows and files.
 */
package com.lordavia.magicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavia.magicbox.stubs.PhoneContentProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RestoreTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Storage root of the test phone as returned by TestPhone.setUp; the card tests write files
	 * into it before the backup and expect the restore to put them back there.
	 */
	private File card;
	private File home;
	/**
	 * Set to null by a test that stops the server for good, which is why tearDown checks it before
	 * stopping.
	 */
	private FtpServer server;

	@Before
	public void setUp() throws Exception {
		card = TestPhone.setUp(folder.newFolder("phone"));
		home = folder.newFolder("server");
		// Every test backs up to, and restores from, this local server under these stored
		// credentials.
		TestPhone.storeServer("127.0.0.1", "FTP-User", TestPhone.FTP_PASSWORD);
		server = TestPhone.startFtpServer(home);
	}

	@After
	public void tearDown() {
		if (server != null)
			server.stop();
	}

	/**
	 * keyValues alternates column names and values, so an odd count throws
	 * ArrayIndexOutOfBoundsException on the last name. Every value is stored as its String.valueOf
	 * text, so 2 goes in as "2". Returns the new row's URI, whose last segment the tests use as
	 * the row id.
	 */
	private static Uri insert(String uri, Object... keyValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < keyValues.length; i += 2)
			values.put((String) keyValues[i], String.valueOf(keyValues[i + 1]));
		return TestPhone.app().getContentResolver().insert(Uri.parse(uri), values);
	}

	/** Each row of the table as "value|value|..." of the given columns. */
	private static List<String> rows(String uri, String... columns) {
		List<String> rows = new ArrayList<String>();
		// Sorting by _id returns rows inserted one after another in that order, which the expected
		// list strings rely on.
		Cursor cursor = TestPhone.app().getContentResolver().query(Uri.parse(uri), columns, null, null, "_id");
		while (cursor.moveToNext()) {
			StringBuilder row = new StringBuilder();
			// A null column is appended as the text "null", which is how the expected strings
			// spell a field that was never set.
			for (int i = 0; i < columns.length; i++)
				row.append(i == 0 ? "" : "|").append(cursor.getString(i));
			rows.add(row.toString());
		}
		cursor.close();
		return rows;
	}

	private static void runBackup() {
		Intent intent = new Intent(TestPhone.app(), ServiceBackupUpload.class);
		// onHandleIntent is called directly on the created service, so the upload has already run
		// when runBackup returns.
		Robolectric.buildService(ServiceBackupUpload.class, intent).create().get().onHandleIntent(intent);
	}

	private File personalZip() {
		// Where the backup is expected on the server: the root path, a folder of device name plus
		// Android id, a Backup folder stamped with today's date, then the Personal Data Backup
		// folder and its zip.
		return new File(home, ServerTasks.SERVER_ROOT_PATH + CommonTasks.getDeviceName() + "_" + TestPhone.ANDROID_ID
				+ "/Backup" + CommonTasks.getTodaysDateYMD() + "/Personal Data Backup/" + ServiceBackupUpload.PERSONAL_DATA_ZIP);
	}

	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Opens Restore, taps the first backup, then the type whose name contains typeName, and Yes. */
	private ActivityRestore openBackupType(String typeName) {
		ActivityRestore activity = Robolectric.setupActivity(ActivityRestore.class);
		TestPhone.idle();
		// Tapping the first backup opens the type grid as a fragment tagged selectTypeDialog,
		// which is looked up next.
		shadowOf((ListView) activity.findViewById(R.id.listViewRestore)).performItemClick(0);
		TestPhone.idle();
		DialogSelectBackupType types = (DialogSelectBackupType) activity.getSupportFragmentManager().findFragmentByTag("selectTypeDialog");
		GridView grid = (GridView) types.getView().findViewById(R.id.gridView1);
		// Every type whose label contains typeName is clicked, not only the first, so typeName
		// should match a single type. Position and id are both passed as i.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (((String) grid.getAdapter().getItem(i)).contains(typeName))
				grid.performItemClick(null, i, i);
		// Presses Yes on the dialog the type tap raised; the idle that follows lets the next
		// dialog appear before the caller reads it.
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestPhone.idle();
		return activity;
	}

	/** Ticks the given contents in "Select contents to restore:", OK, then Delete or Keep Existing. */
	private static void chooseContents(boolean delete, int... indexes) {
		AlertDialog contents = latestDialog();
		// Position and id are both the index, so index 0 ticks the first content in the list.
		for (int index : indexes)
			contents.getListView().performItemClick(null, index, index);
		contents.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestPhone.idle();
		// The second dialog asks about existing data: positive deletes it and negative keeps it.
		latestDialog().getButton(delete ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		TestPhone.idle();
	}

	@Test
	public void personalDataComesBackWithEveryField() throws Exception {
		// The last path segment of the returned URI is the new raw contact's id, which every data
		// row below points to.
		Uri raw = insert("content://com.android.contacts/raw_contacts", "account_name", "phone");
		long id = Long.parseLong(raw.getLastPathSegment());
		String data = "content://com.android.contacts/data";
		// One data row per mimetype, each filling the columns the final check reads, so a field
		// lost between backup and restore shows up as an unexpected null.
		insert(data, "raw_contact_id", id, "mimetype", "vnd.android.cursor.item/name", "data1", "Ada Lovelace");
		insert(data, "raw_contact_id", id, "mimetype", "vnd.android.cursor.item/phone_v2", "data1", "0555 0100", "data2", 2);
		insert(data, "raw_contact_id", id, "mimetype", "vnd.android.cursor.item/email_v2", "data1", "ada@example.org", "data2", 1);
		insert(data, "raw_contact_id", id, "mimetype", "vnd.android.cursor.item/postal-address_v2", "data2", 1, "data4",
				"1 Main St", "data5", "PO 7", "data7", "London", "data8", "Greater London", "data9", "0123", "data10", "UK");
		insert(data, "raw_contact_id", id, "mimetype", "vnd.android.cursor.item/organization", "data1", "Engines", "data2", 1, "data4", "Analyst");
		insert(data, "raw_contact_id", id, "mimetype", "vnd.android.cursor.item/im", "data1", "ada_im", "data2", 3);
		insert(data, "raw_contact_id", id, "mimetype", "vnd.android.cursor.item/contact_event", "data1", "1815-12-10", "data2", 3);
		insert(data, "raw_contact_id", id, "mimetype", "vnd.android.cursor.item/note", "data1", "first programmer");
		insert("content://sms/sent", "address", "5550100", "body", "see you <soon> & then", "date", 1700000000000L, "read", 1);
		insert("content://call_log/calls", "number", "5550111", "date", 1700000001000L, "duration", 42, "type", 2, "name", "Bob");
		insert("content://browser/bookmarks", "title", "Home", "url", "http://home.example", "bookmark", 1, "date", 1700000002000L, "visits", 5);
		// A second bookmark table, which is why the toast counts 2/2 bookmarks.
		insert("content://com.android.chrome.browser/bookmarks", "title", "News", "url", "http://news.example", "bookmark", 0, "date", 1700000003000L, "visits", 2);
		insert("content://com.android.calendar/calendars", "name", "Personal", "account_name", "ada", "calendar_displayName", "Personal");
		// The event's URI id links the attendee and reminder rows below to this event.
		Uri event = insert("content://com.android.calendar/events", "calendar_id", 1, "title", "Talk", "eventLocation", "Hall",
				"description", "on engines", "dtstart", 1700000004000L, "dtend", 1700000008000L, "eventTimezone", "UTC", "allDay", 0, "hasAlarm", 1);
		insert("content://com.android.calendar/attendees", "event_id", event.getLastPathSegment(), "attendeeName", "Charles",
				"attendeeEmail", "charles@example.org", "attendeeStatus", 1, "attendeeRelationship", 2, "attendeeType", 1);
		insert("content://com.android.calendar/reminders", "event_id", event.getLastPathSegment(), "method", 1, "minutes", 15);
		runBackup();

		// restore onto an empty phone that has its own "Personal" calendar
		PhoneContentProvider.install();
		// The fresh provider's own calendar gets the first id. The restored event is expected with
		// calendar_id 1, so the event lands in the existing calendar of the same name.
		insert("content://com.android.calendar/calendars", "name", "Personal");
		// With the app itself as the default SMS package, the restore goes ahead without the
		// become-default dialog that the next test walks through.
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(TestPhone.app().getPackageName());
		openBackupType("Personal");
		// Ticks all five contents and keeps existing data; the toast reports them in that order:
		// contacts, messages, call log, bookmarks, events.
		chooseContents(false, 0, 1, 2, 3, 4);

		assertEquals("1/1 Contact Restored\n1/1 Message Restored\n1/1 Calllog Restored\n2/2 Bookmark Restored\n1/1 Events Restored\n",
				ShadowToast.getTextOfLatestToast());
		// Columns that were never set for a mimetype must come back null, not as empty strings.
		assertEquals("[vnd.android.cursor.item/name|Ada Lovelace|null|null|null|null|null|null|null, "
				+ "vnd.android.cursor.item/phone_v2|0555 0100|2|null|null|null|null|null|null, "
				+ "vnd.android.cursor.item/email_v2|ada@example.org|1|null|null|null|null|null|null, "
				+ "vnd.android.cursor.item/postal-address_v2|null|1|1 Main St|PO 7|London|Greater London|0123|UK, "
				+ "vnd.android.cursor.item/organization|Engines|1|Analyst|null|null|null|null|null, "
				+ "vnd.android.cursor.item/im|ada_im|3|null|null|null|null|null|null, "
				+ "vnd.android.cursor.item/contact_event|1815-12-10|3|null|null|null|null|null|null, "
				+ "vnd.android.cursor.item/note|first programmer|null|null|null|null|null|null|null]",
				rows(data, "mimetype", "data1", "data2", "data4", "data5", "data7", "data8", "data9", "data10").toString());
		assertEquals("[5550100|see you <soon> & then|1700000000000|1|2]", rows("content://sms", "address", "body", "date", "read", "type").toString());
		assertEquals("[5550111|1700000001000|42|2|Bob]", rows("content://call_log/calls", "number", "date", "duration", "type", "name").toString());
		assertEquals("[Home|http://home.example|1|1700000002000|5]", rows("content://browser/bookmarks", "title", "url", "bookmark", "date", "visits").toString());
		assertEquals("[News|http://news.example|0|1700000003000|2]", rows("content://com.android.chrome.browser/bookmarks", "title", "url", "bookmark", "date", "visits").toString());
		assertEquals("[1|Talk|Hall|on engines|1700000004000|1700000008000|UTC|0|1]", rows("content://com.android.calendar/events",
				"calendar_id", "title", "eventLocation", "description", "dtstart", "dtend", "eventTimezone", "allDay", "hasAlarm").toString());
		assertEquals("[1|Charles|charles@example.org|1|2|1]", rows("content://com.android.calendar/attendees",
				"event_id", "attendeeName", "attendeeEmail", "attendeeStatus", "attendeeRelationship", "attendeeType").toString());
		assertEquals("[1|1|15]", rows("content://com.android.calendar/reminders", "event_id", "method", "minutes").toString());
		// A successful restore records today's date under LastRestoreDate in shared preferences.
		assertEquals(CommonTasks.getTodaysDateDMY(), CommonTasks.sharedPref.getString("LastRestoreDate", null));
	}

	@Test
	public void smsRestoreFirstBecomesTheDefaultSmsAppThenHandsItBack() {
		// One unread inbox message; inbox rows come back with type 1.
		insert("content://sms/inbox", "address", "5550100", "body", "hello", "date", 1700000000000L, "read", 0);
		runBackup();
		PhoneContentProvider.install();
		// Another package holds the SMS role, so the restore has to ask for it first.
		ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.messages");
		ActivityRestore activity = openBackupType("Personal");
		// Index 1 is messages, restored with Delete existing.
		chooseContents(true, 1);

		AlertDialog ask = latestDialog();
		assertEquals("In order to restore sms, this application need to be the default sms application",
				shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestPhone.idle();
		// Pressing Yes starts the system change-default request naming this app's own package.
		Intent change = shadowOf(activity).getNextStartedActivity();
		assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, change.getAction());
		assertEquals(activity.getPackageName(), change.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));

		// Only after a RESULT_OK answer is the message written and the result toast shown.
		shadowOf(activity).receiveResult(change, Activity.RESULT_OK, new Intent());
		TestPhone.idle();
		assertEquals("[5550100|hello|1]", rows("content://sms", "address", "body", "type").toString());
		assertEquals("1/1 Message Restored\n", ShadowToast.getTextOfLatestToast());
		// Once the message is restored, the app asks to give the SMS role back to the package that
		// held it before.
		Intent handBack = shadowOf(activity).getNextStartedActivity();
		assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, handBack.getAction());
		assertEquals("com.example.messages", handBack.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
		// the hand-back's result starts nothing more
		shadowOf(activity).receiveResult(handBack, Activity.RESULT_OK, new Intent());
		TestPhone.idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aZipWithoutTheChosenFileEndsInAnError() throws Exception {
		runBackup();
		// Replaces the uploaded personal zip with one holding only contacts.xml, so choosing
		// messages (index 1) finds no matching entry in it.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(personalZip()));
		zip.putNextEntry(new ZipEntry("contacts.xml"));
		zip.write("<Contacts/>".getBytes("UTF-8"));
		zip.close();
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(TestPhone.app().getPackageName());
		openBackupType("Personal");
		chooseContents(false, 1);
		assertEquals("Error in restore..", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void restoreShowsTheRefreshPanelUntilTheServerAnswers() {
		// Stopping the server before the screen opens makes its first listing fail; setting the
		// field to null keeps tearDown from stopping it again.
		server.stop();
		server = null;
		ActivityRestore activity = Robolectric.setupActivity(ActivityRestore.class);
		TestPhone.idle();
		// Height 0 hides the list, and -1 (MATCH_PARENT) gives the screen to the refresh panel
		// with its message.
		assertEquals(0, activity.findViewById(R.id.listViewRestore).getLayoutParams().height);
		assertEquals(-1, activity.findViewById(R.id.linearLayout2).getLayoutParams().height);
		assertTrue(findText(activity.findViewById(R.id.linearLayout1), "Server not available..."));
	}

	@Test
	public void restoreListsThisDevicesBackupsAfterARefresh() throws Exception {
		runBackup();
		// The server is down when the screen opens, so the backup can only appear through the
		// refresh button after the server restarts on the same home folder.
		server.stop();
		ActivityRestore activity = Robolectric.setupActivity(ActivityRestore.class);
		TestPhone.idle();
		server = TestPhone.startFtpServer(home);
		activity.findViewById(R.id.imageRefresh).performClick();
		TestPhone.idle();

		ListView list = (ListView) activity.findViewById(R.id.listViewRestore);
		assertEquals(1, list.getAdapter().getCount());
		// Builds the row view straight from the adapter to read its device, serial and date
		// labels.
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals(CommonTasks.getDeviceName(), ((TextView) row.findViewById(R.id.textViewDevice)).getText().toString());
		assertEquals(TestPhone.ANDROID_ID, ((TextView) row.findViewById(R.id.textViewSerial)).getText().toString());
		assertEquals("Backup" + CommonTasks.getTodaysDateYMD(), ((TextView) row.findViewById(R.id.textViewBackupDate)).getText().toString());

		// a refresh that finds no backup leaves no old row to tap
		File device = personalZip().getParentFile().getParentFile().getParentFile();
		assertTrue(device.renameTo(new File(home, "moved")));
		activity.findViewById(R.id.imageRefresh).performClick();
		TestPhone.idle();
		// Counts through the ListView rather than a saved adapter reference, so whatever adapter
		// the refresh left in place is the one counted.
		assertEquals(0, list.getCount());
	}

	/** Destroys the activity as the system does for memory, then rebuilds it from its saved state. */
	private static ActivityController<ActivityRestore> rebuild(ActivityController<ActivityRestore> controller) {
		Bundle state = new Bundle();
		// The state is saved before pause, stop and destroy, as the system does, and then handed
		// to setup of a new controller. This lets the fragment manager re-create the dialog
		// fragments that were open.
		controller.saveInstanceState(state).pause().stop().destroy();
		ActivityController<ActivityRestore> rebuilt = Robolectric.buildActivity(ActivityRestore.class).setup(state);
		TestPhone.idle();
		return rebuilt;
	}

	@Test
	public void theOpenDialogsComeBackWhenTheActivityIsRebuilt() throws Exception {
		runBackup();
		ActivityController<ActivityRestore> controller = Robolectric.buildActivity(ActivityRestore.class).setup();
		TestPhone.idle();
		shadowOf((ListView) controller.get().findViewById(R.id.listViewRestore)).performItemClick(0);
		TestPhone.idle();
		controller = rebuild(controller);
		DialogSelectBackupType types = (DialogSelectBackupType) controller.get().getSupportFragmentManager().findFragmentByTag("selectTypeDialog");
		GridView grid = (GridView) types.getView().findViewById(R.id.gridView1);
		// The rebuilt grid still holds the two types the upload produced.
		assertEquals(2, grid.getAdapter().getCount());

		// Item 1 plus Yes opens the card list, which is then rebuilt in the same way.
		grid.performItemClick(null, 1, 1);
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestPhone.idle();
		controller = rebuild(controller);
		DialogSelectSdCard cards = (DialogSelectSdCard) controller.get().getSupportFragmentManager().findFragmentByTag("selectSddialog");
		// The card list survives the rebuild with its single entry.
		assertEquals(1, ((ListView) cards.getView().findViewById(R.id.listView1)).getAdapter().getCount());
	}

	private static boolean findText(android.view.View view, String text) {
		// Depth-first search of the view tree for a TextView whose text equals the given text
		// exactly; returns false when none matches.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return true;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				if (findText(((android.view.ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	/**
	 * Creates missing parent folders, then writes the given number of 'x' characters, giving a
	 * file of that many bytes in an ASCII-compatible charset.
	 */
	private static void write(File file, int bytes) throws Exception {
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		for (int i = 0; i < bytes; i++)
			writer.write('x');
		writer.close();
	}

	/** Opens the card list of the backup's card folder and picks the phone's card. */
	private void pickCard(long totalBlocks, long freeBlocks) {
		// Fakes the card's size in blocks. The expected messages show 4 KB blocks, so 256000
		// blocks read as 1000 MB and 204800 as 800 MB. The long arguments are narrowed to int.
		ShadowStatFs.registerStats(card, (int) totalBlocks, (int) freeBlocks, (int) freeBlocks);
		ActivityRestore activity = openBackupType("sdcard");
		DialogSelectSdCard cards = (DialogSelectSdCard) activity.getSupportFragmentManager().findFragmentByTag("selectSddialog");
		ListView list = (ListView) cards.getView().findViewById(R.id.listView1);
		AdapterView.OnItemClickListener listener = list.getOnItemClickListener();
		// Calls the click listener directly with position 0, the first card in the list.
		listener.onItemClick(list, null, 0, 0);
		TestPhone.idle();
	}

	@Test
	public void aStorageCardIsDownloadedIntoTheChosenCard() throws Exception {
		write(new File(card, "DCIM/a.jpg"), 2000);
		write(new File(card, "notes.txt"), 10);
		runBackup();
		// Both files are in the backup; deleting them means only the restore can bring them back.
		assertTrue(new File(card, "DCIM/a.jpg").delete());
		assertTrue(new File(card, "notes.txt").delete());

		pickCard(256000, 204800);
		AlertDialog confirm = latestDialog();
		// The two files total 2010 bytes, shown as 1 KB.
		assertEquals("Some files already exists in your SdCard.\n Files with same name will be replaced. \n\n"
				+ "SDCard size: 1000 MB\nFree SD space: 800 MB\nBackup Size: 1 KB", shadowOf(confirm).getMessage().toString());
		// The negative button of this dialog starts the restore, as the returned file sizes show.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestPhone.idle();

		assertEquals(2000, new File(card, "DCIM/a.jpg").length());
		assertEquals(10, new File(card, "notes.txt").length());
	}

	@Test
	public void aCardRestoreThatCannotWriteAFileSaysSo() throws Exception {
		write(new File(card, "notes.txt"), 10);
		runBackup();
		assertTrue(new File(card, "notes.txt").delete());
		// A folder now sits where notes.txt must be written, so copying it back fails.
		assertTrue(new File(card, "notes.txt").mkdir());

		pickCard(256000, 204800);
		latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestPhone.idle();
		assertEquals("Restore failed.", ShadowToast.getTextOfLatestToast());
		// A failed restore leaves LastRestoreDate unset.
		assertNull(CommonTasks.sharedPref.getString("LastRestoreDate", null));
	}

	@Test
	public void theSizeCheckRefusesASmallOrFullCardAndConfirmsAnEmptyOne() throws Exception {
		// 3 * 1024 * 1024 bytes is the 3.0 MB backup size that both refusal messages show.
		write(new File(card, "big.bin"), 3 * 1024 * 1024);
		runBackup();

		// 256 blocks of 4 KB make a 1 MB card, smaller than the backup, so the total-size check
		// refuses it.
		pickCard(256, 256);
		assertEquals("Selected memory card has not enough space to restore the selected backup.\nSDCard size:1 MB\nBackupSize:3.0 MB",
				shadowOf(latestDialog()).getMessage().toString());
		// A 100 MB card with 1 MB free passes the total-size check but fails the free-space check.
		pickCard(25600, 256);
		assertEquals("Not enough free space to restore the selected backup.\n\nSDCard size: 100 MB\nFree SD space: 1 MB\nBackup Size: 3.0 MB",
				shadowOf(latestDialog()).getMessage().toString());
		// With the whole 100 MB free, both checks pass and the dialog titled Confirm Restore
		// appears.
		pickCard(25600, 25600);
		assertEquals("Confirm Restore", shadowOf(latestDialog()).getTitle().toString());
	}
}
