package lg.uboxtools.backup.data;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import com.valdafen.BRService.Util.BRSUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.process.DeviceInfoProcessInterface;
import lg.uboxtools.backup.data.process.DeviceInfoProcessManager;
import lg.uboxtools.backup.network.BackupServerManager;
import lg.uboxtools.backup.network.UBoxServerManager;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class BackupProcessManager {
	private static BackupProcessManager instance = null;
	private Context mContext;
	private BackupProcessHandler mBackupHandler = null;
	private Handler mUIHandler = null;

	private UBoxServerManager mUBoxServerManager		= null;
	private BackupServerManager mBackupServerManager	= null;
	private BackupSettingManager mSettingManager		= null;
	private MediaDataManager mMediaDataManager			= null;
	
	private boolean isMainActivity = false;	
	private UplusInstallReceiver mUplusInstallReceiver = null;	
	private ApkInstallReceiver mApkInstallReceiver = null;
	private boolean bIsGoogleApkInstalling = false;	
	private boolean bIsApkInstallComplete = false;
	private String mAppName = null;

	private final int CTN = 1;
	private final int GOOGLEACCOUNT = 2;	

	public boolean isProcessWorking = false;
	

	private boolean isAllWorking = false;
	public boolean misAppsAllworking = false;
	public itemstate mAppWorkingState = itemstate.None;	
	public boolean misMediaAllworking = false; 

	public enum itemstate{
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
		Retrywait,
		NetError,
		NetErrorCancel,
		UnKnownError,
	};
	/**
	 * This is static, so it is shared across instances and survives destroy.
	 */
	public static itemstate mMediaWorkingState = itemstate.None;

	private ArrayList<lg.uboxtools.backup.data.BackupProcessManager.BackupListGroup> mListData = new ArrayList<lg.uboxtools.backup.data.BackupProcessManager.BackupListGroup>();

	public boolean mIsStartRetry = false;
	
	private int mWorkType;

	private RestoreComplete mRestoreCompleteInfo;

	private static String TAG = BackupProcessManager.class.getSimpleName();

	private int mAuthType;
	private ServerNotiInfo mServerNotiInfo;

	public static final int TYPE_NOTIFICATION_START								= 0x00;
	public static final int TYPE_NOTIFICATION_END								= 0x01;
	public static final int TYPE_NOTIFICATION_NETWORK_ERROR				= 0x02;
	public static final int TYPE_NOTIFICATION_CANCEL							= 0x03;
	public static final int TYPE_NOTIFICATION_ALL_COMPLETE					= 0x04;
	public static final int TYPE_NOTIFICATION_USER_CANCEL						= 0x05;
	public static final int TYPE_NOTIFICATION_CAN_NOT_INSTALL_UPLUS_APP	= 0x06;	
	public static final int TYPE_NOTIFICATION_MEDIA_END						= 0x07;
	public static final int TYPE_NOTIFICATION_MEDIA_USER_CANCEL				= 0x08;
	public static final int TYPE_NOTIFICATION_MEDIA_NETWORK_ERROR			= 0x09;
	public static final int TYPE_NOTIFICATION_MEDIA_EXCEED_CAPACITY_CANCEL	= 0x0A;
	public static final int TYPE_NOTIFICATION_INSTALL_FAIL					= 0x0B;
	public static final int TYPE_NOTIFICATION_MEDIA_INVALIED_SESSION_ERROR	= 0x0C;


	private static int NetTypeMobile = 0;
	private static int NetTypeWiFi = 1;

	/**
	 * Both paths are read once, when the class loads.
	 */
	private static String mSDCard = Environment.getExternalStorageDirectory().toString();
	public static String dlpath = Environment.getExternalStorageDirectory()+"/U+\ubc31\uc5c5 \ud3f4\ub354";
	private static String mextSDCard = null;
	private static String mRealExtSdCard = null;
	
	public static boolean needCloudlist = false;
	public static boolean needCloudlistaction = false;
	public static boolean needNextNoExist = false;
	public static boolean mainClistact = false;
	public static boolean appClistact = false;
	public static boolean needMediaAllCheck = false;
	public static boolean needHomeBackupList = false;	
	public static boolean needHomeCloudlist = false;
	public static boolean needAllComplete = false;
	public static boolean isCloudFileListMedia = false;
	public static boolean needUpdateMediaPhotoCnt = false;
	public static boolean needUpdateMediaVideoCnt = false;
	public static boolean needUpdateMediaMusicCnt = false;
	public static int retryCnt = 0;
	public static boolean mIsProcessSuccess = true;
	public static final int UPLUS_INSTALL_SUCCESS = 807;
	

	public static String MEDIA_TYPE_PHOTO = "photo";
	public static String MEDIA_TYPE_VIDEO = "movie";
	public static String MEDIA_TYPE_MUSIC = "music";

	/**
	 * This static lock guards writes to mLayerStatus and the cancel scan.
	 */
	private static Object layerStateMutex = new Object();
	private boolean mIsLogOutUbox = false;		

	
	public class ServerNotiInfo{
		private String beginDate;
		private String endDate;
		private String title;
		private String message;
		
		public ServerNotiInfo(String beginDate, String endDate, String title, String message){
			this.beginDate = beginDate;
			this.endDate = endDate;
			this.title = title;
			this.message = message;
		}
		public String getBeginDate(){
			return beginDate;
		}
		public String getEndDate(){
			return endDate;
		}
		
		public String getTitle(){
			return title;
		}
		public String getMessage(){
			return message;
		}
	}
	public class LayerStateInfo{
		private int mState;
		private int mResult;
		private String mUri;

		public LayerStateInfo(String uri, int state, int result){
			this.mState = state;
			this.mResult = result;
			this.mUri = uri;
		}
		public int getState(){
			return mState;
		}
		public int getResult(){
			return mResult;
		}
		public String getUri(){
			return mUri;
		}
	}

	public int mPercentage=0;
	public static int mPhotoCount = 0;
	public static int mVideoCount = 0;
	public static int mMusicCount = 0;
	public static long mPhotoUsage = 0;
	public static long mVideoUsage = 0;
	public static long mMusicUsage = 0;
	public static long mMediaBackupTotalSize = 0;
	
	public static long   mPhotoLastDate = 0;
	public static long   mVideoLastDate = 0;
	public static long   mMusicLastDate = 0;

	private int mMediaDataTotalCount=0;
	
	private int mLastGroupPosition = 0;
	private int mLastInfoPosition = 0;
	private String mLastMediatype = null;

	private DeviceInfoProcessManager mDeviceInfoProcessManager = null;
	private HashMap<String, LayerStateInfo> mLayerStatus = null;
	private boolean isCloudlist = false;
	private boolean mIsSetUplusInstallError = false;

	/**
	 * Each callback records a LayerStateInfo for the uri with a fixed state code, then posts that
	 * same code to mBackupHandler. The codes are 200 standby, 205 transfer, 206 transfer done, 201
	 * data, 202 delete and 203 data done.
	 */
	private DeviceInfoProcessInterface mDeviceInfoProcessListener = new DeviceInfoProcessInterface() {

		@Override
		public void onStandBy(String uri) {
			BRSUtil.LogE("[onStandBy][uri:"+uri+"]");
			setLayerState(uri, new BackupProcessManager.LayerStateInfo(uri, 200, 0));
			Utils.sendHandleMessage(mBackupHandler, 0, 0, 200, uri);
		}

		@Override
		public void onTransferProgress(String uri, int pos) {
			BRSUtil.LogE("[onTransferProgress][uri:"+uri+"]");
			setLayerState(uri, new BackupProcessManager.LayerStateInfo(uri, 205, 0));
			Utils.sendHandleMessage(mBackupHandler, 100, pos, 205, uri);
		}

		@Override
		public void onTransferComplete(String uri, int ret) {
			BRSUtil.LogE("[onTransferComplete][uri:"+uri+"][ret:"+ret+"]");
			// ret is kept as the layer result; getLayerStateCancel looks for a result of 2.
			setLayerState(uri, new BackupProcessManager.LayerStateInfo(uri, 206, ret));
			Utils.sendHandleMessage(mBackupHandler, ret, 0, 206, uri);

			// work type 0 is backup
			if(mWorkType == 0){
				if(ret == 0)
					setNotificationString(TYPE_NOTIFICATION_END, getBackupListInfoAboutUri(uri).getTitle());				
			}

			// Results 3, 4 and 5 raise the cancel notification for both backup and restore.
			if(ret == 3 
					|| ret == 5
					|| ret == 4){
				setNotificationString(TYPE_NOTIFICATION_CANCEL, getBackupListInfoAboutUri(uri).getTitle());				
			}
		}

		@Override
		public void onDataProgress(String uri, int max, int pos) {
			BRSUtil.LogE("[onDataProgress][uri:"+uri+"]");
			setLayerState(uri, new BackupProcessManager.LayerStateInfo(uri, 201, 0));	
			Utils.sendHandleMessage(mBackupHandler, max, pos, 201, uri);
		}

		@Override
		public void onDataDeleteProgress(String uri, int max, int pos) {
			BRSUtil.LogE("[onDataDeleteProgress][uri:"+uri+"]");
			setLayerState(uri, new BackupProcessManager.LayerStateInfo(uri, 202, 0));	
			Utils.sendHandleMessage(mBackupHandler, max, pos, 202, uri);
		}

		@Override
		public void onDataComplete(String uri, int ret) {
			// work type 1 is restore
			if(mWorkType == 1){			
				// A restore reports its end here, while a backup reports its end from
				// onTransferComplete.
				if(ret == 0)
					setNotificationString(TYPE_NOTIFICATION_END, getBackupListInfoAboutUri(uri).getTitle());
			}
			setLayerState(uri, new BackupProcessManager.LayerStateInfo(uri, 203, ret));
			BRSUtil.LogE("[onDataComplete][uri:"+uri+"][ret:"+ret+"]");
			Utils.sendHandleMessage(mBackupHandler, ret, 0, 203, uri);
		}

		@Override
		public void onAllComplete(ArrayList<String> uriList) {
			BRSUtil.LogE("[onAllComplete][uriList.size:"+uriList.size()+"]");

			// In an all-items run the layer states are kept, so earlier items' results stay
			// visible until the run ends.
			if(!isAllWorking){
				clearLayerState();
			}

			// A copy is needed because failed uris are removed from the list sent onward while the
			// loop still walks the full uriList by index.
			ArrayList<String> sendUriList = new ArrayList<String>(uriList);

			for(int i = 0, max = uriList.size() ; i < max ; i++){
				String uri = uriList.get(i);
				
				int state;
				DeviceInfoProcessManager.DeviceBackupRestoreInformation outputInfo = mDeviceInfoProcessManager.getDeviceInfo(uri);
				// A uri with no device info is treated as state 4, which falls to the default
				// branch, so nothing is recorded for it in mRestoreCompleteInfo.
				if(outputInfo == null){
					state = 4;
				}else{
					state = outputInfo.getState();
				}
				BRSUtil.LogE("[onAllComplete][uri:"+uri+"][state:"+state+"]");

				String type = getDeviceType(uri);
				String title = mDeviceInfoProcessManager.getTitle(uri);
				
				BRSUtil.LogE("[onAllComplete][type:"+type+"][title:"+title+"]");
				switch(state)
				{
					case 3:
					case 103:
						// outputInfo is never null here, since a null lookup was mapped to state 4
						// above.
						String modelName = outputInfo.getModelName();
						String date = outputInfo.getDate();
						String filePath = outputInfo.getFilePath();
						String fileSize = outputInfo.getFileSize();
						String fileCount = outputInfo.getFileCount();
						
						// The file at filePath is removed before its path is stored in the backup
						// entry below.
						BRSUtil.removeFile(filePath);
						
						if(mWorkType == 0){		
							DeviceDataManager deviceDataManager = DeviceDataManager.getInstance();
							List<DeviceDataManager.DeviceDataBackupGroup> dataBackupList = deviceDataManager.getDataBackupList(type);
							// date, fileSize and fileCount arrive as strings; a non-numeric value
							// throws NumberFormatException and ends the loop for the remaining
							// uris.
							deviceDataManager.addBackupData(dataBackupList, "", "", "20030002", Long.parseLong(date), modelName, filePath, Integer.parseInt(fileSize), Integer.parseInt(fileCount));
						}
						
						// The file count is passed for both count arguments.
						mRestoreCompleteInfo.addDataList(0, type, title, Integer.parseInt(fileCount), Integer.parseInt(fileCount));
												
						break;
						
					// These states drop the uri from the list sent on and record code 4 with zero
					// counts.
					case 5:
					case 105:
					case 106:
					case 107:
						sendUriList.remove(uri);
						mRestoreCompleteInfo.addDataList(4, type, title, 0, 0);

						break;
						
					default :
						break;
				}
			}
			
			// After a log out, only message 49 is posted; the next item is not started.
			if(mIsLogOutUbox){
				Utils.sendHandleMessage(mBackupHandler, 0, 0, 49, sendUriList);
			}else{
				Utils.sendHandleMessage(mBackupHandler, 0, 0, 207, sendUriList);
				checkWorkFromAllButton();
				nextBackupRestoreCheck();
			}
		}

	};


	/**
	 * The listener is registered before initProcess runs, so callbacks raised during setup already
	 * reach this instance.
	 */
	public BackupProcessManager(Context context) {
		BRSUtil.LogD("BackupProcessManager context : " + context);
		mContext = context;

		
		mIsLogOutUbox = false;
		mUBoxServerManager = new UBoxServerManager(mContext);
		mBackupServerManager = new BackupServerManager(mContext);

		mBackupHandler = new BackupProcessHandler();						
		mSettingManager = BackupSettingManager.getInstance(mContext);	
		mRestoreCompleteInfo = new RestoreComplete();
		mMediaDataManager = MediaDataManager.getInstance();
		mDeviceInfoProcessManager = DeviceInfoProcessManager.getInstance(mContext);
		mDeviceInfoProcessManager.setListener(mDeviceInfoProcessListener);
		mLayerStatus = new HashMap<String, LayerStateInfo>();
		initProcess();
	}

	
	/**
	 * The context is used only on the first call; later calls return the same instance and ignore
	 * the argument.
	 */
	public static BackupProcessManager getInstance(Context context) {
		if (instance == null) {
			instance = new BackupProcessManager(context);
		}
		return instance;
	}

	/**
	 * Teardown happens only when no process and no all-items run is active. Otherwise the instance
	 * is kept, and getInstance keeps returning it.
	 */
	public void destroy(){
		BRSUtil.LogD("[BackupProcessManager][destroy]");
		
		if((isProcessWorking() == false) && (isAllWorking == false)){		
			misMediaAllworking = false;
			misAppsAllworking = false;
			BRSUtil.LogD("[DeviceInfoProcessManager][destroy] !isProcessWorking() && !isAllWorking");			

			if(instance != null){
				mDeviceInfoProcessManager.destroy();
			}
			instance = null;
		}

	}	
	/**
	 * Counts supported items in the "data" group that have at least one backup. When type is 0,
	 * the count comes from the device info manager; otherwise it comes from the saved backup list
	 * of that type.
	 */
	public int getDataSupportedCount(int type){
		int cnt = 0;		
		BackupListGroup group = getBackupListGroup("data");
		for(int i = 0 ; i < group.getListData().size() ; i++){	
			if(((BackupListInfo)group.getListData().get(i)).isSupported()){
				BRSUtil.LogD("[getDataSupportedCount][uri:"+((BackupListInfo)group.getListData().get(i)).getUri()+"]");
				long backupCnt = 0;
				if(type == 0){					
					backupCnt = mDeviceInfoProcessManager.getDataBackupCount(((BackupListInfo)group.getListData().get(i)).getUri());
				}else{
					DeviceDataManager deviceDataManager = DeviceDataManager.getInstance();
					List<DeviceDataManager.DeviceDataBackupGroup> backupList = deviceDataManager.getDataBackupList(((BackupListInfo)group.getListData().get(i)).getType());
					if(backupList != null){
						backupCnt = backupList.size();
					}
				}
				if(backupCnt > 0){
					cnt++;
				}
			}
		}
		BRSUtil.LogD("[getDataSupportedCount][cnt:"+cnt+"]");
		return cnt;
	}
	public void setAccountNameForContact(String accountName){
		mDeviceInfoProcessManager.setAccountName(accountName);
	}

	/**
	 * Replaces any earlier state for the uri, so each uri keeps one entry.
	 */
	public void setLayerState(String uri, LayerStateInfo state){
		synchronized (layerStateMutex) {
			LayerStateInfo beforeState = mLayerStatus.get(uri);
			if(beforeState != null){
				mLayerStatus.remove(uri);
			}
			mLayerStatus.put(uri, state);
		}
	}
	public boolean isLayerState(String uri){
		boolean ret = false;	
		LayerStateInfo info = mLayerStatus.get(uri);
		if(info != null)
			ret = true;
		
		return ret;
	}
	public LayerStateInfo getLayerState(String uri){
		
		return mLayerStatus.get(uri);
	}
	public void clearLayerState(){
		synchronized (layerStateMutex) {
			mLayerStatus.clear();
		}
	}
	public int getLayerStateCount(){
		return mLayerStatus.size();
	}
	/**
	 * Returns true if any uri's latest result equals 2.
	 */
	public boolean getLayerStateCancel(){
		boolean ret = false;	
		synchronized (layerStateMutex) {
			Iterator<String> iterator = mLayerStatus.keySet().iterator();
			while(iterator.hasNext()){
				String uri = iterator.next();
				LayerStateInfo info = mLayerStatus.get(uri);
				if(info != null){
					if(info.getResult() == 2){
						ret = true;
						break;
					}
				}
			}
		}
		return ret;
	}
	/**
	 * Only the group at index 0 is searched; returns null when no item has this uri.
	 */
	public BackupListInfo getBackupListInfoAboutUri(String uri){
		BackupListInfo ret = null;

		
		for(int i = 0 ; i < getListData().get(0).getListData().size() ; i++){
			BackupListInfo info = getListData().get(0).getListData().get(i);
			if(info.getUri().equals(uri)){
				ret = info;
				break;
			}
		}

		return ret;
	}
	/**
	 * Returns null when no group has this type; getDataSupportedCount and getBackupListInfo use
	 * the result without a check.
	 */
	public BackupListGroup getBackupListGroup(String type){
		BackupListGroup group = null;
		
		for(int i = 0 ; i < mListData.size() ; i++){
			BackupListGroup g = mListData.get(i);
			if(g.getType().equals(type)){
				group = g;
				break;
			}
		}		
		return group;
	}
	public BackupListInfo getBackupListInfo(String gtype, String ltype){		
		BackupListGroup g = getBackupListGroup(gtype);
		BackupListInfo info = null;
		for(int i = 0 ; i < g.getListData().size() ; i++){
			if(ltype.equals(g.getListData().get(i).getType())){
				info = g.getListData().get(i);
				break;
			}
		}    	

		return info;
	}
	
	public String mSelectBackupRestoreType = null;
	
	public void setSelectBackupRestoreType(String type){
		mSelectBackupRestoreType = type;
	}
	public String getSelectBackupRestoreType(){
		return mSelectBackupRestoreType;
	}


	/**
	 * mWorkType must be set before the process starts, because the listener callbacks read it to
	 * choose between backup and restore notifications.
	 */
	public void startBackupRestore(int type){
		mWorkType = type;	
		
		if(startDataProcess() == false){
			
			checkWorkFromAllButton();
			
			// The next item is chained only when no data, media or process work is still running.
			// Otherwise the completion callbacks start it.
			if ((isProcessWorking == false)
					&& (mMediaWorkingState != itemstate.Working) && (isProcessDataWorking() == false)) {
				nextBackupRestoreCheck();
			} else {
				LogUtil.d("startBackupRestore");
			}
		}
	}


	/**
	 * Sets the work flag on every group and item and resets all of their states to None.
	 */
	public void setAllBackupRestore(boolean isWork){
		for(int i = 0 ; i < mListData.size() ; i++){
			BackupListGroup group = mListData.get(i);
			group.setWork(isWork);
			group.setGroupState(itemstate.None);
			for(int j = 0 ; j < group.getListData().size() ; j++){
				((BackupListInfo)group.getListData().get(j)).setWork(isWork);
				((BackupListInfo)group.getListData().get(j)).setListState(itemstate.None);
			}
		}
	}
}
