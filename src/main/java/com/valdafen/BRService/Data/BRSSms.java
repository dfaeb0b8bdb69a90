/*
 * Backs up the device's SMS messages into a database file and restores them from one. A backup
 * reads every message whose type is not 7 through the Telephony SMS provider. It rewrites each
 * row's type with MessageTypeByDeviceModel, choosing the mapping by which extra box-type column
 * the provider exposes, then hands the rows to BRSParser to write along with metadata. A restore
 * can clear the provider first, then unpacks the rows, maps each type back to the device's type
 * and extra column, and inserts them one by one. Both report progress and completion through the
 * inherited send methods and stop early once dataCancel sets the shared cancel flag.
 */
package com.valdafen.BRService.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.valdafen.BRService.Database.BRSDatabaseManager;
import com.valdafen.BRService.Interface.BRSMetaDataInterface;
import com.valdafen.BRService.Meta.BRSMetaData;
import com.valdafen.BRService.Util.BRSDatabaseUtil;
import com.valdafen.BRService.Util.BRSUtil;

import java.util.ArrayList;

public class BRSSms extends BRSData
{
	/**
	 * Identifier passed to every progress and completion callback, and used as the file name
	 * prefix in getDefaultFilePath.
	 */
	public static final String BRS_CONTENT_URI = "BRS_SMS";

	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_ADDRESS = "address";
	private static final String COLUMN_TYPE = "type";
	private static final String TABLE_NAME ="sms";

	/**
	 * Whether either of these names appears among the provider's columns decides which
	 * MessageTypeByDeviceModel mapping backup and restore use; see isColumnExist.
	 */
	private static final String COLUMN_BOXTYPE_VEGA = "x_extra_boxtype";
	private static final String COLUMN_BOXTYPE_LG = "save_call_type";

	/**
	 * Columns copied from each message on backup, and the columns of the table written to and read
	 * back from the backup file; _id is stored but dropped before restore inserts.
	 */
	private static final String[] SMS_PROJECTION = new String[]{
		android.provider.BaseColumns._ID,
		android.provider.Telephony.Sms.ADDRESS,
		android.provider.Telephony.Sms.PERSON,
		android.provider.Telephony.Sms.DATE,
		android.provider.Telephony.Sms.PROTOCOL,
		android.provider.Telephony.Sms.READ,
		android.provider.Telephony.Sms.STATUS,
		android.provider.Telephony.Sms.TYPE,
		android.provider.Telephony.Sms.REPLY_PATH_PRESENT,
		android.provider.Telephony.Sms.SUBJECT,
		android.provider.Telephony.Sms.BODY,
		android.provider.Telephony.Sms.LOCKED
	};
	public static final String DEFAULT_PATH = "/sms";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Static and volatile, so one flag is shared by every instance: dataCancel on any instance
	 * stops a running loop in any other, and a write from another thread is seen by that loop;
	 * dataBackup and dataRestore reset it to false at their start.
	 */
	private static volatile boolean mUserCancel = false;
	private BRSMetaDataInterface mMetaData = null;
	/**
	 * Keeps the value from the last two-argument dataBackup call, so a later dataBackup(filePath)
	 * reuses it; true until that overload is called.
	 */
	private boolean mCreateMeta = true;

	public BRSSms(Context context)
	{
		super(context);
	}

	public String getMainTableName()
	{
		return TABLE_NAME;
	}

	public String[] getMainField()
	{
		return SMS_PROJECTION;
	}

	public int dataBackup(String filePath, boolean createMeta) {
		mCreateMeta = createMeta;
		return dataBackup(filePath);
	}

	/**
	 * Deletes up to limit_Count rows from the start of a fresh query; because deleted rows drop
	 * out of the next query, repeated calls work through the whole table. addCount is a copy, so
	 * its increments only shift the progress numbers, and the caller adds the returned count
	 * itself.
	 */
	private int deleteDataLimit(int limit_Count, int addCount, int totalCount)
	{
		Cursor smsCur = BRSDatabaseUtil.getCursorWithUri(mContext, android.provider.Telephony.Sms.CONTENT_URI);

		int deleteCount = 0;
		if(smsCur.moveToFirst() && smsCur.getCount() > 0) {
			while (smsCur.isAfterLast() == false && deleteCount < limit_Count) {
				String deleteId = smsCur.getString(smsCur.getColumnIndex (COLUMN_ID));
				BRSUtil.LogD("[deleteId:"+deleteId+"]");

				deleteData(android.provider.Telephony.Sms.CONTENT_URI, COLUMN_ID, deleteId);

				smsCur.moveToNext(); deleteCount += 1; addCount += 1;
				// Example: totalCount 120 and the second batch called with addCount 50 reports
				// progress 51 through 100.
				sendRestoreOnProgressForFileDelete(BRS_CONTENT_URI, (long)totalCount, (long)addCount);
			}
		}

		smsCur.close();

		return deleteCount;
	}

