package com.lordavia.magicbox;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Reads every calendar, event, attendee and reminder of the calendar provider and writes them into
 * calender.xml in the layout ParserCalendar reads: a Calendars root, one Calendar element per
 * calendar, its Event elements inside it and each event's Attendee and Reminder elements inside the
 * Event. All data is held in attributes; a null string leaves its attribute out.
 */
public class CalendarEvent extends WriterXml {

	private static final String CALENDAR_AUTHORITY = "com.android.calendar";

	private static final String TAG_CALENDARS = "Calendars";
	private static final String TAG_CALENDAR = "Calendar";
	private static final String TAG_ACCOUNT_NAME = "accountName";
	private static final String TAG_ACCOUNT_TYPE = "accountType";
	private static final String TAG_NAME = "name";
	private static final String TAG_DISPLAY_NAME = "displayName";
	private static final String TAG_COLOR = "color";
	private static final String TAG_ACCESS_LEVEL = "accessLevel";
	private static final String TAG_SYNC_EVENT = "syncEvents";
	private static final String TAG_TIMEZONE = "timezone";
	private static final String TAG_OWNER_ACCOUNT = "ownerAccount";
	private static final String TAG_EVENT = "Event";
	private static final String TAG_TITLE = "title";
	private static final String TAG_LOCATION = "location";
	private static final String TAG_DESCRIPTION = "description";
	private static final String TAG_DTSTART = "dtstart";
	private static final String TAG_DTEND = "dtend";
	private static final String TAG_DURATION = "duration";
	private static final String TAG_ALLDAY = "allDay";
	private static final String TAG_HASALARM = "hasAlarm";
	private static final String TAG_RRULE = "rrule";
	private static final String TAG_ATTENDEE = "Attendee";
	private static final String TAG_EMAIL = "email";
	private static final String TAG_STATUS = "status";
	private static final String TAG_RELATIONSHIP = "relationship";
	private static final String TAG_TYPE = "type";
	private static final String TAG_REMINDER = "Reminder";
	private static final String TAG_METHOD = "method";
	private static final String TAG_MINUTE = "minute";

	private ContentResolver cr;

	private Context context;

	public CalendarEvent(Context context) {
		this.context = context;
		// The file name keeps the "calender" spelling the restore looks for. endDomDocument opens
		// it without append, so a later run replaces the earlier file.
		file = new File(new File(CommonTasks.collectDir), "calender.xml");
	}

	public CalendarEvent(Context context, File dir) {
		this.context = context;
		file = new File(dir, "calender.xml");
	}

	public static String getCalendarAuthority() {
		return CALENDAR_AUTHORITY;
	}

	public static Uri getCalendarUri() {
		return Uri.parse("content://" + getCalendarAuthority() + "/calendars");
	}

	public static Uri getCalendarEventUri() {
		return Uri.parse("content://" + getCalendarAuthority() + "/events");
	}

	public static Uri getCalendarAttendeesUri() {
		return Uri.parse("content://" + getCalendarAuthority() + "/attendees");
	}

	public static Uri getCalendarRemindersUri() {
		return Uri.parse("content://" + getCalendarAuthority() + "/reminders");
	}

	/**
	 * A null value leaves the attribute out, so ParserCalendar reads null back.
	 */
	private void setAttribute(Element element, String name, String value) {
		if (value != null)
			element.setAttribute(name, value);
	}

