/*
 * Runs a queue of backup and restore work over three groups of list rows (device data, apps and
 * media) and reports progress to a UI handler as numbered messages. initProcess builds the groups
 * from string-array resources. Callers flag rows, and nextBackupRestoreCheck scans for the first
 * flagged app or media row and dispatches it. Data rows go to DeviceInfoProcessManager through
 * startDataProcess and come back through the listener, which records a per-uri LayerStateInfo
 * before posting. Server and installer responses arrive in callbacks and receivers that set row
 * and task states, add outcome records to a RestoreComplete summary and usually call
 * nextBackupRestoreCheck again, so the queue advances by re-entry rather than by a loop. State is
 * shared through a lazily made singleton, many public static flags and counters, and a layer-state
 * map guarded by a static lock.
 */
package lg.uboxtools.backup.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import com.valdafen.BRService.Interface.BRSMetaDataInterface;
import com.valdafen.BRService.Util.BRSUtil;
import java.io.File;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import lg.uboxtools.R;
import lg.uboxtools.backup.activity.BackupAppManagerActivity;
import lg.uboxtools.backup.activity.BackupHomeActivity;
import lg.uboxtools.backup.activity.BackupMainActivity;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.info.AppBackupInfo;
import lg.uboxtools.backup.data.info.DataInfo;
import lg.uboxtools.backup.data.info.DeviceBackupInfo;
import lg.uboxtools.backup.data.info.MediaBackupInfo;
import lg.uboxtools.backup.data.process.DeviceInfoProcessInterface;
import lg.uboxtools.backup.data.process.DeviceInfoProcessManager;
import lg.uboxtools.backup.network.BackupServerManager;
import lg.uboxtools.backup.network.NetworkManager;
import lg.uboxtools.backup.network.ServerManager;
import lg.uboxtools.backup.network.UBoxServerManager;
import lg.uboxtools.docviewer.util.log.LogUtil;

/**
 * Construction does more than set fields: it fetches the shared setting, media and device
 * managers, hooks the device-data listener and builds the row groups. The first getInstance call
 * therefore does real work and needs a Context that can read resources.
 */
public class BackupProcessManager {
	/**
	 * Filled lazily by getInstance. destroy sets it back to null, but only when no work is
	 * running, so a destroy call made during a transfer leaves the same object in place.
	 */
	private static BackupProcessManager instance = null;

	/**
	 * The Context passed to the first getInstance call. Later calls with another Context get the
	 * existing instance, and this field is not replaced.
	 */
	private Context mContext = null;
	/**
	 * Every progress and result message in this class is posted here first, and the handler relays
	 * it to mUIHandler. It is created with the no-argument Handler constructor, so it runs on the
	 * looper of the thread that first called getInstance.
	 */
	private BackupProcessHandler mBackupHandler = null;
	/**
	 * Set by setHandler and replaced on each call. While it is null, BackupProcessHandler drops
	 * every message it receives.
	 */
	private Handler mUIHandler = null;

	/**
	 * Used for the per-file media transfers. Its static SD card path fields are refreshed before
	 * each media backup step.
	 */
	private UBoxServerManager mUBoxServerManager		= null;
	/**
	 * Used for the per-item upload and download of app packages and device-data files.
	 */
	private BackupServerManager mBackupServerManager	= null;
	private BackupSettingManager mSettingManager		= null;
	private MediaDataManager mMediaDataManager			= null;
	
	/**
	 * Set together with the UI handler. When it is false, the progress messages with code 1,
	 * message 31 and the 44 sent by backuprestoreStop are not posted.
	 */
	private boolean isMainActivity = false;	
	/**
	 * Registered only when the telecom code is "0001". It is unregistered either by
	 * installApkUnRegisterReceiver or by destroy.
	 */
	private UplusInstallReceiver mUplusInstallReceiver = null;	
	/**
	 * Registered for the other telecom codes. It listens for package broadcasts to learn when the
	 * app being restored has been installed.
	 */
	private ApkInstallReceiver mApkInstallReceiver = null;

	/**
	 * Set true by startApkGoogleInstall when it hands an APK to the ACTION_VIEW installer. This
	 * class never sets it back to false; that happens only through setGoogleApkInstalling.
	 */
	private boolean bIsGoogleApkInstalling = false;  // Google Play 를 이용하여 백업 에플 설치중임을 알림
	/**
	 * Set true by ApkInstallReceiver when the added package matches the working app. It is reset
	 * only through setApkInstallComplete.
	 */
	private boolean bIsApkInstallComplete = false;	 // 프리인스톨 패키지와 Google Play 의 패키지 설치 확인 완료
	/**
	 * Name of the app task picked by startAppBackup or startAppRestore. It is used as the
	 * notification title and as the payload of several error messages.
	 */
	private String mAppName = null;

	private final int CTN = 1;
	private final int GOOGLEACCOUNT = 2;	

	// 백업/복원 시 기기 정보 처리 함수 실행 여부
	public boolean 				isProcessWorking = false;
	

	/**
	 * True while an all-items run is in progress. While it is set, onAllComplete keeps existing
	 * layer states and nextBackupRestoreCheck skips per-group completion messages. At the end of
	 * the queue nextBackupRestoreCheck posts 22 and clears this flag.
	 */
	private boolean isAllWorking = false;
	/**
	 * Cleared by the stop, error and end-of-queue paths for apps. Nothing in this class sets it to
	 * true.
	 */
	public boolean misAppsAllworking = false;

	/* 백업 작업 flag*/
	public itemstate mAppWorkingState = itemstate.None;
	/**
	 * The media counterpart of misAppsAllworking; this class only ever clears it.
	 */
	public boolean misMediaAllworking = false; 
	
	/**
	 * Per-item progress states for backup and restore lists. Blocking marks a download that is
	 * done but whose restore is held.
	 * State of a list item or work stream. The network error paths here move items to NetError or
	 * NetErrorCancel, and setErrorStop ends the app stream in UnKnownError.
	 * used for Item State
	 */
	public enum itemstate{
		None,
		/**
		 * checkWorkFromAllButton gives this state to the rows it flags; setWork(true) alone would
		 * leave them at Working instead.
		 */
		Waiting, /** < 동작전 */	// 작업 대기 상태
		/*
		 * No Backup Item
		 */
		NoneBRitem, /** < 백업/리스토어 없는항목 */
		/**
		 * BackupListInfo.setWork(true) forces a row into this state, and isProcessMediaWorking
		 * looks for it among media rows.
		 */
		Working, /** < 백업나 리스토어 작업중 */
		/**
		 * downloadRestoreFile sets this on a data row when its file download succeeds, and the
		 * queue is not advanced from there.
		 */
		Blocking, /** < 리스토어 작업  보류 */
		Complete, /** < 완료 */
		Canceled,
		/**
		 * Media backup rows end here on a user cancel, on server code "40004" or when the capacity
		 * check fails.
		 */
		UpCancel, /** < 업로드나 백업 중 취소  */
		/**
		 * Media restore rows end here on a user cancel or when local free space is too low.
		 */
		DownCancel, /** < 다운로드나 리스토어 중 취소  */
		Deleted, /** < 삭제됨 */
		/**
		 * Media rows land here after a network-type failure. setNetworkErrorMedia and initMedia
		 * treat this state like Working and Waiting when they reset rows.
		 */
		Retrywait, /** < 재시도 대기중 */	//재시도 대기
		/**
		 * setErrorStop and setNetworkError put every app row here. nextBackupRestoreCheck also
		 * refuses to dispatch app work while mAppWorkingState holds this value.
		 */
		NetError, /** < 네트워크 불량  */	//network error 받은 뒤 대기상태
		/**
		 * setNetworkErrorMedia moves active media rows to this state. It is also the app stream
		 * state after setNetworkError or networkCancel.
		 */
		NetErrorCancel, /** < 네트워크 불량으로 인한 취소 */	//network error 받은 뒤 취소 grounp root list
		/**
		 * A media row gets this on "download_path_error", and setErrorStop leaves the app stream
		 * state here.
		 */
		UnKnownError, /** < 알 수 없는 에러 */
	}
	
	/**
	 * This is static, so it is shared across instances and survives destroy.
	 * Static, so every instance shares the same media working state.
	 * Static, so the state is shared by every instance.
	 * Static, so this state is shared by every instance of the manager.
	 */
	// 미디어 작업 진행중인지 상태
	// Working일 경우 기기 정보 처리 함수를 태우지 않고 바로 백업/복원
	public static itemstate mMediaWorkingState = itemstate.None;

	/**
	 * Groups are kept in the order of the backup_list_group resource. getBackupListInfoAboutUri
	 * searches only index 0, so the data group must come first for uri lookups to succeed.
	 */
	private ArrayList<lg.uboxtools.backup.data.BackupProcessManager.BackupListGroup> mListData = new ArrayList<lg.uboxtools.backup.data.BackupProcessManager.BackupListGroup>();

	public boolean mIsStartRetry = false;

    /**
     * Only 0 and 1 are handled. For other values, retry and cancel take no action on the working
     * item.
     */
    // 0 = backup, 1 = restore
    private int mWorkType = 0;	// 0: 백업, 1: 복원

	/**
	 * Summary of per-item outcomes, tagged with the RestoreComplete type constants. Records are
	 * appended here, and the media paths replace earlier records of the same type. The lists are
	 * emptied only through removeAllListData.
	 */
	private RestoreComplete mRestoreCompleteInfo;

	private static String TAG = BackupProcessManager.class.getSimpleName();

	/**
	 * Auth type of the app task picked by startAppRestore. When a download succeeds and the
	 * telecom code is not "0001", a value of 1 posts message 17 instead of launching an installer.
	 */
	private int mAuthType;
	/**
	 * Replaced as a whole by setServerNotiInfo. It is null until then, which makes
	 * isServerNotiInfo return false.
	 */
	private ServerNotiInfo mServerNotiInfo;

	/**
	 * These values match the pprocess codes tested in setNotificationString and
	 * setMediaNotificationString. For example, 3 selects the network-interruption text and 0x0A
	 * (10) the capacity-shortage media text. The call sites in this class pass the bare numbers.
	 */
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
	/**
	 * Used to ask ConnectivityManager for the Wi-Fi link alone, separate from the mobile check.
	 * Equal to ConnectivityManager.TYPE_WIFI.
	 */
	private static int NetTypeWiFi = ConnectivityManager.TYPE_WIFI;

	/**
	 * Both paths are read once, when the class loads.
	 * Read once at class load; the internal-storage root that restored paths are appended to.
	 * Read once, when the class is loaded.
	 */
	private static String mSDCard = Environment.getExternalStorageDirectory().toString();
	/**
	 * Built once at class load from the external storage root plus a fixed escaped folder name. It
	 * is public and static, so any class may change it.
	 */
	public static String dlpath = Environment.getExternalStorageDirectory()+"/U+\ubc31\uc5c5 \ud3f4\ub354";
    /**
     * Stays null until set. While null, getPhoneFullPath skips the external card branch.
     * When null, files under the external-card path prefix are restored to internal storage
     * instead.
     */
    private static String mextSDCard = null;
	/**
	 * Set in initProcess on API 23 and above to the second entry of getExternalFilesDirs, when the
	 * device reports more than one. On those versions a restore to the external card writes under
	 * this directory rather than under mextSDCard.
	 */
	private static String mRealExtSdCard = null;
	
	/**
	 * Public static flags polled outside this class. The code here sets needCloudlistaction,
	 * needNextNoExist, needHomeBackupList and needAllComplete, and reads needCloudlist. None of
	 * them is cleared here.
	 */
	public static boolean needCloudlist = false;
	public static boolean needCloudlistaction = false;
	public static boolean needNextNoExist = false;
	public static boolean mainClistact = false;
	public static boolean appClistact = false;
	public static boolean needMediaAllCheck = false;
	public static boolean needHomeBackupList = false;	
	public static boolean needHomeCloudlist = false;
	public static boolean needAllComplete = false;
	
	/**
	 * While this is false, media work cannot start: nextBackupRestoreCheck and retryNetwork call
	 * BackupMainActivity.getCloudFileListMedia instead. This class reads the flag but never sets
	 * it.
	 */
	public static boolean isCloudFileListMedia = false;			// 백업/복원 시 클라우드 미디어 목록 확인 여부
	/**
	 * MediaBackupProcess sets these true when it picks a photo, video or music file to upload.
	 * Nothing here clears them.
	 */
	public static boolean needUpdateMediaPhotoCnt = false;
	public static boolean needUpdateMediaVideoCnt = false;
	public static boolean needUpdateMediaMusicCnt = false;

    /**
     * Static count of consecutive media upload retries. It is reset to 0 after a successful upload
     * and when nextBackupRestoreCheck starts a media backup. Once it reaches 3, the next failure
     * gives the row Retrywait instead of another attempt.
     */
    public static int retryCnt = 0;
	/**
	 * One-request gate shared by uploadBackupFile and downloadRestoreFile. It is cleared just
	 * before a request is sent and set back in the response callback, so a second call made while
	 * a request is outstanding does nothing. The Wi-Fi-missing paths set it back to true so a
	 * later retry can go through.
	 */
	public static boolean mIsProcessSuccess = true;
	/**
	 * Same value that the "0001" install receiver compares the installer's result extra against.
	 */
	public static final int UPLUS_INSTALL_SUCCESS = 807;
	

	/**
	 * Keys matching the type of each media row. Every per-type branch in the media code tests
	 * these, and an unmatched type falls through all branches.
	 */
	public static String MEDIA_TYPE_PHOTO = "photo";
	public static String MEDIA_TYPE_VIDEO = "movie";
	public static String MEDIA_TYPE_MUSIC = "music";

	/**
	 * Static lock for writes to mLayerStatus and for the iteration in getLayerStateCancel.
	 * isLayerState, getLayerState and getLayerStateCount read the map without it.
	 */
	private static Object layerStateMutex = new Object();
	/**
	 * When true, onAllComplete posts message 49 instead of 207 and does not advance the queue.
	 */
	private boolean mIsLogOutUbox = false;		
	
	/**
	 * Server notice whose begin and end strings use the twelve-character form that getUtcTime
	 * parses. isServerNotiInfo reads them to decide whether the notice is current.
	 */
	public class ServerNotiInfo {
		private String beginDate;
		private String endDate;
		private String title;
		private String message;
		
		public ServerNotiInfo(String beginDate, String endDate, String title, String message) {
			this.beginDate = beginDate;
			this.endDate = endDate;
			this.title = title;
			this.message = message;
		}
		
		/**
		 * 입력된 날짜를 반환한다
		 */
		public String getBeginDate() {
			return beginDate;
		}
		
		/**
		 * 입력된 날짜를 반환한다
		 */
		public String getEndDate() {
			return endDate;
		}
		
		/**
		 * 입력된 서버 공지사항 제목을 반환한다
		 * @return 제목
		 */
		public String getTitle() {
			return title;
		}
		
		/**
		 * 입력된 공지사항 내용을 반환한다
		 * @return 공지사항 내용
		 */
		public String getMessage() {
			return message;
		}
	}
	
	/**
	 * Pairs a URI with the state and result codes passed to setLayerState and read back by
	 * allDataCancel.
	 * Snapshot of one item's layer state; its fields are only set in the constructor.
	 * Immutable snapshot of one item's uri, state and result. The fields are set only in the
	 * constructor.
	 */
	public class LayerStateInfo
	{
		/**
		 * The BRS_* uri this state belongs to, which is also its key in mLayerStatus.
		 */
		private String	mUri;
		/**
		 * Step code shared with the handler message codes: 200 standby, 201 data progress, 202
		 * delete progress, 203 data complete, 205 transfer progress and 206 transfer complete.
		 * startDataProcess also writes 40 when it starts a row with the device process idle.
		 */
		private int		mState;
		/**
		 * Outcome code. It is 0 for in-progress steps, the callback's ret on completion, and 2 on
		 * a cancel, which is the value getLayerStateCancel looks for.
		 */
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
	 * Set and read only through setAppWorkPositionProgress and getAppWorkPositionProgress.
	 */
	public int mPercentage=0;
	/**
	 * Per-type media backup totals, updated after each successful upload. The count is set to the
	 * files done in the current run, usage adds the file size, and the last date is the time of
	 * that upload. They are static and are not reset here.
	 */
	public static int mPhotoCount = 0;
	public static int mVideoCount = 0;
	public static int mMusicCount = 0;
	public static long mPhotoUsage = 0;
	public static long mVideoUsage = 0;
	public static long mMusicUsage = 0;
	/**
	 * Running total of bytes uploaded by media backups. It is only ever added to here and is part
	 * of the capacity check in MediaBackupProcess, so earlier uploads count against the space
	 * left.
	 */
	public static long mMediaBackupTotalSize = 0;
	
	public static long   mPhotoLastDate = 0;
	public static long   mVideoLastDate = 0;
	public static long   mMusicLastDate = 0;

	private int mMediaDataTotalCount=0;
	
	/**
	 * Position and type saved when the server answers "20006", so restartMediaBackup can call
	 * MediaBackupProcess again with the same arguments.
	 */
	private int mLastGroupPosition = 0;
	private int mLastInfoPosition = 0;
	private String mLastMediatype = null;

	private DeviceInfoProcessManager mDeviceInfoProcessManager = null;
	/**
	 * Latest layer state per data uri. Entries are added by the listener and by the start and
	 * cancel paths. The map is cleared by clearLayerState, by onAllComplete outside all runs, and
	 * at the end of the queue.
	 */
	private HashMap<String, LayerStateInfo> mLayerStatus = null;
	private boolean isCloudlist = false;
	/**
	 * Cleared in downloadRestoreFile just before message 17 is posted. Otherwise it is only read
	 * and set through its accessors.
	 */
	private boolean mIsSetUplusInstallError = false;

	/**
	 * Receives device-data progress. Each callback stores a LayerStateInfo for the uri before
	 * posting a message whose what equals that state code, so a UI that reads getLayerState after
	 * the message sees the same step.
	 */
	private DeviceInfoProcessInterface mDeviceInfoProcessListener = new DeviceInfoProcessInterface() {

		// Marks the uri as queued (200), with no counts.
		@Override
		public void onStandBy(String uri) {
			BRSUtil.LogE("[onStandBy][uri:"+uri+"]");
			setLayerState(uri, new BackupProcessManager.LayerStateInfo(uri, 200, 0));
			Utils.sendHandleMessage(mBackupHandler, 0, 0, 200, uri);
		}

		// arg1 is fixed at 100 where onDataProgress passes max, so pos is read against 100.
		@Override
		public void onTransferProgress(String uri, int pos) {
			BRSUtil.LogE("[onTransferProgress][uri:"+uri+"]");
			setLayerState(uri, new BackupProcessManager.LayerStateInfo(uri, 205, 0));
			Utils.sendHandleMessage(mBackupHandler, 100, pos, 205, uri);
		}

		// ret is stored as the result and sent in arg1. Backups post their completion notice here
		// when ret is 0, while restores post it from onDataComplete. A ret of 3, 4 or 5 posts the
		// pprocess-3 notice in either direction.
		@Override
		public void onTransferComplete(String uri, int ret) {
			BRSUtil.LogE("[onTransferComplete][uri:"+uri+"][ret:"+ret+"]");
			setLayerState(uri, new BackupProcessManager.LayerStateInfo(uri, 206, ret));
			Utils.sendHandleMessage(mBackupHandler, ret, 0, 206, uri);

			// work type 0 is backup
			if(mWorkType == 0){
				if(ret == 0)
					setNotificationString(TYPE_NOTIFICATION_END, getBackupListInfoAboutUri(uri).getTitle());				
			}

			if(ret == 3 
					|| ret == 5
					|| ret == 4){
				setNotificationString(TYPE_NOTIFICATION_CANCEL, getBackupListInfoAboutUri(uri).getTitle());				
			}
		}

		// arg1 carries the total and arg2 the position reached.
		@Override
		public void onDataProgress(String uri, int max, int pos) {
			BRSUtil.LogE("[onDataProgress][uri:"+uri+"]");
			setLayerState(uri, new BackupProcessManager.LayerStateInfo(uri, 201, 0));	
			Utils.sendHandleMessage(mBackupHandler, max, pos, 201, uri);
		}

		// Same shape as onDataProgress, but with state 202 for the deletion phase.
		@Override
		public void onDataDeleteProgress(String uri, int max, int pos) {
			BRSUtil.LogE("[onDataDeleteProgress][uri:"+uri+"]");
			setLayerState(uri, new BackupProcessManager.LayerStateInfo(uri, 202, 0));	
			Utils.sendHandleMessage(mBackupHandler, max, pos, 202, uri);
		}

		// For restores (mWorkType 1), a ret of 0 posts the completion notice here, before the
		// state is stored.
		@Override
		public void onDataComplete(String uri, int ret) {
			// work type 1 is restore
			if(mWorkType == 1){			
				if(ret == 0)
					setNotificationString(TYPE_NOTIFICATION_END, getBackupListInfoAboutUri(uri).getTitle());
			}
			setLayerState(uri, new BackupProcessManager.LayerStateInfo(uri, 203, ret));
			BRSUtil.LogE("[onDataComplete][uri:"+uri+"][ret:"+ret+"]");
			Utils.sendHandleMessage(mBackupHandler, ret, 0, 203, uri);
		}

		// Called once a batch of uris finishes; each uri's final state from the device process
		// decides its record. States 3 and 103 are successes. States 5, 105, 106 and 107 are
		// server errors and are dropped from the list sent with message 207. Any other state
		// passes through with no summary record.
		@Override
		public void onAllComplete(ArrayList<String> uriList) {
			BRSUtil.LogE("[onAllComplete][uriList.size:"+uriList.size()+"]");

			// Outside an all run the whole layer map is cleared, so rows finished in this batch no
			// longer report a state. In an all run the states stay until the end of the queue.
			if(!isAllWorking){
				clearLayerState();
			}

			// A copy is taken so failed uris can be removed from the message list while the loop
			// still walks the original.
			ArrayList<String> sendUriList = new ArrayList<String>(uriList);

			for(int i = 0, max = uriList.size() ; i < max ; i++){
				String uri = uriList.get(i);
				
				int state;
				DeviceInfoProcessManager.DeviceBackupRestoreInformation outputInfo = mDeviceInfoProcessManager.getDeviceInfo(uri);
				if(outputInfo == null){
					// A missing info becomes 4, which falls to the default branch, so the uri
					// stays in the list and gets no summary record.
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
						// outputInfo cannot be null here, since a null info was mapped to state 4
						// above.
						String modelName = outputInfo.getModelName();
						String date = outputInfo.getDate();
						String filePath = outputInfo.getFilePath();
						String fileSize = outputInfo.getFileSize();
						String fileCount = outputInfo.getFileCount();
						
						// The local file is removed before the record is added, whatever the
						// direction.
						BRSUtil.removeFile(filePath);
						
						if(mWorkType == 0){		
							DeviceDataManager deviceDataManager = DeviceDataManager.getInstance();
							List<DeviceDataManager.DeviceDataBackupGroup> dataBackupList = deviceDataManager.getDataBackupList(type);
							// Backups add a server-side record dated from the info's date string.
							// The parse calls throw NumberFormatException if the date, size or
							// count text is not a number, which would stop the rest of this
							// callback.
							deviceDataManager.addBackupData(dataBackupList, "", "", "20030002", Long.parseLong(date), modelName, filePath, Integer.parseInt(fileSize), Integer.parseInt(fileCount));
						}
						
						// Type 0 is RESTORE_COMPLETE_TYPE_SUCCESS. The file count is used for both
						// the max and the done count, so 250 contacts give 250/250.
						mRestoreCompleteInfo.addDataList(0, type, title, Integer.parseInt(fileCount), Integer.parseInt(fileCount));
												
						break;
						
					case 5:
					case 105:
					case 106:
					case 107:
						sendUriList.remove(uri);
						// Type 4 is RESTORE_COMPLETE_TYPE_SERVER_ERROR, recorded with zero counts.
						mRestoreCompleteInfo.addDataList(4, type, title, 0, 0);

						break;
						
					default :
						break;
				}
			}
			
			// After a logout the batch is reported with code 49 and the queue is left as it is.
			if(mIsLogOutUbox){
				Utils.sendHandleMessage(mBackupHandler, 0, 0, 49, sendUriList);
			}else{
				Utils.sendHandleMessage(mBackupHandler, 0, 0, 207, sendUriList);
				// Groups flagged by the all button are expanded into rows before the scan, so the
				// scan can find them.
				checkWorkFromAllButton();
				nextBackupRestoreCheck();
			}
		}

	};


