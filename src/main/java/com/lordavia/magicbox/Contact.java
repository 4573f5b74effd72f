package com.lordavia.magicbox;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Reads every row of the contacts Data table and writes one Contact element per raw contact under
 * a Contacts root into contacts.xml. The rows are grouped by raw_contact_id in Java, so the
 * provider's sort order only decides the order of the Contact elements.
 *
 * Layout written (every string is element text, every type is a typeId attribute):
 * <pre>
 * Contacts
 *   Contact
 *     Name
 *     Phone typeId            text: number
 *     Email typeId            text: address
 *     Address typeId
 *       Street, PoBox, City, State, Pincode, Country
 *     Organization typeId
 *       Company, Title
 *     Im typeId               text: handle
 *     Event typeId            text: start date
 *     Notes
 * </pre>
 * Name and Notes appear exactly once per Contact; the other elements once per row of their kind.
 */
public class Contact extends WriterXml {

	public static final String TAG_CONTACTS = "Contacts";
	public static final String TAG_CONTACT = "Contact";
	public static final String TAG_NAME = "Name";
	public static final String TAG_PHONE = "Phone";
	public static final String TAG_EMAIL = "Email";
	public static final String TAG_ADDRESS = "Address";
	public static final String TAG_STREET = "Street";
	public static final String TAG_PO_BOX = "PoBox";
	public static final String TAG_CITY = "City";
	public static final String TAG_STATE = "State";
	public static final String TAG_PINCODE = "Pincode";
	public static final String TAG_COUNTRY = "Country";
	public static final String TAG_ORGANIZATION = "Organization";
	public static final String TAG_COMPANY = "Company";
	public static final String TAG_TITLE = "Title";
	public static final String TAG_IM = "Im";
	public static final String TAG_EVENT = "Event";
	public static final String TAG_NOTES = "Notes";
	public static final String ATTR_TYPE_ID = "typeId";

	private Context context;

	public Contact(Context context) {
		this.context = context;
		file = new File(new File(CommonTasks.collectDir), "contacts.xml");
	}

	public Contact(Context context, File dir) {
		this.context = context;
		file = new File(dir, "contacts.xml");
	}

	/**
	 * Appends one Contact element holding every field of the holder.
	 */
	private void addDomData(ContactHolder contact) {
		Element contactElement = doc.createElement(TAG_CONTACT);
		rootElement.appendChild(contactElement);

		addTextElement(contactElement, TAG_NAME, contact.getName());

		for (ContactHolder.ContactPhone phone : contact.getPhone()) {
			Element e = addTextElement(contactElement, TAG_PHONE, phone.getPhone());
			e.setAttribute(ATTR_TYPE_ID, Integer.toString(phone.getTypeId()));
		}
		for (ContactHolder.ContactEmail email : contact.getEmail()) {
			Element e = addTextElement(contactElement, TAG_EMAIL, email.getEmail());
			e.setAttribute(ATTR_TYPE_ID, Integer.toString(email.getTypeId()));
		}
		for (ContactHolder.ContactAddress address : contact.getAddress()) {
			Element e = doc.createElement(TAG_ADDRESS);
			e.setAttribute(ATTR_TYPE_ID, Integer.toString(address.getTypeId()));
			contactElement.appendChild(e);
			addTextElement(e, TAG_STREET, address.getStreet());
			addTextElement(e, TAG_PO_BOX, address.getPoBox());
			addTextElement(e, TAG_CITY, address.getCity());
			addTextElement(e, TAG_STATE, address.getState());
			addTextElement(e, TAG_PINCODE, address.getPincode());
			addTextElement(e, TAG_COUNTRY, address.getCountry());
		}
		for (ContactHolder.ContactOrganization org : contact.getOrganization()) {
			Element e = doc.createElement(TAG_ORGANIZATION);
			e.setAttribute(ATTR_TYPE_ID, Integer.toString(org.getTypeId()));
			contactElement.appendChild(e);
			addTextElement(e, TAG_COMPANY, org.getName());
			addTextElement(e, TAG_TITLE, org.getTitle());
		}
		for (ContactHolder.ContactIm im : contact.getIm()) {
			Element e = addTextElement(contactElement, TAG_IM, im.getIm());
			e.setAttribute(ATTR_TYPE_ID, Integer.toString(im.getTypeId()));
		}
		for (ContactHolder.ContactEvent event : contact.getEvent()) {
			Element e = addTextElement(contactElement, TAG_EVENT, event.getDate());
			e.setAttribute(ATTR_TYPE_ID, Integer.toString(event.getTypeId()));
		}

		addTextElement(contactElement, TAG_NOTES, contact.getNotes());
	}

