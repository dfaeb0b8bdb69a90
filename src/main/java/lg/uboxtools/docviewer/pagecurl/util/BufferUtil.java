/*
 * Copies Java arrays into direct buffers in native byte order, positioned at 0 and ready to read,
 * as native graphics calls expect.
 */
package lg.uboxtools.docviewer.pagecurl.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BufferUtil {
	public static FloatBuffer createFloatBuffer(float[] fa)
	{
		FloatBuffer fBuffer = null;
		// A null or empty array yields null rather than an empty buffer, so callers must check for
		// null.
		if(fa != null && fa.length > 0)
		{
			// Four bytes per float: an array of 6 floats allocates 24 bytes.
			ByteBuffer vbb = ByteBuffer.allocateDirect(fa.length * 4);
			vbb.order(ByteOrder.nativeOrder());
			fBuffer = vbb.asFloatBuffer();
			fBuffer.put(fa);
			((Buffer) fBuffer).position(0);
		}

		return fBuffer;
	}
	
	public static ByteBuffer createByteBuffer(byte[] ba)
	{
		ByteBuffer bBuffer = null;
		if(ba != null && ba.length > 0)
		{
			bBuffer = ByteBuffer.allocateDirect(ba.length);
			bBuffer.put(ba);
			((Buffer) bBuffer).position(0);
		}
		
		return bBuffer;
	}
}
