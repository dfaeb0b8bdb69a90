/*
 * Backs up and restores SMS and MMS together as one "BRS_MESSAGE" data set by running a BRSSms and
 * a BRSMms instance against the same file path, SMS first and then MMS. Both children report to
 * backup and restore listeners held here. These listeners merge their progress into one running
 * count and send a single completion to this class's own listeners. The stored per-kind totals
 * feed the progress maximum, the file name and the meta count, so getBackupCount must run before
 * getDefaultFilePath and dataBackup. On backup, the MMS completion writes the meta table or fills
 * in empty tables when one kind had nothing.
 */
package com.valdafen.BRService.Data;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.valdafen.BRService.Database.BRSDatabaseManager;
import com.valdafen.BRService.Interface.BRSMetaDataInterface;
import com.valdafen.BRService.Interface.onBRSDataBackupListener;
import com.valdafen.BRService.Interface.onBRSDataRestoreListener;
import com.valdafen.BRService.Util.BRSUtil;

/**
 * MMS & SMS data backup restore class
 */
public class BRSMessage extends BRSData {

	/**
	 * Version passed to every database open and count in this class.
	 */
	private static final int DATABASE_VERSION = 1;
	private BRSMetaDataInterface mMetaData = null;
	private String mBackupPath = null;
	private BRSMms mMms = null;
	private BRSSms mSms = null;
	/**
	 * Set only by getBackupCount; used as the SMS-only meta count and added to the MMS total for
	 * the combined maximum.
	 */
	private long mMmsTotal = 0;
	private long mSmsTotal = 0;
	private BRSDatabaseManager mDB = null;
	/**
	 * Meta written during the current backup; cleared at the start of dataBackup so a previous
	 * run's meta is not passed on.
	 */
	private BRSMetaDataInterface mSendMeta = null;
	/**
	 * Last SMS progress position. MMS positions are added on top of it, and the MMS completion
	 * checks it to tell whether any SMS were handled.
	 */
	private long mSmsCount = 0;
	/**
	 * Maximum reported in the merged progress: the stored totals for backup, or the file's meta
	 * count for restore.
	 */
	private long mTotalCount = 0;
	private long mDeleteCount = 0;
	/**
	 * Counts SMS file-delete callbacks so MMS file-delete progress can be offset by it.
	 */
	private long mSmsCountForFileDelete = 0;
	
	public BRSMessage(Context context) {
		super(context);

		mMms = new BRSMms(context);
		mSms = new BRSSms(context);

		// Both children share the same listener objects, so callbacks are told apart only by the
		// uri "BRS_SMS" or "BRS_MMS".
		mMms.setOnBackupListener(mBackupListener);
		mSms.setOnBackupListener(mBackupListener);
		mMms.setOnRestoreListener(mRestoreListener);
		mSms.setOnRestoreListener(mRestoreListener);
	}

	/**************************************************************************
	 * Resource uri
	 **************************************************************************/
	public static final String BRS_CONTENT_URI = "BRS_MESSAGE";
	/**************************************************************************
	 * BRSMessage directory path under root directory
	 **************************************************************************/
	public static final String DEFAULT_PATH = "/message";
	/**************************************************************************
	 * @see com.valdafen.BRService.Data.BRSData#dataBackup(java.lang.String)
	 **************************************************************************/
	public int dataBackup(String path) {
		int ret = 0;
		int smsRet = 0;
		int mmsRet = 0;
		boolean isException = false;

		mSmsCount = 0;
		mSendMeta = null;
		mBackupPath = path;
		
		// For example, 30 SMS and 5 MMS give a maximum of 35; the total is 0 if getBackupCount was
		// never called.
		mTotalCount = mSmsTotal + mMmsTotal;
		
		smsRet = mSms.dataBackup(path, false);
		
		// SMS code 14 or 5 skips the MMS backup, leaving mmsRet at 0.
		isException = (smsRet == 14);
		
		if( !isException && smsRet != 5) {
			mmsRet = mMms.dataBackup(path, false);
		}

		// Result is 15 only when both return 15. A single 15 gives 0; otherwise 5 if either
		// returned 5, else 0. For example, SMS 15 with MMS 0 gives 0.
		if(smsRet == 15 && mmsRet == 15) {
			ret = 15;
		} else if(smsRet == 15 || mmsRet == 15) {
			ret = 0;
		} else if (smsRet == 5 || mmsRet == 5) {
			ret = 5;
		}
		return ret;
	}

