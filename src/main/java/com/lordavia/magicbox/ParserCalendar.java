package com.lordavia.magicbox;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A SAX handler that rebuilds CalendarHolder objects from Calendar, Event, Attendee and Reminder
 * elements. All data comes from attributes, not text. Tag names are compared on qName, ignoring
 * case.
 */
public class ParserCalendar extends ParserXml {
	
	private List<CalendarEvent.CalendarHolder> calendarList;
	private CalendarEvent.CalendarHolder calendar;
	private CalendarEvent.CalendarHolder.Event event;
	private CalendarEvent.CalendarHolder.Attendee attendee;
	private CalendarEvent.CalendarHolder.Reminder reminder;
	private String currentValue = "";
	private String TAG_CALENDAR = "Calendar";
	private String TAG_ACCOUNT_NAME = "accountName";
	private String TAG_ACCOUNT_TYPE = "accountType";
	private String TAG_NAME = "name";
	private String TAG_DISPLAY_NAME = "displayName";
	private String TAG_COLOR = "color";
	private String TAG_ACCESS_LEVEL = "accessLevel";
	private String TAG_SYNC_EVENT = "syncEvents";
	private String TAG_TIMEZONE = "timezone";
	private String TAG_OWNER_ACCOUNT = "ownerAccount";
	private String TAG_EVENT = "Event";
	private String TAG_TITLE = "title";
	private String TAG_LOCATION = "location";
	private String TAG_DESCRIPTION = "description";
	private String TAG_DTSTART = "dtstart";
	private String TAG_DTEND = "dtend";
	private String TAG_DURATION = "duration";
	private String TAG_ALLDAY = "allDay";
	private String TAG_HASALARM = "hasAlarm";
	private String TAG_RRULE = "rrule";
	private String TAG_ATTENDEE = "Attendee";
	private String TAG_EMAIL = "email";
	private String TAG_STATUS = "status";
	private String TAG_RELATIONSHIP = "relationship";
	private String TAG_TYPE = "type";
	private String TAG_REMINDER = "Reminder";
	private String TAG_METHOD = "method";
	private String TAG_MINUTE = "minute";
	
