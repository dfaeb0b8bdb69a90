package lg.uboxtools.docviewer.util.log;

import android.util.Log;

/**
 * 문서뷰어/스크랩 로그. 디버그 설정(히든 메뉴, 백업 설정의 "debug")이 켜져 있을 때만 출력한다.
 */
public class LogUtil {
	private static final String TAG = "UBoxTools";

	private static boolean mDebug = false;

	public static void setDebug(boolean isDebug) {
		mDebug = isDebug;
	}

	/**
	 * @return 1 : 로그 출력, 0 : 출력 안 함
	 */
	public static int getDebug() {
		return mDebug ? 1 : 0;
	}

	public static void d(String log) {
		if (mDebug)
			Log.d(TAG, log);
	}

	public static void i(String log) {
		if (mDebug)
			Log.i(TAG, log);
	}

	public static void e(String log) {
		if (mDebug)
			Log.e(TAG, log);
	}
}
