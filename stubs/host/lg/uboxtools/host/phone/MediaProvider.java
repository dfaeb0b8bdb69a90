/*
 * Host stand-in (test and start class path only, not part of the app): the phone's media store
 * (authority media) for external/images/media[/#], external/video/media[/#], external/audio/media[/#]
 * and external/file[/#], all in one files table told apart by media_type (1 image, 2 audio, 3 video),
 * as the phone keeps them. Robolectric's own media provider answers every media uri with all rows and
 * lacks the scan_file call that MediaScannerConnection makes: here a scanned file is added to the store
 * and its content URI answered, and a row's URI opens the file its _data names.
 */
package lg.uboxtools.host.phone;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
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

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		File file = arg == null ? null : new File(arg);
		String mime = file == null ? null
				: MimeTypeMap.getSingleton().getMimeTypeFromExtension(arg.substring(arg.lastIndexOf('.') + 1).toLowerCase());
		if (!"scan_file".equals(method) || !file.isFile() || mime == null)
			return out;
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getPath());
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
		values.put(MediaStore.MediaColumns.SIZE, file.length());
		values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
		Uri uri = insert(mime.startsWith("image/") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
				: mime.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
				: mime.startsWith("audio/") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
				: MediaStore.Files.getContentUri("external"), values);
		out.putParcelable(Intent.EXTRA_STREAM, uri);
		return out;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Cursor c = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
		try {
			if (c == null || !c.moveToFirst())
				throw new FileNotFoundException(String.valueOf(uri));
			return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
		} finally {
			if (c != null)
				c.close();
		}
	}
}