	public void deleteData()
	{
		// In the all-delete model the whole table goes in one provider delete, with progress
		// reported as 0 of 1 before and 1 of 1 after.
		if (isAllDeleteModel()) {
			sendRestoreOnProgressForFileDelete(BRS_CONTENT_URI, 1L, 0L);
			mContext.getContentResolver().delete(android.provider.Telephony.Sms.CONTENT_URI, null, null);
			sendRestoreOnProgressForFileDelete(BRS_CONTENT_URI, 1L, 1L);
			return ;
		}

		Cursor smsCount = BRSDatabaseUtil.getCursorWithUri(mContext, android.provider.Telephony.Sms.CONTENT_URI);
		if(smsCount != null) {
			int totalCount = smsCount.getCount();

			int addCount = 0;
			int temp = totalCount;

			BRSUtil.LogD("[max:"+totalCount+"]");
			smsCount.close();

			// Delete in batches of 50 rows
			while(temp > 0) {
				int deleteCount = deleteDataLimit(50, addCount, totalCount);
				BRSUtil.LogD("[deleteCount:"+deleteCount+"]");
				addCount += deleteCount; temp -= deleteCount;
				BRSUtil.LogD("[cnt:"+addCount+"]");
				BRSUtil.LogD("[check:"+temp+"]");
			}
		}
	}

	private int deleteData(Uri uri, String where, String value)
	{
		// The where clause is built by concatenation, e.g. "_id = 42", with no selection
		// arguments.
		int ret = mContext.getContentResolver().delete(uri, where + " = " + value, null);
		BRSUtil.LogD("[ret:"+ret+"]");
	    return ret;
	}

	private boolean isVega()
	{
	    boolean ret = false;

	    ret = isColumnExist(COLUMN_BOXTYPE_VEGA);

	    return ret;
	}

	private boolean isLG()
	{
	    boolean ret = false;

	    ret = isColumnExist(COLUMN_BOXTYPE_LG);

	    return ret;
	}

	/**
	 * Matches by substring, so any column whose name contains field counts; each call runs a full
	 * query on the SMS provider.
	 */
	private boolean isColumnExist(String field){
	    boolean ret = false;
	    Cursor cur = BRSDatabaseUtil.getCursorWithUri(mContext, android.provider.Telephony.Sms.CONTENT_URI);
	    if(cur != null){
		BRSUtil.LogD("[check1]");
		int cnt = cur.getColumnCount();
		for(int i=0; i<cnt; i++){
		    String temp = cur.getColumnName(i);
		    if(temp.contains(field)){
			ret = true;
			break;
		    }
		}
		cur.close();
	    }
	    return ret;
	}