	/**************************************************************************
	 * @see com.valdafen.BRService.Data.BRSData#dataRestore(java.lang.String, boolean)
	 **************************************************************************/
	public int dataRestore(String path, boolean isDelete) {

		int ret = 0;
		int smsRet = 0;
		int mmsRet = 0;

		// With no path, no child runs: 15 is returned and also sent through the restore completion
		// after a 100 ms pause.
		if(path == null) {
			ret = 15;
			BRSUtil.setSleep(100);
			sendRestoreOnComplete(BRSMessage.BRS_CONTENT_URI, ret);
		} else {
			mSmsCountForFileDelete = 0;
			mSmsCount = 0;
			
			// The total comes from brsMetaTotalCount in the file's "meta" table; it is 0 when the
			// file does not exist.
			mTotalCount = getRestoreCount(path);
			
			// Existing messages of both kinds are deleted once here, and the flag is cleared so
			// the children are told not to delete again.
			if(isDelete) {
				mSms.deleteData();
				mMms.deleteData();
				isDelete = false;
			}

			smsRet = mSms.dataRestore(path, isDelete);
			// SMS code 14 stops before MMS restore.
			if(smsRet != 14) {
				mmsRet = mMms.dataRestore(path, isDelete);
			}

			// Any 15 maps to 0. Otherwise a nonzero SMS code wins, else the MMS code; for example,
			// SMS 7 with MMS 0 gives 7.
			if(smsRet == 15 || mmsRet == 15) {
				ret = 0;
			} else if(smsRet != 0) {
				ret = smsRet;
			} else {
				ret = mmsRet;
			}

			// The backup file is removed after every restore that had a path, whatever the result.
			BRSUtil.removeFile(path);
		}
		
		return ret;
	}

	/**************************************************************************
	 * @see com.valdafen.BRService.Data.BRSData#getDefaultFilePath()
	 **************************************************************************/
	public String getDefaultFilePath() {
		  // The suffix is _SM when no line-1 number is available, _ALL when both stored totals are
		  // positive, _MM when only MMS has any, and otherwise _SM. For example, 10 SMS and 0 MMS
		  // with a number give BRS_MESSAGE_SM.
		  String sFilename = "BRS";
		 
		  sFilename += "_MESSAGE";

		    TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		    String sPhoneNumber = null;
		    if( telManager != null )
		    {
		        sPhoneNumber = telManager.getLine1Number();
		    }
		
		    if( sPhoneNumber == null || sPhoneNumber.length() < 1 )
		        sFilename += "_SM";
		    else if( mSmsTotal > 0 && mMmsTotal > 0)
		        sFilename += "_ALL";
		    else if( mMmsTotal > 0 )
		        sFilename += "_MM";
		    else                    
		        sFilename += "_SM";

		// The return value of makeFileName is unused; the final name is read back through
		// BRSUtil.FileNameWithTime.
		BRSUtil.makeFileName(sFilename);   
		String fileName = BRSUtil.FileNameWithTime.getFileNameAppendExt();

		// Stored so that the backup listener later reopens this same file to write tables and
		// meta.
		mBackupPath =  BRSUtil.getRootPath(mContext) + DEFAULT_PATH + "/" + fileName;

		return mBackupPath;
	}

	/**************************************************************************
	 * @see com.valdafen.BRService.Data.BRSData#getSaveDirectory()
	 **************************************************************************/
	public String getSaveDirectory() {
		return BRSUtil.getRootPath(mContext) + DEFAULT_PATH;
	}
	
	/**************************************************************************
	 * @return Backup total count of SMS & MMS
	 **************************************************************************/
	public long getBackupCount() {

		// Refreshes both stored totals that backup progress, naming and meta rely on.
		mMmsTotal = mMms.getBackupCount();
		mSmsTotal = mSms.getBackupCount();
		
		return mMmsTotal + mSmsTotal;
	}

	/**************************************************************************
	 * @see com.valdafen.BRService.Data.BRSData#getRestoreCount(java.lang.String)
	 **************************************************************************/
	public long getRestoreCount(String path) {
		long cnt = BRSParser.getCount(mContext, path, "meta", "brsMetaTotalCount", DATABASE_VERSION);
		BRSUtil.LogD("[cnt:" + cnt + "]");
		return cnt;
	}
	
