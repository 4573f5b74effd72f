package com.lordavia.magicbox;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Reads the bookmark and history rows of the system browser and of Chrome and writes them into
 * browser.xml: a Browsers root, one Browser element per browser (its name in the name attribute)
 * and one History element per row. All row data is held in attributes; a null title or url leaves
 * its attribute out. ParserBrowser reads the same layout back.
 */
public class BrowsingHistory extends WriterXml {

	public static final Uri CHROME_CONTENT_URI = Uri
			.parse("content://com.android.chrome.browser/bookmarks");

	/**
	 * The restore (DialogSelectBackupType.addBookmark) picks the target provider by these names.
	 */
	private static final String BROWSER_SYSTEM = "System";
	private static final String BROWSER_CHROME = "Chrome";

	private static final String TAG_BROWSERS = "Browsers";
	private static final String TAG_BROWSER = "Browser";
	private static final String TAG_BROWSER_NAME = "name";
	private static final String TAG_HISTORY = "History";
	private static final String TAG_TITLE = "title";
	private static final String TAG_URL = "url";
	private static final String TAG_BOOKMARK = "bookmark";
	private static final String TAG_DATE = "date";
	private static final String TAG_VISITS = "visits";

	private ContentResolver cr;

	private Context context;

	public BrowsingHistory(Context context) {
		this.context = context;
		// endDomDocument opens the file without append, so a later run replaces the earlier file.
		file = new File(new File(CommonTasks.collectDir), "browser.xml");
	}

	public BrowsingHistory(Context context, File dir) {
		this.context = context;
		file = new File(dir, "browser.xml");
	}

	/**
	 * Adds one Browser element holding one History element per entry of the holder. An empty
	 * holder still gives an (empty) Browser element.
	 */
	public void addDomData(BrowserHolder browser) {
		Element browserElement = doc.createElement(TAG_BROWSER);
		browserElement.setAttribute(TAG_BROWSER_NAME, browser.getBrowserName());
		rootElement.appendChild(browserElement);

		for (BrowserHolder.BrowserHistory history : browser.getHistoryList()) {
			Element historyElement = doc.createElement(TAG_HISTORY);
			if (history.getTitle() != null)
				historyElement.setAttribute(TAG_TITLE, history.getTitle());
			if (history.getUrl() != null)
				historyElement.setAttribute(TAG_URL, history.getUrl());
			historyElement.setAttribute(TAG_BOOKMARK,
					Integer.toString(history.getBookmarkStatus()));
			historyElement.setAttribute(TAG_DATE, Long.toString(history.getDate()));
			historyElement.setAttribute(TAG_VISITS, Integer.toString(history.getVisits()));
			browserElement.appendChild(historyElement);
		}
	}

	/**
	 * Reads every row of one browser's bookmarks provider. A provider that is missing (the query
	 * returns null or throws) gives an empty holder. An exception in one row skips only that row.
	 */
	private BrowserHolder readBrowser(String browserName, Uri uri) {
		BrowserHolder browser = new BrowserHolder(browserName);
		String[] projection = new String[] {
				DialogSelectBackupType.BookmarkColumns.TITLE,
				DialogSelectBackupType.BookmarkColumns.URL,
				DialogSelectBackupType.BookmarkColumns.BOOKMARK,
				DialogSelectBackupType.BookmarkColumns.DATE,
				DialogSelectBackupType.BookmarkColumns.VISITS };
		Cursor cursor = null;
		try {
			cursor = cr.query(uri, projection, null, null, null);
		} catch (Exception e) {
			Log.d(TAG, browserName + " browser not readable: " + e.getMessage());
			cursor = null;
		}
		if (cursor == null) {
			Log.d(TAG, browserName + " browser not found");
			return browser;
		}
		try {
			Log.d(TAG, "Total " + browserName + " entry found " + cursor.getCount());
			while (cursor.moveToNext()) {
				try {
					BrowserHolder.BrowserHistory history = new BrowserHolder.BrowserHistory();
					history.setTitle(cursor.getString(cursor.getColumnIndex(projection[0])));
					history.setUrl(cursor.getString(cursor.getColumnIndex(projection[1])));
					history.setBookmarkStatus(cursor.getInt(cursor
							.getColumnIndex(projection[2])));
					history.setDate(cursor.getLong(cursor.getColumnIndex(projection[3])));
					history.setVisits(cursor.getInt(cursor.getColumnIndex(projection[4])));
					browser.addHistory(history);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			Log.d(TAG, browserName + " browser read error: " + e.getMessage());
		} finally {
			cursor.close();
		}
		return browser;
	}

	/**
	 * Order matters: the document is started before the queries and written after both browsers
	 * are added. Both Browser elements are always written, even when a browser has no rows.
	 */
	public void readBrowsingHistory() {
		startDomDocument(TAG_BROWSERS);
		if (doc == null)
			return;
		cr = context.getContentResolver();
		addDomData(readBrowser(BROWSER_SYSTEM, DialogSelectBackupType.BOOKMARKS_URI));
		addDomData(readBrowser(BROWSER_CHROME, CHROME_CONTENT_URI));
		endDomDocument("Browser info collection completed successfully");
		cr = null;
	}

	public static class BrowserHolder {
		private String browserName;
		private List<BrowserHistory> historyList;

		public BrowserHolder(String browserName) {
			this.browserName = browserName;
			historyList = new ArrayList<BrowserHistory>();
		}

		public String getBrowserName() {
			return browserName;
		}

		public List<BrowserHistory> getHistoryList() {
			return historyList;
		}

		public void addHistory(BrowserHistory history) {
			historyList.add(history);
		}

		public int getTotalHistory() {
			return historyList.size();
		}

		public static class BrowserHistory {
			private String title;
			private String url;
			private int bookmarkStatus;
			private long date;
			private int visits;

			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public String getUrl() {
				return url;
			}

			public void setUrl(String url) {
				this.url = url;
			}

			public int getBookmarkStatus() {
				return bookmarkStatus;
			}

			public void setBookmarkStatus(int bookmarkStatus) {
				this.bookmarkStatus = bookmarkStatus;
			}

			public long getDate() {
				return date;
			}

			public void setDate(long date) {
				this.date = date;
			}

			public int getVisits() {
				return visits;
			}

			public void setVisits(int visits) {
				this.visits = visits;
			}
		}
	}

}
