/*
 * Wraps a media scanner connection for one context and turns its callbacks into broadcasts:
 * connecting sends one action, and each finished scan sends the other. scanFile is only valid
 * while the connection is up, so callers connect first, can wait for the connected broadcast
 * before scanning, and disconnect when done.
 */
package lg.uboxtools.backup.common;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import lg.uboxtools.docviewer.util.log.LogUtil;

public class CommonMediaScanner {

	public static final String ACTION_MEDIA_SCANNER_CONNECTED = "lg.uboxtools.backup.MEDIA_SCANNER_CONNECTED";
	public static final String ACTION_MEDIA_SCAN_COMPLETED = "lg.uboxtools.backup.ACTION_MEDIA_SCAN_COMPLETED";

	private Context mContext;

	private MediaScannerConnection mMSC;

	private MediaScannerConnection.MediaScannerConnectionClient mmMSCClient = new MediaScannerConnection.MediaScannerConnectionClient() {

		@Override
		public void onMediaScannerConnected() {
			LogUtil.d("");
			Intent i = new Intent(ACTION_MEDIA_SCANNER_CONNECTED);
			mContext.sendBroadcast(i);
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			LogUtil.d("");
			// The broadcast carries neither the path nor the URI, so receivers learn only that
			// some scan finished.
			Intent i = new Intent(ACTION_MEDIA_SCAN_COMPLETED);
			mContext.sendBroadcast(i);
		}
	};

	public CommonMediaScanner(Context context) {
		mContext = context;
		mMSC = new MediaScannerConnection(mContext, mmMSCClient);
	}

	public void connect() {
		mMSC.connect();
	}
	
	public void disconnect() {
		mMSC.disconnect();
	}

	public boolean isConnected(){
		return mMSC.isConnected();
	}
	
	public void scanFile(String path, String mimeType) {
		mMSC.scanFile(path, mimeType);
	}

}
