/*
 * Exports the device's user dictionary to dictionary.xml, writing one Word element per row, with
 * the row id as an attribute and the word as text, under a Dictionary root. readDictionary runs
 * the whole sequence. startDomDocument builds an empty tree, each cursor row goes through
 * addDomData, and endDomDocument serialises the tree with indentation, writes the file and drops
 * the tree. When the steps are called separately, startDomDocument must come before any
 * addDomData, because endDomDocument nulls the document and the root. totalCount and progress let
 * a caller compare the rows found with the words added.
 */
package com.lordavia.magicbox;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.UserDictionary;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DictionaryReader {

	private Context context;
	
	private DocumentBuilderFactory docFactory = null;
	private DocumentBuilder docBuilder = null;
	private Element rootElement = null;
	private Document doc = null;
	private File file = null;
	
	private ContentResolver cr;
	private String TAG = this.getClass().getName();
	
	private ProgressDialog progressBar = null;

	private int totalCount, progress;

	/**
	 * Static, so it is shared by every instance, and constructing or running any reader resets it.
	 * Only a completed write of the file sets it to true.
	 */
	private static boolean isCompleted;
	
	/**
	 * The default target is dictionary.xml inside CommonTasks.collectDir. The second constructor
	 * accepts any directory.
	 */
	public DictionaryReader(Context context) {
		this.context = context;
		file = new File(new File(CommonTasks.collectDir), "dictionary.xml");
		isCompleted = false;
		this.totalCount = 0;
		this.progress = 0;
	}
	
	public DictionaryReader(Context context,File dir) {
		this.context = context;
		file = new File(dir, "dictionary.xml");
		isCompleted = false;
		this.totalCount = 0;
		this.progress = 0;
	}

	// Start dom creation
	public void startDomDocument() {
		try {

			docFactory = DocumentBuilderFactory.newInstance();
			docBuilder = docFactory.newDocumentBuilder();

			// root elements
			doc = docBuilder.newDocument();
			rootElement = doc.createElement("Dictionary");

			doc.appendChild(rootElement);
		} catch (ParserConfigurationException e) {
			Log.d(TAG, "Parser Error", e);
		}

	}

	/**
	 * The whole document is rendered into a string before the file is opened, so a transform error
	 * leaves the file untouched. isCompleted is set only after the writer has closed, and any
	 * exception leaves it false.
	 */
	public void endDomDocument() {

		try {

			TransformerFactory transformerFactory = TransformerFactory
					.newInstance();
			Transformer transformer = transformerFactory.newTransformer();

			StringWriter sw = new StringWriter();
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(sw);

			// Pretty print xml
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// The indent-amount key, in the Apache XSLT namespace, sets two spaces per nesting
			// level on transformers that support it.
			transformer.setOutputProperty(
					"{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.transform(source, result);
			String xmlString = sw.toString();

			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(file)));

			try {
				bw.write(xmlString);
				bw.flush();
			} finally {
				bw.close();
			}
			isCompleted = true;

			Log.d(TAG, "Dictionary info collection completed successfully");

		} catch (Exception e) {
			Log.d(TAG, "XML Write Error" + e.getMessage());
		} finally {
			// The DOM fields are cleared on success and on failure alike, so any later addDomData
			// needs a fresh startDomDocument first.
			docFactory = null;
			docBuilder = null;
			doc = null;
			rootElement = null;
		}
	}

	
	private void addDomData(String id, String word) {
		Element wordElement = doc.createElement("Word");

		wordElement.setAttribute("id", id);
		wordElement.appendChild(doc.createTextNode(word));
		rootElement.appendChild(wordElement);

		progress++;

	}

	public void readDictionary() {
		isCompleted = false;
		 startDomDocument();
		cr = context.getContentResolver();
		totalCount = 0;
		progress = 0;

		String[] projection = new String[] { UserDictionary.Words._ID,
				UserDictionary.Words.WORD, UserDictionary.Words.LOCALE };

		Cursor dictionaryCursor = cr.query(UserDictionary.Words.CONTENT_URI,
				projection, null, null, null);

		// A null cursor counts as zero rows. With no rows the loop is skipped, but endDomDocument
		// still writes a file holding an empty Dictionary root.
		totalCount = dictionaryCursor == null ? 0 : dictionaryCursor.getCount();

		if (totalCount > 0) {
			while (dictionaryCursor.moveToNext()) {
				String id = dictionaryCursor.getString(0);
				String word = dictionaryCursor.getString(1);

				// A null id or word becomes an empty string, so every row still yields a Word
				// element and raises progress by one.
				if (id == null)
					id = "";

				if (word == null)
					word = "";

				addDomData(id, word);
			}
		}
		endDomDocument();

		if (dictionaryCursor != null)
			dictionaryCursor.close();
		cr = null;
	}

}
