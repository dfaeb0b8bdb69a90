/*
 * Backs up every call-log row into a single calls table and restores it by inserting those rows
 * back into the call log. Backup reads every row into memory and writes the file only if the run
 * was not cancelled. Restore reads the whole table and closes the file before inserting row by
 * row, then deletes the file. The static cancel flag is shared by every instance and reset at the
 * start of each run.
 */
package com.valdafen.BRService.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.valdafen.BRService.Database.BRSDatabaseManager;
import com.valdafen.BRService.Interface.BRSMetaDataInterface;
import com.valdafen.BRService.Meta.BRSMetaData;
import com.valdafen.BRService.Util.BRSDatabaseUtil;
import com.valdafen.BRService.Util.BRSUtil;

import java.util.ArrayList;

/**
 * 통화목록(CallLog.Calls)을 백업 파일의 calls 테이블로 백업하고 복원한다.
 */
public class BRSCallHistory extends BRSData
{
	/** 리스너에 전달되는 데이터 타입 구분 (매니저 키와 같음) */
	public static final String BRS_CONTENT_URI = "BRS_CALL_HISTORY";
	public static final String DEFAULT_PATH = "/callHistory";

	private static final String TABLE_NAME = "calls";
	private static final int DATABASE_VERSION = 1;

	/**
	 * No _ID column is kept, so restored calls are inserted as new rows with provider-assigned
	 * ids.
	 */
	private static final String[] CALL_PROJECTION = {
		CallLog.Calls.NUMBER,
		CallLog.Calls.DATE,
		CallLog.Calls.DURATION,
		CallLog.Calls.TYPE,
		CallLog.Calls.NEW,
		CallLog.Calls.CACHED_NAME,
		CallLog.Calls.CACHED_NUMBER_TYPE,
		CallLog.Calls.CACHED_NUMBER_LABEL
	};

	/** 모든 인스턴스가 같이 보는 사용자 취소 유무 */
	private static volatile boolean mUserCancel = false;
	private BRSMetaDataInterface mMetaData = null;

	public BRSCallHistory(Context context)
	{
		super(context);
	}

	/**
	 * 단말의 통화목록을 모두 삭제하고 삭제 진행 상황을 전송한다.
	 */
	public void deleteData()
	{
		Uri uri = CallLog.Calls.CONTENT_URI;
		if (isAllDeleteModel()) {
			sendRestoreOnProgressForFileDelete(BRS_CONTENT_URI, 1L, 0L);
			mContext.getContentResolver().delete(uri, null, null);
			sendRestoreOnProgressForFileDelete(BRS_CONTENT_URI, 1L, 1L);
			return;
		}

		ArrayList<String> ids = new ArrayList<String>();
		// No selection, so every call-log row is collected; ids are deleted one at a time so
		// progress reports i + 1 of the total after each.
		Cursor cur = BRSDatabaseUtil.getCursorWhere(mContext, uri, new String[]{ CallLog.Calls._ID }, null);
		if (cur != null) {
			while (cur.moveToNext()) {
				ids.add(cur.getString(0));
			}
			cur.close();
		}

		for (int i = 0; i < ids.size(); i++) {
			mContext.getContentResolver().delete(uri, CallLog.Calls._ID + " = ?", new String[]{ ids.get(i) });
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

		Cursor cur = null;
		// getBackupCount is checked first; the cursor is opened only when the count is nonzero.
		if (getBackupCount() == 0 || (cur = BRSDatabaseUtil.getCursorWhere(mContext, CallLog.Calls.CONTENT_URI, CALL_PROJECTION, null)) == null) {
			sendBackupOnComplete(BRS_CONTENT_URI, BRSError.BRS_HAVE_NOT_DATA, new BRSMetaData());
			return BRSError.BRS_HAVE_NOT_DATA;
		}

		ArrayList<ContentValues> arrayRow = new ArrayList<ContentValues>();
		long max = cur.getCount();
		while (cur.moveToNext() && !mUserCancel) {
			ContentValues cv = new ContentValues();
			for (int i = 0; i < CALL_PROJECTION.length; i++) {
				// Every value is read with getString, so DATE and DURATION are stored as text.
				cv.put(CALL_PROJECTION[i], cur.getString(cur.getColumnIndex(CALL_PROJECTION[i])));
			}
			// Sent before the add, so the first row reports 0 of max and the last max - 1; max of
			// max follows once the file is written.
			sendBackupOnProgress(BRS_CONTENT_URI, max, arrayRow.size());
			arrayRow.add(cv);
		}
		cur.close();

		// Meta gets the full count max even when a cancel stopped the loop early.
		BRSMetaDataInterface metaData = createMetaData(mMetaData, filePath, max, BRSUtil.getCurrentDate());
		if (!mUserCancel) {
			BRSDatabaseManager db = BRSParser.openDBForWrite(mContext, filePath, DATABASE_VERSION);
			if (db == null) {
				BRSUtil.LogE("BRSCallHistory dataBackup db == null return");
				// If the file cannot be opened, the backup ends with BRS_FILE_CREATE_FAIL after a
				// 300 ms pause.
				BRSUtil.setSleep(300);
				sendBackupOnComplete(BRS_CONTENT_URI, BRSError.BRS_FILE_CREATE_FAIL, new BRSMetaData());
				return BRSError.BRS_FILE_CREATE_FAIL;
			}
			BRSParser.createTable(db, TABLE_NAME, CALL_PROJECTION);
			BRSParser.dataPackage(db, TABLE_NAME, arrayRow);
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
			// The device call log is cleared before the file is read.
			deleteData();
		}

		BRSDatabaseManager db = BRSParser.openDBForRead(mContext, filePath, DATABASE_VERSION);
		ArrayList<ContentValues> arrayRow = BRSParser.dataUnPackage(db, TABLE_NAME, CALL_PROJECTION, false);
		// Closed right away because all rows are already in memory.
		BRSParser.closeDB(db);

		if (arrayRow == null) {
			ret = BRSError.BRS_HAVE_NOT_DATA;
		} else {
			int max = arrayRow.size();
			for (int i = 0; i < max && !mUserCancel; i++) {
				// The result is only logged; a null Uri neither stops the loop nor changes ret.
				Uri u = mContext.getContentResolver().insert(CallLog.Calls.CONTENT_URI, arrayRow.get(i));
				BRSUtil.LogD("[u:" + u + "]");
				// Reports the index of the row just inserted; max of max is sent after the loop.
				sendRestoreOnProgress(BRS_CONTENT_URI, max, i);
			}
			sendRestoreOnProgress(BRS_CONTENT_URI, max, max);
		}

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
		// No filter, which matches the backup query.
		return BRSDatabaseUtil.getTotalCount(mContext, CallLog.Calls.CONTENT_URI);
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
		// Only sets the shared flag; a running loop checks it before each row.
		mUserCancel = true;
		BRSUtil.LogD("dataCancel");
		return 0;
	}
}
