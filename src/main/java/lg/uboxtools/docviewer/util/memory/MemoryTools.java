package lg.uboxtools.docviewer.util.memory;

import android.content.Context;
import android.os.Environment;

/**
 * 크롭/캡처 이미지를 저장할 위치. 외부 저장소가 마운트되어 있으면 그곳, 아니면 앱 내부 저장소.
 */
public class MemoryTools {

	public static boolean IsExternalMemoryAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getExternalMemoryPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String getInternalMemoryPath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}
}