	/**
	 * Strings go into element text rather than attributes, so line breaks in notes and addresses
	 * survive the round trip. A null string is written as empty text.
	 */
	private Element addTextElement(Element parent, String name, String value) {
		Element e = doc.createElement(name);
		e.appendChild(doc.createTextNode(value == null ? "" : value));
		parent.appendChild(e);
		return e;
	}

	/**
	 * Queries the Data table once, collects the rows into one holder per raw contact id and then
	 * writes them all. A null cursor still writes a file with an empty Contacts root. An exception
	 * in one row skips only that row.
	 */
	public void readContacts() {
		startDomDocument(TAG_CONTACTS);
		ContentResolver cr = context.getContentResolver();
		String[] projection = new String[] { ContactsContract.Data.RAW_CONTACT_ID,
				ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1,
				ContactsContract.Data.DATA2, ContactsContract.Data.DATA4,
				ContactsContract.Data.DATA5, ContactsContract.Data.DATA7,
				ContactsContract.Data.DATA8, ContactsContract.Data.DATA9,
				ContactsContract.Data.DATA10 };
		Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, projection, null, null,
				ContactsContract.Data.RAW_CONTACT_ID);
		// Keyed by the id as text, so ids stored as integers and as strings group the same way.
		LinkedHashMap<String, ContactHolder> contacts = new LinkedHashMap<String, ContactHolder>();
		if (cursor != null) {
			try {
				Log.d(TAG, "Total data rows found " + cursor.getCount());
				while (cursor.moveToNext()) {
					try {
						String rawContactId = getString(cursor, ContactsContract.Data.RAW_CONTACT_ID);
						ContactHolder contact = contacts.get(rawContactId);
						if (contact == null) {
							contact = new ContactHolder();
							contacts.put(rawContactId, contact);
						}
						addRow(cursor, contact);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} finally {
				cursor.close();
			}
		}
		for (ContactHolder contact : contacts.values()) {
			addDomData(contact);
		}
		endDomDocument("Contact info collection completed successfully");
	}

	/**
	 * Copies one Data row into the holder according to its MIME type. Rows of any other MIME type
	 * (photos, groups, websites, ...) are ignored. Im is deprecated from API 31 but is still the
	 * kind the restore writes.
	 */
	@SuppressWarnings("deprecation")
	private void addRow(Cursor cursor, ContactHolder contact) {
		String mimeType = getString(cursor, ContactsContract.Data.MIMETYPE);
		if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
			// The first non-empty name wins; a raw contact normally has only one name row.
			if (contact.getName().length() == 0) {
				contact.setName(getString(cursor, StructuredName.DISPLAY_NAME));
			}
		} else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
			contact.addPhone(new ContactHolder.ContactPhone(
					getString(cursor, Phone.NUMBER),
					getInt(cursor, Phone.TYPE)));
		} else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
			contact.addEmail(new ContactHolder.ContactEmail(
					getString(cursor, Email.DATA),
					getInt(cursor, Email.TYPE)));
		} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
			contact.addAddress(new ContactHolder.ContactAddress(
					getString(cursor, StructuredPostal.STREET),
					getString(cursor, StructuredPostal.POBOX),
					getString(cursor, StructuredPostal.CITY),
					getString(cursor, StructuredPostal.REGION),
					getString(cursor, StructuredPostal.POSTCODE),
					getString(cursor, StructuredPostal.COUNTRY),
					getInt(cursor, StructuredPostal.TYPE)));
		} else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
			contact.addOrganization(new ContactHolder.ContactOrganization(
					getString(cursor, Organization.COMPANY),
					getString(cursor, Organization.TITLE),
					getInt(cursor, Organization.TYPE)));
		} else if (Im.CONTENT_ITEM_TYPE.equals(mimeType)) {
			contact.addIm(new ContactHolder.ContactIm(
					getString(cursor, Im.DATA),
					getInt(cursor, Im.TYPE)));
		} else if (Event.CONTENT_ITEM_TYPE.equals(mimeType)) {
			contact.addEvent(new ContactHolder.ContactEvent(
					getString(cursor, Event.START_DATE),
					getInt(cursor, Event.TYPE)));
		} else if (Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
			// The restore writes a single note, so several note rows are joined line by line.
			String note = getString(cursor, Note.NOTE);
			if (contact.getNotes().length() == 0) {
				contact.setNotes(note);
			} else if (note.length() > 0) {
				contact.setNotes(contact.getNotes() + "\n" + note);
			}
		}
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
	private static int getInt(Cursor cursor, String column) {
		String value = getString(cursor, column).trim();
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {}
		try {
			return (int) Double.parseDouble(value);
		} catch (NumberFormatException e) {}
		return 0;
	}

	/**
	 * One raw contact. Strings are never null: they start as "" and setters turn null into "".
	 */
	public static class ContactHolder {
		private String name;
		private String notes;
		private List<ContactPhone> phone;
		private List<ContactEmail> email;
		private List<ContactAddress> address;
		private List<ContactOrganization> organization;
		private List<ContactIm> im;
		private List<ContactEvent> event;

		public ContactHolder() {
			name = "";
			notes = "";
			phone = new ArrayList<ContactPhone>();
			email = new ArrayList<ContactEmail>();
			address = new ArrayList<ContactAddress>();
			organization = new ArrayList<ContactOrganization>();
			im = new ArrayList<ContactIm>();
			event = new ArrayList<ContactEvent>();
		}

		public boolean hasPhoneNumber() {
			return phone.size() > 0;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name == null ? "" : name;
		}

		public String getNotes() {
			return notes;
		}

		public void setNotes(String notes) {
			this.notes = notes == null ? "" : notes;
		}

		public List<ContactPhone> getPhone() {
			return phone;
		}

		public void addPhone(ContactPhone phone) {
			this.phone.add(phone);
		}

		public List<ContactEmail> getEmail() {
			return email;
		}

		public void addEmail(ContactEmail email) {
			this.email.add(email);
		}

		public List<ContactAddress> getAddress() {
			return address;
		}

		public void addAddress(ContactAddress address) {
			this.address.add(address);
		}

		public List<ContactOrganization> getOrganization() {
			return organization;
		}

		public void addOrganization(ContactOrganization organization) {
			this.organization.add(organization);
		}

		public List<ContactIm> getIm() {
			return im;
		}

		public void addIm(ContactIm im) {
			this.im.add(im);
		}

		public List<ContactEvent> getEvent() {
			return event;
		}

		public void addEvent(ContactEvent event) {
			this.event.add(event);
		}

		private static String nonNull(String value) {
			return value == null ? "" : value;
		}

		public static class ContactPhone {
			private String phone;
			private int typeId;

			public ContactPhone(String phone, int typeId) {
				this.phone = nonNull(phone);
				this.typeId = typeId;
			}

			public String getPhone() {
				return phone;
			}

			public int getTypeId() {
				return typeId;
			}
		}

		public static class ContactEmail {
			private String email;
			private int typeId;

			public ContactEmail(String email, int typeId) {
				this.email = nonNull(email);
				this.typeId = typeId;
			}

			public String getEmail() {
				return email;
			}

			public int getTypeId() {
				return typeId;
			}
		}

		/**
		 * State is the provider's REGION column and pincode its POSTCODE column.
		 */
		public static class ContactAddress {
			private String street;
			private String poBox;
			private String city;
			private String state;
			private String pincode;
			private String country;
			private int typeId;

			public ContactAddress(String street, String poBox, String city, String state,
					String pincode, String country, int typeId) {
				this.street = nonNull(street);
				this.poBox = nonNull(poBox);
				this.city = nonNull(city);
				this.state = nonNull(state);
				this.pincode = nonNull(pincode);
				this.country = nonNull(country);
				this.typeId = typeId;
			}

			public String getStreet() {
				return street;
			}

			public String getPoBox() {
				return poBox;
			}

			public String getCity() {
				return city;
			}

			public String getState() {
				return state;
			}

			public String getPincode() {
				return pincode;
			}

			public String getCountry() {
				return country;
			}

			public int getTypeId() {
				return typeId;
			}
		}

		/**
		 * Name is the provider's COMPANY column.
		 */
		public static class ContactOrganization {
			private String name;
			private String title;
			private int typeId;

			public ContactOrganization(String name, String title, int typeId) {
				this.name = nonNull(name);
				this.title = nonNull(title);
				this.typeId = typeId;
			}

			public String getName() {
				return name;
			}

			public String getTitle() {
				return title;
			}

			public int getTypeId() {
				return typeId;
			}
		}

		public static class ContactIm {
			private String im;
			private int typeId;

			public ContactIm(String im, int typeId) {
				this.im = nonNull(im);
				this.typeId = typeId;
			}

			public String getIm() {
				return im;
			}

			public int getTypeId() {
				return typeId;
			}
		}

		/**
		 * Date is the provider's START_DATE text, kept as written (e.g. "1990-05-17" or "--05-17").
		 */
		public static class ContactEvent {
			private String date;
			private int typeId;

			public ContactEvent(String date, int typeId) {
				this.date = nonNull(date);
				this.typeId = typeId;
			}

			public String getDate() {
				return date;
			}

			public int getTypeId() {
				return typeId;
			}
		}
	}

}
