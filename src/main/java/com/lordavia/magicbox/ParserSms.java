package com.lordavia.magicbox;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A SAX handler that rebuilds MessageHolder objects from the sms.xml written by Message: a
 * Message root holding Sms elements with type and typeId attributes and Address, Date, Body and
 * Status children. Tag names are compared on qName, ignoring case.
 */
public class ParserSms extends ParserXml {

	private List<Message.MessageHolder> smsList;
	private Message.MessageHolder sms;
	private StringBuilder currentValue = new StringBuilder();
	private String TAG_SMS = "Sms";
	private String TAG_TYPE = "type";
	private String TAG_TYPE_ID = "typeId";
	private String TAG_ADDRESS = "Address";
	private String TAG_DATE = "Date";
	private String TAG_BODY = "Body";
	private String TAG_STATUS = "Status";

	/**
	 * Errors are only printed. If parsing fails before the document starts, the result is null. If
	 * it fails partway, the result holds the messages whose closing tags were already reached.
	 */
	public List<Message.MessageHolder> parseSms(InputStream in) {
		parse(in);
		return smsList;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// The list is created per document, so a handler used for a second parse starts empty.
		smsList = new ArrayList<Message.MessageHolder>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		currentValue.setLength(0);
		if (qName.equalsIgnoreCase(TAG_SMS)) {
			sms = new Message.MessageHolder();
			// A missing type keeps the holder's "". A missing or non-numeric typeId gives 0,
			// which the restore does not insert into any box.
			String type = attributes.getValue(TAG_TYPE);
			int typeId = 0;
			try {
				typeId = Integer.parseInt(attributes.getValue(TAG_TYPE_ID));
			} catch (NumberFormatException e) {}
			if (type != null)
				sms.setMessageType(type);
			sms.setTypeId(typeId);
		}
	}

	/**
	 * Children fill the Sms most recently opened; the Sms is added to the list when it closes.
	 * Text is taken untrimmed, except that Date and Status are trimmed before parsing. A
	 * malformed Date or Status gives 0.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		String value = currentValue.toString();
		if (qName.equalsIgnoreCase(TAG_SMS)) {
			smsList.add(sms);
		} else if (qName.equalsIgnoreCase(TAG_ADDRESS)) {
			sms.setAddress(value);
		} else if (qName.equalsIgnoreCase(TAG_DATE)) {
			long date = 0;
			try {
				date = Long.parseLong(value.trim());
			} catch (NumberFormatException e) {}
			sms.setDate(date);
		} else if (qName.equalsIgnoreCase(TAG_BODY)) {
			sms.setBody(value);
		} else if (qName.equalsIgnoreCase(TAG_STATUS)) {
			int status = 0;
			try {
				status = Integer.parseInt(value.trim());
			} catch (NumberFormatException e) {}
			sms.setReadStatus(status);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// SAX may split one text run across several calls, so the pieces are concatenated.
		// startElement clears the buffer for each element.
		currentValue.append(ch, start, length);
	}
}
