/*
 * Tests ActivitySettings, where a server is picked from DialogSelectServerFromList, user and
 * password are typed, and one button moves from Check to Save to Done as each step succeeds. Each
 * test runs on a fresh temporary phone against a local FTP server that is stopped afterwards. A
 * good check lets the credentials be saved to shared preferences and shown on the main screen,
 * while a wrong password or missing wifi stops the flow early.
 */
package com.lordavia.magicbox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private FtpServer server;

	@Before
	public void setUp() throws Exception {
		TestPhone.setUp(folder.newFolder("phone"));
		server = TestPhone.startFtpServer(folder.newFolder("server"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Picks the server from the list, types the credentials and taps Check. */
	private static void pickAndCheck(ActivitySettings settings, String password) {
		// The list holds two names; row 1, tapped below, is the loopback address the local server
		// runs on.
		new DialogSelectServerFromList(new ArrayList<String>(Arrays.asList("NAS", "127.0.0.1")), settings)
				.show(settings.getSupportFragmentManager(), "selServer");
		TestPhone.idle();
		DialogSelectServerFromList dialog = (DialogSelectServerFromList) settings.getSupportFragmentManager().findFragmentByTag("selServer");
		shadowOf((ListView) dialog.getView().findViewById(R.id.listView1)).performItemClick(1);
		TestPhone.idle();
		((EditText) settings.findViewById(R.id.editText1)).setText("FTP-User");
		((EditText) settings.findViewById(R.id.editText2)).setText(password);
		// button1 reads Check at this point, so this tap tries the login with the typed
		// credentials.
		settings.findViewById(R.id.button1).performClick();
		TestPhone.idle();
	}

	@Test
	public void pickCheckAndSaveTheServerThenTheMainScreenShowsIt() {
		ActivityMain main = Robolectric.setupActivity(ActivityMain.class);
		// Menu item 1 starts the settings screen for a result; the same intent is later used to
		// deliver that result back to the main screen.
		shadowOf(main).clickMenuItem(1);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class, intent).setup().get();

		pickAndCheck(settings, TestPhone.FTP_PASSWORD);
		assertEquals("127.0.0.1", text(settings, R.id.textView2));
		assertEquals("Save", text(settings, R.id.button1));
		// After a good check the first tap saves and relabels the button Done; a second tap on
		// Done follows before the stored password is checked.
		settings.findViewById(R.id.button1).performClick();
		assertEquals("Done", text(settings, R.id.button1));
		settings.findViewById(R.id.button1).performClick();

		assertEquals(TestPhone.FTP_PASSWORD, CommonTasks.sharedPref.getString("UserPassword", null));
		shadowOf(main).receiveResult(intent, shadowOf(settings).getResultCode(), null);
		assertEquals("127.0.0.1", text(main, R.id.textView2));
		assertEquals("FTP-User", text(main, R.id.textView4));
	}

	@Test
	public void aWrongPasswordIsNotSaved() {
		ActivitySettings settings = Robolectric.setupActivity(ActivitySettings.class);
		pickAndCheck(settings, "wrong");
		// A failed login shows the error label and leaves the button at Check, so there is no Save
		// step to reach.
		assertEquals("Incorrect Credentials", text(settings, R.id.textView3));
		assertEquals("Check", text(settings, R.id.button1));
	}

	@Test
	public void withoutWifiTheServerRowSaysSo() {
		TestPhone.setWifi(false);
		ActivitySettings settings = Robolectric.setupActivity(ActivitySettings.class);
		// Tapping the server row with wifi off raises a dialog titled Wifi not available.
		settings.findViewById(R.id.relativeLayout1).performClick();
		assertEquals("Wifi not available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
