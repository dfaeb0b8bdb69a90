/*
 * Runs one backup or restore job on the looper of its HandlerThread. The caller stores the uri,
 * data object, file path and listener through one of two kinds of method: a put method only stores
 * the job, while a start method also posts a message. handleMessage then runs the data object's
 * backup or restore on that thread and reports the result through
 * onBackupRestorerListener.onComplete. The job fields hold single values, so a handler carries one
 * job at a time.
 */
package com.valdafen.BRService;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.valdafen.BRService.Interface.BRSDataInterface;
import com.valdafen.BRService.Interface.onBRSDataBackupListener;
import com.valdafen.BRService.Interface.onBRSDataRestoreListener;
import com.valdafen.BRService.Util.BRSUtil;

/*
 * 백업과 리스토어를 담당함.
 * Uri별로 생성된 HandlerThread에서 백업 및 리스토어 작업을 처리함
 * */
public class BackupRestoreHandler extends Handler{
	
	public final static String BACKUP_MANAGER_HANDLER_THREAD = "com.valdafen.BRService.handlerthread";	
	private final static int BACKUP_START 					= 1;
	private final static int RESTORE_START 					= 3;
	
	/**
	 * These are the mode values passed to onComplete and returned by getMode, and they differ from
	 * the message codes above: a backup is message 1 and mode 1, but a restore is message 3 and
	 * mode 2.
	 */
	public final static int MODE_BACKUP = 1;
	public final static int MODE_RESTORE = 2;
	
	private HandlerThread mHandleController		             = null;	
	private onBackupRestorerListener mBRListener   			 = null;

	private String mUri										 = null;
	private BRSDataInterface mData				 			 = null;
	private String mFilePath								 = null;
	private onBRSDataBackupListener mBackupListener 		 = null;
	private onBRSDataRestoreListener mRestoreListener 		 = null;
	private boolean mIsDelete								 = false;
	private int mMode										 = MODE_BACKUP;
	
	public BackupRestoreHandler(HandlerThread thread, onBackupRestorerListener listener) {		
		super(thread.getLooper());
		this.mHandleController = thread;
		this.mBRListener = listener;
	}
	
	/**
	 * Without a thread, the handler uses the calling thread's looper and mHandleController stays
	 * null. getThreadHandler then returns null, and no thread is quit after a job.
	 */
	public BackupRestoreHandler(onBackupRestorerListener listener) {
		this.mBRListener = listener;
	}
	
	/**
	 * Stores a backup job without sending a message. The job runs only when backupStart() is
	 * called later, which is how the manager starts queued batch jobs.
	 */
	public void backupPut(String uri, BRSDataInterface data, String filePath, onBRSDataBackupListener listener) {
		this.mUri = uri;
		this.mData = data;
		this.mFilePath = filePath;
		this.mBackupListener = listener;
		this.mMode = MODE_BACKUP;
	}
	
	public void restorePut(String uri, BRSDataInterface data, String filePath, onBRSDataRestoreListener listener, boolean isDelete) {
		this.mUri = uri;
		this.mData = data;
		this.mFilePath = filePath;
		this.mRestoreListener = listener;
		this.mIsDelete = isDelete;
		this.mMode = MODE_RESTORE;
	}
	
	/** The kind of the job stored by the last put. */
	public int getMode() {
		return this.mMode;
	}
	
	public void backupStart() {
		this.sendEmptyMessage(BACKUP_START);
	}
	
	public void restoreStart() {
		this.sendEmptyMessage(RESTORE_START);
	}
	
	public void backupStart(String uri, BRSDataInterface data, String filePath, onBRSDataBackupListener listener) {
		this.mUri = uri;
		this.mData = data;
		this.mFilePath = filePath;
		this.mBackupListener = listener;
		this.sendEmptyMessage(BACKUP_START);
	}
	
	public void restoreStart(String uri, BRSDataInterface data, String filePath, onBRSDataRestoreListener listener, boolean isDelete) {
		this.mUri = uri;
		this.mData = data;
		this.mFilePath = filePath;
		this.mRestoreListener = listener;
		this.mIsDelete = isDelete;
		this.sendEmptyMessage(RESTORE_START);
	}
	
	/**
	 * Drops a backup message that is still waiting in the queue; a job already inside
	 * handleMessage keeps running.
	 */
	public void cancelBackup() {
		this.removeMessages(BACKUP_START);
	}
	
	public HandlerThread getThreadHandler() {
		return this.mHandleController;
	}
	
	public void threadStart() {
		this.mHandleController.start();
	}
	
	public void threadStop() {
		this.mHandleController.stop();
	}

	@Override
	public void handleMessage(Message msg) {
		String uri = null;
		String filePath = null;
		int ret = 0;
		BRSDataInterface item = null;
		
		switch (msg.what) {
		case BACKUP_START:
			uri = mUri;
			filePath = mFilePath;
			item = mData;
			
			item.setOnBackupListener(mBackupListener);
			
			// A null path means the data type's own default file.
			if (filePath == null) {
				filePath = item.getDefaultFilePath();
			}
			//시퀀셜 백업 파일에 대한 클린 작업
			BRSUtil.removeFileWithJournal(filePath);
			
			ret = item.dataBackup(filePath);
			mBRListener.onComplete(uri, MODE_BACKUP, ret);
			break;
			
		case RESTORE_START:
			uri = mUri;
			filePath = mFilePath;
			item = mData;
			
			item.setOnRestoreListener(mRestoreListener);
			
			// Unlike backup, restore passes the path exactly as given, even when it is null.
			ret = item.dataRestore(filePath, mIsDelete);
			mBRListener.onComplete(uri, MODE_RESTORE, ret);
			break;
			
		default:
			break;
		}
		// Each handler runs one job on its own thread, which then ends.
		if (mHandleController != null) {
			mHandleController.quit();
		}
	}
}
