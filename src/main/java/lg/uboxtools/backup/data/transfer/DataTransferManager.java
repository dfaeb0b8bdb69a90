/*
 * Queues backup files keyed by primary key and hands them to DataTransferServerManager for upload
 * or download, relaying progress and completion to a single listener. Callers add entries with
 * setTransferInfo, set the listener, then call startUpload, startRegularBackupUpload or
 * startDownload, which walk the queue in insertion order. A transfer starts only while the shared
 * mIsProcessSuccess flag in BackupProcessManager is true. The flag is cleared when a transfer
 * begins and set again in its completion callback.
 */
package lg.uboxtools.backup.data.transfer;

import android.content.Context;
import android.os.Build;

import com.valdafen.BRService.Util.BRSUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.BackupProcessManager;
import lg.uboxtools.backup.data.BackupSettingManager;
import lg.uboxtools.backup.data.DeviceDataManager;
import lg.uboxtools.backup.data.info.DataInfo;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class DataTransferManager {
	private Context mContext = null;
	private DataTransferInterface mListenerList = null;
	private BackupSettingManager mSettingManager = null;
	
	private DataTransferServerManager mBackupServerManager = null;

	/**
	 * Pending transfers in insertion order. A LinkedHashMap keeps the first insertion position
	 * even when a key is put again, and its size is what isUseNetwork reports.
	 */
	private LinkedHashMap<String, DataTransferInfo> mHashMap = null;
	
	public DataTransferManager(Context context) {
		mContext = context;
		mSettingManager = BackupSettingManager.getInstance(mContext);
		
		mBackupServerManager = new DataTransferServerManager(mContext);
		mHashMap = new LinkedHashMap<String, DataTransferInfo>();
	}
	
	public void destroy() {}

	/**
	 * Only empties the queue. Transfers already handed to the server manager are not cancelled
	 * here; workCancel does that per key.
	 */
	public void stop() {
		mHashMap.clear();
	}

	/**
	 * 현재 네트워크 사용 여부 반환
	 * @return
	 */
	public boolean isUseNetwork() {
		// True while any entry is queued, including entries kept after a -5 or -3 upload result.
		return mHashMap.size() > 0;
	}

	/**
	 * 업로드를 원하는 파일 정보를 설정한다.
	 * 
	 * @param info
	 *            업로드 파일 정보
	 */
	public void setTransferInfo(DataTransferInfo info) {
		// Keys come from DataTransferInfo as the current time in milliseconds followed by the URI.
		// Putting the same info twice therefore replaces the earlier value under the same key.
		mHashMap.put(info.getPrimaryKey(), info);
	}

	/**
	 * 리스너 객체 설정
	 * @param listener
	 */
	public void setListener(DataTransferInterface listener) {
		mListenerList = listener;
	}

	/**
	 * 작업 취소
	 * @param primaryKey
	 */
	public void workCancel(String primaryKey) {
		// Delegates cancellation by key to the server manager. The entry stays queued until a
		// completion callback or stop removes it.
		mBackupServerManager.workCancel(primaryKey);
	}
	
	/**
	 * Regular Backup Data Start
	 */
	public void startRegularBackupUpload() {
		String primaryKey = null;
		DataTransferInfo info = null;
		Iterator<String> keys = mHashMap.keySet().iterator();
		while (keys.hasNext()) {
			primaryKey = keys.next();
			info = mHashMap.get(primaryKey);
			DeviceDataManager pManager = DeviceDataManager.getInstance();

			String imorySvcAcntId = null;
			String dataURI = info.getUri();
			// The URI is matched by substring in this order, and the first match wins. A URI
			// containing none of these leaves the service id null, and getServerType then receives
			// null.
			if(dataURI.contains("BRS_CONTACT")){
				imorySvcAcntId = "contact";
			}
			else if(dataURI.contains("BRS_CALENDAR")){
				imorySvcAcntId = "calendar";
			}
			else if(dataURI.contains("BRS_CALL_HISTORY")){
				imorySvcAcntId = "call";
			}
			else if(dataURI.contains("BRS_MESSAGE")){
				imorySvcAcntId = "message";
			}
			else if(dataURI.contains("BRS_WEBBOOKMARK")){
				imorySvcAcntId = "bookmark";
			}

			// Periodic mode code. startUpload differs only by passing the normal mode code.
			uploadBackupFile(primaryKey, info.getFilePath(), info.getFileSize(), info.getFileCount(),
					pManager.getServerType(imorySvcAcntId), info.getUri(), DataInfo.SERVER_BACKUP_MODE_PERIODIC);
		}
	}	
	
	/**
	 * Data Backup Start
	 */
	public void startUpload() {
		BRSUtil.LogD("[startUpload]");
		String primaryKey = null;
		DataTransferInfo info = null;
		Iterator<String> keys = mHashMap.keySet().iterator();
		while (keys.hasNext()) {
			primaryKey = keys.next();
			info = mHashMap.get(primaryKey);
			DeviceDataManager pManager = DeviceDataManager.getInstance();

			String imorySvcAcntId = null;
			String dataURI = info.getUri();
			if(dataURI.contains("BRS_CONTACT")){
				imorySvcAcntId = "contact";
			}
			else if(dataURI.contains("BRS_CALENDAR")){
				imorySvcAcntId = "calendar";
			}
			else if(dataURI.contains("BRS_CALL_HISTORY")){
				imorySvcAcntId = "call";
			}
			else if(dataURI.contains("BRS_MESSAGE")){
				imorySvcAcntId = "message";
			}
			else if(dataURI.contains("BRS_WEBBOOKMARK")){
				imorySvcAcntId = "bookmark";
			}
			uploadBackupFile(primaryKey, info.getFilePath(), info.getFileSize(), info.getFileCount(),
					pManager.getServerType(imorySvcAcntId), info.getUri(), DataInfo.SERVER_BACKUP_MODE_NOMAL);
		}
	}
	
	/**
	 * Data Restore Start
	 */
	public void startDownload() {
		BRSUtil.LogD("[startDownload]");
		String primaryKey = null;
		DataTransferInfo info = null;
		Iterator<String> keys = mHashMap.keySet().iterator();
		while (keys.hasNext()) {
			primaryKey = keys.next();
			info = mHashMap.get(primaryKey);
			DeviceDataManager pManager = DeviceDataManager.getInstance();
			String imorySvcAcntId = null;
			String dataURI = info.getUri();

			if(dataURI.contains("BRS_CONTACT")){
				imorySvcAcntId = "contact";
			}
			else if(dataURI.contains("BRS_CALENDAR")){
				imorySvcAcntId = "calendar";
			}
			else if(dataURI.contains("BRS_CALL_HISTORY")){
				imorySvcAcntId = "call";
			}
			else if(dataURI.contains("BRS_MESSAGE")){
				imorySvcAcntId = "message";
			}
			else if(dataURI.contains("BRS_WEBBOOKMARK")){
				imorySvcAcntId = "bookmark";
			}

			// The same substring mapping as the upload loops picks the service id. The stored file
			// and UPDD ids identify what to fetch.
			downloadRestoreFile(primaryKey, info.getFileId(), info.getUpddId() , info.getFilePath(), info.getFileSize(),
					info.getFileCount(), pManager.getServerType(imorySvcAcntId), info.getUri(), DataInfo.SERVER_BACKUP_MODE_NOMAL);
		}
	}	
	
	/**
	 * Download Restore File
	 * @param key
	 * @param fileId
	 * @param upddId
	 * @param filePath
	 * @param fileSize
	 * @param fileCount
	 * @param dataType
	 * @param dataUri
	 * @param backupType
	 */
	private void downloadRestoreFile(String key, String fileId, String upddId, String filePath, String fileSize, String fileCount, String dataType, final String dataUri,String backupType){
		BRSUtil.LogD("[downloadRestoreFile]");
		LogUtil.d("########### mIsProcessSuccess : " + BackupProcessManager.getInstance(mContext).mIsProcessSuccess);
		
		// This gate is shared with uploads. In one pass of a start loop, once an entry has
		// started, later entries are skipped and stay queued unless its completion has already set
		// the flag again.
		if(BackupProcessManager.getInstance(mContext).mIsProcessSuccess){
			BackupProcessManager.getInstance(mContext).mIsProcessSuccess = false;
			
			final String finishKey = key;
			
			// Unlike the callbacks below, this call has no null check. setListener must therefore
			// be called before startDownload, or a NullPointerException is thrown.
			mListenerList.onProgress(key, dataUri, 0);
			
			mBackupServerManager.downloadBackupFile(new DataTransferServerInterface() {
				@Override
				public void onProgress(String key, final String dataUri, int pos) {
					if (mListenerList != null) {
						mListenerList.onProgress(key, dataUri, pos);
					}
				}

				@Override
				public void onComplete(String key, String dataUri, String code, String message) {
					// Resets the gate so a later start call can send the next entry. Every
					// download result removes its entry, whatever the code.
					BackupProcessManager.getInstance(mContext).mIsProcessSuccess = true;
					mHashMap.remove(key);
					
					if (mListenerList != null) {
						// A null code is passed as -1. A non-numeric code would make
						// Integer.parseInt throw NumberFormatException.
						boolean isFinish = mListenerList.onComplete(key, dataUri,
								Integer.parseInt(code == null ? "-1" : code));

						// onAllComplete fires only when the listener returns true and no entries
						// remain. For example, with two queued entries, the first completion
						// leaves size 1 and nothing more is signalled.
						if(isFinish) {
							if(mHashMap.size() == 0)
								mListenerList.onAllComplete();
						}
						
					}
				}
			}, finishKey, mSettingManager.getImoryID(), fileId, upddId, dataType, filePath, dataUri);
		}
	}
	
	/**
	 * Upload Backup File
	 * @param key
	 * @param filePath
	 * @param fileSize
	 * @param fileCount
	 * @param dataType
	 * @param dataUri
	 * @param backupType
	 */
	private void uploadBackupFile(String key, String filePath, String fileSize,
			String fileCount, String dataType, final String dataUri, String backupType) {
		BRSUtil.LogD("[uploadBackupFile]");
		LogUtil.d("########### mIsProcessSuccess : " + BackupProcessManager.getInstance(mContext).mIsProcessSuccess);
		
		if (BackupProcessManager.getInstance(mContext).mIsProcessSuccess) {
			BackupProcessManager.getInstance(mContext).mIsProcessSuccess = false;
			
			final String finishKey = key;
			HashMap<String, String> param = new HashMap<String, String>();

	        String deviceType = "1"; // 1, MP / 2, MT / 3,  IoT
			
			// 단말번호
			param.put("CTN", mSettingManager.getNetworkMetaInfo().getCtn());

			// 파라메터 값 확인
			param.put("SVC_GUBUN", dataType);
			// Periodic or normal mode code from DataInfo, chosen by the calling start method.
			param.put("SVC_DETAIL2", backupType);

			// 네트워크 정보 추가
			param.put("NET_TYPE", mSettingManager.getNetworkMetaInfo().getNetType());

			String netTelco = mSettingManager.getNetworkMetaInfo().getTelecom();
			param.put("NET_TELCO", netTelco);
			param.put("DEVICE_TYPE", mSettingManager.getNetworkMetaInfo().getDeviceType());
			param.put("UBOX_APP_VERSION", mSettingManager.getNetworkMetaInfo().getUboxVersion());
			param.put("OS_VERSION", mSettingManager.getNetworkMetaInfo().getOsVersion());
			// Only the name that Utils.getFileNamei derives from the path is sent here. The full
			// path goes to the server manager separately.
			param.put("FILE_NAME", Utils.getFileNamei(filePath));
			param.put("FILE_SIZE", fileSize);
			
			// 장비 타입 (1, MP / 2, MT / 3,  IoT)
			param.put("CATEGORY", deviceType);
			param.put("MODEL", Build.MODEL);
			
			// 업로드될 데이터 파일당 수량
			param.put("DATA_CNT", fileCount);
			
			mBackupServerManager.uploadBackupFile(new DataTransferServerInterface() {
				@Override
				public void onProgress(String key, final String dataUri, int pos) {
					if (mListenerList != null) {
						mListenerList.onProgress(key, dataUri, pos);					
					}
				}

				@Override
				public void onComplete(String key, final String dataUri, String code, String message) {
					BRSUtil.LogE("[uploadBackupFile]"+"["+dataUri+"]"+"["+code+"]");
					
					BackupProcessManager.getInstance(mContext).mIsProcessSuccess = true;
					
					// Codes -5 and -3 keep the entry queued, so isUseNetwork still counts it and
					// onAllComplete stays blocked. Every other code, including null, removes the
					// entry.
					if (!"-5".equals(code) &&
						!"-3".equals(code)) {
						mHashMap.remove(key);
					}
					
					if (mListenerList != null) {
						boolean isFinish = mListenerList.onComplete(key, dataUri,
								Integer.parseInt(code == null ? "-1" : code));

						if(isFinish) {
							// While a -5 or -3 entry is retained the map is never empty, so
							// onAllComplete is not reached until that entry is removed, for
							// instance by stop.
							if(mHashMap.size() == 0)
								mListenerList.onAllComplete();
						}
						
					}
				}
			}, finishKey, param, mSettingManager.getImoryID(), filePath, dataUri);
		}
	}
}
