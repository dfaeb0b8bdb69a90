package lg.uboxtools.backup.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import com.valdafen.BRService.Util.BRSUtil;
import java.util.HashMap;
import java.util.List;
import lg.uboxtools.backup.activity.BackupMainActivity;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.info.AppBackupInfo;
import lg.uboxtools.backup.data.info.DataInfo;
import lg.uboxtools.backup.data.info.DeviceBackupInfo;
import lg.uboxtools.backup.network.BackupServerManager;
import lg.uboxtools.backup.network.ServerManager;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class BackupProcessManager {
	
	private BackupProcessHandler mBackupHandler = null;
	private Context mContext = null;
	private BackupServerManager mBackupServerManager = null;
	private BackupSettingManager mSettingManager = null;
	
	private boolean isAllWorking = false;
	private boolean isMainActivity = false;
	private String mAppName = null;
	
	private RestoreComplete mRestoreCompleteInfo;
	/**
	 * Used to ask ConnectivityManager for the Wi-Fi link alone, separate from the mobile check.
	 */
	private static int NetTypeWiFi = ConnectivityManager.TYPE_WIFI;
	
	/**
	 * Per-item progress states for backup and restore lists. Blocking marks a download that is
	 * done but whose restore is held.
	 */
	public enum itemstate{
		None,
		Waiting, /** < 동작전 */
		NoneBRitem, /** < 백업/리스토어 없는항목 */
		Working, /** < 백업나 리스토어 작업중 */
		Blocking, /** < 리스토어 작업  보류 */
		Complete, /** < 완료 */
		Canceled,
		UpCancel, /** < 업로드나 백업 중 취소  */
		DownCancel, /** < 다운로드나 리스토어 중 취소  */
		Deleted, /** < 삭제됨 */
		Retrywait, /** < 재시도 대기중 */
		NetError, /** < 네트워크 불량  */
		NetErrorCancel, /** < 네트워크 불량으로 인한 취소 */
		UnKnownError, /** < 알 수 없는 에러 */
	}

	/* 백업 작업 flag*/
	public itemstate mAppWorkingState = itemstate.None;
	public boolean misAppsAllworking = false;
	private int mWorkType;
	private int mAuthType;
	/**
	 * Static, so one flag gates every instance. It is cleared when an upload or download starts
	 * and set back to true in each response callback, so only one transfer is in flight at a time.
	 * A call made while it is false does nothing.
	 */
	public static boolean mIsProcessSuccess = true;
	
	private BackupListInfo mWorkingBackupInfo = null;
	
	/***
	 * 업로드 작업
	 * @param backupInfo
	 * @param dataType
	 * @param backupType
	 * @param groupType
	 * @param childType
	 */
    private void uploadBackupFile(final BackupListInfo backupInfo, String dataType, String backupType, final int groupType, final int childType){
    
    	// Uploads the file described by backupInfo, or by mWorkingBackupInfo when backupInfo has
    	// no DataInfo. Without Wi-Fi, message 28 is sent and the gate is reopened, so a later call
    	// can try again.
    	if(!Utils.checkNetworkWiFi(mContext)){
    	
    	/** wifi 접속 안됬을때 처리 */
					Utils.sendHandleMessage(mBackupHandler, groupType, childType, 28, mWorkingBackupInfo);
			
    			mIsProcessSuccess = true;
    	}else{
    		LogUtil.d("########### mIsProcessSuccess : " + mIsProcessSuccess);
    		if(backupInfo  != null)
    		LogUtil.d("########### backupInfo.getDataInfo( : " + backupInfo.getDataInfo() );
    		if(mWorkingBackupInfo != null)
    		LogUtil.d("###########  mWorkingBackupInfo.getDataInfo() : " + mWorkingBackupInfo.getDataInfo() );
	    	if(mIsProcessSuccess){	
		    	mIsProcessSuccess= false;
		    	// Falls back to the item being worked on when the passed item carries no DataInfo.
		    	DataInfo info = backupInfo.getDataInfo();
		    	if(info == null)
		    		info = mWorkingBackupInfo.getDataInfo();
		    	HashMap<String, String> params = new HashMap<String, String>();
		    	BackupProcessHandler handler = mBackupHandler;
		    	
		    	String fileName = null;
		    	String fileSize = null;
		    	String packageCatagory = null;
		    	
		    	if(info != null && info.getDataType() == DataInfo.DATA_INFO_TYPE.Device){
		    		DeviceBackupInfo dataInfo = (DeviceBackupInfo)info;
		    		fileName = dataInfo.getFileName();
		    		// Size is sent as a plain decimal string, for example 1048576 becomes
		    		// "1048576".
		    		fileSize = String.format("%d", dataInfo.getFileSize());
					// CATEGORY is "1" for device data and "2" for apps.
					packageCatagory = "1";
		    	}else if(info != null && info.getDataType() == DataInfo.DATA_INFO_TYPE.App){
		    		AppBackupInfo dataInfo = (AppBackupInfo)info;
		    		fileName = dataInfo.getFileName();
		    		fileSize = String.format("%d", dataInfo.getFileSize());
					packageCatagory = "2";
		    	}
		    	
		    	params.put("CTN", mSettingManager.getNetworkMetaInfo().getCtn());
		    	params.put("SVC_GUBUN", dataType);
		    	params.put("SVC_DETAIL2", backupType);
		    	params.put("NET_TYPE", mSettingManager.getNetworkMetaInfo().getNetType());
		    	params.put("NET_TELCO", mSettingManager.getNetworkMetaInfo().getTelecom());
		    	params.put("DEVICE_TYPE", mSettingManager.getNetworkMetaInfo().getDeviceType());
		    	params.put("UBOX_APP_VERSION", mSettingManager.getNetworkMetaInfo().getUboxVersion());
		    	params.put("OS_VERSION", mSettingManager.getNetworkMetaInfo().getOsVersion());
		    	
		    	/** 최상위 기본 공통 파라미터 **/
		    	if(info != null){
		    		// The file fields are added only when DataInfo exists. Otherwise only the
		    		// common network and device fields are sent.
		    		params.put("FILE_NAME", Utils.getFileNamei(fileName));
		    		params.put("FILE_SIZE", fileSize);
		    		params.put("CATEGORY", packageCatagory);
		    	}
		    	
		    	if(info != null && info.getDataType() == DataInfo.DATA_INFO_TYPE.Device){
		    		DeviceBackupInfo dataInfo = (DeviceBackupInfo)info;
		    		
		    		params.put("MODEL", Build.MODEL);
		    		params.put("DATA_CNT", String.format("%d", dataInfo.getDataCount()));
		    	}else if(info != null && info.getDataType() == DataInfo.DATA_INFO_TYPE.App){
		    		AppBackupInfo dataInfo = (AppBackupInfo)info;
		    		
		    		params.put("APP_NAME", dataInfo.getName());
		    		params.put("AUTH_TYPE", String.format("%d", dataInfo.getAuthType()));
		    		params.put("AUTH_DATA", dataInfo.getAuthData());
		    		params.put("INSTALL_DATE", String.format("%d", dataInfo.getDate()));
		    		// Sent as name and code joined by a bar, for example "2.1.0|21".
		    		params.put("VERSION", dataInfo.getVersionName() + "|" + dataInfo.getVersionCode());
		    		params.put("PACKAGE", dataInfo.getPackageName());
					if(isMainActivity){
					} 
		    	}
		    	
		    	/***
		    	 * 업로드 함수의 인터페이스
		    	 */
		    	mBackupServerManager.uploadBackupFile(new ServerManager.UBoxServerInterface() {
		    		
		    		@Override
		    		public void onResponseData(String code, String msg) {
		    			LogUtil.d("code: " + code + " msg: " + msg);
		    			// The gate is reopened before any branch runs, so the early returns below
		    			// still let the next transfer start.
		    			mIsProcessSuccess = true;
		    			if(code != null && code.equals("0")){
		    				if(mWorkingBackupInfo != null){
		    					if(mWorkingBackupInfo.getType().equals("app") ){
		    						AppBackupInfo info = (AppBackupInfo)mWorkingBackupInfo.getDataInfo();
		    						info.setWork(false);
		    						info.setStatus(AppBackupInfo.APP_PROCESS_STATUS.complete);
		    						AppDataManager appDataManager = AppDataManager.getInstance(mContext);
		    						info.setDate(System.currentTimeMillis());
		    						// A completed app is added to the app backup list with the
		    						// current time as its date.
		    						appDataManager.getAppBackupList().add(info);   /************** 여기서 갱신  ************************/
		    						
		    						LogUtil.d("################### " +Utils.getDateFormat(info.getDate()));
		    						// The finish message 10 is sent, and the all-apps flags are
		    						// reset, only once no app work is left. A main-activity caller
		    						// also gets 31.
		    						if(appDataManager.getAppWorkCount() == 0){
		    							Utils.sendHandleMessage(mBackupHandler, 0, 0, 10, mWorkingBackupInfo);
		    							misAppsAllworking = false;
		    							mAppWorkingState = itemstate.Complete;
		    							LogUtil.d("app backup complete");
		    							if(isMainActivity)
		    							{
		    								Utils.sendHandleMessage(mBackupHandler, 0, 0, 31, null);
		    							}
		    						}							
		    						setNotificationString(1, mAppName);
		    					}else if(mWorkingBackupInfo.getGroupType().equals("data")){	//data 백업
		    						
		    						setNotificationString(1, mWorkingBackupInfo.getTitle());
		    					}
		    				}
		    			}else{
		    				// On failure, a dropped Wi-Fi connection is checked first and reported
		    				// as 28. The method returns without nextBackupRestoreCheck, so the
		    				// queue does not advance.
		    				if(!Utils.checkNetworkWiFi(mContext)){
		    					setNotificationString(3, mAppName);
	    						Utils.sendHandleMessage(mBackupHandler, groupType, childType, 28, mWorkingBackupInfo);
								return;
    						}
		    				
		    				// "-2" is reported as 23 with the app name.
		    				if("-2".equals(code)){
		    					Utils.sendHandleMessage(mBackupHandler, groupType, childType, 23, mAppName);
		    				} else if(code.equals("-1") || 
		    						  code.equals("-4") || 
		    						  code.equals("-3") || 
		    						  code.equals("99999") ||
		    						  code.equals("503")){
		    					setNotificationString(3, mAppName);
		    					if(mWorkingBackupInfo != null )	
		    					{
		    						if(mWorkingBackupInfo.getType().equals("app")){
				    					AppBackupInfo info = (AppBackupInfo)mWorkingBackupInfo.getDataInfo();
				    					info.setStatus(AppBackupInfo.APP_PROCESS_STATUS.error_network);
									boolean isWiFiSetting = mSettingManager.isWiFi();
									boolean isWiFi = false;
									
				    						ConnectivityManager mgr = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				    						LogUtil.d("############# Mobile : " + Utils.checkNetworkMobile(mContext));
				    						boolean isMobile = Utils.checkNetworkMobile(mContext);
				    							//mobile 인지 wifi 인지 알아오기 위해....
				    						NetworkInfo network = mgr.getNetworkInfo(NetTypeWiFi);
				    						if (network != null)
				    						{
				    							isWiFi = network.isConnected();
				    						}							
				    						LogUtil.d("isWiFiSetting: " +isWiFiSetting + " isWiFi: " +isWiFi +" isMobile: " + isMobile);	
				    						// Setting on and Wi-Fi off gives 28. Setting off and
				    						// no mobile link gives 30. Any other case also gives
				    						// 28. All three return before nextBackupRestoreCheck.
				    						if(isWiFiSetting && !isWiFi){
				    							Utils.sendHandleMessage(mBackupHandler, groupType, childType, 28, mAppName);
				    						}else if(!isWiFiSetting && !isMobile){
				    							Utils.sendHandleMessage(mBackupHandler, groupType, childType, 30, mAppName);
				    						}else{
				    							Utils.sendHandleMessage(mBackupHandler, groupType, childType, 28, mAppName);
				    						}
				    						return;
		    						}
		    					}
		    				}else if(code.equals("-3")){
		    					/** 서버 에러 **/
		    					if(mWorkingBackupInfo != null && mWorkingBackupInfo.getType().equals("app")){
		    						AppBackupInfo info = (AppBackupInfo)mWorkingBackupInfo.getDataInfo();
		    						info.setStatus(AppBackupInfo.APP_PROCESS_STATUS.error_network);
		    					}
		    					if(mWorkingBackupInfo.getType().equals("app")){
		    						Utils.sendHandleMessage(mBackupHandler, groupType, childType, 6, mAppName);
		    					}else{
		    						Utils.sendHandleMessage(mBackupHandler, groupType, childType, 6, mWorkingBackupInfo);
		    					}
		    					//네트워크 불량시 푸시바.
		    					setNotificationString(3, mAppName);
		    					return;
		    					
		    				} else if(code.equals("-6")){
		    					/**서버 에러 응답 DB Process Error
		    					 * ****/
		    					if(mWorkingBackupInfo != null)	
		    					{
		    						if(mWorkingBackupInfo.getType().equals("app")){
		    							AppBackupInfo info = (AppBackupInfo)mWorkingBackupInfo.getDataInfo();
		    							info.setStatus(AppBackupInfo.APP_PROCESS_STATUS.error_filenotfound); 
		    							Utils.sendHandleMessage(mBackupHandler, groupType, childType, 32, mAppName);
		    						}
		    					}
		    					return;
		    						    										    					
		    				}else{
		    					/** 서버 에러 응답 Process Error 등 이외의 에러시 처리  **/
		    					BackupMainActivity.CancelPopupHide();
		    					if(mWorkingBackupInfo != null)	
		    					{
		    						if(mWorkingBackupInfo.getType().equals("app")){
		    							AppBackupInfo info = (AppBackupInfo)mWorkingBackupInfo.getDataInfo();
		    							info.setStatus(AppBackupInfo.APP_PROCESS_STATUS.error_network);
		    							Utils.sendHandleMessage(mBackupHandler, groupType, childType, 6, mAppName);
		    						}else{
		    							Utils.sendHandleMessage(mBackupHandler, groupType, childType, 6, mWorkingBackupInfo);
		    						}
		    					}
		    					else
		    					{
		    						// With no working item, only group 2 gets the app name. Other
		    						// groups get an empty string.
		    						if(groupType == 2)
		    							Utils.sendHandleMessage(mBackupHandler, groupType, childType, 6, mAppName);
		    						else
		    							Utils.sendHandleMessage(mBackupHandler, groupType, childType, 6, "");
		    					}
		    				}
		    				
		    				// A failed data backup that reaches this point is removed from the
		    				// device data group list and from the list itself, so it is not
		    				// retried in this run.
		    				if(mWorkingBackupInfo != null && mWorkingBackupInfo.getType().equals("data")){
		    					DeviceBackupInfo dateInfo = (DeviceBackupInfo)mWorkingBackupInfo.getDataInfo();
		    					if(dateInfo != null){
			    					DeviceDataManager deviceDataManager = DeviceDataManager.getInstance();
			    					List<DeviceDataManager.DeviceDataBackupGroup> list = deviceDataManager.getDataBackupList(mWorkingBackupInfo.getType());
			    					
			    					deviceDataManager.removeBackupDataInfo(list, dateInfo);
		    						
			    					list.remove(dateInfo);
		    					}
		    				}
		    			}
		    			// Reached after success and after the error branches that do not return.
		    			// Moves on to the next queued item.
		    			nextBackupRestoreCheck();
		    		}
		    	}, params, handler, mSettingManager.getImoryID(), fileName, info, groupType, childType);
	    	}
    	}
    }
    
    /***
     * 다운로드 작업
     * @param groupType
     * @param childType
     */
    private void downloadRestoreFile(final int groupType, final int childType){
    	
    	// Downloads the file for mWorkingBackupInfo. Without Wi-Fi, message 28 is sent and the
    	// gate is reopened.
    	if(!Utils.checkNetworkWiFi(mContext)){
	    	
	    	/** wifi 접속 안됬을때 처리 */			
				Utils.sendHandleMessage(mBackupHandler, groupType, childType, 28, mWorkingBackupInfo);
				mIsProcessSuccess = true;		    			
    	}else{
	    	LogUtil.d("########### mIsProcessSuccess : " + mIsProcessSuccess);
	    	if(mIsProcessSuccess){
		    	mIsProcessSuccess= false;
		    	DataInfo info = mWorkingBackupInfo.getDataInfo();
		    	if(info == null)
		    		nextBackupRestoreCheck();
		    	
		    	String dataType = mWorkingBackupInfo.getType();
		    	String fileID = null;
		    	String fileName = null;
		    	String updd = null;
		    	String restirePath = null;
		    	
		    	if(info != null && info.getDataType() == DataInfo.DATA_INFO_TYPE.Device){
		    		DeviceBackupInfo dataInfo = (DeviceBackupInfo)info;
		    		fileID = dataInfo.getFileID();
		    		updd = dataInfo.getUPDD();
		    		fileName = dataInfo.getFileName();
		    		// The restore path is the BRS root plus the file name, for example root "/r"
		    		// and name "a.zip" give "/r/a.zip".
		    		restirePath = BRSUtil.getRootPath(mContext) + "/" + Utils.getFileNamei(fileName);
		    	}else if(info != null && info.getDataType() == DataInfo.DATA_INFO_TYPE.App){
		    		AppBackupInfo dataInfo = (AppBackupInfo)info;
		    		fileID = dataInfo.getFileID();
		    		fileName = dataInfo.getFileName();
		    		updd = dataInfo.getUPDD();
		    		restirePath = BRSUtil.getRootPath(mContext) + "/" + Utils.getFileNamei(fileName);
		    	}
		    	// Stored on the item before the download starts so the later restore step can find
		    	// the file.
		    	mWorkingBackupInfo.setRestoreFilePath(restirePath);
		    	
		    	final DeviceDataManager deviceDataManager = DeviceDataManager.getInstance();
		    	mBackupServerManager.downloadBackupFile(new ServerManager.UBoxServerInterface() {
		    		
		    		@Override
		    		public void onResponseData(String code, String msg) {
		    			LogUtil.d("code: " + code + " msg: " + msg);
		    			// The gate is reopened first, including on the paths that end without
		    			// starting the next item.
		    			mIsProcessSuccess = true;
		    			if(code.equals("0")){
		    				if(mWorkingBackupInfo.getGroupType().equals("data")){
		    					// A downloaded data item is held as Blocking until its restore
		    					// runs. Message 26 is sent and the queue is not advanced here.
		    					mWorkingBackupInfo.setListState(itemstate.Blocking); // 다운로드 완료, 리스토어 보류
		    					Utils.sendHandleMessage(mBackupHandler, groupType, childType, 26, mWorkingBackupInfo);
		    				} else if(mWorkingBackupInfo.getGroupType().equals("app")){
		    					AppBackupInfo info = (AppBackupInfo)mWorkingBackupInfo.getDataInfo();
		    					info.setWork(false);
		    					info.setStatus(AppBackupInfo.APP_PROCESS_STATUS.install);
		    					// Telecom "0001" installs through the Uplus path. Otherwise auth
		    					// type 1 is reported with message 17 and other types install
		    					// through Google.
		    					if (mSettingManager.getNetworkMetaInfo().getTelecom().equals("0001"))
		    					{
		    						startApkUplusInstall();
		    					}
			    				else
			    				{
			    					if (mAuthType == 1)
			    					{
			    						setUplusInstallError(false);
			    						Utils.sendHandleMessage(mBackupHandler, 0, 0, 17, 0);
			    					}
			    					else
			    					{
			    						startApkGoogleInstall();
			    					}
			    				}
		    				} else{
		    					// Items whose group is neither data nor app are recorded with
		    					// result 4 in the restore summary, but only during an all-items
		    					// run of work type 1.
		    					if(isAllWorking && mWorkType == 1){
		    						if(mWorkingBackupInfo.getGroupType().equals("data")){
		    							mRestoreCompleteInfo.addDataList(4, 
		    									mWorkingBackupInfo.getType(), 
		    									mWorkingBackupInfo.getTitle(), 
		    									0, 
		    									0);
		    						} else if(mWorkingBackupInfo.getGroupType().equals("app")){
		    							DataInfo info = mWorkingBackupInfo.getDataInfo();
		    							if(info != null && info.getDataType() == DataInfo.DATA_INFO_TYPE.App){
		    								AppBackupInfo dataInfo = (AppBackupInfo)info;
		    								
		    								mRestoreCompleteInfo.addAppList(4, dataInfo.getName());
		    							}
		    						}
		    					}
		    					
		    					if(mWorkingBackupInfo.getGroupType().equals("app")){
		    						DataInfo info = mWorkingBackupInfo.getDataInfo();
		    						AppBackupInfo dataInfo = (AppBackupInfo)info;
		    						
		    						 
		    						Utils.sendHandleMessage(mBackupHandler, groupType, childType, 7, dataInfo.getName());
		    					}else{
		    						Utils.sendHandleMessage(mBackupHandler, groupType, childType, 7, mWorkingBackupInfo);
		    					}
		    					// Only this success branch advances the queue. The data and app
		    					// branches wait for their restore or install to finish.
		    					nextBackupRestoreCheck();
		    				}
		    			}else{
		    				// A lost Wi-Fi link is reported as 28 only when the Wi-Fi-only setting
		    				// is on.
		    				boolean isWiFiSetting = mSettingManager.isWiFi();
		    				if(isWiFiSetting && !Utils.checkNetworkWiFi(mContext)){
		    					setNotificationString(3, mAppName);
		    					Utils.sendHandleMessage(mBackupHandler, groupType, childType, 28, mWorkingBackupInfo);
		    				}else if(code.equals("-1") || code.equals("-4") || 
		    						 code.equals("-3") ||
		    	    				 code.equals("99999")){
		    					setNotificationString(3, mAppName);
		    					
		    					if(mWorkingBackupInfo != null)	
		    					{
		    						if(mWorkingBackupInfo.getType().equals("app")){
				    					AppBackupInfo info = (AppBackupInfo)mWorkingBackupInfo.getDataInfo();
				    					info.setStatus(AppBackupInfo.APP_PROCESS_STATUS.error_network);
				    					
				    					isWiFiSetting = mSettingManager.isWiFi();
				    					boolean isWiFi = false;  
	
										ConnectivityManager mgr = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
										LogUtil.d("############# Mobile : " + Utils.checkNetworkMobile(mContext));
										boolean isMobile = Utils.checkNetworkMobile(mContext);
										
										NetworkInfo network = mgr.getNetworkInfo(NetTypeWiFi);
			    						if (network != null)
			    						{
			    							isWiFi = network.isConnected();
			    						}
				    					LogUtil.d("isWiFiSetting: " +isWiFiSetting + " isWiFi: " +isWiFi +" isMobile: " + isMobile);
				    					// Unlike the upload path, the fallback here follows the
				    					// setting: 28 when Wi-Fi is required, 30 when it is not.
				    					if(isWiFiSetting && !isWiFi){
				    						Utils.sendHandleMessage(mBackupHandler, groupType, childType, 28, mAppName);
				    					}else if(!isWiFiSetting && !isMobile){
				    						Utils.sendHandleMessage(mBackupHandler, groupType, childType, 30, mAppName);
				    					}
				    					else if (isWiFiSetting)
				    					{
				    						Utils.sendHandleMessage(mBackupHandler, groupType, childType, 28, mAppName);
				    					}
				    					else
				    					{
				    						Utils.sendHandleMessage(mBackupHandler, groupType, childType, 30, mAppName);
				    					}
		    						}
		    					}
		    				} else if(code.equals("-2")){
		    					// For "-2", only app items are reported (23) and the queue
		    					// advanced. Other groups stop here.
		    					if(mWorkingBackupInfo.getGroupType().equals("app")){
		    						Utils.sendHandleMessage(mBackupHandler, groupType, childType, 23, mAppName);
		    						nextBackupRestoreCheck();
		    					}
		    				}
		    			}
		    		}
				}, mBackupHandler, mSettingManager.getImoryID(), fileID, updd, deviceDataManager.getServerType(dataType), restirePath, groupType, childType);			
	    	}
    	}
	
    	
    }
}
