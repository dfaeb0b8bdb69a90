/*
 * Backs up raw contacts not marked deleted, with those of their data rows whose MIME type
 * ContactDataMimeType accepts, into a raw_contacts table and a data table. Restore puts them under
 * the account chosen with setAccountName. The file links each data row to its raw contact by the
 * original id stored in both tables; restore replaces that id with the new raw contact id from the
 * insert Uri. Backup writes only if it was not cancelled, and restore may clear the device first
 * through deleteData and always deletes the file at the end. The static cancel flag is shared by
 * every instance.
 */
package com.valdafen.BRService.Data.contact;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.valdafen.BRService.Data.BRSData;
import com.valdafen.BRService.Data.BRSError;
import com.valdafen.BRService.Data.BRSParser;
import com.valdafen.BRService.Database.BRSDatabaseManager;
import com.valdafen.BRService.Interface.BRSMetaDataInterface;
import com.valdafen.BRService.Meta.BRSMetaData;
import com.valdafen.BRService.Util.BRSDatabaseUtil;
import com.valdafen.BRService.Util.BRSUtil;

import java.util.ArrayList;

/**
 * 연락처(RawContacts)와 그 Data 중 {@link ContactDataMimeType}에 있는 Mime Type의 row를 백업하고,
 * setAccountName으로 지정한 계정(null이면 내 휴대폰)으로 복원한다.
 */
public class BRSContact extends BRSData
{
	/** 리스너에 전달되는 데이터 타입 구분 (매니저 키와 같음) */
	public static final String BRS_CONTENT_URI = "BRS_CONTACT";
	public static final String DEFAULT_PATH = "/contact";
	/** 복원 계정의 타입 (구글 계정) */
	public static final String ACCOUNT_TYPE_GOOGLE = "com.google";

	private static final String TABLE_NAME_RAW = "raw_contacts";
	private static final String TABLE_NAME_DATA = "data";
	private static final int DATABASE_VERSION = 1;

	/**
	 * The old _ID is kept only so a raw contact's data rows can be found on restore; it is removed
	 * before insert.
	 */
	private static final String[] RAW_PROJECTION = {
		RawContacts._ID,
		RawContacts.STARRED
	};

	/**
	 * Order matters only through getColumnIndex lookups; every column listed here becomes a column
	 * of the data table in the file.
	 */
	private static final String[] DATA_PROJECTION = {
		Data.RAW_CONTACT_ID, Data.MIMETYPE, Data.IS_PRIMARY, Data.IS_SUPER_PRIMARY,
		Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA4, Data.DATA5, Data.DATA6, Data.DATA7, Data.DATA8,
		Data.DATA9, Data.DATA10, Data.DATA11, Data.DATA12, Data.DATA13, Data.DATA14, Data.DATA15
	};

	/** 모든 인스턴스가 같이 보는 사용자 취소 유무 */
	private static volatile boolean mUserCancel = false;
	private BRSMetaDataInterface mMetaData = null;
	/**
	 * Read by dataRestore for every inserted raw contact, so it must be set before the restore
	 * starts.
	 */
	private String mAccountName = null;

	public BRSContact(Context context)
	{
		super(context);
	}

	/**
	 * 복원할 계정 이름을 지정한다. null이면 단말(내 휴대폰)에 복원한다.
	 */
	public void setAccountName(String accountName)
	{
		mAccountName = accountName;
	}

	/**
	 * Appends CALLER_IS_SYNCADAPTER=true; the contacts provider removes rows deleted through such
	 * a URI outright instead of only marking them deleted.
	 */
	private Uri getSyncAdapterUri(Uri uri)
	{
		return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
	}

