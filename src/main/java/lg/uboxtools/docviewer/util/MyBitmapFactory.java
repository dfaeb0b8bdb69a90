/*
 * Decodes an entire byte array into a Bitmap through the inherited BitmapFactory method, returning
 * null rather than propagating an OutOfMemoryError.
 */
package lg.uboxtools.docviewer.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class MyBitmapFactory extends BitmapFactory {
	
	public static Bitmap decodeByteArray (byte[] data) {
		Bitmap bm = null;
		int offset = 0;
		// The whole array is decoded, from offset 0 to its length.
		int length = data.length;
		
		try {
			bm = decodeByteArray (data, offset, length);
		} catch ( OutOfMemoryError e ) {
			// OOM이 발생할 경우 그냥 null을 반환한다.
			bm = null;
		}
		return bm;
	}
}