	/**
	 * Adds one Calendar element with its events, and each event's attendees and reminders nested
	 * inside the Event element.
	 */
	public void addDomData(CalendarHolder calendar) {
		Element calendarElement = doc.createElement(TAG_CALENDAR);
		setAttribute(calendarElement, TAG_ACCOUNT_NAME, calendar.getAccountName());
		setAttribute(calendarElement, TAG_ACCOUNT_TYPE, calendar.getAccountType());
		setAttribute(calendarElement, TAG_NAME, calendar.getCalendarName());
		setAttribute(calendarElement, TAG_DISPLAY_NAME, calendar.getCalendarDisplayName());
		calendarElement.setAttribute(TAG_COLOR, Integer.toString(calendar.getColor()));
		calendarElement.setAttribute(TAG_ACCESS_LEVEL, Integer.toString(calendar.getAccessLevel()));
		calendarElement.setAttribute(TAG_SYNC_EVENT, Integer.toString(calendar.getSyncEvents()));
		setAttribute(calendarElement, TAG_TIMEZONE, calendar.getTimeZone());
		setAttribute(calendarElement, TAG_OWNER_ACCOUNT, calendar.getOwnerAccount());
		rootElement.appendChild(calendarElement);

		for (CalendarHolder.Event event : calendar.getEventList()) {
			Element eventElement = doc.createElement(TAG_EVENT);
			setAttribute(eventElement, TAG_TITLE, event.getName());
			setAttribute(eventElement, TAG_LOCATION, event.getLocation());
			setAttribute(eventElement, TAG_DESCRIPTION, event.getDescription());
			eventElement.setAttribute(TAG_DTSTART, Long.toString(event.startDate));
			eventElement.setAttribute(TAG_DTEND, Long.toString(event.endDate));
			setAttribute(eventElement, TAG_TIMEZONE, event.getTimeZone());
			setAttribute(eventElement, TAG_DURATION, event.getDuration());
			eventElement.setAttribute(TAG_ALLDAY, Integer.toString(event.getAllDay()));
			eventElement.setAttribute(TAG_HASALARM, Integer.toString(event.getHasAlarm()));
			setAttribute(eventElement, TAG_RRULE, event.getRule());
			calendarElement.appendChild(eventElement);

			for (CalendarHolder.Attendee attendee : event.getAttendeeList()) {
				Element attendeeElement = doc.createElement(TAG_ATTENDEE);
				setAttribute(attendeeElement, TAG_NAME, attendee.getName());
				setAttribute(attendeeElement, TAG_EMAIL, attendee.getEmail());
				attendeeElement.setAttribute(TAG_STATUS, Integer.toString(attendee.getStatus()));
				attendeeElement.setAttribute(TAG_RELATIONSHIP,
						Integer.toString(attendee.getRelationship()));
				attendeeElement.setAttribute(TAG_TYPE, Integer.toString(attendee.getType()));
				eventElement.appendChild(attendeeElement);
			}
			for (CalendarHolder.Reminder reminder : event.getReminderList()) {
				Element reminderElement = doc.createElement(TAG_REMINDER);
				reminderElement.setAttribute(TAG_METHOD, Integer.toString(reminder.getMethod()));
				reminderElement.setAttribute(TAG_MINUTE, Integer.toString(reminder.getMinutes()));
				eventElement.appendChild(reminderElement);
			}
		}
	}

	/**
	 * Queries a whole table with no selection. A provider that is missing or refuses the query is
	 * logged and treated like a null cursor, i.e. as a table without rows.
	 */
	private Cursor query(Uri uri, String[] projection) {
		try {
			return cr.query(uri, projection, null, null, null);
		} catch (Exception e) {
			Log.d(TAG, "Query error " + uri + " : " + e.getMessage());
			return null;
		}
	}

