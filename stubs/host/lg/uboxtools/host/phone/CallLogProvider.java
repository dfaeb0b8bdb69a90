/*
 * Host stand-in (test and start class path only, not part of the app): the phone's call log
 * provider (authority call_log) for calls[/#].
 */
package lg.uboxtools.host.phone;

import android.net.Uri;

public class CallLogProvider extends PhoneProvider {
	@Override
	protected String[] schema() {
		return new String[]{
			"CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER, duration INTEGER,"
					+ " type INTEGER, new INTEGER DEFAULT 1, name TEXT, numbertype INTEGER, numberlabel TEXT,"
					+ " is_read INTEGER DEFAULT 0)"
		};
	}

	@Override
	protected String[] route(Uri uri) {
		return "calls".equals(uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0)) ? table("calls", uri, "_id") : null;
	}
}
