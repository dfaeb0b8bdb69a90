package lg.uboxtools.docviewer.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PrefSetting{
	/**
	 * All values live in one private preferences file. Renaming this file leaves earlier saved
	 * values unread.
	 */
	static private final String SHARED_PREFS_NAME = "DOCVIEWER_SHARED_PREFS";

	public static final String DOCVIEWER_COACHING_GUIDE = "DOCVIEWER_COACHING_GUIDE";	
	public static final String PREF_DOC_HIDDEN_SERVER_REQUEST_PARAM = "PREF_DOC_HIDDEN_SERVER_REQUEST_PARAM";
	public static final String PREF_DOC_HIDDEN_SERVER = "PREF_DOC_HIDDEN_SERVER";
	/**
	 * The stored key is "SCREEN_ORIENTATION", not the constant name. Changing the string orphans
	 * values already saved.
	 */
	public static final String SCRAP_SCREEN_ORIENTATION = "SCREEN_ORIENTATION";
	
	public static final String DOCVIEWER_PAGE_EFFECT = "DOCVIEWER_PAGE_EFFECT";

	/**
	 * "host:port" 가 저장되어 있으면 백업 서버, UBox 서버, 문서 서버와 이미지 리사이즈 서버 대신 이 주소를 쓴다.
	 */
	public static final String PREF_SERVER_HOST = "PREF_SERVER_HOST";
	
	//==========================================================//
	// UBOX Tools 옵션 정보
	//==========================================================//
	/**
	 * UBOX Tools 에서 사용하는 사용자 정보
	 */
	public static final String UBOX_TOOLS_USER_ID = "PREF_UBOX_TOOLS_USER_ID";
	/**
	 * User, session and related values share the same file as the viewer options.
	 */
	public static final String UBOX_TOOLS_SESSION_ID = "PREF_UBOX_TOOLS_SESSION_ID";
	public static final String UBOX_TOOLS_SESSION_TYPE = "PREF_UBOX_TOOLS_SESSION_TYPE";
	public static final String UBOX_TOOLS_IMORYID = "PREF_UBOX_TOOLS_IMORYID";
	
	/*********************************************
	 * public function
	 *********************************************/

	/**
	 * PREF_SERVER_HOST 가 저장되어 있으면 그 값을, 없으면 코드의 서버 주소 host 를 돌려준다.
	 */
	static public String getServerHost(Context context, String host) {
		String value = getPrefValue(context, PREF_SERVER_HOST, (String) null);
		return (value == null || value.length() == 0) ? host : value;
	}

	/**
	 * Provides boolean value for given key.
	 */
	static public boolean getPrefValue(Context context, String prefKey,
			boolean defaultValue) {
		// With a null context nothing is read and the caller's default comes back unchanged. The
		// same holds for every getter below.
		if (context != null) {
			SharedPreferences preference = context.getSharedPreferences(
					SHARED_PREFS_NAME, Activity.MODE_PRIVATE);
			// SharedPreferences throws ClassCastException if the key was stored as another type.
			// Each key must always be read with the same overload it was written with.
			defaultValue = preference.getBoolean(prefKey, defaultValue);
		}
		return defaultValue;
	}

	/**
	 * Provides integer value for given key.
	 */
	static public int getPrefValue(Context context, String prefKey,
			int defaultValue) {
		if (context != null) {
			SharedPreferences preference = context.getSharedPreferences(
					SHARED_PREFS_NAME, Activity.MODE_PRIVATE);
			defaultValue = preference.getInt(prefKey, defaultValue);
		}
		return defaultValue;
	}

	/**
	 * Provides long value for given key.
	 */
	static public long getPrefValue(Context context, String prefKey,
			long defaultValue) {
		if (context != null) {
			SharedPreferences preference = context.getSharedPreferences(
					SHARED_PREFS_NAME, Activity.MODE_PRIVATE);
			defaultValue = preference.getLong(prefKey, defaultValue);
		}
		return defaultValue;
	}

	/**
	 * Provides float value for given key.
	 */
	static public float getPrefValue(Context context, String prefKey,
			float defaultValue) {
		if (context != null) {
			SharedPreferences preference = context.getSharedPreferences(
					SHARED_PREFS_NAME, Activity.MODE_PRIVATE);
			defaultValue = preference.getFloat(prefKey, defaultValue);
		}
		return defaultValue;
	}

	/**
	 * Provides string value for given key.
	 */
	static public String getPrefValue(Context context, String prefKey,
			String defaultValue) {
		if (context != null) {
			SharedPreferences preference = context.getSharedPreferences(
					SHARED_PREFS_NAME, Activity.MODE_PRIVATE);
			defaultValue = preference.getString(prefKey, defaultValue);
		}
		return defaultValue;
	}

	/**
	 * Save boolean value for given key;
	 */
	static public void setPrefValue(Context context, String prefKey,
			boolean prefValue) {
		// With a null context the write is silently skipped. The same holds for every setter
		// below.
		if (context != null) {
			SharedPreferences preference = context.getSharedPreferences(
					SHARED_PREFS_NAME, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			editor.putBoolean(prefKey, prefValue);
			// commit() writes to disk synchronously on the calling thread before returning. Every
			// setter here does this.
			editor.commit();
		}
	}

	/**
	 * Save integer value for given key;
	 */
	static public void setPrefValue(Context context, String prefKey,
			int prefValue) {
		if (context != null) {
			SharedPreferences preference = context.getSharedPreferences(
					SHARED_PREFS_NAME, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			editor.putInt(prefKey, prefValue);
			editor.commit();
		}
	}

	/**
	 * Save long value for given key;
	 */
	static public void setPrefValue(Context context, String prefKey,
			long prefValue) {
		if (context != null) {
			SharedPreferences preference = context.getSharedPreferences(
					SHARED_PREFS_NAME, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			editor.putLong(prefKey, prefValue);
			editor.commit();
		}
	}

	/**
	 * Save float value for given key;
	 */
	static public void setPrefValue(Context context, String prefKey,
			float prefValue) {
		if (context != null) {
			SharedPreferences preference = context.getSharedPreferences(
					SHARED_PREFS_NAME, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			editor.putFloat(prefKey, prefValue);
			editor.commit();
		}
	}

	/**
	 * Save string value for given key;
	 */
	static public void setPrefValue(Context context, String prefKey,
			String prefValue) {
		if (context != null) {
			SharedPreferences preference = context.getSharedPreferences(
					SHARED_PREFS_NAME, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			editor.putString(prefKey, prefValue);
			editor.commit();
		}
	}
}
