package com.lordavia.magicbox;

import android.util.Log;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The DOM that the contact, call log, browser and calendar readers build and write to their file.
 */
public abstract class WriterXml {

	protected Element rootElement = null;
	protected Document doc = null;
	protected File file = null;
	protected String TAG = getClass().getName();

	/**
	 * Must run before addDomData. If the parser cannot be configured, doc stays null.
	 */
	protected void startDomDocument(String rootTag) {
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			rootElement = doc.createElement(rootTag);
			doc.appendChild(rootElement);
		} catch (ParserConfigurationException e) {
			Log.d(TAG, "Parser Error", e);
		}
	}

	/**
	 * Writes the document as UTF-8 with two-space indentation. The finally block drops the DOM even
	 * when writing fails, so a new document needs startDomDocument again.
	 */
	protected void endDomDocument(String completedMessage) {
		try {
			CommonTasks.writeXml(doc, file);
			Log.d(TAG, completedMessage);
		} catch (Exception e) {
			Log.d(TAG, "XML Write Error" + e.getMessage());
		} finally {
			doc = null;
			rootElement = null;
		}
	}
}
