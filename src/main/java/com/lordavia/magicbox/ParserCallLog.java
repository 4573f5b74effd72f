package com.lordavia.magicbox;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A SAX handler that rebuilds PhoneLogHolder objects from the phone_log.xml written by PhoneLog.
 * The type comes from the typeId attribute of Call, everything else from the text of its
 * children. Tag names are compared on qName, ignoring case.
 */
public class ParserCallLog extends ParserXml {

	private List<PhoneLog.PhoneLogHolder> callLogList;
	private PhoneLog.PhoneLogHolder callLog;
	private StringBuilder currentValue = new StringBuilder();

	/**
	 * Errors are only printed. If parsing fails before the document starts, the result is null. If
	 * it fails partway, the result holds the calls whose closing tags were already reached.
	 */
	public List<PhoneLog.PhoneLogHolder> parseCallLog(InputStream in) {
		parse(in);
		return callLogList;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// The list is created per document, so a handler used for a second parse starts empty.
		callLogList = new ArrayList<PhoneLog.PhoneLogHolder>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		currentValue.setLength(0);
		if (qName.equalsIgnoreCase(PhoneLog.TAG_CALL)) {
			callLog = new PhoneLog.PhoneLogHolder();
			// A missing or non-numeric typeId leaves the value at 0.
			int typeId = 0;
			try {
				typeId = Integer.parseInt(attributes.getValue(PhoneLog.ATTR_TYPE_ID));
			} catch (NumberFormatException e) {}
			callLog.setTypeId(typeId);
		}
	}

	/**
	 * Children fill the Call most recently opened; the Call is added to the list when it closes.
	 * A missing or malformed Date or Duration gives 0.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		String value = currentValue.toString();
		if (qName.equalsIgnoreCase(PhoneLog.TAG_CALL)) {
			callLogList.add(callLog);
		} else if (qName.equalsIgnoreCase(PhoneLog.TAG_NUMBER)) {
			callLog.setNumber(value);
		} else if (qName.equalsIgnoreCase(PhoneLog.TAG_DATE)) {
			long date = 0;
			try {
				date = Long.parseLong(value.trim());
			} catch (NumberFormatException e) {}
			callLog.setDate(date);
		} else if (qName.equalsIgnoreCase(PhoneLog.TAG_DURATION)) {
			long duration = 0;
			try {
				duration = Long.parseLong(value.trim());
			} catch (NumberFormatException e) {}
			callLog.setDuration(duration);
		} else if (qName.equalsIgnoreCase(PhoneLog.TAG_NAME)) {
			callLog.setName(value);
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
