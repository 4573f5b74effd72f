/*
 * Checks the main screen under Robolectric against a phone that TestPhone prepares in a temporary
 * folder. It covers the server, user and schedule labels, and the two menu entries that start the
 * manual backup and restore screens. Each test sets the phone up again before it creates the
 * activity, and a new activity is built after stored values change, because the labels show what
 * was stored when the activity was set up.
 */
package com.lordavia.magicbox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Returns the current text of a label; the view must be a TextView, or the cast throws
	 * ClassCastException.
	 */
	private String text(ActivityMain activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void mainScreenShowsStoredServerAndUserOrNotSet() throws Exception {
		TestPhone.setUp(folder.getRoot());
		ActivityMain empty = Robolectric.setupActivity(ActivityMain.class);
		assertEquals("not set", text(empty, R.id.textView2));
		assertEquals("not set", text(empty, R.id.textView4));
		assertEquals("not set", text(empty, R.id.textView6));

		// A fresh activity is set up after storing the server rather than reusing the first one,
		// since only an activity created after the store is checked for the stored values.
		TestPhone.storeServer("127.0.0.1", "FTP-User", TestPhone.FTP_PASSWORD);
		ActivityMain stored = Robolectric.setupActivity(ActivityMain.class);
		assertEquals("127.0.0.1", text(stored, R.id.textView2));
		assertEquals("FTP-User", text(stored, R.id.textView4));
	}

	@Test
	public void theMenuOpensManualBackupAndRestore() {
		TestPhone.setUp(folder.getRoot());
		ActivityMain main = Robolectric.setupActivity(ActivityMain.class);
		shadowOf(main).clickMenuItem(3);
		assertEquals(ActivityManualBackup.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(4);
		assertEquals(ActivityRestore.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
