/*
 * Runs a queue of per-category backup and restore jobs, such as contacts or messages, keyed by a
 * uri string, and a separate scheduled ("regular") backup path. startBackup, startRestore and
 * sendHaveNotData add entries to mTraceWork, and isMoreStandBy starts the first waiting one. A
 * backup is packaged and encrypted locally, then uploaded. A restore is downloaded, decrypted and
 * then restored. Transfer callbacks update entry states and call isMoreStandBy again, until
 * nothing waits; then onAllComplete is reported and the queue is cleared. Failed transfers are
 * copied into mRetryData for retry, and scheduled backups use mRegularWork with their own uploader
 * and notifications.
 */
package lg.uboxtools.backup.data.process;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.valdafen.BRService.BackupRestoreManager;
import com.valdafen.BRService.Data.BRSParser;
import com.valdafen.BRService.Database.BRSDatabaseManager;
import com.valdafen.BRService.Interface.BRSMetaDataInterface;
import com.valdafen.BRService.Interface.onBRSDataBackupListener;
import com.valdafen.BRService.Interface.onBRSDataRestoreListener;
import com.valdafen.BRService.Meta.MetaDataWithCryptoInfo;
import com.valdafen.BRService.Util.BRSUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.BackupSettingManager;
import lg.uboxtools.backup.data.DeviceDataManager;
import lg.uboxtools.backup.data.transfer.DataTransferInfo;
import lg.uboxtools.backup.data.transfer.DataTransferInterface;
import lg.uboxtools.backup.data.transfer.DataTransferManager;
import lg.uboxtools.backup.network.ServerManager;
import lg.uboxtools.backup.network.UBoxServerManager;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class DeviceInfoProcessManager {
    /**
     * Estimated bytes per item for each category, used only by the size estimates. For example,
     * 100 contacts count as 100 × 10240 = 1,024,000 bytes.
     */
    private static final long MessageDefaultSize = 5120;
    private static final long BookmarkDefaultSize = 10240;
    private static final long ContactDefaultSize = 10240;
    private static final long CallHistoryDefaultSize = 2048;
    private static final long CalendarDefaultSize = 5120;

	private static final long SizeKB = 1024;
	/**
	 * Free space a scheduled backup needs on the device: 100 × 1024 × 1024 = 104,857,600 bytes.
	 */
	private static final long BACKUP_MINIMUM_SIZE = 100 * SizeKB * SizeKB;

	/**
	 * Job modes. MODE_BACKUP and MODE_RESTORE are also the mode values that sendNotification
	 * switches on.
	 */
	private static final int MODE_BACKUP = 1;
	private static final int MODE_RESTORE = 2;
	private static final int MODE_REGULAR_BACKUP = 3;

	/**
	 * Per-entry work states, stored in DeviceBackupRestoreInformation and read back through
	 * getState.
	 */
	public static final int Data_Status_Not_Data_Stanby = 0;
	public static final int Data_Status_Standby = 1;
	public static final int Data_Status_Working = 2;
	public static final int Data_Status_Complete = 3;
	public static final int Data_Status_Cancel = 4;
	public static final int Data_Status_Fail = 5;
	public static final int Data_Status_Already_Exist = 6;
	public static final int Data_Status_Regular_Backup_Fail = 7;
	public static final int Data_Status_Have_Not_Data = 8;
	public static final int Data_Status_Regular_Backup_Fail_Server_Size = 9;
	public static final int Data_Status_Regular_Backup_Fail_Call = 10;
	public static final int Data_Status_Regular_Backup_Complete = 11;
	public static final int Data_Status_Regular_Backup_Fail_Deivce_Size = 12;
	public static final int Data_Status_Regular_Backup_Fail_Login_Status = 13;

	/**
	 * Transfer-phase states, set by the transfer listener and by the network checks in
	 * startBackupAboutUri.
	 */
	public static final int Data_Status_Transfer_Standby = 101;
	public static final int Data_Status_Transfer_Sending = 102;
	public static final int Data_Status_Transfer_Complete = 103;
	public static final int Data_Status_Transfer_Cancel = 104;
	public static final int Data_Status_Transfer_Connect_Fail = 105;
	public static final int Data_Status_Transfer_Fail = 106;
	public static final int Data_Status_Transfer_Wifi_Connect_Fail = 107;

	public static final int Data_Status_All_Complete = 200;

	/**
	 * Lock held only by cancel and isMoreStandBy, so a cancel cannot interleave with picking the
	 * next waiting entry.
	 */
	private static Object TraceWorkListMutex = new Object();

	/**
	 * Public static flags for the default-SMS-app switch after a message restore. The restore
	 * callback waits until isDefaultSMSPopupResult becomes true.
	 */
	public static Boolean isDefaultSMSPopupResult = false;
	public static Boolean isRestoreingMsg = false;
	public static Boolean isDefaultSMSPopupShow = false;
	public static String ACTION_DEFUALT_SMS_POPUP = "lg.uboxtools.default.sms.popup";

	/**
	 * Lazily created shared instance; destroy sets it back to null so the next getInstance builds
	 * a fresh one.
	 */
	private static DeviceInfoProcessManager instance = null;

	private Context mContext = null;
	private BackupRestoreManager mBRManager = null;
	private DataTransferManager mDataTransferManager = null;
	private BackupSettingManager mSettingManager = null;
	private DeviceInfoProcessInterface mExternalInterface = null;

	/**
	 * Manual job queue in insertion order. isMoreStandBy walks it from the front, so the order of
	 * start calls is the order of execution.
	 */
	private LinkedHashMap<String, DeviceBackupRestoreInformation> mTraceWork = null;
	/**
	 * Static, yet every constructor call replaces it with a new empty map, so building a new
	 * instance drops any scheduled entries still held.
	 */
	private static LinkedHashMap<String, DeviceBackupRestoreInformation> mRegularWork = null;
	/**
	 * Uris cancelled while still waiting. They are added to the list that onAllComplete reports.
	 */
	private ArrayList<String> mCancelList = null;
	/**
	 * Snapshots of entries whose transfer failed, keyed by uri; retry reads them and stop reports
	 * them as cancelled.
	 */
	private LinkedHashMap<String, DeviceBackupRestoreInformation> mRetryData = null;
	/**
	 * Set by the most recent startBackup, startRestore or sendHaveNotData call. The transfer
	 * listener reads it to decide whether a finished download goes on to a local restore.
	 */
	private int mMode = 0;

	/**
	 * The SMS app to hand the default role back to after a message restore. When it is empty, a
	 * fixed fallback package is used instead.
	 */
	public static String beforeDefaultSmsApp = "";

	/**
	 * Creates all helpers and empty queues. It registers mDataTransferListener so that manual
	 * upload and download results come back to this object.
	 */
	public DeviceInfoProcessManager(Context context) {
		BRSUtil.LogD("DeviceInfoProcessManager context : " + context);
		
		mContext = context;
		mBRManager = new BackupRestoreManager(mContext);
		mSettingManager = BackupSettingManager.getInstance(mContext);

		mDataTransferManager = new DataTransferManager(mContext);
		mTraceWork = new LinkedHashMap<String, DeviceBackupRestoreInformation>();
		mRegularWork = new LinkedHashMap<String, DeviceBackupRestoreInformation>();
		mCancelList = new ArrayList<String>();
		mRetryData = new LinkedHashMap<String, DeviceBackupRestoreInformation>();
		mDataTransferManager.setListener(mDataTransferListener);
	}

	/**
	 * Creates the instance only when none exists, so later calls ignore the context they pass.
	 */
	public static DeviceInfoProcessManager getInstance(Context context) {
		if (instance == null)
			instance = new DeviceInfoProcessManager(context);

		return instance;
	}

	/**
	 * Tears down the helpers and clears the singleton only when neither queue holds work.
	 * Otherwise it does nothing, so a destroy called during work keeps the instance alive.
	 */
	public void destroy() {
		BRSUtil.LogD("[DeviceInfoProcessManager][destroy]");
		
		try {
			// If one map is null and the other is not, the size calls throw, and the catch below
			// swallows it with no teardown.
			if ((mTraceWork == null && mRegularWork == null) || (mTraceWork.size() == 0 && mRegularWork.size() == 0)) {
				if (mTraceWork != null) {
					BRSUtil.LogD("[DeviceInfoProcessManager][destroy][mTraceWork" +
							".size():" + mTraceWork.size() + "]");
				}

				if (mRegularWork != null) {
					BRSUtil.LogD("[DeviceInfoProcessManager][destroy][mRegularWork" +
							".size():" + mRegularWork.size() + "]");
				}
				if (mBRManager != null) {
					mBRManager.destroy();
				}

				if (mDataTransferManager != null) {
					mDataTransferManager.destroy();
				}

				mBRManager = null;
				instance = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setListener(DeviceInfoProcessInterface listener) {
		mExternalInterface = listener;
	}

	/**
	 * The helper is recreated here, and in the getters below, because destroy may have set it to
	 * null.
	 */
	public void setAccountName(String name) {
		if (mBRManager == null) {
			mBRManager = new BackupRestoreManager(mContext);
		}
		mBRManager.setAccountName(name);
	}

	public long getDataBackupCount(String uri) {
		if (mBRManager == null) {
			mBRManager = new BackupRestoreManager(mContext);
		}

		return mBRManager.getBackupCount(uri);
	}

	/**
	 * Estimates the backup size as item count × per-item constant for the given category. Any
	 * other uri returns 0, and the helper's count is not read.
	 */
	public long getDataBackupSize(String uri) {
		long ret = 0;
		if (mBRManager == null) {
			mBRManager = new BackupRestoreManager(mContext);
		}

		if (uri.equals("BRS_CONTACT")) {
			ret = mBRManager.getBackupCount("BRS_CONTACT") * ContactDefaultSize;
		} else if (uri.equals("BRS_CALENDAR")) {
			ret = mBRManager.getBackupCount("BRS_CALENDAR") * CalendarDefaultSize;
		} else if (uri.equals("BRS_CALL_HISTORY")) {
			ret = mBRManager.getBackupCount("BRS_CALL_HISTORY") * CallHistoryDefaultSize;
		} else if (uri.equals("BRS_MESSAGE")) {
			ret = mBRManager.getBackupCount("BRS_MESSAGE") * MessageDefaultSize;
		} else if (uri.equals("BRS_WEBBOOKMARK")) {
			ret = mBRManager.getBackupCount("BRS_WEBBOOKMARK") * BookmarkDefaultSize;
		}

		return ret;
	}

	/**
	 * Sums the same count × constant estimate over all five categories. For example, 10 messages
	 * and 2 bookmarks give 10 × 5120 + 2 × 10240 = 71,680 bytes.
	 */
	public long getDataBackupTotalSize() {
		long ret = 0;

		if (mBRManager == null) {
			mBRManager = new BackupRestoreManager(mContext);
		}

		long contactSize = mBRManager.getBackupCount("BRS_CONTACT") * ContactDefaultSize;
		long calendarSize = mBRManager.getBackupCount("BRS_CALENDAR") * CalendarDefaultSize;
		long callHistorySize = mBRManager.getBackupCount("BRS_CALL_HISTORY") * CallHistoryDefaultSize;
		long messageSize = mBRManager.getBackupCount("BRS_MESSAGE") * MessageDefaultSize;
		long webBookmarkSize = mBRManager.getBackupCount("BRS_WEBBOOKMARK") * BookmarkDefaultSize;

		ret = contactSize + calendarSize + callHistorySize + messageSize + webBookmarkSize;
		return ret;
	}

	/**
	 * Maps a category uri to its Korean display label. It returns null for any other string, which
	 * string concatenation in notifications then prints as "null".
	 */
	public String getTitle(String str) {
		String ret = null;

		if (str.equals("BRS_CONTACT")) {
			ret = "주소록";
		} else if (str.equals("BRS_CALL_HISTORY")) {
			ret = "통화목록";
		} else if (str.equals("BRS_CALENDAR")) {
			ret = "캘린더";
		} else if (str.equals("BRS_MESSAGE")) {
			ret = "메시지";
		} else if (str.equals("BRS_WEBBOOKMARK")) {
			ret = "웹북마크";
		}

		return ret;
	}

	public DeviceBackupRestoreInformation getDeviceInfo(String uri) {
		return mTraceWork.get(uri);
	}

	public LinkedHashMap<String, DeviceBackupRestoreInformation> getTraceWork() {
		return mTraceWork;
	}

	public LinkedHashMap<String, DeviceBackupRestoreInformation> getRegularWork() {
		return mRegularWork;
	}

	/**
	 * True while any manual entry is queued, whatever its state, including failed entries that are
	 * still held.
	 */
	public boolean isWorking() {
		return (mTraceWork.size() > 0) ? true : false;
	}

	/**
	 * Returns 0 (Data_Status_Not_Data_Stanby) when the uri is not queued, the same value as a
	 * queued entry in that state.
	 */
	public int getState(String uri) {
		int nState = Data_Status_Not_Data_Stanby;

		DeviceBackupRestoreInformation info = mTraceWork.get(uri);
		if (info != null) {
			nState = info.getState();
		}

		return nState;
	}

	/**
	 * Cancels according to where the entry is. A waiting entry is removed at once and reported
	 * with code 2. A running local backup is passed to the backup helper, whose callback later
	 * reports result 14. A sending transfer is cancelled by file id, and its listener reports -2.
	 */
	public void cancel(String uri) {
		BRSUtil.LogD("[cancel][" + mTraceWork.size() + "][" + mCancelList.size() + "]");
		
		BRSUtil.LogD("[cancel][TraceWorkListMutex is started");
		synchronized (TraceWorkListMutex) {
			BRSUtil.LogD("[cancel][TraceWorkListMutex is begined");
			
			DeviceBackupRestoreInformation info = mTraceWork.get(uri);
			if (info != null) {
				int state = info.getState();
				// Only waiting entries move to mCancelList; the other branches leave the entry in
				// mTraceWork for its callback to finish.
				if (state == Data_Status_Standby || state == Data_Status_Not_Data_Stanby) {
					mCancelList.add(uri);
					mTraceWork.remove(uri);
					sendOnDataComplete(uri, 2);

				} else if (state == Data_Status_Working) {
					// A restore that is decrypting or restoring locally cannot be cancelled here;
					// only backup mode forwards the cancel.
					if (mMode == MODE_BACKUP) {
						mBRManager.cancelBackup(uri);
					}
				} else if (state == Data_Status_Transfer_Sending) {
					String fileId = info.getPrimaryKey();
					mDataTransferManager.workCancel(fileId);
				}
			}
		}
		BRSUtil.LogD("[cancel][TraceWorkListMutex is ended");
	}

	/**
	 * Puts a failed transfer back into the queue as Standby. It restarts the transfer only when it
	 * can go at once.
	 */
	public void retry(String uri) {
		BRSUtil.LogD("[retry][" + mTraceWork.size() + "][" + mRetryData.size() + "]");

		DeviceBackupRestoreInformation info = mRetryData.get(uri);
		BRSUtil.LogD("[retry][info:" + info + "]");
		
		if (info != null) {
			if (info.getState() == Data_Status_Transfer_Fail ||
				info.getState() == Data_Status_Transfer_Connect_Fail ||
				info.getState() == Data_Status_Transfer_Wifi_Connect_Fail) {

				boolean isFirst = false;
				// The emptiness test runs before the put below. For connection failures the failed
				// entry is still in mTraceWork, so those failure types also count as first.
				if (mTraceWork.size() == 0 || 
					info.getState() == Data_Status_Transfer_Wifi_Connect_Fail || 
					info.getState() == Data_Status_Transfer_Connect_Fail) {
					isFirst = true;
				}

				BRSUtil.LogD("[file deleted]");

				info.setState(Data_Status_Standby);
				// A fresh copy replaces any stale entry under this uri, so the snapshot in
				// mRetryData stays separate from the live entry.
				mTraceWork.put(uri, new DeviceBackupRestoreInformation(info));
				sendOnStandBy(uri);

				if (isFirst) {
					if (BRSUtil.isExistFile(info.getFilePath())) {
						mRetryData.remove(uri);

						// The transfer manager is stopped before the info is set, so a previous
						// transfer does not run alongside the restarted one.
						mDataTransferManager.stop();

						// The mode comes from the snapshot, not from mMode, so a retried backup
						// uploads even if the last start call was a restore.
						if (info.getMode() == MODE_BACKUP) {
							mDataTransferManager.setTransferInfo(mTraceWork.get(uri));
							mDataTransferManager.startUpload();
						} else {
							mDataTransferManager.setTransferInfo(mTraceWork.get(uri));
							BRSUtil.LogD("[download start]");
							mDataTransferManager.startDownload();
						}
					} else {
						// 파일이 없으면 다음 대기 작업을 진행한다
						mRetryData.remove(uri);
						isMoreStandBy();
					}
				}
			}
		}
	}

	/**
	 * Ends all manual work at once. Retry entries are reported as failed transfers, and unfinished
	 * queue entries become Cancel. One onAllComplete carries every uri, and then all queues are
	 * cleared.
	 */
	public void stop() {
		String uri = "";
		ArrayList<String> list = new ArrayList<String>();
		Iterator<String> iter = mRetryData.keySet().iterator();

		// 더이상 Data가 없으므로 Fail로 만든다
		while (iter.hasNext()) {
			uri = iter.next();
			BRSUtil.LogI("[stop][mRetryData][uri:" + uri + "]");
			mTraceWork.remove(uri);
			sendOnTransferComplete(uri, 2);
			list.add(uri);
		}

		// Entries already Complete or Transfer_Complete are kept out of the failure report but
		// still appear in the final list.
		iter = mTraceWork.keySet().iterator();
		while (iter.hasNext()) {
			uri = iter.next();
			BRSUtil.LogI("[stop][mTraceWork][uri:" + uri + "]");
			DeviceBackupRestoreInformation info = mTraceWork.get(uri);

			BRSUtil.LogI("[stop][mTraceWork][info.getState():" + info.getState() + "]");
			if (info.getState() != Data_Status_Transfer_Complete
				&& info.getState() != Data_Status_Complete) {
				info.setState(Data_Status_Cancel);
				sendOnTransferComplete(uri, 2);
			}

			list.add(uri);
		}

		// Cancelled waiting uris are appended last, after the retry uris and the queue uris.
		for (int i = 0; i < mCancelList.size(); i++) {
			list.add(mCancelList.get(i));
		}

		sendOnAllComplete(list);

		mRetryData.clear();
		mDataTransferManager.stop();
		mTraceWork.clear();
		mCancelList.clear();
	}

	/**
	 * Drops only the retry snapshot; the live queue entry and any running transfer are left alone.
	 */
	public void stop(String uri) {
		mRetryData.remove(uri);
	}

	/*
	 * Restore UI 보여주기
	 * */
	public void sendHaveNotData(String uri, int nBackupCount) {
		// Queues a restore with no download step. The Not_Data_Stanby state makes isMoreStandBy
		// call startRestoreAboutUri directly, and it passes a null data path.
		mMode = MODE_RESTORE;
		boolean isFirst = false;
		mCancelList.remove(uri);
		BRSUtil.LogD("[sendHaveNotData][uri:" + uri + "][" + mTraceWork.size() + "]");
		if (mTraceWork.size() == 0) {
			isFirst = true;
		}

		DeviceBackupRestoreInformation info = mTraceWork.get(uri);
		if (info == null) {
			info = new DeviceBackupRestoreInformation(uri, mMode);

			info.setState(Data_Status_Not_Data_Stanby);
			mTraceWork.put(uri, info);

			// When the queue was empty the restore starts before onStandBy is sent, so a listener
			// can see progress for a uri before its standby event.
			if (isFirst) {
				isMoreStandBy();
			}
			sendOnStandBy(uri);
		}
	}

	/**
	 * Queues a category backup. It returns Data_Status_Already_Exist if the uri is already queued,
	 * Data_Status_Fail for a null uri, and Data_Status_Standby otherwise.
	 */
	public int startBackup(String uri) {
		BRSUtil.LogD("[startBackup][uri:" + uri + "][" + mTraceWork.size() + "]");
		
		if (uri == null) {
			return Data_Status_Fail;
		}

		int nErrCode = Data_Status_Standby;
		mMode = MODE_BACKUP;
		boolean isFirst = false;
		// Starting again clears any earlier cancel mark and retry snapshot for this uri, so stop
		// and getUriList do not report it twice.
		mCancelList.remove(uri);
		mRetryData.remove(uri);
		if (mTraceWork.size() == 0) {
			isFirst = true;
		}

		DeviceBackupRestoreInformation info = mTraceWork.get(uri);
		if (info != null) {
			nErrCode = Data_Status_Already_Exist;
		} else {
			info = new DeviceBackupRestoreInformation(uri, mMode);
			info.setState(Data_Status_Standby);
			BRSUtil.LogD("startBackup  uri: "+uri);
			BRSUtil.LogD("startBackup  info.setState(Data_Status_Standby)");
			mTraceWork.put(uri, info);
			// Only the first entry starts work here; later ones wait until a completion callback
			// calls isMoreStandBy. The first entry gets no onStandBy event.
			if (isFirst) {
				isMoreStandBy();
			} else {
				sendOnStandBy(uri);
			}
		}
		return nErrCode;
	}

	/**
	 * Queues a download-then-restore job. The return codes match startBackup.
	 */
	public int startRestore(String uri, String primaryKey, String transactionKey, String filePath, String fileSize, String filecount, boolean isDeletedBeforeRestore)
	{
		int nErrCode = Data_Status_Standby;

		if (uri == null) {
			return Data_Status_Fail;
		}

		mMode = MODE_RESTORE;

		BRSUtil.LogD("[startRestore][uri:" + uri + "][" + mTraceWork.size() + "]");
		BRSUtil.LogD("[startRestore][fileId:" + primaryKey + "]");
		BRSUtil.LogD("[startRestore][upddId:" + transactionKey + "]");
		BRSUtil.LogD("[startRestore][filePath:" + filePath + "]");
		BRSUtil.LogD("[startRestore][fileSize:" + fileSize + "]");
		BRSUtil.LogD("[startRestore][fileCount:" + filecount + "]");
		BRSUtil.LogD("[startRestore][isDeleted:" + isDeletedBeforeRestore + "]");

		// The download goes to the app's backup root, using only the file name part of the server
		// path.
		String localPath = BRSUtil.getRootPath(mContext) + "/" + Utils.getFileNamei(filePath);
		BRSUtil.LogD("[downloadRestoreFile][new][filePath:" + localPath + "]");
		boolean isFirst = false;
		mCancelList.remove(uri);
		if (mTraceWork.size() == 0) {
			isFirst = true;
		}

		DeviceBackupRestoreInformation info = mTraceWork.get(uri);
		if (info != null) {
			nErrCode = Data_Status_Already_Exist;
		} else {
			// The entry takes the server file id, transaction key and local path; isMoreStandBy
			// hands it to the downloader.
			info = new DeviceBackupRestoreInformation(uri, mMode);
			info.setDeleted(isDeletedBeforeRestore);
			info.setDataTransferInfo(primaryKey, transactionKey, localPath, fileSize, filecount);
			info.setState(Data_Status_Standby);
			mTraceWork.put(uri, info);
			sendOnStandBy(uri);

			if (isFirst) {
				isMoreStandBy();
			}
		}

		return nErrCode;
	}

	/**
	 * Asks the backup helper to cancel every scheduled category and sends a call-failure
	 * notification for each one. It then empties mRegularWork, which later upload callbacks check.
	 */
	public void cancelRegularBackup() {
		BRSUtil.LogD("cancelRegularBackup");
		String uri = null;
		Iterator<String> iter = mRegularWork.keySet().iterator();

		while (iter.hasNext()) {
			uri = iter.next();

			mBRManager.cancelBackup(uri);

			BRSUtil.LogD("Data_Status_Regular_Backup_Fail_Call");
			sendNotification(MODE_BACKUP, Data_Status_Regular_Backup_Fail_Call, getTitle(uri));
		}

		mRegularWork.clear();
	}

	/**
	 * Gate for a scheduled backup. It skips while manual work is queued, fails with a notification
	 * during a call, and fails when free space is below 100 MiB. Otherwise it calls
	 * startRegularBackup.
	 */
	public void startRegularBackupWithSizeCheck(final String accountName, final String uri, final String metaFile) {
		
		BRSUtil.LogD("startRegularBackupWithSizeCheck");

		if (mTraceWork.size() != 0) {
			BRSUtil.LogD("startRegularBackupWithSizeCheck 수동 백업/복원 진행중으로 정기 백업 진행 안함 uri : "+uri);
		} 
		else {
			TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

			if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK
				|| telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
				BRSUtil.LogD("Data_Status_Regular_Backup_Fail_Call");
				sendNotification(MODE_BACKUP, Data_Status_Regular_Backup_Fail_Call, getTitle(uri));
			} 
			else {
				long deviceSize = Utils.getAvailableMemorySize();
				// For example, 80 MiB available gives 83,886,080 − 104,857,600 < 0, so the backup
				// is refused.
				long freeSpace = deviceSize - BACKUP_MINIMUM_SIZE;

				if (freeSpace < 0) {
					BRSUtil.LogD("Data_Status_Regular_Backup_Fail_Deivce_Size");
					sendNotification(MODE_BACKUP, Data_Status_Regular_Backup_Fail_Deivce_Size, getTitle(uri));
				}
				else
				{
					startRegularBackup(uri, metaFile);
				}
			}
		}
	}

	/**
	 * Runs one scheduled category backup: package and encrypt locally, check server space, then
	 * upload with a dedicated transfer manager. Every early exit removes the uri from
	 * mRegularWork.
	 */
	public void startRegularBackup(final String uri, final String metaFile) {
		BRSUtil.LogD("startRegularBackup");

		final DeviceBackupRestoreInformation info = new DeviceBackupRestoreInformation(uri, MODE_REGULAR_BACKUP);
		mRegularWork.put(uri, info);

		// With no items, the entry is removed at once and no notification is sent.
		if (mBRManager.getBackupCount(uri) > 0) {

			mBRManager.setMetaData(uri, new MetaDataWithCryptoInfo());
			mBRManager.dataBackupAsync(uri, false, metaFile, new onBRSDataBackupListener() {

				@Override
				public void onProgress(String uri, long total, long current) {
				}

				@Override
				public void onComplete(String uri, int ret, BRSMetaDataInterface metaData) {

					ContentValues value = null;
					String path = null;

					// A null meta object or map ends the callback here, and the uri stays in
					// mRegularWork.
					try {
						value = metaData.getMetaData();
						path = value.getAsString("brsMetaFilePath");
					} catch (NullPointerException e) {
						e.printStackTrace();
						BRSUtil.LogD("metadata NullPointerException return");
						return;
					}

					BRSUtil.LogD("startRegularBackup onComplete uri : " + uri);
					BRSUtil.LogD("startRegularBackup onComplete ret : " + ret);
					BRSUtil.LogD("[startRegularBackup][onComplete][BRS_META_FILE_PATH:" + path + "]");
					BRSUtil.removeFileWithJournal(path);

					String cryptoPath = value.getAsString("brsMetaCryptoFileName");
					BRSUtil.LogD("startRegularBackup cryptoPath : " + cryptoPath);
					// A null crypto name means onAppendToMeta found an empty package and did not
					// encrypt it.
					if(cryptoPath == null)
					{
						mRegularWork.remove(uri);
						return;
					}

					// The encrypted file size is read back as a string and parsed. Zero means
					// nothing to back up, so the file is deleted.
					int totalSize = Integer.parseInt(BRSUtil.getFileSize(cryptoPath));
					BRSUtil.LogD("startRegularBackup onComplete totalSize : " + totalSize);
					if(totalSize <= 0)
					{
						//백업 대상 없음
						BRSUtil.removeFile(cryptoPath);
						mRegularWork.remove(uri);
						return;
					}

					// Result 0 goes on to upload; 14 (the log line names it user cancel) deletes
					// the encrypted file; any other result only drops the entry.
					switch (ret) {
						case 0:
							UBoxServerManager serverManager = new UBoxServerManager(mContext);
							
							final BRSMetaDataInterface sendMeta = metaData;
							final String sendUri = uri;
							serverManager.requestUBoxUsage(new ServerManager.UBoxServerInterface() {
								@Override public void onResponseData(String error, String body) {
									BRSUtil.LogD("[startRegularBackupWithSizeCheck][onResponseData:" + error + "]");
									// The server request counts as successful only on code
									// "10000". Any other code deletes the encrypted file and sends
									// the network-failure notification.
									if (error.equals("10000")) {
										
										// Server Check
										BRSUtil.LogD("[check]");

										long serverRemainspace = mSettingManager.getUplusBoxAvailable();
										BRSUtil.LogD("[startRegularBackupWithSizeCheck][spaceSize:" + serverRemainspace + "]");

										String strBackupSize = "";
										String filename = "";
										String strTotalCount = "";


										long backupDataSize = 0;
										DeviceDataManager.getInstance();
										DeviceInfoProcessManager deviceInfoProcessManager = DeviceInfoProcessManager.getInstance(mContext);

							            strBackupSize = (String) sendMeta.get("brsMetaCryptoFileSize");
							            if (strBackupSize != null)
							            {
											backupDataSize = Long.parseLong(strBackupSize);
							            }

										//Backup File 용량 파악
										BRSUtil.LogD("[startRegularBackupWithSizeCheck][dataSize:" + backupDataSize + "]");

										// The encrypted size is compared with the cloud space
										// reported by the settings manager. For example, 6,000,000
										// bytes against 5,000,000 available fails with the
										// server-size notice.
										if (backupDataSize > serverRemainspace) {
											sendNotification(MODE_BACKUP, Data_Status_Regular_Backup_Fail_Server_Size, getTitle(sendUri));
											BRSUtil.removeFile((String) sendMeta.get("brsMetaCryptoFileName"));
											mRegularWork.remove(sendUri);
										} else {
							                filename = (String) sendMeta.get("brsMetaCryptoFileName");
											strTotalCount = (String) sendMeta.get("brsMetaTotalCount");

											if (sendUri.contains("BRS_CONTACT")) {
											} else if (sendUri.contains("BRS_CALENDAR")) {
											} else if (sendUri.contains("BRS_CALL_HISTORY")) {
											} else if (sendUri.contains("BRS_MESSAGE")) {
											} else if (sendUri.contains("BRS_WEBBOOKMARK")) {
											}


											// The map is read through the singleton. If
											// cancelRegularBackup has emptied it meanwhile, the
											// encrypted file is deleted and nothing is uploaded.
											if (deviceInfoProcessManager.getRegularWork().size() == 0) {
												BRSUtil.LogD("mRegularWork == 0 return");
												BRSUtil.removeFile(filename);
												return;
											}

											DeviceBackupRestoreInformation regularBackupInformation = deviceInfoProcessManager.getRegularWork().get(sendUri);
											regularBackupInformation.setDataTransferInfo(filename, strBackupSize, strTotalCount);
											// Each scheduled upload gets its own transfer manager
											// with mRegularDataTransferListener, so its results
											// never reach the manual queue's listener.
											DataTransferManager mRegularDataTransferManager = new DataTransferManager(mContext);
											mRegularDataTransferManager.setTransferInfo(regularBackupInformation);
											mRegularDataTransferManager.setListener(mRegularDataTransferListener);
											mRegularDataTransferManager.startRegularBackupUpload();
										}
									} else {
										sendNotification(MODE_BACKUP, Data_Status_Regular_Backup_Fail, getTitle(sendUri));
										BRSUtil.removeFile((String) sendMeta.get("brsMetaCryptoFileName"));
										
										if (mRegularWork != null) {
											mRegularWork.remove(sendUri);
										}
									}
								}}, mSettingManager.getSessionType(), mSettingManager.getSessionID(), mSettingManager.getUserID(), mSettingManager.getImoryID());
							break;
						case 14:
							mRegularWork.remove(uri);
							cryptoPath = value.getAsString("brsMetaCryptoFileName");
							BRSUtil.removeFile(cryptoPath);
							BRSUtil.LogD("BRS_USER_CANCEL 정기 백업 종료 uri : " + uri);
							BRSUtil.LogD("BRS_USER_CANCEL 정기백업 갯수 : " + mRegularWork.size());
							break;
						default:
							mRegularWork.remove(uri);
							break;
					}
				}

				// Called before completion. It encrypts the plain package, records the encrypted
				// name and size both in the in-memory meta and in the package's "meta" table, and
				// deletes the plain file.
				@Override
				public void onAppendToMeta(String uri, BRSDatabaseManager db,
						BRSMetaDataInterface metaData) {
					ContentValues value = null;
					String path = null;

					try {
						value = metaData.getMetaData();
						path = value.getAsString("brsMetaFilePath");
					} catch (NullPointerException e) {
						e.printStackTrace();
						BRSUtil.LogD("metadata NullPointerException return");
						return;
					}

					BRSUtil.LogD("startRegularBackup onAppendToMeta uri : " + uri);
					int totalSize = Integer.parseInt(BRSUtil.getFileSize(path));
					BRSUtil.LogD("startRegularBackup onAppendToMeta totalSize : " + totalSize);
					// An empty plain file is deleted without encryption, so onComplete later finds
					// no crypto name and ends the job.
					if(totalSize <= 0)
					{
						//백업 대상 없음
						BRSUtil.LogD("startRegularBackup onAppendToMeta error return");
						BRSUtil.removeFile(path);
					}
					else
					{
						String cryptoFileName = mBRManager.encryptAes(path);
						String cryptoFileSize = BRSUtil.getFileSize(cryptoFileName);
						
						value.put("brsMetaCryptoFileName", cryptoFileName);
						value.put("brsMetaCryptoFileSize", cryptoFileSize);
						
						ContentValues values = new ContentValues();
						values.put("brsMetaCryptoFileName", cryptoFileName);
						values.put("brsMetaCryptoFileSize", cryptoFileSize);
						BRSParser.dataPackage(db, "meta", values);
						
						BRSUtil.removeFile(path);
					}
				}
			});
		} else {
			mRegularWork.remove(uri);
		}
	}

	/**
	 * Each send helper forwards to the external listener only when one is set; events with no
	 * listener are dropped.
	 */
	private void sendOnStandBy(String uri) {
		if (mExternalInterface != null) {
			mExternalInterface.onStandBy(uri);
		}
	}

	private void sendOnDataProgress(String uri, int max, int position) {
		if (mExternalInterface != null) {
			mExternalInterface.onDataProgress(uri, max, position);
		}
	}

	private void sendOnDataDeleteProgress(String uri, int max, int position) {
		if (mExternalInterface != null) {
			mExternalInterface.onDataDeleteProgress(uri, max, position);
		}
	}

	private void sendOnDataComplete(String uri, int nErrorCode) {
		if (mExternalInterface != null) {
			mExternalInterface.onDataComplete(uri, nErrorCode);
		}
	}

	private void sendOnAllComplete(ArrayList<String> uris) {
		if (mExternalInterface != null) {
			mExternalInterface.onAllComplete(uris);
		}
	}

	private void sendOnTransferProgress(String uri, int currentSize) {
		if (mExternalInterface != null) {
			mExternalInterface.onTransferProgress(uri, currentSize);
		}
	}

	private void sendOnTransferComplete(String uri, int nErrorCode) {
		if (mExternalInterface != null) {
			mExternalInterface.onTransferComplete(uri, nErrorCode);
		}
	}

    /**
     * Builds the onAllComplete list from the queued uris in order, followed by the cancelled uris.
     */
    private ArrayList<String> getUriList() {
        ArrayList<String> ret = new ArrayList<String>();
        BRSUtil.LogI("[getUriList][mTraceWork.size:" + mTraceWork.size() + "]");
        String key;
        Iterator<String> iter = mTraceWork.keySet().iterator();
        while(iter.hasNext()) {
            key = iter.next();
            ret.add(key);
        }

        BRSUtil.LogI("[getUriList][mCancelList.size:" + mCancelList.size() + "]");
        // Cancel List
        for(int i = 0; i < mCancelList.size(); i++) {
            ret.add(mCancelList.get(i));
        }
        BRSUtil.LogI("[getUriList][ret.size:" + ret.size() + "]");
        return ret;
    }

    /**
     * Finds the queue entry by server file id (primary key), not by uri, and updates the first
     * match only.
     */
    private void setState(String key, int state) {
        DeviceBackupRestoreInformation info = null;
        String uri;
        Iterator<String> iter = mTraceWork.keySet().iterator();
        while(iter.hasNext()) {
            uri = iter.next();
            info = mTraceWork.get(uri);
            if(key.equals(info.getPrimaryKey())) {
                info.setState(state);
                break;
            }
        }
    }

    /**
     * Same file-id search, used so that transfer callbacks for entries no longer queued are
     * ignored.
     */
    private boolean isAvailableKey(String key) {
        boolean ret = false;
        DeviceBackupRestoreInformation info = null;
        String uri;
        Iterator<String> iter = mTraceWork.keySet().iterator();
        while(iter.hasNext()) {
            uri = iter.next();
            info = mTraceWork.get(uri);
            if(key.equals(info.getPrimaryKey())) {
                ret = true;
                break;
            }
        }
        return ret;
    }

	/*
	 * mode  -> MODE_BACKUP / MODE_RESTORE
	 * state -> Data_Status_* 값
	 * title -> Uri에 따라 주소록, 일정, 메시지 등
	 * */
	public void sendNotification(int mode, int state, String title) {
		// Builds the category-specific notification text for each state. States not listed here,
		// and any restore state but Working, show nothing.
		switch (mode) {
			case MODE_BACKUP:
				switch (state) {
					case Data_Status_Working:
						Utils.setNotificationString(mContext, "U+Box", "<" + title + "> "
							+ "백업이 시작되었습니다.", "<" + title + "> "
							+ "백업이 시작되었습니다.", 0);

						break;

					case Data_Status_Regular_Backup_Fail:
						Utils.setNotificationString(mContext, "U+Box",
							"네트워크 상태가 불안정하여 " + title + " 정기백업이 실패하였습니다. 잠시 후 다시 시도해 주세요.",
							"네트워크 상태가 불안정하여 " + title + " 정기백업이 실패하였습니다. 잠시 후 다시 시도해 주세요.", 0);
						break;


					case Data_Status_Regular_Backup_Fail_Server_Size:
						Utils.setNotificationString(mContext, "U+Box", "클라우드 용량이 부족하여 " + title + " 정기백업이 실패하였습니다.", "클라우드 용량이 부족하여 " + title + " 정기백업이 실패하였습니다", 0);
						break;

					case Data_Status_Regular_Backup_Fail_Call:
						Utils.setNotificationString(mContext, "U+Box", "전화 수신(발신)으로 " + title + " 정기백업이 실패하였습니다.", "전화 수신(발신)으로 " + title + " 정기백업이 실패하였습니다", 0);
						break;

					case Data_Status_Regular_Backup_Complete:
						Utils.setNotificationString(mContext, "U+Box", "<" + title + "> 정기백업이 완료되었습니다.", "<" + title + "> 정기백업이 완료되었습니다.", 0);
						break;

					case Data_Status_Regular_Backup_Fail_Deivce_Size:
						Utils.setNotificationString(mContext, "U+Box", "백업을 위한 내부 폰 내 저장가능 용량이 부족합니다. 정기백업이 실패하였습니다.", "백업을 위한 내부 폰 내 저장가능 용량이 부족합니다.  정기백업이 실패하였습니다", 0);

						break;

					case Data_Status_Regular_Backup_Fail_Login_Status:
						Utils.setNotificationString(mContext, "U+Box", "로그인 정보가 유효하지 않아  <" + title + "> 정기백업이 실패하였습니다.", "U+Box 로그인을 해주세요", 0);
						break;

					default:
						break;
				}
				break;

			case MODE_RESTORE:
				switch (state) {
					case Data_Status_Working:
						Utils.setNotificationString(mContext, "U+Box", "<" + title + "> "
							+ "복원이 시작되었습니다.", "<" + title + "> "
							+ "복원이 시작되었습니다.", 1);
						break;

					default:
						break;
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Starts the first waiting entry in queue order and returns true when work was started. A
	 * false result tells the caller that the batch is finished.
	 */
	private boolean isMoreStandBy() {
		boolean ret = false;
		BRSUtil.LogD("[isMoreStandBy][TraceWorkListMutex is started");

		synchronized (TraceWorkListMutex) {
			BRSUtil.LogD("[isMoreStandBy][TraceWorkListMutex is begined");
			
			String key;
			DeviceBackupRestoreInformation info;

			Iterator<String> iterator = mTraceWork.keySet().iterator();
			while (iterator.hasNext()) {
				key = iterator.next();

				BRSUtil.LogD("isMoreStandBy key : "+key);
				info = mTraceWork.get(key);
				BRSUtil.LogD("isMoreStandBy info.getState() : "+info.getState());
				// A Standby backup starts a local backup; a Standby restore first downloads its
				// file. The working notification is sent in both cases.
				if (info.getState() == Data_Status_Standby) {
					ret = true;

					sendNotification(info.getMode(), Data_Status_Working, getTitle(key));
					if (info.getMode() == MODE_BACKUP) {
						startBackupAboutUri(key);
					} else if (info.getMode() == MODE_RESTORE) {
						mDataTransferManager.setTransferInfo(info);
						mDataTransferManager.startDownload();
					}
					break;
				} else if (info.getState() == Data_Status_Not_Data_Stanby) {
					ret = true;

					if (info.getMode() == MODE_RESTORE) {
						startRestoreAboutUri(key);
						break;
					}
				}
			}
		}

		BRSUtil.LogD("[isMoreStandBy][TraceWorkListMutex is ended");
		return ret;
	}

	/**
	 * Decrypts the downloaded file, restores it through the helper, and then either starts the
	 * next waiting entry or ends the batch.
	 */
	private void startRestoreAboutUri(final String uri) {
		BRSUtil.LogD("[startRestoreAboutUri][" + uri + "]");

		DeviceBackupRestoreInformation info = mTraceWork.get(uri);
		info.setState(Data_Status_Working);

		boolean deleted = info.getDeleted();

		if (uri != null) {
			String dataPath = null;
			String encryptedFile = info.getFilePath();
			// Entries queued by sendHaveNotData have no file path, so a null data path goes to the
			// restore helper.
			if (encryptedFile != null) {
				dataPath = mBRManager.decryptAes(encryptedFile);
				BRSUtil.removeFile(encryptedFile);
			}

			mBRManager.dataRestoreAsync(uri, dataPath, deleted, new onBRSDataRestoreListener() {
				@Override
				public void onProgress(String pointUri, long total, long current) {
					sendOnDataProgress(pointUri, (int) total, (int) current);
				}

				@Override
				public void onProgressForFileDelete(String pointUri, long total, long current) {
					sendOnDataDeleteProgress(pointUri, (int) total, (int) current);
				}

				@Override
				public void onComplete(String pointUri, int resultCode) {

					BRSUtil.LogD("[startRestoreAboutUri][onComplete][" + pointUri + "][" + resultCode + "]");

					DeviceBackupRestoreInformation info = mTraceWork.get(pointUri);
					// Helper results are mapped to reported codes: 0 stays 0, and 15 (no data)
					// becomes 6. Any other value passes through unchanged and leaves the state at
					// Working.
					switch (resultCode) {
						case 0:
							if (info != null) info.setState(Data_Status_Complete);
							resultCode = 0;
							break;

						case 15:
							if (info != null) info.setState(Data_Status_Have_Not_Data);
							resultCode = 6;
							break;

						default:
							break;
					}
					sendOnDataComplete(pointUri, resultCode);

					// Default SMS app roles exist from API 19. After a message restore, the role
					// is given back if this app holds it.
					if(pointUri.equals("BRS_MESSAGE") && Build.VERSION.SDK_INT >= 19) {

						String defaultSmsApp = Utils.getDafaultSmsApp(mContext);

						Log.d("", "메세지 복원 완료 / 기본 SMS App 변경 전 : " + defaultSmsApp);

						isDefaultSMSPopupResult = false;

						if(pointUri.equals("BRS_MESSAGE") && Build.VERSION.SDK_INT >= 19) {

							// While this app is the default, it requests a change back to the
							// stored app. The callback thread then checks isDefaultSMSPopupResult
							// every second and proceeds once it becomes true.
							if(mContext.getPackageName().equals(defaultSmsApp)) 
							{
								BRSUtil.LogI("startRestoreAboutUri BRS_MESSAGE");
								isDefaultSMSPopupShow = true;

								Log.e("", "################################# 니가 날리냐?");

								Utils.changeDefualtSmsApp(mContext, beforeDefaultSmsApp);

								// 기본 SMS 앱 팝업의 응답을 기다린다
								while(!isDefaultSMSPopupResult) {
									try {
										BRSUtil.LogI("startRestoreAboutUri 메세지 복원 완료 후 기본 SMS 팝업 응답 대기중  isDefaultSMSPopupResult : "+isDefaultSMSPopupResult);
										Thread.sleep(1000);
									} catch (InterruptedException ex) {
										ex.printStackTrace();
									}
								}
							}

							isDefaultSMSPopupShow = false;
							isDefaultSMSPopupResult = false;
							isRestoreingMsg = false;

							String defaultSmsAppAfter = Utils.getDafaultSmsApp(mContext);

							Log.d("", "메세지 복원 완료 / 기본 SMS App 변경 후 : " + defaultSmsAppAfter);


							// If the role is still held after the wait, it is requested again,
							// using a fixed fallback package when no previous app was stored.
							if(mContext.getPackageName().equals(defaultSmsAppAfter)) 
							{
								if(beforeDefaultSmsApp == null || beforeDefaultSmsApp.length() == 0) {
									beforeDefaultSmsApp = "com.android.mms";
								}
								Utils.changeDefualtSmsApp(mContext, beforeDefaultSmsApp);
							}



						}

					}


					// Continues the chain. When nothing waits, the whole batch is reported, and
					// the queue and cancel list are cleared.
					if (!isMoreStandBy()) {
						ArrayList<String> uris = getUriList();
						sendOnAllComplete(uris);

						mTraceWork.clear();
						mCancelList.clear();
					}

				}
			});
		}
	}

	/**
	 * Starts one queued local backup. The upload follows from its onComplete, and the next queued
	 * entry starts from the transfer listener's onAllComplete.
	 */
	private void startBackupAboutUri(final String key) {
		
		LogUtil.i("########### isNetworkConnected : "+BRSUtil.isNetworkConnected(mContext));
		LogUtil.i("########### checkNetworkWiFi : "+Utils.checkNetworkWiFi(mContext));
		LogUtil.i("########### checkNetworkMobile : "+Utils.checkNetworkMobile(mContext));
		
		// With no connection, the failure type decides the retry state: neither Wi-Fi nor mobile
		// gives Connect_Fail (code 3); mobile only gives Wifi_Connect_Fail (code 5). No next entry
		// is started here, so the queue waits for retry or stop.
		if (!BRSUtil.isNetworkConnected(mContext)) {
			if(!Utils.checkNetworkWiFi(mContext) && !Utils.checkNetworkMobile(mContext)) {
				DeviceBackupRestoreInformation info = mTraceWork.get(key);
				info.setState(Data_Status_Transfer_Connect_Fail);
				mRetryData.put(new String(key), new DeviceBackupRestoreInformation(info));

				sendOnTransferComplete(key, 3);
			} else if(!Utils.checkNetworkWiFi(mContext)) {
				DeviceBackupRestoreInformation info = mTraceWork.get(key);
				info.setState(Data_Status_Transfer_Wifi_Connect_Fail);
				mRetryData.put(new String(key), new DeviceBackupRestoreInformation(info));

				sendOnTransferComplete(key, 5);
			} else {
				DeviceBackupRestoreInformation info = mTraceWork.get(key);
				info.setState(Data_Status_Transfer_Connect_Fail);
				mRetryData.put(new String(key), new DeviceBackupRestoreInformation(info));

				sendOnTransferComplete(key, 3);
			}
		} else {
			final String uri = key;
			BRSUtil.LogD("[startBackupAboutUri][uri:" + uri + "]");

			DeviceBackupRestoreInformation info = mTraceWork.get(key);
			// The entry can be gone if it was cancelled. The uri is then reported as cancelled
			// (code 2) and the chain continues.
			if(info == null)
			{
				BRSUtil.LogD("[devuser startBackupAboutUri] [DeviceBackupRestoreInformation info is null]");
				sendOnDataComplete(uri, 2);
				BRSUtil.LogD("[startBackupAboutUri] [sendOnDataComplete(uri, DeviceInfoProcessError.ERROR_CANCEL)]");
				if (!isMoreStandBy()) {

					BRSUtil.LogD("[startBackupAboutUri] [isMoreStandBy() is false]");

					ArrayList<String> uris = getUriList();
					sendOnAllComplete(uris);
					BRSUtil.LogD("[startBackupAboutUri] [sendOnAllComplete(uriList)]");

					mTraceWork.clear();
					mCancelList.clear();
				} else {
					BRSUtil.LogD("[startBackupAboutUri] [isMoreStandBy() is true]");
				}

				return;
			}

			String brsUri = info.getUri();
			mBRManager.getBackupCount(brsUri);
			mBRManager.setMetaData(brsUri, new MetaDataWithCryptoInfo());
			// Marked Working before the async call, so a cancel during packaging goes to the
			// backup helper.
			info.setState(Data_Status_Working);

			mBRManager.dataBackupAsync(brsUri, true, new onBRSDataBackupListener() {

				@Override
				public void onProgress(String tempUri, long total, long current) {
					sendOnDataProgress(tempUri, (int) total, (int) current);
				}

				@Override
				public void onComplete(String tempUri, int resultCode, BRSMetaDataInterface metaData) {
					BRSUtil.LogI("[startBackupAboutUri] onComplete [uri:" + tempUri + "][ret:" + resultCode + "]");
					BRSUtil.LogI("[startBackupAboutUri] onComplete [mTraceWork.size:" + mTraceWork.size() + "]");

					DeviceBackupRestoreInformation info = mTraceWork.get(tempUri);
					// A result for an entry no longer queued is forced to 1, which falls to the
					// default branch, so no state is written to a missing entry.
					if(info == null)
					{
						resultCode = 1;
					}

					// Helper results are mapped to reported codes: 0 succeeds and starts the
					// upload; 14 (cancel) and 5 (file create failure, per the log) become 2; 15
					// (no data) becomes 6.
					switch (resultCode) {
						case 0:
							info.setState(Data_Status_Complete);

							resultCode = 0;

							String filePath = (String) metaData.get("brsMetaCryptoFileName");
							String strBackupDataSize = (String) metaData.get("brsMetaCryptoFileSize");
							String strTotalCount = (String) metaData.get("brsMetaTotalCount");
							String modelName = (String) metaData.get("brsMetaModelName");
							String strDate = (String) metaData.get("brsMetaBackupDate");

							info.setModelName(modelName);
							info.setDate(strDate);
							info.setDataTransferInfo(filePath, strBackupDataSize, strTotalCount);
							mDataTransferManager.setTransferInfo(info);
							mDataTransferManager.startUpload();
							break;

						case 14:
							resultCode = 2;
							info.setState(Data_Status_Cancel);

							// On cancel, both the plain package and its encrypted copy are deleted
							// so no partial backup stays on disk.
							ContentValues value = metaData.getMetaData();
							if (value != null) {
								String path = value.getAsString("brsMetaFilePath");
								BRSUtil.LogI("[startBackupAboutUri][uri:" + tempUri + "][path:" + path + "]");
								BRSUtil.removeFileWithJournal(path);
								
								String cryptoPath = value.getAsString("brsMetaCryptoFileName");
								BRSUtil.removeFile(cryptoPath);

							} else {
								BRSUtil.LogD("[devuser startBackupAboutUri] [meta.getMetaData() is null]");
							}
							break;

						case 15:
							resultCode = 6;
							info.setState(Data_Status_Have_Not_Data);
							break;
						
						case 5:
							BRSUtil.LogD("startBackupAboutUri onComplete BRSError.BRS_FILE_CREATE_FAIL uri : "+tempUri);
							resultCode = 2;
							info.setState(Data_Status_Cancel);
							break;
						default:
							break;
					}

					sendOnDataComplete(tempUri, resultCode);

					// A success continues through the upload's callbacks; only failures move the
					// queue on from here.
					if (resultCode != 0) {
						if (!isMoreStandBy()) {
							ArrayList<String> uris = getUriList();
							sendOnAllComplete(uris);

							mTraceWork.clear();
							mCancelList.clear();
						}
					}
				}

				@Override
				public void onAppendToMeta(String tempUri, BRSDatabaseManager db, BRSMetaDataInterface metaData) {
					BRSUtil.LogI("startBackupAboutUri onAppendToMeta uri : "+tempUri);
					
					ContentValues value = metaData.getMetaData();
					String path = value.getAsString("brsMetaFilePath");
					
					String cryptoFileName = mBRManager.encryptAes(path);
					String cryptoFileSize = BRSUtil.getFileSize(cryptoFileName);
					
					value.put("brsMetaCryptoFileName", cryptoFileName);
					value.put("brsMetaCryptoFileSize", cryptoFileSize);
					
					ContentValues values = new ContentValues();
					values.put("brsMetaCryptoFileName", cryptoFileName);
					values.put("brsMetaCryptoFileSize", cryptoFileSize);
					BRSParser.dataPackage(db, "meta", values);
					
					BRSUtil.removeFile(path);
				}
			});
		}
	}

	/**
	 * Handles results of scheduled uploads. It finds the scheduled entry by file id, removes it,
	 * and sends a success or failure notification. The fileName argument is used as the category
	 * key for the title.
	 */
	private DataTransferInterface mRegularDataTransferListener = new DataTransferInterface() {

		@Override
		public void onProgress(String fileId, String fileName, int totalFileSize) {
			BRSUtil.LogD("[mRegularDataTransferListener][onProgress][key:" + fileId + "]");
		}

		@Override
		public boolean onComplete(String fileId, String fileName, int resultCode) {
			BRSUtil.LogD("[mRegularDataTransferListener][onComplete][key:" + fileId + "]");

			DeviceBackupRestoreInformation info = null;
			String transferKey = fileId;
			String uri = "";
			Iterator<String> iterator = mRegularWork.keySet().iterator();
			if (mRegularWork.size() > 0) {
				while (iterator.hasNext()) {
					uri = iterator.next();
					info = mRegularWork.get(uri);

					if (transferKey.equals(info.getPrimaryKey())) {
						mRegularWork.remove(uri);
						if (resultCode == 0) {
							sendNotification(DeviceInfoProcessManager.MODE_BACKUP, DeviceInfoProcessManager.Data_Status_Regular_Backup_Complete, getTitle(fileName));
						} else {
							TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
							BRSUtil.LogD("mRegularDataTransferListener telephonyManager.getCallState() : " + telephonyManager.getCallState());

							// 통화 중에는 실패 알림을 띄우지 않는다
							if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK && telephonyManager.getCallState() != TelephonyManager.CALL_STATE_RINGING) {
								sendNotification(DeviceInfoProcessManager.MODE_BACKUP, DeviceInfoProcessManager.Data_Status_Regular_Backup_Fail, getTitle(fileName));
							}
						}
						break;
					}
				}
			}

			return true;
		}

		@Override
		public void onAllComplete() {
		}
	};


	/**
	 * Handles manual upload and download results. Callbacks whose file id matches no queued entry
	 * are ignored, and fileName is used as the uri key for events and retry snapshots.
	 */
	private DataTransferInterface mDataTransferListener = new DataTransferInterface() {
		@Override
		public void onProgress(String fileId, String fileName, int currentSize) {
			BRSUtil.LogD("[mDataTransferListener][onProgress][key:" + fileId + "]");

			if (isAvailableKey(fileId)) {
				// Moving to Sending is what lets cancel route this entry to workCancel by file id.
				setState(fileId, Data_Status_Transfer_Sending);
				sendOnTransferProgress(fileName, currentSize);
			}
		}

		@Override
		public boolean onComplete(String fileId, String fileName, int resultCode) {
			BRSUtil.LogD("[mDataTransferListener][onComplete][key:" + fileId + "]");
			BRSUtil.LogD("[mDataTransferListener][onComplete][state:" + resultCode + "]");

			boolean ret = true;
			int errorCode = 0;
			if (isAvailableKey(fileId)) {
				if (resultCode == 0) {
					setState(fileId, Data_Status_Transfer_Complete);
				} else {
					// Transfer results are mapped to reported codes: -2 cancel gives 2, -3
					// connection failure gives 3, -5 Wi-Fi failure gives 5, and anything else
					// gives 4. Codes 3, 4 and 5 also store a retry snapshot.
					if (resultCode == -2) {
						setState(fileId, Data_Status_Transfer_Cancel);
						errorCode = 2;
					} else if (resultCode == -3) {
						setState(fileId, Data_Status_Transfer_Connect_Fail);
						errorCode = 3;
						mRetryData.put(new String(fileName), new DeviceBackupRestoreInformation(mTraceWork.get(fileName)));
					} else if (resultCode == -5) {
						setState(fileId, Data_Status_Transfer_Wifi_Connect_Fail);
						errorCode = 5;
						mRetryData.put(new String(fileName), new DeviceBackupRestoreInformation(mTraceWork.get(fileName)));
						// Only the Wi-Fi failure returns false to the transfer manager; every
						// other path returns true.
						ret = false;
					} else {
						setState(fileId, Data_Status_Transfer_Fail);
						errorCode = 4;
						mRetryData.put(new String(fileName), new DeviceBackupRestoreInformation(mTraceWork.get(fileName)));
					}
				}

				sendOnTransferComplete(fileName, errorCode);

				// In restore mode, a finished download goes straight on to the local restore.
				// Codes 2 and 4 move the queue on, while codes 3 and 5 leave it paused for retry.
				if (mMode == MODE_RESTORE) { // Restore
					if(errorCode != 5 
							&& errorCode != 3) {

						if (errorCode == 0) {
							if(fileName != null && fileName.equals("BRS_MESSAGE")) {
								// The flag marks a message restore as under way; a failed message
								// download clears it.
								isRestoreingMsg = true;
							}
							startRestoreAboutUri(fileName);
						} else {
							if(fileName != null && fileName.equals("BRS_MESSAGE")) {
								isRestoreingMsg = false;
							}

							if (!isMoreStandBy()) {
								ArrayList<String> uris = getUriList();
								sendOnAllComplete(uris);

								mTraceWork.clear();
								mCancelList.clear();
							} 
						}
					}
				}
			}

			return ret;
		}

		@Override
		public void onAllComplete() {
			// Backup batches continue here after the upload manager finishes, since the upload
			// path in onComplete does not call isMoreStandBy.
			if (mMode == MODE_BACKUP) {
				if (!isMoreStandBy()) {
					ArrayList<String> uris = getUriList();
					sendOnAllComplete(uris);

					mTraceWork.clear();
					mCancelList.clear();
				}
			}
		}
	};

	/**
	 * A queue entry: the transfer fields from DataTransferInfo plus state, mode, model name,
	 * backup date and the delete-before-restore flag. It is an inner class, so it is created
	 * through a manager instance.
	 */
	public class DeviceBackupRestoreInformation extends DataTransferInfo {
		private int mCurrentState;
		private int mMode;
		private String mModelName;
		private String mDate;
		private boolean mIsDeleted;

		/**
		 * New entries start as Standby. Callers then set the state they need, such as
		 * Not_Data_Stanby.
		 */
		public DeviceBackupRestoreInformation(String uri, int mode) {
			super(uri);
			mCurrentState = Data_Status_Standby;
			mMode = mode;
		}

		/**
		 * Copy constructor for retry snapshots. It yields a separate entry object, so later state
		 * changes on the live entry do not alter the snapshot.
		 */
		public DeviceBackupRestoreInformation(DeviceBackupRestoreInformation info) {
			super(info.getUri(), info.getFileId(), info.getUpddId(), info.getFilePath(), info.getFileSize(),
					info.getFileCount());
			mCurrentState = info.getState();
			mModelName = info.getModelName();
			mDate = info.getDate();
			mIsDeleted = info.getDeleted();
			mMode = info.getMode();
		}

		public int getMode() {
			return mMode;
		}

		public void setDeleted(boolean isDeleted) {
			mIsDeleted = isDeleted;
		}

		public boolean getDeleted() {
			return mIsDeleted;
		}

		public void setState(int state) {
			mCurrentState = state;
		}

		public int getState() {
			return mCurrentState;
		}

		public void setModelName(String model) {
			mModelName = model;
		}

		public String getModelName() {
			return mModelName;
		}

		public void setDate(String date) {
			mDate = date;
		}

		public String getDate() {
			return mDate;
		}
	}
}