	/**
	 * 단말의 연락처를 모두 삭제하고 삭제 진행 상황을 전송한다. RawContact를 지우면 그 Data도 지워진다.
	 */
	public void deleteData()
	{
		Uri uri = getSyncAdapterUri(RawContacts.CONTENT_URI);
		if (isAllDeleteModel()) {
			sendRestoreOnProgressForFileDelete(BRS_CONTENT_URI, 1L, 0L);
			mContext.getContentResolver().delete(uri, null, null);
			sendRestoreOnProgressForFileDelete(BRS_CONTENT_URI, 1L, 1L);
			return;
		}

		ArrayList<String> ids = new ArrayList<String>();
		// The id query uses the plain URI and skips rows already marked deleted.
		Cursor cur = BRSDatabaseUtil.getCursorWhere(mContext, RawContacts.CONTENT_URI, new String[]{ RawContacts._ID }, RawContacts.DELETED + " = 0");
		if (cur != null) {
			while (cur.moveToNext()) {
				ids.add(cur.getString(0));
			}
			cur.close();
		}

		for (int i = 0; i < ids.size(); i++) {
			mContext.getContentResolver().delete(uri, RawContacts._ID + " = ?", new String[]{ ids.get(i) });
			sendRestoreOnProgressForFileDelete(BRS_CONTENT_URI, ids.size(), i + 1);
		}
	}