	/**************************************************************************
	 * @see com.valdafen.BRService.Data.BRSData#setMetaData(com.valdafen.BRService.Interface.BRSMetaDataInterface)
	 **************************************************************************/
	public void setMetaData(BRSMetaDataInterface meta){
		mMetaData = meta;
	}
	
	/**************************************************************************
	 * @see com.valdafen.BRService.Data.BRSData#dataCancel()
	 **************************************************************************/
	public int dataCancel() {
		
		// Cancels both children and always reports 0.
		mMms.dataCancel();
		mSms.dataCancel();

		BRSUtil.LogD("dataCancel");
		 
		return 0;
	}
	
	/**************************************************************************
	 * Backup listener interface instance
	 **************************************************************************/
	private onBRSDataBackupListener mBackupListener = new onBRSDataBackupListener()
	{
		public void onProgress(String uri, long max, long pos){
			BRSUtil.LogD("[mSmsCount:" + mSmsCount + "]");
			BRSUtil.LogD("[uri:" + uri + "][pos:" + pos + "]");
			// SMS positions are sent as-is and remembered. MMS positions are offset by them, so
			// after 30 SMS an MMS position of 2 is sent as 32 of 35.
			if(uri.compareTo("BRS_SMS") == 0) {
				BRSMessage.this.sendBackupOnProgress(BRSMessage.BRS_CONTENT_URI, mTotalCount, pos);
				mSmsCount = pos;
			} 

			if(uri.compareTo("BRS_MMS") == 0) {
				BRSMessage.this.sendBackupOnProgress(BRSMessage.BRS_CONTENT_URI, mTotalCount, mSmsCount + pos);
			}
		}

		public void onComplete(String uri, int ret, BRSMetaDataInterface meta){
			BRSUtil.LogD("[uri:" + uri + "]");
			BRSUtil.LogD("[ret:" + ret + "]");

			if(uri.compareTo("BRS_SMS") == 0) {
				// SMS success and code 15 are held back so that only the MMS completion sends the
				// final result.
				if(ret != 0 && ret != 15)
					BRSMessage.this.sendBackupOnComplete(BRSMessage.BRS_CONTENT_URI, ret, meta);
			} 

			if(uri.compareTo("BRS_MMS") == 0) {
				BRSUtil.LogD("[mSmsCount:" + mSmsCount + "]");
				// No SMS was backed up: still create the SMS table so the file is complete
				if(mSmsCount < 1) 
				{
					// With no SMS progress seen, an empty SMS main table is created so the file
					// still holds it.
					BRSDatabaseManager db = BRSParser.openDBForWrite(BRSMessage.this.mContext, mBackupPath, DATABASE_VERSION);
					
					BRSParser.createTable(db, mSms.getMainTableName(), mSms.getMainField());
					BRSParser.closeDB(db);
				}
				
				// SMS was backed up but MMS had nothing: finish as success with SMS-only meta data
				if(mSmsCount > 0 && ret != 0 && (ret == 15 || ret == 7))
				{ 
					// SMS data exists but MMS returned 15 or 7, so the backup is treated as
					// success. The meta is written with the SMS total as its count, and the
					// journal file is removed after closing.
					ret = 0;
					mDB  = BRSParser.openDBForWrite(mContext, mBackupPath, DATABASE_VERSION);

					long max = mSmsTotal;
					BRSUtil.LogD("[mSmsTotal:" + mSmsTotal + "]");
					BRSUtil.LogD("[max:" + max + "]");
					mSendMeta = createMetaData(mMetaData, mBackupPath, max, BRSUtil.getCurrentDate());
					BRSParser.makeMetaData(mDB, mContext, mSendMeta);
					BRSMessage.this.sendBackupOnAppendToMeta(BRSMessage.BRS_CONTENT_URI, mDB, mSendMeta);				

					BRSParser.closeDB(mDB);
					BRSUtil.removeJournalFile(mBackupPath);
				}
				
				// mSendMeta holds this backup's meta write, either the branch above or
				// onAppendToMeta; without one, the MMS completion's meta is passed on.
				BRSMessage.this.sendBackupOnComplete(BRSMessage.BRS_CONTENT_URI, ret, mSendMeta != null ? mSendMeta : meta);				

			}
		}

		public void onAppendToMeta(String uri, BRSDatabaseManager db, BRSMetaDataInterface meta) {

			BRSUtil.LogD("[onAppendToMeta]");
			
			if(uri.compareTo("BRS_SMS") == 0) {
				// SMS, MMS 테이블을 서비스에서는 가지고 있으나 여기서 정상적으로 처리해야 되는 부분임으로
				// 실제로 존재하지 않은 경우의 처리를 위해서 더미 테이블 생성만하고 로우를 추가하진 않는다. - SMS 테이블이 먼저 백업됨
				BRSUtil.LogD("[onAppendToMeta:Create Dummy Table]");
				BRSParser.createTable(db, mMms.getMainTableName(), mMms.getMainField());
				BRSParser.createTable(db, mMms.getRecipientTableName(), mMms.getRecipientField());
			}
			if(uri.compareTo("BRS_MMS") == 0) {
				
				// Reopens the backup file and writes meta with the combined total; makeMetaData
				// drops and recreates "meta", so this replaces any earlier meta. The open handle
				// is passed to this class's listener before it is closed.
				mDB = BRSParser.openDBForWrite(BRSMessage.this.mContext, mBackupPath, DATABASE_VERSION);

				long max = mMmsTotal + mSmsTotal;
				BRSUtil.LogD("[mMmsTotal:" + mMmsTotal + "]");
				BRSUtil.LogD("[mSmsTotal:" + mSmsTotal + "]");
				BRSUtil.LogD("[max:" + max + "]");
				
				mSendMeta = createMetaData(mMetaData, mBackupPath, max, BRSUtil.getCurrentDate());
				BRSParser.makeMetaData(mDB, mContext, mSendMeta);
				BRSMessage.this.sendBackupOnAppendToMeta(BRSMessage.BRS_CONTENT_URI, mDB, mSendMeta);

				BRSParser.closeDB(mDB);
			}			
		}
	};
	
