/*
 * Host stand-in (test and start class path only, not part of the app): the phone's browser
 * bookmark provider (authority com.android.browser) for bookmarks[/#]. A bookmark inserted with
 * only a title and url is a plain, not deleted bookmark of no account.
 */
package lg.uboxtools.host.phone;

import android.net.Uri;

public class BrowserProvider extends PhoneProvider {
	@Override
	protected String[] schema() {
		return new String[]{
			"CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT,"
					+ " folder INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, account_name TEXT, account_type TEXT)"
		};
	}

	@Override
	protected String[] route(Uri uri) {
		return "bookmarks".equals(uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0)) ? table("bookmarks", uri, "_id") : null;
	}
}
