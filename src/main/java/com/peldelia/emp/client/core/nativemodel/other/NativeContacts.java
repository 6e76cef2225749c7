/*
 * Reads fields of one contact from Android's contacts provider through the ContentResolver given
 * at construction. Each method runs its own query filtered on the contact id and a data type,
 * walks every row, closes the cursor and returns what it kept, so the methods can be called in any
 * order. When several rows match, later rows replace earlier ones; phone numbers and emails are
 * the exception and are all collected.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import java.util.HashMap;

/**
 * type=2 1=家庭 2=移动 3=工作 4=传真（工作） 5=传真(家庭)
 */
public class NativeContacts {

	ContentResolver resolver;

	public NativeContacts(ContentResolver resolver) {
		this.resolver = resolver;
	}

	/**
	 * Only rows of type Event.TYPE_BIRTHDAY count. The last such row gives the START_DATE text,
	 * and null is returned when none matches.
	 */
	public String getBirthdayOfContact(int rawContactId) {
		Cursor c = resolver.query(Data.CONTENT_URI, null, Phone.CONTACT_ID
				+ "=? AND " + Data.MIMETYPE + "='vnd.android.cursor.item/contact_event'",
				new String[] { rawContactId + ""}, null);
		String birthday = null;
		c.moveToFirst();
		while (!c.isAfterLast()) {
			int type = c
					.getInt(c.getColumnIndex(Event.TYPE));
			if (type == Event.TYPE_BIRTHDAY) {
				birthday = c
						.getString(c.getColumnIndex(Event.START_DATE));

			}
			c.moveToNext();
		}
		c.close();
		return birthday;
	}
	
	/**
	 * Each non-null address is stored under "email" plus the count so far, so three rows give
	 * email0, email1 and email2; an empty map means no address. The id is joined into the
	 * selection text rather than passed as an argument.
	 */
	public HashMap<String,String> getEmailOfContact(int contanctId){
		HashMap<String, String> emails = new HashMap<String, String>(1);
		Cursor emailCursor = resolver.query(Email.CONTENT_URI, null,Email.CONTACT_ID + "=" + contanctId, null, null);
		emailCursor.moveToFirst();
		while (!emailCursor.isAfterLast()) {
			String email = emailCursor
					.getString(emailCursor.getColumnIndex(Email.DATA));
			if (email != null) {
				emails.put("email"+emails.size(), email);
			}
			emailCursor.moveToNext();
		}
		emailCursor.close();
		return emails;
	}
	
	/**
	 * Index 0 holds the given name and index 1 the family name. A null column keeps any value from
	 * an earlier row, and either slot stays null when no row has it.
	 */
	public String[] getFirstnameAndLastName(int rawContactId) {
		String[] names = new String[2];
		String where =Phone.CONTACT_ID + "=? AND " + Data.MIMETYPE
				+ "='vnd.android.cursor.item/name'";
		String[] whereParameters = new String[] { rawContactId + ""};
		Cursor namesCursor = resolver.query(Data.CONTENT_URI, new String[] {
				Data.CONTACT_ID, Note.NOTE, StructuredName.FAMILY_NAME,
				StructuredName.GIVEN_NAME, StructuredName.MIDDLE_NAME }, where,
				whereParameters, null);
		namesCursor.moveToFirst();
		while (!namesCursor.isAfterLast()) {
			String firstName = namesCursor
					.getString(namesCursor
							.getColumnIndex(StructuredName.GIVEN_NAME));
			String lastName = namesCursor
					.getString(namesCursor
							.getColumnIndex(StructuredName.FAMILY_NAME));
			if (firstName != null) {
				names[0] = firstName;
			}
			if(lastName !=null) {
				names[1] = lastName;
			}
			namesCursor.moveToNext();
		}
		namesCursor.close();
		return names;
	}

	/**
	 * The nickname is taken from every row without a null check, so the last row's value is
	 * returned even when it is null.
	 */
	public String getNicknameOfContact(int rawContactId) {
		String nickname = null;
		String where = Phone.CONTACT_ID
				+ "=? AND " + Data.MIMETYPE
				+ "='vnd.android.cursor.item/nickname'";

		String[] whereParameters = new String[] { rawContactId + ""};
		Cursor nickNames = resolver.query(Data.CONTENT_URI, new String[] {
				Data._ID, Nickname.NAME }, where, whereParameters, null);
		nickNames.moveToFirst();
		while (!nickNames.isAfterLast()) {
			nickname = nickNames
					.getString(nickNames
							.getColumnIndex(Nickname.NAME));
			nickNames.moveToNext();
		}
		nickNames.close();
		return nickname;
	}

	/**
	 * As with the nickname, the last row's NOTE value wins, and null comes back when no row
	 * matches.
	 */
	public String getNoteOfContact(int rawContactId) {
		String note = null;

		String where = Phone.CONTACT_ID + "=? AND "
				+ Data.MIMETYPE + "='vnd.android.cursor.item/note'";

		String[] whereParameters = new String[] { rawContactId + ""};

		Cursor notes = resolver.query(Data.CONTENT_URI, null, where,
				whereParameters, null);

		notes.moveToFirst();
		while (!notes.isAfterLast()) {
			note = notes.getString(
					notes.getColumnIndex(Note.NOTE));
			notes.moveToNext();
		}
		notes.close();
		return note;

	}

	/**
	 * Slots are 0 for the company from Organization.DATA, 1 for the department and 2 for the job
	 * description; null columns leave earlier values in place.
	 */
	public String[] getOrganizationOfContact(int rawContactId) {
		String[] organizations = new String[3];


		String where = Phone.CONTACT_ID + "=? AND "
				+ Data.MIMETYPE + "='vnd.android.cursor.item/organization'";

		String[] whereParameters = new String[] { rawContactId + "" };

		Cursor organizationCursor = resolver.query(Data.CONTENT_URI, null,
				where, whereParameters, null);

		organizationCursor.moveToFirst();
		while (!organizationCursor.isAfterLast()) {
			String company = organizationCursor
					.getString(organizationCursor
							.getColumnIndex(Organization.DATA));
			String jobDescription = organizationCursor
					.getString(organizationCursor
							.getColumnIndex(Organization.JOB_DESCRIPTION));
			String department = organizationCursor
					.getString(organizationCursor
							.getColumnIndex(Organization.DEPARTMENT));
			if (company != null) {
				organizations[0] = company;
			}
			if (jobDescription != null) {
				organizations[2] = jobDescription;
			}
			if (department != null) {
				organizations[1] = department;
			}
			organizationCursor.moveToNext();
		}
		organizationCursor.close();
		return organizations;
	}

	/**
	 * Keys are "phone" plus the count so far, such as phone0 and phone1; rows with a null number
	 * are skipped without using up a key.
	 */
	public HashMap<String,String> getPhoneOfContact(int contanctId){
		HashMap<String, String> phones = new HashMap<String, String>(1);
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + contanctId, null, null);
		phoneCursor.moveToFirst();
		while (!phoneCursor.isAfterLast()) {
			String phone = phoneCursor.getString(phoneCursor
					.getColumnIndex(Phone.NUMBER));
			if (phone != null) {
				phones.put("phone"+phones.size(), phone);
			}
			phoneCursor.moveToNext();
		}
		phoneCursor.close();
		return phones;
	}
}
