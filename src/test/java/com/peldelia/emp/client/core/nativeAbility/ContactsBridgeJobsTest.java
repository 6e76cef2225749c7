/*
 * Drives the page's contactsBridge under Robolectric and checks what saveContact writes and what
 * findAll and findByName hand back as JSON. The contacts database is the in-memory provider
 * registered in page(). Each test opens a page and calls the bridge from JavaScript with a
 * callback built from FIND, which stores the stringified list under a context key. The test then
 * awaits that key and compares the result with fastjson. The second test seeds raw contacts and
 * data rows directly through the content resolver with contact, data and values, so the bridge's
 * reading is checked apart from its writing.
 */
package com.peldelia.emp.client.core.nativeAbility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.ContactsContract;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.start.Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsBridgeJobsTest {

	/**
	 * JavaScript callback passed as funcId; %s is the context key the list is stored under, so
	 * awaiting that key yields the JSON array the bridge gave the page.
	 */
	private static final String FIND = "function (list) { empBridge.setContextValue('%s', JSON.stringify(list)); }";

	private static Client page() throws Exception {
		// The provider is registered before the page opens because the bridge queries
		// ContactsContract.AUTHORITY; Robolectric creates the provider here, and its onCreate
		// builds the tables.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		return Client.open("Emp.page = new Emp.Page({layout: 'VBox'}); Emp.page.render();");
	}

	@Test
	public void aSavedContactIsFoundWithAllItsFields() throws Exception {
		Client client = page();
		String contact = "{phone: {phone0: '13800000001', phone1: '010-6000'}, email: {email0: 'wei@example.com'},"
				+ " firstName: 'Wei', lastName: 'Zhang', birthday: '1990-05-01', companyName: 'Acme', departmentName: 'R&D',"
				+ " jobTitle: 'Engineer', note: 'met at the fair', nickName: 'Xiao Wei'}";
		// findAll is only requested from the savedSuccess event, so the list is read after the
		// save has completed rather than alongside it.
		client.js("Emp.on('savedSuccess', function () { Emp.bridge('contactsBridge', 'findAll', {funcId: "
				+ String.format(FIND, "all") + "}); });"
				+ "Emp.bridge('contactsBridge', 'saveContact', {funcId: 'saved', contact: " + contact + "});");
		JSONArray all = JSON.parseArray(client.await("all", 2000));
		assertEquals(1, all.size());
		// The round trip must give back exactly the object saved: each field saveContact writes
		// has to come back under the same key with the same value, and no extra key may appear.
		assertEquals(JSON.parseObject(contact), all.getJSONObject(0));
	}

	@Test
	public void deviceContactsAreListedByNameAndMapOnlyWhatTheyHave() throws Exception {
		Client client = page();
		long wei = contact("Wei", "Zhang");
		// Phone row of type 2; the expected object holds only the number as phone0, so the type is
		// not handed back.
		data(wei, "phone_v2", "data1", "13800000001", "data2", 2);
		// Email row with no address; the expected email map has only email0, so the bridge skips
		// this row and numbers the next one from zero.
		data(wei, "email_v2", "data1", null);
		data(wei, "email_v2", "data1", "wei@example.com");
		// Two event rows of types 3 and 1, which ContactsContract defines as birthday and
		// anniversary; only the type 3 date may become the birthday field.
		data(wei, "contact_event", "data1", "1990-05-01", "data2", 3);
		data(wei, "contact_event", "data1", "2000-01-01", "data2", 1);
		data(wei, "organization", "data1", "Acme", "data5", "R&D", "data6", "Engineer");
		long anna = contact("Anna", "Li");
		data(anna, "nickname", "data1", "Ann");
		data(anna, "note", "data1", "no phone");
		client.js("Emp.bridge('contactsBridge', 'findAll', {funcId: " + String.format(FIND, "all") + "});"
				+ "Emp.bridge('contactsBridge', 'findByName', {name: 'We', funcId: " + String.format(FIND, "we") + "});");
		JSONArray all = JSON.parseArray(client.await("all", 2000));
		// Both seeded contacts are listed, and the one whose name starts with A comes first
		// because the provider's sort_key is the "given family" string.
		assertEquals(2, all.size());
		JSONObject first = all.getJSONObject(0);
		assertEquals("Anna", first.getString("firstName"));
		// A contact with no phone rows has no phone key at all, while email is present as an empty
		// object, so the two kinds are mapped differently when empty.
		assertNull(first.get("phone"));
		assertEquals(new JSONObject(), first.getJSONObject("email"));
		assertEquals("Ann", first.getString("nickName"));
		assertEquals("no phone", first.getString("note"));
		JSONArray we = JSON.parseArray(client.await("we", 2000));
		// The name fragment "We" matches one contact only; its expected object has no note or
		// nickName because no rows hold them for that contact.
		assertEquals(1, we.size());
		assertEquals(JSON.parseObject("{phone: {phone0: '13800000001'}, email: {email0: 'wei@example.com'}, firstName: 'Wei',"
				+ " lastName: 'Zhang', birthday: '1990-05-01', companyName: 'Acme', departmentName: 'R&D', jobTitle: 'Engineer'}"),
				we.getJSONObject(0));
	}

	/**
	 * Inserts a raw contact with a null account_name plus a name row with given in data2 and
	 * family in data3. The returned raw contact id is also the contact id, because the provider's
	 * views make one contact per raw contact.
	 */
	private static long contact(String given, String family) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values("account_name", null)));
		data(id, "name", "data2", given, "data3", family);
		return id;
	}

	/**
	 * Adds one data row of mimetype vnd.android.cursor.item/<kind> to the raw contact, with its
	 * own columns given as name and value pairs.
	 */
	private static void data(long rawContactId, String kind, Object... columnsAndValues) {
		ContentValues values = values(columnsAndValues);
		values.put("raw_contact_id", rawContactId);
		values.put("mimetype", "vnd.android.cursor.item/" + kind);
		RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
	}

	/**
	 * Reads the arguments as alternating column and value, so their count must be even; each value
	 * is stored as its toString or as null. For example ("data1", "x", "data2", 2) gives data1 "x"
	 * and data2 "2".
	 */
	private static ContentValues values(Object... columnsAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			Object value = columnsAndValues[i + 1];
			values.put((String) columnsAndValues[i], value == null ? null : value.toString());
		}
		return values;
	}
}