	/**
	 * Errors are only printed. If parsing fails before the document starts, the result is null. If
	 * it fails partway, the result holds the calendars whose closing tags were already reached.
	 */
	public List<CalendarEvent.CalendarHolder> parseCalendar(InputStream in) {
		parse(in);
		return calendarList;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// The list is created per document, so a handler used for a second parse starts empty.
		calendarList = new ArrayList<CalendarEvent.CalendarHolder>();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		currentValue = "";
		if (qName.equalsIgnoreCase(TAG_CALENDAR)) {
			calendar = new CalendarEvent.CalendarHolder();
			String accountName = attributes.getValue(TAG_ACCOUNT_NAME);
			String accountType = attributes.getValue(TAG_ACCOUNT_TYPE);
			String name = attributes.getValue(TAG_NAME);
			String displayName = attributes.getValue(TAG_DISPLAY_NAME);
			// Integer.parseInt throws NumberFormatException for both a missing (null) and a
			// non-numeric attribute, so either case leaves the value at 0.
			int color = 0;
			int accessLevel = 0;
			int syncEvents = 0;
			try {
				color = Integer.parseInt(attributes.getValue(TAG_COLOR));
			} catch (NumberFormatException e) {}
			try {
				accessLevel = Integer.parseInt(attributes.getValue(TAG_ACCESS_LEVEL));
			} catch (NumberFormatException e) {}
			try {
				syncEvents = Integer.parseInt(attributes.getValue(TAG_SYNC_EVENT));
			} catch (NumberFormatException e) {}
			// Missing string attributes stay null and are stored as null.
			String timeZone = attributes.getValue(TAG_TIMEZONE);
			String ownerAccount = attributes.getValue(TAG_OWNER_ACCOUNT);
			calendar.setAccountName(accountName);
			calendar.setAccountType(accountType);
			calendar.setCalendarName(name);
			calendar.setCalendarDisplayName(displayName);
			calendar.setColor(color);
			calendar.setAccessLevel(accessLevel);
			calendar.setSyncEvents(syncEvents);
			calendar.setTimeZone(timeZone);
			calendar.setOwnerAccount(ownerAccount);
		} else if (qName.equalsIgnoreCase(TAG_EVENT)) {
			event = new CalendarEvent.CalendarHolder.Event();
			String title = attributes.getValue(TAG_TITLE);
			String location = attributes.getValue(TAG_LOCATION);
			String description = attributes.getValue(TAG_DESCRIPTION);
			// Start and end are parsed as long values. A missing or malformed value gives 0.
			long dtstart = 0;
			long dtend = 0;
			try {
				dtstart = Long.parseLong(attributes.getValue(TAG_DTSTART));
			} catch (NumberFormatException e) {}
			try {
				dtend = Long.parseLong(attributes.getValue(TAG_DTEND));
			} catch (NumberFormatException e) {}
			String timeZone = attributes.getValue(TAG_TIMEZONE);
			String duration = attributes.getValue(TAG_DURATION);
			int allDay = 0;
			int hasAlarm = 0;
			try {
				allDay = Integer.parseInt(attributes.getValue(TAG_ALLDAY));
			} catch (NumberFormatException e) {}
			try {
				hasAlarm = Integer.parseInt(attributes.getValue(TAG_HASALARM));
			} catch (NumberFormatException e) {}
			String rrule = attributes.getValue(TAG_RRULE);
			event.setName(title);
			event.setDescription(description);
			event.setLocation(location);
			event.setStartDate(dtstart);
			event.setEndDate(dtend);
			event.setTimeZone(timeZone);
			event.setDuration(duration);
			event.setAllDay(allDay);
			event.setHasAlarm(hasAlarm);
			event.setRule(rrule);
		} else if (qName.equalsIgnoreCase(TAG_ATTENDEE)) {
			attendee = new CalendarEvent.CalendarHolder.Attendee();
			String name = attributes.getValue(TAG_NAME);
			String email = attributes.getValue(TAG_EMAIL);
			int status = 0;
			int relationship = 0;
			int type = 0;
			try {
				status = Integer.parseInt(attributes.getValue(TAG_STATUS));
			} catch (NumberFormatException e) {}
			try {
				relationship = Integer.parseInt(attributes.getValue(TAG_RELATIONSHIP));
			} catch (NumberFormatException e) {}
			try {
				type = Integer.parseInt(attributes.getValue(TAG_TYPE));
			} catch (NumberFormatException e) {}
			attendee.setEmail(email);
			attendee.setName(name);
			attendee.setRelationship(relationship);
			attendee.setStatus(status);
			attendee.setType(type);
		} else if (qName.equalsIgnoreCase(TAG_REMINDER)) {
			reminder = new CalendarEvent.CalendarHolder.Reminder();
			int method = 0;
			int minute = 0;
			try {
				method = Integer.parseInt(attributes.getValue(TAG_METHOD));
			} catch (NumberFormatException e) {}
			try {
				minute = Integer.parseInt(attributes.getValue(TAG_MINUTE));
			} catch (NumberFormatException e) {}
			reminder.setMethod(method);
			reminder.setMinutes(minute);
		}
	}
	
	/**
	 * Each object is attached when its element closes, to the parent most recently opened. The
	 * file must therefore nest Attendee and Reminder inside Event, and Event inside Calendar.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (qName.equalsIgnoreCase(TAG_CALENDAR)) {
			calendarList.add(calendar);
		} else if (qName.equalsIgnoreCase(TAG_EVENT)) {
			calendar.addEvent(event);
		} else if (qName.equalsIgnoreCase(TAG_ATTENDEE)) {
			event.addAttendee(attendee);
		} else if (qName.equalsIgnoreCase(TAG_REMINDER)) {
			event.addReminder(reminder);
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// SAX may split one text run across several calls, so the pieces are concatenated.
		// startElement clears the buffer for each element.
		currentValue = currentValue + new String(ch, start, length);
	}
}
