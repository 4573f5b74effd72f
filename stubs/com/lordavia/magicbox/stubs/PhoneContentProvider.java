package com.lordavia.magicbox.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Stand-in for the phone's own content providers (contacts, sms, call log, browsers, calendar,
 * media, user dictionary), which only a device has. It is not those providers: each authority
 * keeps what is inserted in an SQLite database of its own, one table per URI path (the path
 * segments joined by "_", a trailing row id left out), with the columns that were inserted or
 * asked for, and answers queries, updates, deletes and batches from it. Like the device's SMS
 * provider, an insert into content://sms/inbox, /sent, ... stores the box as the type column.
 */
public class PhoneContentProvider extends ContentProvider {

	public static final String[] AUTHORITIES = {"com.android.contacts", "sms", "call_log", "browser",
			"com.android.chrome.browser", "com.android.calendar", "media", "user_dictionary"};
	private static final List<String> SMS_BOXES = Arrays.asList("", "inbox", "sent", "draft", "outbox", "failed", "queued");

	private SQLiteDatabase db;

	/** Registers one provider instance, with an empty database, for each authority. */
	public static void install() {
		for (String authority : AUTHORITIES)
			Robolectric.setupContentProvider(PhoneContentProvider.class, authority);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		return true;
	}

	private String table(Uri uri) {
		List<String> segments = new ArrayList<String>(uri.getPathSegments());
		if ("sms".equals(uri.getAuthority()))
			return "sms";
		if (!segments.isEmpty() && segments.get(segments.size() - 1).matches("\\d+"))
			segments.remove(segments.size() - 1);
		return segments.isEmpty() ? uri.getAuthority().replace('.', '_') : String.join("_", segments);
	}

	private String ensureTable(Uri uri, Collection<String> columns) {
		String table = table(uri);
		db.execSQL("CREATE TABLE IF NOT EXISTS \"" + table + "\" (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
		List<String> existing = new ArrayList<String>();
		Cursor info = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
		while (info.moveToNext())
			existing.add(info.getString(1));
		info.close();
		for (String column : columns) {
			if (!existing.contains(column) && column.matches("\\w+")) {
				db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + column + "\"");
				existing.add(column);
			}
		}
		return table;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = ensureTable(uri, projection == null ? Collections.<String>emptyList() : Arrays.asList(projection));
		return db.query("\"" + table + "\"", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		values = new ContentValues(values);
		if ("sms".equals(uri.getAuthority()) && !uri.getPathSegments().isEmpty() && !values.containsKey("type"))
			values.put("type", SMS_BOXES.indexOf(uri.getPathSegments().get(0)));
		String table = ensureTable(uri, values.keySet());
		long id = db.insert("\"" + table + "\"", null, values);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String table = ensureTable(uri, values.keySet());
		return db.update("\"" + table + "\"", values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = ensureTable(uri, Collections.<String>emptyList());
		return db.delete("\"" + table + "\"", selection == null ? "1" : selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
