/*
 * Serves the contacts authority from an in-memory SQLite database built in onCreate, so the bridge
 * can insert and query rows through the ordinary content resolver. An insert goes straight into
 * the table named by the URI's first path segment. A query on /contacts reads the contacts view,
 * and any other path reads data_view, with /data/phones and /data/emails narrowed to their
 * mimetype. Updates and deletes throw UnsupportedOperationException.
 */
package com.peldelia.emp.client.core.nativeAbility;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The device's contacts provider (authority com.android.contacts), which Robolectric does not ship, for the
 * tables ContactsBridge reads and writes: raw_contacts, data (data/phones, data/emails) and contacts, one contact
 * per raw contact, its display and sort name "given family" as a device makes it for a Latin name.
 */
public class ContactsProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// A null path makes SQLiteDatabase.create open an in-memory database, so rows last only as
		// long as this provider instance.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_name, account_type)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype,"
				+ " data1, data2, data3, data4, data5, data6, data7, data8, data9, data10)");
		// contact_id is just raw_contact_id, which makes each raw contact its own contact for
		// queries on the data paths.
		db.execSQL("CREATE VIEW data_view AS SELECT *, raw_contact_id AS contact_id FROM data");
		// The LEFT JOIN keeps a raw contact that has no name row, with a null name. trim drops the
		// space left by a missing part, so family "Li" alone gives "Li". The same string serves as
		// display_name and sort_key, and has_phone_number is 1 when any phone_v2 row exists.
		db.execSQL("CREATE VIEW contacts AS SELECT _id, name AS display_name, name AS sort_key,"
				+ " EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id"
				+ " AND mimetype = 'vnd.android.cursor.item/phone_v2') AS has_phone_number"
				+ " FROM raw_contacts r LEFT JOIN (SELECT raw_contact_id, trim(ifnull(data2, '') || ' ' || ifnull(data3, ''))"
				+ " AS name FROM data WHERE mimetype = 'vnd.android.cursor.item/name') ON raw_contact_id = r._id");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		String path = uri.getPath();
		if (path.equals("/contacts")) {
			return db.query("contacts", projection, selection, args, null, null, sortOrder);
		}
		String kind = path.equals("/data/phones") ? "phone_v2" : path.equals("/data/emails") ? "email_v2" : null;
		if (kind != null) {
			// The caller's selection is wrapped in parentheses after the mimetype test so an OR
			// inside it cannot widen the filter; args keep their positions because the added test
			// has no placeholders.
			selection = "mimetype = 'vnd.android.cursor.item/" + kind + "'" + (selection == null ? "" : " AND (" + selection + ")");
		}
		return db.query("data_view", projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The table is the URI's first path segment, raw_contacts or data, and the new row id is
		// appended so ContentUris.parseId can read it back.
		return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
