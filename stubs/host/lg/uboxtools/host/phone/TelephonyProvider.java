/*
 * Host stand-in (test and start class path only, not part of the app): the phone's message
 * providers, one instance for the authorities sms, mms and mms-sms: sms[/#]; mms[/#] (pdu rows),
 * mms/#/addr, mms/addr, mms/part[/#], mms/#/part (insert answers content://mms/part/<id>);
 * mms-sms/threadID?recipient= (the recipient's thread, made on first use). Deleting a message
 * deletes its addr and part rows.
 */
package lg.uboxtools.host.phone;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

public class TelephonyProvider extends PhoneProvider {
	@Override
	protected String[] schema() {
		return new String[]{
			"CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT, person INTEGER,"
					+ " date INTEGER, protocol INTEGER, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER,"
					+ " reply_path_present INTEGER, subject TEXT, body TEXT, locked INTEGER DEFAULT 0)",
			"CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, date INTEGER, msg_box INTEGER,"
					+ " read INTEGER DEFAULT 0, sub TEXT, sub_cs INTEGER, ct_t TEXT, m_type INTEGER, locked INTEGER DEFAULT 0)",
			"CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, address TEXT, type INTEGER,"
					+ " charset INTEGER)",
			"CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, seq INTEGER DEFAULT 0, ct TEXT,"
					+ " name TEXT, chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER, ctt_t TEXT,"
					+ " text TEXT, _data TEXT)",
			"CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, recipient TEXT)",
			"CREATE TRIGGER pdu_deleted AFTER DELETE ON pdu BEGIN"
					+ " DELETE FROM addr WHERE msg_id = OLD._id; DELETE FROM part WHERE mid = OLD._id; END"
		};
	}

	@Override
	protected String[] route(Uri uri) {
		List<String> path = uri.getPathSegments();
		String authority = uri.getAuthority();
		if ("sms".equals(authority)) {
			return path.size() <= 1 ? table("sms", uri, "_id") : null;
		}
		if (!"mms".equals(authority)) {
			return null;
		}
		if (path.size() == 2 && path.get(1).matches("addr|part")) {
			return new String[]{path.get(1), path.get(1).equals("addr") ? "msg_id" : "mid", path.get(0)};
		}
		if (path.isEmpty() || path.get(0).matches("\\d+")) {
			return table("pdu", uri, "_id");
		}
		// Box paths such as mms/inbox give null here, unlike Android's provider, which answers
		// them with the messages of that box.
		return path.get(0).matches("addr|part") ? table(path.get(0), uri, "_id") : null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		if (!"threadID".equals(uri.getLastPathSegment())) {
			return super.query(uri, projection, selection, args, sortOrder);
		}
		String[] recipient = {String.valueOf(uri.getQueryParameter("recipient"))};
		Cursor c = db.query("threads", new String[]{"_id"}, "recipient = ?", recipient, null, null, null);
		if (c.getCount() == 0) {
			c.close();
			ContentValues thread = new ContentValues();
			thread.put("recipient", recipient[0]);
			db.insert("threads", null, thread);
			c = db.query("threads", new String[]{"_id"}, "recipient = ?", recipient, null, null, null);
		}
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri u = super.insert(uri, values);
		String[] r = route(uri);
		return u != null && r[0].equals("part") ? Uri.parse("content://mms/part/" + u.getLastPathSegment()) : u;
	}
}
