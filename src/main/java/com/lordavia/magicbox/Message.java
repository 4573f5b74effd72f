package com.lordavia.magicbox;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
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

/**
 * Reads every row of the SMS provider and writes one Sms element per row under a Message root into
 * sms.xml. readMessages nulls messageHolder when it finishes, so each instance supports a single
 * readMessages call.
 */
public class Message {
	
	/**
	 * Static, so the flag is shared by all instances; each constructor and each readMessages call
	 * sets it back to false, and only a completed write of the file sets it to true.
	 */
	private static boolean isCompleted = false;

	private static final String SMSMMS_ID = "_id";
	private static final String SMS_MIME_TYPE = "vnd.android-dir/mms-sms";
	private static final Uri SMS_CONTENT_URI = Uri.parse("content://sms");

	public static final int MESSAGE_TYPE_ALL = 0;
	public static final int MESSAGE_TYPE_INBOX = 1;
	public static final int MESSAGE_TYPE_SENT = 2;
	public static final int MESSAGE_TYPE_DRAFT = 3;
	public static final int MESSAGE_TYPE_OUTBOX = 4;
	public static final int MESSAGE_TYPE_FAILED = 5;
	public static final int MESSAGE_TYPE_QUEUED = 6;
	/**
	 * These two values overlap MESSAGE_TYPE_INBOX and MESSAGE_TYPE_SENT, so they form a separate
	 * set and must not be compared with box types.
	 */
	public static final int MESSAGE_TYPE_SMS = 1;
	public static final int MESSAGE_TYPE_MMS = 2;

	public static final Uri SMS_INBOX_CONTENT_URI = Uri.withAppendedPath(
			SMS_CONTENT_URI, "inbox");
	public static final Uri SMS_SENT_CONTENT_URI = Uri.withAppendedPath(
			SMS_CONTENT_URI, "sent");
	public static final Uri SMS_DRAFT_CONTENT_URI = Uri.withAppendedPath(
			SMS_CONTENT_URI, "draft");
	public static final Uri SMS_OUTBOX_CONTENT_URI = Uri.withAppendedPath(
			SMS_CONTENT_URI, "outbox");
	public static final Uri SMS_FAILED_CONTENT_URI = Uri.withAppendedPath(
			SMS_CONTENT_URI, "failed");
	public static final Uri SMS_QUEUED_CONTENT_URI = Uri.withAppendedPath(
			SMS_CONTENT_URI, "queued");
	private static final Uri MMS_CONTENT_URI = Uri.parse("content://mms");
	private static final Uri MMS_INBOX_CONTENT_URI = Uri.withAppendedPath(
			MMS_CONTENT_URI, "inbox");
	private static final Uri THREAD_ID_CONTENT_URI = Uri
			.parse("content://mms-sms/threadID");
	public static final Uri THREAD_ID_CONVERSATION_CONTENT_URI = Uri
			.withAppendedPath(THREAD_ID_CONTENT_URI, "conversations");
	public static final int READ_THREAD = 1;

	private ContentResolver cr;
	private MessageHolder messageHolder;

	private DocumentBuilderFactory docFactory = null;
	private DocumentBuilder docBuilder = null;
	private Element rootElement = null;
	private Document doc = null;
	private File file = null;
	private String TAG = getClass().getName();

	private Context context;

	private ProgressDialog progressBar = null;
	private int totalCount;
	private int progress;

	public Message(Context context) {
		this.context = context;
		messageHolder = new MessageHolder();
		// Both constructors use the same file name, and endDomDocument opens it without append, so
		// a later run replaces the earlier file.
		file = new File(new File(CommonTasks.collectDir), "sms.xml");
		isCompleted = false;
		totalCount = 0;
		progress = 0;
	}
	
	public Message(Context context, File dir) {
		this.context = context;
		messageHolder = new MessageHolder();
		file = new File(dir, "sms.xml");
		isCompleted = false;
		totalCount = 0;
		progress = 0;
	}

	/**
	 * Must run before addDomData. If the parser cannot be configured, doc stays null.
	 */
	public void startDomDocument() {
		try {
			docFactory = DocumentBuilderFactory.newInstance();
			docBuilder = docFactory.newDocumentBuilder();
			doc = docBuilder.newDocument();
			rootElement = doc.createElement("Message");
			doc.appendChild(rootElement);
		} catch (ParserConfigurationException e) {
			Log.d(TAG, "Parser Error", e);
		}
	}

