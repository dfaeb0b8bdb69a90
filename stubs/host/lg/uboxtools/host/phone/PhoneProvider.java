/*
 * Host stand-in (test and start class path only, not part of the app): the common part of the
 * phone's own content providers (contacts, call log, messages, calendar, browser bookmarks), which
 * Robolectric does not have. Each subclass keeps its tables in an in-memory SQLite database and
 * answers the URIs the phone answers; PhoneData.install() registers them all.
 */
package lg.uboxtools.host.phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class PhoneProvider extends ContentProvider {
	protected SQLiteDatabase db;

	/** CREATE TABLE and CREATE TRIGGER statements of the provider's tables. */
	protected abstract String[] schema();

	/**
	 * What a uri stands for: {table, column, value}, where the column and value come from the
	 * uri's path (e.g. content://mms/5/addr is {addr, msg_id, 5}) or are null; null for a uri the
	 * phone does not answer.
	 */
	protected abstract String[] route(Uri uri);

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String sql : schema()) {
			db.execSQL(sql);
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		String[] r = route(uri);
		return r == null ? null : db.query(r[0], projection, where(r, selection), args(r, args), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String[] r = route(uri);
		if (r == null) {
			return null;
		}
		ContentValues row = new ContentValues(values);
		if (r[1] != null) {
			row.put(r[1], r[2]);
		}
		long id = db.insert(r[0], "_id", row);
		return id < 0 ? null : ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		String[] r = route(uri);
		return r == null ? 0 : db.update(r[0], values, where(r, selection), args(r, args));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		String[] r = route(uri);
		return r == null ? 0 : db.delete(r[0], where(r, selection), args(r, args));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** A route for a table uri, with the row id when the path ends in one. */
	protected static String[] table(String table, Uri uri, String idColumn) {
		String last = uri.getLastPathSegment();
		return last != null && last.matches("\\d+") ? new String[]{table, idColumn, last} : new String[]{table, null, null};
	}

	private static String where(String[] r, String selection) {
		if (r[1] == null) {
			return selection;
		}
		return r[1] + " = ?" + (selection == null ? "" : " AND (" + selection + ")");
	}

	private static String[] args(String[] r, String[] args) {
		if (r[1] == null) {
			return args;
		}
		ArrayList<String> all = new ArrayList<String>();
		all.add(r[2]);
		if (args != null) {
			all.addAll(Arrays.asList(args));
		}
		return all.toArray(new String[0]);
	}
}
