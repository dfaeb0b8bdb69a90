/*
 * Backs up calendar events that are not marked deleted, with each event's reminders, into a file
 * holding an events table and a reminders table. Restore inserts each event into a calendar
 * matched by its account, then links its reminders to the new event id. Backup reads every row
 * into memory and writes the file only if it was not cancelled. Restore may first clear the device
 * through deleteData and removes the backup file at the end. A static cancel flag, reset at the
 * start of each run and set by dataCancel, stops the row loops of every instance.
 */
package com.valdafen.BRService.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import com.valdafen.BRService.Database.BRSDatabaseManager;
import com.valdafen.BRService.Interface.BRSMetaDataInterface;
import com.valdafen.BRService.Meta.BRSMetaData;
import com.valdafen.BRService.Util.BRSDatabaseUtil;
import com.valdafen.BRService.Util.BRSUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 캘린더 일정(Events)과 그 알림(Reminders)을 백업하고, 일정이 있던 계정의 캘린더에 복원한다.
 * 단말에 그 계정의 캘린더가 없으면 로컬 캘린더에 복원한다.
 */
public class BRSCalendar extends BRSData
{
	/** 리스너에 전달되는 데이터 타입 구분 (매니저 키와 같음) */
	public static final String BRS_CONTENT_URI = "BRS_CALENDAR";
	/**
	 * Sub-directory under BRSUtil.getRootPath; getSaveDirectory and getDefaultFilePath both append
	 * it.
	 */
	public static final String DEFAULT_PATH = "/calendar";
	/** 복원용 로컬 캘린더의 계정 이름 */
	public static final String LOCAL_ACCOUNT_NAME = "BackupService";

	/**
	 * Table names inside the backup file; restore reads the same names, so renaming them stops
	 * files written before the change from being read.
	 */
	private static final String TABLE_NAME_EVENT = "events";
	private static final String TABLE_NAME_REMINDER = "reminders";
	private static final int DATABASE_VERSION = 1;

	/**
	 * _ID is kept so reminders can be matched to their event, and account name and type choose the
	 * target calendar; restore removes all three before inserting.
	 */
	private static final String[] EVENT_PROJECTION = {
		Events._ID,
		Events.ACCOUNT_NAME,
		Events.ACCOUNT_TYPE,
		Events.TITLE,
		Events.DESCRIPTION,
		Events.EVENT_LOCATION,
		Events.DTSTART,
		Events.DTEND,
		Events.DURATION,
		Events.EVENT_TIMEZONE,
		Events.ALL_DAY,
		Events.RRULE,
		Events.HAS_ALARM
	};

	/**
	 * EVENT_ID holds the original event id in the file and is overwritten with the new id on
	 * restore.
	 */
	private static final String[] REMINDER_PROJECTION = {
		Reminders.EVENT_ID,
		Reminders.MINUTES,
		Reminders.METHOD
	};

	/** 모든 인스턴스가 같이 보는 사용자 취소 유무 */
	private static volatile boolean mUserCancel = false;
	/**
	 * Set through setMetaData and passed to createMetaData during backup; it may stay null.
	 */
	private BRSMetaDataInterface mMetaData = null;

	public BRSCalendar(Context context)
	{
		super(context);
	}

	/**
	 * 단말의 일정을 모두 삭제하고 삭제 진행 상황을 전송한다. 일정을 지우면 그 알림도 지워진다.
	 */
	public void deleteData()
	{
		// Bulk path: a single delete over the whole Events URI, with progress sent as 0 of 1
		// before and 1 of 1 after.
		if (isAllDeleteModel()) {
			sendRestoreOnProgressForFileDelete(BRS_CONTENT_URI, 1L, 0L);
			mContext.getContentResolver().delete(Events.CONTENT_URI, null, null);
			sendRestoreOnProgressForFileDelete(BRS_CONTENT_URI, 1L, 1L);
			return;
		}

		// Otherwise ids are collected first and deleted one by one, so progress can report i + 1
		// of the total after each delete; with no events nothing is sent.
		ArrayList<String> ids = new ArrayList<String>();
		Cursor cur = BRSDatabaseUtil.getCursorWhere(mContext, Events.CONTENT_URI, new String[]{ Events._ID }, Events.DELETED + " = 0");
		if (cur != null) {
			while (cur.moveToNext()) {
				ids.add(cur.getString(0));
			}
			cur.close();
		}

		for (int i = 0; i < ids.size(); i++) {
			mContext.getContentResolver().delete(Events.CONTENT_URI, Events._ID + " = ?", new String[]{ ids.get(i) });
			sendRestoreOnProgressForFileDelete(BRS_CONTENT_URI, ids.size(), i + 1);
		}
	}

