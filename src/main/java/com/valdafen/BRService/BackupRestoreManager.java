/*
 * Keeps one backup/restore data object for each uri string and runs each job on a new thread with
 * its own BackupRestoreHandler. An async call looks up the uri, then either refuses or cancels a
 * job still alive for it, and makes a new handler. It sends that handler's job at once, or in
 * batch mode queues it behind the running one. When the job ends, the handler calls onComplete on
 * its own thread; onComplete drops the handler's entry and, in batch mode, starts the next queued
 * handler in insertion order. Results are 0 on success, 8 for an unknown uri, 9 for a duplicate
 * registration and 11 when a job is busy.
 */
package com.valdafen.BRService;

import android.content.Context;
import android.os.HandlerThread;

import com.valdafen.BRService.Data.BRSCalendar;
import com.valdafen.BRService.Data.BRSCallHistory;
import com.valdafen.BRService.Data.BRSMessage;
import com.valdafen.BRService.Data.BRSMms;
import com.valdafen.BRService.Data.BRSSms;
import com.valdafen.BRService.Data.BRSWebBookmark;
import com.valdafen.BRService.Data.contact.BRSContact;
import com.valdafen.BRService.Interface.BRSDataInterface;
import com.valdafen.BRService.Interface.BRSMetaDataInterface;
import com.valdafen.BRService.Interface.onBRSDataBackupListener;
import com.valdafen.BRService.Interface.onBRSDataRestoreListener;
import com.valdafen.BRService.Util.BRSUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import lg.uboxtools.backup.data.process.DeviceInfoProcessManager;

public class BackupRestoreManager implements onBackupRestorerListener {

	private static BackupRestoreManager instance = null;

	private HashMap<String, BRSDataInterface> mHashMap = null;
	/**
	 * Holds handlers by uri in insertion order. In batch mode the first entry is the running job
	 * and later entries wait their turn.
	 */
	private LinkedHashMap<String, BackupRestoreHandler> mHandler = null;

	private Context mContext = null;

	/**
	 * When true, async calls queue behind the running job instead of running in parallel.
	 * onComplete reads it again to decide whether to start the next job.
	 */
	private boolean mIsBatchMode = false;

    //정기 백업 인스턴스 모듈
    private DeviceInfoProcessManager mDeviceInfoProcessManager = null;

	//정기 백업 취소 시 대상이 되는 Uri 목록
	public String[] uriArray = new String[]{
		    "BRS_CONTACT",
		    "BRS_CALL_HISTORY",
		    "BRS_MESSAGE",
		    "BRS_CALENDAR",
		    "BRS_WEBBOOKMARK"};

	/**
	 * Returns the shared instance, built on the first call with that call's context; contexts
	 * passed on later calls are ignored.
	 */
	public static BackupRestoreManager getInstance(Context context) {
		if (instance == null) {
			instance = new BackupRestoreManager(context);
		}
		return instance;
	}

	//1. 내부 객체 초기화
	public BackupRestoreManager(Context context) {
		BRSUtil.LogD("BackupRestoreManager context :" + context);
		this.mContext = context;

		mHashMap = new HashMap<String, BRSDataInterface>();
		mHandler = new LinkedHashMap<String, BackupRestoreHandler>();

		// Seven built-in types are registered under fixed uri strings, and their save directories
		// are made right after.
		mHashMap.put("BRS_WEBBOOKMARK", new BRSWebBookmark(context));
		mHashMap.put("BRS_SMS", new BRSSms(context));
		mHashMap.put("BRS_MMS", new BRSMms(context));
		mHashMap.put("BRS_CALENDAR", new BRSCalendar(context));
		mHashMap.put("BRS_CONTACT", new BRSContact(context));
		mHashMap.put("BRS_CALL_HISTORY", new BRSCallHistory(context));
		mHashMap.put("BRS_MESSAGE", new BRSMessage(context));

		makeDirectory();
	}