	@Override
	public int dataBackup(String filePath)
	{
	        BRSUtil.LogD("dataBackup start");

		int ret = 0;
		mUserCancel = false;

		if(mContext == null) {
			return 2;
		}

		if(getBackupCount() == 0) {
			sendBackupOnComplete(BRS_CONTENT_URI, 15, new BRSMetaData());
			return 15;
		}

		// Uses the same filter as getBackupCount, so rowCount here matches the count checked
		// above.
		Cursor smsCur  = BRSDatabaseUtil.getCursorWhere(
				mContext,
				android.provider.Telephony.Sms.CONTENT_URI,
				android.provider.Telephony.Sms.TYPE + " != 7");

		if(smsCur == null) {
			return 3;
		}

		ArrayList<ContentValues> arrayRow = new ArrayList<ContentValues>();

		int addCount = 0;
		long rowCount = smsCur.getCount();
		BRSUtil.LogD("[rowCount:"+rowCount+"]");
		if(smsCur.moveToFirst() && smsCur.getCount() > 0) {
			while (smsCur.isAfterLast() == false && mUserCancel == false) {
				// Pauses 30 ms before each row.
				BRSUtil.setSleep(30);

				ContentValues cv = new ContentValues();
				// Every column is read as a string, so TYPE becomes an integer again only through
				// getAsInteger below.
				for(int i = 0; i < SMS_PROJECTION.length; i++)
		    		cv.put(SMS_PROJECTION[i], smsCur.getString(smsCur.getColumnIndex(SMS_PROJECTION[i])));

				// Convert the device specific message type into the common type
				int current_type = cv.getAsInteger(android.provider.Telephony.Sms.TYPE);
				BRSUtil.LogD("[type:"+current_type+"]");
				// LG is checked before Vega, so the LG mapping wins if both columns exist; both
				// checks query the provider again for every row.
				if(isLG()){
					int addType = smsCur.getInt(smsCur.getColumnIndex(COLUMN_BOXTYPE_LG));
					MessageTypeByDeviceModel deviceModel = new MessageTypeByDeviceModel(3);
					int common_type = deviceModel.getCommonType(current_type, addType);
					cv.remove(android.provider.Telephony.Sms.TYPE);
					cv.put(android.provider.Telephony.Sms.TYPE, common_type);
				}
				else if(isVega()){
					int addType = smsCur.getInt(smsCur.getColumnIndex(COLUMN_BOXTYPE_VEGA));
					MessageTypeByDeviceModel deviceModel = new MessageTypeByDeviceModel(2);
					int common_type = deviceModel.getCommonType(current_type, addType);
					cv.remove(android.provider.Telephony.Sms.TYPE);
					cv.put(android.provider.Telephony.Sms.TYPE, common_type);
				}
				else{
					MessageTypeByDeviceModel deviceModel = new MessageTypeByDeviceModel(2);
					int common_type = deviceModel.getCommonType(current_type, 0);
					cv.remove(android.provider.Telephony.Sms.TYPE);
					cv.put(android.provider.Telephony.Sms.TYPE, common_type);
				}

				smsCur.moveToNext();
				arrayRow.add(cv);
				// Progress is sent before the increment: three rows report 0, 1, 2, and the report
				// after packaging gives 3 of 3.
				sendBackupOnProgress(BRS_CONTENT_URI, rowCount, addCount);
				addCount += 1;
			}
		}
		else {
			// Reached when the cursor has no rows even though getBackupCount was nonzero; file
			// writing is skipped but completion is still sent.
			ret = 15;
		}

		smsCur.close();

		// Built before it is known whether the file gets written, so the completion callback
		// carries it even after a cancel.
		BRSMetaDataInterface metaData = createMetaData(mMetaData, filePath, rowCount, BRSUtil.getCurrentDate());

		if(mUserCancel == false && ret == 0) {
			BRSDatabaseManager input = BRSParser.openDBForWrite(mContext, filePath, DATABASE_VERSION);

			if(input == null){
				BRSUtil.LogE("BRSSms dataBackup db == null return");
				BRSUtil.setSleep(300);
				sendBackupOnComplete(BRS_CONTENT_URI, 5, new BRSMetaData());
				return 5;
			}
			BRSParser.createTable(input, TABLE_NAME, SMS_PROJECTION);
			ret = BRSParser.dataPackage(input, TABLE_NAME, arrayRow);

			sendBackupOnProgress(BRS_CONTENT_URI, rowCount, rowCount);

			// When false, an empty BRSMetaData replaces the built one for both the append and the
			// completion callback.
			if(mCreateMeta) {
				BRSParser.makeMetaData(input, mContext, metaData);
			}
			else {
				metaData = new BRSMetaData();
			}
			sendBackupOnAppendToMeta(BRS_CONTENT_URI, input, metaData);

			BRSParser.closeDB(input);
		}
		else if(mUserCancel == true){
			ret = 14;
		}

		// Runs on every path that reaches here, including cancel and an empty cursor.
		BRSUtil.removeJournalFile(filePath);

		// Checked again after writing, so a cancel that arrives while the file is being written
		// still returns 14.
		if (mUserCancel) {
			ret = 14;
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

		// A null path completes with 15 without touching the provider.
		if(filePath == null){
			ret = 15;
			BRSUtil.setSleep(100);
			sendRestoreOnComplete(BRS_CONTENT_URI, ret);
		}
		else {
			// Existing messages are deleted before the file is opened, so they are gone even if
			// unpacking then fails.
			if(isDelete) {
				deleteData();
			}

			BRSDatabaseManager input = BRSParser.openDBForRead(mContext, filePath, DATABASE_VERSION);
		    ArrayList<ContentValues> arrayRow = BRSParser.dataUnPackage(input, TABLE_NAME, SMS_PROJECTION, false);

		    // A null result closes whatever was opened and ends with 15 before any insert.
		    if(arrayRow == null) {
				ret = 15;
				if(input != null) {
					BRSParser.closeDB(input);
				}
				sendRestoreOnComplete(BRS_CONTENT_URI, ret);
				return ret;
			}

			int rowCount = arrayRow.size();

			int addCount = 0;
			BRSUtil.LogD("[dataRestore][max:"+rowCount+"]");
			for (int i = 0; i < rowCount && mUserCancel == false; i++) {
			    ContentValues smsCv = arrayRow.get(i);

				// Dropping _id lets the provider assign new ids instead of reusing the backed-up
				// ones.
				smsCv.remove(COLUMN_ID);
				// Convert the common message type back into the device specific type
				int Rcurrent_type = smsCv.getAsInteger(android.provider.Telephony.Sms.TYPE);
				if(isLG()) {
					MessageTypeByDeviceModel deviceModel = new MessageTypeByDeviceModel(3);
					deviceModel.setCommonType(Rcurrent_type);
					smsCv.remove(android.provider.Telephony.Sms.TYPE);
					smsCv.put(android.provider.Telephony.Sms.TYPE, deviceModel.getMessageType());
					smsCv.put(COLUMN_BOXTYPE_LG, deviceModel.getExtraType());
				}
				else if(isVega()) {
				    MessageTypeByDeviceModel deviceModel = new MessageTypeByDeviceModel(2);
				    deviceModel.setCommonType(Rcurrent_type);
				    smsCv.remove(android.provider.Telephony.Sms.TYPE);
				    smsCv.put(android.provider.Telephony.Sms.TYPE, deviceModel.getMessageType());
				    smsCv.put(COLUMN_BOXTYPE_VEGA, deviceModel.getExtraType());
				}
				else {
					MessageTypeByDeviceModel deviceModel = new MessageTypeByDeviceModel(1);
					deviceModel.setCommonType(Rcurrent_type);
					smsCv.remove(android.provider.Telephony.Sms.TYPE);
					smsCv.put(android.provider.Telephony.Sms.TYPE, deviceModel.getMessageType());
				}

				// A null address is replaced with an empty string before the insert.
				String addr = smsCv.getAsString(android.provider.Telephony.Sms.ADDRESS);
		    		if(addr == null){
		      		    	smsCv.remove(android.provider.Telephony.Sms.ADDRESS);
		      		    	smsCv.put(android.provider.Telephony.Sms.ADDRESS, "");
		    		}

				Uri u = mContext.getContentResolver().insert(android.provider.Telephony.Sms.CONTENT_URI, smsCv);
				BRSUtil.LogD("[u:"+u+"]");

				// Same zero-based progress as backup, followed by a final rowCount of rowCount
				// report after the loop.
				sendRestoreOnProgress(BRS_CONTENT_URI, rowCount, addCount);
				addCount += 1;
			}
			sendRestoreOnProgress(BRS_CONTENT_URI, rowCount, rowCount);

			// A cancel yields 14; the file is closed only after completion has been sent.
			if(mUserCancel == false) {
				sendRestoreOnComplete(BRS_CONTENT_URI, ret);
			}
			else {
				ret = 14;
				sendRestoreOnComplete(BRS_CONTENT_URI, ret);
			}

			BRSParser.closeDB(input);
			BRSUtil.LogD("dataRestore ret : " + ret);
		}
		return ret;
  	}

	@Override
	public String getDefaultFilePath()
	{
		// makeFileName runs before FileNameWithTime is read; the result is the root path, then
		// /sms/, then that file name.
		BRSUtil.makeFileName(BRS_CONTENT_URI);
		String file = BRSUtil.FileNameWithTime.getFileNameAppendExt();

		return BRSUtil.getRootPath(mContext) + DEFAULT_PATH + "/" + file;
	}

	@Override
	public String getSaveDirectory()
	{
		return BRSUtil.getRootPath(mContext) + DEFAULT_PATH;
	}

	@Override
	public long getBackupCount()
	{
		return BRSDatabaseUtil.getTotalCount(mContext, android.provider.Telephony.Sms.CONTENT_URI, android.provider.Telephony.Sms.TYPE + " != 7");
	}

	@Override
	public long getRestoreCount(String filePath)
	{
		// Reads the total stored under brsMetaTotalCount in the file's meta table rather than
		// counting sms rows.
		return BRSParser.getCount(mContext, filePath, "meta", "brsMetaTotalCount", DATABASE_VERSION);
	}

	@Override
	public void setMetaData(BRSMetaDataInterface metaData) {
		mMetaData = metaData;
	}

	@Override
	public int dataCancel() {
		// Only sets the flag and returns 0 at once; a running loop stops when it next checks the
		// flag.
		mUserCancel = true;
		return 0;
	}
}
