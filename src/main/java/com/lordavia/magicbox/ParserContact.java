package com.lordavia.magicbox;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A SAX handler that rebuilds ContactHolder objects from the contacts.xml written by Contact.
 * Strings come from element text, types from the typeId attribute. Tag names are compared on
 * qName, ignoring case.
 */
public class ParserContact extends ParserXml {

	private List<Contact.ContactHolder> contactList;
	private Contact.ContactHolder contact;
	private StringBuilder currentValue = new StringBuilder();
	// typeId of the open Phone, Email, Address, Organization, Im or Event element.
	private int typeId;
	// Children of the open Address element.
	private String street;
	private String poBox;
	private String city;
	private String state;
	private String pincode;
	private String country;
	// Children of the open Organization element.
	private String company;
	private String title;

	/**
	 * Errors are only printed. If parsing fails before the document starts, the result is null. If
	 * it fails partway, the result holds the contacts whose closing tags were already reached.
	 */
	public List<Contact.ContactHolder> parseContact(InputStream in) {
		parse(in);
		return contactList;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// The list is created per document, so a handler used for a second parse starts empty.
		contactList = new ArrayList<Contact.ContactHolder>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		currentValue.setLength(0);
		if (qName.equalsIgnoreCase(Contact.TAG_CONTACT)) {
			contact = new Contact.ContactHolder();
		} else if (qName.equalsIgnoreCase(Contact.TAG_PHONE)
				|| qName.equalsIgnoreCase(Contact.TAG_EMAIL)
				|| qName.equalsIgnoreCase(Contact.TAG_IM)
				|| qName.equalsIgnoreCase(Contact.TAG_EVENT)) {
			typeId = parseTypeId(attributes);
		} else if (qName.equalsIgnoreCase(Contact.TAG_ADDRESS)) {
			typeId = parseTypeId(attributes);
			street = "";
			poBox = "";
			city = "";
			state = "";
			pincode = "";
			country = "";
		} else if (qName.equalsIgnoreCase(Contact.TAG_ORGANIZATION)) {
			typeId = parseTypeId(attributes);
			company = "";
			title = "";
		}
	}

	/**
	 * A missing or non-numeric typeId gives 0.
	 */
	private int parseTypeId(Attributes attributes) {
		int value = 0;
		try {
			value = Integer.parseInt(attributes.getValue(Contact.ATTR_TYPE_ID));
		} catch (NumberFormatException e) {}
		return value;
	}

	/**
	 * Leaf elements take the text collected since they opened, untrimmed. Entries are attached
	 * to the Contact most recently opened; Address and Organization are built when they close,
	 * from the children read so far.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		String value = currentValue.toString();
		if (qName.equalsIgnoreCase(Contact.TAG_CONTACT)) {
			contactList.add(contact);
		} else if (qName.equalsIgnoreCase(Contact.TAG_NAME)) {
			contact.setName(value);
		} else if (qName.equalsIgnoreCase(Contact.TAG_PHONE)) {
			contact.addPhone(new Contact.ContactHolder.ContactPhone(value, typeId));
		} else if (qName.equalsIgnoreCase(Contact.TAG_EMAIL)) {
			contact.addEmail(new Contact.ContactHolder.ContactEmail(value, typeId));
		} else if (qName.equalsIgnoreCase(Contact.TAG_STREET)) {
			street = value;
		} else if (qName.equalsIgnoreCase(Contact.TAG_PO_BOX)) {
			poBox = value;
		} else if (qName.equalsIgnoreCase(Contact.TAG_CITY)) {
			city = value;
		} else if (qName.equalsIgnoreCase(Contact.TAG_STATE)) {
			state = value;
		} else if (qName.equalsIgnoreCase(Contact.TAG_PINCODE)) {
			pincode = value;
		} else if (qName.equalsIgnoreCase(Contact.TAG_COUNTRY)) {
			country = value;
		} else if (qName.equalsIgnoreCase(Contact.TAG_ADDRESS)) {
			contact.addAddress(new Contact.ContactHolder.ContactAddress(street, poBox, city,
					state, pincode, country, typeId));
		} else if (qName.equalsIgnoreCase(Contact.TAG_COMPANY)) {
			company = value;
		} else if (qName.equalsIgnoreCase(Contact.TAG_TITLE)) {
			title = value;
		} else if (qName.equalsIgnoreCase(Contact.TAG_ORGANIZATION)) {
			contact.addOrganization(new Contact.ContactHolder.ContactOrganization(company,
					title, typeId));
		} else if (qName.equalsIgnoreCase(Contact.TAG_IM)) {
			contact.addIm(new Contact.ContactHolder.ContactIm(value, typeId));
		} else if (qName.equalsIgnoreCase(Contact.TAG_EVENT)) {
			contact.addEvent(new Contact.ContactHolder.ContactEvent(value, typeId));
		} else if (qName.equalsIgnoreCase(Contact.TAG_NOTES)) {
			contact.setNotes(value);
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