	/**************************************************************************
	 * Restore listener interface instance
	 **************************************************************************/
	private onBRSDataRestoreListener mRestoreListener = new onBRSDataRestoreListener()
	{
		
		public void onProgress(String uri, long max, long pos) {
			if(uri.compareTo("BRS_SMS") == 0) {
				// Same offset scheme as backup: MMS restore positions are added to the last SMS
				// position.
				BRSMessage.this.sendRestoreOnProgress(BRSMessage.BRS_CONTENT_URI, mTotalCount, pos);
				mSmsCount = pos;
			} 

			if(uri.compareTo("BRS_MMS") == 0) {
				BRSMessage.this.sendRestoreOnProgress(BRSMessage.BRS_CONTENT_URI, mTotalCount, mSmsCount + pos);
			}
		}

		
		public void onComplete(String uri, int ret) {
			if(uri.compareTo("BRS_SMS") == 0) {
				// Only code 14 is forwarded from SMS, matching dataRestore skipping MMS on 14;
				// other SMS results wait for the MMS completion.
				if(ret == 14)
				{
					BRSMessage.this.sendRestoreOnComplete(BRSMessage.BRS_CONTENT_URI, ret);
				}
			}

			if(uri.compareTo("BRS_MMS") == 0) {
				BRSUtil.LogD("[mSmsCount:" + mSmsCount + "]");
				// SMS was restored but MMS had nothing: report success
				if(mSmsCount > 0 && ret != 0 && (ret == 15 || ret == 7))
					ret = 0;
					
				BRSMessage.this.sendRestoreOnComplete(BRSMessage.BRS_CONTENT_URI, ret);				
			}
		}

		@Override
		public void onProgressForFileDelete(String uri, long max, long pos) {
			if(uri.compareTo("BRS_SMS") == 0) {
				// Each SMS callback adds one. MMS progress adds that count to both max and pos, so
				// after 20 SMS callbacks an MMS max of 4 and pos of 1 are sent as 21 of 24.
				BRSMessage.this.sendRestoreOnProgressForFileDelete(BRSMessage.BRS_CONTENT_URI, max, pos);
				mSmsCountForFileDelete++;
			} 

			if(uri.compareTo("BRS_MMS") == 0) {
				BRSMessage.this.sendRestoreOnProgressForFileDelete(BRSMessage.BRS_CONTENT_URI, mSmsCountForFileDelete + max, mSmsCountForFileDelete + pos);
			}
		}
	};
	
}