	/**
	 * 계정의 캘린더 id를 찾는다. 없으면 로컬 캘린더를 찾고, 그것도 없으면 만든다. 만들지 못하면 null.
	 */
	private String getCalendarId(String accountName, String accountType)
	{
		// Lookup order: the event's own account if both name and type are known, then the shared
		// local calendar, then a newly created local calendar.
		String id = null;
		if (accountName != null && accountType != null) {
			id = BRSDatabaseUtil.checkAccount(mContext, Calendars.CONTENT_URI, Calendars._ID, Calendars.ACCOUNT_NAME, Calendars.ACCOUNT_TYPE, accountName, accountType);
		}
		if (id == null) {
			id = BRSDatabaseUtil.checkAccount(mContext, Calendars.CONTENT_URI, Calendars._ID, Calendars.ACCOUNT_NAME, Calendars.ACCOUNT_TYPE, LOCAL_ACCOUNT_NAME, CalendarContract.ACCOUNT_TYPE_LOCAL);
		}
		if (id == null) {
			// The provider accepts a calendar insert only from a sync adapter, so the URI carries
			// the caller flag together with the matching account name and type.
			Uri uri = Calendars.CONTENT_URI.buildUpon()
					.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
					.appendQueryParameter(Calendars.ACCOUNT_NAME, LOCAL_ACCOUNT_NAME)
					.appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL).build();
			ContentValues cv = new ContentValues();
			cv.put(Calendars.ACCOUNT_NAME, LOCAL_ACCOUNT_NAME);
			cv.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
			cv.put(Calendars.NAME, LOCAL_ACCOUNT_NAME);
			cv.put(Calendars.CALENDAR_DISPLAY_NAME, "복원된 캘린더");
			cv.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
			cv.put(Calendars.OWNER_ACCOUNT, LOCAL_ACCOUNT_NAME);
			cv.put(Calendars.VISIBLE, 1);
			cv.put(Calendars.SYNC_EVENTS, 1);
			Uri u = mContext.getContentResolver().insert(uri, cv);
			BRSUtil.LogD("[calendar:" + u + "]");
			if (u != null) {
				// The new calendar id is the last path segment, e.g. a Uri ending in /calendars/7
				// gives "7".
				id = u.getLastPathSegment();
			}
		}
		return id;
	}

	@Override
	public int dataBackup(String filePath)
	{
		BRSUtil.LogD("dataBackup start");
		int ret = 0;
		// Clears a cancel left over from an earlier run so it does not stop this one.
		mUserCancel = false;

		if (mContext == null) {
			sendBackupOnComplete(BRS_CONTENT_URI, BRSError.BRS_HAVE_NOT_CONTEXT, new BRSMetaData());
			return BRSError.BRS_HAVE_NOT_CONTEXT;
		}

		Cursor cur = null;
		// getBackupCount runs first; if it returns 0 the cursor is never opened and cur stays
		// null.
		if (getBackupCount() == 0 || (cur = BRSDatabaseUtil.getCursorWhere(mContext, Events.CONTENT_URI, EVENT_PROJECTION, Events.DELETED + " = 0")) == null) {
			sendBackupOnComplete(BRS_CONTENT_URI, BRSError.BRS_HAVE_NOT_DATA, new BRSMetaData());
			return BRSError.BRS_HAVE_NOT_DATA;
		}

		ArrayList<ContentValues> arrayEvent = new ArrayList<ContentValues>();
		ArrayList<ContentValues> arrayReminder = new ArrayList<ContentValues>();
		long max = cur.getCount();
		while (cur.moveToNext() && !mUserCancel) {
			ContentValues cv = new ContentValues();
			for (int i = 0; i < EVENT_PROJECTION.length; i++) {
				// Every value is read with getString, so numbers such as DTSTART are kept as text
				// in the file.
				cv.put(EVENT_PROJECTION[i], cur.getString(cur.getColumnIndex(EVENT_PROJECTION[i])));
			}
			arrayEvent.add(cv);

			// 알림은 원래 일정 id(event_id)로 일정과 연결해 둔다.
			Cursor reminderCur = BRSDatabaseUtil.getCursor(mContext, Reminders.CONTENT_URI, REMINDER_PROJECTION, Reminders.EVENT_ID + " = ?", new String[]{ cv.getAsString(Events._ID) }, null);
			if (reminderCur != null) {
				while (reminderCur.moveToNext()) {
					ContentValues reminder = new ContentValues();
					for (int i = 0; i < REMINDER_PROJECTION.length; i++) {
						reminder.put(REMINDER_PROJECTION[i], reminderCur.getString(i));
					}
					arrayReminder.add(reminder);
				}
				reminderCur.close();
			}
			// Reports the index of the event just added, so the first event reports 0 of max.
			sendBackupOnProgress(BRS_CONTENT_URI, max, arrayEvent.size() - 1);
		}
		cur.close();

		// Meta is built even after a cancel so that the completion call below always receives it.
		BRSMetaDataInterface metaData = createMetaData(mMetaData, filePath, max, BRSUtil.getCurrentDate());
		if (!mUserCancel) {
			// If the file cannot be opened, the backup ends with BRS_FILE_CREATE_FAIL after a 300
			// ms pause.
			BRSDatabaseManager db = BRSParser.openDBForWrite(mContext, filePath, DATABASE_VERSION);
			if (db == null) {
				BRSUtil.LogE("BRSCalendar dataBackup db == null return");
				BRSUtil.setSleep(300);
				sendBackupOnComplete(BRS_CONTENT_URI, BRSError.BRS_FILE_CREATE_FAIL, new BRSMetaData());
				return BRSError.BRS_FILE_CREATE_FAIL;
			}
			// Both tables are written only after the whole device read has finished.
			BRSParser.createTable(db, TABLE_NAME_EVENT, EVENT_PROJECTION);
			BRSParser.dataPackage(db, TABLE_NAME_EVENT, arrayEvent);
			BRSParser.createTable(db, TABLE_NAME_REMINDER, REMINDER_PROJECTION);
			BRSParser.dataPackage(db, TABLE_NAME_REMINDER, arrayReminder);
			sendBackupOnProgress(BRS_CONTENT_URI, max, max);

			BRSParser.makeMetaData(db, mContext, metaData);
			sendBackupOnAppendToMeta(BRS_CONTENT_URI, db, metaData);
			BRSParser.closeDB(db);
		}
		// Also runs after a cancel, when no file was opened here.
		BRSUtil.removeJournalFile(filePath);

		if (mUserCancel) {
			ret = BRSError.BRS_USER_CANCEL;
		}
		BRSUtil.LogD("dataBackup ret : " + ret);
		sendBackupOnComplete(BRS_CONTENT_URI, ret, metaData);
		return ret;
	}

	@Override
	public int dataRestore(String filePath, boolean isDelete)
	{
		BRSUtil.LogD("dataRestore start");
		int ret = 0;
		mUserCancel = false;

		if (filePath == null) {
			BRSUtil.setSleep(100);
			sendRestoreOnComplete(BRS_CONTENT_URI, BRSError.BRS_HAVE_NOT_DATA);
			return BRSError.BRS_HAVE_NOT_DATA;
		}

		// Device events are deleted before the file is opened, so the device is cleared even when
		// the file then yields no events.
		if (isDelete) {
			deleteData();
		}

		BRSDatabaseManager db = BRSParser.openDBForRead(mContext, filePath, DATABASE_VERSION);
		ArrayList<ContentValues> arrayEvent = BRSParser.dataUnPackage(db, TABLE_NAME_EVENT, EVENT_PROJECTION, false);

		if (arrayEvent == null) {
			ret = BRSError.BRS_HAVE_NOT_DATA;
		} else {
			// 계정별 캘린더 id (계정 이름 + 타입 → id)
			HashMap<String, String> calendarIds = new HashMap<String, String>();
			int max = arrayEvent.size();
			for (int i = 0; i < max && !mUserCancel; i++) {
				ContentValues cv = arrayEvent.get(i);
				String oldId = cv.getAsString(Events._ID);
				String accountName = cv.getAsString(Events.ACCOUNT_NAME);
				String accountType = cv.getAsString(Events.ACCOUNT_TYPE);
				String key = accountName + "/" + accountType;
				if (!calendarIds.containsKey(key)) {
					// A null result is cached too, so every later event for that account also
					// stops below.
					calendarIds.put(key, getCalendarId(accountName, accountType));
				}
				String calendarId = calendarIds.get(key);
				if (calendarId == null) {
					// Ends the whole restore at the first event that has no calendar; events
					// inserted before it stay on the device.
					ret = BRSError.BRS_ACCOUNT_CREATE_FAIL;
					break;
				}

				// The old id and the account columns are not inserted; CALENDAR_ID ties the event
				// to its calendar instead.
				cv.remove(Events._ID);
				cv.remove(Events.ACCOUNT_NAME);
				cv.remove(Events.ACCOUNT_TYPE);
				cv.put(Events.CALENDAR_ID, calendarId);
				Uri u = mContext.getContentResolver().insert(Events.CONTENT_URI, cv);
				BRSUtil.LogD("[u:" + u + "]");
				if (u != null) {
					// Reminders are selected from the file by the old event id saved before the
					// removal, and each one gets the id of the new event from the insert Uri.
					ArrayList<ContentValues> arrayReminder = BRSParser.dataUnPackage(db, TABLE_NAME_REMINDER, REMINDER_PROJECTION,
							Reminders.EVENT_ID + " = ?", new String[]{ oldId }, false);
					for (int j = 0; j < arrayReminder.size(); j++) {
						ContentValues reminder = arrayReminder.get(j);
						reminder.put(Reminders.EVENT_ID, u.getLastPathSegment());
						mContext.getContentResolver().insert(Reminders.CONTENT_URI, reminder);
					}
				}
				sendRestoreOnProgress(BRS_CONTENT_URI, max, i);
			}
			sendRestoreOnProgress(BRS_CONTENT_URI, max, max);
		}
		// Closed only after the loop, because reminders are read from db once for each event.
		BRSParser.closeDB(db);

		if (mUserCancel) {
			ret = BRSError.BRS_USER_CANCEL;
		}
		sendRestoreOnComplete(BRS_CONTENT_URI, ret);
		// The backup file is deleted whatever the result.
		BRSUtil.removeFile(filePath);

		BRSUtil.LogD("dataRestore ret : " + ret);
		return ret;
	}

	@Override
	public String getDefaultFilePath()
	{
		// makeFileName is called with this type key before the name is read from
		// BRSUtil.FileNameWithTime; the path becomes root + /calendar/ + that name.
		BRSUtil.makeFileName(BRS_CONTENT_URI);
		String fileName = BRSUtil.FileNameWithTime.getFileNameAppendExt();
		return BRSUtil.getRootPath(mContext) + DEFAULT_PATH + "/" + fileName;
	}

	@Override
	public String getSaveDirectory()
	{
		return BRSUtil.getRootPath(mContext) + DEFAULT_PATH;
	}

	@Override
	public long getBackupCount()
	{
		// Counts only events not marked deleted, the same filter the backup query uses.
		return BRSDatabaseUtil.getTotalCount(mContext, Events.CONTENT_URI, Events.DELETED + " = 0");
	}

	@Override
	public long getRestoreCount(String filePath)
	{
		// The restore count comes from the brsMetaTotalCount column of the file's meta table, not
		// from counting event rows.
		return BRSParser.getCount(mContext, filePath, "meta", "brsMetaTotalCount", DATABASE_VERSION);
	}

	@Override
	public void setMetaData(BRSMetaDataInterface metaData)
	{
		mMetaData = metaData;
	}

	@Override
	public int dataCancel()
	{
		// Only sets the shared flag; a running loop sees it at its next row and the run returns
		// BRS_USER_CANCEL.
		mUserCancel = true;
		BRSUtil.LogD("dataCancel");
		return 0;
	}
}
