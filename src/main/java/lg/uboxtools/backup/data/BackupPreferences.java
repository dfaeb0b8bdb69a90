/*
 * Stores and reads backup settings, session details and per-media backup statistics as key-value
 * pairs in one private Android SharedPreferences file. Each instance holds a Context and looks the
 * file up again by PREF_NAME on every put or get, rather than caching it. The typed put overloads
 * each write one value and commit it at once. The matching getters return the stored value or the
 * caller's default. A key must be read with the same type it was written with, because a mismatch
 * falls back to the default.
 */
package lg.uboxtools.backup.data;

import android.content.Context;
import android.content.SharedPreferences;

public class BackupPreferences {
	/**
	 * Name of the single preferences file that every method below opens with MODE_PRIVATE.
	 */
	public final static String PREF_NAME = "lg.uplusbox.backup.pref";
	
	/**
	 * Key constants passed as the key argument of put and the getters; which overload the caller
	 * uses decides the type stored under each key.
	 */
	public final static String BACKUP_SETTING_NETWORK_MODE = "regular_backup_network_mode";
	public final static String BACKUP_SETTING_CYCLE_CALENDAR = "calendar";
	public final static String BACKUP_SETTING_CYCLE_CONTACT = "contact";
	public final static String BACKUP_SETTING_CYCLE_CALLLIST = "callList";
	public final static String BACKUP_SETTING_CYCLE_BOOKMARK = "bookmark";
	public final static String BACKUP_SETTING_CYCLE_MESSAGE = "message";
	public final static String BACKUP_SETTING_FIRST_TIME_CALENDAR = "firstTimeForCalendar";
	public final static String BACKUP_SETTING_FIRST_TIME_CONTACT = "firstTimeForContact";
	public final static String BACKUP_SETTING_FIRST_TIME_CALLLIST = "firstTimeForCallList";
	public final static String BACKUP_SETTING_FIRST_TIME_BOOKMARK = "firstTimeForBookmark";
	public final static String BACKUP_SETTING_FIRST_TIME_MESSAGE = "firstTimeForMessage";
	public final static String BACKUP_SETTING_HIDDEN_ALL_SUPPORTED = "AllSupported";
	public final static String BACKUP_SETTING_SESSION_ID = "sessionId";
	public final static String BACKUP_SETTING_USER_ID = "userId";
	public final static String BACKUP_SETTING_SESSION_TYPE = "sessionType";
	public final static String BACKUP_SETTING_IMORY_ID = "imoryId";
	public final static String BACKUP_SETTING_CHECK_SERVER = "checkserver";
	public final static String BACKUP_SETTING_TEST_SERVER = "testserver";
	public final static String BACKUP_SETTING_AGREE_APP = "agree_app";
	public final static String BACKUP_SETTING_AGREE = "agree";
	public final static String BACKUP_SETTING_HIDDEN_DEBUG = "debug";
	public final static String BACKUP_SETTING_BACKUP_INFO_MEDIA = "backup_info_media";
	public final static String BACKUP_SETTING_BACKUP_INFO_APP = "backup_info_app";
	public final static String BACKUP_SETTING_APP_BACKUP_COUNT = "AppBackupCount";
	public final static String BACKUP_SETTING_LAST_BACKUP_TYPE = "backupType";
	public final static String BACKUP_PHOTO_COUNT = "PhotoCount";
	public final static String BACKUP_PHOTO_DATE = "PhotoDate";
	public final static String BACKUP_PHOTO_USAGE = "PhotoUsage";
	public final static String BACKUP_VIDEO_COUNT = "VideoCount";
	public final static String BACKUP_VIDEO_DATE = "VideoDate";
	public final static String BACKUP_VIDEO_USAGE = "VideoUsage";
	public final static String BACKUP_MUSIC_COUNT = "MusicCount";
	public final static String BACKUP_MUSIC_DATE = "MusicDate";
	public final static String BACKUP_MUSIC_USAGE = "MusicUsage";

	/**
	 * Used on every call to fetch the preferences, so it must stay usable for the object's whole
	 * lifetime.
	 */
	private Context mContext;

	public BackupPreferences(Context context) {
		mContext = context;
	}

	/**
	 * Opens the file, stages one string and commits it.
	 */
	public void put(String key, String value) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		// commit writes synchronously before returning, but its boolean result is discarded, so
		// the caller never learns of a failed write.
		editor.commit();
	}

	public void put(String key, boolean value) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public void put(String key, int value) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * A call with an int literal such as put(k, 5) picks the int overload instead, so the value is
	 * stored as an int.
	 */
	public void put(String key, long value) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * Returns dftValue when the key is absent, and the same default is kept if getString throws.
	 */
	public String getValue(String key, String dftValue) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String value = dftValue;
		// Any exception here, such as a ClassCastException when the key holds another type, is
		// swallowed and value keeps the default.
		try {
            value = pref.getString(key, dftValue);
		} catch (Exception e) {
		}
		return value;
	}
	
	public int getValue(String key, int dftValue) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		int value = dftValue;
		try {
            value = pref.getInt(key, dftValue);
		} catch (Exception e) {
		}
		return value;
	}
	
	/**
	 * This method has its own name because getValue(k, 0) would resolve to the int overload. For
	 * example, after put(k, 5) stores an int, getValueLong(k, 0L) makes getLong throw on the type
	 * mismatch, so it returns 0L instead of 5.
	 */
	public long getValueLong(String key, long dftValue) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		long value = dftValue;
		try {
            value = pref.getLong(key, dftValue);
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * Booleans follow the same pattern: an absent key or a value of another stored type yields
	 * dftValue.
	 */
	public boolean getValue(String key, boolean dftValue) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		boolean value = dftValue;
		try {
            value = pref.getBoolean(key, dftValue);
		} catch (Exception e) {
		}
		return value;
	}
}