	@Override
	public int dataBackup(String filePath)
	{
		BRSUtil.LogD("dataBackup start");
		int ret = 0;
		mUserCancel = false;

		if (mContext == null) {
			sendBackupOnComplete(BRS_CONTENT_URI, BRSError.BRS_HAVE_NOT_CONTEXT, new BRSMetaData());
			return BRSError.BRS_HAVE_NOT_CONTEXT;
		}

		Cursor rawCur = null;
		// getBackupCount runs first; if it returns 0 the cursor is never opened.
		if (getBackupCount() == 0 || (rawCur = BRSDatabaseUtil.getCursorWhere(mContext, RawContacts.CONTENT_URI, RAW_PROJECTION, RawContacts.DELETED + " = 0")) == null) {
			sendBackupOnComplete(BRS_CONTENT_URI, BRSError.BRS_HAVE_NOT_DATA, new BRSMetaData());
			return BRSError.BRS_HAVE_NOT_DATA;
		}

		ArrayList<ContentValues> arrayRaw = new ArrayList<ContentValues>();
		ArrayList<ContentValues> arrayData = new ArrayList<ContentValues>();
		ContactDataMimeType mimeType = ContactDataMimeType.getInstance();
		long max = rawCur.getCount();
		while (rawCur.moveToNext() && !mUserCancel) {
			// Column 0 is _ID and column 1 is STARRED because the cursor follows RAW_PROJECTION
			// order.
			String rawContactId = rawCur.getString(0);
			ContentValues raw = new ContentValues();
			raw.put(RAW_PROJECTION[0], rawContactId);
			raw.put(RAW_PROJECTION[1], rawCur.getString(1));
			arrayRaw.add(raw);

			// 지원하는 Mime Type의 Data만 백업한다. 사진(data15)은 BLOB 그대로 저장한다.
			Cursor dataCur = BRSDatabaseUtil.getCursor(mContext, Data.CONTENT_URI, DATA_PROJECTION, Data.RAW_CONTACT_ID + " = ?", new String[]{ rawContactId }, null);
			if (dataCur != null) {
				while (dataCur.moveToNext()) {
					// Rows with other MIME types are skipped; the raw contact itself is still
					// stored even if none of its rows pass.
					if (!mimeType.isMimeType(dataCur.getString(dataCur.getColumnIndex(Data.MIMETYPE)))) {
						continue;
					}
					ContentValues cv = new ContentValues();
					for (int i = 0; i < DATA_PROJECTION.length; i++) {
						int idx = dataCur.getColumnIndex(DATA_PROJECTION[i]);
						// The type is checked per cell, so any column holding a BLOB keeps its
						// bytes; all other values, including nulls, go through getString.
						if (dataCur.getType(idx) == Cursor.FIELD_TYPE_BLOB) {
							cv.put(DATA_PROJECTION[i], dataCur.getBlob(idx));
						} else {
							cv.put(DATA_PROJECTION[i], dataCur.getString(idx));
						}
					}
					arrayData.add(cv);
				}
				dataCur.close();
			}
			// Reports the index of the contact just added, so the first reports 0 of max.
			sendBackupOnProgress(BRS_CONTENT_URI, max, arrayRaw.size() - 1);
		}
		rawCur.close();

		// Meta gets the full count max even when a cancel stopped the loop early.
		BRSMetaDataInterface metaData = createMetaData(mMetaData, filePath, max, BRSUtil.getCurrentDate());
		if (!mUserCancel) {
			BRSDatabaseManager db = BRSParser.openDBForWrite(mContext, filePath, DATABASE_VERSION);
			if (db == null) {
				BRSUtil.LogE("BRSContact dataBackup db == null return");
				// If the file cannot be opened, the backup ends with BRS_FILE_CREATE_FAIL after a
				// 300 ms pause.
				BRSUtil.setSleep(300);
				sendBackupOnComplete(BRS_CONTENT_URI, BRSError.BRS_FILE_CREATE_FAIL, new BRSMetaData());
				return BRSError.BRS_FILE_CREATE_FAIL;
			}
			BRSParser.createTable(db, TABLE_NAME_RAW, RAW_PROJECTION);
			BRSParser.dataPackage(db, TABLE_NAME_RAW, arrayRaw);
			BRSParser.createTable(db, TABLE_NAME_DATA, DATA_PROJECTION);
			BRSParser.dataPackage(db, TABLE_NAME_DATA, arrayData);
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

		if (isDelete) {
			// The device contacts are cleared before the file is opened.
			deleteData();
		}

		BRSDatabaseManager db = BRSParser.openDBForRead(mContext, filePath, DATABASE_VERSION);
		ArrayList<ContentValues> arrayRaw = BRSParser.dataUnPackage(db, TABLE_NAME_RAW, RAW_PROJECTION, false);

		if (arrayRaw == null) {
			ret = BRSError.BRS_HAVE_NOT_DATA;
		} else {
			int max = arrayRaw.size();
			for (int i = 0; i < max && !mUserCancel; i++) {
				ContentValues raw = arrayRaw.get(i);
				String oldId = raw.getAsString(RawContacts._ID);
				// With mAccountName null the contact has no account; with a name set it gets that
				// name and type com.google.
				raw.remove(RawContacts._ID);
				raw.put(RawContacts.ACCOUNT_NAME, mAccountName);
				raw.put(RawContacts.ACCOUNT_TYPE, mAccountName == null ? null : ACCOUNT_TYPE_GOOGLE);

				// Inserted through the plain URI, not the sync-adapter one.
				Uri u = mContext.getContentResolver().insert(RawContacts.CONTENT_URI, raw);
				BRSUtil.LogD("[u:" + u + "]");
				if (u != null) {
					// parseId takes the trailing number of the Uri, e.g. one ending in
					// /raw_contacts/42 gives 42.
					long rawContactId = ContentUris.parseId(u);
					// Data rows of this contact are selected from the file by the old id saved
					// before it was removed.
					ArrayList<ContentValues> arrayData = BRSParser.dataUnPackage(db, TABLE_NAME_DATA, DATA_PROJECTION,
							Data.RAW_CONTACT_ID + " = ?", new String[]{ oldId }, false, Data.DATA15);
					for (int j = 0; j < arrayData.size(); j++) {
						ContentValues cv = arrayData.get(j);
						// Replaces the old raw contact id with the new one before each data row is
						// inserted.
						cv.put(Data.RAW_CONTACT_ID, rawContactId);
						mContext.getContentResolver().insert(Data.CONTENT_URI, cv);
					}
				}
				// Reports the index of the contact just handled; max of max follows after the
				// loop.
				sendRestoreOnProgress(BRS_CONTENT_URI, max, i);
			}
			sendRestoreOnProgress(BRS_CONTENT_URI, max, max);
		}
		// Closed only after the loop, because data rows are read from db once for each contact.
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
		// Counts only raw contacts not marked deleted, the same filter the backup query uses.
		return BRSDatabaseUtil.getTotalCount(mContext, RawContacts.CONTENT_URI, RawContacts.DELETED + " = 0");
	}

	@Override
	public long getRestoreCount(String filePath)
	{
		// The restore count comes from the brsMetaTotalCount column of the file's meta table.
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
		// Only sets the shared flag; a running loop sees it at its next contact and the run
		// returns BRS_USER_CANCEL.
		mUserCancel = true;
		BRSUtil.LogD("dataCancel");
		return 0;
	}
}
