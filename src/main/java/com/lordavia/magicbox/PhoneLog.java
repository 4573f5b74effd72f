package com.lordavia.magicbox;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.util.Log;

import java.io.File;

import org.w3c.dom.Element;

/**
 * Reads every row of the call log provider and writes one Call element per row under a PhoneLog
 * root into phone_log.xml.
 *
 * Layout written:
 * <pre>
 * PhoneLog
 *   Call typeId
 *     Number, Date, Duration, Name
 * </pre>
 * Date (milliseconds since the epoch) and Duration (seconds) are decimal text.
 */
public class PhoneLog extends WriterXml {

	public static final String TAG_PHONE_LOG = "PhoneLog";
	public static final String TAG_CALL = "Call";
	public static final String TAG_NUMBER = "Number";
	public static final String TAG_DATE = "Date";
	public static final String TAG_DURATION = "Duration";
	public static final String TAG_NAME = "Name";
	public static final String ATTR_TYPE_ID = "typeId";

	private Context context;

	public PhoneLog(Context context) {
		this.context = context;
		file = new File(new File(CommonTasks.collectDir), "phone_log.xml");
	}

	public PhoneLog(Context context, File dir) {
		this.context = context;
		file = new File(dir, "phone_log.xml");
	}

	/**
	 * Appends one Call element holding every field of the holder.
	 */
	private void addDomData(PhoneLogHolder phoneLog) {
		Element call = doc.createElement(TAG_CALL);
		call.setAttribute(ATTR_TYPE_ID, Integer.toString(phoneLog.getTypeId()));
		rootElement.appendChild(call);

		addTextElement(call, TAG_NUMBER, phoneLog.getNumber());
		addTextElement(call, TAG_DATE, Long.toString(phoneLog.getDate()));
		addTextElement(call, TAG_DURATION, Long.toString(phoneLog.getDuration()));
		addTextElement(call, TAG_NAME, phoneLog.getName());
	}

	/**
	 * A null string is written as empty text.
	 */
	private void addTextElement(Element parent, String name, String value) {
		Element e = doc.createElement(name);
		e.appendChild(doc.createTextNode(value == null ? "" : value));
		parent.appendChild(e);
	}

	/**
	 * A null cursor still writes a file with an empty PhoneLog root. An exception in one row skips
	 * only that row.
	 */
	public void readPhoneLog() {
		startDomDocument(TAG_PHONE_LOG);
		ContentResolver cr = context.getContentResolver();
		String[] projection = new String[] { CallLog.Calls.NUMBER, CallLog.Calls.DATE,
				CallLog.Calls.DURATION, CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME };
		Cursor cursor = cr.query(CallLog.Calls.CONTENT_URI, projection, null, null, null);
		if (cursor != null) {
			try {
				Log.d(TAG, "Total entry found " + cursor.getCount());
				while (cursor.moveToNext()) {
					try {
						PhoneLogHolder phoneLog = new PhoneLogHolder();
						phoneLog.setNumber(getString(cursor, CallLog.Calls.NUMBER));
						phoneLog.setDate(getLong(cursor, CallLog.Calls.DATE));
						phoneLog.setDuration(getLong(cursor, CallLog.Calls.DURATION));
						phoneLog.setTypeId((int) getLong(cursor, CallLog.Calls.TYPE));
						phoneLog.setName(getString(cursor, CallLog.Calls.CACHED_NAME));
						addDomData(phoneLog);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} finally {
				cursor.close();
			}
		}
		endDomDocument("Call log collection completed successfully");
	}

	/**
	 * A missing column or a null value gives "".
	 */
	private static String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		if (index < 0) {
			return "";
		}
		String value = cursor.getString(index);
		return value == null ? "" : value;
	}

	/**
	 * Reads the column as text, so integers and numeric strings both work. A missing, empty or
	 * non-numeric value gives 0.
	 */
	private static long getLong(Cursor cursor, String column) {
		String value = getString(cursor, column).trim();
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {}
		try {
			return (long) Double.parseDouble(value);
		} catch (NumberFormatException e) {}
		return 0;
	}

	/**
	 * One call. Strings are never null: they start as "" and setters turn null into "".
	 */
	public static class PhoneLogHolder {
		private String number;
		private long date;
		private long duration;
		private int typeId;
		private String name;

		public PhoneLogHolder() {
			number = "";
			date = 0;
			duration = 0;
			typeId = 0;
			name = "";
		}

		public String getNumber() {
			return number;
		}

		public void setNumber(String number) {
			this.number = number == null ? "" : number;
		}

		public long getDate() {
			return date;
		}

		public void setDate(long date) {
			this.date = date;
		}

		public long getDuration() {
			return duration;
		}

		public void setDuration(long duration) {
			this.duration = duration;
		}

		public int getTypeId() {
			return typeId;
		}

		public void setTypeId(int typeId) {
			this.typeId = typeId;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name == null ? "" : name;
		}
	}

}
