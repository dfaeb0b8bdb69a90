package lg.uboxtools.backup.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import com.valdafen.BRService.BackupRestoreManager;
import com.valdafen.BRService.Util.BRSUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lg.uboxtools.R;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.BackupProcessManager;
import lg.uboxtools.backup.data.BackupProcessManager.BackupListGroup;
import lg.uboxtools.backup.data.BackupProcessManager.BackupListInfo;
import lg.uboxtools.backup.data.BackupProcessManager.itemstate;
import lg.uboxtools.backup.data.DeviceDataManager;
import lg.uboxtools.backup.data.info.DeviceBackupInfo;
import lg.uboxtools.backup.data.process.DeviceInfoProcessManager;
import lg.uboxtools.backup.dialog.BackupDialog;
import lg.uboxtools.backup.network.BackupServerManager;
import lg.uboxtools.backup.network.UBoxServerManager;
import lg.uboxtools.docviewer.ui.dialog.LoadingDialog;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class BackupMainActivity  extends  BackupActivity{

    private static Context mContext =  null;

    // progress offset
    private final int PROGRESS_OFFSET = 50;
    /**
     * Battery percentage below which a discharging device shows the low battery warning while a
     * backup or restore is running. The check is strictly less than, so exactly 20 does not warn.
     */
    private final int LOWBATTERYLEVEL = 20;
    private final int PROGRESS_PERCENTAGE = 100;
    private final int PROGRESS_DELETE_OFFSET = 10;
    private final int PROGRESS_SERVER_OFFSET = 10;

    /* Default SMS */
    private boolean isChangedDefaultSms = false;
    private boolean isRegisteredDefailtSms = false;
    private int nDefaultSmsPopupCount = 0;

    private BackupMainListAdapter mListAdapter;
    private ArrayList<String> mFailList  = null;
    private int mDataSupportedCount = 0;

    private UBoxServerManager mUBoxServerManager = null;
    private BackupServerManager mBackupServerManager = null;
    private BackupMainHandler mBackupHandler = null;

    private  BackupProcessManager.BackupListInfo mWorkingInfo = null;

    // const
    private  final  int APPALLBACKUP = 0;
    private  final  int APPBACKUP = 1;

    private BackupDialog backupNoMemoryDialog = null;

    private LoadingDialog mNetworkLoadingBar = null;
    private String mPhotoAlbumNoti = null;
    private String notificationType = null;

    private int mType;

    private boolean isAppBRbutton = false;
    private boolean mAgainBackupGuide = false;
    private boolean mAgainRestoreGuide = false;

    private boolean mIsReplyLoginInfo = false;

    private boolean mIsNeedRestartMediaBackup = false;
    private final int CTN = 1;
    private boolean isCalledInstalledAppListTask = false;

    private boolean backupApp_outofnothing = false;

    private BackupDialog backkeyMessageDialog = null;

    private boolean scanfinished = false;
    public boolean needscan = false;
    private boolean cloudfinished = false;

    public IntentFilter mIntentFilter = null;

    public boolean message_all_work_complete = false;
    public boolean need_media_mounted = false;

    private long mStartTime = 0;
    private long mEndTime = 0;

    private int mWindowFocusChangedCount = 0;

    private int mPhotoCount = 0;
    private int mVideoCount = 0;
    private int mMusicCount = 0;

    private long mPhotoUsage = 0;
    private long mVideoUsage = 0;
    private long mMusicUsage = 0;

    private long mPhotoLastDate = 0;
    private long mVideoLastDate = 0;
    private long mMusicLastDate = 0;

    BackupDialog mBackupLowBettryDialog = null;

    /* data/media SIZE약 500mb 정도 되는 것 같음. */
    private final long RESTORE_MINIMUM_SIZE = 500 * 1024 * 1024;
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes. A data backup is refused when free device memory is
     * below this.
     */
    private final long BACKUP_MINIMUM_SIZE = 100 * 1024 * 1024;

    private final int MOBILE = 0;
    private final int WIFI = 1;

    private int mDataBackupPosition = -1;
    private BackupProcessManager.BackupListGroup mDataBackupGroup = null;
    private View mDataBackupView = null;

    private BackupRestoreManager mBackupRestoreManager = null;
    private String mChangeSmsPackgeName = null;

    /**
     * Stays -1 until a data restore path sets it. The SMS receiver only compares it with
     * DATA_RESTORE, so any other value, including -1, counts as a non-individual restore.
     */
    private int mMessageRestoreType = -1;
    private final int DATA_RESTORE = 0;
    private final int DATA_ALL_RESTORE = 1;
    private final int PHONE_ALL_RESTORE = 2;

    /* For.  기본 SMS 설정 */
    private BroadcastReceiver mDefulatSMSReceiver = null;


    /**
     * The SMS receiver is only created here. Registering it is left to other code, and its
     * callbacks rely on mContext already being set.
     */
    public BackupMainActivity () {
    /* 기본 SMS App 설정창 받는 Receiver */
    mDefulatSMSReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d("mDefulatSMSReceiver action : " + action);
            String packgeName = intent.getStringExtra("packagename");
            LogUtil.d("기본SMS로 설정할 packgeName : " + packgeName);
            // Only the default SMS popup action is handled, and only on KitKat and later. All
            // other actions are logged and ignored.
            if (action.equals( DeviceInfoProcessManager.ACTION_DEFUALT_SMS_POPUP)) {
                LogUtil.d("ACTION_DEFUALT_SMS_POPUP");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // If this app is currently the default SMS app, the default is always handed
                    // back to com.android.mms. The requested package is ignored in that case.
                    if (Utils.getDafaultSmsApp(mContext).equals(mContext.getPackageName())) {
                        //UboxTools가 기본 메시지 앱으로 되어 있으면 mms로 변경하고 끝낸다.
                        setDafaultSmsApp("com.android.mms");
                    } else {
                        // The warning popup is shown only when this app is asked to become the
                        // default and the restore is not an individual data restore. Otherwise the
                        // requested package is applied directly.
                        if (packgeName.equals(BackupMainActivity.this.getPackageName()) && mMessageRestoreType != DATA_RESTORE) {
                            showChangeDefaultSmsWarningPopup(packgeName);
                        } else {
                            setDafaultSmsApp(packgeName);
                        }
                    }
                }
            }
        }
    };
    }

    /* msg.what - 0: 데이터 개별 백업, 1: 데이터 전체 백업, 2: 데이터 전체 복원, 3: 폰 전체 백업 */
    Handler mRegularCancelhandler = new Handler(){
        // msg.what selects the action to resume once regular backups are cancelled. The codes are
        // listed in the comment above the handler.
        @Override
        public void handleMessage(Message msg) {
            LogUtil.d("mRegularCancelhandler mDataBackupPosition : " + mDataBackupPosition);
            if (mDataBackupGroup != null) {
                LogUtil.d("mDataBackupGroup.getTitle : " + mDataBackupGroup.getTitle());
            }
            if (mDataBackupView != null) {
                LogUtil.d("mDataBackupView : " + mDataBackupView);
            }
            // The loading indicator is hidden before any branch runs, so it also closes for
            // unknown what codes.
            showLoading(false);
            if(msg.what == 0) {
                DataBackpupAfterKillRegularBackup();
            }else  if(msg.what == 1) {
                LogUtil.d("mRegularCancelhandler REGULAR_CANCEL_DATA_BACKUP_ALL");

                if(Utils.isDeviceSupported()){
                    mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service", mContext.getResources().getString( R.string.backup),
                            mContext.getResources().getString(R.string.backup_button_name_backup_all_data));
                    if(checkAvaliableMemory("data", -1))
                    {
                        DatabackuprestorePopup(mDataBackupGroup, mDataBackupView);
                    }
                }
            }else  if(msg.what == 2) {
                LogUtil.d("mRegularCancelhandler REGULAR_CANCEL_DATA_RESTORE_ALL");
                if(Utils.isDeviceSupported()) {
                    mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service", mContext.getResources().getString( R.string.restore),
                            mContext.getResources().getString(R.string.backup_button_name_restore_all_data));
                    // Pending retries are stopped before the restore all popup opens.
                    stopRetryAll();

                    DatabackuprestorePopup(mDataBackupGroup , null);
                }
            }else  if(msg.what == 3) {
                PhoneBackpupAllAfterKillRegularBackup();
            }

            // The saved position, group and view are cleared after every message, so each stored
            // request is replayed at most once.
            mDataBackupPosition = -1;
            mDataBackupGroup = null;
            mDataBackupView = null;
        }
    };


    /* ================================== LISTENER ============================================ */
    private OnClickListener mBackupRetryListener = new OnClickListener() {
        public void onClick(View v) {
            // The tag packs both positions as group * 10 + child. For example, tag 23 gives group
            // 2 and child 3. A group can therefore hold at most ten addressable children (0 to 9).
            int index = (Integer) v.getTag();
            int groupPosition = (int) (index / 10);
            int childPosition = (int) (index % 10);
            BackupProcessManager.BackupListInfo info = (BackupProcessManager.BackupListInfo) mBackupProcessManager.getListData()
                    .get(groupPosition).getListData().get(childPosition);

            if (mBackupProcessManager.getListData().get(groupPosition).getType().equals("data")) {
                BRSUtil.LogD("[mBackupRetryListener]");
                // mType 0 is backup and any other value is logged as restore.
                if (mType == 0)
                    mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service", mContext.getResources().getString( R.string.backup),
                            info.getTitle() + " " + mContext.getResources().getString(
                                    R.string.backup_button_name_retry));
                else
                    mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service", mContext.getResources().getString( R.string.restore),
                            info.getTitle() + " " + mContext.getResources().getString(
                                    R.string.backup_button_name_retry));
                mBackupProcessManager.startRetry(info.getUri());
            } else if (mBackupProcessManager.getListData().get(groupPosition).getType().equals("media")) {
                BackupProcessManager.BackupListInfo minfo = getBackupListInfo("media", childPosition);
                if (mType == 0)
                    mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service", mContext.getResources().getString( R.string.backup),
                            minfo.getTitle() + " " + mContext.getResources().getString(
                                    R.string.backup_button_name_retry));
                else
                    mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service", mContext.getResources().getString( R.string.restore),
                            minfo.getTitle() + " " + mContext.getResources().getString(
                                    R.string.backup_button_name_retry));
                // The item is queued as Waiting before the buttons are recounted. Without this, it
                // would be missed by the count below.
                minfo.setWork(true);
                minfo.setListState(BackupProcessManager.itemstate.Waiting);

                // The description is refreshed only while a process is already running. Otherwise
                // startBackupRestoreProcess picks the item up.
                if (mBackupProcessManager.isProcessWorking()) {
                    setMediaDescription(childPosition);
                }

                setMediaButton(childPosition, false, false);

                BackupListGroup g = getBackupListGroup("media");
                int j = 0;

                // The last entry of the media group is excluded from the count. j counts the items
                // that are Working, Waiting or Complete.
                for (int k = 0; k < g.getListData().size() - 1; k++) {
                    BackupListInfo info1 = g.getListData().get(k);
                    if (info1.getListState() == itemstate.Working
                            || info1.getListState() == itemstate.Waiting || info1.getListState() == itemstate.Complete) {
                        j++;
                    }
                }
                // When every counted media item is busy or done, the media and all buttons are
                // disabled. For example, with 4 entries and j == 3, both are disabled.
                if (g.getListData().size() - 1 == j) {
                    setDataButton("media", false);
                    setAllButton(false);
                } else {
                    setDataButton("media", true);
                    setAllButton(true);
                }
                startBackupRestoreProcess();
            }
        }
    };

    private OnClickListener mBackupCancelListener = new OnClickListener() {
        public void onClick(View v) {
            // Same group * 10 + child tag encoding as the retry listener.
            int index = (Integer) v.getTag();
            int groupPosition = (int) (index / 10);
            int childPosition = (int) (index % 10);
            BackupProcessManager.BackupListInfo info = (BackupProcessManager.BackupListInfo) mBackupProcessManager.getListData()
                    .get(groupPosition).getListData().get(childPosition);

            if (mBackupProcessManager.getListData().get(groupPosition).getType().equals("data")) {
                BRSUtil.LogD("[backupRestoreCancel]");

                if (mType == 0)
                    mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service",  mContext.getResources().getString( R.string.backup),
                            info.getTitle() + " " +  mContext.getResources().getString(
                                    R.string.backup_button_name_cancel));
                else
                    mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service",  mContext.getResources().getString( R.string.restore),
                            info.getTitle() + " " +  mContext.getResources().getString(
                                    R.string.backup_button_name_cancel));
                mBackupProcessManager.backupRestoreCancel(info.getUri());
            } else if (mBackupProcessManager.getListData().get(groupPosition).getType().equals("media")) {
                BackupProcessManager.BackupListInfo infoM = getBackupListInfo("media", childPosition);
                if (mType == 0)
                    mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service",  mContext.getResources().getString( R.string.backup),
                            info.getTitle() + " " +  mContext.getResources().getString(
                                    R.string.backup_button_name_cancel));
                else
                    mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service",  mContext.getResources().getString( R.string.restore),
                            info.getTitle() + " " +  mContext.getResources().getString(
                                    R.string.backup_button_name_cancel));
                LogUtil.d("mBackupCancelListener = infoM.isWork() : "+infoM.isWork() + " :::  infoM.getListState() : " +infoM.getListState());
                // A media item that is actually transferring asks for confirmation first. Waiting
                // items are cancelled at once, without a popup.
                if (infoM.getListState() == BackupProcessManager.itemstate.Working) {
                    showMediaCancelPopup(childPosition);
                } else {
                    infoM.setWork(false);
                    infoM.setListState(BackupProcessManager.itemstate.Canceled);
                    setMediaDescription(childPosition);
                    setMediaButton(childPosition, true, false);

                    // Cancelling any queued media item means media is no longer "all working", so
                    // the media button is enabled again.
                    mBackupProcessManager.misMediaAllworking = false;
                    setDataButton("media", true);
                    // The all button stays disabled when every supported data layer is in its
                    // final state with no cancellation, or when an all-operation is running.
                    if (mBackupProcessManager.getLayerStateCount() == mDataSupportedCount && !mBackupProcessManager.getLayerStateCancel()) {
                        setAllButton(false);
                    } else if  (mBackupProcessManager.isAllWorking()) {
                        setAllButton(false);
                    } else {
                        LogUtil.d("#################  misMediaAllworking : "+mBackupProcessManager.misMediaAllworking);
                        LogUtil.d("#################  isProcessAppWorking : "+mBackupProcessManager.isProcessAppWorking());
                        LogUtil.d("#################  misAppsAllworking : "+mBackupProcessManager.misAppsAllworking);
                        LogUtil.i("#################  mAppWorkingState : "+mBackupProcessManager.mAppWorkingState);
                        //모두 false이고 mAppWorkingState가 Waiting, Working, Canceled가 아닌 경우
                        if(mBackupProcessManager.misMediaAllworking!=true && mBackupProcessManager.misAppsAllworking!=true && mBackupProcessManager.mAppWorkingState!=itemstate.Waiting && mBackupProcessManager.mAppWorkingState!=itemstate.Working && mBackupProcessManager.mAppWorkingState!=itemstate.Canceled) {
                            setAllButton(true);
                        } else if(mBackupProcessManager.mAppWorkingState==itemstate.Canceled && !mBackupProcessManager.isProcessWorking()){
                            setAllButton(true);
                        } else {
                            setAllButton(false);
                        }
                    }
                }
            } else {
                if (info != null) {
                    // Only the item currently being processed needs a confirmation popup. Any
                    // other item is cancelled and marked Canceled directly.
                    if (mWorkingInfo != null && mWorkingInfo.equals(info)) {
                        showCancelPopup(info);
                    } else {
                        info.setWork(false);
                        info.setListState(BackupProcessManager.itemstate.Canceled);
                        setViewCancelStop(info.getView(), false);

                        // During restore all, the cancelled item is also removed from the restore
                        // completion list, so it is not reported as restored.
                        if (mType == 1 && mBackupProcessManager.isAllWorking()) {
                            mBackupProcessManager.getRestoreCompleteInfo()
                                    .cancelDataList(info.getType(), info.getTitle());
                        }
                    }
                }
            }
        }
    };

    private  OnClickListener mDataBackupListener = new OnClickListener() {
        public void onClick(View v) {
            int pos = (Integer) v.getTag();
            // Marks this as an individual data restore. The SMS receiver then sets the default SMS
            // app without the warning popup.
            mMessageRestoreType = DATA_RESTORE;

            // The position is kept so mRegularCancelhandler can resume this request after regular
            // backups are cancelled.
            mDataBackupPosition = (Integer) v.getTag();
            LogUtil.d("데이터 개별 백업 실행 mDataBackupListener / 정기백업 실행 갯수 : "
                    + DeviceInfoProcessManager.getInstance(mContext).getRegularWork().size());
            // Running regular backups must be cancelled first. Code 0 matches the individual data
            // backup branch of mRegularCancelhandler.
            if (DeviceInfoProcessManager.getInstance(mContext).getRegularWork().size() > 0) {
                showRegularBackupCancelPopup(0);
            } else {
                // Low battery blocks only starting new work. If a process is already running, the
                // request is queued despite low battery.
                if (!mBackupProcessManager.isProcessWorking() && isBattcheckLow()) {
                    showBattLow();
                } else {
                    BackupProcessManager.BackupListInfo backupInfo = (BackupProcessManager.BackupListInfo)mListAdapter.getChild(0, pos);
                    if (mType == 0) {
                        if(checkAvaliableMemory("data", pos))
                        {
                            mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service", mContext.getResources().getString(R.string.backup),
                                backupInfo.getTitle()+" "
                                + mContext.getResources().getString(R.string.backup_button_name_backup));

                            // The subtraction is negative exactly when free memory is below
                            // 104,857,600 bytes.
                            if((Utils.getAvailableMemorySize()-BACKUP_MINIMUM_SIZE) < 0)
                            {
                                showBackupNoAvaliableMemory();
                            }
                            else
                            {
                                // Position 2 goes through an alert popup instead of starting
                                // directly.
                                if(pos == 2)
                                {
                                    DataBackupAlertPopup(2, null, null);
                                }
                                else{
                                    backupInfo.setWork(true);
                                    startBackupRestoreProcess();
                                }
                            }
                        }
                    } else if (mType == 1) {
                        BackupProcessManager.BackupListInfo data = (BackupProcessManager.BackupListInfo)
                                mListAdapter.getChild(mListAdapter.getGroupIndexFromType("data"), pos);
                        if (data != null) {
                            String type = data.getType();
                            ArrayList<DeviceDataManager.DeviceDataBackupGroup> list = mDeviceDataManager.getDataBackupList(type);

                            mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service", mContext.getResources().getString( R.string.restore),
                                    backupInfo.getTitle() + " " + mContext.getResources().getString(
                                            R.string.backup_button_name_restore));

                            int count = mDeviceDataManager.getBackupDataCount(list);
                            // With no backup file, the stored data info is cleared and the account
                            // screen is shown. With exactly one file, it is restored after a
                            // confirm popup. With several files, the user selects one.
                            if (count < 1) {
                                backupInfo.setDataInfo(null);
                                showAccount(pos, false);
                            } else if (count == 1) {
                                // dat 파일이 있는 경우
                                if(checkAvaliableMemory("data", pos)){
                                    // The single backup file is the first entry of the first
                                    // group.
                                    DeviceBackupInfo dataInfo = (DeviceBackupInfo)list.get(0).getListData().get(0);
                                    backupInfo.setDataInfo(dataInfo);
                                    DataRestoreAlertPopup(pos, backupInfo.getTitle(), dataInfo.getFileName());
                                }
                            } else {
                                notificationType = "DataRestore";
                                if(checkAvaliableMemory("data", pos)){
                                    startDataBackupSelect(type, pos);
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    private   OnClickListener mMediaBackupListener = new OnClickListener() {
        public void onClick(View v) {
            int pos = (Integer) v.getTag();

            if (!mBackupProcessManager.isProcessWorking() && isBattcheckLow()) {
                showBattLow();
            } else {
                BackupProcessManager.BackupListInfo info = getBackupListInfo("media", pos);
                if (mType == 0) {
                    /* Backup Media Size Check */
                    long UboxSize = mSettingManager.getUplusBoxAvailable();
                    long mediaBackupListSize = 0;

                    if (info.getType().equals(mBackupProcessManager.MEDIA_TYPE_PHOTO)) {
                        mediaBackupListSize = mMediaDataManager.mPhonePhotoListSize;
                    } else if (info.getType().equals(mBackupProcessManager.MEDIA_TYPE_VIDEO)) {
                        mediaBackupListSize = mMediaDataManager.mPhoneVideoListSize;
                    } else if (info.getType().equals(mBackupProcessManager.MEDIA_TYPE_MUSIC)) {
                        mediaBackupListSize = mMediaDataManager.mPhoneMusicListSize;
                    }

                    BackupListGroup g = getBackupListGroup("media");
                    for (int k = 0; k < g.getListData().size() - 1; k++) {
                        BackupListInfo into_temp = g.getListData().get(k);
                        if (into_temp.getListState() == itemstate.Working
                                || into_temp.getListState() == itemstate.Waiting || into_temp.getListState() == itemstate.Complete) {
                            if (into_temp.getType().equals(mBackupProcessManager.MEDIA_TYPE_PHOTO)) {
                                mediaBackupListSize += mMediaDataManager.mPhonePhotoListSize;
                            } else if (into_temp.getType().equals(mBackupProcessManager.MEDIA_TYPE_VIDEO)) {
                                mediaBackupListSize += mMediaDataManager.mPhoneVideoListSize;
                            } else if (into_temp.getType().equals(mBackupProcessManager.MEDIA_TYPE_MUSIC)) {
                                mediaBackupListSize += mMediaDataManager.mPhoneMusicListSize;
                            }
                        }
                    }

                    LogUtil.d("mMediaBackupListener UboxSize : " + Utils.getSizeString(UboxSize) + "::: mediaBackupListSize : " + Utils.getSizeString(mediaBackupListSize) + " ::: mType : " + mType);

                    // The check uses strictly less than, so exactly matching space is accepted.
                    if (UboxSize < mediaBackupListSize) {
                        showNoAvaliableMemoryInfo();
                        return;
                    }
                } else {
                    /* Check Minimum Size */
                    long availableSize = Utils.getAvailableMemorySize();
                    long mediaRestoreListSize = 0;
                    if (info.getType().equals(mBackupProcessManager.MEDIA_TYPE_PHOTO)) {
                        // Each restore size is the sum of the SD and external cloud list sizes for
                        // that media type.
                        mediaRestoreListSize = mMediaDataManager.mCloudPhotoListSdSize + mMediaDataManager.mCloudPhotoListExtSize;
                    } else if (info.getType().equals(mBackupProcessManager.MEDIA_TYPE_VIDEO)) {
                        mediaRestoreListSize = mMediaDataManager.mCloudVideoListSdSize + mMediaDataManager.mCloudVideoListExtSize;
                    } else if (info.getType().equals(mBackupProcessManager.MEDIA_TYPE_MUSIC)) {
                        mediaRestoreListSize = mMediaDataManager.mCloudMusicListSdSize + mMediaDataManager.mCloudMusicListExtSize;
                    }
                    BackupListGroup g = getBackupListGroup("media");
                    for (int k = 0; k < g.getListData().size() - 1; k++) {
                        BackupListInfo into_temp = g.getListData().get(k);
                        // Unlike backup, Complete items are not added here. Only restores still
                        // Working or Waiting count toward the space required.
                        if (into_temp.getListState() == itemstate.Working || into_temp.getListState() == itemstate.Waiting) {
                            if (into_temp.getType().equals(mBackupProcessManager.MEDIA_TYPE_PHOTO)) {
                                mediaRestoreListSize += mMediaDataManager.mCloudPhotoListSdSize + mMediaDataManager.mCloudPhotoListExtSize;
                            } else if (into_temp.getType().equals(mBackupProcessManager.MEDIA_TYPE_VIDEO)) {
                                mediaRestoreListSize += mMediaDataManager.mCloudVideoListSdSize + mMediaDataManager.mCloudVideoListExtSize;
                            } else if (into_temp.getType().equals(mBackupProcessManager.MEDIA_TYPE_MUSIC)) {
                                mediaRestoreListSize += mMediaDataManager.mCloudMusicListSdSize + mMediaDataManager.mCloudMusicListExtSize;
                            }
                        }
                    }

                    long realavailableSize = availableSize - RESTORE_MINIMUM_SIZE;
                    LogUtil.d("mMediaBackupListener Utils.getAvailableMemorySize() : "+availableSize +"::: realavailableSize : "+realavailableSize + " ::: mediaRestoreListSize : "+mediaRestoreListSize);
                    // Free space must cover the 500 MB reserve plus the restore size. For example,
                    // 1 GB to restore needs 524,288,000 + 1,073,741,824 bytes free. The shortfall
                    // target is stored for the dialog.
                    if (availableSize < RESTORE_MINIMUM_SIZE + mediaRestoreListSize) {
                        setMinimumDeviceSize(RESTORE_MINIMUM_SIZE + mediaRestoreListSize);
                        notificationType = "MediaRestore";
                        showNoAvaliableMemoryInfo();
                        return;
                    }
                }

                mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service", mContext.getResources().getString(R.string.backup),
                        info.getTitle()
                                + " " + mContext.getResources().getString(R.string.backup_button_name_backup));

                // The item must be Waiting before startBackupRestoreProcess so the process queue
                // includes it.
                info.setWork(true);
                info.setListState(itemstate.Waiting);

                if (mBackupProcessManager.isProcessWorking()) {
                    setMediaDescription(pos);
                }

                setMediaButton(pos, false, false);

                BackupListGroup g = getBackupListGroup("media");
                int j = 0;

                for (int k = 0; k < g.getListData().size() - 1; k++) {
                    BackupListInfo into_temp = g.getListData().get(k);
                    if (into_temp.getListState() == itemstate.Working
                            || into_temp.getListState() == itemstate.Waiting || into_temp.getListState() == itemstate.Complete) {
                        j++;
                    }
                }
                // When every counted media item is queued or done, this behaves like a media all
                // backup. misMediaAllworking is set and both buttons are disabled.
                if (g.getListData().size() - 1 == j) {
                    LogUtil.d("########### Is same as MedaiAllBackup?");
                    mBackupProcessManager.misMediaAllworking = true;

                    setDataButton("media", false);
                    setAllButton(false);
                } else {
                    // Unlike the retry path, the all button is left unchanged here.
                    setDataButton("media", true);
                }
                startBackupRestoreProcess();
            }
        }
    };


    private long mMinimunDeviceSize = 0;

    /* Broadcast receiver */
    private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            /* Check Action */
            String action = intent.getAction();
            LogUtil.d("action : " + action);
            // Plugging in a charger closes any open low battery warning.
            if (android.content.Intent.ACTION_POWER_CONNECTED.equals(action)) {
                /* 충전기가 꽂히면 기존 Low팝업은 닫는다. */
                dismissLowWarning();
            } else if (android.content.Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                // Registering a null receiver for the sticky battery broadcast only returns the
                // latest battery intent. Nothing stays registered.
                Intent bat = registerReceiver(null, new IntentFilter(
                        Intent.ACTION_BATTERY_CHANGED));
                // A missing level defaults to -1, which is below the threshold.
                int battLevel = bat.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int status = bat.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                LogUtil.d("battLevel : " + battLevel);
                LogUtil.d("status : " + status);

                // Warns only when the level is below 20, the battery is discharging, and a process
                // is running.
                if (battLevel<LOWBATTERYLEVEL && status == BatteryManager.BATTERY_STATUS_DISCHARGING && mBackupProcessManager.isProcessWorking()) {
                    ActivityManager am = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(7);
                    Iterator<ActivityManager.RunningTaskInfo> iterator = info.iterator();
                    // The first running task is the foreground one. The warning is shown only when
                    // this activity is on top.
                    ActivityManager.RunningTaskInfo runningTaskInfo = iterator.next();
                    if (runningTaskInfo.topActivity.getClassName().equals("lg.uboxtools.backup.activity.BackupMainActivity")) {
                        showBattLowWarning();
                    }
                }
            }
        }
    };
}