	/**
	 * Field order matters here. The setting manager and the server managers must exist before
	 * initProcess, which reads the CTN setting and copies the card path into the media server
	 * manager.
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
		// From here on, the shared device process reports to this instance's listener.
		mDeviceInfoProcessManager.setListener(mDeviceInfoProcessListener);
		mLayerStatus = new HashMap<String, LayerStateInfo>();
		initProcess();
	}

	
	/**
	 * The context is used only when no instance exists yet. After destroy clears the slot, the
	 * next call builds a fresh instance with new list groups.
	 */
	public static BackupProcessManager getInstance(Context context) {
		if (instance == null) {
			instance = new BackupProcessManager(context);
		}
		return instance;
	}

	/**
	 * Does nothing while any work is running. Otherwise it clears the all-work flags, unregisters
	 * the "0001" install receiver, destroys the device process and drops the singleton.
	 * mApkInstallReceiver is not touched here.
	 */
	public void destroy(){
		BRSUtil.LogD("[BackupProcessManager][destroy]");
		
		if((isProcessWorking() == false) && (isAllWorking == false)){		
			misMediaAllworking = false;
			misAppsAllworking = false;
			BRSUtil.LogD("[DeviceInfoProcessManager][destroy] !isProcessWorking() && !isAllWorking");			

			if(mUplusInstallReceiver != null){
				try {
					// unregisterReceiver throws IllegalArgumentException for a receiver that is
					// not registered. The exception is printed and the field is still cleared.
					BackupMainActivity.appContext.unregisterReceiver(mUplusInstallReceiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mUplusInstallReceiver = null;
			}
			if(instance != null){
				mDeviceInfoProcessManager.destroy();
			}
			instance = null;
		}

	}	
	/**
	 * Counts supported data rows that have something to work with. Type 0 asks the device process
	 * for the local item count; any other type counts the server backup records for the row type.
	 * Example: five supported rows holding 120 contacts, 0 calls, 30 messages, 0 events and 0
	 * bookmarks give 2 for type 0.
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
	 * The map holds one state per uri, so each call replaces the previous step for that uri.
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
	/**
	 * True once any state has been recorded for the uri, including a finished or cancelled one.
	 */
	public boolean isLayerState(String uri){
		boolean ret = false;	
		LayerStateInfo info = mLayerStatus.get(uri);
		if(info != null)
			ret = true;
		
		return ret;
	}
	/**
	 * Returns null when no state is recorded for the uri, or after clearLayerState.
	 */
	public LayerStateInfo getLayerState(String uri){
		
		return mLayerStatus.get(uri);
	}
	/**
	 * Clears every uri, including the states of rows that are still running.
	 */
	public void clearLayerState(){
		synchronized (layerStateMutex) {
			mLayerStatus.clear();
		}
	}
	public int getLayerStateCount(){
		return mLayerStatus.size();
	}
	/**
	 * True if any recorded uri has result 2, the value written by backupRestoreCancel and
	 * allDataCancel. The scan stops at the first match.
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
	 * Linear search of group 0 for a row with this uri. It returns null when none matches, and
	 * callers here use the result without a check.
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
	 * Returns the first group whose type equals the argument, or null. Callers here use the result
	 * directly, so the resource must define "data", "app" and "media" groups.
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
	/**
	 * Returns the first row in group gtype whose type equals ltype, or null. ltype must not be
	 * null, since equals is called on it.
	 */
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
	
	/**
	 * Plain holder for the type chosen by the UI; nothing in this class reads it.
	 */
	public String mSelectBackupRestoreType = null;
	
	public void setSelectBackupRestoreType(String type){
		mSelectBackupRestoreType = type;
	}
	public String getSelectBackupRestoreType(){
		return mSelectBackupRestoreType;
	}


	/**
	 * Sets the direction and tries device-data work first. If no data row was taken, all-button
	 * groups are expanded and the queue advances, but only when no process flag, media state or
	 * device process shows work in progress. Otherwise only a log line is written, and advancing
	 * is left to the callbacks of the running work.
	 */
	public void startBackupRestore(int type){
		mWorkType = type;	
		
		if(startDataProcess() == false){
			
			checkWorkFromAllButton();
			
			if ((isProcessWorking == false)
					&& (mMediaWorkingState != itemstate.Working) && (isProcessDataWorking() == false)) {
				nextBackupRestoreCheck();
			} else {
				LogUtil.d("startBackupRestore");
			}
		}
	}


	/**
	 * Flags or unflags every row of every group and resets all states to None. setWork(true) sets
	 * Working, so it is the following setListState(None) that leaves flagged rows at None.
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
	
	/**
	 * The row currently in flight, set when the queue dispatches an app or media row. Callbacks
	 * read it after their request returns, so it must not be swapped while a request is
	 * outstanding.
	 */
	private BackupListInfo mWorkingBackupInfo = null;	// 현재 작업중인 BackupListinfo

	/**
	 * Resumes the row in mWorkingBackupInfo after a network stop, by group and direction. A data
	 * backup re-uploads and a data restore does nothing. App backup and restore reset the task to
	 * work and send again. Media rechecks the link before restarting. An index of -1 means no row
	 * position, and the queue advances instead.
	 */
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
					
					if(groupIndex > -1 && childIndex > -1){
						
						downloadRestoreFile(groupIndex, childIndex);
					}else{
						nextBackupRestoreCheck();
					}
				}
			}else if(mWorkingBackupInfo.getGroupType().equals("media")){
				LogUtil.d("retryNetwork media");
				
				// Without a connection, a prompt is posted instead of a restart. Wi-Fi and mobile
				// both down gives 30, Wi-Fi down with mobile up gives 28, and any other
				// combination gives 30.
				if (!BRSUtil.isNetworkConnected(mContext)) {
					if (!Utils.checkNetworkWiFi(mContext) && !Utils.checkNetworkMobile(mContext)) {
						Utils.sendHandleMessage(mBackupHandler, groupIndex, childIndex, 30, null);
					} else if (!Utils.checkNetworkWiFi(mContext)){
						Utils.sendHandleMessage(mBackupHandler, groupIndex, childIndex, 28, null);
					} else {
						Utils.sendHandleMessage(mBackupHandler, groupIndex, childIndex, 30, null);
					}
				} else {
					// setWork(true) also puts the row in Working.
					mWorkingBackupInfo.setWork(true);
					
					if(mWorkType == 0){
						LogUtil.d("[Backup] groupIndex: " + groupIndex
								+ " childIndex: " + childIndex);

						// Without the cloud list nothing starts here; only the list request is
						// made.
						if(!BackupProcessManager.isCloudFileListMedia)
						{
							BackupMainActivity.getCloudFileListMedia();						
						}
						else
				        {
							
				        	// Files that have vanished from the phone are marked done first, so
				        	// they are not picked for upload.
				        	checkExistAllBackupListFile();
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
		// Every media row loses its work flag. Rows that were Working, Waiting or Retrywait become
		// NetErrorCancel, and finished rows keep their state. Any exception, such as a missing
		// media group, is printed and swallowed.
		try{
			
			BackupListGroup group = getBackupListGroup("media");
					
			for(int k=0; k<group.getListData().size(); k++){
				BackupListInfo info = (BackupListInfo) group.getListData().get(k);
				
				info.setWork(false);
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
	 * Stops the app stream after an error. Flagged tasks become error_filenotfound, every app row
	 * becomes NetError, and the stream state becomes UnKnownError. The row state is set after
	 * setWork(false) because setWork changes the state only when flagging.
	 */
	public void setErrorStop(){
		AppDataManager appDataManager =  AppDataManager.getInstance(mContext);
		List<AppBackupInfo> appWorkList = appDataManager.getAppWorkList();
	
		
		// 작업중인 item만 error 상태로 변환	
		for(int i=0; i<appWorkList.size();i++){
			AppBackupInfo appBackupInfo = appWorkList.get(i);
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
	
	
	
	/**
	 * Same as setErrorStop, except that tasks get error_network and the stream state becomes
	 * NetErrorCancel.
	 */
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
	 * Stops media, data and apps in that order, then posts 29 and, on the main activity, 44 with
	 * the working row. After these resets no app or media row is flagged, so the closing
	 * nextBackupRestoreCheck takes its empty-queue branch.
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
		// Cancels the in-flight row after a network failure. Data rows are left alone. App rows
		// mark their flagged tasks error_network and end the app stream. Media rows clear the
		// media stream and also run setNetworkError, which resets the app group too. With no
		// working row, the media path runs.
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
				// The row's task link is dropped before the tasks are marked, so a later
				// retryNetwork on this row finds no task.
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
					// Both counts equal the list size, so the progress shows the stream as
					// finished.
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
	 * Group-based variant of networkCancel. It does not advance the queue afterwards, and
	 * groupIndex must be a valid index into the group list.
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
		// When nothing is busy, the device process retries the uri directly. Otherwise the row is
		// flagged and startDataProcess records it as standby for a later start.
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
		// In an all run, the app and media streams are also marked as network-stopped, and 44 is
		// posted before the device process is stopped.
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
		// When idle, the device process handles the cancel and reports back through the listener.
		// When busy, the row is unflagged here and a cancelled completion (203 with result 2) is
		// recorded and posted directly.
		if((!isProcessWorking) && (mMediaWorkingState != itemstate.Working)){
			mDeviceInfoProcessManager.cancel(uri);
		}else{
			BackupListInfo info = getBackupListInfoAboutUri(uri);
			info.setWork(false);
			setLayerState(uri, new LayerStateInfo(uri, 203, 2));
			Utils.sendHandleMessage(mBackupHandler, 2, 0, 203, uri);
		}
	}
	
	/**
	 * Unflags and cancels all five device-data uris. A uri still at standby (200) gets a synthetic
	 * cancelled completion, 203 with result 2; other states are not rewritten here.
	 */
	public void allDataCancel(){
		BRSUtil.LogD("[allDataCancel]");

		ArrayList<String> uris = new ArrayList<String>();
		uris.add("BRS_CONTACT");
		uris.add("BRS_CALL_HISTORY");
		uris.add("BRS_MESSAGE");
		uris.add("BRS_CALENDAR");
		uris.add("BRS_WEBBOOKMARK");
		
		for(int i=0; i<uris.size(); i++){
			String uri  = uris.get(i);
			BackupListInfo info = getBackupListInfoAboutUri(uri);
			info.setWork(false);
			// The state is read before cancel is issued, so the standby test sees the state from
			// before the cancellation.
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

	/**
	 * Chooses the install-result receiver by telecom code. The field guard means each receiver is
	 * registered on the application context at most once until it is unregistered.
	 */
	private void installApkRegisterReceiver()
	{
		String Telecom = mSettingManager.getNetworkMetaInfo().getTelecom();
		
		// 유플러스 클라우드에서 사용
		if(Telecom.equals("0001")) {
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
				// Package broadcasts carry a "package:" data URI, and an IntentFilter that lists
				// actions but no data scheme does not match intents that have data, so the scheme
				// is required.
				filter.addDataScheme("package") ;
				BackupMainActivity.appContext.registerReceiver(mApkInstallReceiver, filter) ;
				LogUtil.e("============ mApkInstallReceiver registerReceiver");
			}
		}
	}
	
	/**
	 * Runs before each dispatch of a found row. It unregisters the install receiver and, if the
	 * working app is still at install status, settles it as cancelled or as an account error
	 * depending on its auth type. Below API 23 the receiver is chosen by telecom code; from 23 on
	 * only mApkInstallReceiver is handled.
	 */
	private void installApkUnRegisterReceiver()
	{
		if(Build.VERSION.SDK_INT < 23){
			String Telecom = mSettingManager.getNetworkMetaInfo().getTelecom();
			
			if(Telecom.equals("0001")) {
				if(mUplusInstallReceiver != null){
					try {
						BackupMainActivity.appContext.unregisterReceiver(mUplusInstallReceiver);								
						// The field is nulled right after unregistering and before the working row
						// is read. A null row or DataInfo therefore ends in the catch with the
						// receiver already released.
						mUplusInstallReceiver = null;
						LogUtil.d("mUplusInstallReceiver unregisterReceiver");
						
						DataInfo info = mWorkingBackupInfo.getDataInfo();
						AppBackupInfo appbackupinfo = (AppBackupInfo)info;
						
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
							// Every task still at install status gets a cancel record here. That
							// includes auth types other than 1 and 2, whose status stays at
							// install.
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
								// Here auth type 1 gets the account error status and no summary
								// record, while every other type is cancelled and recorded.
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
	
	/**
	 * Filters package broadcasts down to the app being restored. It returns false for a null row,
	 * a null name, or a row whose DataInfo is not an AppBackupInfo.
	 */
	private boolean isWorkingAppPackage(String packageName){
		if(mWorkingBackupInfo == null || packageName == null)
			return false;
		DataInfo info = mWorkingBackupInfo.getDataInfo();
		if(!(info instanceof AppBackupInfo))
			return false;
		return packageName.equals(((AppBackupInfo) info).getPackageName());
	}
	
	/**
	 * Public entry point for advancing the queue from outside this class.
	 */
	public void nextAppRestore(){
		nextBackupRestoreCheck();
	}
	
	public RestoreComplete getRestoreCompleteInfo(){
		return mRestoreCompleteInfo;
	}
	
	/**
	 * Splits the first twelve characters into yyyy, MMdd and HHmm, four characters each, joins
	 * them as "yyyyMMdd HHmm", and parses that in the device's default time zone. A ParseException
	 * returns 0, and a string shorter than twelve characters throws
	 * StringIndexOutOfBoundsException.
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
		SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyyMMdd HHmm");

		try {
			Date parsed = sourceFormat.parse(year+month+" "+time);

			ret = parsed.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return ret;		
	}
	
	/**
	 * True only when the notice's begin is strictly before now and its end strictly after. An
	 * unparsable date reads as 0, so a bad end date hides the notice and a bad begin date leaves
	 * only the end bound.
	 */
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
	 * Replaces any earlier notice.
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

	/**
	 * Written from outside after the installer round trip. Inside this class only the getter reads
	 * it.
	 */
	public void setGoogleApkInstalling(boolean bIsGoogleApkInstalling) {
		this.bIsGoogleApkInstalling = bIsGoogleApkInstalling;
	}

	public boolean isApkInstallComplete() {
		return bIsApkInstallComplete;
	}

	public void setApkInstallComplete(boolean bIsApkInstallComplete) {
		this.bIsApkInstallComplete = bIsApkInstallComplete;
	}

	/*
	 * Advances the backup or restore queue to the next item and starts app backup,
	 * app restore and the APK install hand-offs.
	 */
    
	public boolean isProcessWorking() {
		// Busy check over four sources, in order: this object's flag, the device process, the app
		// stream state and the media stream state. The first true one decides the result.
		boolean ret = isProcessWorking;
		if (ret == false) {
			ret = mDeviceInfoProcessManager.isWorking();
		}
		
		if (ret == false && mAppWorkingState == itemstate.Working) {
			ret = true;
		}
		if (ret == false && mMediaWorkingState == itemstate.Working) {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Covers the device-data process only; app and media work do not count.
	 */
	public boolean isProcessDataWorking() {
		return mDeviceInfoProcessManager.isWorking();
	}
	
	public boolean isAllWorking() {
		return isAllWorking;
	}
	
	public void setAllWorking(boolean isAllWorking) {
		this.isAllWorking = isAllWorking;
	}
	
	/**
	 * Replaces the UI target. Messages already queued on mBackupHandler go to whichever handler is
	 * set when they are handled.
	 */
	public void setHandler(Handler mHandler, boolean isMainActivity) {
		this.mUIHandler = mHandler;
		this.isMainActivity = isMainActivity;
	}

	public ArrayList<BackupListGroup> getListData() {
		return mListData;
	}
	
	/**
	 * Returns 0 both for the first group and for an unknown type.
	 */
	public int getListGroupIndex(String type) {
		for (int i=0; i < mListData.size(); i++) {
			BackupListGroup group = mListData.get(i);
			if (group.getType().equals(type)) {
				return i;
			}
		}
		return 0;
	}
	
	public boolean isSetUplusInstallError() {
		return mIsSetUplusInstallError;
	}

	public void setUplusInstallError(boolean isSetUplusInstallError) {
		this.mIsSetUplusInstallError = isSetUplusInstallError;
	}
	
	/**
	 * Core of the queue. It looks for the first flagged row in the non-data groups, in list order,
	 * and dispatches it. When none is left, it runs the end-of-queue steps: reset row states,
	 * clear the cancel and loading flags, try pending data work, and post 22 on an all run.
	 * Callbacks call it again after each item, so one call starts at most one app or media item.
	 */
	private void nextBackupRestoreCheck() {
		int groupPosition = -1;
		int infoPosition = -1;
		
		for (int li=0;li<mListData.size();li++) 
		{
			BackupListGroup group = mListData.get(li);

			for (int i=0;i<group.getListData().size();i++) 
			{
				// Data rows are never chosen here; startDataProcess handles them.
				if (group.getType().equals("data")) {
					continue;
				}
				
				// While the app stream is Working, only app rows count. For example, a flagged
				// media row listed before a flagged app row is passed over until the app stream
				// leaves Working.
				boolean isFind = (mAppWorkingState == itemstate.Working) ? 
						(group.getType().equals("app") && ((BackupListInfo) group.getListData().get(i)).isWork()) : ((BackupListInfo) group.getListData().get(i)).isWork();
				
				if (isFind) {
					if (mAppWorkingState != itemstate.Working) {
						LogUtil.d("nextBackupRestoreCheck 002 mAppWorkingState: " + mAppWorkingState);
					}
	                groupPosition = li;
	                infoPosition = i;
	                break;
	            }
			}
			
			if (groupPosition > -1 && infoPosition > -1)
			{
				break;
			}
			else
			{
				// Outside an all run, a group with no flagged row reports 21 once.
				// setComplete(true) stops repeats until checkWorkFromAllButton sets the flag back
				// to false.
				if (!group.isComplete() && !isAllWorking) {
					Utils.sendHandleMessage(mBackupHandler, li, 0, 21, mListData.get(li));
					mListData.get(li).setComplete(true);
				}
				continue;
			}
		}
		
		BRSUtil.LogD("[nextBackupRestoreCheck]" + "[groupPosition:" + groupPosition + "]" + "[infoPosition:" + infoPosition + "]");
		
		if (groupPosition <= -1 || infoPosition <= -1) {
			// Every non-media group has its row states reset to None; media rows keep their final
			// states.
			for (int j=0;j<mListData.size();j++) 
			{	
				BackupListGroup group = mListData.get(j);
				if (group.getType().equals("media")) {
					continue;
				}
				for (int i=0;i<group.getListData().size();i++) 
				{
					group.setIsCancelReset();
				}
			}
			// Clears the shared up/down cancel flag, so the next run starts uncancelled.
			NetworkManager.setUpDwonCancel(false);
			BackupMainActivity.CancelBackkeyPopupHide();
			
			boolean datawaiting = false;
			BackupListGroup g = getBackupListGroup("data");
			// The size()-1 bound leaves the last data row out of this pending check.
			for (int i=0;i<g.getListData().size()-1;i++) {
				if (((BackupListInfo) g.getListData().get(i)).isWork()) {
					datawaiting = true;
					break;
				}
			}

			// Outside an all run and with no data row pending, message 27 (MESSAGE_NEXT_IS_NOT) is
			// posted. The loading view is shown only when the device process is idle and no
			// connection-error click is pending.
			if (!isAllWorking() && !datawaiting) {
				if (needCloudlist) {
					needCloudlistaction = true;
				}
				if (!isProcessDataWorking() && !BackupMainActivity.getClickNetworkConnectionError()) {
					BackupMainActivity.showLoading();
				}
				
				needNextNoExist = true;
				Utils.sendHandleMessage(mBackupHandler, 0, 0, 27, null);
			}
			// All stream flags are reset before the data attempt, so startDataProcess sees an idle
			// manager and starts rows directly.
			misAppsAllworking = false;
			if (mAppWorkingState == itemstate.Working) {
				mAppWorkingState = itemstate.Complete;
			}
			misMediaAllworking = false;
			isProcessWorking = false;
			mMediaWorkingState = itemstate.None;
			
			// The wake lock is released and the wrap-up runs only when no data row was taken.
			if (!startDataProcess()) {
				Utils.releaseWakeLock();
				BackupListGroup group = getBackupListGroup("data");
				ArrayList<String> uriList = new ArrayList<String>();
				// Every data uri with a recorded state is reported once in a final 207, and the
				// map is cleared.
				for (int i = 0; i < group.getListData().size(); i++) {
					String uri = ((BackupListInfo) group.getListData().get(i)).getUri();
					
					LayerStateInfo info = getLayerState(uri);
					if (info != null) {
						uriList.add(uri);
					}
				}
				if (uriList.size() > 0) {
					clearLayerState();
					Utils.sendHandleMessage(mBackupHandler, 0, 0, 207, uriList);
				}
				
				// On an all run, the end is reported with 22 and needAllComplete. The run flag is
				// then cleared so later calls do not repeat it.
				if (isAllWorking()) {
					if (needCloudlist) {
						needCloudlistaction = true;
					}
					if (!isProcessDataWorking()) {
						BackupMainActivity.showLoading();
					}
					needAllComplete = true;
					mAppWorkingState = itemstate.Complete;
					Utils.sendHandleMessage(mBackupHandler, 0, 0, 22, null);
					setAllWorking(false);
				}
			}
		} else {
			LogUtil.d("################ mListData.get(groupPosition).getType() : " + mListData.get(groupPosition).getType());
		    // Any install receiver from the previous app is released before the next item, and a
		    // task left at install status is settled there.
		    installApkUnRegisterReceiver();
			LogUtil.d("################ [nextBackupRestoreCheck] isSupported : " + ((BackupListInfo) mListData.get(groupPosition).getListData().get(infoPosition)).isSupported());
			// Unsupported rows are unflagged and skipped by recursion. During an all restore, data
			// and media rows first get a type-3 (not supported) summary record.
			if (!((BackupListInfo) mListData.get(groupPosition).getListData().get(infoPosition)).isSupported()) {
				if (isAllWorking && (mWorkType == 1)) {
					BackupListInfo info = (BackupListInfo) mListData.get(groupPosition).getListData().get(infoPosition);
					if (info.getGroupType().equals("data")) {
						mRestoreCompleteInfo.addDataList(3, info.getType(), info.getTitle(), 0, 0);
					} else if (info.getGroupType().equals("media")) {
						mRestoreCompleteInfo.addMediaList(3, info.getType(), info.getTitle(), 0, 0);
					}
				}
				((BackupListInfo) mListData.get(groupPosition).getListData().get(infoPosition)).setWork(false);
				nextBackupRestoreCheck();
			} else {
			    if (mListData.get(groupPosition).getType().equals("data")) {
			        isProcessWorking = false;
			        
			        mMediaWorkingState = itemstate.None;
			    } else if (mListData.get(groupPosition).getType().equals("media")) {
			        isProcessWorking = false;
			        
			        LogUtil.d("################ [nextBackupRestoreCheck] isCloudFileListMedia : " + isCloudFileListMedia);
			        LogUtil.d("################ [nextBackupRestoreCheck] groupPosition : " + groupPosition);
			        LogUtil.d("################ [nextBackupRestoreCheck] infoPosition : " + infoPosition);
			        
			        // Media cannot start without the cloud list. The row is remembered, the list
			        // is requested, and nothing is started yet.
			        if (isCloudFileListMedia == false) {
			        	mWorkingBackupInfo = (BackupListInfo) mListData.get(groupPosition).getListData().get(infoPosition);
			            BackupMainActivity.getCloudFileListMedia();
			        } else {
			            // Marking the media stream Working makes isProcessWorking and
			            // startDataProcess treat the manager as busy.
			            mMediaWorkingState = itemstate.Working;
			            
			            if (mWorkType == 0) {
			                // Each media backup start gets a fresh retry budget.
			                retryCnt = 0;
			                checkExistAllBackupListFile();
			                
			                MediaBackupStart(groupPosition, infoPosition);
			            } else {
			                MediaRestoreStart(groupPosition, infoPosition);
			            }
			        }
			    } else if (mListData.get(groupPosition).getType().equals("app")) {
			        // The process flag stays true while the app stream runs; the end-of-queue and
			        // cancel paths clear it.
			        isProcessWorking = true;
			        
			        mMediaWorkingState = itemstate.None;
			        
			        // A stream state of NetError blocks app dispatch. The row keeps its flag and
			        // nothing is started by this call.
			        if (mAppWorkingState == itemstate.NetError) {
			        	
			        	LogUtil.d("Network error");
			        	
			        	isProcessWorking = false;
			        	misAppsAllworking = false;
			        } else {
			        	mAppWorkingState = itemstate.Working;  
				        if (mWorkType == 0) {
				            mWorkingBackupInfo = (BackupListInfo) mListData.get(groupPosition).getListData().get(infoPosition);
				            needHomeBackupList = true;
				            
				            startAppBackup(groupPosition, infoPosition);
				        } else if (mWorkType == 1) {			        	
				            mWorkingBackupInfo = (BackupListInfo) mListData.get(groupPosition).getListData().get(infoPosition);
				            startAppRestore(groupPosition, infoPosition);
				        }
			        }
			    }
			}
		}
	}
	
	/**
     * Start App data backup 
     */
	private void startAppBackup(final int groupIndex, final int childIndex) {
		// Picks the first flagged task from AppDataManager's work list and counts progress over
		// non-cancelled tasks: pos counts those before the pick and totalSize those in the whole
		// list. Example: statuses complete, cancel, complete, then the pick, then one more flagged
		// task give pos 2 and totalSize 4.
		AppDataManager appDataManager = AppDataManager.getInstance(mContext);
		List<AppBackupInfo> appWorkList = appDataManager.getAppWorkList();
		int pos = 0;
		// The row's task link is cleared first, so a list with no flagged task leaves it null.
		mWorkingBackupInfo.setDataInfo(null);
		
		int totalSize = appWorkList.size();
		for (int i = 0; i < appWorkList.size(); i++) {
			AppBackupInfo info = appWorkList.get(i);
			if (info.isWork()) {
				mWorkingBackupInfo.setDataInfo(info);
				info.setStatus( AppBackupInfo.APP_PROCESS_STATUS.work );
				mAppName = info.getName();
				break;
			}
			if (info.getStatus() != AppBackupInfo.APP_PROCESS_STATUS.cancel) {
				pos++;
			}
		}
		for (int i = 0; i < appWorkList.size(); i++) {
			AppBackupInfo info = appWorkList.get(i);
			if (info.getStatus() == AppBackupInfo.APP_PROCESS_STATUS.cancel) {
				totalSize--;
			}
		}
		// No task is left: the row is finished, the progress shows total of total, and the queue
		// moves on.
		if (mWorkingBackupInfo.getDataInfo() == null) {
			mWorkingBackupInfo.setWork(false);
			mWorkingBackupInfo.setListState(itemstate.None);
			
			if (isMainActivity) {
				Utils.sendHandleMessage(mBackupHandler, totalSize, totalSize, 1, mWorkingBackupInfo);
			}
			nextBackupRestoreCheck();
		} else {
			if (isMainActivity) {
				Utils.sendHandleMessage(mBackupHandler, totalSize, pos, 1, mWorkingBackupInfo);
			}
			
			LogUtil.i("######### [startAppBackup] mAppName : " + mAppName);

			setNotificationStringManager(0, mAppName);
			
			// The codes "1012" and "20030002" are sent as SVC_GUBUN and SVC_DETAIL2.
			uploadBackupFile(mWorkingBackupInfo, "1012", "20030002", groupIndex, childIndex);
		}
	}
	
	/**
	 * Same selection as startAppBackup, but it also keeps the task's auth type for the install
	 * step. With no task left, the stream is marked Complete and the queue advances; only after
	 * that is message 11 posted.
	 */
	private void startAppRestore(final int groupIndex, final int childIndex) {
        AppDataManager appDataManager = AppDataManager.getInstance(mContext);
        List<AppBackupInfo> appWorkList = appDataManager.getAppWorkList();
        int pos = 0;
        mWorkingBackupInfo.setDataInfo(null);
                
        int totalSize = appWorkList.size();
        for (int i = 0; i < appWorkList.size(); i++) {
        	AppBackupInfo info = appWorkList.get(i);
        	if (info.isWork()) {
        		mWorkingBackupInfo.setDataInfo(info);
        		info.setStatus( AppBackupInfo.APP_PROCESS_STATUS.work );
        		mAuthType = info.getAuthType();
        		info.getAuthData();
        		info.getPackageName();
        		mAppName = info.getName();
        		break;
        	}
        	if (info.getStatus() != AppBackupInfo.APP_PROCESS_STATUS.cancel) {
        		pos++;
        	}
        }
        for (int i = 0; i < appWorkList.size(); i++) {
        	AppBackupInfo info = appWorkList.get(i);
        	if (info.getStatus() == AppBackupInfo.APP_PROCESS_STATUS.cancel) {
        		totalSize--;
        	}
        }
        
        if (mWorkingBackupInfo.getDataInfo() == null) {
            mWorkingBackupInfo.setWork(false);
            mWorkingBackupInfo.setListState(itemstate.None);
            if (isMainActivity) 
            {
            	Utils.sendHandleMessage(mBackupHandler, totalSize, totalSize, 1, mWorkingBackupInfo);
            }
	        
            mAppWorkingState = itemstate.Complete;
	        nextBackupRestoreCheck();
	        
			Utils.sendHandleMessage(mBackupHandler, 0, 0, 11, 0);
        } else {
            // The receiver is registered before the download, so an install broadcast that follows
            // it is not missed.
            installApkRegisterReceiver();
            
            if (isMainActivity) 
            {
            	Utils.sendHandleMessage(mBackupHandler, totalSize, pos, 1, mWorkingBackupInfo);
            }
        	
            setNotificationStringManager(0, mAppName);
            
            downloadRestoreFile(groupIndex, childIndex);
        }
    }
	
	private void startApkUplusInstall() {
        DataInfo info = mWorkingBackupInfo.getDataInfo();
        if (info.getDataType() == DataInfo.DATA_INFO_TYPE.App) {
            AppBackupInfo dataInfo = (AppBackupInfo)info;
            String filePath = BRSUtil.getRootPath(mContext) + "/" + Utils.getFileNamei(dataInfo.getFileName());
            if (mWorkType == 1) {
				if( Build.VERSION.SDK_INT < 21 )
				{
					Intent intent = new Intent("android.lgt.installer.RUN");

					intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
					mContext.startService(intent);
				}
				else
				{
					// API 21 and above: call the installer service directly
					Intent intent = new Intent();
					intent.setClassName( "com.priralio.installer", "com.priralio.installer.service.InstallService" );
					intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
					mContext.startService(intent);
				}
            }
        }
    }
	
    /**
     * Hands the downloaded APK to the system installer with ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK is
     * needed because the context may not be an Activity. The end of the installation is detected
     * by ApkInstallReceiver on ACTION_PACKAGE_ADDED.
     */
    private void startApkGoogleInstall() {
        DataInfo info = mWorkingBackupInfo.getDataInfo();
        if (info.getDataType() == DataInfo.DATA_INFO_TYPE.App) {
            AppBackupInfo dataInfo = (AppBackupInfo)info;
            LogUtil.d("================== [startApkGoogleInstall] Name : " + dataInfo.getName());
            
            String filePath = BRSUtil.getRootPath(mContext) + "/" + Utils.getFileNamei(dataInfo.getFileName());
            if (mWorkType == 1) {
            	bIsGoogleApkInstalling = true;
            	
            	File apkFile = new File(filePath);
            	Uri apkUri = Uri.fromFile(apkFile);
            	Intent intent = new Intent(Intent.ACTION_VIEW);
            	intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	mContext.startActivity(intent);
            }
        }
    }


    /**
     * Posts a status notice chosen by direction and pprocess code. Aggregate title keys are first
     * turned into fixed display words, and "AllRestore" also switches mWorkType to 1 for every
     * later call. Backup handles 0, 2, 3, 4 and 5; restore handles 0, 3, 4, 5, 6 and 11. Any other
     * code posts the completion text, as pprocess 1 does on a backup.
     */
    private void setNotificationString(int pprocess, String title) {
        String contentText = null;
        if (title.equals("AllRestore") || title.equals("AllBackup")) {
            if (title.equals("AllRestore")) {
                mWorkType = 1;
            }
            title = "폰 전체";

        } else if (title.equals("AllDataBackup")) {
            title = "데이터";

        } else if (title.equals("AllMediaBackup")) {
            title = "미디어";

        } else if (title.equals("AllAppBackup")) {
            title = "앱";

        }

        if (mWorkType == 0) {
            if (pprocess == 0) {
                contentText = "<" + title + ">" + " 백업이 시작되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);
            } else if (pprocess == 4) {
                contentText = title;
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);
            } else if (pprocess == 2) {
                // Only the pprocess-2 backup notice opens BackupHomeActivity, with the imory ID
                // and a start-home flag in its intent. The other notices pass mWorkType instead.
                Intent intent = null;
                intent = new Intent(mContext, BackupHomeActivity.class);
                intent.putExtra("EXTRA_UTILITY_IMORYID",
                        mSettingManager.getImoryID());
                boolean isOnce = true;
                intent.putExtra(
                        "log.uplusbox.backup.data.regularbackupservice.starthome",
                        isOnce);
                contentText = "네트워크 상태가 불안정하여 " + title
                        + "정기백업이 실패하였습니다. 잠시 후 다시 시도해 주세요.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, intent);
            } else if (pprocess == 3) {
                contentText = "네트워크 상태가 불안정하여 " + "<" + title + ">"
                        + " 백업이 중단되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);
            } else if (pprocess == 5) {
                contentText = "<" + title + ">" + " 백업이 취소되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);

            } else {
                contentText = "<" + title + ">" + " 백업이 완료되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);
            }

        } else {
            if (pprocess == 0) {
                contentText = "<" + title + ">" + " 복원이 시작되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);
            } else if (pprocess == 3) {
                contentText = "네트워크 상태가 불안정하여 " + "<" + title + ">"
                        + " 복원이 중단되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);
            } else if (pprocess == 5) {
                contentText = "<" + title + ">" + " 복원이 취소되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);

            } else if (pprocess == 4) {
                contentText = title;
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);
            } else if (pprocess == 6) {
                contentText = "<" + title + "> 통신사 불일치로 설치 할 수 없습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);
            } else if (pprocess == 11) {
                contentText = "<" + title + "> 복원이 중단 되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        "<" + title + ">  복원이 중단 되었습니다.", mWorkType);
            } else {
                contentText = "<" + title + ">" + " 복원이 완료되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);
            }

        }

    }

    /**
     * Media variant that shows progress as subTitle/Encountfiles, e.g. "12/40" when the 12th of 40
     * photos was in progress. Backup handles 7, 8, 9, 10 and 12, restore handles 7, 8, 9 and 10,
     * and other codes post nothing.
     */
    private void setMediaNotificationString(int pprocess, String title,
            String subTitle, String Encountfiles) {
        String contentText = null;

        if (mWorkType == 0) {
            if (pprocess == 8) {
                contentText = "<" + title + "> " + subTitle + "/"
                        + Encountfiles + " 백업 중 " + "백업이 취소되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);

            } else if (pprocess == 7) {
                contentText = "<" + title + "> " + subTitle + "/"
                        + Encountfiles + " 백업이" + " 완료되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);

            } else if (pprocess == 9) {
                contentText = "네트워크 상태가 불안정하여 " + "<" + title + ">"
                        + " " + subTitle + "/" + Encountfiles + " 시도 중 백업이 중단되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);
            } else if (pprocess == 10) {
                contentText = "저장공간이 부족하여" + "<" + title + ">" + subTitle
                        + "/" + Encountfiles + " 백업 중 백업이 취소 되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);

            } else if (pprocess == 12) {
                contentText = "세션이 유효하지 않아" + "<" + title + ">" + subTitle
                        + "/" + Encountfiles + " 백업 중 백업이 취소 되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);

            }

        } else {
            if (pprocess == 8) {
                contentText = "<" + title + "> " + subTitle + "/"
                        + Encountfiles + " 복원 중 " + "복원이 취소되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);

            } else if (pprocess == 7) {
                contentText = "<" + title + "> " + subTitle + "/"
                        + Encountfiles + " 복원이" + " 완료되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);

            } else if (pprocess == 9) {
                contentText = "네트워크 상태가 불안정하여 " + "<" + title + ">"
                        + " " + subTitle + "/" + Encountfiles + " 시도 중 복원이 중단되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);
            } else if (pprocess == 10) {
                contentText = "저장공간이 부족하여" + "<" + title + ">" + subTitle
                        + "/" + Encountfiles + " 복원 중 복원이 취소 되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, mWorkType);

            }
        }

    }

    /**
     * Only pprocess 0 posts anything. Tapping the notice brings BackupAppManagerActivity forward
     * with FLAG_ACTIVITY_SINGLE_TOP rather than stacking a new copy.
     */
    private void setNotificationStringManager(int pprocess, String title) {
        String contentText = null;
        Intent intent = null;
        intent = new Intent(mContext, BackupAppManagerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (mWorkType == 0) {
            if (pprocess == 0) {
                contentText = "<" + title + ">" + " 백업이 시작되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, intent);

            }
        } else {
            if (pprocess == 0) {
                contentText = "<" + title + ">" + " 복원이 시작되었습니다.";
                Utils.setNotificationString(mContext, "U+Box", contentText,
                        contentText, intent);
            }
        }
    }

    /**
     * Posts pprocess 3, the network-interruption text.
     */
    public void setNotificationCancel(String title) {
        setNotificationString(3, title);
    }

    /**
     * Posts pprocess 5, the user-cancel text.
     */
    public void setNotificationuserCancel(String title) {

        setNotificationString(5, title);

    }

    /**
     * pprocess 11 exists only in the restore branch; on a backup it falls through to the
     * completion text.
     */
    public void setnotificationStop(String title) {
        setNotificationString(11, title);
    }

    /**
     * pprocess 6 exists only in the restore branch; on a backup it falls through to the completion
     * text.
     */
    public void setNotificationCanNotInstallUplusApp(String title) {
        setNotificationString(6, title);
    }

    /**
     * Sets the direction before choosing the text. Only pProcess 0 or 1 posts anything; other
     * values just change mWorkType.
     */
    public void setNotificationStart(String title, int pProcess, int workType) {
        mWorkType = workType;
        if (pProcess == 0) {
            setNotificationString(0, title);
        } else if (pProcess == 1) {
            setNotificationString(1, title);
        }
    }

    /**
     * pprocess 4 posts the title itself as the text, after the aggregate-key mapping.
     */
    public void setNotificationCompleteAllBackupRestore(String title) {
        setNotificationString(4, title);
    }

    /**
     * Upload for a file given by path rather than by list row. The params come from the arguments,
     * and CATEGORY is fixed to "1". Success hides the cancel popup and posts the completion text;
     * any other code posts the pprocess-2 failure notice. The queue is not advanced.
     */
    private void uploadBackupFile(String filePath, String fileSize,
            String fileCount, String dataType, String title, String backupType) {
        String backupSelectedAppName = Utils.getFileNamei(filePath);
        String category = "1";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("CTN", mSettingManager
                .getNetworkMetaInfo().getCtn());
        params.put("SVC_GUBUN",
                dataType);
        params.put("SVC_DETAIL2",
                backupType);
        params.put("NET_TYPE",
                mSettingManager.getNetworkMetaInfo().getNetType());
        params.put("NET_TELCO",
                mSettingManager.getNetworkMetaInfo().getTelecom());
        params.put("DEVICE_TYPE",
                mSettingManager.getNetworkMetaInfo().getDeviceType());
        params.put("UBOX_APP_VERSION",
                mSettingManager.getNetworkMetaInfo().getUboxVersion());
        params.put("OS_VERSION",
                mSettingManager.getNetworkMetaInfo().getOsVersion());
        params.put("FILE_NAME",
                backupSelectedAppName);
        params.put("FILE_SIZE", fileSize);
        params.put("CATEGORY",
                category);
        params.put("MODEL",
                Build.MODEL);
        params.put("DATA_CNT", fileCount);


        final String titleString = title;
        mBackupServerManager.uploadBackupFile(
                new ServerManager.UBoxServerInterface() {
                    @Override
                    public void onResponseData(String errCode, String returnValue) {
                        if (errCode != null && errCode.equals("0")) {
                            BackupMainActivity.CancelPopupHide();
                            BackupProcessManager.this.setNotificationString(1, titleString);
                        } else {
                            BackupProcessManager.this.setNotificationString(2,
                                    titleString);
                        }
                    }
                }, params, mBackupHandler, mSettingManager.getImoryID(),
                filePath);
    }
	
	/***
	 * 업로드 작업
	 * @param backupInfo
	 * @param dataType
	 * @param backupType
	 * @param groupType
	 * @param childType
	 */
    private void uploadBackupFile(final BackupListInfo backupInfo, String dataType, String backupType, final int groupType, final int childType){
    
    	// Uploads need Wi-Fi here. Without it, the 28 prompt is posted with the working row and
    	// the gate is reopened, so retryNetwork can send later.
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
	    	// While a request is in flight, this call does nothing.
	    	if(mIsProcessSuccess){	
		    	mIsProcessSuccess= false;
		    	// The passed row's task is used, with the working row's task as the fallback.
		    	DataInfo info = backupInfo.getDataInfo();
		    	if(info == null)
		    		info = mWorkingBackupInfo.getDataInfo();
		    	HashMap<String, String> params = new HashMap<String, String>();
		    	BackupProcessHandler handler = mBackupHandler;
		    	
		    	String fileName = null;
		    	String fileSize = null;
		    	String packageCatagory = null;
		    	
		    	// CATEGORY is "1" for device data and "2" for apps. With no task, the file fields
		    	// are left out of the request.
		    	if(info != null && info.getDataType() == DataInfo.DATA_INFO_TYPE.Device){
		    		DeviceBackupInfo dataInfo = (DeviceBackupInfo)info;
		    		fileName = dataInfo.getFileName();
		    		fileSize = String.format("%d", dataInfo.getFileSize());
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
		    		params.put("FILE_NAME", Utils.getFileNamei(fileName));
		    		params.put("FILE_SIZE", fileSize);
		    		params.put("CATEGORY", packageCatagory);
		    	}
		    	
		    	if(info != null && info.getDataType() == DataInfo.DATA_INFO_TYPE.Device){
		    		DeviceBackupInfo dataInfo = (DeviceBackupInfo)info;
		    		
		    		// Device uploads add the model and the item count. App uploads add the name,
		    		// auth type and data, install date and package, plus VERSION as name|code,
		    		// e.g. "2.3.1|231".
		    		params.put("MODEL", Build.MODEL);
		    		params.put("DATA_CNT", String.format("%d", dataInfo.getDataCount()));
		    	}else if(info != null && info.getDataType() == DataInfo.DATA_INFO_TYPE.App){
		    		AppBackupInfo dataInfo = (AppBackupInfo)info;
		    		
		    		params.put("APP_NAME", dataInfo.getName());
		    		params.put("AUTH_TYPE", String.format("%d", dataInfo.getAuthType()));
		    		params.put("AUTH_DATA", dataInfo.getAuthData());
		    		params.put("INSTALL_DATE", String.format("%d", dataInfo.getDate()));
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
		    			// The gate reopens first, so every branch below, including the early
		    			// returns, leaves it open.
		    			mIsProcessSuccess = true;
		    			if(code != null && code.equals("0")){
		    				if(mWorkingBackupInfo != null){
		    					if(mWorkingBackupInfo.getType().equals("app") ){
		    						AppBackupInfo info = (AppBackupInfo)mWorkingBackupInfo.getDataInfo();
		    						info.setWork(false);
		    						info.setStatus(AppBackupInfo.APP_PROCESS_STATUS.complete);
		    						AppDataManager appDataManager = AppDataManager.getInstance(mContext);
		    						info.setDate(System.currentTimeMillis());
		    						appDataManager.getAppBackupList().add(info);   /************** 여기서 갱신  ************************/
		    						
		    						LogUtil.d("################### " +Utils.getDateFormat(info.getDate()));
		    						// Once AppDataManager reports no flagged tasks left, 10 is
		    						// posted, plus 31 on the main activity, and the app stream
		    						// becomes Complete.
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
		    						
		    						// Data rows get the completion notice under their row title,
		    						// and the queue advances below.
		    						setNotificationString(1, mWorkingBackupInfo.getTitle());
		    					}
		    				}
		    			}else{
		    				// After any failure with Wi-Fi gone, the item waits: 28 is posted and
		    				// the queue is not advanced.
		    				if(!Utils.checkNetworkWiFi(mContext)){
		    					setNotificationString(3, mAppName);
	    						Utils.sendHandleMessage(mBackupHandler, groupType, childType, 28, mWorkingBackupInfo);
								return;
    						}
		    				
		    				if(code == null) code = "";
		    				// On "-2", message 23 is posted with the app name and the queue then
		    				// advances.
		    				if("-2".equals(code)){
		    					Utils.sendHandleMessage(mBackupHandler, groupType, childType, 23, mAppName);
		    				} else if(code.equals("-1") || 
		    						  code.equals("-4") || 
		    						  code.equals("-3") || 
		    						  code.equals("99999") ||
		    						  code.equals("503")){
		    					// Network-type codes. For an app row the task gets error_network,
		    					// a 28 or 30 prompt is posted, and the method returns without
		    					// advancing. Other rows fall through to the data clean-up and the
		    					// advance.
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
				    						// Prompt choice: Wi-Fi preferred but down gives 28,
				    						// mobile preferred and mobile down gives 30, and every
				    						// other combination gives 28.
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
		    						// On "-6", app rows get error_filenotfound and message 32,
		    						// while other rows post nothing. Either way the queue is not
		    						// advanced.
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
		    					// Any other code counts as an upload failure: 6 is posted with the
		    					// app name or the row, and the queue advances below.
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
		    						// With no working row, groupType 2 sends the app name and any
		    						// other value sends an empty string.
		    						if(groupType == 2)
		    							Utils.sendHandleMessage(mBackupHandler, groupType, childType, 6, mAppName);
		    						else
		    							Utils.sendHandleMessage(mBackupHandler, groupType, childType, 6, "");
		    					}
		    				}
		    				
		    				// A failed data upload drops its pending record from
		    				// DeviceDataManager's list for the row type.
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
		    			// Reached after a success and after the failure branches that do not
		    			// return.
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
    	
    	// Same Wi-Fi gate as the upload.
    	if(!Utils.checkNetworkWiFi(mContext)){
	    	
	    	/** wifi 접속 안됬을때 처리 */			
				Utils.sendHandleMessage(mBackupHandler, groupType, childType, 28, mWorkingBackupInfo);
				mIsProcessSuccess = true;		    			
    	}else{
	    	LogUtil.d("########### mIsProcessSuccess : " + mIsProcessSuccess);
	    	if(mIsProcessSuccess){
		    	mIsProcessSuccess= false;
		    	DataInfo info = mWorkingBackupInfo.getDataInfo();
		    	// A row without a task reopens the gate and moves on.
		    	if(info == null){
		    		mIsProcessSuccess = true;
		    		nextBackupRestoreCheck();
		    		return;
		    	}
		    	
		    	String dataType = mWorkingBackupInfo.getType();
		    	String fileID = null;
		    	String fileName = null;
		    	String updd = null;
		    	String restirePath = null;
		    	
		    	// The file is saved under the app's root path by file name only, and the path is
		    	// kept on the row for later use.
		    	if(info != null && info.getDataType() == DataInfo.DATA_INFO_TYPE.Device){
		    		DeviceBackupInfo dataInfo = (DeviceBackupInfo)info;
		    		fileID = dataInfo.getFileID();
		    		updd = dataInfo.getUPDD();
		    		fileName = dataInfo.getFileName();
		    		restirePath = BRSUtil.getRootPath(mContext) + "/" + Utils.getFileNamei(fileName);
		    	}else if(info != null && info.getDataType() == DataInfo.DATA_INFO_TYPE.App){
		    		AppBackupInfo dataInfo = (AppBackupInfo)info;
		    		fileID = dataInfo.getFileID();
		    		fileName = dataInfo.getFileName();
		    		updd = dataInfo.getUPDD();
		    		restirePath = BRSUtil.getRootPath(mContext) + "/" + Utils.getFileNamei(fileName);
		    	}
		    	mWorkingBackupInfo.setRestoreFilePath(restirePath);
		    	
		    	final DeviceDataManager deviceDataManager = DeviceDataManager.getInstance();
		    	mBackupServerManager.downloadBackupFile(new ServerManager.UBoxServerInterface() {
		    		
		    		@Override
		    		public void onResponseData(String code, String msg) {
		    			LogUtil.d("code: " + code + " msg: " + msg);
		    			mIsProcessSuccess = true;
		    			if(code.equals("0")){
		    				// Data rows stop at Blocking with message 26, and the queue is not
		    				// advanced from here.
		    				if(mWorkingBackupInfo.getGroupType().equals("data")){
		    					mWorkingBackupInfo.setListState(itemstate.Blocking); // 다운로드 완료, 리스토어 보류
		    					Utils.sendHandleMessage(mBackupHandler, groupType, childType, 26, mWorkingBackupInfo);
		    				} else if(mWorkingBackupInfo.getGroupType().equals("app")){
		    					// Apps go to install next. Telecom "0001" uses the installer
		    					// service, auth type 1 posts 17, and other auth types open the
		    					// system installer. No advance happens here.
		    					AppBackupInfo info = (AppBackupInfo)mWorkingBackupInfo.getDataInfo();
		    					info.setWork(false);
		    					info.setStatus(AppBackupInfo.APP_PROCESS_STATUS.install);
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
		    					// Rows of any other group get a server-error record on an all
		    					// restore, then post 7 and advance.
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
		    					nextBackupRestoreCheck();
		    				}
		    			}else{
		    				// Failure handling: a lost preferred Wi-Fi link posts 28; network
		    				// codes post the pprocess-3 notice and, for app rows, a 28 or 30
		    				// prompt; "-2" on an app row posts 23 and advances. Any other code
		    				// leaves the queue where it is.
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
				    					// Unlike the upload table, a mobile preference with mobile
				    					// up gives 30 here, and a Wi-Fi preference with Wi-Fi up
				    					// gives 28.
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
	
	/**
	 * Builds the row groups from two string arrays. A group entry is "type@title", a row entry is
	 * "groupType@title@type", and they are matched on the first field. Example:
	 * "data@Contacts@contact" becomes a data row of type contact with uri BRS_CONTACT. Media rows
	 * are marked supported; then the external card folder is resolved on API 23 and above.
	 */
	private void initProcess()
	{
		// With nothing running, the process flag and media state start clean; if work is reported,
		// they are kept.
		if(!isProcessWorking())
		{
			isProcessWorking = false;
			mMediaWorkingState = itemstate.None;
		}
		String[] groupList = mContext.getResources().getStringArray(R.array.backup_list_group);
		String[] dataList = mContext.getResources().getStringArray(R.array.backup_list_child);
		
		ArrayList<BackupListInfo> childListData;
		for(int i = 0; i < groupList.length; i++)
		{
			childListData = new ArrayList<BackupListInfo>();
			String[] temp1 = groupList[i].split("@");
			for(int j = 0; j < dataList.length; j++)
			{
				String[] temp2 = dataList[j].split("@");
				if(temp1[0].equals(temp2[0]))
				{
					BackupListInfo info = new BackupListInfo(temp1[0], temp2[1], temp2[2]);
					
					if(temp1[0].equals("data"))
						setContentUri(info, temp2[2]);

					if(temp1[0].equals("media"))
					{
						// Both branches mark media rows supported, so the CTN value makes no
						// difference.
						if(mSettingManager.getNetworkMetaInfo().getCtn().equals("")){
							info.setSupported(true);
						}else{
							info.setSupported(true);
						}
					}

					
					childListData.add(info);
				}
			}
			mListData.add(new BackupListGroup(temp1[0], temp1[1], childListData));
		} 
		// Copies the external card path known at construction. MediaBackupProcess copies it again
		// before each media upload.
		mUBoxServerManager.mextSDCard = BackupProcessManager.mextSDCard;
		
		if(Build.VERSION.SDK_INT >= 23) //android 6.0 more 
		{
			 // getExternalFilesDirs returns one app-specific directory per storage volume with the
			 // primary one first, so index 1 is the first secondary volume.
			 File[] mFile = mContext.getExternalFilesDirs(null);
			if(mFile != null)
			 {
			  	 int size;
			  	 size = mFile.length;
				 if(size > 1)
				 {
					 mRealExtSdCard = mFile[1].getAbsolutePath();
				}
			}		
		}		
	}
	
	/**
	 * Builds a backup record dated now from device metadata. The size and count strings must be
	 * decimal numbers, or Integer.parseInt throws.
	 */
	private DeviceBackupInfo convertMetaData(String type, String uri, BRSMetaDataInterface meta)
	{
		String totalCount = (String)meta.get("brsMetaTotalCount");
		String filePath = (String)meta.get("brsMetaCryptoFileName");
		long date = System.currentTimeMillis();
    	String fileSize = (String)meta.get("brsMetaCryptoFileSize");
    	String modelName = (String)meta.get("brsMetaModelName");
    	DeviceDataManager dataBackupManager = DeviceDataManager.getInstance();
 		List<DeviceDataManager.DeviceDataBackupGroup> list = dataBackupManager.getDataBackupList(type);
 		DeviceBackupInfo info = dataBackupManager.addBackupData(list, "", "",
				"20030002", date, modelName, filePath, Integer.parseInt(fileSize), Integer.parseInt(totalCount));
 		
 		return info;
	}
	
	/**
	 * Starts or queues device-data work and returns true if at least one supported data row was
	 * taken. When the data group is flagged, every supported row is considered; otherwise only
	 * flagged rows are. With the manager idle, rows start directly in the device process. When it
	 * is busy, rows are flagged and marked standby (200) to start later.
	 */
	private boolean startDataProcess()
	{
		boolean ret = false;
		BRSUtil.LogI("[startDataProcess][isProcessWorking:"+isProcessWorking+"]");
		BackupListGroup group = getBackupListGroup("data");
		if(group.isWork())
		{
			long nBackupCount = 0;
			BRSUtil.LogI("[group.isWork() is true]");
			// The group flag is consumed at once, so a later call does not repeat the whole-group
			// pass.
			group.setWork(false);
			
			for(int j = 0; j < group.getListData().size(); j++)
			{
				String uri = group.getListData().get(j).getUri();
				if(group.getListData().get(j).isSupported())
				{
					// A later unsupported row sets ret back to false while the device process is
					// idle, so the result depends on row order. For example, a supported row with
					// nothing to back up followed by an unsupported row returns false.
					ret = true;
					if(uri != null)
					{
						if(!isProcessWorking && mMediaWorkingState != itemstate.Working)
						{
							if(mWorkType == 0)
							{
								nBackupCount = mDeviceInfoProcessManager.getDataBackupCount(uri);
								// Without a readable own phone number, the message count is taken
								// from BRS_SMS alone.
								if(uri.equals("BRS_MESSAGE"))
								{
									// without an own phone number only the SMS are counted
									TelephonyManager telManager = (TelephonyManager)(TelephonyManager)this.mContext.getSystemService(Context.TELEPHONY_SERVICE);
									String selfNumber = (telManager!=null) ? telManager.getLine1Number() : null;
									
									if(selfNumber == null || selfNumber.length()<1)
										nBackupCount = mDeviceInfoProcessManager.getDataBackupCount("BRS_SMS");
								}
								
								if(nBackupCount > 0)
								{
									needHomeBackupList = true;
									int nState = mDeviceInfoProcessManager.getState(uri);
									// A row whose device state is 103, which onAllComplete treats
									// as finished, is not started again.
									if(nState != 103)
									{
										if(mDeviceInfoProcessManager.isWorking())
										{
											// A row started while the device process already
											// reports work gets standby 200; one started while it
											// is idle gets 40.
											setLayerState(uri, new LayerStateInfo(uri, 200, 0));
										}
										else
										{
											setLayerState(uri, new LayerStateInfo(uri, 40, 0));
										}
										mDeviceInfoProcessManager.startBackup(uri);
									}
								}
								else
								{
									// Type 8 is RESTORE_COMPLETE_TYPE_HAVE_NOT_DATA, and it is
									// used for empty rows even in backups.
									mRestoreCompleteInfo.addDataList(8, group.getListData().get(j).getType(), 
											group.getListData().get(j).getTitle(), 0, 0);
								}
							}
							else if(mWorkType == 1)
							{
								BackupListInfo info = group.getListData().get(j);
								DeviceBackupInfo dataInfo = (DeviceBackupInfo) info.getDataInfo();
								if(dataInfo != null)
								{
									String toServerFilePath = dataInfo.getFileName();
									String fileSize = String.format("%d", dataInfo.getFileSize());
									String fileCount = String.format("%d", dataInfo.getDataCount());
									String fileId = dataInfo.getFileID();
									String upddId = dataInfo.getUPDD();
									// A restore needs the server file id, the UPDD id, the server
									// file name, the size and count as decimal strings, and the
									// row's deleted flag.
									mDeviceInfoProcessManager.startRestore(uri, fileId, upddId, toServerFilePath, fileSize, fileCount, info.isDeleted());
								}
								else{
									mRestoreCompleteInfo.addDataList(8, group.getListData().get(j).getType(), 
											group.getListData().get(j).getTitle(), 0, 0);
								}
							}
						}
						else
						{
							LayerStateInfo layerInfo = getLayerState(uri);
							// && binds tighter than ||, so a row is queued when it has no state,
							// or when its state is not 200 and its result is not 0. Example: 203
							// with result 2 is queued again, while 203 with result 0 and any 200
							// state are not.
							if(layerInfo == null || layerInfo.getState() != 200 && layerInfo.getResult() != 0)
							{
								if(mWorkType == 0)
								{
									nBackupCount = mDeviceInfoProcessManager.getDataBackupCount(uri);
									if(uri.equals("BRS_MESSAGE"))
									{
										TelephonyManager telManager = (TelephonyManager)(TelephonyManager)this.mContext.getSystemService(Context.TELEPHONY_SERVICE);
										String selfNumber = (telManager!=null) ? telManager.getLine1Number() : null;
										
										if(selfNumber == null || selfNumber.length()<1)
											nBackupCount = mDeviceInfoProcessManager.getDataBackupCount("BRS_SMS");
									}
									if(nBackupCount > 0)
									{
										int nState = mDeviceInfoProcessManager.getState(uri);
										if(nState != 103)
										{
											// In the busy path the row stays flagged for a later
											// call and is shown as standby.
											group.getListData().get(j).setWork(true);
											setLayerState(uri, new LayerStateInfo(uri, 200, 0));
											Utils.sendHandleMessage(mBackupHandler, 0, 0, 200, uri);
										}
									}
									else
									{
										// With nothing to back up, the row is still flagged but
										// gets no standby state.
										group.getListData().get(j).setWork(true); 
									}
								}
								else if(mWorkType == 1)
								{
									BackupListInfo info = group.getListData().get(j);
									DeviceBackupInfo dataInfo = (DeviceBackupInfo) info.getDataInfo();
									if(dataInfo != null)
									{
										group.getListData().get(j).setWork(true);
										setLayerState(uri, new LayerStateInfo(uri, 200, 0));
										Utils.sendHandleMessage(mBackupHandler, 0, 0, 200, uri);
									}
									else{
										group.getListData().get(j).setWork(true);
									}
								}
							}
						}
					}
				}
				else
				{
					if(!mDeviceInfoProcessManager.isWorking())
					{
						ret = false;
					}
					
					// Type 3 is RESTORE_COMPLETE_TYPE_NOT_SUPPORTED.
					mRestoreCompleteInfo.addDataList(3, group.getListData().get(j).getType(), 
							group.getListData().get(j).getTitle(), 0, 0);
				}
			}
		}
		else
		{
			BRSUtil.LogI("[group.isWork() is false]");
			// Per-row mode handles only rows flagged earlier, such as by the busy path above or by
			// startRetry.
			for(int j = 0; j < group.getListData().size(); j++)
			{
				if(group.getListData().get(j).isSupported())
				{
					if(group.getListData().get(j).isWork())
					{
						ret = true;
						String uri = group.getListData().get(j).getUri();
						
						if(!isProcessWorking && mMediaWorkingState != itemstate.Working)
						{
							// The flag is cleared before starting, so the row is not taken again.
							group.getListData().get(j).setWork(false);
							if(mWorkType == 0)
							{
								long nBackupCount = mDeviceInfoProcessManager.getDataBackupCount(uri);
								if(uri.equals("BRS_MESSAGE"))
								{
									TelephonyManager telManager = (TelephonyManager)(TelephonyManager)this.mContext.getSystemService(Context.TELEPHONY_SERVICE);
									String selfNumber = (telManager!=null) ? telManager.getLine1Number() : null;

									if(selfNumber == null || selfNumber.length()<1)
										nBackupCount = mDeviceInfoProcessManager.getDataBackupCount("BRS_SMS");
								}
								
								if(nBackupCount > 0)
								{
									mDeviceInfoProcessManager.startBackup(uri);
								}
								else
								{
									mRestoreCompleteInfo.addDataList(8, group.getListData().get(j).getType(), 
											group.getListData().get(j).getTitle(), 0, 0);
								}
							}
							else if(mWorkType == 1)
							{
								BackupListInfo info = group.getListData().get(j);
								DeviceBackupInfo dataInfo = (DeviceBackupInfo) info.getDataInfo();
								BRSUtil.LogI("[info:"+dataInfo+"]");
								if(dataInfo != null)
								{
									String toServerFilePath = dataInfo.getFileName();
									String fileSize = String.format("%d", dataInfo.getFileSize());
									String fileCount = String.format("%d", dataInfo.getDataCount());
									String fileId = dataInfo.getFileID();
									String upddId = dataInfo.getUPDD();
									mDeviceInfoProcessManager.startRestore(uri, fileId, upddId, toServerFilePath, fileSize, fileCount, info.isDeleted());
								}
								else{
									mRestoreCompleteInfo.addDataList(8, group.getListData().get(j).getType(), 
											group.getListData().get(j).getTitle(), 0, 0);
								}
							}
						}
						else
						{
							LayerStateInfo info = getLayerState(uri);
							BRSUtil.LogI("[startDataProcess][info:"+info+"]");
							if(info == null || info.getState() != 200 && info.getResult() != 0)
							{
								BRSUtil.LogI("[startDataProcess][uri:"+uri+"]");
								setLayerState(uri, new LayerStateInfo(uri, 200, 0));
								Utils.sendHandleMessage(mBackupHandler, 0, 0, 200, uri);
								// In busy per-row mode the method returns after the first newly
								// queued row, with ret true.
								return ret;
							}
							BRSUtil.LogI("[startDataProcess][info.getState():"+info.getState()+"]");
						}
					}
				}
				else
				{
					mRestoreCompleteInfo.addDataList(3, group.getListData().get(j).getType(), 
							group.getListData().get(j).getTitle(), 0, 0);
				}
			}
		}
		return ret;
	}
	
	// 모두 기기에서 클릭시 동작할 항목들 설정
	private void checkWorkFromAllButton()
	{
		// Expands flagged groups. Every row except "button" rows, and no row of the media group,
		// is flagged and set to Waiting after setWork's Working. The group flag is then cleared
		// and its complete flag reset, so a 21 can fire once the group empties.
		for(int i = 0; i < mListData.size(); i++)
		{
			BackupListGroup group = mListData.get(i);
			BRSUtil.LogE("[group:"+group.getTitle()+"]");
			BRSUtil.LogE("[group.isWork:"+group.isWork()+"]");
			if(group.isWork())
			{
				for(int j = 0; j < group.getListData().size(); j++)
				{
					if(!group.getListData().get(j).getType().equals("button") && !group.getType().equals("media"))
					{
						group.getListData().get(j).setWork(true);
						BRSUtil.LogE("[check]");
						group.getListData().get(j).setListState(itemstate.Waiting);
					}
				}
				group.setWork(false);
				group.setComplete(false);
			}
		}
	}
	
	/**
	 * Maps resource row types to device uris; other types leave the uri null.
	 */
	private void setContentUri(BackupListInfo info, String type)
	{
		if(type.equals("contact"))
		{
			info.setUri("BRS_CONTACT");
		}
		else if(type.equals("call"))
		{
			info.setUri("BRS_CALL_HISTORY");
		}
		else if(type.equals("message"))
		{
			info.setUri("BRS_MESSAGE");
		}
		else if(type.equals("calendar"))
		{
			info.setUri("BRS_CALENDAR");
		}
		else if(type.equals("bookmark"))
		{
			info.setUri("BRS_WEBBOOKMARK");
		}
	}
	
	/**
	 * Inverse of setContentUri; an unknown uri gives null.
	 */
	private String getDeviceType(String uri)
	{
		String ret = null;
		if(uri.equals("BRS_CONTACT"))
		{
			ret = "contact";
		}
		else if(uri.equals("BRS_CALL_HISTORY"))
		{
			ret = "call";
		}
		else if(uri.equals("BRS_MESSAGE"))
		{
			ret = "message";
		}
		else if(uri.equals("BRS_CALENDAR"))
		{
			ret = "calendar";
		}
		else if(uri.equals("BRS_WEBBOOKMARK"))
		{
			ret = "bookmark";
		}
		return ret;
	}
	
	/**
	 * Finds a free file name by inserting "(n)" before the extension, counting from 0. Example:
	 * with a.jpg and a(0).jpg present, the result is filePath + "a(1).jpg". filePath must end with
	 * a separator, since it is joined directly.
	 */
	private String ReNameFile(String filePath, String filename)
	{
		String renameFile = filename;
		if(BRSUtil.isExistFile(filePath + renameFile))
		{
			int i=0;
			do 
			{
				// insert "(i)" before the extension
		    	String refileName[] = filename.split("\\.");
				renameFile = refileName[0] + "(" + i + ")." + refileName[1];
				i++;
			} while (BRSUtil.isExistFile(filePath + renameFile));
		}
		
		return filePath + renameFile;
	}
	
	public void setAppWorkPositionProgress(int percentage)
	{
		mPercentage = percentage;
	}
	
	public int getAppWorkPositionProgress()
	{
		return mPercentage;
	}
	
	/**
	 * These three delegate to the device process, which supplies all the figures.
	 */
	public long getDataBackupSize(String uri)
	{
		return mDeviceInfoProcessManager.getDataBackupSize(uri);
	}
	
	public long getDataBackupCount(String uri)
	{
		return mDeviceInfoProcessManager.getDataBackupCount(uri);
	}
	
	public long getDataBackupTotalSize()
	{
		return mDeviceInfoProcessManager.getDataBackupTotalSize();
	}
	
	public boolean mediaPhoneListReset()
	{
		return mMediaDataManager.mediaPhoneListReset();
	}
	
	/**
	 * The three MediaStore queries short-circuit: if images fail, video and audio are not read and
	 * the result is false.
	 */
	public boolean getMediaPhoneList()
	{
		boolean isSuccess = mMediaDataManager.getMediaList(mContext, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
				&& mMediaDataManager.getMediaList(mContext, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
				&& mMediaDataManager.getMediaList(mContext, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
		
		if(isSuccess)
		{
			LogUtil.d("photo size: " + mMediaDataManager.getPhonePhotoList().size());
			LogUtil.d("video size: " + mMediaDataManager.getPhoneVideoList().size());
			LogUtil.d("music size: " + mMediaDataManager.getPhoneMusicList().size());
		}
		return isSuccess;	
	}
	
	/**
	 * Recomputes the phone-side states against the cloud list, then returns whether any file of
	 * the type needs upload.
	 */
	public boolean isMediaBackup(String type)
	{
		boolean ret = false;
		setBackupListType(type);
		if(setMediaBackupMaxCnt(type) > 0)
		{
			ret = true;
		}
		return ret;
	}
	
	
	/**
	 * The restore counterpart: cloud items are rechecked against phone files, and any Restoreneed
	 * item gives true.
	 */
	public boolean isMediaRestore(String type)
	{
		boolean ret = false;
		setRestoreListType(type);
		if(setMediaRestoreMaxCnt(type) > 0)
		{
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Starts a media backup row. It resets the per-type cursors and counts the files that need
	 * upload; if there are any, it resets the done count, posts the start notice and uploads the
	 * first file. With none, toast message 300 (arg1 0 for backup) is posted, the row is marked
	 * Complete and the queue advances.
	 */
	private void MediaBackupStart(int groupPosition,int infoPosition)
	{
		BackupListInfo info = mListData.get(groupPosition).getListData().get(infoPosition);
		mWorkingBackupInfo = info;
		LogUtil.d("######################## mWorkingBackupInfo : " + mWorkingBackupInfo);
		String mediaType = info.getType();
		mMediaDataManager.photoidx = 0;
		mMediaDataManager.videoidx =0;
		mMediaDataManager.musicidx = 0;
		
		LogUtil.e("################ setMediaBackupMaxCnt(mediaType) : "+ setMediaBackupMaxCnt(mediaType));
		if(setMediaBackupMaxCnt(mediaType) > 0)
		{
			mMediaDataManager.mMediaCurcnt = 0;
			setNotificationString(0,info.getTitle());
			MediaBackupProcess(groupPosition,infoPosition,mediaType);

		}
		else
		{
			LogUtil.d("setMediaBackupMaxCnt < 0");

			info.getTitle();
			Utils.sendHandleMessage(mBackupHandler, 0, 0, 300, info.getTitle());
			mMediaWorkingState = itemstate.None;
			info.setWork(false);
			info.setListState(itemstate.Complete);
			nextBackupRestoreCheck();
		}
	}
	
	/**
	 * Counts Backupneed items in the phone list for the type and stores the count as that type's
	 * max. Example: 10 photos with 3 already done and 1 size error give 6. An unknown type counts
	 * the photo list and stores nothing.
	 */
	private int setMediaBackupMaxCnt(String type)
	{
		ArrayList<MediaBackupInfo> templist  = mMediaDataManager.getPhonePhotoList();
		int maxCnt = 0;
		
		if(type.equals(MEDIA_TYPE_PHOTO))
		{
			templist = mMediaDataManager.getPhonePhotoList();
			mMediaDataManager.mMPhotoMaxcnt = 0;
		}
		else if(type.equals(MEDIA_TYPE_VIDEO))
		{
			templist = mMediaDataManager.getPhoneVideoList();
			mMediaDataManager.mMVideoMaxcnt = 0;
		}
		else if(type.equals(MEDIA_TYPE_MUSIC))
		{
			templist = mMediaDataManager.getPhoneMusicList();
			mMediaDataManager.mMMusicMaxcnt = 0;
		}
		
		for(int i = 0;i<templist.size() ; i++)
		{
			if(templist.get(i).getBRState() == MediaBackupInfo.BRState.Backupneed)
			maxCnt++;
		}
		
		if(type.equals(MEDIA_TYPE_PHOTO))
		{
			mMediaDataManager.mMPhotoMaxcnt = maxCnt;
		}
		else if(type.equals(MEDIA_TYPE_VIDEO))
		{
			mMediaDataManager.mMVideoMaxcnt = maxCnt;
		}
		else if(type.equals(MEDIA_TYPE_MUSIC))
		{
			mMediaDataManager.mMMusicMaxcnt = maxCnt;
		}
		
		
		return maxCnt;
	}
	
	/**
	 * Same as setMediaBackupMaxCnt, but over the cloud list and counting Restoreneed items.
	 */
	private int setMediaRestoreMaxCnt(String type)
	{
		ArrayList<MediaBackupInfo> templist  = mMediaDataManager.getPhonePhotoList();
		int maxCnt = 0;
		
		if(type.equals(MEDIA_TYPE_PHOTO))
		{
			templist = mMediaDataManager.getCloudPhotoList();
			mMediaDataManager.mMPhotoMaxcnt = 0;
		}
		else if(type.equals(MEDIA_TYPE_VIDEO))
		{
			templist = mMediaDataManager.getCloudVideoList();
			mMediaDataManager.mMVideoMaxcnt = 0;
		}
		else if(type.equals(MEDIA_TYPE_MUSIC))
		{
			templist = mMediaDataManager.getCloudMusicList();
			mMediaDataManager.mMMusicMaxcnt = 0;
		}
		LogUtil.d("###############[setMediaRestoreMaxCnt] templist : " + templist.size());
		
		for(int i = 0;i<templist.size() ; i++)
		{
			LogUtil.d("###############[setMediaRestoreMaxCnt] templist.get(i).getBRState() : " + templist.get(i).getBRState());
			if(templist.get(i).getBRState() == MediaBackupInfo.BRState.Restoreneed)
			{
			maxCnt++;
			}
		}
		
		if(type.equals(MEDIA_TYPE_PHOTO))
		{
			mMediaDataManager.mMPhotoMaxcnt = maxCnt;
		}
		else if(type.equals(MEDIA_TYPE_VIDEO))
		{
			mMediaDataManager.mMVideoMaxcnt = maxCnt;
		}
		else if(type.equals(MEDIA_TYPE_MUSIC))
		{
			mMediaDataManager.mMMusicMaxcnt = maxCnt;
		}
		
		
		return maxCnt;
	}



    /**
     * Refreshes one type's phone states against its cloud list and updates the needed-size figure.
     */
    private void setBackupListType(String type) {
        if (type.equals(MEDIA_TYPE_PHOTO)) {
            setbackuplist(mMediaDataManager.getCloudPhotoList(),mMediaDataManager.getPhonePhotoList());
            mMediaDataManager.setBackupNeedPhotoSize();
        }else if (type.equals(MEDIA_TYPE_VIDEO)) {
            setbackuplist(mMediaDataManager.getCloudVideoList(),mMediaDataManager.getPhoneVideoList());
            mMediaDataManager.setBackupNeedVideoSize();
        }else if (type.equals(MEDIA_TYPE_MUSIC)) {
            setbackuplist(mMediaDataManager.getCloudMusicList(),mMediaDataManager.getPhoneMusicList());
            mMediaDataManager.setBackupNeedMusicSize();
        }
    }

    /**
     * Same refresh for all three media types.
     */
    public void setBackupListAllMediaType(){
        setbackuplist(mMediaDataManager.getCloudPhotoList(),mMediaDataManager.getPhonePhotoList());
        mMediaDataManager.setBackupNeedPhotoSize();
        setbackuplist(mMediaDataManager.getCloudVideoList(),mMediaDataManager.getPhoneVideoList());
        mMediaDataManager.setBackupNeedVideoSize();
        setbackuplist(mMediaDataManager.getCloudMusicList(),mMediaDataManager.getPhoneMusicList());
        mMediaDataManager.setBackupNeedMusicSize();
    }


    /**
     * Restore counterpart of MediaBackupStart; its 300 toast carries arg1 1.
     */
    private void MediaRestoreStart(int groupPosition, int infoPosition){

        BackupListInfo binfo = mListData.get(groupPosition).getListData().get(infoPosition);
        mWorkingBackupInfo = binfo;
        String mediaType = binfo.getType();

        LogUtil.d("################## mediaType : " + mediaType);
        mMediaDataManager.photoidx = 0;
        mMediaDataManager.videoidx = 0;
        mMediaDataManager.musicidx = 0;



        if(setMediaRestoreMaxCnt(mediaType) > 0){
            mMediaDataManager.mMediaCurcnt = 0;
            setNotificationString(0,binfo.getTitle());
            MediaRestoreProcess(groupPosition,infoPosition, mediaType);
        }else{
            LogUtil.d("setMediaRestoreMaxCnt < 0");
            Utils.sendHandleMessage(mBackupHandler, 1, 0, 300, binfo.getTitle());
            mMediaWorkingState = itemstate.None;
            binfo.setWork(false);
            binfo.setListState(itemstate.Complete);
            nextBackupRestoreCheck();
        }
    }

    /**
     * Refreshes cloud states against phone files. The escaped label passed here is the same one
     * getPhoneFullPath puts in front of external card paths.
     */
    private void setRestoreListType(String type) {
        if (type.equals(MEDIA_TYPE_PHOTO)) {
            setrestorelist(mMediaDataManager.getPhonePhotoList(),mMediaDataManager.getCloudPhotoList());
            mMediaDataManager.setRestoreNeedPhotoSize("\uc678\uc7a5\uba54\ubaa8\ub9ac\uce74\ub4dc");
        }else if (type.equals(MEDIA_TYPE_VIDEO)) {
            setrestorelist(mMediaDataManager.getPhoneVideoList(),mMediaDataManager.getCloudVideoList());
            mMediaDataManager.setRestoreNeedVideoSize("\uc678\uc7a5\uba54\ubaa8\ub9ac\uce74\ub4dc");
        }else if (type.equals(MEDIA_TYPE_MUSIC)) {
            setrestorelist(mMediaDataManager.getPhoneMusicList(),mMediaDataManager.getCloudMusicList());
            mMediaDataManager.setRestoreNeedMusicSize("\uc678\uc7a5\uba54\ubaa8\ub9ac\uce74\ub4dc");
        }

    }

    /**
     * Same refresh for all three media types.
     */
    public void setRestoreListAllMediaType(){
        setrestorelist(mMediaDataManager.getPhonePhotoList(),mMediaDataManager.getCloudPhotoList());
        mMediaDataManager.setRestoreNeedPhotoSize("\uc678\uc7a5\uba54\ubaa8\ub9ac\uce74\ub4dc");
        setrestorelist(mMediaDataManager.getPhoneVideoList(),mMediaDataManager.getCloudVideoList());
        mMediaDataManager.setRestoreNeedVideoSize("\uc678\uc7a5\uba54\ubaa8\ub9ac\uce74\ub4dc");
        setrestorelist(mMediaDataManager.getPhoneMusicList(),mMediaDataManager.getCloudMusicList());
        mMediaDataManager.setRestoreNeedMusicSize("\uc678\uc7a5\uba54\ubaa8\ub9ac\uce74\ub4dc");
    }


    /**
     * Marks each phone file Backupneed if both its recorded size and its size on disk are above 0,
     * and sizeerror otherwise. It then looks for a cloud file with the same relative path; a match
     * makes the phone file BackupDone and the cloud file RestoreDone. Example: phone
     * "/storage/emulated/0/DCIM/a.jpg" and a cloud "a.jpg" whose folder ends in the marker plus
     * "/DCIM" both reduce to "/DCIM/a.jpg".
     */
    public void setbackuplist(ArrayList<MediaBackupInfo> cloudlist, ArrayList<MediaBackupInfo> phonelist) {

        if (!cloudlist.isEmpty() && cloudlist.size() != 0) {


            for (int i = 0; i < phonelist.size(); i++) {
                String PhoneFullPath = getPhoneFullPath(phonelist, i);
                String strPhone[] = PhoneFullPath.split("/");

                if (phonelist.get(i).getSize() > 0 && Utils.getFileSize(phonelist.get(i).getFullPath()) > 0) {
                    phonelist.get(i).setBRState(MediaBackupInfo.BRState.Backupneed);
                } else {
                    phonelist.get(i).setBRState(MediaBackupInfo.BRState.sizeerror);
                }

                for (int j = 0; j < cloudlist.size(); j++) {

                    String CloudFileName = cloudlist.get(j).getFilneName();
                    String CloudFullPath = cloudlist.get(j).getFullPath() + "/" + CloudFileName;
                    // The cloud path is cut right after the escaped marker string, leaving the
                    // part that mirrors the phone path.
                    int nStartIndex = CloudFullPath.indexOf("\uc2a4\ub9c8\ud2b8\ud3f0 \ubc31\uc5c5 \ud3f4\ub354");
                    int SubStringIndex = nStartIndex + "\uc2a4\ub9c8\ud2b8\ud3f0 \ubc31\uc5c5 \ud3f4\ub354".length();
                    CloudFullPath = CloudFullPath.substring(SubStringIndex);
                    String strCloud[] = CloudFullPath.split("/");

                    if (PhoneFullPath.equals(CloudFullPath)) {
                        phonelist.get(i).setBRState(MediaBackupInfo.BRState.BackupDone);
                        cloudlist.get(j).setBRState(MediaBackupInfo.BRState.RestoreDone);
                        break;
                    }
                }
            }
        } else {
            // With no cloud list, only the size check applies.
            for (int j = 0; j < phonelist.size(); j++) {
                String PhoneFullPath = getPhoneFullPath(phonelist, j);

                if (phonelist.get(j).getSize() > 0 && Utils.getFileSize(phonelist.get(j).getFullPath()) > 0) {
                    phonelist.get(j).setBRState(MediaBackupInfo.BRState.Backupneed);
                } else {
                    phonelist.get(j).setBRState(MediaBackupInfo.BRState.sizeerror);
                }
            }
        }

    }

    public void setrestorelist(ArrayList<MediaBackupInfo> phonelist, ArrayList<MediaBackupInfo> cloudlist) {

        if (!phonelist.isEmpty() && phonelist.size() != 0) {


            for (int i = 0; i < cloudlist.size(); i++) {

                String CloudFullPath = getCloudFullPath(cloudlist, i);
                cloudlist.get(i).setBRState(MediaBackupInfo.BRState.Restoreneed);

                String tmpStr = cloudlist.get(i).getDownloadPath();

                if( tmpStr != null){
                    if(tmpStr.contains("http://") == false)
                    {
                        cloudlist.get(i).setBRState(MediaBackupInfo.BRState.UnknownError);
                    }
                }

                for (int j = 0; j < phonelist.size(); j++) {

                    String PhoneFullPath = getPhoneFullPath(phonelist, j);

                    if (CloudFullPath.equals(PhoneFullPath)) {
                        if (cloudlist.get(i).getSize() == phonelist.get(j).getSize()) {
                            cloudlist.get(i).setBRState(MediaBackupInfo.BRState.RestoreDone);
                            phonelist.get(j).setBRState(MediaBackupInfo.BRState.BackupDone);
                        }
                        // The first path match ends the search, whether or not the sizes agreed.
                        break;
                    }
                }
            }
        } else {

            LogUtil.d("clodelist.isEmpty() size: " + cloudlist.size());

            // With no phone files, all cloud files are pending and the download-path check is
            // skipped.
            for (int j = 0; j < cloudlist.size(); j++) {
                cloudlist.get(j).setBRState(MediaBackupInfo.BRState.Restoreneed);
            }
        }

    }

    // Path of the cloud file relative to the backup folder, including the file name.
    private String getCloudFullPath(ArrayList<MediaBackupInfo> cloudlist, int index) {
        // Example: a folder ending in the marker plus "/DCIM" with name "a.jpg" gives
        // "/DCIM/a.jpg", the same form getPhoneFullPath produces.
        String CloudFullPath = cloudlist.get(index).getFullPath();

        String CloudFileName = cloudlist.get(index).getFilneName();

        int nStartIndex = CloudFullPath.indexOf("\uc2a4\ub9c8\ud2b8\ud3f0 \ubc31\uc5c5 \ud3f4\ub354");
        int SubStringIndex = nStartIndex + "\uc2a4\ub9c8\ud2b8\ud3f0 \ubc31\uc5c5 \ud3f4\ub354".length();
        CloudFullPath = CloudFullPath.substring(SubStringIndex);

        CloudFullPath = CloudFullPath + "/" + CloudFileName;
        return CloudFullPath;
    }

    /**
     * Turns a device path into the form compared with cloud paths. The internal root is stripped,
     * an external card root is replaced by "/" plus the escaped label, and any other path is
     * returned unchanged with a log line. Example: with mSDCard "/storage/emulated/0",
     * "/storage/emulated/0/DCIM/a.jpg" becomes "/DCIM/a.jpg"; the root match ignores case.
     */
    private String getPhoneFullPath(ArrayList<MediaBackupInfo> phonelist, int index) {
        String PhoneFullPath = phonelist.get(index).getFullPath();


        if (PhoneFullPath.substring(0, mSDCard.length()).equalsIgnoreCase(mSDCard)) {
            PhoneFullPath = PhoneFullPath.substring(mSDCard.length());
        } else if (mextSDCard != null && PhoneFullPath.substring(0, mextSDCard.length()).equalsIgnoreCase(mextSDCard)) {
            String temp = "\uc678\uc7a5\uba54\ubaa8\ub9ac\uce74\ub4dc";
            String SDCardPath[] = mextSDCard.split(File.separator);
            PhoneFullPath = PhoneFullPath.substring(mextSDCard.length());
            PhoneFullPath = "/" + temp + PhoneFullPath;
        } else {
            Log.e("", "path set fail");
        }
        return PhoneFullPath;
    }



    /**
     * Uploads one media file per call. On success the callback calls it again, so a whole type
     * goes up as a chain of calls until no Backupneed file is left. Each call refreshes the server
     * manager's card paths, picks the first pending file and checks cloud space. It then uploads
     * the file, cancels the row, or finishes it.
     */
    public void MediaBackupProcess(final int groupPosition, final int infoPosition, final String mediatype)
    {
        String filePath = null;
        String filesize = null;

        HashMap<String,String> params = new HashMap<String, String>();

        boolean isUploadfile = false;
        boolean isSpaceAvailable = false;

        // The static paths are pushed on every call, so a card path set after construction is
        // used.
        UBoxServerManager.mSDCard = mSDCard;
        UBoxServerManager.mextSDCard = mextSDCard;

        String Maxcnt = null;
        // Done count before this file; it is sent with the request and used in the completion
        // text.
        String Curcnt = String.valueOf(mMediaDataManager.mMediaCurcnt);

        final int percantage = 100;

        ConnectivityManager mgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wimax = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        String connNet = "WIFI";
        // The network label sent is "WIFI" when the Wi-Fi setting is on. Otherwise it is "4G" if a
        // WiMAX link is connected and "3G" if not.
        if(mSettingManager.isWiFi())
            connNet = "WIFI";
        else{
            connNet = "3G";
            if(wimax != null && wimax.isConnected())
                connNet = "4G";
        }

        BackupListInfo info = getBackupListInfo("media", mediatype);


        ArrayList<MediaBackupInfo> templist = mMediaDataManager.getPhonePhotoList();

        if(mediatype.equals(MEDIA_TYPE_PHOTO)) {
            templist = mMediaDataManager.getPhonePhotoList();
            Maxcnt = String.valueOf(mMediaDataManager.mMPhotoMaxcnt);
        }
        else if(mediatype.equals(MEDIA_TYPE_VIDEO))
        {
            templist = mMediaDataManager.getPhoneVideoList();
            Maxcnt = String.valueOf(mMediaDataManager.mMVideoMaxcnt);
        }
        else if(mediatype.equals(MEDIA_TYPE_MUSIC))
        {
            templist = mMediaDataManager.getPhoneMusicList();
            Maxcnt = String.valueOf(mMediaDataManager.mMMusicMaxcnt);
        }


        // Pick the first item that still needs a backup
        for (int i=0; i<templist.size(); i++)
        {
            if(templist.get(i).getBRState() == MediaBackupInfo.BRState.Backupneed)
            {
                isUploadfile = true;
                filePath = templist.get(i).getFullPath();
                filesize = BRSUtil.getFileSize(filePath);

                // The single-argument URLEncoder.encode uses the platform default charset.
                params.put("srcName", URLEncoder.encode(templist.get(i).getFilneName()));
                params.put("upload_width", Integer.toString(templist.get(i).getWidth()));
                params.put("upload_height", Integer.toString(templist.get(i).getHeight()));



                LogUtil.d("backup index: " + i + " ::: filePath: " + filePath);
                LogUtil.d("MediaBackupProcess  -- mSettingManager.getUplusBoxAvailable() : " +
                        Utils.getSizeString(mSettingManager.getUplusBoxAvailable())
                        + "  ::: Uploadfile filesize :" + Utils.getSizeString(templist.get(i).getSize())
                        + "  ::: Uploadfile totalsize :" + Utils.getSizeString(mMediaBackupTotalSize + templist.get(i).getSize()) );

                // Space check against the cloud quota: the available space must exceed everything
                // uploaded so far plus this file. Example: 10,000 MB available, 9,500 MB already
                // uploaded and a 600 MB file give 10,000 < 10,100, so the row is cancelled.
                if ( (mSettingManager.getUplusBoxAvailable() > (mMediaBackupTotalSize + templist.get(i).getSize())) )
                {
                    isSpaceAvailable = true;
                }

                if(mediatype.equals(MEDIA_TYPE_PHOTO)){
                    mMediaDataManager.photoidx = i;
                    needUpdateMediaPhotoCnt = true;
                }
                else if(mediatype.equals(MEDIA_TYPE_VIDEO)){
                    mMediaDataManager.videoidx = i;
                    needUpdateMediaVideoCnt = true;
                }
                else if(mediatype.equals(MEDIA_TYPE_MUSIC)){
                    mMediaDataManager.musicidx = i;
                    needUpdateMediaMusicCnt = true;
                }


                break;
            }
        }

        if(!isUploadfile){
            LogUtil.d("isUploadfile is false");
            info.setWork(false);
            info.setListState(BackupProcessManager.itemstate.Complete);

            // The completion notice is sent only if at least one file went up in this run.
            if(Integer.parseInt(Curcnt)>0){
                setMediaNotificationString( 7, info.getTitle(), Curcnt, Maxcnt);
            }

            // Message 41 marks the type finished, and the queue moves on.
            Utils.sendHandleMessage(mBackupHandler, 0, 0, 41, mediatype);
            nextBackupRestoreCheck();
        }
        else if(!isSpaceAvailable) {
            LogUtil.d("isSpaceAvailable is false");
            info.setWork(false);
            info.setListState(BackupProcessManager.itemstate.UpCancel);
            setMediaNotificationString( 10, info.getTitle(), Curcnt, Maxcnt);

            // 301 reports the capacity stop and 43 the media cancel.
            Utils.sendHandleMessage(mBackupHandler, 0, 0, 301, info.getTitle());
            Utils.sendHandleMessage(mBackupHandler, 0, 0, 43, mediatype);
            nextBackupRestoreCheck();

        }
        else
        {
            // The row shows Working while the upload runs.
            info.setListState(BackupProcessManager.itemstate.Working);

            mUBoxServerManager.UBoxPhonetoCloud(new ServerManager.UBoxServerInterface() {
                @Override
                public void onResponseData(String code, String msg) {
                    LogUtil.d("UBoxPhonetoCloud onResponseData code: " + code + " msg: " + msg + " getmediaUpCancel : " + getmediaUpCancel());
                    MediaDataManager mMediaDataManager = MediaDataManager.getInstance();
                    int maxcnt = 0;
                    if(mediatype.equals(MEDIA_TYPE_PHOTO))
                        maxcnt = mMediaDataManager.mMPhotoMaxcnt;
                    else if(mediatype.equals(MEDIA_TYPE_VIDEO))
                        maxcnt = mMediaDataManager.mMVideoMaxcnt;
                    else if(mediatype.equals(MEDIA_TYPE_MUSIC))
                        maxcnt = mMediaDataManager.mMMusicMaxcnt;

                    // Success needs both a clear cancel flag and code "10000", so a cancel raised
                    // during the upload wins over a success code.
                    if(!getmediaUpCancel() && code.equals("10000")){
                        // Upload succeeded: mark the item done and continue with the next one
                        int cnt = mMediaDataManager.mMediaCurcnt++;
                        retryCnt = 0;

                        // A "skip" answer still counts as a success; message 40 with "type/100"
                        // fills that file's progress.
                        if(msg.equalsIgnoreCase("skip")) {
                            String typeper = mediatype + "/" + String.valueOf(percantage);
                            Utils.sendHandleMessage(mBackupHandler, maxcnt, mMediaDataManager.mMediaCurcnt, 40, typeper);
                        }

                        mMediaDataManager.getPhonePhotoList();

                        if(mediatype.equals(MEDIA_TYPE_PHOTO)){
                            ArrayList<MediaBackupInfo> templist = mMediaDataManager.getPhonePhotoList();
                            // The stored cursor identifies the file this response belongs to.
                            // Marking it BackupDone is what makes the next call pick the following
                            // file.
                            templist.get(mMediaDataManager.photoidx).setBRState(MediaBackupInfo.BRState.BackupDone);
                            // cnt is the done count before the increment, so the type count
                            // becomes the new total. Example: with 4 done, cnt is 4, the done
                            // count becomes 5 and mPhotoCount is 5.
                            mPhotoCount = cnt+1;
                            mPhotoUsage = mPhotoUsage + templist.get(mMediaDataManager.photoidx).getSize();
                            mPhotoLastDate = System.currentTimeMillis();
                            mMediaBackupTotalSize = mMediaBackupTotalSize + templist.get(mMediaDataManager.photoidx).getSize();
                        }else if(mediatype.equals(MEDIA_TYPE_VIDEO)) {
                            ArrayList<MediaBackupInfo> templist = mMediaDataManager.getPhoneVideoList();
                            templist.get(mMediaDataManager.videoidx).setBRState(MediaBackupInfo.BRState.BackupDone);
                            mVideoCount = cnt+1;
                            mVideoUsage = mVideoUsage + templist.get(mMediaDataManager.videoidx).getSize();
                            mVideoLastDate = System.currentTimeMillis();
                            mMediaBackupTotalSize = mMediaBackupTotalSize + templist.get(mMediaDataManager.videoidx).getSize();
                        }else if(mediatype.equals(MEDIA_TYPE_MUSIC)) {
                            ArrayList<MediaBackupInfo> templist = mMediaDataManager.getPhoneMusicList();
                            templist.get(mMediaDataManager.musicidx).setBRState(MediaBackupInfo.BRState.BackupDone);
                            mMusicCount = cnt+1;
                            mMusicUsage = mMusicUsage + templist.get(mMediaDataManager.musicidx).getSize();
                            mMusicLastDate = System.currentTimeMillis();
                            mMediaBackupTotalSize = mMediaBackupTotalSize + templist.get(mMediaDataManager.musicidx).getSize();
                        }

                        MediaBackupProcess(groupPosition, infoPosition, mediatype);

                    }
                    else if(getmediaUpCancel() || (code.equals("99999") && (msg != null && msg.equals("USER_CANCEL")))) {

                        // User cancel, from the local flag or the server's "USER_CANCEL". The row
                        // becomes UpCancel and the flag is cleared. The notice counts the file in
                        // progress (done + 1), 43 is posted, and the queue moves on.
                        BackupListInfo info = getBackupListInfo("media", mediatype);
                        info.setWork(false);
                        info.setListState(BackupProcessManager.itemstate.UpCancel);
                        setmediaUpCancel(false);
                        setMediaNotificationString( 8, info.getTitle(), String.valueOf(mMediaDataManager.mMediaCurcnt+1), String.valueOf(maxcnt));
                        Utils.sendHandleMessage(mBackupHandler, 0, 0, 43, mediatype);
                        nextBackupRestoreCheck();
                    }
                    else if(code.equals("40004"))
                    {
                        // Handled like a failed local space check: UpCancel, the capacity notice,
                        // 301 and 43, then the queue moves on.
                        BackupListInfo info = getBackupListInfo("media", mediatype);
                        info.setWork(false);
                        info.setListState(BackupProcessManager.itemstate.UpCancel);
                        setMediaNotificationString( 10, info.getTitle(), String.valueOf(mMediaDataManager.mMediaCurcnt+1), String.valueOf(maxcnt));

                        Utils.sendHandleMessage(mBackupHandler, 0, 0, 301, info.getTitle());
                        Utils.sendHandleMessage(mBackupHandler, 0, 0, 43, mediatype);
                        nextBackupRestoreCheck();
                    }
                    else if(code.equals("99999"))
                    {
                        // Network error on the server side. Wi-Fi preferred but down posts 28 with
                        // the row position and waits. A link that fits the setting, or any mobile
                        // or WiMAX link, gets up to three retries before the row gives up with 41.
                        // No usable link posts 30 and waits.
                        BackupListInfo info = getBackupListInfo("media", mediatype);

                        boolean isWiFiSetting = mSettingManager.isWiFi();
                        boolean isWiFi = false;
                        boolean isMobile = false;
                        boolean isWimax = false;
                        ConnectivityManager mgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

                        NetworkInfo mobile = mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        if(mobile != null)
                            isMobile = mobile.isConnected();

                        NetworkInfo wimax = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
                        if(wimax != null)
                            isWimax = wimax.isConnected();

                        NetworkInfo wifi = mgr.getNetworkInfo(NetTypeWiFi);
                        if(wifi != null)
                            isWiFi = wifi.isConnected();

                        LogUtil.d("isWiFiSetting: "+isWiFiSetting+" isWiFi: "+isWiFi+" isMobile: "+isMobile);

                        if(isWiFiSetting && !isWiFi){
                            info.setWork(false);
                            info.setListState(BackupProcessManager.itemstate.Retrywait);
                            setMediaNotificationString( 9, info.getTitle(), String.valueOf(mMediaDataManager.mMediaCurcnt+1), String.valueOf(maxcnt));

                            Utils.sendHandleMessage(mBackupHandler, groupPosition, infoPosition, 28, mediatype);
                        }
                        else if(isWiFiSetting || (isMobile||isWimax)) {
                            // Retry example: failures at retryCnt 0, 1 and 2 each resend, and the
                            // fourth failure in a row, at 3, gives up. A success in between resets
                            // the count.
                            if(retryCnt < 3){
                                retryCnt++;
                                MediaBackupProcess(groupPosition, infoPosition, mediatype);
                            }else{
                                info.setWork(false);
                                info.setListState(BackupProcessManager.itemstate.Retrywait);
                                setMediaNotificationString( 9, info.getTitle(), String.valueOf(mMediaDataManager.mMediaCurcnt+1), String.valueOf(maxcnt));

                                Utils.sendHandleMessage(mBackupHandler, 0, 0, 41, mediatype);
                                nextBackupRestoreCheck();
                            }
                        }
                        else {
                            info.setWork(false);
                            info.setListState(BackupProcessManager.itemstate.Retrywait);
                            setMediaNotificationString( 9, info.getTitle(), String.valueOf(mMediaDataManager.mMediaCurcnt+1), String.valueOf(maxcnt));

                            Utils.sendHandleMessage(mBackupHandler, groupPosition, infoPosition, 30, mediatype);
                        }


                    }
                    else if(code.equals("20006"))
                    {
                        // On "20006" the request is stored and 48 (MESSAGE_NEED_LOGIN_INFO) is
                        // posted. restartMediaBackup later resends from the stored position,
                        // within the same three-retry budget.
                        if(retryCnt < 3)
                        {
                            // Remember the request so it can be resumed after the handler's retry
                            retryCnt++;
                            mLastGroupPosition = groupPosition;
                            mLastInfoPosition = infoPosition;
                            mLastMediatype = mediatype;
                            Utils.sendHandleMessage(mBackupHandler, 0, 0, 48, mediatype);
                        }
                        else
                        {
                            BackupListInfo info = getBackupListInfo("media", mediatype);
                            info.setWork(false);
                            info.setListState(BackupProcessManager.itemstate.Retrywait);
                            setMediaNotificationString(9, info.getTitle(), String.valueOf(mMediaDataManager.mMediaCurcnt + 1), String.valueOf(maxcnt));

                            Utils.sendHandleMessage(mBackupHandler, 0, 0, 41, mediatype);
                            nextBackupRestoreCheck();
                        }
                    }
                    else {
                        // Any other code retries within the same budget and then gives up with 41.
                        if(retryCnt < 3){
                            retryCnt++;
                            MediaBackupProcess(groupPosition, infoPosition, mediatype);
                        }else{
                            BackupListInfo info = getBackupListInfo("media", mediatype);
                            info.setWork(false);
                            info.setListState(BackupProcessManager.itemstate.Retrywait);
                            setMediaNotificationString( 9, info.getTitle(), String.valueOf(mMediaDataManager.mMediaCurcnt+1), String.valueOf(maxcnt));

                            Utils.sendHandleMessage(mBackupHandler, 0, 0, 41, mediatype);
                            nextBackupRestoreCheck();
                        }


                    }
                }
            }, mBackupHandler, mSettingManager.getImoryID(), filesize, filePath, mediatype, Maxcnt, Curcnt, connNet,
                    mSettingManager.getSessionType(), mSettingManager.getSessionID(), mSettingManager.getUserID(), params);

        }
    }


	/**
	 * One summary line. completeType is a RestoreComplete type constant, and maxCount and count
	 * hold totals such as 40 and 38 for a partly restored media type.
	 */
	public class RestoreCompleteInfo {
		private int completeType;
		private String type;
		private String title;
		private int maxCount;
		private int count;

		public RestoreCompleteInfo(int completeType, String type, String title, int maxCount, int count) {
			this.completeType = completeType;
			this.type = type;
			this.title = title;
			this.maxCount = maxCount;
			this.count = count;
		}

		public int getCompleteType() {
			return completeType;
		}

		public String getType() {
			return type;
		}

		public String getTitle() {
			return title;
		}

		public int getMaxCount() {
			return maxCount;
		}

		public int getCount() {
			return count;
		}
	}

	/**
	 * Restores one cloud file per call and chains through the callback like MediaBackupProcess. It
	 * picks the first Restoreneed file, works out a local target under the internal root or the
	 * external card, and creates its folders. After checking local space, it downloads the file,
	 * cancels the row, or finishes it, keeping one summary record per media type.
	 */
	public void MediaRestoreProcess(final int groupPosition, final int infoPosition, final String mediatype) {
		String downpath = null, filePath = null, fileSize = null;
		// Row position copies used by the network-error prompts in the callback.
		int posi = groupPosition;
		int posi2 = infoPosition;
		boolean isDownloadfile = false;
		boolean isSpaceAvailable = false;

		String Maxcnt = null, Curcnt = null;

		Curcnt = String.valueOf(mMediaDataManager.mMediaCurcnt);
		BackupListInfo info = getBackupListInfo("media", mediatype);

		ArrayList<MediaBackupInfo> templist = mMediaDataManager.getCloudPhotoList();

		if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_PHOTO)) {
			templist = mMediaDataManager.getCloudPhotoList();
			int posi_media = mMediaDataManager.photoidx;
			Maxcnt = String.valueOf(mMediaDataManager.mMPhotoMaxcnt);

		} else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_VIDEO)) {
			templist = mMediaDataManager.getCloudVideoList();
			int posi_media = mMediaDataManager.videoidx;
			Maxcnt = String.valueOf(mMediaDataManager.mMVideoMaxcnt);
		} else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_MUSIC)) {
			templist = mMediaDataManager.getCloudMusicList();
			int posi_media = mMediaDataManager.musicidx;
			Maxcnt = String.valueOf(mMediaDataManager.mMMusicMaxcnt);
		}

		for (int i = 0; i < templist.size(); i++) {
			if (templist.get(i).getBRState() == MediaBackupInfo.BRState.Restoreneed) {
				// Photos and videos download from getDownloadPath; music downloads from
				// getFilePath.
				if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_PHOTO)) {
					downpath = templist.get(i).getDownloadPath();

				} else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_VIDEO)) {
					downpath = templist.get(i).getDownloadPath();

				} else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_MUSIC)) {
					downpath = templist.get(i).getFilePath();

				}
				filePath = getCloudFullPath(templist, i);
				// Restore 경로 처리
				String externalMemoryCard = "\uc678\uc7a5\uba54\ubaa8\ub9ac\uce74\ub4dc";
				// Paths that start with "/" and the escaped label came from an external card. They
				// go back to the card only if a card path is set and the card has room for the
				// file; otherwise they go to internal storage.
				if (filePath.contains(externalMemoryCard)
						&& filePath
						.substring(1, externalMemoryCard.length() + 1).equalsIgnoreCase(externalMemoryCard)) {
					long exdSdCardSize = getextSDcardsize();
					long filesize = templist.get(i).getSize();
					// 외장 SD카드가 있고 용량이 충분하면 외장 SD카드로 복원, 아니면 내장 메모리로 복원

					if ((mextSDCard != null) && (exdSdCardSize >= filesize)) {
						// Stripping the label length plus one removes the leading "/" and the
						// label, so "/<label>/DCIM/a.jpg" becomes "/DCIM/a.jpg" before the card
						// root is put in front.
						filePath = filePath
								.substring(externalMemoryCard.length() + 1);
						String[] temp;
						temp = filePath.split("\\/");
						phonemakedirextSDCard(temp);
						// From Android M on, the app-specific directory from getExternalFilesDirs
						// serves as the card root.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							filePath = mRealExtSdCard + filePath;
						} else {
							filePath = mextSDCard + filePath;
						}
					} else {
						String[] temp;
						temp = filePath.split("\\/");
						phonemakedir(temp);
						filePath = mSDCard + filePath;
					}

				} else {
					String[] temp;
					temp = filePath.split("\\/");
					phonemakedir(temp);
					filePath = mSDCard + filePath;
				}

				fileSize = Long.toString(templist.get(i).getSize());
				isDownloadfile = true;

				LogUtil.d(
						"i: " + i + " downpath:" + downpath + " filePath: " + filePath);
				LogUtil.d("MediaRestoreProcess  -- Utils.getAvailableMemorySize() : "
						+ Utils.getSizeString(Utils
						.getAvailableMemorySize())
						+ "  ::: filesize :" + Utils.getSizeString(templist.get(i).getSize()));
				// Local space must cover the file and still leave more than 524,288,000 bytes (500
				// × 1024 × 1024). Example: 2,147,483,648 bytes free and a 1,717,986,918-byte file
				// leave 429,496,730, so the row is cancelled.
				if (Utils.getAvailableMemorySize() > templist.get(i).getSize()) {

					if (Utils.getAvailableMemorySize() // 다운로드 후에도 500MB 넘게 남아야 복원
							- templist.get(i).getSize()
							> 524288000L)
						isSpaceAvailable = true; 
					
				}
				
				if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_PHOTO)) {
					mMediaDataManager.photoidx = i;
				} else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_VIDEO)) {
					mMediaDataManager.videoidx = i;
				} else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_MUSIC)) {
					mMediaDataManager.musicidx = i;
				}

				break;
			}
		}

		// Nothing is left: the row is Complete, the notice and 41 are posted, and this type's
		// summary records are replaced by one success record with the done count against the max.
		if (!(isDownloadfile)) {
			LogUtil.d("isDownloadfile is false");
			info.setWork(false);
			info.setListState(itemstate.Complete);

			if (Integer.parseInt(Curcnt) > 0)
				setMediaNotificationString(7, info.getTitle(), Curcnt,
						Maxcnt);
			Utils.sendHandleMessage(mBackupHandler, 0, 0, 41,
					mediatype);
			
			if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_PHOTO)) {
				// remove(i--) steps back, so the element shifted into slot i is checked too.
				for (int i = 0; i < mRestoreCompleteInfo.getMediaList().size(); i++) {
					if (((RestoreCompleteInfo) mRestoreCompleteInfo.getMediaList().get(i)).getType()
							.equals(BackupProcessManager.MEDIA_TYPE_PHOTO))
						mRestoreCompleteInfo.getMediaList().remove(i--);
				}
				mRestoreCompleteInfo.addMediaList(0, mediatype,
						mContext.getResources().getString(R.string.backup_media_photo),
						mMediaDataManager.mMPhotoMaxcnt, mMediaDataManager.mMediaCurcnt);
				
			} else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_VIDEO)) {
				for (int i = 0; i < mRestoreCompleteInfo.getMediaList().size(); i++) {
					if (((RestoreCompleteInfo) mRestoreCompleteInfo.getMediaList().get(i)).getType()
							.equals(BackupProcessManager.MEDIA_TYPE_VIDEO))
						mRestoreCompleteInfo.getMediaList().remove(i--);
				}
				mRestoreCompleteInfo.addMediaList(0, mediatype,
						mContext.getResources().getString(R.string.backup_media_video),
						mMediaDataManager.mMVideoMaxcnt, mMediaDataManager.mMediaCurcnt);
				
			} else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_MUSIC)) {
				for (int i = 0; i < mRestoreCompleteInfo.getMediaList().size(); i++) {
					if (((RestoreCompleteInfo) mRestoreCompleteInfo.getMediaList().get(i)).getType()
							.equals(BackupProcessManager.MEDIA_TYPE_MUSIC))
						mRestoreCompleteInfo.getMediaList().remove(i--);
				}
				mRestoreCompleteInfo.addMediaList(0, mediatype,
						mContext.getResources().getString(R.string.backup_media_music),
						mMediaDataManager.mMMusicMaxcnt, mMediaDataManager.mMediaCurcnt);
			}
			nextBackupRestoreCheck();

		} else if (!(isSpaceAvailable)) {
			// No room: the row becomes DownCancel, and 301 and 43 go out with arg1 1 for restore.
			// The summary gets a type-0 record with the counts reached so far.
			LogUtil.d("isSpaceAvailable is false");
			info.setWork(false);
			info.setListState(itemstate.DownCancel);

			setMediaNotificationString(10, info.getTitle(), Curcnt, Maxcnt);
			Utils.sendHandleMessage(mBackupHandler, 1, 0, 301, info.getTitle()); // FLASH_Memory Space Avaialble = False
			Utils.sendHandleMessage(mBackupHandler, 1, 0, 43, mediatype);	// FLASH_Memory Space Avaialble = False
			
			
			
			if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_PHOTO)) {
				for (int i = 0; i < mRestoreCompleteInfo.getMediaList().size(); i++) {
					if (((RestoreCompleteInfo) mRestoreCompleteInfo.getMediaList().get(i)).getType()
							.equals(BackupProcessManager.MEDIA_TYPE_PHOTO))
						mRestoreCompleteInfo.getMediaList().remove(i--);
				}
				mRestoreCompleteInfo.addMediaList(0, mediatype,
						mContext.getResources().getString(R.string.backup_media_photo),
						mMediaDataManager.mMPhotoMaxcnt, mMediaDataManager.mMediaCurcnt);
			} else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_VIDEO)) {
				for (int i = 0; i < mRestoreCompleteInfo.getMediaList().size(); i++) {
					if (((RestoreCompleteInfo) mRestoreCompleteInfo.getMediaList().get(i)).getType()
							.equals(BackupProcessManager.MEDIA_TYPE_VIDEO))
						mRestoreCompleteInfo.getMediaList().remove(i--);
				}
				mRestoreCompleteInfo.addMediaList(0, mediatype,
						mContext.getResources().getString(R.string.backup_media_video),
						mMediaDataManager.mMVideoMaxcnt, mMediaDataManager.mMediaCurcnt);
			} else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_MUSIC)) {
				for (int i = 0; i < mRestoreCompleteInfo.getMediaList().size(); i++) {
					if (((RestoreCompleteInfo) mRestoreCompleteInfo.getMediaList().get(i)).getType()
							.equals(BackupProcessManager.MEDIA_TYPE_MUSIC))
						mRestoreCompleteInfo.getMediaList().remove(i--);
				}
				mRestoreCompleteInfo.addMediaList(0, mediatype,
						mContext.getResources().getString(R.string.backup_media_music),
						mMediaDataManager.mMMusicMaxcnt, mMediaDataManager.mMediaCurcnt);
			}
			nextBackupRestoreCheck();
		} else {
			info.setListState(itemstate.Working);

			// Message 45 goes out before each download.
			Utils.sendHandleMessage(mBackupHandler, 0, 0, 45, null);

			this.mUBoxServerManager.UBoxCloudtoPhone(new ServerManager.UBoxServerInterface() {
				@Override
				public void onResponseData(String code, String msg) {
					LogUtil.d(
							"UBoxCloudtoPhone onResponseData code: " + code
									+ " msg: " + msg);
					
					int maxcnt = 0;
					if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_PHOTO))
						maxcnt = mMediaDataManager.mMPhotoMaxcnt;
					else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_VIDEO))
						maxcnt = mMediaDataManager.mMVideoMaxcnt;
					else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_MUSIC))
						maxcnt = mMediaDataManager.mMMusicMaxcnt;
					
					// Success: a "skip" answer still fills that file's progress. The done count
					// grows, and the file is marked RestoreDone so the next call moves past it;
					// then the chain continues.
					if (code.equals("10000")) { 
						// 성공
						if (msg.equalsIgnoreCase("skip")){
							// 건너뛴 파일은 프로그레스바 100% 처리
							String typenper = mediatype
									+ "/" + String.valueOf(100);
							Utils.sendHandleMessage(mBackupHandler,
									maxcnt, mMediaDataManager.mMediaCurcnt,
									40,
									typenper);

						}
						
						mMediaDataManager.mMediaCurcnt++;
						ArrayList<MediaBackupInfo> templist = mMediaDataManager.getCloudPhotoList();

						if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_PHOTO)) {
							templist = mMediaDataManager.getCloudPhotoList();
							templist.get(mMediaDataManager.photoidx).setBRState(MediaBackupInfo.BRState.RestoreDone);

						} else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_VIDEO)) {
							templist = mMediaDataManager.getCloudVideoList();
							templist.get(mMediaDataManager.videoidx).setBRState(MediaBackupInfo.BRState.RestoreDone);

						} else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_MUSIC)) {
							templist = mMediaDataManager.getCloudMusicList();
							templist.get(mMediaDataManager.musicidx).setBRState(MediaBackupInfo.BRState.RestoreDone);
						}
						MediaRestoreProcess(groupPosition, infoPosition, mediatype);
					}
					else if(code.equals("99999") && msg.equals("USER_CANCEL")){
						// User cancel: the row becomes DownCancel and the download cancel flag is
						// cleared. The notice shows done + 1, 43 is posted, the type's summary is
						// replaced with the counts reached, and the queue moves on.
						BackupProcessManager.BackupListInfo info = getBackupListInfo("media", mediatype);
						info.setWork(false);

						info.setListState(itemstate.DownCancel); // 사용자가 취소

						setmediaDownCancel(false);
						setMediaNotificationString(8,
								info.getTitle(), String.valueOf(mMediaDataManager.mMediaCurcnt + 1), String.valueOf(maxcnt));
						Utils.sendHandleMessage(mBackupHandler, 0, 0, 43, mediatype);
						
						if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_PHOTO)) {
							for (int i = 0; i < mRestoreCompleteInfo.getMediaList().size(); i++) {
								if (((RestoreCompleteInfo) mRestoreCompleteInfo.getMediaList().get(i)).getType().equals(BackupProcessManager.MEDIA_TYPE_PHOTO))
									mRestoreCompleteInfo.getMediaList().remove(i--);
							}
							mRestoreCompleteInfo.addMediaList(0, mediatype,
									mContext.getResources().getString(R.string.backup_media_photo),
									mMediaDataManager.mMPhotoMaxcnt, mMediaDataManager.mMediaCurcnt);
							} 
						else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_VIDEO)) {
							for (int i = 0; i < mRestoreCompleteInfo.getMediaList().size(); i++) {
								if (((RestoreCompleteInfo) mRestoreCompleteInfo.getMediaList().get(i)).getType().equals(BackupProcessManager.MEDIA_TYPE_VIDEO))
									mRestoreCompleteInfo.getMediaList().remove(i--);
							}
							mRestoreCompleteInfo.addMediaList(0, mediatype,
									mContext.getResources().getString(R.string.backup_media_video),
									mMediaDataManager.mMVideoMaxcnt, mMediaDataManager.mMediaCurcnt);
							} 
						else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_MUSIC)) {
							for (int i = 0; i < mRestoreCompleteInfo.getMediaList().size(); i++) {
								if (((RestoreCompleteInfo) mRestoreCompleteInfo.getMediaList().get(i)).getType().equals(BackupProcessManager.MEDIA_TYPE_MUSIC))
									mRestoreCompleteInfo.getMediaList().remove(i--);
							}
							mRestoreCompleteInfo.addMediaList(0, mediatype,
									mContext.getResources().getString(R.string.backup_media_music),
									mMediaDataManager.mMMusicMaxcnt, mMediaDataManager.mMediaCurcnt);
						}
						nextBackupRestoreCheck();
					}// ERROR_SERVER && USER_CANCEL
					else if(code.equals("99999") && msg.equals("download_path_error")){

						// A bad download path skips only that file. It is marked UnknownError and
						// counted, and the chain continues. The row's UnknownError is replaced by
						// Working if another file is found.
						BackupProcessManager.BackupListInfo info = getBackupListInfo("media", mediatype);
						info.setWork(false);

						info.setListState(itemstate.UnKnownError); // 그 외 에러

						mMediaDataManager.mMediaCurcnt++;
						ArrayList<MediaBackupInfo> templist = mMediaDataManager.getCloudPhotoList();

						if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_PHOTO)) {
							templist = mMediaDataManager.getCloudPhotoList();
							templist.get(mMediaDataManager.photoidx).setBRState(MediaBackupInfo.BRState.UnknownError);

						} else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_VIDEO)) {
							templist = mMediaDataManager.getCloudVideoList();
							templist.get(mMediaDataManager.videoidx).setBRState(MediaBackupInfo.BRState.UnknownError);

						} else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_MUSIC)) {
							templist = mMediaDataManager.getCloudMusicList();
							templist.get(mMediaDataManager.musicidx).setBRState(MediaBackupInfo.BRState.UnknownError);
						}
						MediaRestoreProcess(groupPosition, infoPosition, mediatype);

					}//ERROR_SERVER && download path error
					else if (code.equals("99999")) { // 그 외 에러
						// Other server errors mark the row Retrywait. When the preferred link is
						// missing, 28 or 30 is posted with the row position, one server-error (4)
						// summary record is kept for the type, and the queue waits. With a usable
						// link the row gives up with 41 and the queue moves on.
						BackupProcessManager.BackupListInfo info = getBackupListInfo("media", mediatype);
						info.setWork(false);

						info.setListState(itemstate.Retrywait); // 네트워크 에러

						setMediaNotificationString(9,
								info.getTitle(), String.valueOf(mMediaDataManager.mMediaCurcnt + 1), String.valueOf(maxcnt));
						///////////////////////////////네트워크 에러 처리//////////////////////////////////////////////////
						boolean isWiFiSetting = mSettingManager.isWiFi();
						boolean isWiFi = false, isMobile = false, isWimax = false;
						ConnectivityManager mgr = (ConnectivityManager) mContext
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo mobile = mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
						if (mobile != null)
							isMobile = mobile.isConnected();
						NetworkInfo wimax = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
						if (wimax != null)
							isWimax = wimax.isConnected();
						NetworkInfo wifi = mgr.getNetworkInfo(NetTypeWiFi);
								if (wifi != null)
									isWiFi = wifi.isConnected();
								LogUtil.d("isWiFiSetting: " + isWiFiSetting
										+ " isWiFi: " + isWiFi + " isMobile: " + isMobile);

								String tempTitle = null;
								if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_PHOTO))
									tempTitle = mContext.getResources().getString(
											R.string.backup_media_photo);
								else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_VIDEO))
									tempTitle = mContext.getResources().getString(
											R.string.backup_media_video);
								else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_MUSIC))
									tempTitle = mContext.getResources().getString(
											R.string.backup_media_music);
								// Wi-Fi로 설정함. 무선이 아니라면 대기 상태로 가야함
								if (isWiFiSetting && !isWiFi) {
									Utils.sendHandleMessage(mBackupHandler, posi, posi2, 28, mediatype);
									// Only earlier server-error records of this type are removed,
									// so repeated failures leave a single one.
									for (int i = 0; (mRestoreCompleteInfo != null)
											&& (i < mRestoreCompleteInfo.getMediaList().size()); i++) {
										if (((RestoreCompleteInfo) mRestoreCompleteInfo.getMediaList().get(i)).getType()
												.equals(mediatype)
												&& (((RestoreCompleteInfo) mRestoreCompleteInfo.getMediaList().get(i))
														.getCompleteType() == 4))
											mRestoreCompleteInfo.getMediaList().remove(i--);
									}
									mRestoreCompleteInfo.addMediaList(4, mediatype, tempTitle, 0, 0);
								} // Wi-Fi로 설정함. 무선이 아니라면 대기 상태로 가야함
								// Mobile Data로 설정 상태이나 마땅한게 없으면 대기 상태로 가야함
								else if (!isWiFiSetting && !isMobile && !isWimax) {
									Utils.sendHandleMessage(mBackupHandler, posi, posi2, 30, mediatype);
									for (int i = 0; (mRestoreCompleteInfo != null)
											&& (i < mRestoreCompleteInfo.getMediaList().size()); i++) {
										if (((RestoreCompleteInfo) mRestoreCompleteInfo.getMediaList().get(i)).getType()
												.equals(mediatype)
												&& (((RestoreCompleteInfo) mRestoreCompleteInfo.getMediaList().get(i))
														.getCompleteType() == 4))
											mRestoreCompleteInfo.getMediaList().remove(i--);
									}
									mRestoreCompleteInfo.addMediaList(4, mediatype, tempTitle, 0, 0);
								} else {
									Utils.sendHandleMessage(mBackupHandler, 0, 0, 41, mediatype);
									nextBackupRestoreCheck();
								}
						///////////////////////////////네트워크 에러 처리//////////////////////////////////////////////////
					}//else if (code.equals(manager.ERROR_SERVER)) { // 그 외 에러
					else {
						// Any other code gives up the row without retrying.
						BackupProcessManager.BackupListInfo info = getBackupListInfo("media", mediatype);
						info.setWork(false);
						info.setListState(itemstate.Retrywait);
						setMediaNotificationString(9,
								info.getTitle(), String.valueOf(mMediaDataManager.mMediaCurcnt + 1), String.valueOf(maxcnt));
						Utils.sendHandleMessage(mBackupHandler, 0, 0, 41, mediatype);
						nextBackupRestoreCheck();
					}
				}// public void onResponseData(String code, String msg) {
			}//uboxserverinterface
			, mBackupHandler, downpath, filePath, mediatype, Maxcnt, Curcnt, fileSize);
			
		}//else  // isSpaceAvailable is true
	}// MediaRestoreProcess
    
   
   /**
    * Creates each missing parent folder under the internal root. The last element, the file name,
    * is skipped, and the empty element from the leading "/" is ignored. Example:
    * "/DCIM/Trip/a.jpg" creates root/DCIM and then root/DCIM/Trip, one level at a time with mkdir.
    */
   private void phonemakedir(String[] array){
       File file;
       String SDCardPathtemp=mSDCard;
       for(int i=0;i<(array.length-1);i++){
           if(array[i].isEmpty()==false){
               SDCardPathtemp=SDCardPathtemp+"/"+array[i];
               file=new File(SDCardPathtemp);
               if(file.exists()==false){
                   file.mkdir();
               }
           }
       }
   }
	
	/**
	 * Same as phonemakedir, but under the card root: mRealExtSdCard from API 23 on, mextSDCard
	 * before that.
	 */
	private void phonemakedirextSDCard(String[] array){
          File file;
			String SDCardPathtemp=null;
			// 마쉬멜로우 이상.
			if (Build.VERSION.SDK_INT >= 23) {
				SDCardPathtemp = mRealExtSdCard;
			} else {
				SDCardPathtemp = mextSDCard;
 
			}		
          for(int i=0;i<(array.length-1);i++){
              if(array[i].isEmpty()==false){
                  SDCardPathtemp=SDCardPathtemp+"/"+array[i];
                  file=new File(SDCardPathtemp);
                  if(file.exists()==false){
                      file.mkdir();
                  }
              }
          }
	}
	
	/**
	 * Sets the state of the first media row of the type; an unknown type changes nothing.
	 */
	public void setListStateMediaType(String Mediatype,itemstate state){
		BackupListGroup gr=getBackupListGroup("media");
		for(int i=0;i<gr.getListData().size();i++){
			if(gr.getListData().get(i).getType().equals(Mediatype)){
				gr.getListData().get(i).setListState(state);
				break;
			}
		}
		
	}
	
	/**
	 * Resets every media row's state to None without touching the work flags.
	 */
	public void resetListStateMediaType(){
		BackupListGroup gr=getBackupListGroup("media");
		for(int i=0;i<gr.getListData().size();i++){
		gr.getListData().get(i).setListState(itemstate.None);
	}
	}
	/**
	 * Also returns None when no row has the type.
	 */
	public itemstate getListStateMediaType(String Mediatype){
		BackupListGroup gr=getBackupListGroup("media");
		itemstate state=itemstate.None;
		for(int i=0;i<gr.getListData().size();i++){
			if(gr.getListData().get(i).getType().equals(Mediatype)){
				state= (gr.getListData().get(i).getListState());
				break;
			}
		}
		return state;
	}
	
	public boolean isProcessAppWorking(){
		boolean isworking=false;
		if(mAppWorkingState==itemstate.Working){
			isworking=true;
		}
		return isworking;
	}
	/**
	 * Reads the rows' states rather than mMediaWorkingState, so the answer follows whatever state
	 * the rows hold.
	 */
	public boolean isProcessMediaWorking(){
		boolean isworking=false;
		BackupListGroup gr=getBackupListGroup("media");
		for(int i=0;i<gr.getListData().size();i++){
			if(gr.getListData().get(i).getListState()==itemstate.Working){
				isworking=true;
				break;
			}
		}
		return isworking;
	}
    /**
     * Same scan as isProcessMediaWorking, but looking for Waiting.
     */
    public boolean isProcessMediaWaiting(){
        boolean isworking=false;
        BackupListGroup gr=getBackupListGroup("media");
        for(int i=0;i<gr.getListData().size();i++){
            if(gr.getListData().get(i).getListState()==itemstate.Waiting){
                isworking=true;
                break;
            }
        }
        return isworking;
    }
    
    /**
     * These delegate to NetworkManager's static flags. MediaBackupProcess reads the upload flag in
     * its callback, and the cancel branches clear the flags.
     */
    public void setmediaDownCancel(boolean itmp){
        NetworkManager.setmediaDownCancel(itmp);
    }
    public void setmediaUpCancel(boolean itmp){
        NetworkManager.setmediaUpCancel(itmp);
    }
    public boolean getmediaUpCancel(){
        return NetworkManager.getmediaUpCancel();
    }

	/**
	 * Static, so it changes paths for every instance: getPhoneFullPath, getextSDcardsize and the
	 * restore target all use it. null means no external card.
	 */
	public void setMntSDCardPath(String url){
		mextSDCard=url;
	}
	public String getMntSDCardPath(){
		return mextSDCard;
	}
	/**
	 * Free bytes on the external card, or 0 with no card path. The block count is widened to long
	 * before multiplying; for example, 1,000,000 blocks of 4,096 bytes give 4,096,000,000, beyond
	 * the int range.
	 */
	public long getextSDcardsize(){
		long blocksize=0;
        long freeBlocks=0;
        long freespace=0;
		if(mextSDCard!=null){
			StatFs stat=new StatFs(mextSDCard);
			blocksize=stat.getBlockSize();

			freeBlocks = (long)stat.getAvailableBlocks();
			freespace=freeBlocks*blocksize;
		}
		return freespace;
	}
    /**
     * Files that no longer exist on the phone are marked done so they are not uploaded. The needed
     * sizes are then recomputed for all three types.
     */
    public void checkExistAllBackupListFile(){
        ArrayList<MediaBackupInfo> list=null;
        list=mMediaDataManager.getPhonePhotoList();
		checkExistBakuplist(list);
		mMediaDataManager.setBackupNeedPhotoSize();

		list=mMediaDataManager.getPhoneVideoList();
		checkExistBakuplist(list);
		mMediaDataManager.setBackupNeedVideoSize();

		list=mMediaDataManager.getPhoneMusicList();
		checkExistBakuplist(list);
		mMediaDataManager.setBackupNeedMusicSize();
    }
    /**
     * Only files missing from disk change state; existing files keep theirs. A null or empty list
     * is left alone.
     */
    public void checkExistBakuplist(ArrayList<MediaBackupInfo> list){
		File file=null;
		if(list!=null&&list.size()>0){
			for(int i=0;i<list.size();i++){
				file=new File(list.get(i).getFullPath());
                if(file==null){
                    list.get(i).setBRState(MediaBackupInfo.BRState.BackupDone);
                }else{
                    if(file.exists()==false){
                        list.get(i).setBRState(MediaBackupInfo.BRState.BackupDone);
                    }
                }
			}
		}
    }
	/**
	 * True only during a restore while the device process works.
	 */
	public boolean isWorkingDataRestore(){
		boolean bRet=false;
		if(mWorkType==1){
			bRet= mDeviceInfoProcessManager.isWorking();
		}
		return bRet;
	}
	/**
	 * Resends the media upload stored at the last "20006" answer. It does nothing during a restore
	 * or before any such answer.
	 */
	public void restartMediaBackup(){
		if(mWorkType!=0){
            return;
        }
        if(mLastMediatype==null){
            return;
        }
        MediaBackupProcess(mLastGroupPosition,mLastInfoPosition,mLastMediatype);
	}
	
	
	public boolean getIsLogOutUbox(){
		return mIsLogOutUbox;
	}
	public void setIsLogOutUbox(boolean isLogOutUbox){
		mIsLogOutUbox = isLogOutUbox;
	}

	/**
	 * Clears every stream flag and the all-run flag, then resets media rows, cancels the device
	 * uris and resets app tasks. Unlike the stop paths, it posts no messages and does not advance
	 * the queue.
	 */
	public void cancelAllBackupRestore(){

		misAppsAllworking = false;
		if(mAppWorkingState==itemstate.Working){
			mAppWorkingState = itemstate.Complete;
		}
        isProcessWorking=false;
		misMediaAllworking = false;
		setAllWorking(false);
        mMediaWorkingState=itemstate.None;
		initMedia();
		initData();
		initApp();
	}

	/**
	 * Active media rows (Working, Waiting, Retrywait) go back to None, and finished rows keep
	 * their state. Exceptions are printed and swallowed.
	 */
	public void initMedia(){
		try{
        BackupListGroup group=getBackupListGroup("media");
		BackupListInfo info = null;
        
        for(int i=0;i<group.getListData().size();i++){
            info=group.getListData().get(i);
            info.setWork(false);
			if (info.getListState() == itemstate.Working || info.getListState() == itemstate.Waiting|| info.getListState() == itemstate.Retrywait) {
				info.setListState(itemstate.None);
			}
        }
		}catch (Exception e) {
		e.printStackTrace();
	}
		misMediaAllworking = false;
	}

	/**
	 * Unflags and cancels the five device uris. Unlike allDataCancel, it records no synthetic
	 * completion.
	 */
	public void initData(){
        ArrayList<String> mListItems = new ArrayList<String>();
		mListItems.add("BRS_CONTACT");
		mListItems.add("BRS_CALL_HISTORY");
		mListItems.add("BRS_MESSAGE");
		mListItems.add("BRS_CALENDAR");
		mListItems.add("BRS_WEBBOOKMARK");

		String uri;
		for(int i=0;i<mListItems.size();i++){
			uri=mListItems.get(i);
			BackupListInfo info = getBackupListInfoAboutUri(uri);
			info.setWork(false);
			getLayerState(uri);
			mDeviceInfoProcessManager.cancel(uri);
		}
	}
	/**
	 * Flagged app tasks go back to status none, and every app row and the stream state go back to
	 * None.
	 */
	public void initApp(){
		AppDataManager appMgr=AppDataManager.getInstance(mContext);
		List<AppBackupInfo> list = appMgr.getAppWorkList();
		AppBackupInfo workitem;
		for(int i=0;i<list.size();i++){
			workitem=list.get(i);
			 if(workitem.isWork())
	                {
	                    workitem.setWork(false);
	                    workitem.setStatus(AppBackupInfo.APP_PROCESS_STATUS.none);
	                }
		}
        BackupListGroup appGroup=getBackupListGroup("app");
		appGroup.setWork(false);
        for(int i=0;i<appGroup.getListData().size();i++){
            appGroup.getListData().get(i).setWork(false);
            appGroup.getListData().get(i).setListState(itemstate.None);
        }
		misAppsAllworking = false;
		mAppWorkingState = itemstate.None;
		
	}
	/**
	 * Collects outcome records for data, media and app items in three lists. The constants are the
	 * completeType values written throughout the manager.
	 */
	public class RestoreComplete {
		public static final int RESTORE_COMPLETE_TYPE_SUCCESS = 0;
		public static final int RESTORE_COMPLETE_TYPE_CANCEL = 1;
		public static final int RESTORE_COMPLETE_TYPE_NONE = 2;
		public static final int RESTORE_COMPLETE_TYPE_NOT_SUPPORTED = 3;
		public static final int RESTORE_COMPLETE_TYPE_SERVER_ERROR = 4;
		public static final int RESTORE_COMPLETE_TYPE_AUTH_ERROR = 5;
		public static final int RESTORE_COMPLETE_TYPE_INSTALL_ERROR = 6;
		public static final int MESSAGE_DESCRIPTION_UPLUS_INSTALL_FAIL = 7;
		
		public static final int RESTORE_COMPLETE_TYPE_HAVE_NOT_DATA = 8;
		
		private List<RestoreCompleteInfo> mDataList;
		private List<RestoreCompleteInfo> mMediaList;
		private List<RestoreCompleteAppInfo> mAppList;
		
		public RestoreComplete() {
			mDataList = new ArrayList<RestoreCompleteInfo>();
			mMediaList = new ArrayList<RestoreCompleteInfo>();
			mAppList = new ArrayList<RestoreCompleteAppInfo>();
		}
		
		/**
		 * removeAll with the list itself as argument empties it.
		 */
		public void removeAllListData() {
			mDataList.removeAll(mDataList);
			mMediaList.removeAll(mMediaList);
			mAppList.removeAll(mAppList);
			
		}
		
		public void addDataList(int completeType, String type, String title, int maxCnt, int count) {
			mDataList.add(new RestoreCompleteInfo(completeType, type, title, maxCnt, count));
		}
		
		/**
		 * Shortcut for a type-1 (cancel) data record with zero counts.
		 */
		public void cancelDataList(String type,String title){
			mDataList.add(new RestoreCompleteInfo(RESTORE_COMPLETE_TYPE_CANCEL, type, title, 0,0));
		}
		
		public void addMediaList(int completeType, String type, String title, int maxCnt, int count) {
			mMediaList.add(new RestoreCompleteInfo(completeType, type, title, maxCnt, count));
		}
		
		public void addAppList(int completeType, String title) {
			mAppList.add(new RestoreCompleteAppInfo(completeType, title));
		}
		
		public List<RestoreCompleteInfo> getDataList() {
			return mDataList;
		}

		public List<RestoreCompleteInfo> getMediaList() {
			return mMediaList;
		}
		
		public List<RestoreCompleteAppInfo> getAppList() {
			return mAppList;
		}
		

	}
	
	/**
	 * App outcome: a completeType plus the app name.
	 */
	public class RestoreCompleteAppInfo {
		private String title;
		private int completeType;
		
		public RestoreCompleteAppInfo(int type, String title) {
			this.completeType = type;
			this.title = title;
		}
		
		public int getCompleteType() {
			return completeType;
		}
		
		public String getTitle() {
			return title;
		}
		
	}



	/**
	 * UI row for one item. isWork is the queue flag the scans look for, mListItemState the
	 * displayed state, and dataInfo the task or file record being processed. isDeleted is passed
	 * on to startRestore.
	 */
	public class BackupListInfo {
		private View view;
		private boolean isDeleted;
		private String groupType;
		private String type;
		private String filePath;
		private String title;
		private String uri;
		private boolean isSupported;
		private boolean isBDisable;
		private boolean isRDisable;
		private boolean isWork;
		private itemstate mListItemState;
		private DataInfo dataInfo;
		private int pos;

		/**
		 * Rows start unsupported and unflagged, and their list state stays null until first set.
		 */
		public BackupListInfo(String groupType, String title, String type){
			this.groupType = groupType;
			this.type = type;
			this.title = title;
			isSupported = false;
			isWork = false;
		}
		public void setListState(itemstate state){
			mListItemState=state;
		}
		public itemstate getListState(){
			return mListItemState;
		}

		public void setRestoreFilePath(String path){
			filePath = path;
		}
		public String getRestoreFilePath(){
			return filePath;
		}

		public void setUri(String uri){
			this.uri = uri;
		}
		public String getUri(){
			return uri;
		}

		public String getGroupType(){
			return groupType;
		}
		public String getType(){
			return type;
		}
		public String getTitle(){
			return title;
		}

		public boolean isSupported(){
			return isSupported;
		}

		public void setSupported(boolean isSupported){
			this.isSupported = isSupported;
		}
		public boolean isBDisable(){
			return isBDisable;
		}

		public void setBDisable(boolean isDisable){
			isBDisable = isDisable;
		}
		public boolean isRDisable(){
			return isRDisable;
		}

		public void setRDisable(boolean isDisable){
			isRDisable = isDisable;
		}

		public boolean isWork(){
			return isWork;
		}

		/**
		 * Flagging forces Working, while unflagging leaves the state alone, so callers that unflag
		 * must set the final state themselves.
		 */
		public void setWork(boolean isWork){
			this.isWork = isWork;
			if(isWork)
				mListItemState = itemstate.Working;
		}

		public View getView(){
			return view;
		}
		public boolean isDeleted(){
			return isDeleted;
		}
		public void setDeleted(boolean isDeleted){
			this.isDeleted=isDeleted;
		}

		public void setView(View view){
			this.view = view;
		}

		public DataInfo getDataInfo(){
			return dataInfo;
		}

		public void setDataInfo(DataInfo data){
			dataInfo = data;
		}
		public int getPos(){
			return pos;
		}
		public void setPos(int Position){
			pos= Position;
		}
	}

	/**
	 * Group of rows of one type. isWork asks checkWorkFromAllButton to expand every row, and
	 * isComplete guards the one-time group completion message.
	 */
	public class BackupListGroup {
		private itemstate groupState;

		private String type;
		private String title;

		private ArrayList<BackupListInfo> listData;

		private boolean isWork;
		private boolean isComplete;

		public BackupListGroup(String type, String title, ArrayList<BackupListInfo> data){
			this.type = type;
			this.title = title;
			listData = data;

			isWork = false;
			// Because groups start complete, no 21 fires until checkWorkFromAllButton resets the
			// flag.
			isComplete = true;
		}
		public void setGroupState(itemstate state){
			groupState = state;
		}
		public itemstate getGroupState(){
			return groupState;
		}
		public String getType(){
			return type;
		}

		public String getTitle(){
			return title;
		}

		public ArrayList<BackupListInfo> getListData(){
			return listData;
		}

		public boolean isWork(){
			return isWork;
		}

		public void setWork(boolean isWork){
			this.isWork = isWork;
		}

		public boolean isComplete(){
			return isComplete;
		}

		public void setComplete(boolean isComplete){
			this.isComplete = isComplete;
		}

		/**
		 * Returns the first row of the type, or null.
		 */
		public BackupListInfo getBackupInfo(String type){
			BackupListInfo returnData = null;
			for(int i = 0; i < listData.size(); i++)	{
				BackupListInfo data = listData.get(i);
				if(data.getType().equals(type))	{
					returnData = data;
					break;
				}
			}
			return returnData;
		}

        /**
         * Resets every row's state to None and leaves the work flags as they are.
         */
        public void setIsCancelReset(){
            for(int i=0;i<listData.size();i++){
                listData.get(i).setListState(itemstate.None);
            }
        }



	}



	/**
	 * Only ACTION_PACKAGE_ADDED for the working app's package changes state. It marks the current
	 * working item as complete,
	 * posts message 12 to the backup handler and records a success. The other package actions are
	 * only logged.
	 */
	private class ApkInstallReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("============ getAction : " + intent.getAction());
			if(intent == null) {
				return;
			}

            // The package name is the scheme-specific part of the "package:" URI; for example,
            // "package:com.example.app" gives "com.example.app".
            String packageName = intent.getData().getSchemeSpecificPart();

			// install
			if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(intent.getAction()) && isWorkingAppPackage(packageName)) {
				// Only an added package matching the working app counts. Message 12 is posted, and
				// the task is marked complete with a success notice and a summary record. The
				// receiver does not advance the queue.
				bIsApkInstallComplete = true;
				LogUtil.d("============ onReceive() ACTION_PACKAGE_ADDED");
				LogUtil.d("============ packageName : " + packageName);
				LogUtil.d("============ mWorkingBackupInfo : " + mWorkingBackupInfo);
				Utils.sendHandleMessage(mBackupHandler, 0, 0, 12, 0);
				
				if(mWorkingBackupInfo != null) {
					DataInfo info = mWorkingBackupInfo.getDataInfo();
					if (info != null) {
						AppBackupInfo info1 = (AppBackupInfo) info;
						LogUtil.d("============ dataInfo.getName : " + info1.getPackageName());
                        info1.setStatus(AppBackupInfo.APP_PROCESS_STATUS.complete);
						setNotificationString(1,mAppName);
					
					
						info = mWorkingBackupInfo.getDataInfo();

						if (info != null) {
							if (info.getDataType() == DataInfo.DATA_INFO_TYPE.App) {
	                            info1.setStatus(AppBackupInfo.APP_PROCESS_STATUS.complete);

								mRestoreCompleteInfo.addAppList(RestoreComplete.RESTORE_COMPLETE_TYPE_SUCCESS, info1.getName());

							}
						}
					}
				}

			}
			// update
			else if (Intent.ACTION_PACKAGE_CHANGED.equalsIgnoreCase(intent.getAction())) {
				LogUtil.d("============ onReceive() ACTION_PACKAGE_CHANGED");
			}
			// delete data
			else if (Intent.ACTION_PACKAGE_DATA_CLEARED.equalsIgnoreCase(intent.getAction())) {
				LogUtil.d("============ onReceive() ACTION_PACKAGE_DATA_CLEARED");
			}
			else if (Intent.ACTION_PACKAGE_INSTALL.equalsIgnoreCase(intent.getAction())) {
				LogUtil.d("============ onReceive() ACTION_PACKAGE_INSTALL");
			}
			else if (Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(intent.getAction())) {
				LogUtil.d("============ onReceive() ACTION_PACKAGE_REMOVED");
                
			}
			else if (Intent.ACTION_PACKAGE_REPLACED.equalsIgnoreCase(intent.getAction())) {
				LogUtil.d("============ onReceive() ACTION_PACKAGE_REPLACED");
			}
			else if (Intent.ACTION_PACKAGE_RESTARTED.equalsIgnoreCase(intent.getAction())) {
				LogUtil.d("============ onReceive() ACTION_PACKAGE_RESTARTED");
			}

		}
	}
	/**
	 * Receives the install-result broadcast registered when the telecom code is "0001". Result 807
	 * marks the working task complete and posts 14, the completion notice and a success record.
	 * Any other result marks error_install and posts the pprocess-11 notice, 15 and an
	 * install-error (6) record. The queue is not advanced here.
	 */
	public class UplusInstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
    			if(intent == null) {
    				return;
    			}
    
    			if("android.lgt.intent.event.INSTALL_RESULT".equalsIgnoreCase(intent.getAction()))
    			{
    				// A missing extra reads as 0 and lands in the failure branch.
    				int result = intent.getIntExtra("INSTALL_RESULT", 0);
    				
    				Log.d("Test", "[UplusInstallReceiver] result : "+result);
    				Log.d("Test", "[UplusInstallReceiver] path : "+intent.getStringExtra("PATH"));
    				Log.d("Test", "[UplusInstallReceiver] packagename : "+intent.getStringExtra("PACKAGENAME"));
    				
    				// 807 is the install success result code
    				if(result == 807)
    				{
    					if(getWorkingBackupInfo() != null) {
    						AppBackupInfo info = (AppBackupInfo)getWorkingBackupInfo().getDataInfo();
    						
    						if (info != null) {
                                info.setStatus(AppBackupInfo.APP_PROCESS_STATUS.complete);
    						}
    						
    					}
    					Utils.sendHandleMessage(mBackupHandler, 0, 0, 14, 0);
    					setNotificationString(1,mAppName);
    					Log.e("TEST", "UplusInstallReceiver");
    					Log.e("TEST", "isAllWorking : " + isAllWorking);
    					

    					
    					if(mWorkingBackupInfo != null) {
    						if (mWorkingBackupInfo.getDataInfo() != null) {
    							DataInfo info = mWorkingBackupInfo.getDataInfo();

    							if (info != null) {
    								if (info.getDataType() == DataInfo.DATA_INFO_TYPE.App) {
    									Log.e("TEST", "RestoreComplete.RESTORE_COMPLETE_TYPE_SUCCESS");
    									AppBackupInfo dataInfo = (AppBackupInfo) info;

    									mRestoreCompleteInfo.addAppList(RestoreComplete.RESTORE_COMPLETE_TYPE_SUCCESS, dataInfo.getName());

    								}
    							}
    						}
    					}
    				}
    				else
    				{
    					if(getWorkingBackupInfo() != null) {
    						AppBackupInfo info = (AppBackupInfo)getWorkingBackupInfo().getDataInfo();
    						
    						if (info != null) {
                                info.setStatus(AppBackupInfo.APP_PROCESS_STATUS.error_install);
    						}
    						
    					}
    					setNotificationString(11,mAppName);
    					Utils.sendHandleMessage(mBackupHandler, 0, 0, 15, 0);

    					if(mWorkingBackupInfo != null) {
    						if (mWorkingBackupInfo.getDataInfo() != null) {
    							DataInfo info = mWorkingBackupInfo.getDataInfo();

    							if (info != null) {
    								if (info.getDataType() == DataInfo.DATA_INFO_TYPE.App) {
    									AppBackupInfo dataInfo = (AppBackupInfo) info;
    									mRestoreCompleteInfo.addAppList(RestoreComplete.RESTORE_COMPLETE_TYPE_INSTALL_ERROR, dataInfo.getName());
    								}
    							}
    						}
    					}
    				}
    			}
        }
    }
	
	/**
	 * Relays every message from the manager to the UI handler with its what, arg1, arg2 and obj
	 * unchanged.
	 */
	public class BackupProcessHandler extends Handler {
		/**
		 * The numbers posted throughout this class are literals, and these names give them meaning
		 * on the receiving side: e.g. 28 is MESSAGE_DISCONNECTED_WIFI and 41 is
		 * MESSAGE_MEDIA_BACKUP_COMPLETE.
		 */
		public static final int MESSAGE_PROGRESS_DEVICE = 1;
		public static final int MESSAGE_PROGRESS_SERVER = 2;
		public static final int MESSAGE_FILE_SIZE = 3;
		public static final int MESSAGE_WORKING_FAIL = 4;
		public static final int MESSAGE_HAVE_NOT_DATA = 5;
		public static final int MESSAGE_UPLOAD_FAIL = 6;
		public static final int MESSAGE_DOWNLOAD_FAIL = 7;
		public static final int MESSAGE_MEDIA_FILE_SIZE = 8;
		public static final int MESSAGE_PROGRESS_FILE_DELETE = 9;
		public static final int MESSAGE_BACKUP_APP_COMPLETE = 10;
		public static final int MESSAGE_RESTORE_APP_COMPLETE = 11;
		public static final int MESSAGE_RESTORE_APP_GOOGLEINSTALLER_COMPLETE = 12;
		public static final int MESSAGE_RESTORE_APP_GOOGLEINSTALLER_FAIL = 13;
		public static final int MESSAGE_RESTORE_APP_UPLUSINSTALLER_COMPLETE = 14;
		public static final int MESSAGE_RESTORE_APP_UPLUSINSTALLER_FAIL = 15;
		public static final int MESSAGE_DESCRIPTION_ACCOUNT_FAIL = 16;
		public static final int MESSAGE_DESCRIPTION_UPLUS_INSTALL_FAIL = 17;
		public static final int MESSAGE_REGULAR_BACKUP_COMPLETE = 18;
		public static final int MESSAGE_MEDIA_FILE_COUNT = 19;
		public static final int MESSAGE_MEDIA_FILE_LAST_TIME = 20;
		public static final int MESSAGE_GROUP_WORK_COMPLETE = 21;
		public static final int MESSAGE_ALL_WORK_COMPLETE = 22;
		public static final int MESSAGE_WORKING_CANCEL = 23;
		public static final int MESSAGE_PROGRESS_MEDIA_COUNT_TITLE = 25;
		public static final int MESSAGE_WORKING_CANCEL_DISABLE = 26;
		public static final int MESSAGE_NEXT_IS_NOT = 27;
		public static final int MESSAGE_DISCONNECTED_WIFI = 28;
		public static final int MESSAGE_DISCONNECTED_WIFI_CANCEL = 29;
		public static final int MESSAGE_DISCONNECTED_MOBILE = 30;
		public static final int MESSAGE_APP_DESCRIPTION = 31;
		public static final int MESSAGE_APP_FILE_NOT_FOUND = 32;
		
		public static final int MESSAGE_MEDIA_PROGRESS = 40;
		public static final int MESSAGE_MEDIA_BACKUP_COMPLETE = 41;
		public static final int MESSAGE_MEDIA_RESTORE_COMPLETE = 42;
		public static final int MESSAGE_MEDIA_WORKING_CANCEL = 43;
		public static final int MESSAGE_REFRESH_MEDIA = 44;
		public static final int MESSAGE_NEED_MEDIA_MOUNTED = 45;
		public static final int MESSAGE_REFRESH_CLOUDLIST = 46;
		public static final int MESSAGE_MEDIA_BACKUP_FAIL = 47;
		public static final int MESSAGE_NEED_LOGIN_INFO = 48;
		public static final int MESSAGE_LOGOUT_UBOX = 49;

		/**
		 * These equal the LayerStateInfo state codes the device listener stores, so a message's
		 * what matches getLayerState for the same uri at that moment.
		 */
		public static final int MESSAGE_DATA_STANDBY = 200;
		public static final int MESSAGE_DATA_PROGRESS = 201;
		public static final int MESSAGE_DATA_PROGRESS_FILE_DELETE = 202;
		public static final int MESSAGE_DATA_COMPLETE = 203;
		
		public static final int MESSAGE_TRANSFER_PROGRESS = 205;
		public static final int MESSAGE_TRANSFER_COMPLETE = 206;
		public static final int MESSAGE_DATA_TRANSFER_ALL_COMPLETE = 207;
		
		public static final int MESSAGE_MEDIA_BACKUP_EXCEED_CAPACITY_COMPLETE = 301;
		/**
		 * 300 is a toast message; in the media start paths its arg1 is 0 for backup and 1 for
		 * restore.
		 */
		public static final int MESSAGE_TOAST_POPUP = 300;
		
		// Forwards every message to the UI handler, if one is set
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(mUIHandler!= null) {
			    Utils.sendHandleMessage(mUIHandler, msg.arg1, msg.arg2, msg.what, msg.obj);
			}
		}

	}
}