	/**
	 * Order matters: calendars are read first, then events, then attendees and reminders, because
	 * each row is attached to the parent already read whose _id equals the row's id column (both
	 * read with getLong). Rows whose parent is not found are skipped. An exception in one row skips
	 * only that row.
	 */
	public void readCalendar() {
		startDomDocument(TAG_CALENDARS);
		if (doc == null)
			return;
		cr = context.getContentResolver();

		// _id - calendar, in query order
		LinkedHashMap<Long, CalendarHolder> calendarMap = new LinkedHashMap<Long, CalendarHolder>();
		String[] calendarProjection = new String[] { "_id", "account_name", "account_type",
				"name", "calendar_displayName", "calendar_color", "calendar_access_level",
				"sync_events", "calendar_timezone", "ownerAccount" };
		Cursor cursor = query(getCalendarUri(), calendarProjection);
		if (cursor != null) {
			Log.d(TAG, "Total calendar found " + cursor.getCount());
			while (cursor.moveToNext()) {
				try {
					long id = cursor.getLong(cursor.getColumnIndex(calendarProjection[0]));
					CalendarHolder calendar = new CalendarHolder();
					calendar.setAccountName(cursor.getString(cursor
							.getColumnIndex(calendarProjection[1])));
					calendar.setAccountType(cursor.getString(cursor
							.getColumnIndex(calendarProjection[2])));
					calendar.setCalendarName(cursor.getString(cursor
							.getColumnIndex(calendarProjection[3])));
					calendar.setCalendarDisplayName(cursor.getString(cursor
							.getColumnIndex(calendarProjection[4])));
					calendar.setColor(cursor.getInt(cursor.getColumnIndex(calendarProjection[5])));
					calendar.setAccessLevel(cursor.getInt(cursor
							.getColumnIndex(calendarProjection[6])));
					calendar.setSyncEvents(cursor.getInt(cursor
							.getColumnIndex(calendarProjection[7])));
					calendar.setTimeZone(cursor.getString(cursor
							.getColumnIndex(calendarProjection[8])));
					calendar.setOwnerAccount(cursor.getString(cursor
							.getColumnIndex(calendarProjection[9])));
					calendarMap.put(id, calendar);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cursor.close();
		}

		// _id - event
		HashMap<Long, CalendarHolder.Event> eventMap = new HashMap<Long, CalendarHolder.Event>();
		String[] eventProjection = new String[] { "_id", "calendar_id", "title", "eventLocation",
				"description", "dtstart", "dtend", "eventTimezone", "duration", "allDay",
				"hasAlarm", "rrule" };
		cursor = query(getCalendarEventUri(), eventProjection);
		if (cursor != null) {
			Log.d(TAG, "Total event found " + cursor.getCount());
			while (cursor.moveToNext()) {
				try {
					long id = cursor.getLong(cursor.getColumnIndex(eventProjection[0]));
					long calendarId = cursor.getLong(cursor.getColumnIndex(eventProjection[1]));
					CalendarHolder calendar = calendarMap.get(calendarId);
					if (calendar == null)
						continue;
					CalendarHolder.Event event = new CalendarHolder.Event();
					event.setName(cursor.getString(cursor.getColumnIndex(eventProjection[2])));
					event.setLocation(cursor.getString(cursor.getColumnIndex(eventProjection[3])));
					event.setDescription(cursor.getString(cursor
							.getColumnIndex(eventProjection[4])));
					// A null dtend (recurring events use duration instead) is read as 0.
					event.setStartDate(cursor.getLong(cursor.getColumnIndex(eventProjection[5])));
					event.setEndDate(cursor.getLong(cursor.getColumnIndex(eventProjection[6])));
					event.setTimeZone(cursor.getString(cursor.getColumnIndex(eventProjection[7])));
					event.setDuration(cursor.getString(cursor.getColumnIndex(eventProjection[8])));
					event.setAllDay(cursor.getInt(cursor.getColumnIndex(eventProjection[9])));
					event.setHasAlarm(cursor.getInt(cursor.getColumnIndex(eventProjection[10])));
					event.setRule(cursor.getString(cursor.getColumnIndex(eventProjection[11])));
					calendar.addEvent(event);
					eventMap.put(id, event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cursor.close();
		}

		String[] attendeeProjection = new String[] { "event_id", "attendeeName",
				"attendeeEmail", "attendeeStatus", "attendeeRelationship", "attendeeType" };
		cursor = query(getCalendarAttendeesUri(), attendeeProjection);
		if (cursor != null) {
			Log.d(TAG, "Total attendee found " + cursor.getCount());
			while (cursor.moveToNext()) {
				try {
					long eventId = cursor.getLong(cursor.getColumnIndex(attendeeProjection[0]));
					CalendarHolder.Event event = eventMap.get(eventId);
					if (event == null)
						continue;
					CalendarHolder.Attendee attendee = new CalendarHolder.Attendee();
					attendee.setName(cursor.getString(cursor
							.getColumnIndex(attendeeProjection[1])));
					attendee.setEmail(cursor.getString(cursor
							.getColumnIndex(attendeeProjection[2])));
					attendee.setStatus(cursor.getInt(cursor.getColumnIndex(attendeeProjection[3])));
					attendee.setRelationship(cursor.getInt(cursor
							.getColumnIndex(attendeeProjection[4])));
					attendee.setType(cursor.getInt(cursor.getColumnIndex(attendeeProjection[5])));
					event.addAttendee(attendee);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cursor.close();
		}

		String[] reminderProjection = new String[] { "event_id", "method", "minutes" };
		cursor = query(getCalendarRemindersUri(), reminderProjection);
		if (cursor != null) {
			Log.d(TAG, "Total reminder found " + cursor.getCount());
			while (cursor.moveToNext()) {
				try {
					long eventId = cursor.getLong(cursor.getColumnIndex(reminderProjection[0]));
					CalendarHolder.Event event = eventMap.get(eventId);
					if (event == null)
						continue;
					CalendarHolder.Reminder reminder = new CalendarHolder.Reminder();
					reminder.setMethod(cursor.getInt(cursor.getColumnIndex(reminderProjection[1])));
					reminder.setMinutes(cursor.getInt(cursor
							.getColumnIndex(reminderProjection[2])));
					event.addReminder(reminder);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cursor.close();
		}

		for (CalendarHolder calendar : calendarMap.values()) {
			addDomData(calendar);
		}
		endDomDocument("Calendar info collection completed successfully");
		cr = null;
	}

	public static class CalendarHolder {
		private String accountName;
		private String accountType;
		private String calendarName;
		private String calendarDisplayName;
		private int color;
		private int accessLevel;
		private int syncEvents;
		private String timeZone;
		private String ownerAccount;
		private List<Event> eventList;

		public CalendarHolder() {
			eventList = new ArrayList<Event>();
		}

		public String getAccountName() {
			return accountName;
		}

		public void setAccountName(String accountName) {
			this.accountName = accountName;
		}

		public String getAccountType() {
			return accountType;
		}

		public void setAccountType(String accountType) {
			this.accountType = accountType;
		}

		public String getCalendarName() {
			return calendarName;
		}

		public void setCalendarName(String calendarName) {
			this.calendarName = calendarName;
		}

		public String getCalendarDisplayName() {
			return calendarDisplayName;
		}

		public void setCalendarDisplayName(String calendarDisplayName) {
			this.calendarDisplayName = calendarDisplayName;
		}

		public int getColor() {
			return color;
		}

		public void setColor(int color) {
			this.color = color;
		}

		public int getAccessLevel() {
			return accessLevel;
		}

		public void setAccessLevel(int accessLevel) {
			this.accessLevel = accessLevel;
		}

		public int getSyncEvents() {
			return syncEvents;
		}

		public void setSyncEvents(int syncEvents) {
			this.syncEvents = syncEvents;
		}

		public String getTimeZone() {
			return timeZone;
		}

		public void setTimeZone(String timeZone) {
			this.timeZone = timeZone;
		}

		public String getOwnerAccount() {
			return ownerAccount;
		}

		public void setOwnerAccount(String ownerAccount) {
			this.ownerAccount = ownerAccount;
		}

		public List<Event> getEventList() {
			return eventList;
		}

		public void addEvent(Event event) {
			eventList.add(event);
		}

		public int getTotalEventCount() {
			return eventList.size();
		}

		public static class Event {
			private String name;
			private String location;
			private String description;
			/**
			 * Package-visible: the restore reads these two fields directly.
			 */
			long startDate;
			long endDate;
			private String timeZone;
			private String duration;
			private int allDay;
			private int hasAlarm;
			private String rule;
			private List<Attendee> attendeeList;
			private List<Reminder> reminderList;

			public Event() {
				attendeeList = new ArrayList<Attendee>();
				reminderList = new ArrayList<Reminder>();
			}

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public String getLocation() {
				return location;
			}

			public void setLocation(String location) {
				this.location = location;
			}

			public String getDescription() {
				return description;
			}

			public void setDescription(String description) {
				this.description = description;
			}

			public void setStartDate(long startDate) {
				this.startDate = startDate;
			}

			public void setEndDate(long endDate) {
				this.endDate = endDate;
			}

			public String getTimeZone() {
				return timeZone;
			}

			public void setTimeZone(String timeZone) {
				this.timeZone = timeZone;
			}

			public String getDuration() {
				return duration;
			}

			public void setDuration(String duration) {
				this.duration = duration;
			}

			public int getAllDay() {
				return allDay;
			}

			public void setAllDay(int allDay) {
				this.allDay = allDay;
			}

			public int getHasAlarm() {
				return hasAlarm;
			}

			public void setHasAlarm(int hasAlarm) {
				this.hasAlarm = hasAlarm;
			}

			public String getRule() {
				return rule;
			}

			public void setRule(String rule) {
				this.rule = rule;
			}

			public List<Attendee> getAttendeeList() {
				return attendeeList;
			}

			public void addAttendee(Attendee attendee) {
				attendeeList.add(attendee);
			}

			public List<Reminder> getReminderList() {
				return reminderList;
			}

			public void addReminder(Reminder reminder) {
				reminderList.add(reminder);
			}
		}

		public static class Attendee {
			private String name;
			private String email;
			private int status;
			private int relationship;
			private int type;

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public String getEmail() {
				return email;
			}

			public void setEmail(String email) {
				this.email = email;
			}

			public int getStatus() {
				return status;
			}

			public void setStatus(int status) {
				this.status = status;
			}

			public int getRelationship() {
				return relationship;
			}

			public void setRelationship(int relationship) {
				this.relationship = relationship;
			}

			public int getType() {
				return type;
			}

			public void setType(int type) {
				this.type = type;
			}
		}

		public static class Reminder {
			private int method;
			private int minutes;

			public int getMethod() {
				return method;
			}

			public void setMethod(int method) {
				this.method = method;
			}

			public int getMinutes() {
				return minutes;
			}

			public void setMinutes(int minutes) {
				this.minutes = minutes;
			}
		}
	}

}
