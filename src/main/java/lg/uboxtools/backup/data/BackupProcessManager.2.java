package lg.uboxtools.backup.data;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import com.valdafen.BRService.Util.BRSUtil;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import lg.uboxtools.backup.activity.BackupMainActivity;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.info.AppBackupInfo;
import lg.uboxtools.backup.data.info.DataInfo;
import lg.uboxtools.backup.data.process.DeviceInfoProcessManager;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class BackupProcessManager {

	/**
	 * State of a list item or work stream. The network error paths here move items to NetError or
	 * NetErrorCancel, and setErrorStop ends the app stream in UnKnownError.
	 */
	public enum itemstate {
		None,
		Waiting,
		NoneBRitem,
		Working,
		Blocking,
		Complete,
		Canceled,
		UpCancel,
		DownCancel,
		Deleted,
		Retrywait,    //재시도 대기
		NetError,     //network error 받은 뒤 대기상태
		NetErrorCancel,     //network error 받은 뒤 취소 grounp root list
		UnKnownError
		
	}

	private Context mContext;
	
	private BackupProcessHandler		mBackupHandler	= null;
	private DeviceInfoProcessManager	mDeviceInfoProcessManager;
	private BackupSettingManager		mSettingManager = null;

	// 백업/복원 시 기기 정보 처리 함수 실행 여부
	public boolean 				isProcessWorking = false;
	private boolean				isAllWorking = false;
	public boolean				misAppsAllworking = false;
	
	public static boolean isCloudFileListMedia = false;			// 백업/복원 시 클라우드 미디어 목록 확인 여부
	
	// 미디어 작업 진행중인지 상태
	// Working일 경우 기기 정보 처리 함수를 태우지 않고 바로 백업/복원
	public static itemstate mMediaWorkingState = itemstate.None;
	
	public itemstate mAppWorkingState = itemstate.None;
	
	public boolean 				misMediaAllworking = false;
	
	private boolean				isMainActivity = false;

	/**
	 * Holds a server notice. Begin and end dates must be in the 12-character form read by
	 * getUtcTime.
	 */
	public class ServerNotiInfo
	{
		private String beginDate;
		private String endDate;
		private String title;
		private String message;
		
		public ServerNotiInfo(String beginDate, String endDate, String title, String message)
		{
			this.beginDate = beginDate;
			this.endDate = endDate;
			this.title = title;
			this.message = message;
		}
		
		public String getBeginDate()
		{
			return beginDate;
		}
		
		public String getEndDate()
		{
			return endDate;
		}
		
		public String getTitle()
		{
			return title;
		}
		
		public String getMessage()
		{
			return message;
		}
	}
	
	/**
	 * Pairs a URI with the state and result codes passed to setLayerState and read back by
	 * allDataCancel.
	 */
	public class LayerStateInfo
	{
		private String	mUri;
		private int		mState;
		private int		mResult;
		
		
		public LayerStateInfo(String uri, int state, int result)
		{
			this.mState		= state;
			this.mResult	= result;
			this.mUri		= uri;
		}
		
		public int getState()
		{
			return mState;
		}
		
		public int getResult()
		{
			return mResult;
		}
		
		public String getUri()
		{
			return mUri;
		}
	}
	
	/**
	 * Only 0 and 1 are handled. For other values, retry and cancel take no action on the working
	 * item.
	 */
	private int mWorkType;								// 0: 백업, 1: 복원
	
	
	private BackupListInfo mWorkingBackupInfo;				   // 현재 작업중인 BackupListinfo
	
	private UplusInstallReceiver mUplusInstallReceiver = null;

	private ApkInstallReceiver mApkInstallReceiver = null;

	private boolean bIsGoogleApkInstalling = false;  // Google Play 를 이용하여 백업 에플 설치중임을 알림
	private boolean bIsApkInstallComplete = false;	 // 프리인스톨 패키지와 Google Play 의 패키지 설치 확인 완료
	
	private ServerNotiInfo mServerNotiInfo;
	
	private RestoreComplete mRestoreCompleteInfo;

	public void retryNetwork(int groupIndex, int childIndex){
		
		LogUtil.d("retryNetwork mWorkingBackupInfo : " + mWorkingBackupInfo);
		// Child 만 재시도 하면 된다
		if(mWorkingBackupInfo != null){		
			
			if(mWorkingBackupInfo.getGroupType().equals("data")){
				DeviceDataManager dmanger = DeviceDataManager.getInstance();
				if(mWorkType == 0){
					DataInfo baseInfo = (AppBackupInfo)mWorkingBackupInfo.getDataInfo();
					if(baseInfo != null)
					{
						this.uploadBackupFile(mWorkingBackupInfo, dmanger.getServerType(mWorkingBackupInfo.getType()), "20030002", groupIndex, childIndex);
					}else{
						nextBackupRestoreCheck();
					}
				}else if(mWorkType == 1){

				}
			}else if(mWorkingBackupInfo.getGroupType().equals("app")){
				mAppWorkingState = itemstate.Working;
				if(mWorkType == 0){
					AppBackupInfo appInfo = (AppBackupInfo) mWorkingBackupInfo.getDataInfo();
					if(appInfo != null)
					{	
						// 업로드 중이 아닌 태스크를 업로드 시작하기 위해 상태값 변경
						appInfo.setStatus(AppBackupInfo.APP_PROCESS_STATUS.work);
						this.uploadBackupFile(mWorkingBackupInfo, "1012", "20030002", groupIndex, childIndex);
					}
					else{
						nextBackupRestoreCheck();
					}
				}else if(mWorkType == 1){
					AppBackupInfo appInfo  = (AppBackupInfo) mWorkingBackupInfo.getDataInfo();
					if(appInfo != null){
						appInfo.setStatus(AppBackupInfo.APP_PROCESS_STATUS.work);
					}
					
					// Restore resumes only with valid indices; otherwise it moves on to the next
					// item.
					if(groupIndex > -1 && childIndex > -1){
						
						downloadRestoreFile(groupIndex, childIndex);
					}else{
						nextBackupRestoreCheck();
					}
				}
			}else if(mWorkingBackupInfo.getGroupType().equals("media")){
				LogUtil.d("retryNetwork media");
				
				// With no connection, nothing is restarted; the handler gets 30 or 28 depending on
				// the Wi-Fi and mobile checks. Only "not Wi-Fi but mobile" yields 28.
				if (!BRSUtil.isNetworkConnected(mContext)) {
					if (!Utils.checkNetworkWiFi(mContext) && !Utils.checkNetworkMobile(mContext)) {
						Utils.sendHandleMessage(mBackupHandler, groupIndex, childIndex, 30, null);
					} else if (!Utils.checkNetworkWiFi(mContext)){
						Utils.sendHandleMessage(mBackupHandler, groupIndex, childIndex, 28, null);
					} else {
						Utils.sendHandleMessage(mBackupHandler, groupIndex, childIndex, 30, null);
					}
				} else {
					mWorkingBackupInfo.setWork(true);
					
					if(mWorkType == 0){
						LogUtil.d("[Backup] groupIndex: " + groupIndex
								+ " childIndex: " + childIndex);

						// Until the cloud media list has been fetched, this only requests it and
						// starts no media work in this call.
						if(!BackupProcessManager.isCloudFileListMedia)
						{
							BackupMainActivity.getCloudFileListMedia();						
						}
						else
				        {
							
				        	checkExistAllBackupListFile();
				        	// A negative index means there is no child to retry. The item's work
				        	// flag is cleared and processing moves on to the next item.
				        	if(groupIndex > -1 && childIndex > -1){
				        		MediaBackupStart(groupIndex, childIndex);
							}else{
								BackupListInfo uisItem = getBackupListInfo(mWorkingBackupInfo.getGroupType(), mWorkingBackupInfo.getType());
								if(uisItem != null){
									uisItem.setWork(false);
								}
								nextBackupRestoreCheck();
							}
				        }
					}else if(mWorkType == 1){
						LogUtil.d("[Restore] groupIndex: " + groupIndex
								+ " childIndex: " + childIndex);
						if(!BackupProcessManager.isCloudFileListMedia)
						{
							BackupMainActivity.getCloudFileListMedia();						
						}
						else
				        {
				        	if(groupIndex > -1 && childIndex > -1){
				        		MediaRestoreStart(groupIndex, childIndex);
							}else{
								BackupListInfo uisItem = getBackupListInfo(mWorkingBackupInfo.getGroupType(), mWorkingBackupInfo.getType());
								if(uisItem != null){
									uisItem.setWork(false);
								}
								nextBackupRestoreCheck();
							}	
				        }
					}
				}
			}
		}
		
	}
	
	/**
	 * network error 생기면 미디어 전부 네트워크 에러
	 */
	
	public void setNetworkErrorMedia(){
		// A missing media group or any other failure is printed and ignored, leaving states as
		// they were.
		try{
			
			BackupListGroup group = getBackupListGroup("media");
					
			for(int k=0; k<group.getListData().size(); k++){
				BackupListInfo info = (BackupListInfo) group.getListData().get(k);
				
				info.setWork(false);
				// Only items that are working, waiting or waiting for retry become NetErrorCancel.
				// Completed, cancelled and other states are kept, though every item loses its work
				// flag.
				if(info.getListState() == itemstate.Working 
						|| info.getListState() == itemstate.Waiting 
						|| info.getListState() == itemstate.Retrywait){
					info.setListState(itemstate.NetErrorCancel);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	
	
	/**
	 * This matches setNetworkError except for the app status (error_filenotfound) and the final
	 * state (UnKnownError). In both, every list item of the app group becomes NetError whatever
	 * its previous state.
	 */
	public void setErrorStop(){
		AppDataManager appDataManager =  AppDataManager.getInstance(mContext);
		List<AppBackupInfo> appWorkList = appDataManager.getAppWorkList();
	
		
		// 작업중인 item만 error 상태로 변환	
		for(int i=0; i<appWorkList.size();i++){
			AppBackupInfo appBackupInfo = appWorkList.get(i);
			// Only entries flagged as working are changed; idle entries keep their status.
			if(appBackupInfo.isWork()){
				appBackupInfo.setWork(false);
				appBackupInfo.setStatus(AppBackupInfo.APP_PROCESS_STATUS.error_filenotfound);
			}
			
		}
		BackupListGroup group = getBackupListGroup("app");
		group.setWork(false);
		for(int j=0; j<group.getListData().size(); j++){
			((BackupListInfo) group.getListData().get(j)).setWork(false);
			((BackupListInfo) group.getListData().get(j)).setListState(itemstate.NetError);
		}
		
		LogUtil.d("setErrorStop() mAppWorkingState: " + mAppWorkingState.toString());
		misAppsAllworking = false;
		mAppWorkingState = itemstate.UnKnownError;
	}
	
	
	
	public void setNetworkError(){
		AppDataManager appDataManager =  AppDataManager.getInstance(mContext);
		List<AppBackupInfo> appWorkList = appDataManager.getAppWorkList();
	
		
		// network error 에 걸린 item만 error 상태로 변환	
		for(int i=0; i<appWorkList.size();i++){
			AppBackupInfo appBackupInfo = appWorkList.get(i);
			if(appBackupInfo.isWork()){
				appBackupInfo.setWork(false);
				// network error status 추가
				appBackupInfo.setStatus(AppBackupInfo.APP_PROCESS_STATUS.error_network);
			}
			
		}
		BackupListGroup group = getBackupListGroup("app");
		group.setWork(false);
		for(int j=0; j<group.getListData().size(); j++){
			((BackupListInfo) group.getListData().get(j)).setWork(false);
			((BackupListInfo) group.getListData().get(j)).setListState(itemstate.NetError);
		}
		
		LogUtil.d("setNetworkError() mAppWorkingState: " + mAppWorkingState.toString());
		misAppsAllworking = false;
		mAppWorkingState = itemstate.NetErrorCancel;
	}
	
	/**
	 * Order: media items are marked first, then device data is cancelled, then the app work list
	 * is put into error. Message 44 goes out only while the main activity flag is set.
	 */
	public void backuprestoreStop(int groupIndex, int childIndex){

		setNetworkErrorMedia();
		allDataCancel();
		setErrorStop();
		
		Utils.sendHandleMessage(mBackupHandler, 0, 0, 29, null);
		
		if(isMainActivity){
			Utils.sendHandleMessage(mBackupHandler, 0, 0, 44, mWorkingBackupInfo);
		}

		nextBackupRestoreCheck();
		
	}
	
	/**
	 * Network 애러로 item전체 Work false
	 * 미디어 백업/복원일 경우엔 process 미디어 Flag도 해체 
	 */
	public void networkCancel(int groupIndex, int childIndex){
		LogUtil.d("############ [networkCancel] mWorkingBackupInfo : " + mWorkingBackupInfo);
		
		if(mWorkingBackupInfo != null){		
			LogUtil.d("############ [networkCancel] getGroupType : " + mWorkingBackupInfo.getGroupType());
			
			if(mWorkingBackupInfo.getGroupType().equals("data")){
				
				if(mWorkType == 0){
					
				}else if(mWorkType == 1){

				}
				
			}else if(mWorkingBackupInfo.getGroupType().equals("app")){
				LogUtil.e("################ [networkCancel] getGroupType() BackupMainActivity.BACKUP_GROUP_TYPE_APP");
				
				AppDataManager appDataManager =  AppDataManager.getInstance(mContext);
				List<AppBackupInfo> appWorkList = appDataManager.getAppWorkList();
				// Clears the working item's data info before the app list is marked. A later retry
				// of this item then takes the null-info path.
				mWorkingBackupInfo.setDataInfo(null);
				
				// network error 에 걸린 item만 error 상태로 변환	
				for(int i=0; i<appWorkList.size();i++){
					AppBackupInfo appBackupInfo = appWorkList.get(i);
					if(appBackupInfo.isWork()){
						appBackupInfo.setWork(false);
						// network error status 추가
						appBackupInfo.setStatus(AppBackupInfo.APP_PROCESS_STATUS.error_network);
					}
					
				}
				misAppsAllworking = false;
				mAppWorkingState = itemstate.NetErrorCancel;
				mWorkingBackupInfo.setWork(false);
				Utils.sendHandleMessage(mBackupHandler, 0, 0, 29, null);
				
				if(isMainActivity){
					// Passes the work list size as both arguments.
					Utils.sendHandleMessage(mBackupHandler, appWorkList.size(), appWorkList.size(), 1, mWorkingBackupInfo);
				}

				allDataCancel();
				nextBackupRestoreCheck();
				
			}else if(mWorkingBackupInfo.getGroupType().equals("media")){
				LogUtil.e("################ [networkCancel] getGroupType() BackupMainActivity.BACKUP_GROUP_TYPE_MEDIA");
				
				misMediaAllworking = false;
				mMediaWorkingState = itemstate.None;
				setNetworkErrorMedia();
				allDataCancel();
				setNetworkError();
								
				Utils.sendHandleMessage(mBackupHandler, 0, 0, 44, mWorkingBackupInfo);
				
				nextBackupRestoreCheck();
			}	
		}else{
			misMediaAllworking = false;
			mMediaWorkingState = itemstate.None;
			setNetworkErrorMedia();
			allDataCancel();
			setNetworkError();
			Utils.sendHandleMessage(mBackupHandler, 0, 0, 44, mWorkingBackupInfo);
			nextBackupRestoreCheck();
		}
	}
	
	/**
	 * groupIndex must be a valid index into getListData(). Unlike the two-index overload, this
	 * does not call nextBackupRestoreCheck, and it does nothing for group types other than "app"
	 * and "media".
	 */
	public void networkCancel(int groupIndex){
			
		ArrayList<BackupListGroup>	backupListGroup;
		backupListGroup = getListData();
		LogUtil.d("############ [networkCancel] getGroupType : " + backupListGroup.get(groupIndex).getType());
		LogUtil.d("############ [networkCancel] mWorkType : " + mWorkType);
		
		if(backupListGroup.get(groupIndex).getType().equals("app")){
			LogUtil.e("################ [networkCancel] getGroupType() BackupMainActivity.BACKUP_GROUP_TYPE_APP");
			
			AppDataManager appDataManager =  AppDataManager.getInstance(mContext);
			List<AppBackupInfo> appWorkList = appDataManager.getAppWorkList();
			
			// network error 에 걸린 item만 error 상태로 변환	
			for(int i=0; i<appWorkList.size();i++){
				AppBackupInfo appBackupInfo = appWorkList.get(i);
				if(appBackupInfo.isWork()){
					appBackupInfo.setWork(false);
					// network error status 추가
					appBackupInfo.setStatus(AppBackupInfo.APP_PROCESS_STATUS.error_network);
				}
				
			}
			misAppsAllworking = false;
			mAppWorkingState = itemstate.NetErrorCancel;
			Utils.sendHandleMessage(mBackupHandler, 0, 0, 29, null);
			
			if(isMainActivity){
				Utils.sendHandleMessage(mBackupHandler, appWorkList.size(), appWorkList.size(), 1, mWorkingBackupInfo);
			}

			allDataCancel();

			
		}else if(backupListGroup.get(groupIndex).getType().equals("media")){
			LogUtil.e("################ [networkCancel] getGroupType() BackupMainActivity.BACKUP_GROUP_TYPE_MEDIA");
			
			misMediaAllworking = false;
			mMediaWorkingState = itemstate.None;
			setNetworkErrorMedia();
			allDataCancel();
			setNetworkError();
							
			Utils.sendHandleMessage(mBackupHandler, 0, 0, 44, mWorkingBackupInfo);
		}
	}
	
	// 디바이스 정보 처리 함수 재시도 함수
	public void startRetry(String uri){
		// The retry goes to the device info manager only when no device info processing or media
		// work is running. Otherwise the item is re-marked and the data process restarts. uri must
		// match an existing list item.
		if((!isProcessWorking) && (mMediaWorkingState != itemstate.Working)){
			mDeviceInfoProcessManager.retry(uri);
		}else{
			BackupListInfo info = getBackupListInfoAboutUri(uri);
			info.setWork(true);
			startDataProcess();
		}
	}
	
	// 디바이스 정보 처리 함수 완료 전 팝업에 의한 에러 처리시 사용
	public void stopRetry(){
		// The app and media error states are set only while everything is running. The device info
		// manager is stopped in every case.
		if(isAllWorking()){
			setNetworkError();
			setNetworkErrorMedia();			
			Utils.sendHandleMessage(mBackupHandler, 0, 0, 44, null);
		}
		mDeviceInfoProcessManager.stop();
	}

	public void stopRetry(String uri){
			mDeviceInfoProcessManager.stop(uri);
	}
	
	
	// 디바이스 정보 처리 함수 완료 전 취소 버튼으로부터 사용
	public void backupRestoreCancel(String uri){
		// When work is already running, the manager is bypassed: the item is marked stopped, its
		// layer state becomes 203 with result 2, and the handler is notified directly.
		if((!isProcessWorking) && (mMediaWorkingState != itemstate.Working)){
			mDeviceInfoProcessManager.cancel(uri);
		}else{
			BackupListInfo info = getBackupListInfoAboutUri(uri);
			info.setWork(false);
			setLayerState(uri, new LayerStateInfo(uri, 203, 2));
			Utils.sendHandleMessage(mBackupHandler, 2, 0, 203, uri);
		}
	}
	
	public void allDataCancel(){
		BRSUtil.LogD("[allDataCancel]");

		ArrayList<String> uris = new ArrayList<String>();
		uris.add("BRS_CONTACT");
		uris.add("BRS_CALL_HISTORY");
		uris.add("BRS_MESSAGE");
		uris.add("BRS_CALENDAR");
		uris.add("BRS_WEBBOOKMARK");
		
		// Every URI must map to an existing list item, because setWork is called on the lookup
		// without a null check. Each URI is passed to cancel() whether or not it is running.
		for(int i=0; i<uris.size(); i++){
			String uri  = uris.get(i);
			BackupListInfo info = getBackupListInfoAboutUri(uri);
			info.setWork(false);
			// The layer state is read before cancel(), so the 200-to-203 switch and the handler
			// message depend on the state from before this cancel.
			LayerStateInfo layerInfo = getLayerState(uri);
			mDeviceInfoProcessManager.cancel(uri);
			BRSUtil.LogD("[allDataCancel][layerInfo:" + layerInfo + "]");
			if(layerInfo != null){
				if(layerInfo.getState() == 200){
					setLayerState(uri, new LayerStateInfo(uri, 203, 2));
					Utils.sendHandleMessage(mBackupHandler, 2, 0, 203, uri);
				}
			}
		}
	}

	private void installApkRegisterReceiver()
	{
		String Telecom = mSettingManager.getNetworkMetaInfo().getTelecom();
		
		// 유플러스 클라우드에서 사용
		if(Telecom.equals("0001")) {
			// The null check keeps a receiver from being registered twice. Telecom "0001" listens
			// for the custom install result action; all others listen for the platform package
			// events.
			if(mUplusInstallReceiver == null){
				mUplusInstallReceiver = new UplusInstallReceiver();
				IntentFilter mUplusIntentFilter = new IntentFilter();
				mUplusIntentFilter.addAction("android.lgt.intent.event.INSTALL_RESULT");
				BackupMainActivity.appContext.registerReceiver(mUplusInstallReceiver, mUplusIntentFilter);
				LogUtil.d("mUplusInstallReceiver registerReceiver");

			}
		}else {
			if(mApkInstallReceiver == null){
				mApkInstallReceiver = new ApkInstallReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.intent.action.PACKAGE_ADDED" );
				filter.addAction("android.intent.action.PACKAGE_CHANGED" );
				filter.addAction("android.intent.action.PACKAGE_DATA_CLEARED" );
				filter.addAction("android.intent.action.PACKAGE_INSTALL" );
				filter.addAction("android.intent.action.PACKAGE_REMOVED" );
				filter.addAction("android.intent.action.PACKAGE_REPLACED" );
				filter.addAction("android.intent.action.PACKAGE_RESTARTED" );
				// Package broadcasts carry a "package:" data URI, and a filter without this scheme
				// would match none of them.
				filter.addDataScheme("package") ;
				BackupMainActivity.appContext.registerReceiver(mApkInstallReceiver, filter) ;
				LogUtil.e("============ mApkInstallReceiver registerReceiver");
			}
		}
	}
	
	private void installApkUnRegisterReceiver()
	{
		// Below API 23 the receiver to remove follows the telecom value. From API 23 on, only
		// mApkInstallReceiver is unregistered here, whatever the telecom.
		if(Build.VERSION.SDK_INT < 23){
			String Telecom = mSettingManager.getNetworkMetaInfo().getTelecom();
			
			if(Telecom.equals("0001")) {
				if(mUplusInstallReceiver != null){
					try {
						BackupMainActivity.appContext.unregisterReceiver(mUplusInstallReceiver);								
						// The field is cleared right after unregistering, so a failure in the
						// status update below still leaves no stale reference. Any exception is
						// printed and swallowed.
						mUplusInstallReceiver = null;
						LogUtil.d("mUplusInstallReceiver unregisterReceiver");
						
						DataInfo info = mWorkingBackupInfo.getDataInfo();
						AppBackupInfo appbackupinfo = (AppBackupInfo)info;
						
						// The status is rewritten only if the working app is still in the install
						// state. Other states are left as they are.
						if(appbackupinfo.getStatus() == AppBackupInfo.APP_PROCESS_STATUS.install)
						{
							if(appbackupinfo.getAuthType() == 1)
							{
								appbackupinfo.setStatus(AppBackupInfo.APP_PROCESS_STATUS.cancel);
							}
							else if(appbackupinfo.getAuthType() == 2)
							{
		    					appbackupinfo.setStatus(AppBackupInfo.APP_PROCESS_STATUS.cancel);
		    					mRestoreCompleteInfo = getRestoreCompleteInfo();	    					
							}
							mRestoreCompleteInfo.addAppList(1, appbackupinfo.getName());
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}                                                                   
			}else {
				if(mApkInstallReceiver != null){
					try {
						BackupMainActivity.appContext.unregisterReceiver(mApkInstallReceiver);								
						mApkInstallReceiver = null;
						LogUtil.e("mApkInstallReceiver unregisterReceiver");
						
						DataInfo info = mWorkingBackupInfo.getDataInfo();
						AppBackupInfo appbackupinfo = (AppBackupInfo)info;
						
						if(appbackupinfo.getStatus() == AppBackupInfo.APP_PROCESS_STATUS.install)
						{
							if(appbackupinfo.getAuthType() == 1)
							{
								appbackupinfo.setStatus(AppBackupInfo.APP_PROCESS_STATUS.error_uplus_account);
							}
							else // manual and unknown
							{
		    					appbackupinfo.setStatus(AppBackupInfo.APP_PROCESS_STATUS.cancel);
		    					mRestoreCompleteInfo = getRestoreCompleteInfo();	    					
		    					mRestoreCompleteInfo.addAppList(1, appbackupinfo.getName());
							}
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}else{
			if(mApkInstallReceiver != null){
				try {
					BackupMainActivity.appContext.unregisterReceiver(mApkInstallReceiver);								
					mApkInstallReceiver = null;
					LogUtil.e("mApkInstallReceiver unregisterReceiver");
					
					DataInfo info = mWorkingBackupInfo.getDataInfo();
					AppBackupInfo appbackupinfo = (AppBackupInfo)info;
					
					if(appbackupinfo.getStatus() == AppBackupInfo.APP_PROCESS_STATUS.install)
					{
						if(appbackupinfo.getAuthType() == 1)
						{
							appbackupinfo.setStatus(AppBackupInfo.APP_PROCESS_STATUS.error_uplus_account);
						}
						else 
						{
	    					appbackupinfo.setStatus(AppBackupInfo.APP_PROCESS_STATUS.cancel);
	    					mRestoreCompleteInfo = getRestoreCompleteInfo();	    					
	    					mRestoreCompleteInfo.addAppList(1, appbackupinfo.getName());
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void nextAppRestore(){
		nextBackupRestoreCheck();
	}
	
	public RestoreComplete getRestoreCompleteInfo(){
		return mRestoreCompleteInfo;
	}
	
	/**
	 * Reads a 12-character "yyyyMMddHHmm" string: chars 0-3 are the year, 4-7 month and day, 8-11
	 * hour and minute, rejoined as "yyyyMMdd HHmm". Shorter input throws
	 * StringIndexOutOfBoundsException, which is not caught here. On a ParseException it returns 0.
	 */
	private long getUtcTime(String dataString)
	{
		long ret = 0;
		String year = "";
		String month = "";
		String time = "";

		
		year = String.format("%s", dataString.subSequence(0, 4));
		month = String.format("%s", dataString.subSequence(4, 8));

		time = String.format("%s", dataString.subSequence(8, 12));
		BRSUtil.LogD("[isServerNotiInfo][year:" + year + "]");
		BRSUtil.LogD("[isServerNotiInfo][month:" + month + "]");

		BRSUtil.LogD("[isServerNotiInfo][time:" + time + "]");		
		
		BRSUtil.LogD("[isServerNotiInfo][timeZone:" + TimeZone.getTimeZone("UTC") + "]");
		// No time zone is set on this format, so parsing uses the device default zone. The UTC
		// zone above is only logged.
		SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyyMMdd HHmm");

		try {
			Date parsed = sourceFormat.parse(year+month+" "+time);

			ret = parsed.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return ret;		
	}
	
	public boolean isServerNotiInfo()
	{
		boolean ret = false;
		
		if(mServerNotiInfo != null)
		{
			String begin = mServerNotiInfo.getBeginDate();
			String end = mServerNotiInfo.getEndDate();
			BRSUtil.LogD("[isServerNotiInfo][begin:" + begin + "]");
			BRSUtil.LogD("[isServerNotiInfo][end:" + end + "]");
			long startTime = getUtcTime(begin);
			long endTime = getUtcTime(end);

			long currentTime = System.currentTimeMillis();

			BRSUtil.LogD("[isServerNotiInfo][startTime:" + startTime + "]");
			BRSUtil.LogD("[isServerNotiInfo][endTime:" + endTime + "]");
			BRSUtil.LogD("[isServerNotiInfo][currentTime:" + currentTime + "]");
			// Both bounds are strict, so the notice is shown only strictly between begin and end.
			// If begin fails to parse it becomes 0 and always passes. If end fails it becomes 0
			// and the notice never shows.
			if(startTime < currentTime && endTime > currentTime)
			{
				ret = true;
			}
		}
		return ret;
	}

	public ServerNotiInfo getServerNotiInfo()
	{
		return mServerNotiInfo;
	}
	
	/**
	 * Always replaces any previous notice with a new instance.
	 */
	public void setServerNotiInfo(String beginDate, String endDate, String title, String message)
	{
		if(mServerNotiInfo != null)
		{
			 mServerNotiInfo = null;
		}
		
		mServerNotiInfo = new ServerNotiInfo(beginDate, endDate, title, message);
	}
	
	public BackupListInfo getWorkingBackupInfo(){		
		return mWorkingBackupInfo; 
	}

	public boolean isGoogleApkInstalling() {
		return bIsGoogleApkInstalling;
	}

	public void setGoogleApkInstalling(boolean bIsGoogleApkInstalling) {
		this.bIsGoogleApkInstalling = bIsGoogleApkInstalling;
	}

	public boolean isApkInstallComplete() {
		return bIsApkInstallComplete;
	}

	public void setApkInstallComplete(boolean bIsApkInstallComplete) {
		this.bIsApkInstallComplete = bIsApkInstallComplete;
	}

}
