/*
 * Host stand-in (test and start class path only, not part of the app): the phone's media provider
 * (authority media). Robolectric's own FakeMediaProvider keeps the media store; this adds the
 * scan_file call that MediaScannerConnection makes, which the fake lacks: the scanned file is put
 * into the store (images under images/media, others under file) and its content URI is answered.
 */
package lg.uboxtools.host.phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.robolectric.fakes.FakeMediaProvider;

public class MediaProvider extends ContentProvider {
	private final ContentProvider store = new FakeMediaProvider();

	@Override
	public boolean onCreate() {
		store.attachInfo(getContext(), null);
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method))
			return store.call(method, arg, extras);
		Bundle out = new Bundle();
		File file = new File(arg);
		String ext = arg.substring(arg.lastIndexOf('.') + 1).toLowerCase();
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		if (!file.isFile() || mime == null)
			return out;
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
		Uri uri = store.insert(mime.startsWith("image/") ? MediaStore.Images.Media.getContentUri("external")
				: MediaStore.Files.getContentUri("external"), values);
		try (InputStream in = new FileInputStream(file);
				OutputStream o = new ParcelFileDescriptor.AutoCloseOutputStream(store.openFile(uri, "w"))) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; )
				o.write(buf, 0, n);
		} catch (IOException e) {
			return out;
		}
		out.putParcelable(Intent.EXTRA_STREAM, uri);
		return out;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return store.openFile(uri, mode);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return store.query(uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return store.getType(uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return store.insert(uri, values);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return store.delete(uri, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return store.update(uri, values, selection, selectionArgs);
	}
}
