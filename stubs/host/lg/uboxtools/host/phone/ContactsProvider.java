/*
 * Host stand-in (test and start class path only, not part of the app): the phone's contacts
 * provider (authority com.android.contacts) for raw_contacts[/#] and data[/#]. Each raw contact is
 * its own contact (contact_id = _id); deleting a raw contact deletes its data rows. Data columns
 * take text, numbers and the photo's bytes (data15) as given.
 */
package lg.uboxtools.host.phone;

import android.net.Uri;

public class ContactsProvider extends PhoneProvider {
	@Override
	protected String[] schema() {
		StringBuilder data = new StringBuilder();
		for (int i = 1; i <= 15; i++) {
			data.append(", data").append(i);
		}
		return new String[]{
			"CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_name TEXT,"
					+ " account_type TEXT, starred INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0)",
			"CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
					+ " is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0" + data + ")",
			"CREATE TRIGGER raw_contact_added AFTER INSERT ON raw_contacts BEGIN"
					+ " UPDATE raw_contacts SET contact_id = NEW._id WHERE _id = NEW._id; END",
			"CREATE TRIGGER raw_contact_deleted AFTER DELETE ON raw_contacts BEGIN"
					+ " DELETE FROM data WHERE raw_contact_id = OLD._id; END"
		};
	}

	@Override
	protected String[] route(Uri uri) {
		String first = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
		return first.equals("raw_contacts") || first.equals("data") ? table(first, uri, "_id") : null;
	}
}
