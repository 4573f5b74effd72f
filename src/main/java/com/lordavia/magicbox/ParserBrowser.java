package com.lordavia.magicbox;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A SAX handler that rebuilds BrowserHolder objects from the Browser and History elements written
 * by BrowsingHistory. All data comes from attributes, not text. Tag names are compared on qName,
 * ignoring case.
 */
public class ParserBrowser extends ParserXml {

	private List<BrowsingHistory.BrowserHolder> browserList;
	private BrowsingHistory.BrowserHolder browser;
	private BrowsingHistory.BrowserHolder.BrowserHistory history;
	private String TAG_BROWSER = "Browser";
	private String TAG_BROWSER_NAME = "name";
	private String TAG_HISTORY = "History";
	private String TAG_TITLE = "title";
	private String TAG_URL = "url";
	private String TAG_BOOKMARK = "bookmark";
	private String TAG_DATE = "date";
	private String TAG_VISITS = "visits";

	/**
	 * Errors are only printed. If parsing fails before the document starts, the result is null. If
	 * it fails partway, the result holds the browsers whose closing tags were already reached.
	 */
	public List<BrowsingHistory.BrowserHolder> parseBrowser(InputStream in) {
		parse(in);
		return browserList;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// The list is created per document, so a handler used for a second parse starts empty.
		browserList = new ArrayList<BrowsingHistory.BrowserHolder>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (qName.equalsIgnoreCase(TAG_BROWSER)) {
			browser = new BrowsingHistory.BrowserHolder(attributes.getValue(TAG_BROWSER_NAME));
		} else if (qName.equalsIgnoreCase(TAG_HISTORY)) {
			history = new BrowsingHistory.BrowserHolder.BrowserHistory();
			// Missing string attributes stay null and are stored as null.
			String title = attributes.getValue(TAG_TITLE);
			String url = attributes.getValue(TAG_URL);
			// A missing (null) or malformed number gives 0.
			int bookmark = 0;
			long date = 0;
			int visits = 0;
			try {
				bookmark = Integer.parseInt(attributes.getValue(TAG_BOOKMARK));
			} catch (NumberFormatException e) {}
			try {
				date = Long.parseLong(attributes.getValue(TAG_DATE));
			} catch (NumberFormatException e) {}
			try {
				visits = Integer.parseInt(attributes.getValue(TAG_VISITS));
			} catch (NumberFormatException e) {}
			history.setTitle(title);
			history.setUrl(url);
			history.setBookmarkStatus(bookmark);
			history.setDate(date);
			history.setVisits(visits);
		}
	}

	/**
	 * Each object is attached when its element closes, to the parent most recently opened. The
	 * file must therefore nest History inside Browser.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (qName.equalsIgnoreCase(TAG_BROWSER)) {
			browserList.add(browser);
		} else if (qName.equalsIgnoreCase(TAG_HISTORY)) {
			browser.addHistory(history);
		}
	}
}