	/**
	 * Asks every registered data object to cancel its work; the handler map and its threads are
	 * not touched.
	 */
	public void destroy() {
		BRSUtil.LogD("BackupRestoreManager destroy");
		Iterator<String> iterator = mHashMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			BRSDataInterface item = mHashMap.get(key);
			item.dataCancel();
		}
	}

	//2. 멀티 명령을 받을것인지에 대한 설정
	public void setBatchMode(boolean mode) {
		// Async calls and onComplete both read this flag, so switching it while jobs are queued
		// changes whether onComplete starts the next one.
		this.mIsBatchMode  = mode;
	}

	public boolean getBatchMode() {
		return this.mIsBatchMode;
	}

	//3. 연락처를 위한 계정 정보 설정
	public void setAccountName(String accountName) {
		BRSContact contact = (BRSContact)mHashMap.get("BRS_CONTACT");
		if (contact != null) {
			contact.setAccountName(accountName);
		}
	}

	//4. 멀티미디어 지원여부 설정
	public void setToSupportMultimediaForMMS(boolean support) {
		BRSMms mms = (BRSMms)mHashMap.get("BRS_MMS");
		if (mms != null) {
			mms.setToSupportMultimedia(support);
		}
	}

	/*
	 * 백업 및 복원에 대한 처리 객체를 등록하는 메소드로 동일한 uri가 있는경우 등록은 무시함.
	 */
	public int setBRSDataInterface(String uri, BRSDataInterface brData) {
		// Returns 9 when the uri is already registered; the existing object is kept and the new
		// one ignored.
		int ret = 9;

		if (!mHashMap.containsKey(uri)) {
			mHashMap.put(uri, brData);
			makeDirectory();
			ret = 0;
		}
		return ret;
	}

    //정기 백업이 실행 중이면 모든 백업을 취소하고 정기 백업 목록을 비움
	public void killRegularBackupAll(String uri){
        // The regular-backup manager is fetched on first use and then reused.
        if(mDeviceInfoProcessManager == null) mDeviceInfoProcessManager = DeviceInfoProcessManager.getInstance(mContext);

        int regularWorkSize = mDeviceInfoProcessManager.getRegularWork().size();
        BRSUtil.LogD("정기 백업 실행 갯수 : " + regularWorkSize);

        // Only when regular work is pending: every uri in uriArray is cancelled, and then the
        // pending list is emptied.
        if(regularWorkSize > 0){

            for(int i=0; i < uriArray.length; i++){
                cancelBackup(uriArray[i]);
            }
            mDeviceInfoProcessManager.getRegularWork().clear();
        }
    }

	/**
	 * Calls dataCancel on the uri's data object; an unknown uri is ignored.
	 */
	public void cancelBackup(String uri) {
		int ret = searchUri(uri);
		if (ret == 0) {
			BRSDataInterface item = mHashMap.get(uri);
			item.dataCancel();
		}
	}

	public int dataBackupAsync(String uri, boolean isCancel) {
		return dataBackupAsync(uri, isCancel, null, null);
	}

	public int dataBackupAsync(String uri, boolean isCancel, String filePath) {
		return dataBackupAsync(uri, isCancel, filePath, null);
	}

	public int dataBackupAsync(String uri, boolean isCancel, onBRSDataBackupListener listener) {
		return dataBackupAsync(uri, isCancel, null, listener);
	}

	public synchronized int dataBackupAsync(String uri, boolean isCancel, String filePath, onBRSDataBackupListener listener) {
		BRSUtil.LogD("dataBackupAsync uri : " + uri + " backup Start");
		int ret = searchUri(uri);

		if (ret == 0) {
			BRSDataInterface item = mHashMap.get(uri);
			BackupRestoreHandler h = mHandler.get(uri);

			// A live thread for the uri means its job has not finished. With isCancel, the job is
			// told to cancel and the thread is waited on for up to 100 ms; without it, the call
			// returns 11 and starts nothing.
			if (h != null && h.getThreadHandler().isAlive()) {
				if (isCancel) {
					item.dataCancel();
					try {
						h.getThreadHandler().join(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					return 11;
				}
			}

			// Putting under an existing key keeps that key's place and the map size. In batch
			// mode, a replaced running job therefore starts at once.
			BackupRestoreHandler handler = createBackupRestoreHandler(uri);

			if (mIsBatchMode) {
				// The new handler is already in the map, so size 1 means nothing else is pending.
				// For example, with an empty map the first call starts at once; a second uri makes
				// the size 2, so that job is only stored until onComplete starts it.
				if (mHandler.size() <= 1) {
					handler.backupStart(uri, item, filePath, listener);
				} else {
					handler.backupPut(uri, item, filePath, listener);
				}
			} else {
				handler.backupStart(uri, item, filePath, listener);
			}
		}

		return ret;
	}

	public int dataRestoreAsync(String uri, boolean isDelete, onBRSDataRestoreListener listener) {
		return dataRestoreAsync(uri, null, isDelete, listener);
	}

	public synchronized int dataRestoreAsync(String uri, String filePath, boolean isDelete, onBRSDataRestoreListener listener) {
		BRSUtil.LogD("dataRestoreAsync uri : " + uri + " restore Start");
		int ret = searchUri(uri);

		if (ret == 0) {
			BRSDataInterface item = mHashMap.get(uri);
			BackupRestoreHandler h = mHandler.get(uri);

			// Restore has no cancel option: any live thread for the uri makes the call return 11.
			if (h != null && h.getThreadHandler().isAlive()) {
				//해당 Uri의 스레드가 실행중이면 복원하지 않음
				return 11;
			}

			BackupRestoreHandler handler = createBackupRestoreHandler(uri);

			// In local test mode, any path given is replaced by the default file.
			if (BRSUtil.isLocalTest()) {
				//로컬 테스트에서는 기본 백업 파일을 복원함
				filePath = item.getDefaultFilePath();
			}

			//일단, 모두 핸들러에 의해서 복원을 처리하도록 구현함
			if (mIsBatchMode) {
				if (mHandler.size() <= 1) {
					handler.restoreStart(uri, item, filePath, listener, isDelete);
				} else {
					handler.restorePut(uri, item, filePath, listener, isDelete);
				}
			} else {
				handler.restoreStart(uri, item, filePath, listener, isDelete);
			}
		}

		return ret;
	}

	/*
	 * 백업 및 리스토어를 위해서 Uri에 메타 데이터 정보를 입력함
	 */
	public long setMetaData(String uri, BRSMetaDataInterface meta) {
		// Returns 0 after passing the metadata on, or 8 for an unknown uri; the long type only
		// widens the int from searchUri.
		long ret = searchUri(uri);

		if (ret == 0) {
			BRSDataInterface item = mHashMap.get(uri);
			item.setMetaData(meta);
		}
		return ret;
	}

	/*
	 * 백업할 대상의 갯수를 리턴함
	 */
	public long getBackupCount(String uri) {
		// For an unknown uri, the lookup code 8 is returned in place of a count.
		long ret = searchUri(uri);

		if (ret == 0) {
			BRSDataInterface item = mHashMap.get(uri);
			ret = item.getBackupCount();
		}

		return ret;
	}

	/*
	 * 복원과 관련된 데이터 갯수를 리턴함
	 */
	public long getRestoreCount(String uri, String filePath) {
		// A null path takes the restore count from the uri's default file; an unknown uri returns
		// 8.
		long ret = searchUri(uri);

		if (ret == 0) {
			BRSDataInterface item = mHashMap.get(uri);
			if (filePath == null) {
				filePath = item.getDefaultFilePath();
			}
			ret = item.getRestoreCount(filePath);
		}

		return ret;
	}

	/**
	 * Writes path + ".crypto", so "a.bak" becomes "a.bak.crypto", after deleting any old copy. The
	 * whole file is read into one buffer. An empty file or an IO error returns null.
	 */
	public String encryptAes(String path) {

		String encyptPath = path + ".crypto";
		BRSUtil.removeFile(encyptPath);
		// getFileSize gives a string that is parsed here; a non-numeric value throws
		// NumberFormatException.
		int totalSize = Integer.parseInt(BRSUtil.getFileSize(path));
		if (totalSize <= 0) {
			encyptPath = null;
		} else {

			FileInputStream in = null;
			FileOutputStream out = null;
			try {
				in = BRSUtil.fileOpenForRead(path);
				out = BRSUtil.fileOpenForWrite(encyptPath, true);

				byte[] buffer = new byte[totalSize];
				int bytesRead = in.read(buffer, 0, totalSize);

				BRSUtil.LogD("[bytesRead:" + bytesRead + "]");
				BRSUtil.LogD("[buffer:" + buffer + "]");

				byte[] outBuffer = BRSUtil.encryptAES(mContext, buffer);

				BRSUtil.LogD("[outBuffer:" + outBuffer + "]");
				out.write(outBuffer);

				// The streams are closed here, and closeQuietly in finally closes them again,
				// which also covers the error paths.
				in.close();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				encyptPath = null;
			} catch (IOException e) {
				e.printStackTrace();
				encyptPath = null;
			} finally {
				BRSUtil.closeQuietly(in);
				BRSUtil.closeQuietly(out);
			}
		}
		return encyptPath;
	}

	public String decryptAes(String decrytPath) {

		// Strips the last extension to get the output path, so a.bak.crypto becomes a.bak. The
		// path must contain a dot: without one, lastIndexOf gives -1 and substring throws.
		int FileIdx = decrytPath.lastIndexOf(".");
		String path = decrytPath.substring(0, FileIdx);
		BRSUtil.LogD("[path:" + path + "]");

		int totalSize = Integer.parseInt(BRSUtil.getFileSize(decrytPath));
		if (totalSize <= 0) {
			path = null;
		} else {

			FileInputStream in = null;
			FileOutputStream out = null;
			try {
				in = BRSUtil.fileOpenForRead(decrytPath);
				out = BRSUtil.fileOpenForWrite(path, false);

				// If either stream fails to open, nothing is written, and IO errors are only
				// logged. In both cases the derived path is still returned, whereas encryptAes
				// returns null on failure; only an empty input file gives null here.
				if (in != null && out != null) {
					byte[] buffer = new byte[totalSize];
					int bytesRead = in.read(buffer, 0, totalSize);

					BRSUtil.LogD("[bytesRead:" + bytesRead + "]");

					byte[] outBuffer = BRSUtil.decryptAES(mContext, buffer);

					out.write(outBuffer);
					in.close();
					out.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				BRSUtil.closeQuietly(in);
				BRSUtil.closeQuietly(out);
			}
		}
		return path;
	}

	/*
	 * Uri를 기준으로 파일의 기본 패스를 리턴함.
	 */
	public String getDefaultPath(String uri) {
		long ret = searchUri(uri);
		String path = null;

		if (ret == 0) {
			BRSDataInterface item = mHashMap.get(uri);
			path = item.getDefaultFilePath();
		}

		return path;
	}

	/*--------------------------------------------------------------------*
	 * onBackupRestorerListener
	 * --------------------------------------------------------------------
	 * 완료된 Uri의 핸들러를 제거하고, 배치 모드이면 대기 중인 다음 핸들러를 시작함
	 *--------------------------------------------------------------------*/
	@Override
	public synchronized void onComplete(String uri, int mode, int result) {
		// An older job of this uri, replaced by a new handler after a cancel, leaves the new one
		// and the batch queue as they are.
		BackupRestoreHandler completed = mHandler.get(uri);
		// handleMessage calls this on the job's own HandlerThread. Comparing that thread with the
		// current one therefore tells whether the map entry belongs to the job that is finishing.
		if (completed != null && completed.getThreadHandler() != Thread.currentThread()) {
			return;
		}
		mHandler.remove(uri);

		if (mIsBatchMode) {
			// Only the first remaining handler in insertion order is started. Its getMode picks
			// backupStart or restoreStart, and the others wait for the next completion.
			Iterator<String> iterator = mHandler.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				BackupRestoreHandler item = mHandler.get(key);
				if (item.getMode() == BackupRestoreHandler.MODE_BACKUP) {
					item.backupStart();
				} else {
					item.restoreStart();
				}
				break;
			}
		}
	}

	/*
	 * Uri 대한 새로은 핸들러 및 스레드를 생성하도록 구현
	 */
	private BackupRestoreHandler createBackupRestoreHandler(String uri) {
		// Each job gets a new thread named after the uri. The thread is started before the handler
		// is built because the handler constructor takes the thread's looper.
		HandlerThread hThread = new HandlerThread(BackupRestoreHandler.BACKUP_MANAGER_HANDLER_THREAD + "." + uri);
		hThread.start();
		BackupRestoreHandler handler = new BackupRestoreHandler(hThread, this);
		mHandler.put(uri, handler);

		return handler;
	}

	/*
	 * 해당 Uri 정보를 가지고 있는지 여부를 채크함
	 */
	private int searchUri(String uri) {
		// Returns 0 when the uri is registered and 8 when it is not.
		int ret = 0;
		BRSDataInterface item = mHashMap.get(uri);

		if (item == null) {
			ret = 8;
		}
		return ret;
	}

	/*
	 * 루트 패스와 각 데이터별 저장 디렉토리를 생성함
	 */
	private void makeDirectory() {
		// The root is made first, then each type's save directory. mkdir makes one level only, so
		// a directory whose parent is missing is not created, and existing directories are left
		// alone.
		String mainPath = BRSUtil.getRootPath(mContext);
		File mainDir = new File(mainPath);

		if (!mainDir.isDirectory()) {
			mainDir.mkdir();
		}

		Iterator<String> iterator = mHashMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			BRSDataInterface item = mHashMap.get(key);
			String rootDir = item.getSaveDirectory();
			BRSUtil.LogD("[dir:"+rootDir+"]");
			File file = new File(rootDir);
			if (!file.isDirectory()) {
				file.mkdir();
			}
		}
	}
}
