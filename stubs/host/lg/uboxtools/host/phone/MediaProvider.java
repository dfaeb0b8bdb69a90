/*
 * Host stand-in (test and start class path only, not part of the app): the phone's media store
 * (authority media) for external/images/media[/#], external/video/media[/#], external/audio/media[/#]
 * and external/file[/#], all in one files table told apart by media_type (1 image, 2 audio, 3 video),
 * as the phone keeps them. Robolectric's own media provider answers every media uri with all rows.
 */
package lg.uboxtools.host.phone;

import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class MediaProvider extends PhoneProvider {
	private static final String[] TYPES = {"file", "images", "audio", "video"};

	@Override
	protected String[] schema() {
		return new String[]{
			"CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, _size INTEGER,"
					+ " mime_type TEXT, title TEXT, date_added INTEGER, date_modified INTEGER, media_type INTEGER DEFAULT 0)"
		};
	}

	@Override
	protected String[] route(Uri uri) {
		List<String> path = uri.getPathSegments();
		int type = path.size() < 2 ? -1 : Arrays.asList(TYPES).indexOf(path.get(1));
		if (!"external".equals(path.isEmpty() ? null : path.get(0)) || type < 0)
			return null;
		String[] r = table("files", uri, "_id");
		return r[1] != null || type == 0 ? r : new String[]{"files", "media_type", String.valueOf(type)};
	}
}