	/**
	 * The indent-amount key is a Xalan output property that gives two-space indentation.
	 * OutputStreamWriter encodes with the platform default charset. The finally block drops the
	 * DOM even when writing fails, so a new document needs startDomDocument again.
	 */
	public void endDomDocument() {
		Transformer transformer;
		try {
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			transformer = transformerFactory.newTransformer();
			StringWriter sw = new StringWriter();
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(sw);
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount",
					"2");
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
			Log.d(TAG, "Message info collection completed successfully");
		} catch (Exception e) {
			Log.d(TAG, "XML Write Error" + e.getMessage());
		} finally {
			docFactory = null;
			docBuilder = null;
			doc = null;
			rootElement = null;
		}
	}

	/**
	 * Copies the holder's current fields into a new Sms element. It then resets the holder so a
	 * row with a null address or body does not inherit the previous row's text.
	 */
	public void addDomData() {
		Element sms = doc.createElement("Sms");
		rootElement.appendChild(sms);

		sms.setAttribute("type", messageHolder.getMessageType());
		sms.setAttribute("typeId", Integer.toString(messageHolder.getTypeId()));

		Element address = doc.createElement("Address");
		address.appendChild(doc.createTextNode(messageHolder.getAddress()));
		sms.appendChild(address);

		Element date = doc.createElement("Date");
		date.appendChild(doc.createTextNode(Long.toString(messageHolder.getDate())));
		sms.appendChild(date);

		Element body = doc.createElement("Body");
		body.appendChild(doc.createTextNode(messageHolder.getBody()));
		sms.appendChild(body);

		Element readStatus = doc.createElement("Status");
		readStatus.appendChild(doc.createTextNode(Integer.toString(messageHolder
				.getReadStatus())));
		sms.appendChild(readStatus);
		progress++;
		resetContent();
	}

	/**
	 * A read status of -1 marks a holder that has no row loaded. typeId is not reset here because
	 * every row sets it before addDomData.
	 */
	private void resetContent() {
		messageHolder.setAddress("");
		messageHolder.setBody("");
		messageHolder.setDate(0);
		messageHolder.setId("");
		messageHolder.setMessageType("");
		messageHolder.setReadStatus(-1);
	}

	/**
	 * Order matters: the document is started before the query and written after the loop. An
	 * exception in one row skips only that row, and the rest are still written.
	 */
	public void readMessages() {
		isCompleted = false;
		startDomDocument();
		cr = context.getContentResolver();
		String[] projection = new String[] { SMSMMS_ID, "thread_id", "address",
				"person", "date", "read", "type", "body", "status" };
		Cursor msgCursor = cr.query(SMS_CONTENT_URI, projection, null, null,
				null);
		totalCount = msgCursor == null ? 0 : msgCursor.getCount();
		Log.d(TAG, "Total entry found " + totalCount);
		if (totalCount > 0) {
			while (msgCursor.moveToNext()) {
				try {
					@SuppressWarnings("unused")
					String id = msgCursor.getString(msgCursor
							.getColumnIndex(projection[0]));
					int readStatus = msgCursor.getInt(msgCursor
							.getColumnIndex(projection[5]));
					int type = msgCursor.getInt(msgCursor
							.getColumnIndex(projection[6]));
					// The provider's date column is milliseconds since the epoch and is written
					// out unchanged as a decimal string.
					long dateMillis = msgCursor.getLong(msgCursor
							.getColumnIndex(projection[4]));
					String address = msgCursor.getString(msgCursor
							.getColumnIndex(projection[2]));
					String body = msgCursor.getString(msgCursor
							.getColumnIndex(projection[7]));
					// A null column keeps the "" left by the constructor or resetContent, so
					// createTextNode never receives null.
					if (address != null)
						messageHolder.setAddress(address);
					if (body != null)
						messageHolder.setBody(body);
					messageHolder.setReadStatus(readStatus);
					messageHolder.setTypeId(type);
					// Types 5 and 6 (failed, queued) and any other value are labelled "Unknown".
					// typeId still keeps the raw number.
					if (type == MESSAGE_TYPE_INBOX)
						messageHolder.setMessageType("Inbox");
					else if (type == MESSAGE_TYPE_SENT)
						messageHolder.setMessageType("Sent");
					else if (type == MESSAGE_TYPE_DRAFT)
						messageHolder.setMessageType("Drafts");
					else if (type == MESSAGE_TYPE_OUTBOX)
						messageHolder.setMessageType("Outbox");
					else
						messageHolder.setMessageType("Unknown");
					messageHolder.setDate(dateMillis);
					addDomData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		endDomDocument();
		if (msgCursor != null)
			msgCursor.close();
		totalCount = 0;
		progress = 0;
		cr = null;
		messageHolder = null;
	}

	public static class MessageHolder {
		private String id;
		private int typeId;
		private String address;
		private long date;
		private String body;
		private int readStatus;
		private String messageType;

		public MessageHolder() {
			id = "";
			typeId = -1;
			address = "";
			date = 0;
			body = "";
			readStatus = -1;
			messageType = "";
		}

		@Override
		public String toString() {
			return address + " " + typeId + "\n" + body + "\n\n";
		}

		public int getTypeId() {
			return typeId;
		}

		public void setTypeId(int typeId) {
			this.typeId = typeId;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public long getDate() {
			return date;
		}

		public void setDate(long date) {
			this.date = date;
		}

		public String getBody() {
			return body;
		}

		public void setBody(String body) {
			this.body = body;
		}

		public int getReadStatus() {
			return readStatus;
		}

		public void setReadStatus(int readStatus) {
			this.readStatus = readStatus;
		}

		public String getMessageType() {
			return messageType;
		}

		public void setMessageType(String messageType) {
			this.messageType = messageType;
		}
	}

}
