package lg.uboxtools.backup.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.valdafen.BRService.BackupRestoreManager;
import com.valdafen.BRService.Util.BRSUtil;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lg.uboxtools.R;
import lg.uboxtools.backup.common.CustomBaseExpandableListAdapter;
import lg.uboxtools.backup.common.CustomExpandableListView;
import lg.uboxtools.backup.common.PreventDoubleClick;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.BackupPreferences;
import lg.uboxtools.backup.data.BackupProcessManager;
import lg.uboxtools.backup.data.BackupProcessManager.BackupListGroup;
import lg.uboxtools.backup.data.BackupProcessManager.BackupListInfo;
import lg.uboxtools.backup.data.BackupProcessManager.itemstate;
import lg.uboxtools.backup.data.DeviceDataManager;
import lg.uboxtools.backup.data.info.AppBackupInfo;
import lg.uboxtools.backup.data.info.DataInfo;
import lg.uboxtools.backup.data.info.DeviceBackupInfo;
import lg.uboxtools.backup.data.info.MediaBackupInfo;
import lg.uboxtools.backup.data.process.DeviceInfoProcessManager;
import lg.uboxtools.backup.dialog.BackupDialog;
import lg.uboxtools.backup.network.BackupServerManager;
import lg.uboxtools.backup.network.ServerManager;
import lg.uboxtools.backup.network.UBoxServerManager;
import lg.uboxtools.common.UBoxToolsCommon;
import lg.uboxtools.docviewer.ui.dialog.LoadingDialog;
import lg.uboxtools.docviewer.util.log.LogUtil;

/**
 * Main backup or restore screen. mType 0 selects backup and 1 selects restore, which picks the
 * title image, the button labels and the space shown.
 *
 * This activity drives the per-item rows of the backup/restore list: waiting, progress,
 * completion, cancel and failure states. It also decides when the per-group and "all" buttons are
 * enabled.
 *
 * Main backup screen. Handles the app and media list rows, their buttons and
 * descriptions, and the network-check dialog that starts a backup or restore.
 *
 * Screen that shows backup or restore state for the photo, video and music items, using the cloud
 * file list and per-file progress callbacks.
 */
public class BackupMainActivity  extends  BackupActivity{

    /**
     * Set to the newest instance in onCreate. The static entry points (showLoading(),
     * getCloudFileListMedia(), isMediaScannerScanning, mCallBackupListHandler) and many anonymous
     * listeners reach the screen through it, so they act on whichever instance was created last.
     */
    private static Context mContext =  null;

    // progress offset
    private final int PROGRESS_OFFSET = 50;
    /**
     * Threshold used by mBatteryInfoReceiver: a level below 20 while discharging during a running
     * job brings up the low-battery warning. isBattcheckLow writes its own literal 20 and compares
     * with "at most" instead of "below".
     */
    private final int LOWBATTERYLEVEL = 20;
    private final int PROGRESS_PERCENTAGE = 100;
    private final int PROGRESS_DELETE_OFFSET = 10;
    private final int PROGRESS_SERVER_OFFSET = 10;

    /* Default SMS */
    private boolean isChangedDefaultSms = false;
    /**
     * Tracks whether mDefulatSMSReceiver was registered in onCreate (KitKat and later), so
     * onDestroy unregisters it no more than once.
     */
    private boolean isRegisteredDefailtSms = false;
    /**
     * Reset to 0 in onCreate; onResume asks to hand the default SMS role back to com.android.mms
     * at most twice for each creation of the screen.
     */
    private int nDefaultSmsPopupCount = 0;

    /**
     * Adapter over mBackupProcessManager.getListData(); built once in initUI and used to look up
     * child entries by group and position.
     */
    private BackupMainListAdapter mListAdapter;
    /**
     * Uris of data items whose transfer ended in failure. setCompleteAboutTransfer removes the uri
     * first and adds it back only on failure; setChildViewInfo draws listed uris with the retry
     * button, setAllCompleteRows leaves them untouched, and stopRetryAll tells the manager to stop
     * retrying each one and then empties the list.
     */
    private ArrayList<String> mFailList  = null;
    /**
     * Refreshed in onResume from getDataSupportedCount(mType). When the manager's layer-state
     * count equals this number and no layer was cancelled, every supported data item already has a
     * layer running, so the data and phone-wide buttons are dimmed.
     */
    private int mDataSupportedCount = 0;

    /**
     * Server helpers created in onCreate: the first requests usage and the cloud file list, the
     * second the server backup list.
     */
    private UBoxServerManager mUBoxServerManager = null;
    private BackupServerManager mBackupServerManager = null;
    /**
     * The handler registered with mBackupProcessManager in onCreate and again in every onResume;
     * onDestroy clears the registration with null.
     */
    private BackupMainHandler mBackupHandler = null;

    /**
     * Set by setBackupProgress when a row first reaches 0 percent. The cancel listener compares a
     * tapped item with it: the running item gets a confirmation dialog, any other item is
     * cancelled at once.
     */
    private  BackupProcessManager.BackupListInfo mWorkingInfo = null;

    // const
    private  final  int APPALLBACKUP = 0;
    private  final  int APPBACKUP = 1;

    /**
     * Kept so showNoAvaliableMemoryInfo can dismiss a copy that is still showing before it builds
     * a new one.
     */
    private BackupDialog backupNoMemoryDialog = null;

    /**
     * Created in onResume and dismissed and set to null in onPause; showLoading does nothing while
     * it is null.
     */
    private LoadingDialog mNetworkLoadingBar = null;
    private String mPhotoAlbumNoti = null;
    /**
     * Label of the flow that started the current job, such as "AllBackup", "AllRestore",
     * "AllAppBackup", "AllMediaRestore" or "DataRestore". notiTypeCheck reads it to choose the app
     * manager screen, showNoAvaliableMemoryInfo to choose the extra restore message, and
     * setSelectBackupRestoreType receives it; many paths and both memory dialogs reset it to null.
     */
    private String notificationType = null;

    /**
     * 0 selects backup wording and behaviour; 1 selects restore.
     *
     * 0 selects the backup text and 1 the restore text throughout this class. Any other value
     * leaves description text unchanged.
     */
    // 0: backup, 1: restore
	private int mType = 0;

    /**
     * True when the app group's button row started the flow. startAppManager then marks the app
     * work as all-working and moves None or Complete to Waiting, and the "nothing to back up or
     * restore" popups depend on it. Cleared on each resume and on failed responses.
     */
    private boolean isAppBRbutton = false;
    /**
     * Coaching-guide settings read in onCreate; when set, BackupRestoreCoachingActivity is started
     * on top of this screen.
     */
    private boolean mAgainBackupGuide = false;
    private boolean mAgainRestoreGuide = false;

    /**
     * Cleared right before a login request is broadcast, both on MESSAGE_NEED_LOGIN_INFO and on a
     * 20006 response in getCloudFileListM.
     */
    private boolean mIsReplyLoginInfo = false;

    private boolean mIsNeedRestartMediaBackup = false;
    private final int CTN = 1;
    private boolean isCalledInstalledAppListTask = false;

    /**
     * Set while the app row shows Working with an empty backup list. When the state later becomes
     * Complete and the list is still empty, setChildViewInfo leaves the row text unchanged once
     * and clears the flag.
     */
    private boolean backupApp_outofnothing = false;

    /**
     * Holds the dialog shown by DataProcessingAlert when back is pressed during a job.
     */
    private BackupDialog backkeyMessageDialog = null;

    /**
     * Coordination flags for the media refresh. getUBoxUsage resets scanfinished and
     * cloudfinished; getCloudFileList sets cloudfinished and, when needscan is set in restore
     * mode, continues only if scanfinished is already true. onResume clears needscan.
     */
    private boolean scanfinished = false;
    public boolean needscan = false;
    private boolean cloudfinished = false;

    /**
     * Public filter field; onCreate and onResume each build a local filter of the same name, so
     * this field keeps its null value in the code shown.
     */
    public IntentFilter mIntentFilter = null;

    /**
     * Set by MESSAGE_ALL_WORK_COMPLETE. When the refreshed lists arrive in restore mode,
     * BackupCompleteActivity is opened instead of redrawing the screen; onResume clears it.
     */
    public boolean message_all_work_complete = false;
    /**
     * Set by MESSAGE_NEED_MEDIA_MOUNTED when restored media files still have to be registered with
     * the media scanner.
     */
    public boolean need_media_mounted = false;

    /**
     * mStartTime is taken in onCreate and mEndTime at the first window focus; their difference is
     * reported once as the page load time.
     */
    private long mStartTime = 0;
    private long mEndTime = 0;

    /**
     * Counts timed focus changes so that only the first one after creation reports a load time.
     */
    private int mWindowFocusChangedCount = 0;

    /**
     * Cloud backup count, total size and newest date for each media type. onCreate loads them from
     * BackupPreferences with -1 when nothing was saved, onResume adds the totals that
     * BackupProcessManager collected while the screen was away, getCloudFileListM recomputes them
     * from the cloud lists, and setMediaLastDateDisplay shows them.
     */
    private int mPhotoCount = 0;
    private int mVideoCount = 0;
    private int mMusicCount = 0;

    private long mPhotoUsage = 0;
    private long mVideoUsage = 0;
    private long mMusicUsage = 0;

    private long mPhotoLastDate = 0;
    private long mVideoLastDate = 0;
    private long mMusicLastDate = 0;

    /**
     * Shared by showBattLow and showBattLowWarning so one replaces the other; dismissLowWarning
     * closes it when a charger is plugged in.
     */
    BackupDialog mBackupLowBettryDialog = null;

    /* data/media SIZE약 500mb 정도 되는 것 같음. */
    private final long RESTORE_MINIMUM_SIZE = 500 * 1024 * 1024;
    /**
     * RESTORE_MINIMUM_SIZE is 500 × 1024 × 1024 = 524288000 bytes, the same 500 MB floor written
     * as a literal in checkAvaliableMemory. BACKUP_MINIMUM_SIZE is 104857600 bytes; the single
     * data backup path refuses to start when free device space is below it, and
     * showAppBackupAgreement and DatabackuprestorePopup use the same number as a literal.
     */
    private final long BACKUP_MINIMUM_SIZE = 100 * 1024 * 1024;

    /**
     * Values passed to setDisConnectType and compared with getPhoneType. onResume reads disconnect
     * type 0 as a mobile loss and 1 as a loss where the phone type picks the dialog.
     */
    private final int MOBILE = 0;
    private final int WIFI = 1;

    /**
     * Row index of the data item whose button was pressed. It survives the regular-backup cancel
     * popup and its 2 s delay so mRegularCancelhandler can resume that item; the handler then
     * resets it to -1.
     */
    private int mDataBackupPosition = -1;
    //데이타 복원 팝업창 띠우기 위해 필요한 객체.
    private BackupProcessManager.BackupListGroup mDataBackupGroup = null;
    /**
     * Button-row view and group kept with mDataBackupPosition for the delayed regular-backup
     * continuation; getChildView stores the view each time it draws a button row.
     */
    private View mDataBackupView = null;

    /**
     * Obtained from BackupRestoreManager.getInstance only when the user confirms stopping the
     * regular backup.
     */
    private BackupRestoreManager mBackupRestoreManager = null;
    private String mChangeSmsPackgeName = null;

    /**
     * Which data flow is pending: DATA_RESTORE for a single item, DATA_ALL_RESTORE for the data
     * group, PHONE_ALL_RESTORE for the phone-wide button. The default-SMS receiver shows a warning
     * before making this app the default SMS app only when the value is not DATA_RESTORE.
     */
    private int mMessageRestoreType = -1;
    private final int DATA_RESTORE = 0;
    private final int DATA_ALL_RESTORE = 1;
    private final int PHONE_ALL_RESTORE = 2;

    /* For.  기본 SMS 설정 */
    private BroadcastReceiver mDefulatSMSReceiver = null;


    /**
     * The default-SMS receiver is built in the constructor and registered in onCreate for
     * ACTION_DEFUALT_SMS_POPUP on KitKat and later; onDestroy unregisters it.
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
            // Only the popup action is handled and only from KitKat on. If this app already holds
            // the default SMS role, the role goes back to com.android.mms and nothing else
            // happens. Otherwise, a request to make this app the default during an all-restore
            // first shows the warning popup, and any other package is requested directly.
            if (action.equals( DeviceInfoProcessManager.ACTION_DEFUALT_SMS_POPUP)) {
                LogUtil.d("ACTION_DEFUALT_SMS_POPUP");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (mContext.getPackageName().equals(Utils.getDafaultSmsApp(mContext))) {
                        //UboxTools가 기본 메시지 앱으로 되어 있으면 mms로 변경하고 끝낸다.
                        setDafaultSmsApp("com.android.mms");
                    } else {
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
	// Receives the cancel type once the regular backup has been stopped
    Handler mRegularCancelhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            LogUtil.d("mRegularCancelhandler mDataBackupPosition : " + mDataBackupPosition);
            if (mDataBackupGroup != null) {
                LogUtil.d("mDataBackupGroup.getTitle : " + mDataBackupGroup.getTitle());
            }
            if (mDataBackupView != null) {
                LogUtil.d("mDataBackupView : " + mDataBackupView);
            }
            // Runs 2 s after killRegularBackupAll was requested; msg.what is the pType given to
            // showRegularBackupCancelPopup, and the loading dialog shown at confirmation is hidden
            // first.
            showLoading(false);
            if(msg.what == 0) {
                DataBackpupAfterKillRegularBackup();
            }else  if(msg.what == 1) {
                LogUtil.d("mRegularCancelhandler REGULAR_CANCEL_DATA_BACKUP_ALL");

                if(Utils.isDeviceSupported()){
                    mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service", mContext.getResources().getString( R.string.backup),
                            mContext.getResources().getString(R.string.backup_button_name_backup_all_data));
                    // Position -1 makes checkAvaliableMemory add up the sizes of all data items
                    // before the data group popup is shown.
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
                    // Pending transfer retries are stopped before the whole data group is
                    // restored; the view argument is null because restore does not dim a button
                    // row here.
                    stopRetryAll();

                    DatabackuprestorePopup(mDataBackupGroup , null);
                }
            }else  if(msg.what == 3) {
                PhoneBackpupAllAfterKillRegularBackup();
            }

            // The saved position, group and view are cleared in every branch, so a later popup
            // cannot act on a stale target.
            mDataBackupPosition = -1;
            mDataBackupGroup = null;
            mDataBackupView = null;
        }
    };


    /* ================================== LISTENER ============================================ */
    private OnClickListener mBackupRetryListener = new OnClickListener() {
        public void onClick(View v) {
            // The tag is groupPosition × 10 + childPosition, set in getChildView. A tag of 12
            // means group 1, child 2. The encoding assumes fewer than ten children per group.
            int index = (Integer) v.getTag();
            int groupPosition = (int) (index / 10);
            int childPosition = (int) (index % 10);
            BackupProcessManager.BackupListInfo info = (BackupProcessManager.BackupListInfo) mBackupProcessManager.getListData()
                    .get(groupPosition).getListData().get(childPosition);

            if (mBackupProcessManager.getListData().get(groupPosition).getType().equals("data")) {
                BRSUtil.LogD("[mBackupRetryListener]");
                if (mType == 0)
                    mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service", mContext.getResources().getString( R.string.backup),
                            info.getTitle() + " " + mContext.getResources().getString(
                                    R.string.backup_button_name_retry));
                else
                    mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service", mContext.getResources().getString( R.string.restore),
                            info.getTitle() + " " + mContext.getResources().getString(
                                    R.string.backup_button_name_retry));
                // Data items are retried by uri in the manager; their rows are redrawn by the
                // progress messages that follow.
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
                // A media retry queues the item as Waiting. Its row text is only redrawn at once
                // when a process is already running; otherwise startBackupRestoreProcess below
                // starts the process.
                minfo.setWork(true);
                minfo.setListState(BackupProcessManager.itemstate.Waiting);

                if (mBackupProcessManager.isProcessWorking()) {
                    setMediaDescription(childPosition);
                }

                setMediaButton(childPosition, false, false);

                BackupListGroup g = getBackupListGroup("media");
                int j = 0;

                // The last child of the media group is its button row, so the loop stops before
                // it. If every media item is Working, Waiting or Complete, nothing is left to
                // start and the group and phone-wide buttons are dimmed. Example: three media
                // items, two Complete and the retried one now Waiting, give j = 3, which equals
                // size − 1.
                for (int k = 0; k < g.getListData().size() - 1; k++) {
                    BackupListInfo info1 = g.getListData().get(k);
                    if (info1.getListState() == itemstate.Working
                            || info1.getListState() == itemstate.Waiting || info1.getListState() == itemstate.Complete) {
                        j++;
                    }
                }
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
            int index = (Integer) v.getTag();
            int groupPosition = (int) (index / 10);
            // The cancel button uses the same group × 10 + child tag as the retry button.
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
                // Data items are cancelled in the manager by uri; the row changes when the
                // manager's cancel messages arrive.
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
                // A media item that is running needs confirmation through showMediaCancelPopup; a
                // queued one is marked Canceled at once and its idle button comes back.
                if (infoM.getListState() == BackupProcessManager.itemstate.Working) {
                    showMediaCancelPopup(childPosition);
                } else {
                    infoM.setWork(false);
                    infoM.setListState(BackupProcessManager.itemstate.Canceled);
                    setMediaDescription(childPosition);
                    setMediaButton(childPosition, true, false);

                    // After a queued media item is cancelled, the media group is no longer treated
                    // as all-working and its button is enabled. The phone-wide button stays dim
                    // when every supported data item has an uncancelled layer or an all job runs,
                    // and otherwise follows the app state as checked below.
                    mBackupProcessManager.misMediaAllworking = false;
                    setDataButton("media", true);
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
                // Groups other than data and media, which in this list is the app group, cancel
                // the running item through showCancelPopup and a queued item directly.
                if (info != null) {
                    if (mWorkingInfo != null && mWorkingInfo.equals(info)) {
                        showCancelPopup(info);
                    } else {
                        info.setWork(false);
                        info.setListState(BackupProcessManager.itemstate.Canceled);
                        setViewCancelStop(info.getView(), false);

                        // During an all restore, a cancelled item is taken out of the
                        // restore-complete summary so the completion screen does not list it.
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
            // pos is the child position stored as the button's tag in getChildView.
            int pos = (Integer) v.getTag();
            mMessageRestoreType = DATA_RESTORE;

            mDataBackupPosition = (Integer) v.getTag();
            LogUtil.d("데이터 개별 백업 실행 mDataBackupListener / 정기백업 실행 갯수 : "
                    + DeviceInfoProcessManager.getInstance(mContext).getRegularWork().size());
            // A running regular backup must stop first. showRegularBackupCancelPopup(0) stops it,
            // and mRegularCancelhandler then continues in DataBackpupAfterKillRegularBackup with
            // mDataBackupPosition.
            if (DeviceInfoProcessManager.getInstance(mContext).getRegularWork().size() > 0) {
                showRegularBackupCancelPopup(0);
            } else {
                // Battery is checked only when no process runs, so more work can be queued on a
                // low battery while a job is already going.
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

                            // Besides cloud space, backup needs at least BACKUP_MINIMUM_SIZE free
                            // on the device. Example: 80 MB free gives 80 MB − 100 MB < 0, so the
                            // no-space dialog appears.
                            if((Utils.getAvailableMemorySize()-BACKUP_MINIMUM_SIZE) < 0)
                            {
                                showBackupNoAvaliableMemory();
                            }
                            else
                            {
                                // Position 2 is the one checkAvaliableMemory maps to BRS_MESSAGE.
                                // It goes through DataBackupAlertPopup, which warns when both SMS
                                // and MMS exist on a phone that reports no line number.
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
                        // Restore depends on how many backups exist for the type: none goes to
                        // showAccount without data info, exactly one is restored after a
                        // confirmation, and more opens BackupDataSelectActivity, whose choice
                        // comes back in onActivityResult with request code 0.
                        BackupProcessManager.BackupListInfo data = (BackupProcessManager.BackupListInfo)
                                mListAdapter.getChild(mListAdapter.getGroupIndexFromType("data"), pos);
                        if (data != null) {
                            String type = data.getType();
                            ArrayList<DeviceDataManager.DeviceDataBackupGroup> list = mDeviceDataManager.getDataBackupList(type);

                            mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service", mContext.getResources().getString( R.string.restore),
                                    backupInfo.getTitle() + " " + mContext.getResources().getString(
                                            R.string.backup_button_name_restore));

                            int count = mDeviceDataManager.getBackupDataCount(list);
                            if (count < 1) {
                                backupInfo.setDataInfo(null);
                                showAccount(pos, false);
                            } else if (count == 1) {
                                // dat 파일이 있는 경우
                                if(checkAvaliableMemory("data", pos)){
                                    DeviceBackupInfo dataInfo = (DeviceBackupInfo)list.get(0).getListData().get(0);
                                    backupInfo.setDataInfo(dataInfo);
                                    DataRestoreAlertPopup(pos, backupInfo.getTitle(), dataInfo.getFileName());
                                }
                            } else {
                                // The label makes a later no-space dialog add the needed size
                                // line.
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

                    if (UboxSize < mediaBackupListSize) {
                        showNoAvaliableMemoryInfo();
                        return;
                    }
                } else {
                    /* Check Minimum Size */
                    long availableSize = Utils.getAvailableMemorySize();
                    long mediaRestoreListSize = 0;
                    if (info.getType().equals(mBackupProcessManager.MEDIA_TYPE_PHOTO)) {
                        mediaRestoreListSize = mMediaDataManager.mCloudPhotoListSdSize + mMediaDataManager.mCloudPhotoListExtSize;
                    } else if (info.getType().equals(mBackupProcessManager.MEDIA_TYPE_VIDEO)) {
                        mediaRestoreListSize = mMediaDataManager.mCloudVideoListSdSize + mMediaDataManager.mCloudVideoListExtSize;
                    } else if (info.getType().equals(mBackupProcessManager.MEDIA_TYPE_MUSIC)) {
                        mediaRestoreListSize = mMediaDataManager.mCloudMusicListSdSize + mMediaDataManager.mCloudMusicListExtSize;
                    }
                    BackupListGroup g = getBackupListGroup("media");
                    for (int k = 0; k < g.getListData().size() - 1; k++) {
                        BackupListInfo into_temp = g.getListData().get(k);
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

                // The item is queued as Waiting; startBackupRestoreProcess picks it up and the
                // handler's media messages draw its progress.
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
                // If pressing this item leaves no media item idle, the run is treated like a
                // whole-media job: misMediaAllworking is set and the group and phone-wide buttons
                // are dimmed. Otherwise only the group button stays enabled.
                if (g.getListData().size() - 1 == j) {
                    LogUtil.d("########### Is same as MedaiAllBackup?");
                    mBackupProcessManager.misMediaAllworking = true;

                    setDataButton("media", false);
                    setAllButton(false);
                } else {
                    setDataButton("media", true);
                }
                startBackupRestoreProcess();
            }
        }
    };


    /**
     * Needed device size shown by the restore no-space dialog when it exceeds 500 MB;
     * showNoAvaliableMemoryInfo sets it back to 0 after building the dialog.
     */
    private long mMinimunDeviceSize = 0;
    /**
     * Keeps registerReceiver and unregisterReceiver for mBatteryInfoReceiver paired across
     * onResume, onPause and onDestroy.
     */
    private boolean isRegisteredBattery = false;

    /* Broadcast receiver */
    private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            /* Check Action */
            String action = intent.getAction();
            LogUtil.d("action : " + action);
            // Plugging in a charger closes any low-battery popup that is showing.
            if (android.content.Intent.ACTION_POWER_CONNECTED.equals(action)) {
                /* 충전기가 꽂히면 기존 Low팝업은 닫는다. */
                dismissLowWarning();
            } else if (android.content.Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                // Registering a null receiver for ACTION_BATTERY_CHANGED registers nothing and
                // returns the sticky battery intent, which carries the current level and status.
                Intent bat = registerReceiver(null, new IntentFilter(
                        Intent.ACTION_BATTERY_CHANGED));
                int battLevel = bat.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int status = bat.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                LogUtil.d("battLevel : " + battLevel);
                LogUtil.d("status : " + status);

                // The warning appears only when the level is below 20, the battery is discharging
                // and a job is running, and only when this activity is on top of the first running
                // task; getRunningTasks lists the most recent task first.
                if (battLevel<LOWBATTERYLEVEL && status == BatteryManager.BATTERY_STATUS_DISCHARGING && mBackupProcessManager.isProcessWorking()) {
                    ActivityManager am = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(7);
                    Iterator<ActivityManager.RunningTaskInfo> iterator = info.iterator();
                    ActivityManager.RunningTaskInfo runningTaskInfo = iterator.next();
                    if (runningTaskInfo.topActivity.getClassName().equals("lg.uboxtools.backup.activity.BackupMainActivity")) {
                        showBattLowWarning();
                    }
                }
            }
        }
    };

    /**
     * Static copy of mType set in onCreate, so other screens can read the mode through getType().
     */
    public static int mBackupRestoreType;

    /**
     * Application context used by toasts and intents started from listeners.
     */
    public static Context appContext;
    private BackupPreferences mPreferences;

    /**
     * Returns the position of info in the app work list by equals, or -1 when it is not there.
     */
    private int getWorkViewIndex(AppBackupInfo info) {
        int i = 0;
        for (; i < mAppDataManager.getAppWorkList().size(); i++) {
            if (mAppDataManager.getAppWorkList().get(i).equals(info)) {
                return i;
            }
        }
        return -1;
    }

    // Updates the given list item view to match the layer state stored for the uri.
    private void setLayer(String uri, View v) {
        // Layer state codes choose the row style: 200 draws the waiting style, 201, 202 and 205
        // draw progress starting at 0 of 100 with the same codes setProgressAboutData switches on,
        // 203 draws data completion with the stored result, and 206 draws transfer completion.
        // Unknown states and a missing layer leave the row unchanged.
        BackupProcessManager.LayerStateInfo info = mBackupProcessManager.getLayerState(uri);
        if (info != null) {
            final int state = info.getState();
            final int values = info.getResult();
            switch (state) {
                case 200:
                    mBackupProcessManager.getBackupListInfoAboutUri(uri);
                    setStandByAboutData(v);
                    break;
                case 201:
                    mBackupProcessManager.getBackupListInfoAboutUri(uri);
                    setProgressAboutData(v, 100, 0, 201);
                    break;
                case 202:
                    mBackupProcessManager.getBackupListInfoAboutUri(uri);
                    setProgressAboutData(v, 100, 0, 202);
                    break;
                case 203:
                    mBackupProcessManager.getBackupListInfoAboutUri(uri);
                    setCompleteAboutData(v, values);
                    break;
                case 205:
                    mBackupProcessManager.getBackupListInfoAboutUri(uri);
                    setProgressAboutData(v, 100, 0, 205);
                    break;
                case 206:
                    mBackupProcessManager.getBackupListInfoAboutUri(uri);
                    setCompleteAboutTransfer(uri, v, values);
                    break;
                default:
                    break;
            }
        }
    }

    // Turns mobile data on through the hidden setMobileDataEnabled of the connectivity service.
    private void setMobileDataEnabled() {
        // Reflection reads the manager's private mService field, finds
        // setMobileDataEnabled(boolean) on that object's class and calls it with true. Any
        // exception on the way is reported to analytics and printed, and the method returns
        // normally.
        try {
            final ConnectivityManager conman = (ConnectivityManager) getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            final Class conmanClass = Class.forName(conman.getClass().getName());
            final Field iConnectivityManagerField = conmanClass
                    .getDeclaredField("mService");
            iConnectivityManagerField.setAccessible(true);
            final Object iConnectivityManager = iConnectivityManagerField.get(conman);
            final Class iConnectivityManagerClass = Class.forName(iConnectivityManager
                    .getClass().getName());
            final Method setMobileDataEnabledMethod = iConnectivityManagerClass
                    .getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);

            setMobileDataEnabledMethod.invoke(iConnectivityManager, true);
        } catch (Exception e) {
            mEasyTrackerManager.caughtException(mContext, e);
            e.printStackTrace();
        }
    }

    /**
     * Reporter installed in onCreate as the default handler for uncaught exceptions in the
     * process.
     */
    private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;

    /**
     * Created in onCreate with 10000 ms. onActivityResult calls isDoubleClick right after this app
     * becomes the default SMS app; onResume hands the role back to com.android.mms only when
     * isDoubleClick returns false.
     */
    protected PreventDoubleClick mPreventDuplicationPopup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.d("BackupMainActivity onCreate");

        // Static context and start time are set before anything else so the static entry points
        // and the load-time report see this instance.
        mContext = this;
        mStartTime = System.currentTimeMillis();
        nDefaultSmsPopupCount = 0;

        mPreventDuplicationPopup = new PreventDoubleClick(10000);    // 10 seconds

        LogUtil.d("########## mSettingManager.isGetServerData() : " + mSettingManager.isGetServerData());
        // Without server data the screen cannot work: it forwards to BackupHomeActivity, passing
        // either the id from the intent or the stored id together with a flag saying which one it
        // is, and finishes. The rest of onCreate still runs after finish().
        if (!mSettingManager.isGetServerData()) {
            Intent i = new Intent(this, BackupHomeActivity.class);
            // UBoxUtilService 가 넘긴 (URL 인코딩된) imory id 가 있으면 그것을, 없으면 저장된 id 를 넘긴다.
            String imoryID = getIntent().getStringExtra("EXTRA_UTILITY_IMORYID");
            i.putExtra("EXTRA_UTILITY_IMORYID", imoryID != null ? imoryID : mSettingManager.getImoryID());
            i.putExtra("IS_DECODE_IMORY_ID", imoryID == null);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }

        // backup_type defaults to 0, so a missing extra opens the screen in backup mode.
        mType = getIntent().getIntExtra("backup_type", 0);
        LogUtil.d("################ type : " + mType);
        mBackupRestoreType = mType;
        mFailList = new ArrayList<String>();

        super.showHomeButton();
        if (mType == 0) {
            mEasyTrackerManager.setScreenView(mContext.getResources()
                    .getString(R.string.google_analytics_BackupMainActivity_backup));
        } else {
            mEasyTrackerManager.setScreenView(mContext.getResources()
                    .getString(R.string.google_analytics_BackupMainActivity_restore));
        }

        // The reporter wraps the previous default handler, so crashes are reported to analytics
        // and then passed on. The handler is set process-wide, once: an installed reporter is kept.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionReporter)) {
            mUncaughtExceptionHandler = new ExceptionReporter(mEasyTrackerManager.getEasyTracker(),
                    GAServiceManager.getInstance(), Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext());
            Thread.setDefaultUncaughtExceptionHandler(mUncaughtExceptionHandler);
        }

        mUBoxServerManager = new UBoxServerManager(this);
        mBackupServerManager = new BackupServerManager(this);
        mBackupHandler = new BackupMainHandler();

        // Registers this screen's handler with the shared manager so progress messages reach it;
        // onDestroy clears it.
        mBackupProcessManager.setHandler(mBackupHandler, true);

        appContext = getApplicationContext();
        // Clears the static all-backup selection of the app backup screen; startAppManager reads
        // it to decide whether app work counts as all-working.
        BackupAppBackupActivity.isAllBackupCheck = false;

        mPreferences = new BackupPreferences(mContext);

        // A value of -1 marks a total that was never saved.
        mPhotoCount = mPreferences.getValue("PhotoCount", -1);
        mPhotoUsage = mPreferences.getValueLong("PhotoUsage", -1);
        mPhotoLastDate = mPreferences.getValueLong("PhotoDate", -1);

        mVideoCount = mPreferences.getValue("VideoCount", -1);
        mVideoUsage = mPreferences.getValueLong("VideoUsage", -1);
        mVideoLastDate = mPreferences.getValueLong("VideoDate", -1);

        mMusicCount = mPreferences.getValue("MusicCount", -1);
        mMusicUsage = mPreferences.getValueLong("MusicUsage", -1);
        mMusicLastDate = mPreferences.getValueLong("MusicDate", -1);

        // When no job runs, cross-screen flags, media list states and phone list sizes left from
        // an earlier session are reset and the SD card path is found again. While a job runs they
        // are kept so the rows can be rebuilt from them.
        if (!mBackupProcessManager.isProcessWorking()) {
            BackupProcessManager.needCloudlist = false;
            BackupProcessManager.needCloudlistaction = false;
            BackupProcessManager.mainClistact = false;
            BackupProcessManager.appClistact = false;
            BackupProcessManager.needMediaAllCheck = false;
            BackupProcessManager.needUpdateMediaPhotoCnt = false;
            BackupProcessManager.needUpdateMediaVideoCnt = false;
            BackupProcessManager.needUpdateMediaMusicCnt = false;
            mBackupProcessManager.resetListStateMediaType();
            mBackupProcessManager.setMntSDCardPath(getExtSDCardDirectory());
            BackupProcessManager.isCloudFileListMedia = false;

            if (mMediaDataManager != null) {
                mMediaDataManager.mPhonePhotoListSize = 0;
                mMediaDataManager.mPhoneVideoListSize = 0;
                mMediaDataManager.mPhoneMusicListSize = 0;
            }
        }

        // initUI needs mType and the reset states above, so it runs after them.
        initUI();

        // The coaching guide is started only when server data is present and its setting is on for
        // the current mode.
        if (mType == 0) {
            if (mSettingManager.isGetServerData()) {
                mAgainBackupGuide = mSettingManager.getCoachGuide("AGAIN_BACKUP_GUIDE");
                if (mAgainBackupGuide) {
                    startCoachingGuide();
                }
            }
        } else if (mType == 1) {
            if (mSettingManager.isGetServerData()) {
                mAgainRestoreGuide = mSettingManager.getCoachGuide("AGAIN_RESTORE_GUIDE");
                if (mAgainRestoreGuide) {
                    startCoachingGuide();
                }
            }
        }

        // From KitKat on, the default-SMS receiver is registered and isChangedDefaultSms records
        // whether this app holds the default SMS role right now; onResume and onDestroy use it to
        // hand the role back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            IntentFilter mIntentFilter = new IntentFilter(DeviceInfoProcessManager.ACTION_DEFUALT_SMS_POPUP);
            registerReceiver(mDefulatSMSReceiver, mIntentFilter);
            isRegisteredDefailtSms = true;

            String defaultSmsApp = Utils.getDafaultSmsApp(mContext);

            LogUtil.d("BackupMainActivity defaultSmsApp : " + defaultSmsApp);
            LogUtil.d("BackupMainActivity mContext.getPackageName() : " + mContext.getPackageName());
            LogUtil.d("BackupMainActivity DeviceInfoProcessManager.isDefaultSMSPopupShow : "
                    + DeviceInfoProcessManager.isDefaultSMSPopupShow);
            LogUtil.d("BackupMainActivity DeviceInfoProcessManager.beforeDefaultSmsApp : "
                    + DeviceInfoProcessManager.beforeDefaultSmsApp);

            if ((defaultSmsApp != null) && defaultSmsApp.equals(getPackageName())) {
                isChangedDefaultSms = true;
            } else {
                isChangedDefaultSms = false;
            }

            // If a default-SMS popup was shown earlier, the role is swapped back: when this app is
            // the default, the previous app is requested; when the previous app is the default,
            // this app is requested again.
            if ((defaultSmsApp != null) && defaultSmsApp.equals(mContext.getPackageName())
                    && DeviceInfoProcessManager.isDefaultSMSPopupShow) {
                setDafaultSmsApp(DeviceInfoProcessManager.beforeDefaultSmsApp);
            } else if ((defaultSmsApp != null)
                    && defaultSmsApp.equals(DeviceInfoProcessManager.beforeDefaultSmsApp)
                    && DeviceInfoProcessManager.isDefaultSMSPopupShow) {
                setDafaultSmsApp(mContext.getPackageName());
            }
        }

        // Any app state outside Working, Waiting, Canceled, None and Complete, for example
        // NetError or NoneBRitem, is reset to None when the screen is created.
        if ((mBackupProcessManager.mAppWorkingState != BackupProcessManager.itemstate.Working)
                && (mBackupProcessManager.mAppWorkingState != BackupProcessManager.itemstate.Waiting)
                && (mBackupProcessManager.mAppWorkingState != BackupProcessManager.itemstate.Canceled)
                && (mBackupProcessManager.mAppWorkingState != BackupProcessManager.itemstate.None)
                && (mBackupProcessManager.mAppWorkingState != BackupProcessManager.itemstate.Complete)) {
            mBackupProcessManager.mAppWorkingState = BackupProcessManager.itemstate.None;
        }
    }

    private void showChangeDefaultSmsWarningPopup(String packgeName) {
        LogUtil.d("showChangeDefaultSmsWarningPopup");

        // Stored in a field so the dialog listener can use the package name after the popup
        // returns.
        mChangeSmsPackgeName = packgeName;
        BackupDialog dialog = BackupDialog.createMessageDialog(mContext,
                getString(R.string.backup_dialog_title_restore_info),
                getString(R.string.restore_dialog_change_default_sms_warning_all), 1, null,
                0, false, BackupDialog.DialogButtonType.RestoreCancelType);

        // Back press and cancel only set isDefaultSMSPopupResult and leave the SMS app as it is;
        // only the restore button sends the change request.
        dialog.setOnDialogBackPressed(new BackupDialog.OnDialogBackPressed() {
            @Override
            public void onBackPressed() {
                DeviceInfoProcessManager.isDefaultSMSPopupResult = true;
            }
        });

        dialog.setDialogListener(new BackupDialog.DialogListener() {

            @Override
            public void onClick(int nResourceId, int nResult) {
                if (nResourceId == R.string.backup_button_name_dialog_restore) {
                    LogUtil.d("showChangeDefaultSmsWarningPopup ok");
                    setDafaultSmsApp(mChangeSmsPackgeName);
                } else {
                    LogUtil.d("showChangeDefaultSmsWarningPopup cancel");
                    DeviceInfoProcessManager.isDefaultSMSPopupResult = true;
                }
            }
        });
        dialog.show();
    }

    /**
     * Starts the system dialog that asks the user to make packageName the default SMS app; the
     * answer comes back to onActivityResult with request code 123.
     */
    public void setDafaultSmsApp(String packageName) {
        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
        startActivityForResult(intent, 123);
    }

    /**
     * Starts the coaching screen by explicit class name and passes mType as TYPE so it shows the
     * backup or restore guide.
     */
    private void startCoachingGuide() {
        Intent i = new Intent();
        i.putExtra("TYPE", mType);
        i.setClassName("lg.uboxtools",
                "lg.uboxtools.backup.activity.BackupRestoreCoachingActivity");
        startActivity(i);
    }

    @Override
    protected void onDestroy() {
        LogUtil.d("BackupMainActivity onDestroy");
        // The handler is detached first so the manager stops posting to a screen that is going
        // away.
        mBackupProcessManager.setHandler(null, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // If this app became the default SMS app and no message restore is running, the role
            // is requested back for com.android.mms before leaving.
            if (isChangedDefaultSms && !DeviceInfoProcessManager.isRestoreingMsg) {
                setDafaultSmsApp("com.android.mms");
            }

            if (isRegisteredDefailtSms) {
                unregisterReceiver(mDefulatSMSReceiver);
                isRegisteredDefailtSms = false;
            }
        }

        // Also unregistered here because onPause may not have run when the activity is destroyed.
        if (isRegisteredBattery) {
            unregisterReceiver(mBatteryInfoReceiver);
            isRegisteredBattery = false;
        }

        super.onDestroy();
    }

  /**
   * True while getCloudFileListM waits for the server; if the screen returns meanwhile, onResume
   * shows the loading dialog again.
   */
  static boolean isCallgetCloudFileListM = false;

  /**
   * Set when the user cancels a network dialog or backs out of the network choice. Other classes
   * read it through getClickNetworkConnectionError; it is cleared on resume and whenever a job
   * starts.
   */
  private static boolean mClickNetworkConnectionError = false;
  /**
   * One field per disconnection dialog, so each show method can replace its own previous copy and
   * onPause can dismiss whichever is showing.
   */
  BackupDialog mMobileDisconnectedDataDialog;
  BackupDialog mWiFiDisconnectedDataDialog;
  BackupDialog mMobileDisconnectedDialog;
  BackupDialog mWiFiDisconnectedDialog;
  private BackupDialog mStartBackupRestoreNetworkDialog;

  @Override
  protected void onResume() {
    LogUtil.d("BackupMainActivity onResume");

    int groupIndex;
    int childIndex;
    String uri;
    String type = null;

    // Group, child and uri of the job that was stopped by a disconnection are saved in the setting
    // manager, so the matching dialog can be shown again after the screen returns.
    groupIndex = mSettingManager.getGroupInfo();
    childIndex = mSettingManager.getChildInfo();
    uri = mSettingManager.getUri();
    LogUtil.i("@@@@ DisConnectType : " + mSettingManager.getDisConnectType());
    LogUtil.i("@@@@ groupIndex : " + groupIndex);
    LogUtil.i("@@@@ childIndex : " + childIndex);
    LogUtil.i("@@@@ URI : " + mSettingManager.getUri());
    LogUtil.i("@@@@ Processing : " + mBackupProcessManager.isProcessWorking());

    // Up to two times per creation, a default SMS role that this app still holds outside a message
    // restore is handed back to com.android.mms.
    if( Build.VERSION.SDK_INT >= 19) {
      if(isChangedDefaultSms && !DeviceInfoProcessManager.isRestoreingMsg && mPreventDuplicationPopup != null && !mPreventDuplicationPopup.isDoubleClick() ) {
        if (nDefaultSmsPopupCount < 2) {
          nDefaultSmsPopupCount++;
          setDafaultSmsApp("com.android.mms");
        }
      }
    }

    // Disconnect type 0 always shows the mobile dialogs; type 1 lets the phone type pick mobile or
    // Wi-Fi dialogs. A working item with a type gets the item dialog; otherwise, in backup mode
    // only, the data dialog for the saved uri is shown. Other types show nothing.
    if (mSettingManager.getDisConnectType() == 0) {

      if (mBackupProcessManager.getWorkingBackupInfo() != null) {
        type = mBackupProcessManager.getWorkingBackupInfo().getType();
      }
      if (type != null) {
        showMobileDisconnectedInfo(groupIndex, childIndex);
      } else {
        if (mType == 0) {
          showDisconnectedAboutData(uri);
        }
      }
    } else if (mSettingManager.getDisConnectType() == 1) {
      int phoneType = mSettingManager.getPhoneType();
      if (phoneType == 0) {
        if (mBackupProcessManager.getWorkingBackupInfo() != null) {
          type = mBackupProcessManager.getWorkingBackupInfo().getType();
        }
        if (type != null) {
          showMobileDisconnectedInfo(groupIndex, childIndex);
        } else {
          if (mType == 0) {
            showDisconnectedAboutData(uri);
          }
        }
      } else {
        if (mBackupProcessManager.getWorkingBackupInfo() != null) {
          type = mBackupProcessManager.getWorkingBackupInfo().getType();
        }
        if (type != null) {
          showWiFiDisconnectedInfo(groupIndex, childIndex);
        } else {
          if (mType == 0) {
            showWiFiDisconnectedAboutData(uri);
          }
        }
      }
    }
    mClickNetworkConnectionError = false;
    // Refreshed on every resume because the number of supported data items depends on mType.
    mDataSupportedCount = mBackupProcessManager.getDataSupportedCount(mType);

    isAppBRbutton = false;
    needscan = false;
    message_all_work_complete = false;

    // Registered again because another screen may have taken the manager's handler while this one
    // was paused.
    mBackupProcessManager.setHandler(mBackupHandler, true);

    // Recreated here because onPause drops the loading dialog.
    if (mNetworkLoadingBar == null) {
      mNetworkLoadingBar = new LoadingDialog(this, false);
    }

    if (isCallgetCloudFileListM) {
      mNetworkLoadingBar.show();
    }

    // Backup shows cloud space as available, total and used; restore shows internal storage, with
    // used computed as total minus free.
    if (mType == 0) {
      setSpaceText(mSettingManager.getUplusBoxAvailable(),
          mSettingManager.getUplusBoxSpace(), mSettingManager.getUplusBoxUseSpace());
    } else if (mType == 1) {
      long maxSize = Utils.getTotalInternalMemorySize();
      long space = Utils.getAvailableMemorySize();
      setSpaceText(space, maxSize, maxSize - space);
    }

    // google apk install 되고 복구시
    if ((mBackupProcessManager.getWorkingBackupInfo() != null)
        && mBackupProcessManager.getWorkingBackupInfo().getType().equals("app")
        && !mSettingManager.getNetworkMetaInfo().getTelecom().equals("0001")) {
      // While isGoogleApkInstalling is true during an app restore, returning to this screen
      // without a reported install completion counts as an abandoned install: the app is marked
      // cancel_google_install, its notification is stopped and, if it no longer works, the next
      // app restore starts. A reported completion only clears its flag.
      LogUtil.d("isApkInstallComplete : " + mBackupProcessManager.isApkInstallComplete());
      if (mBackupProcessManager.isGoogleApkInstalling()) {
        if (mBackupProcessManager.isApkInstallComplete()) {
          mBackupProcessManager.setApkInstallComplete(false);
        } else {
          AppBackupInfo info = (AppBackupInfo) mBackupProcessManager.getWorkingBackupInfo().getDataInfo();
          if (info != null) {
            info.setStatus(AppBackupInfo.APP_PROCESS_STATUS.cancel_google_install);
            mBackupProcessManager.setnotificationStop(info.getName());
            if (!info.isWork()) {
              mBackupProcessManager.setGoogleApkInstalling(false);
              mBackupProcessManager.nextAppRestore();
            }
          }
        }
      }
    }

    // Media totals uploaded while the screen was away are added to the stored values and the
    // newest date is kept. The static counters are zeroed so they are not added twice, and the
    // results are saved. Example: 10 stored photos plus 3 new ones give 13.
    if (BackupProcessManager.needUpdateMediaPhotoCnt) {
      BackupProcessManager.needUpdateMediaPhotoCnt = false;
      mPhotoCount += BackupProcessManager.mPhotoCount;
      mPhotoUsage += BackupProcessManager.mPhotoUsage;
      if (mPhotoLastDate < BackupProcessManager.mPhotoLastDate)
        mPhotoLastDate = BackupProcessManager.mPhotoLastDate;
      BackupProcessManager.mPhotoCount = 0;
      BackupProcessManager.mPhotoUsage = 0;

      mPreferences.put("PhotoCount", mPhotoCount);
      mPreferences.put("PhotoUsage", mPhotoUsage);
      mPreferences.put("PhotoDate", mPhotoLastDate);
    }
    if (BackupProcessManager.needUpdateMediaVideoCnt) {
      BackupProcessManager.needUpdateMediaVideoCnt = false;
      mVideoCount += BackupProcessManager.mVideoCount;
      mVideoUsage += BackupProcessManager.mVideoUsage;
      if (mVideoLastDate < BackupProcessManager.mVideoLastDate)
        mVideoLastDate = BackupProcessManager.mVideoLastDate;
      BackupProcessManager.mVideoCount = 0;
      BackupProcessManager.mVideoUsage = 0;

      mPreferences.put("VideoCount", mVideoCount);
      mPreferences.put("VideoUsage", mVideoUsage);
      mPreferences.put("VideoDate", mVideoLastDate);
    }

    if (BackupProcessManager.needUpdateMediaMusicCnt) {
      BackupProcessManager.needUpdateMediaMusicCnt = false;
      mMusicCount += BackupProcessManager.mMusicCount;
      mMusicUsage += BackupProcessManager.mMusicUsage;
      if (mMusicLastDate < BackupProcessManager.mMusicLastDate)
        mMusicLastDate = BackupProcessManager.mMusicLastDate;
      BackupProcessManager.mMusicCount = 0;
      BackupProcessManager.mMusicUsage = 0;

      mPreferences.put("MusicCount", mMusicCount);
      mPreferences.put("MusicUsage", mMusicUsage);
      mPreferences.put("MusicDate", mMusicLastDate);
    }

    // 목록은 위에서 더한 미디어 건수, 용량, 날짜로 다시 그린다.
    setUIDataInfo();

    // Button states are worked out again after the rows are redrawn.
    refreshbutton();

    // Cloud-list refreshes and completion steps that were pending while the screen was away are
    // replayed by posting the message codes the handler would have received, with the loading
    // dialog shown.
    if (BackupProcessManager.needCloudlist) {
      if (BackupProcessManager.mainClistact) {
        showLoading(true);
        Utils.sendHandleMessage(mBackupHandler, 0, 0, 46, null);
      } else if (BackupProcessManager.appClistact) {
        showLoading(true);
        Utils.sendHandleMessage(mBackupHandler, 1, 0, 46, null);
      }
    }

    if (BackupProcessManager.needMediaAllCheck) {
      BackupProcessManager.needMediaAllCheck = false;

      showLoading(true);
      Utils.sendHandleMessage(mBackupHandler, 1, 1, 46, null);
    }

    // needNextNoExist wins over needAllComplete; each flag is cleared before its message is
    // posted.
    if (BackupProcessManager.needNextNoExist) {
      BackupProcessManager.needNextNoExist = false;

      showLoading(true);
      Utils.sendHandleMessage(mBackupHandler, 0, 0, 27, null);
    } else if (BackupProcessManager.needAllComplete) {
      BackupProcessManager.needAllComplete = false;
      showLoading(true);
      Utils.sendHandleMessage(mBackupHandler, 0, 0, 22, null);
    }

    IntentFilter mIntentFilter = new IntentFilter();
    mIntentFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
    mIntentFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
    // This receiver is registered on every resume unless it already is, and unregistered in
    // onPause or onDestroy, so the calls stay paired.
    if (!isRegisteredBattery) {
      registerReceiver(mBatteryInfoReceiver, mIntentFilter);
      isRegisteredBattery = true;
    }

    // Marks the app-backup agreement as accepted on every resume.
    mSettingManager.setAgreementApp(true);

    // Asks the app data manager to look up the store app each time the screen returns.
    mAppDataManager.getUPlusStoreApp();

    super.onResume();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    mEndTime = System.currentTimeMillis();
    // Only the first focus gain after creation is timed and reported, using the backup or restore
    // page name.
    if (mWindowFocusChangedCount <= 0) {
      String pageDesc = null;
      String loadTiming = "Page Load Time";
      if (mType == 0) {
        pageDesc = mContext.getResources().getString(
            R.string.google_analytics_BackupMainActivity_backup);
      } else {
        pageDesc = mContext.getResources().getString(
            R.string.google_analytics_BackupMainActivity_restore);
      }
      mWindowFocusChangedCount++;
      mEasyTrackerManager.setPageLoadTime(mStartTime, mEndTime, loadTiming, pageDesc);

    }
  }

  /**
   * Mode of the newest instance: 0 backup, 1 restore.
   */
  public static int getType() {
    return mBackupRestoreType;
  }

  public static boolean getClickNetworkConnectionError() {
    return mClickNetworkConnectionError;
  }

  /**
   * Works out the enabled state of the data, media, app and phone-wide buttons from the manager's
   * flags. Handler messages and dialogs call it after every change of state.
   */
  private void refreshbutton() {
    BackupProcessManager.BackupListGroup mgroup = null;
    // On devices without data support, the data button is dimmed and the phone-wide button enabled
    // here, possibly changed below; the app button is dimmed when a cancelled app job still sits
    // inside a running process.
    if (!Utils.isDeviceSupported()) {
      BRSUtil.LogI("[Utils.isDeviceSupported():" + Utils.isDeviceSupported() + "]");
      setAllButton(true);
      LogUtil.e("===================== isProcessWorking() : " + mBackupProcessManager.isProcessWorking());
      LogUtil.e("===================== mAppWorkingState() : " + mBackupProcessManager.mAppWorkingState);
      if (mBackupProcessManager.isProcessWorking()
          && mBackupProcessManager.mAppWorkingState == BackupProcessManager.itemstate.Canceled)
        setDataButton("app", false);
      setDataButton("data", false);
    }
    mgroup = getBackupListGroup("media");

    BackupProcessManager.BackupListInfo video = null;
    if(mgroup != null) {
      // The last media child is the button row; when it reports unsupported, the media group is
      // handled as if an all job were running.
      video = getBackupListInfo("media", mgroup.getListData().size() - 1);
    }

    // During an all job or a media-all job, the media button stays dim unless some media item is
    // None or Canceled and can still be started; the loop stops at the button row.
    if (mBackupProcessManager.isAllWorking() || mBackupProcessManager.misMediaAllworking
        || (video != null && !video.isSupported())) {
      setDataButton("media", false);

      for (int a = 0; a < mgroup.getListData().size(); a++) {
        BackupProcessManager.BackupListInfo item = (BackupProcessManager.BackupListInfo) mgroup.getListData().get(a);

        if (item.getTitle().equals("button"))
          break;

        LogUtil.e(item.getTitle() + " ===> "
            + item.getListState());
        if (item.getListState() == BackupProcessManager.itemstate.None
            || item.getListState() == BackupProcessManager.itemstate.Canceled) {
          setDataButton("media", true);
          break;
        }
      }
    } else {
      setDataButton("media", true);
    }
    LogUtil.d("#################  isAllWorking : " + mBackupProcessManager.isAllWorking());
    LogUtil.d("#################  isProcessWorking : " + mBackupProcessManager.isProcessWorking());
    LogUtil.d("#################  misMediaAllworking : " + mBackupProcessManager.misMediaAllworking);
    LogUtil.d("#################  isProcessAppWorking : " + mBackupProcessManager.isProcessAppWorking());
    LogUtil.d("#################  misAppsAllworking : " + mBackupProcessManager.misAppsAllworking);
    LogUtil.i("#################  mAppWorkingState : " + mBackupProcessManager.mAppWorkingState);

    // App button: dim while any all job runs or the app state is Working, Waiting or Canceled,
    // except that a cancelled app job becomes startable again once the process has stopped.
    if (mBackupProcessManager.isAllWorking()
        || mBackupProcessManager.misAppsAllworking
        || mBackupProcessManager.mAppWorkingState == BackupProcessManager.itemstate.Working
        || mBackupProcessManager.mAppWorkingState == BackupProcessManager.itemstate.Waiting
        || mBackupProcessManager.mAppWorkingState == BackupProcessManager.itemstate.Canceled) {


      if (mBackupProcessManager.mAppWorkingState == BackupProcessManager.itemstate.Canceled
          && !mBackupProcessManager.isProcessWorking())
        setDataButton("app", true);
      else
        setDataButton("app", false);
    } else
      setDataButton("app", true);

    // Phone-wide button: dim while any all job or app work is active, with the same exception for
    // a cancelled app job after the process stopped. It is also dim while data processing covers
    // every supported data item and no layer was cancelled; otherwise it is enabled.
    if (mBackupProcessManager.isAllWorking()
        || mBackupProcessManager.misAppsAllworking
        || mBackupProcessManager.misMediaAllworking
        || mBackupProcessManager.mAppWorkingState == BackupProcessManager.itemstate.Working
        || mBackupProcessManager.mAppWorkingState == BackupProcessManager.itemstate.Waiting
        || mBackupProcessManager.mAppWorkingState == BackupProcessManager.itemstate.Canceled) {
      if (mBackupProcessManager.mAppWorkingState == BackupProcessManager.itemstate.Canceled
          && !mBackupProcessManager.isProcessWorking())
        setAllButton(true);
      else setAllButton(false);
    } else if (mBackupProcessManager.isProcessDataWorking()
        && mBackupProcessManager.getLayerStateCount() == mBackupProcessManager
            .getDataSupportedCount(mType)) {

      if (mBackupProcessManager.getLayerStateCancel())
        setAllButton(true);
      else
        setAllButton(false);

    } else
      setAllButton(true);
  }

  @Override
  protected void onPause() {
    LogUtil.d("BackupMainActivity onPause");
    // The loading dialog and every showing network dialog are dismissed and dropped. onResume
    // recreates the loading dialog and shows a disconnection dialog again from the saved setting.
    if (mNetworkLoadingBar != null) {
      mNetworkLoadingBar.dismiss();
      mNetworkLoadingBar = null;
    }
    if (mMobileDisconnectedDataDialog != null) {
      if (mMobileDisconnectedDataDialog.isShowing()) {
        mMobileDisconnectedDataDialog.dismiss();
        mMobileDisconnectedDataDialog = null;
      }
    }
    if (mWiFiDisconnectedDataDialog != null) {
      if (mWiFiDisconnectedDataDialog.isShowing()) {
        mWiFiDisconnectedDataDialog.dismiss();
        mWiFiDisconnectedDataDialog = null;
      }
    }
    if (mMobileDisconnectedDialog != null) {
      if (mMobileDisconnectedDialog.isShowing()) {
        mMobileDisconnectedDialog.dismiss();
        mMobileDisconnectedDialog = null;
      }
    }
    if (mWiFiDisconnectedDialog != null) {
      if (mWiFiDisconnectedDialog.isShowing()) {
        mWiFiDisconnectedDialog.dismiss();
        mWiFiDisconnectedDialog = null;
      }
    }
    if (mStartBackupRestoreNetworkDialog != null) {
      if (mStartBackupRestoreNetworkDialog.isShowing()) {
        mStartBackupRestoreNetworkDialog.dismiss();
        mStartBackupRestoreNetworkDialog = null;
      }
    }
    // Battery events are only watched while the screen is in the foreground.
    if (isRegisteredBattery) {
      unregisterReceiver(mBatteryInfoReceiver);
      isRegisteredBattery = false;
    }
    super.onPause();
  }

  /**
   * Static entry for other classes: asks the current screen to reload its server lists after a 3 s
   * delay.
   */
  public static void callBackupList() {
    LogUtil.d("##############[callBackupList] mMediaWorkingState : " + BackupProcessManager.mMediaWorkingState);
    mCallBackupListHandler.sendEmptyMessageDelayed(0, 3000);
  }

	/**
	 * callBackupList() 가 3초 뒤에 보내는 메시지를 받아, 지금 떠 있는 화면(mContext)의 서버 백업 목록을
	 * 다시 받는다. static 이므로 메인 Looper 에 묶는다.
	 */
	private static Handler mCallBackupListHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			LogUtil.d("mCallBackupListHandler mContext : " + mContext);
			// 화면이 이미 닫히는 중이면 목록을 받지 않는다.
			if (mContext instanceof BackupMainActivity && !((BackupMainActivity) mContext).isFinishing()) {
				((BackupMainActivity) mContext).reNewServerList();
			}
		}
	};

	/**
	 * BackupProcessManager.BackupProcessHandler 가 넘겨 주는 메시지와 이 화면이 스스로 보내는 메시지
	 * (onResume 의 22, 27, 46, getCloudFileListM 의 28, 30)를 받아 화면을 갱신한다.
	 * arg1, arg2, obj 는 보내는 쪽이 정한 값 그대로 쓴다.
	 */
	public class BackupMainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Every message is logged with its arguments before the switch.
			super.handleMessage(msg);
			LogUtil.d("BackupMainHandler what : " + msg.what + " arg1 : " + msg.arg1 + " arg2 : " + msg.arg2);

			switch (msg.what) {
			// 앱 백업/복원 진행 (arg1 전체 앱 수, arg2 현재 위치, obj 작업 항목)
			case BackupProcessManager.BackupProcessHandler.MESSAGE_PROGRESS_DEVICE:
				// arg1 is the total number of apps and arg2 the zero-based position;
				// setBackupProgress shows the position plus one.
				setBackupProgress((BackupListInfo) msg.obj, msg.arg1, msg.arg2, 1, msg);
				break;

			// 파일 전송 진행률 (obj 퍼센트)
			case BackupProcessManager.BackupProcessHandler.MESSAGE_PROGRESS_SERVER: {
				BackupListInfo workInfo = mBackupProcessManager.getWorkingBackupInfo();
				if (workInfo != null && msg.obj instanceof Integer) {
					if (workInfo.getType().equals("app")) {
						// 앱 행은 앱 개수로 표시하므로 진행률은 앱 관리 화면이 다시 그릴 때 쓰도록 저장만 한다.
						mBackupProcessManager.setAppWorkPositionProgress((Integer) msg.obj);
					} else {
						// Non-app items get the server percentage on a 0 to 100 scale. For data
						// rows in backup this fills the upper half of the bar (50 + percent / 2);
						// in restore it fills the lower half.
						setBackupProgress(workInfo, 100, (Integer) msg.obj, 2, msg);
					}
				}
				break;
			}

			// 작업 실패, 업로드/다운로드 실패 (obj 앱 이름 또는 작업 항목)
			case BackupProcessManager.BackupProcessHandler.MESSAGE_WORKING_FAIL:
			case BackupProcessManager.BackupProcessHandler.MESSAGE_UPLOAD_FAIL:
			case BackupProcessManager.BackupProcessHandler.MESSAGE_DOWNLOAD_FAIL: {
				// A String obj names the app whose notification is cancelled. A BackupListInfo obj
				// names the failed row; otherwise the working item is used.
				if (msg.obj instanceof String) {
					mBackupProcessManager.setNotificationCancel((String) msg.obj);
				}
				BackupListInfo failInfo = (msg.obj instanceof BackupListInfo) ? (BackupListInfo) msg.obj
						: mBackupProcessManager.getWorkingBackupInfo();
				if (failInfo != null) {
					// App failures only change the app row text; other rows switch to the stopped
					// style with the retry label.
					if (failInfo.getGroupType().equals("app")) {
						setAppmainDescription(R.string.backup_default_backup_wait_stop, R.string.backup_default_restore_wait_stop);
					} else if (failInfo.getView() != null) {
						setViewCancelStop(failInfo.getView(), true);
					}
				}
				refreshbutton();
				break;
			}

			// 앱 백업 완료
			case BackupProcessManager.BackupProcessHandler.MESSAGE_BACKUP_APP_COMPLETE:
				appStateDatedisplay();
				setDataButton("app", true);
				break;

			// 앱 복원 완료: 설치된 앱 목록을 다시 읽는다.
			case BackupProcessManager.BackupProcessHandler.MESSAGE_RESTORE_APP_COMPLETE:
				// The set of installed apps changes after a restore, so the list is loaded again
				// before the row is redrawn.
				getInstalledAppList();
				appStateDatedisplay();
				setDataButton("app", true);
				break;

			// 앱 설치 결과 (12, 14 성공 / 13, 15 실패) 후 다음 앱 복원
			case BackupProcessManager.BackupProcessHandler.MESSAGE_RESTORE_APP_GOOGLEINSTALLER_COMPLETE:
			case BackupProcessManager.BackupProcessHandler.MESSAGE_RESTORE_APP_GOOGLEINSTALLER_FAIL:
			case BackupProcessManager.BackupProcessHandler.MESSAGE_RESTORE_APP_UPLUSINSTALLER_COMPLETE:
			case BackupProcessManager.BackupProcessHandler.MESSAGE_RESTORE_APP_UPLUSINSTALLER_FAIL: {
				AppBackupInfo installInfo = getWorkingAppInfo();
				if (installInfo != null) {
					// Each install result is recorded on the working app, which is then added to
					// the device list before the next app restore starts.
					if (msg.what == BackupProcessManager.BackupProcessHandler.MESSAGE_RESTORE_APP_GOOGLEINSTALLER_COMPLETE
							|| msg.what == BackupProcessManager.BackupProcessHandler.MESSAGE_RESTORE_APP_UPLUSINSTALLER_COMPLETE) {
						installInfo.setStatus(AppBackupInfo.APP_PROCESS_STATUS.complete);
					} else {
						installInfo.setStatus(AppBackupInfo.APP_PROCESS_STATUS.error_install);
					}
					mAppDataManager.getAppDeviceList().add(installInfo);
					mBackupProcessManager.nextAppRestore();
				}
				break;
			}

			// 계정 오류로 설치 불가: 다음 앱 복원
			case BackupProcessManager.BackupProcessHandler.MESSAGE_DESCRIPTION_ACCOUNT_FAIL: {
				AppBackupInfo accountInfo = getWorkingAppInfo();
				if (accountInfo != null) {
					// The failing app is taken out of the work before the next restore starts.
					accountInfo.setWork(false);
					accountInfo.setStatus(AppBackupInfo.APP_PROCESS_STATUS.error_account);
					mBackupProcessManager.nextAppRestore();
				}
				break;
			}

			// U+ 스토어 앱이 없어 설치 불가: 복원 결과에 남기고 다음 앱 복원
			case BackupProcessManager.BackupProcessHandler.MESSAGE_DESCRIPTION_UPLUS_INSTALL_FAIL: {
				AppBackupInfo uplusInfo = getWorkingAppInfo();
				if (uplusInfo != null) {
					uplusInfo.setStatus(AppBackupInfo.APP_PROCESS_STATUS.error_uplus_account);
					mBackupProcessManager.getRestoreCompleteInfo().addAppList(
							BackupProcessManager.RestoreComplete.MESSAGE_DESCRIPTION_UPLUS_INSTALL_FAIL, uplusInfo.getName());
					// The failure goes to the restore summary, a notification and the row text,
					// and the manager remembers it with setUplusInstallError.
					mBackupProcessManager.setNotificationCanNotInstallUplusApp(uplusInfo.getName());
					mBackupProcessManager.setUplusInstallError(true);
					setAppmainDescription(R.string.backup_default_restore_uplus_store_fail, R.string.backup_default_restore_uplus_store_fail);
					mBackupProcessManager.nextAppRestore();
				}
				break;
			}

			// 미디어 백업 건수, 마지막 백업 시간 (obj 미디어 타입)
			case BackupProcessManager.BackupProcessHandler.MESSAGE_MEDIA_FILE_COUNT:
			case BackupProcessManager.BackupProcessHandler.MESSAGE_MEDIA_FILE_LAST_TIME:
				if (msg.obj instanceof String) {
					setMediaLastDateDisplay((String) msg.obj);
				}
				break;

			// 그룹 작업 완료 (arg1 그룹 위치, obj 그룹)
			case BackupProcessManager.BackupProcessHandler.MESSAGE_GROUP_WORK_COMPLETE: {
				// arg1 is the group position used to fetch the group's header view from the list.
				BackupListGroup doneGroup = (BackupListGroup) msg.obj;
				setGroupViewInfo(mListView.getGroupView(msg.arg1), doneGroup);
				setDataButton(doneGroup.getType(), true);
				break;
			}

			// 전체 작업 완료: 복원이면 목록을 다시 받은 뒤 복원 완료 화면으로 간다.
			case BackupProcessManager.BackupProcessHandler.MESSAGE_ALL_WORK_COMPLETE:
				// Restore completion is shown only after the lists have been fetched again;
				// message_all_work_complete carries that decision to the response callbacks.
				BackupProcessManager.needAllComplete = false;
				message_all_work_complete = true;
				refreshServerList();
				break;

			// 다음 작업 없음: 서버 목록을 다시 받아 화면을 갱신한다.
			case BackupProcessManager.BackupProcessHandler.MESSAGE_NEXT_IS_NOT:
				BackupProcessManager.needNextNoExist = false;
				refreshServerList();
				break;

			// 사용자 취소 (obj 앱 이름)
			case BackupProcessManager.BackupProcessHandler.MESSAGE_WORKING_CANCEL: {
				if (msg.obj instanceof String) {
					mBackupProcessManager.setNotificationuserCancel((String) msg.obj);
				}
				BackupListInfo cancelInfo = mBackupProcessManager.getWorkingBackupInfo();
				if (cancelInfo != null) {
					if (cancelInfo.getGroupType().equals("app")) {
						setAppmainDescription(R.string.backup_default_backup_wait_cancel, R.string.backup_default_restore_wait_cancel);
					} else if (cancelInfo.getView() != null) {
						setViewCancelStop(cancelInfo.getView(), false);
					}
				}
				refreshbutton();
				break;
			}

			// 다운로드가 끝나 복원 대기 중인 항목은 취소할 수 없다.
			case BackupProcessManager.BackupProcessHandler.MESSAGE_WORKING_CANCEL_DISABLE: {
				// Dims and disables the cancel button of the row given in obj, if that row has a
				// view.
				View blockView = getViewAboutBackupListInfoChild((BackupListInfo) msg.obj);
				if (blockView != null) {
					Button cancelBtn = (Button) blockView.findViewById(R.id.listItem_delete_btn);
					cancelBtn.setTextColor(getResources().getColor(R.color.list_btn_dim));
					cancelBtn.setEnabled(false);
				}
				break;
			}

			// Wi-Fi 끊김 (arg1 그룹, arg2 항목): onResume 에서 다시 띄울 수 있도록 저장
			case BackupProcessManager.BackupProcessHandler.MESSAGE_DISCONNECTED_WIFI:
				// The stored phone type decides which dialog appears even though the message
				// reports a Wi-Fi loss; the indices are saved so onResume can show it again.
				if (mSettingManager.getPhoneType() == MOBILE) {
					mSettingManager.setDisConnectType(MOBILE);
					showMobileDisconnectedInfo(msg.arg1, msg.arg2);
				} else {
					mSettingManager.setDisConnectType(WIFI);
					showWiFiDisconnectedInfo(msg.arg1, msg.arg2);
				}
				mSettingManager.setBackupRestoreDataIndex(msg.arg1, msg.arg2);
				break;

			// 네트워크 끊김으로 앱 작업 취소
			case BackupProcessManager.BackupProcessHandler.MESSAGE_DISCONNECTED_WIFI_CANCEL:
				// The app row follows mAppWorkingState, which the manager has already changed.
				redrawAppRow();
				refreshbutton();
				break;

			// 모바일 네트워크 끊김 (arg1 그룹, arg2 항목)
			case BackupProcessManager.BackupProcessHandler.MESSAGE_DISCONNECTED_MOBILE:
				mSettingManager.setDisConnectType(MOBILE);
				mSettingManager.setBackupRestoreDataIndex(msg.arg1, msg.arg2);
				showMobileDisconnectedInfo(msg.arg1, msg.arg2);
				break;

			// 앱 백업 완료 후 앱 행 설명
			case BackupProcessManager.BackupProcessHandler.MESSAGE_APP_DESCRIPTION:
				appStateDatedisplay();
				break;

			// 앱 파일 없음 (obj 앱 이름)
			case BackupProcessManager.BackupProcessHandler.MESSAGE_APP_FILE_NOT_FOUND:
				showAppFileNotFound(msg.arg1, msg.arg2, (String) msg.obj);
				break;

			// 미디어 진행 (arg1 전체 파일 수, arg2 완료 파일 수, obj "타입/퍼센트")
			case BackupProcessManager.BackupProcessHandler.MESSAGE_MEDIA_PROGRESS: {
				// obj has the form type/percent; the part after the slash must parse as an int or
				// parseInt throws.
				String[] typeAndPercent = ((String) msg.obj).split("/");
				setBackupProgressMedia(msg.arg1, msg.arg2, Integer.parseInt(typeAndPercent[1]), typeAndPercent[0]);
				break;
			}

			// 미디어 백업/복원 완료 (obj 미디어 타입)
			case BackupProcessManager.BackupProcessHandler.MESSAGE_MEDIA_BACKUP_COMPLETE:
			case BackupProcessManager.BackupProcessHandler.MESSAGE_MEDIA_RESTORE_COMPLETE:
				setMediaDescription((String) msg.obj);
				refreshbutton();
				break;

			// 미디어 취소 (obj 미디어 타입)
			case BackupProcessManager.BackupProcessHandler.MESSAGE_MEDIA_WORKING_CANCEL: {
				// -1 when no media row has that type; then only the buttons are worked out again.
				int cancelPos = getMediaPosition((String) msg.obj);
				if (cancelPos > -1) {
					setMediaDescription(cancelPos);
					setMediaButton(cancelPos, true, false);
				}
				refreshbutton();
				break;
			}

			// 네트워크 오류로 미디어/앱 작업이 멈춤: 미디어 행과 앱 행을 다시 그린다.
			case BackupProcessManager.BackupProcessHandler.MESSAGE_REFRESH_MEDIA: {
				BackupListGroup mediaGroup = getBackupListGroup("media");
				// Every media row except the trailing button row is redrawn from its state;
				// unsupported rows get a dimmed button.
				for (int k = 0; k < mediaGroup.getListData().size() - 1; k++) {
					setMediaDescription(k);
					setMediaButton(k, true, !mediaGroup.getListData().get(k).isSupported());
				}
				redrawAppRow();
				refreshbutton();
				break;
			}

			// 복원한 미디어 파일을 미디어 스캔에 올려야 함
			case BackupProcessManager.BackupProcessHandler.MESSAGE_NEED_MEDIA_MOUNTED:
				need_media_mounted = true;
				break;

			// 클라우드 목록 요청 중에 화면을 벗어났다가 돌아옴: 목록을 다시 받는다.
			case BackupProcessManager.BackupProcessHandler.MESSAGE_REFRESH_CLOUDLIST:
				getCloudFileList();
				break;

			// 미디어 백업 서버 실패
			case BackupProcessManager.BackupProcessHandler.MESSAGE_MEDIA_BACKUP_FAIL:
				setServerFailMedia();
				break;

			// 세션 만료: 로그인 정보를 다시 요청 (응답이 오면 BackupActivity 가 미디어 백업을 재개)
			case BackupProcessManager.BackupProcessHandler.MESSAGE_NEED_LOGIN_INFO:
				// Asks for a new login and posts to mCloseHandler after 5 s; mIsReplyLoginInfo is
				// cleared before the request.
				mIsReplyLoginInfo = false;
				UBoxToolsCommon.startLoginSendBroadCast(mContext, 0);
				mCloseHandler.sendMessageDelayed(mCloseHandler.obtainMessage(), 5000);
				break;

			// 데이터 복원 중 로그아웃됨: 끝난 항목을 그린 뒤 로그아웃 안내
			case BackupProcessManager.BackupProcessHandler.MESSAGE_LOGOUT_UBOX:
				// Rows that already finished keep their final look before the logout dialog
				// appears.
				setAllCompleteRows(msg.obj);
				mUboxStatus = UBOX_STATUS_LOGOUT;
				showLogoutDlg();
				break;

			// 데이터 대기 (obj uri)
			case BackupProcessManager.BackupProcessHandler.MESSAGE_DATA_STANDBY: {
				View standbyView = getDataRowView((String) msg.obj);
				if (standbyView != null) {
					setStandByAboutData(standbyView);
				}
				break;
			}

			// 데이터 처리, 파일 삭제, 전송 진행 (arg1 최대, arg2 위치, obj uri)
			case BackupProcessManager.BackupProcessHandler.MESSAGE_DATA_PROGRESS:
			case BackupProcessManager.BackupProcessHandler.MESSAGE_DATA_PROGRESS_FILE_DELETE:
			case BackupProcessManager.BackupProcessHandler.MESSAGE_TRANSFER_PROGRESS: {
				View progressView = getDataRowView((String) msg.obj);
				if (progressView != null) {
					setProgressAboutData(progressView, msg.arg1, msg.arg2, msg.what);
				}
				break;
			}

			// 데이터 처리 완료 (arg1 결과, obj uri)
			case BackupProcessManager.BackupProcessHandler.MESSAGE_DATA_COMPLETE: {
				View completeView = getDataRowView((String) msg.obj);
				if (completeView != null) {
					setCompleteAboutData(completeView, msg.arg1);
				}
				break;
			}

			// 전송 완료 (arg1 결과, obj uri): 실패하면 mFailList 에 남는다.
			case BackupProcessManager.BackupProcessHandler.MESSAGE_TRANSFER_COMPLETE: {
				View transferView = getDataRowView((String) msg.obj);
				if (transferView != null) {
					setCompleteAboutTransfer((String) msg.obj, transferView, msg.arg1);
				}
				break;
			}

			// 데이터 전체 처리 완료 (obj 끝난 uri 목록)
			case BackupProcessManager.BackupProcessHandler.MESSAGE_DATA_TRANSFER_ALL_COMPLETE:
				setAllCompleteRows(msg.obj);
				setDataButton("data", true);
				refreshbutton();
				break;

			// 백업/복원할 미디어 파일이 없음 (arg1 0 백업, 1 복원, obj 항목 이름)
			case BackupProcessManager.BackupProcessHandler.MESSAGE_TOAST_POPUP: {
				// arg1 0 picks the backup text and anything else the restore text; obj fills the
				// item name in.
				int toastResId = (msg.arg1 == 0) ? R.string.backup_message_none_backup_media_title
						: R.string.backup_message_none_restore_media_title;
				Toast.makeText(mContext, String.format(getString(toastResId), (String) msg.obj), Toast.LENGTH_SHORT).show();
				break;
			}

			// 클라우드 용량(복원이면 폰 용량) 부족으로 미디어 작업 중단
			case BackupProcessManager.BackupProcessHandler.MESSAGE_MEDIA_BACKUP_EXCEED_CAPACITY_COMPLETE:
				showNoAvaliableMemoryInfo();
				break;

			default:
				break;
			}
		}

		/* 사용량부터 다시 받아 서버 백업 목록으로 이어지고, 응답이 오면 화면을 다시 그린다.
		 * 클라우드 목록 갱신이 남아 있으면(needCloudlistaction) 클라우드 목록을 받는다. */
		private void refreshServerList() {
			// Both paths end with the lists redrawn through onResume. The cloud list path runs
			// once when needCloudlistaction is set and clears it.
			if (BackupProcessManager.needCloudlistaction) {
				BackupProcessManager.needCloudlistaction = false;
				getCloudFileList();
			} else {
				getUBoxUsage();
			}
		}

		/* uri 에 해당하는 데이터 행 (없으면 null) */
		private View getDataRowView(String uri) {
			// Maps a uri to its row view through the manager; null when the uri is unknown or the
			// row has no view.
			BackupListInfo info = mBackupProcessManager.getBackupListInfoAboutUri(uri);
			return (info != null) ? getViewAboutBackupListInfoChild(info) : null;
		}

		/* 끝난 uri 목록의 행에 마지막 백업 정보를 그린다. 전송 실패한 행은 재시도 버튼을 그대로 둔다. */
		private void setAllCompleteRows(Object uriList) {
			// obj is ignored unless it is an ArrayList; uris in mFailList keep their retry style.
			if (uriList instanceof ArrayList) {
				for (Object uri : (ArrayList<?>) uriList) {
					if (mFailList.contains(uri)) {
						continue;
					}
					BackupListInfo info = mBackupProcessManager.getBackupListInfoAboutUri((String) uri);
					View v = (info != null) ? getViewAboutBackupListInfoChild(info) : null;
					if (v != null) {
						setAllComplete(v, info);
					}
				}
			}
		}

		/* 작업 중인 앱 (없으면 null) */
		private AppBackupInfo getWorkingAppInfo() {
			// Null unless the working item carries an AppBackupInfo, so the install and account
			// cases skip when no app is working.
			BackupListInfo workInfo = mBackupProcessManager.getWorkingBackupInfo();
			if (workInfo != null && workInfo.getDataInfo() instanceof AppBackupInfo) {
				return (AppBackupInfo) workInfo.getDataInfo();
			}
			return null;
		}

		/* 앱 행을 현재 앱 작업 상태로 다시 그린다. */
		private void redrawAppRow() {
			// The app group's entry of type "app" holds the row view; nothing happens before that
			// view exists.
			BackupListInfo appInfo = getBackupListGroup("app").getBackupInfo("app");
			if (appInfo != null && appInfo.getView() != null) {
				setChildViewInfo(appInfo.getView(), appInfo);
			}
		}

		/* 미디어 타입의 행 위치 (없으면 -1) */
		private int getMediaPosition(String type) {
			// Searches the whole media group, including the button row, and returns the first
			// position whose type matches.
			BackupListGroup mediaGroup = getBackupListGroup("media");
			for (int i = 0; i < mediaGroup.getListData().size(); i++) {
				if (mediaGroup.getListData().get(i).getType().equals(type)) {
					return i;
				}
			}
			return -1;
		}
	}

	/**
	 * Static so CancelPopupHide and CancelBackkeyPopupHide can close them from other classes; each
	 * new cancel popup overwrites mCancelDialog.
	 */
	public static BackupDialog mCancelDialog 			= null;
	public static BackupDialog mCancelBackkeyDialog		= null;
	
	/**
	 * Loads the installed app list for the current mType off the UI thread.
	 *
	 * Loads the installed app list for mType off the main thread. It must not touch views; the
	 * caller's onPostExecute refreshes the list.
	 */
	private class InstalledAppListTask extends AsyncTask<Integer, Void, Void> {
		@Override
		protected Void doInBackground(Integer... params) {
			LogUtil.d("@@@@@@@@ mTYpe : " + mType);
			// Runs on a background thread and only fills the app data manager; the anonymous
			// subclasses redraw in onPostExecute, which runs on the main thread.
			mAppDataManager.getInstalledAppList(mType);
			return null;
		}
	}
	
	/**
	 * Marks the cloud list as needed, sets the app state to None, loads the installed apps again
	 * and then starts the usage and backup list chain. While needCloudlist stays true,
	 * getBackupList does not redraw; the next onResume posts the cloud list request when
	 * mainClistact or appClistact is set.
	 */
	private void reNewServerList(){
		BackupProcessManager.needCloudlist = true;
		mBackupProcessManager.mAppWorkingState = BackupProcessManager.itemstate.None;
		
		new InstalledAppListTask(){
			@Override
			public void onPostExecute(Void result) {
				getUBoxUsage();
			}
		}.execute();
	}


	
	@Override
		public void onBackPressed() {
		// With no process running, pending retries stop, layer states are cleared and the screen
		// closes. With a process running, the second condition is true as well, so the user only
		// sees an alert and stays on the screen.
		if(!mBackupProcessManager.isProcessWorking())
		{
			stopRetryAll();		
			mBackupProcessManager.clearLayerState();
			super.onBackPressed();
		}
		else if(mBackupProcessManager.isAllWorking() || mBackupProcessManager.isProcessDataWorking() || mBackupProcessManager.isProcessWorking())
			DataProcessingAlert();
			
	}; 
		
	/**
	 * Does nothing while the dialog is missing (after onPause) or the activity is finishing; hide
	 * keeps the dialog object for later use.
	 */
	private void showLoading(boolean isShow){
		if(mNetworkLoadingBar != null && !isFinishing())
			if(isShow){
				mNetworkLoadingBar.show();
			}else{
				mNetworkLoadingBar.hide();
			}
	}
	
	private void getBackupList(){
		mBackupServerManager.requestBackupList(new ServerManager.UBoxServerInterface() {
			
			@Override
			public void onResponseData(String code, String msg) {
			    LogUtil.d("main getBackupList() onResponseData code:"+code+" msg: "+msg);
			    
					// Codes 0 and 10000 count as success. The screen is redrawn only when no cloud
					// list refresh is pending; after an all-work completion in restore mode it
					// opens the completion screen instead of calling onResume.
					if(code.equals("0")||code.equals("10000")){
					BackupProcessManager.needHomeBackupList = false;
					showLoading(false);
					if(!BackupProcessManager.needCloudlist){
						setAllMediaStateNone();
						if(message_all_work_complete && mType == 1)
						{
							message_all_work_complete = false;
							startRestoreComplete();
						}
						else
						onResume();
						showLoading(false);
					}
				}
				else {	
					// On failure the app row and its button are put back to their idle state.
					LogUtil.d("getBackupList() code: "+code);
					isAppBRbutton = false;
					appStateDatedisplay();
					setDataButton("app", true);
					showLoading(false);
					}
				}
				
			
		}, mSettingManager.getImoryID());
	}
	
	/**
	 * Static bridges for other classes; they act on the instance stored in mContext.
	 */
	public static void showLoading(){
		((BackupMainActivity)mContext).showLoading(true);
	}
	public static void getCloudFileListMedia(){
		((BackupMainActivity)mContext).getCloudFileListM();
	}
	
	/**
	 * First step of the refresh chain: the scan and cloud flags are reset, loading is shown and
	 * usage is requested. Code 10000 continues with getBackupList. Any other code puts the app row
	 * back (unless it shows a network-error cancel), enables the app button and, for 20006, asks
	 * for a new login. notificationType is cleared on every response.
	 */
	private void getUBoxUsage(){
		LogUtil.d("main getUBoxUsage() BackupMainActivity");
		scanfinished = false;
		cloudfinished = false;
		if(need_media_mounted){
		}
		showLoading(true);
		mUBoxServerManager.requestUBoxUsage(new ServerManager.UBoxServerInterface() {
			@Override
			public void onResponseData(String code, String msg) {
				LogUtil.d("main getUBoxUsage() BackupMainActivity onResponseData["+code+"]");
				if(code.equals("10000")){
					getBackupList();
				}else{
					isAppBRbutton = false;
					if(BackupActivity.mBackupProcessManager.mAppWorkingState != BackupProcessManager.itemstate.NetErrorCancel){
							 appStateDatedisplay();
					}
					setDataButton("app", true);
					if(code.equals("20006"))
						UBoxToolsCommon.startLoginSendBroadCast(mContext, 0);
					
					showLoading(false);
				}
				notificationType = null;
			}
		}, mSettingManager.getSessionType(), mSettingManager.getSessionID(), mSettingManager.getUserID(), mSettingManager.getImoryID());
	}
	
	/**
	 * Hides and dismisses the dialog, then drops the static reference so a later call does
	 * nothing.
	 */
	public static void CancelBackkeyPopupHide() {
		if(mCancelBackkeyDialog != null){
			mCancelBackkeyDialog.hide();
			mCancelBackkeyDialog.dismiss();
			mCancelBackkeyDialog  = null;
		}
	}
	
	public static void CancelPopupHide() {
		if(mCancelDialog != null){
			mCancelDialog.hide();
			mCancelDialog.dismiss();
			mCancelDialog  = null;
		}
	}
	
	/**
	 * Confirms cancelling the running item; only OK sends backupRestoreCancel for its uri.
	 */
	private void showCancelPopup(final lg.uboxtools.backup.data.BackupProcessManager.BackupListInfo info){
		int res1 = R.string.backup_dialog_title_backup_cancel;
		int res2 = R.string.backup_dialog_message_backup_cancel;
		if(mType == 1){
			res1 = R.string.backup_dialog_title_restore_cancel;
			res2 = R.string.backup_dialog_message_restore_cancel;
		}

		mCancelDialog = BackupDialog.createMessageDialog(BackupMainActivity.this, getString(res1), getString(res2), 1, null, 0, false, BackupDialog.DialogButtonType.OKCancelType);
		mCancelDialog.setDialogListener(new lg.uboxtools.backup.dialog.BackupDialog.DialogListener() {

			@Override
			public void onClick(int type, int ID) {
				if (type == R.string.backup_button_name_ok && info != null) {
					mBackupProcessManager.backupRestoreCancel(info.getUri());
				}
			}
		});
		mCancelDialog.show();
	}

	/**
	 * Titles follow mType. index is the media row position.
	 */
	private void showMediaCancelPopup(final int index){
		int res1 = R.string.backup_dialog_title_backup_cancel;
		int res2 = R.string.backup_dialog_message_backup_cancel;
		if(mType == 1){
			res1 = R.string.backup_dialog_title_restore_cancel;
			res2 = R.string.backup_dialog_message_restore_cancel;
		}
		

		mCancelDialog = BackupDialog.createMessageDialog(BackupMainActivity.this, getString(res1), getString(res2), 1, null, 0, false, BackupDialog.DialogButtonType.OKCancelType);
		mCancelDialog.setDialogListener(new lg.uboxtools.backup.dialog.BackupDialog.DialogListener() {

			@Override
			public void onClick(int type, int ID) {
				if (type == R.string.backup_button_name_ok) {
					lg.uboxtools.backup.data.BackupProcessManager.BackupListInfo info = getBackupListInfo("media", index);
					// On OK the item stops working and gets UpCancel in backup or DownCancel in
					// restore, the manager's matching cancel flag is set, the row returns to its
					// idle button, and the media group is no longer treated as all-working.
					info.setWork(false);
					if(mType == 0){
						mBackupProcessManager.setmediaUpCancel(true);
						info.setListState(BackupProcessManager.itemstate.UpCancel);
					}
					else if(mType == 1){
						mBackupProcessManager.setmediaDownCancel(true);
						info.setListState(BackupProcessManager.itemstate.DownCancel);
					}
					setMediaDescription(index);
					setMediaButton(index, true, false);
					mBackupProcessManager.misMediaAllworking = false;

					setDataButton("media", true);

				}
			}
		});
		mCancelDialog.show();
	}
		
	/**
	 * Continues the single data item flow of mDataBackupListener after the regular backup was
	 * stopped, reading the row from mDataBackupPosition, which mRegularCancelhandler clears right
	 * after this returns.
	 */
	private void DataBackpupAfterKillRegularBackup(){
		LogUtil.d("DataBackpupAfterKillRegularBackup");
		if(!mBackupProcessManager.isProcessWorking() && isBattcheckLow()){
			showBattLow();
			return;
		}
		final BackupProcessManager.BackupListInfo backupInfo = (BackupProcessManager.BackupListInfo)mListAdapter.getChild(0, mDataBackupPosition);
		if(mType == 0){			
				if(checkAvaliableMemory("data", mDataBackupPosition)){
					mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service", mContext.getResources().getString(R.string.backup), backupInfo.getTitle() + " " + mContext.getResources().getString(R.string.backup_button_name_backup));
					backupInfo.setWork(true);
					startBackupRestoreProcess();					
				}

		}else if(mType == 1){
			// Restore picks by backup count in the same way as mDataBackupListener: none goes to
			// showAccount, one to a confirmation, more to the selection screen.
			BackupProcessManager.BackupListInfo data = (BackupProcessManager.BackupListInfo)mListAdapter.getChild(mListAdapter.getGroupIndexFromType("data"), mDataBackupPosition);
			if(data != null){
				final String type = data.getType();
				ArrayList<DeviceDataManager.DeviceDataBackupGroup> list = mDeviceDataManager.getDataBackupList(type);
				mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service", mContext.getResources().getString(R.string.restore), backupInfo.getTitle() + " " + mContext.getResources().getString(R.string.backup_button_name_restore));
				int count = mDeviceDataManager.getBackupDataCount(list);
				if(count < 1){
					backupInfo.setDataInfo(null);
					showAccount(mDataBackupPosition, false);
				}else if(count == 1){
					if(checkAvaliableMemory("data", mDataBackupPosition)){
						final DeviceBackupInfo info = (DeviceBackupInfo) list.get(0).getListData().get(0);
						backupInfo.setDataInfo(info);
						DataRestoreAlertPopup(mDataBackupPosition, backupInfo.getTitle(), info.getFileName());
					}
				}else {
					if(checkAvaliableMemory("data", mDataBackupPosition))
						startDataBackupSelect(type, mDataBackupPosition);
				}
			}
		}
	}
	
	/**
	 * Runs the phone-wide button steps after the regular backup was stopped: set and pass
	 * notificationType, check the battery, then show the agreement in backup or the restore
	 * summary in restore.
	 */
	private void PhoneBackpupAllAfterKillRegularBackup(){
		LogUtil.d("PhoneBackpupAllAfterKillRegularBackup");
		if(mType == 0){
			notificationType = "AllBackup";
			mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service", mContext.getResources().getString(R.string.backup), mContext.getResources().getString(R.string.backup_button_name_backup_all));
		}
		else{
			notificationType = "AllRestore";
			mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service", mContext.getResources().getString(R.string.restore), mContext.getResources().getString(R.string.backup_button_name_restore_all));
		}
		mBackupProcessManager.setSelectBackupRestoreType(notificationType);
		if(!mBackupProcessManager.isProcessWorking() && isBattcheckLow()){
			showBattLow();
			return;
		}
		if(mType == 0){
			showAppBackupAgreement(true);
		}
		else{
			mBackupProcessManager.getRestoreCompleteInfo().removeAllListData();
			showPhoneAllBackupRestoreInfo();
		}
	}
	
	// Asks whether to stop the running regular backup before a manual job of type pType starts
	private void showRegularBackupCancelPopup(final int pType){
		// pType picks the text and, after OK, the path taken in mRegularCancelhandler: 0 single
		// data item, 1 data group backup, 2 data group restore, 3 phone-wide job. For 0 and 3 the
		// backup or restore text follows mType.
		String msg = null;
		if(pType == 0){
			final BackupProcessManager.BackupListInfo backupInfo = (BackupProcessManager.BackupListInfo)mListAdapter.getChild(0, mDataBackupPosition);
			if(mType == 0){
				msg = String.format(getString(R.string.backup_dialog_regular_backup_cancel_info), "<" + backupInfo.getTitle() + ">");
			}
			else{
				msg = String.format(getString(R.string.restore_dialog_regular_backup_cancel_info), "<" + backupInfo.getTitle() + ">");
			}
		}
		else if(pType == 1){
			msg = String.format(getString(R.string.backup_dialog_regular_backup_cancel_info), "데이터 전체");
		}
		else if(pType == 2){
			msg = String.format(getString(R.string.restore_dialog_regular_backup_cancel_info), "데이터 전체");
		}
		else if(pType == 3){
			if(mType == 0){
				msg = String.format(getString(R.string.backup_dialog_regular_backup_cancel_info), "폰 전체");
			}
			else{
				msg = String.format(getString(R.string.restore_dialog_regular_backup_cancel_info), "폰 전체");
			}
		}
		mCancelDialog = BackupDialog.createMessageDialog(mContext, getString(R.string.backup_dialog_title_info), msg, 1, null, 0, false, BackupDialog.DialogButtonType.OKCancelType);
		mCancelDialog.setDialogListener(new lg.uboxtools.backup.dialog.BackupDialog.DialogListener() {

			@Override
			public void onClick(int type, int ID) {
				if (type == R.string.backup_button_name_ok) {
				Toast.makeText(mContext, "정기 백업을 취소 합니다.", Toast.LENGTH_SHORT).show();
				
				showLoading(true);
				
				LogUtil.d("정기 백업 종료");
				
				// killRegularBackupAll is requested and the follow-up is posted 2 s later; the
				// loading dialog stays up until the handler hides it.
				mBackupRestoreManager = BackupRestoreManager.getInstance(mContext);
				mBackupRestoreManager.killRegularBackupAll(null);
				LogUtil.d("pType : "+pType);
				mRegularCancelhandler.sendEmptyMessageDelayed(pType, 2000);
				
					
				}
				else{
				LogUtil.d("jdoe 수동백업 취소 ");
				}
			}
		});
		mCancelDialog.show();	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);
		int groupPosition = 0;
		int childPosition = 0;
		int listChildPosition = 0;;
		switch(requestCode){
		// Result of BackupDataSelectActivity: the chosen backup file is found by group and child
		// in the type's backup list, checked against free device space, and confirmed before the
		// restore.
		case 0:
			if(resultCode == Activity.RESULT_OK){
				final String dataType = i.getStringExtra("data_type");
				if(dataType != null){
					groupPosition = i.getIntExtra("group_position", 0);
					childPosition = i.getIntExtra("info_position", 0);
					listChildPosition = i.getIntExtra("list_child_position", 0);
					// The position extras default to 0, so the toast branch runs only when a
					// negative value was sent back.
					if(groupPosition > -1 && childPosition > -1){
						final ArrayList<DeviceDataManager.DeviceDataBackupGroup> listData = mDeviceDataManager.getDataBackupList(dataType);
						final DeviceBackupInfo info = (DeviceBackupInfo) listData.get(groupPosition).getListData().get(childPosition);
						if(checkAvaliableMemory(info)){
							final BackupProcessManager.BackupListInfo dataList = (BackupProcessManager.BackupListInfo) mListAdapter.getChild(0, listChildPosition);
							dataList.setDataInfo(info);
							DataRestoreAlertPopup(listChildPosition, dataList.getTitle(), info.getFileName());
						}
					}
					else{
						Toast.makeText(this, "서버의 응답이 지연되고 있습니다. 잠시후 다시 시도해 주십시오", Toast.LENGTH_SHORT).show();
						return;
					}
        		}
			}
		    break;
		// Result of the change-default-SMS request. isChangedDefaultSms is taken from the default
		// app as it is now, because the user may have refused; both results set
		// isDefaultSMSPopupResult.
		case 123:
		      if (Build.VERSION.SDK_INT >= 19) {
		          String defaultSmsApp = Utils.getDafaultSmsApp(getApplicationContext());
		          if(defaultSmsApp != null && defaultSmsApp.equals(getPackageName()))
		          {
		        	  isChangedDefaultSms = true;
		        	    if(mPreventDuplicationPopup != null)
		        	    {
			        	  // Check the double click.
			        	  mPreventDuplicationPopup.isDoubleClick();
		        	    }
		          }
		          else
		        	  isChangedDefaultSms = false;
		  
		        if (resultCode == Activity.RESULT_OK) {
		        	LogUtil.d("기본 메세지앱 OK");
			          defaultSmsApp = Utils.getDafaultSmsApp(getApplicationContext());
			        
			          DeviceInfoProcessManager.isDefaultSMSPopupResult = true;
		        	
		        }
		        else
		        {
		        	LogUtil.d("기본 메세지앱 CANCEL");
			          defaultSmsApp = Utils.getDafaultSmsApp(getApplicationContext());
			          
			          DeviceInfoProcessManager.isDefaultSMSPopupResult = true;
	
		        }
		        LogUtil.d("DEFAULT_MESSAGE_POPUP_RESULT defaultSmsApp : " + defaultSmsApp);
		        
		      } //end android os decide

		}
		
	}

	/**
	 * Custom list that exposes group and child views by position; the redraw helpers use it
	 * through getGroupView and getChildView.
	 */
	private CustomExpandableListView mListView;

	
    /**
     * Builds the list once per creation; onCreate calls it before the first onResume.
     */
    private void initUI() {

		ImageButton settingButton = (ImageButton) findViewById(R.id.backup_title_btn_home);
		settingButton.setVisibility(View.GONE);
		findViewById(R.id.backup_title_btn_home_text).setVisibility(View.GONE);

		ImageView title = (ImageView) findViewById(R.id.backup_title_image);
		if (title != null) {
			if (mType == 0) {
				title.setImageResource(R.drawable.title_phone_backup);
			} else if (mType == 1) {
				title.setImageResource(R.drawable.title_phone_restore);
			}
		}

		TextView spaceView = (TextView) findViewById(R.id.backup_space);
    	// A 480 dpi screen gets a smaller space text size; setSpaceText sets it again later.
    	if(Utils.getdpi(this) == 480){
    		spaceView.setTextSize(13);
    	}
		final ArrayList<BackupProcessManager.BackupListGroup> listData = mBackupProcessManager.getListData();


		// Without a running process every row state is reset to None; during a process the states
		// are kept so the rows keep showing progress.
		if (!mBackupProcessManager.isProcessWorking()) {
			for (int i=0; i<listData.size(); i++) {
				BackupProcessManager.BackupListGroup group = listData.get(i);
				for (int j=0; j<group.getListData().size(); j++) {
					((BackupProcessManager.BackupListInfo)group.getListData().get(j)).setListState(
							itemstate.None);
				}
			}
		}

		mListAdapter = new BackupMainListAdapter(this,listData);
		mListView = (CustomExpandableListView)findViewById(R.id.backup_main_list);
		mListView.setListDivider(Utils.getPxFromDip(this, 1), Color.parseColor("#cacaca"));
		mListView.setAdapter(mListAdapter);
		// The child click listener is installed only when the app row is supported. App rows have
		// no action button, so tapping the row starts the app flow.
		int groupPosition = mBackupProcessManager.getListGroupIndex("app");
		BackupProcessManager.BackupListGroup group = mBackupProcessManager.getListData().get(groupPosition);

		if(group != null ){
			final BackupProcessManager.BackupListInfo info = (BackupProcessManager.BackupListInfo)group.getBackupInfo("app");
			if(info.isSupported()) {
				mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
						if(listData.get(groupPosition).getType().equals("app")){

							// Order of checks: a low battery with no process running; a running
							// app job (or one cancelled while the process runs) reopens
							// BackupAppManagerActivity; otherwise backup asks for agreement and
							// space, and restore first checks that app backups exist.
							if(!BackupMainActivity.mBackupProcessManager.isProcessWorking() && isBattcheckLow()){
								showBattLow();
							}else if(BackupMainActivity.mBackupProcessManager.isProcessWorking() && ((info.isWork() && mAppDataManager.getAppWorkList().size() > 0) ||  mBackupProcessManager.mAppWorkingState == itemstate.Canceled)){
								LogUtil.d("start BackupAppManagerActivity mAppWorkingState: " + mBackupProcessManager.mAppWorkingState);
								Intent i = new Intent(BackupMainActivity.this, BackupAppManagerActivity.class);
								i.putExtra("backup_type", mType);
								BackupMainActivity.this.startActivity(i);
							}else if(mType == 0){
								mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service",BackupMainActivity.mContext.getResources().getString(R.string.backup) ,"내 앱");
								if (mSettingManager.isAgreementApp()) {
									if(checkAvaliableMemory("app", -1)){

										// The manager screen opens when some installed app differs
										// from its backup and the flow is an all flow; otherwise
										// the per-app backup screen opens.
										if(BackupMainActivity.this.existBackupApp() && (BackupMainActivity.this.notiTypeCheck(notificationType) || mBackupProcessManager.isAllWorking())){
											BackupMainActivity.this.startAppManager();
										}else{
											BackupMainActivity.this.startAppBackup();
										}
									}
								} else {
									showAppBackupAgreementMyApp();
								}
							}else {
								mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service",BackupMainActivity.mContext.getResources().getString(R.string.restore) ,"내 앱");
								mAppDataManager.getAppBackupList();
								if(BackupMainActivity.this.mAppDataManager.getAppBackupList().size() < 1){
									BackupMainActivity.this.notipopup(R.string.backup_dialog_title_info, R.string.backup_message_none_restore_app);
								}else if(BackupMainActivity.this.existRestoreApp() && (BackupMainActivity.this.notiTypeCheck(notificationType) || mBackupProcessManager.isAllWorking())){
									BackupMainActivity.this.startAppManager();
								}else{
									BackupMainActivity.this.startAppRestore();
								}
							}

						}
						// Returning false does not consume the click.
						return false;
					}
				});
			}
		}

        TextView backup_btn_all_text = (TextView)findViewById(R.id.backup_btn_all_text);
        Button backup_btn_all = (Button)findViewById(R.id.backup_btn_all);        

        
		if(mType == 0){
			backup_btn_all_text.setText(R.string.backup_button_name_backup_all);
		} else if(mType == 1) {
			backup_btn_all_text.setText(R.string.backup_button_name_restore_all);
		}
        
        backup_btn_all.setOnClickListener(new android.view.View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
                // PHONE_ALL_RESTORE is 2, so mMessageRestoreType + 1 gives pType 3 for the
                // regular-backup popup.
                mMessageRestoreType = 2;
                LogUtil.d("폰전체백업 실행 backup_btn_all / 정기백업 실행 갯수 : "+DeviceInfoProcessManager.getInstance(mContext).getRegularWork().size());
                if(DeviceInfoProcessManager.getInstance(mContext).getRegularWork().size() > 0){
                	showRegularBackupCancelPopup(mMessageRestoreType+1);
                }else{

        			if(mType == 0) {
        				notificationType = "AllBackup";
        				mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service",mContext.getResources().getString(R.string.backup), mContext.getResources().getString(R.string.backup_button_name_backup_all));
        			} else {
        				notificationType = "AllRestore";
        				mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service",mContext.getResources().getString(R.string.restore), mContext.getResources().getString(R.string.backup_button_name_restore_all));
        			}

        			// notificationType is passed to the manager before the battery check, so it is
        			// set even when the low-battery popup stops the flow.
        			mBackupProcessManager.setSelectBackupRestoreType(notificationType);
        			if(!mBackupProcessManager.isProcessWorking() && isBattcheckLow()){
        				showBattLow();
        			}else if (mType == 0){
        				showAppBackupAgreement(true);
        			}else{
        				// 복원인 상태
        				mBackupProcessManager.getRestoreCompleteInfo().removeAllListData();
        				showPhoneAllBackupRestoreInfo();
        			}

        		}
        	}
        });
        
		// Installed apps load in the background and the adapter is invalidated when they are
		// ready.
		getInstalledAppList();
		if(mType == 0){
			// Here used space is total minus available; onResume shows the value
			// getUplusBoxUseSpace reports.
			setSpaceText(mSettingManager.getUplusBoxAvailable()
					, mSettingManager.getUplusBoxSpace()
					, mSettingManager.getUplusBoxSpace() - mSettingManager.getUplusBoxAvailable());			
		} else if(mType == 1) {
			long maxSize = Utils.getTotalInternalMemorySize();
			long space = Utils.getAvailableMemorySize();
			setSpaceText(space, maxSize, maxSize - space);
		}

    }
    
    /**
     * Redraws the list unless a redraw is already flagged, refreshes the data group header in
     * backup mode, and during a running process puts back the app row's progress, waiting or
     * nothing-to-do text.
     */
    private void setUIDataInfo() {
    	if (mListView != null && !CustomExpandableListView.isListRedraw) {
			mListView.redrawListView();
			mListView.setExpandListView();
		}
		if (mType == 0) {
			int index = mBackupProcessManager.getListGroupIndex("data");
			View view = mListView.getGroupView(index);
			setGroupViewInfo(view, mBackupProcessManager.getListData().get(index));
		}
		
		if (mBackupProcessManager.isProcessWorking()) {
			if (mBackupProcessManager.getWorkingBackupInfo() != null) {
				BackupListInfo info = mBackupProcessManager.getWorkingBackupInfo();

				if(info.getType().equals("app")){
					
					// The app row shows the current app position out of the total work count.
					int pos = mAppDataManager.getAppWorkPos();
					if (mBackupProcessManager.mAppWorkingState == itemstate.Working) {
						setProgressView(info.getView(), "app", true, false);
						setBackupProgress(info, mAppDataManager.getAppWorkTotalCount(), 
								pos, 1, null);	
					}
				}
				if (mBackupProcessManager.mAppWorkingState == itemstate.Waiting) {
					setAppmainDescription(R.string.backup_default_backup_wait, R.string.backup_default_restore_wait);
				} else if (mBackupProcessManager.mAppWorkingState == itemstate.NoneBRitem) {
					setAppmainDescription(R.string.backup_message_none_backup_app, R.string.backup_message_none_restore_install_app);
				}
			}
		}
	}

	/**
	 * Negative used values become 0, and in backup mode used is capped at the total. Example: 12
	 * GB used out of 10 GB shows 10 GB.
	 */
	private void setSpaceText(long space, long spaceAll, long scpaceUse) {
		
		TextView spaceView = (TextView) findViewById(R.id.backup_space);
		if (scpaceUse < 0) {
			scpaceUse = 0;
		}
			
		if (spaceView != null) {
			
			String msg = "";
			if (mType == 0) {
				long l = (scpaceUse > spaceAll) ? spaceAll : scpaceUse;
				msg = getString(R.string.backup_default_cloud_space, 
						Utils.getSizeString(space),
						Utils.getSizeString(l),
						Utils.getSizeString(spaceAll));				
				
			} else if (mType == 1) {
				msg = getString(R.string.backup_default_phone_space, 
						Utils.getSizeString(space),
						Utils.getSizeString(scpaceUse),
						Utils.getSizeString(spaceAll));
			}
			
			if(Utils.getdpi(getApplicationContext()) == 480 )
	    	{
	    		spaceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
	    	} 
	    	spaceView.setText(msg);
		}
	}
	
  	/**
  	 * The title gets a calculating suffix while the group size is negative. Data groups report 0;
  	 * media and app sizes come from the managers, so a negative value from them shows the suffix.
  	 */
  	private void setGroupViewInfo(View view, BackupListGroup group) {
		if (view != null) {
			TextView groupName = (TextView)view.findViewById(R.id.group_name);
			String type = group.getType();

			long size = -1;
			if (mType == 0) {
				if (type.equals("data")) { 
					size = 0;
				} else if (type.equals("media")) {
					size = mMediaDataManager.getBackupDataSize();
				} else if (type.equals("app")) {
					size = mAppDataManager.getInstalledAppSize();
				}
			} else if (mType == 1) {
				if (type.equals("data")) { 
					size = 0;
				} else if (type.equals("media")) {
					size = mMediaDataManager.getRestoreDataSize();
				} else if (type.equals("app")) {
					size = mAppDataManager.getBackupDataSize();
				}				
			}
			
			String msg = null;
			// 주소록, 음악 데이터 등이 아직 계산중인지 체크
			if(size < 0) {
				msg = String.format("%s (계산중,,,)", group.getTitle());				
			}
			else {
				msg = String.format("%s", group.getTitle());
			}
			groupName.setText(msg);
		}
	}
  	
	/**
	 * Draws a row from its state. Data rows use an active layer state first, then the retry style
	 * for a failed transfer, then the last backup date; media rows go through setMediaDescription;
	 * the app row follows mAppWorkingState.
	 */
	private void setChildViewInfo(View convertView, BackupListInfo info) {
		if (convertView != null) {
			String type = info.getGroupType();
			String dataType = info.getType();
			LinearLayout progressLayout = (LinearLayout) convertView.findViewById(R.id.listItem_progress_layout);
			TextView mainDescription = (TextView) convertView.findViewById(R.id.listItem_main_description);
			TextView subDescription = (TextView) convertView.findViewById(R.id.listItem_sub_description);
			mainDescription.setVisibility(View.VISIBLE);
			subDescription.setVisibility(View.INVISIBLE);
			progressLayout.setVisibility(View.INVISIBLE);
			List<DeviceDataManager.DeviceDataBackupGroup> backupList = null;
			if (type.equals("data")) {

				final String uri = info.getUri();
				BRSUtil.LogI("[setChildViewInfo:"+uri+"]");
				BRSUtil.LogI("[setChildViewInfo:"+mBackupProcessManager.getLayerStateCount()+"]");
				// A data item with a live layer state is drawn from that state and nothing else.
				if(mBackupProcessManager.getLayerStateCount() > 0 && mBackupProcessManager.isLayerState(uri)){
					setLayer(uri, convertView);
				}else{
					boolean isFail = false;
					// A uri in mFailList gets the stopped text with only the retry button visible.
					for(int i = 0; i < mFailList.size(); i++){
						if(uri.equals(mFailList.get(i))){
							Button btn = (Button) convertView.findViewById(R.id.listItem_btn);
							Button delete_btn = (Button) convertView.findViewById(R.id.listItem_delete_btn);
							Button refresh_btn = (Button) convertView.findViewById(R.id.listItem_refresh_btn);
							progressLayout.setVisibility(View.INVISIBLE);
							mainDescription.setVisibility(View.VISIBLE);
							subDescription.setVisibility(View.INVISIBLE);
							btn.setVisibility(View.VISIBLE);
							delete_btn.setVisibility(View.INVISIBLE);
							refresh_btn.setVisibility(View.INVISIBLE);
							if(mType == 0) mainDescription.setText(R.string.backup_default_backup_wait_stop);
							else mainDescription.setText(R.string.backup_default_restore_wait_stop);

							btn.setVisibility(View.INVISIBLE);
							delete_btn.setVisibility(View.INVISIBLE);
							refresh_btn.setVisibility(View.VISIBLE);
							isFail = true;
							break;
						}
					}
					BRSUtil.LogI("[setChildViewInfo:"+isFail+"]");
					if (!isFail) {
						long size = 0;
						String msg = "";
						boolean isEnabled = false;
						int color = getResources().getColor(R.color.list_btn_dim);					
						backupList = mDeviceDataManager.getDataBackupList(dataType);
						if (info.isSupported()) {

							// In backup, the message row on a phone with no line number counts
							// only SMS (BRS_SMS) and adds a suffix to the text. A positive count
							// enables the button and, when backup groups exist, becomes their
							// number; otherwise the button stays dim.
							if (mType == 0) {
								if(info.getType().equals("message")) {
									TelephonyManager telManager = (TelephonyManager)BackupMainActivity.mContext.getSystemService(Context.TELEPHONY_SERVICE);
									String selfNumber = null;
									if(telManager!=null)
										selfNumber = telManager.getLine1Number();

									if(selfNumber != null && selfNumber.length() >= 1) {
										size = mBackupProcessManager.getDataBackupCount(info.getUri());									
										msg = getString(R.string.backup_default_have_not_data);									
									} else {
										size = mBackupProcessManager.getDataBackupCount("BRS_SMS");								
										msg = getString(R.string.backup_default_have_not_data);
										msg += " (USIM 미장착)";
									}
								} else {
									size = mBackupProcessManager.getDataBackupCount(info.getUri());									
									msg = getString(R.string.backup_default_have_not_data);
								}
								if (size > 0) {
									if (backupList != null) {									
										size = backupList.size();
									}
									msg = getString(R.string.backup_default_none_backup);
									isEnabled = true;
									color = getResources().getColor(R.color.list_btn_nor);	
								}
							} else {
								// In restore the size is the number of backup groups for the type.
								if (backupList != null) {
									size = backupList.size();
								}
								msg = getString(R.string.backup_default_none_backup);					
							}
						}
						// With at least one backup, the row shows the date of the newest backup
						// plus its item count and file size.
						if (size >= 1 && info.isSupported()) {
							DeviceBackupInfo data = mDeviceDataManager.getBackupInfoLastDate(backupList);
							msg = String.format("마지막 백업 : %s", Utils.getDateFormat(data.getDate()));
							mainDescription.setTextColor(getResources().getColor(R.color.backup_complete_color));
							mainDescription.setText(msg);
							
							msg = String.format("(%d개,%s)", data.getDataCount(), 
									Utils.getSizeString(data.getFileSize()));
							subDescription.setText(msg);
							subDescription.setVisibility(View.VISIBLE);
							
						} else {
							mainDescription.setTextColor(getResources().getColor(R.color.backup_base_color));
							if (info.isSupported() == false) {
								mainDescription.setText(R.string.backup_default_not_supported);
							} else {
								mainDescription.setText(msg);

								final Button setbtn = (Button) convertView.findViewById(R.id.listItem_btn);
								setbtn.setTextColor(color);
								setbtn.setEnabled(isEnabled);
							}
						}
					}
				}
			} else if (type.equals("media")) {
				setMediaDescription(dataType);
			} else if (type.equals("app")) {

				List<AppBackupInfo> appBackupList = mAppDataManager.getAppBackupList();
				LogUtil.d("ChildView mAppWorkingState: " + mBackupProcessManager.mAppWorkingState.toString());
				// The idle text is shown when there is no backup list, when the list is empty and
				// no app work is Working or Waiting, or when the row is unsupported; otherwise the
				// app state picks the text.
				if (appBackupList == null
						|| (!(appBackupList.size() >= 1) && !(mBackupProcessManager.mAppWorkingState == itemstate.Working || mBackupProcessManager.mAppWorkingState == itemstate.Waiting))
						|| !info.isSupported()) {
					
					mainDescription.setTextColor(getResources().getColor(R.color.backup_base_color));	
					
					if (!info.isSupported()) {
						mainDescription.setText(R.string.backup_default_not_supported);
					} else {
						// Keeps the progress text once after a Working run with no backups ends in
						// Complete.
						if (mBackupProcessManager.mAppWorkingState == itemstate.Complete
								&& appBackupList.size() == 0 && backupApp_outofnothing) {
							backupApp_outofnothing = false;
						} else {
							mainDescription.setText(R.string.backup_default_none_backup);
						}
					}
				} else {
					if (mBackupProcessManager.mAppWorkingState == itemstate.Waiting ) {
						setAppmainDescription(R.string.backup_default_backup_wait, R.string.backup_default_restore_wait);
					} else if (mBackupProcessManager.mAppWorkingState == itemstate.Working ) {
						if (appBackupList.size() == 0 && !backupApp_outofnothing) {
							backupApp_outofnothing = true;
						}
						mainDescription.setVisibility(View.INVISIBLE);
						subDescription.setVisibility(View.VISIBLE);
						progressLayout.setVisibility(View.VISIBLE);
					} else if (mBackupProcessManager.mAppWorkingState == itemstate.NetError) {
						setAppmainDescription(R.string.backup_default_backup_wait_stop, R.string.backup_default_restore_wait_stop);
					} else if (mBackupProcessManager.mAppWorkingState == itemstate.NetErrorCancel) {
						setAppmainDescription(R.string.backup_default_backup_wait_cancel, R.string.backup_default_restore_wait_cancel);
					} else if (mBackupProcessManager.mAppWorkingState == itemstate.None) {
						LogUtil.e("################################ None");
						appStateDatedisplay();
					} else if (mBackupProcessManager.mAppWorkingState == itemstate.Canceled) {
						LogUtil.e("################################ Cancelel");
						setAppmainDescription(R.string.backup_default_backup_wait_cancel, R.string.backup_default_restore_wait_cancel);
					} else if(mBackupProcessManager.mAppWorkingState == itemstate.Complete) {
						LogUtil.e("################################ Complete");
						appStateDatedisplay();
					}else if(mBackupProcessManager.mAppWorkingState != itemstate.Working){
						LogUtil.e("################################ not Working");
						if (mBackupProcessManager.isAllWorking() && 
								( (mType == 0 && !existBackupApp())
										||	(mType == 1 && !existRestoreApp()))){
							setAppmainDescription(R.string.backup_message_none_backup_app, R.string.backup_message_none_restore_install_app);
						}else{
							appStateDatedisplay();
						}

					}else {
						LogUtil.d("ChildView mainDescription text null");
						mainDescription.setText("");
					}
				}
			}
		}	
	}

    /**
     * Waiting style: text in the wait colour, with only the cancel button visible.
     */
    private void setStandByAboutData(View v){
        LinearLayout progressLayout = (LinearLayout) v.findViewById(R.id.listItem_progress_layout);
        TextView mainDescription= (TextView) v.findViewById(R.id.listItem_main_description);
        TextView subDescription= (TextView) v.findViewById(R.id.listItem_sub_description);
        progressLayout.setVisibility(View.INVISIBLE);
        mainDescription.setVisibility(View.VISIBLE);
        subDescription.setVisibility(View.INVISIBLE);
        Button btn = (Button) v.findViewById(R.id.listItem_btn);
        Button deleteBtn = (Button) v.findViewById(R.id.listItem_delete_btn);
        Button refreshBtn = (Button) v.findViewById(R.id.listItem_refresh_btn);

        btn.setVisibility(View.INVISIBLE);
        deleteBtn.setVisibility(View.VISIBLE);
        refreshBtn.setVisibility(View.INVISIBLE);

        mainDescription.setTextColor(getResources().getColor(R.color.backup_wait_color));
        if(mType == 0){
            mainDescription.setText(R.string.backup_default_backup_wait);
        }else if(mType == 1){
            mainDescription.setText(R.string.backup_default_restore_wait);
        }
    }

    /**
     * Redraws a finished data row with its last backup date and count, or the idle text. At the
     * end the action button is shown enabled with its mode label, whatever the branch above set.
     */
    private void setAllComplete(View v, BackupProcessManager.BackupListInfo info){
        LinearLayout progressLayout = (LinearLayout) v.findViewById(R.id.listItem_progress_layout);
        TextView mainDescription= (TextView) v.findViewById(R.id.listItem_main_description);
        TextView subDescription= (TextView) v.findViewById(R.id.listItem_sub_description);
        progressLayout.setVisibility(View.INVISIBLE);
        mainDescription.setVisibility(View.VISIBLE);
        subDescription.setVisibility(View.INVISIBLE);
        Button btn = (Button) v.findViewById(R.id.listItem_btn);
        Button deleteBtn = (Button) v.findViewById(R.id.listItem_delete_btn);
        Button refreshBtn = (Button) v.findViewById(R.id.listItem_refresh_btn);

        String dataType = info.getType();
        List<DeviceDataManager.DeviceDataBackupGroup> backupList = mDeviceDataManager.getDataBackupList(dataType);

        long size = 0;
        String backupStr = "";
        boolean enableBtn = false;
        int textColor = getResources().getColor(R.color.list_btn_dim);

        if(mType == 0) {
            size = mBackupProcessManager.getDataBackupCount(info.getUri());
            backupStr = getString(R.string.backup_default_have_not_data);
            if (size > 0) {
                if (backupList != null) {
                    size = backupList.size();
                }
                backupStr = getString(R.string.backup_default_none_backup);
                enableBtn = true;
                textColor = getResources().getColor(R.color.list_btn_nor);
            }

        }else{
            if (backupList != null) {
                size = backupList.size();
            }
            backupStr = getString(R.string.backup_default_none_backup);
        }


        if(size >= 1 && info.isSupported() ){
            DeviceBackupInfo data = mDeviceDataManager.getBackupInfoLastDate(backupList);
            backupStr = String.format("마지막 백업 : %s", Utils.getDateFormat(data.getDate()));
            mainDescription.setTextColor(getResources().getColor(R.color.backup_complete_color));
            mainDescription.setText(backupStr);
            backupStr = String.format("(%d개,%s)", data.getDataCount(), Utils.getSizeString(data.getFileSize()));
            subDescription.setText(backupStr);
            subDescription.setVisibility(View.VISIBLE);
        }else{
            mainDescription.setTextColor(getResources().getColor(R.color.backup_base_color));
            if(!info.isSupported()){
                mainDescription.setText(R.string.backup_default_not_supported);
            }else {
                mainDescription.setText(backupStr);
                btn.setTextColor(textColor);
                btn.setEnabled(enableBtn);
            }
        }
        btn.setVisibility(View.VISIBLE);


        if(mType == 0){
            btn.setText(R.string.backup_button_name_backup);
        }else{
            btn.setText(R.string.backup_button_name_restore);
        }
        btn.setTextColor(getResources().getColor(R.color.list_btn_nor));
        btn.setEnabled(true);

        deleteBtn.setVisibility(View.INVISIBLE);
        refreshBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * state 0 is drawn as success, 2 as cancelled, any other value as stopped. The uri is removed
     * from mFailList first and added back only in the last case, so a later success clears it.
     */
    private void setCompleteAboutTransfer(String uri, View v, int state){
        LinearLayout progressLayout = (LinearLayout) v.findViewById(R.id.listItem_progress_layout);
        TextView mainDescription= (TextView) v.findViewById(R.id.listItem_main_description);
        TextView subDescription= (TextView) v.findViewById(R.id.listItem_sub_description);
        Button btn = (Button) v.findViewById(R.id.listItem_btn);
        Button deleteBtn = (Button) v.findViewById(R.id.listItem_delete_btn);
        Button refreshBtn = (Button) v.findViewById(R.id.listItem_refresh_btn);

        mFailList.remove(uri);
        // Success is drawn only in backup mode; in restore the row stays as it was.
        if(state == 0){
            if(mType == 0) {
                progressLayout.setVisibility(View.INVISIBLE);
                mainDescription.setVisibility(View.VISIBLE);
                subDescription.setVisibility(View.INVISIBLE);
                btn.setVisibility(View.VISIBLE);
                deleteBtn.setVisibility(View.INVISIBLE);
                refreshBtn.setVisibility(View.INVISIBLE);
                mainDescription.setTextColor(getResources().getColor(R.color.backup_base_color));
                mainDescription.setText("전송을 완료 했습니다.");
                btn.setText(R.string.backup_button_name_backup);
                btn.setTextColor(getResources().getColor(R.color.list_btn_dim));
                btn.setEnabled(false);
            }
        }else if(state == 2){
            progressLayout.setVisibility(View.INVISIBLE);
            mainDescription.setVisibility(View.VISIBLE);
            subDescription.setVisibility(View.INVISIBLE);
            btn.setVisibility(View.VISIBLE);
            deleteBtn.setVisibility(View.INVISIBLE);
            refreshBtn.setVisibility(View.INVISIBLE);
            mainDescription.setTextColor(getResources().getColor(R.color.backup_base_color));
            if(mType == 0){
                mainDescription.setText(R.string.backup_default_backup_wait_cancel);
            }else{
                mainDescription.setText(R.string.backup_default_restore_wait_cancel);
            }

            btn.setTextColor(getResources().getColor(R.color.list_btn_nor));
            setDataButton("data", true);
            if(!mBackupProcessManager.isAllWorking()){
                setAllButton(true);
            }
        }else{

            // A stopped transfer shows only the retry button and may open a network dialog.
            mFailList.add(uri);
            progressLayout.setVisibility(View.INVISIBLE);
            mainDescription.setVisibility(View.VISIBLE);
            subDescription.setVisibility(View.INVISIBLE);
            btn.setVisibility(View.VISIBLE);
            deleteBtn.setVisibility(View.INVISIBLE);
            refreshBtn.setVisibility(View.INVISIBLE);
            mainDescription.setTextColor(getResources().getColor(R.color.backup_base_color));
            if(mType == 0){
                mainDescription.setText(R.string.backup_default_backup_wait_stop);
            }else{
                mainDescription.setText(R.string.backup_default_restore_wait_stop);
            }

            btn.setVisibility(View.INVISIBLE);
            deleteBtn.setVisibility(View.INVISIBLE);
            refreshBtn.setVisibility(View.VISIBLE);

            // 5: Wi-Fi connection failure, 3: connection lost
            if(state == 5){
                int pType = mSettingManager.getPhoneType();

                Log.d("", "BackupMainActivity ERROR_WIFI_CONNECTION_FAIL phoneType : "+pType);
                if(pType == 0) {
                    mSettingManager.setDisConnectType(0);
                    showDisconnectedAboutData(uri);
                }else{
                    mSettingManager.setDisConnectType(1);
                    showWiFiDisconnectedAboutData(uri);
                }
            }else if(state == 3){
                mSettingManager.setDisConnectType(0);
                showDisconnectedAboutData(uri);
            }
            // The uri is saved so onResume can show the disconnection dialog again.
            mSettingManager.setUri(uri);
        }
    }

    /**
     * state 0 draws the restored text only in restore mode; 2 shows the cancel text and works out
     * the phone-wide button again; 6 shows the no-data text with a dim button. Other values leave
     * the row unchanged.
     */
    private void setCompleteAboutData(View v, int state){
        LinearLayout progressLayout = (LinearLayout) v.findViewById(R.id.listItem_progress_layout);
        TextView mainDescription= (TextView) v.findViewById(R.id.listItem_main_description);
        TextView subDescription= (TextView) v.findViewById(R.id.listItem_sub_description);
        Button btn = (Button) v.findViewById(R.id.listItem_btn);
        Button deleteBtn = (Button) v.findViewById(R.id.listItem_delete_btn);
        Button refreshBtn = (Button) v.findViewById(R.id.listItem_refresh_btn);

        if(state == 0){
            if(mType == 1) {
                progressLayout.setVisibility(View.INVISIBLE);
                mainDescription.setVisibility(View.VISIBLE);
                subDescription.setVisibility(View.INVISIBLE);
                btn.setVisibility(View.VISIBLE);
                deleteBtn.setVisibility(View.INVISIBLE);
                refreshBtn.setVisibility(View.INVISIBLE);
                mainDescription.setTextColor(getResources().getColor(R.color.backup_base_color));
                mainDescription.setText("데이터를 복원하였습니다.");
                btn.setTextColor(getResources().getColor(R.color.list_btn_dim));
                btn.setEnabled(false);
            }
        }else if(state == 2){
            progressLayout.setVisibility(View.INVISIBLE);
            mainDescription.setVisibility(View.VISIBLE);
            subDescription.setVisibility(View.INVISIBLE);
            btn.setVisibility(View.VISIBLE);
            deleteBtn.setVisibility(View.INVISIBLE);
            refreshBtn.setVisibility(View.INVISIBLE);
            mainDescription.setTextColor(getResources().getColor(R.color.backup_base_color));
            if(mType == 0){
                mainDescription.setText(R.string.backup_default_backup_wait_cancel);
            }else{
                mainDescription.setText(R.string.backup_default_restore_wait_cancel);
            }

            btn.setTextColor(getResources().getColor(R.color.list_btn_nor));
            btn.setEnabled(true);
            setDataButton("data", true);

            // Outside an all job, the phone-wide button follows the same media and app checks as
            // the cancel listener.
            if(!mBackupProcessManager.isAllWorking()){
                LogUtil.d("#################  notificationType : "+notificationType);
                LogUtil.d("#################  misMediaAllworking : "+mBackupProcessManager.misMediaAllworking);
                LogUtil.d("#################  isProcessAppWorking : "+mBackupProcessManager.isProcessAppWorking());
                LogUtil.d("#################  misAppsAllworking : "+mBackupProcessManager.misAppsAllworking);
                LogUtil.i("#################  mAppWorkingState : "+mBackupProcessManager.mAppWorkingState);

                if(!mBackupProcessManager.misMediaAllworking && !mBackupProcessManager.misAppsAllworking
                        && mBackupProcessManager.mAppWorkingState != BackupProcessManager.itemstate.Waiting
                        && mBackupProcessManager.mAppWorkingState != BackupProcessManager.itemstate.Working
                        && mBackupProcessManager.mAppWorkingState != BackupProcessManager.itemstate.Canceled) {
                    setAllButton(true);
                } else {
                    if(mBackupProcessManager.mAppWorkingState == BackupProcessManager.itemstate.Canceled
                    		&& !mBackupProcessManager.isProcessWorking()){
                    	setAllButton(true);
                    } else {
                    	setAllButton(false);
                    }
                }
            }
        }else if(state == 6){
            progressLayout.setVisibility(View.INVISIBLE);
            mainDescription.setVisibility(View.VISIBLE);
            subDescription.setVisibility(View.INVISIBLE);
            btn.setVisibility(View.VISIBLE);
            deleteBtn.setVisibility(View.INVISIBLE);
            refreshBtn.setVisibility(View.INVISIBLE);
            mainDescription.setTextColor(getResources().getColor(R.color.backup_base_color));
            mainDescription.setText("데이터가 없습니다.");
            btn.setTextColor(getResources().getColor(R.color.list_btn_dim));
            btn.setEnabled(false);
        }
    }

    /**
     * Percent bands depend on progressState. Backup: 201 maps to 0–90, 202 to 10–20 and 205 to
     * 90–100. Restore: 202 maps to 10–20, 201 to 20–100 and 205 to 0–10. Example: backup 201 with
     * pos 45 of max 100 gives (int) 40.5 = 40.
     */
    private void setProgressAboutData(View v, int max, int pos, int progressState){
        LinearLayout progressLayout = (LinearLayout) v.findViewById(R.id.listItem_progress_layout);
        TextView mainDescription= (TextView) v.findViewById(R.id.listItem_main_description);
        TextView subDescription= (TextView) v.findViewById(R.id.listItem_sub_description);
        progressLayout.setVisibility(View.VISIBLE);
        mainDescription.setVisibility(View.INVISIBLE);
        subDescription.setVisibility(View.VISIBLE);
        ProgressBar progressBar = (ProgressBar)v.findViewById(R.id.listItem_progress);
        Button btn = (Button) v.findViewById(R.id.listItem_btn);
        Button deleteBtn = (Button) v.findViewById(R.id.listItem_delete_btn);
        Button refreshBtn = (Button) v.findViewById(R.id.listItem_refresh_btn);
        btn.setVisibility(View.INVISIBLE);
        refreshBtn.setVisibility(View.INVISIBLE);
        deleteBtn.setVisibility(View.INVISIBLE);
        if(max > 0) {
            int persent=0;
            switch(progressState){
                case 201:
                    if(mType == 0) {
                        persent = (int) (((float) pos / (float) max) * 90);
                    }else if(mType == 0){
                        persent = (int) (((float) pos / (float) max) * 90);
                    }
                    else {
                        persent =  10 + 10 + (int) (((float) pos / (float) max) * 80);
                    }
                    break;

                case 202:
                    persent = 10 + (int) (((float) pos / (float) max) * 10);
                    break;

                case 205:
                    if(mType == 0) {
                        persent = 90 + (int) (((float) pos / (float) max) * 10);
                    }else{
                        persent = (int) (((float) pos / (float) max) * 10);
                    }
                    break;
            }
            // At 0 percent the bar is reset and no text is shown. With max 0 only the visibility
            // changes above take effect.
            if(persent == 0){
                progressLayout.setVisibility(View.VISIBLE);
                subDescription.setText("");
                progressBar.setMax(100);
                progressBar.setProgress(0);
            } else {
                progressBar.setProgress(persent);
                String str = "";
                switch(progressState) {
                    case 201:
                        if (mType == 0) {
                            str = String.format(getResources().getString(R.string.backup_data_working_backup), max, pos);
                        }else if (mType == 1) {
                            str = String.format(getResources().getString(R.string.backup_data_working_restore), max, pos);
                        }
                        break;

                    case 202:
                        str = getResources().getString(R.string.backup_data_working_file_delete);
                        break;

                    case 205:
                        if (mType == 0) {
                            str = getResources().getString(R.string.backup_data_working_upload);
                        } else if (mType == 1) {
                            str = getResources().getString(R.string.backup_data_working_download);
                        }

                        break;
                }
                subDescription.setText(str);
            }
        }
    }

    /**
     * Finds the child view whose type matches info within the item's group (the last match wins),
     * maps pos/max to a percent, and draws the start (0), finished (100) or in-progress look.
     */
    private void setBackupProgress(BackupProcessManager.BackupListInfo info, int max, int pos, int progressState, Message msg){
        if(info != null) {
            String type = info.getGroupType();
            View v = null;

            int groupPosition = mBackupProcessManager.getListGroupIndex(type);
            BackupProcessManager.BackupListGroup groupData = mBackupProcessManager.getListData().get(groupPosition);
            for (int j = 0; j < groupData.getListData().size(); j++) {
                if ((groupData.getListData().get(j).getType().equals(info.getType()))) {
                    v = mListView.getChildView(groupPosition, j);
                }
            }

            // Media restore text uses the message counts, with arg2 made one-based.
            int AppsFileCurCnt = 0, AppsFileTotCnt = 0;
            if(msg != null)
            {
            	AppsFileTotCnt = msg.arg1;
            	AppsFileCurCnt = msg.arg2;
            	AppsFileCurCnt++;
            }
            ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.listItem_progress);
            TextView view = (TextView) v.findViewById(R.id.listItem_main_description);
            TextView subDescription = (TextView) v.findViewById(R.id.listItem_sub_description);

            if (max > 0) {
                int persent=0;
                // Backup data: the device phase (1) fills 0–50 and the server phase (2) 50–100.
                // Restore swaps them: download (2) fills 0–50 and the device phase (1) 50–100.
                // Other groups map pos/max straight to 0–100. Example: restore device phase at 3
                // of 6 gives 50 + 25 = 75.
                if (type.equals("data")) {
                    if(mType == 0) {
                        if (progressState == 1) {
                            persent = (int) (((float) pos / (float) max) * 50);
                        } else if (progressState == 2) {
                            persent = 50 + (int) (((float) pos / (float) max) * 50);
                        } else if (progressState == 201) {
                            persent = (int) (((float) pos / (float) max) * 100);
                        }
                    } else if(mType == 1) {
                    	if (progressState == 2) {
                            persent = (int) (((float) pos / (float) max) * 50);
                        } else if (progressState == 1) {
                            persent = 50 + (int) (((float) pos / (float) max) * 50);
                        } else {
                            persent = (int) (((float) pos / (float) max) * 50);
                        }
                    }
                } else {
                    persent = (int) (((float) pos / (float) max) * 100);
                }
                // 0 percent marks the start of an item, which is remembered as mWorkingInfo for
                // the cancel listener.
                if (persent == 0) {
                    mWorkingInfo = info;
                    setProgressView(v, type, true, false);
                    progressBar.setMax(100);
                    progressBar.setProgress(0);

                    if (type.equals("app")) {
                    	// A zero position is shown as 1, so the first app reads "1 of N".
                    	if(pos == 0)
                    		pos = 1;
                        String str = "";
                        if(mType == 0) {
                            str = String.format(getResources().getString(R.string.backup_data_working_backup_app), max, pos);
                        } else {
                            str = String.format(getResources().getString(R.string.backup_data_working_restore_app), max, pos);
                        }
                        subDescription.setText(str);
                    }
                } else if (persent == 100) {
                    setProgressView(v, type, false, false);
                    setChildViewInfo(v, info);
                } else {
                    progressBar.setProgress(persent);
                    String str = "";

                    // In backup the app position is made one-based; data rows show a count text or
                    // the upload text by phase.
                    if(mType == 0) {
                        if (type.equals("app")) {
                        	pos++;
                            if(mType == 1) {
                                str = String.format(getResources().getString(R.string.backup_data_working_restore_app), max, pos);
                            } else {
                                str = String.format(getResources().getString(R.string.backup_data_working_backup_app), max, pos);
                            }
                        } else {
                            if (progressState == 1) {
                                str = String.format(getResources().getString(R.string.backup_data_working_backup), max, pos);
                            } else if (progressState == 2) {
                                str = getResources().getString(R.string.backup_data_working_upload);
                            } else if (progressState == 201) {
                                str = String.format(getResources().getString(R.string.backup_data_working_backup), max, pos);
                            }

                        }
                    }else if(mType == 1){
                        if (type.equals("app")) {
                            str = String.format(getResources().getString(R.string.backup_data_working_restore_app), max, pos+1);
                        } else {
                            if (progressState == 1) {
                                str = String.format(getResources().getString(R.string.backup_data_working_restore), max, pos);
                            } else if (progressState == 2) {
                                if (type.equals("data")) {
                                    str = getResources().getString(R.string.backup_data_working_download);
                                }
                                if (type.equals("media")) {
                                    str = String.valueOf(AppsFileTotCnt) + "개 파일 중 "
                                    	+ String.valueOf(AppsFileCurCnt) + "개 복원중";
                                }
                            }
                        }
                    }


                    subDescription.setText(str);
                }
            }
        }else{
            BRSUtil.LogD("[info is null]");
        }
    }

    /**
     * Looks up the group by info.getType() rather than its group type and returns the last child
     * view of the same type, or null.
     */
    private View getViewAboutBackupListInfoChild(BackupProcessManager.BackupListInfo info) {
        View v = null;
        int groupPosition = mBackupProcessManager.getListGroupIndex(info.getType());
        BackupProcessManager.BackupListGroup groupData = mBackupProcessManager.getListData().get(groupPosition);
        for (int j = 0; j < groupData.getListData().size(); j++) {
            if ((groupData.getListData().get(j).getType().equals(info.getType()))) {
                v = mListView.getChildView(groupPosition, j);
            }
        }

        return v;
    }

    /**
     * Each failed uri is handed to stopRetry before the list is emptied.
     */
    private void stopRetryAll(){
        for(int i=0; i<mFailList.size(); i++){
            mBackupProcessManager.stopRetry(mFailList.get(i));
        }

        mFailList.clear();
    }

    /**
     * isWork true shows the bar, or with isWait the waiting text instead, and shows the cancel
     * button on rows other than the app row. isWork false shows the action button with its mode
     * label, enabled only when no process runs.
     */
    private void setProgressView(View convertView, String type, boolean isWork, boolean isWait) {

        LinearLayout progressLayout = (LinearLayout) convertView.findViewById(R.id.listItem_progress_layout);
        TextView mainDescription = (TextView) convertView.findViewById(R.id.listItem_main_description);
        Button btn = (Button) convertView.findViewById(R.id.listItem_btn);
        Button deleteBtn = (Button) convertView.findViewById(R.id.listItem_delete_btn);
        Button refreshBtn = (Button) convertView.findViewById(R.id.listItem_refresh_btn);

        if (isWork) {
            progressLayout.setVisibility(View.INVISIBLE);
            mainDescription.setVisibility(View.VISIBLE);
            btn.setVisibility(View.INVISIBLE);
            if (!type.equals("app")) {
                deleteBtn.setVisibility(View.VISIBLE);
            }
            refreshBtn.setVisibility(View.INVISIBLE);

            if (isWait) {
                progressLayout.setVisibility(View.GONE);
                mainDescription.setTextColor(getResources().getColor(R.color.backup_wait_color));
                if (mType == 0)
                    mainDescription.setText(R.string.backup_default_backup_wait);
                else if (mType == 1)
                    mainDescription.setText(R.string.backup_default_restore_wait);
            } else {
                progressLayout.setVisibility(View.VISIBLE);
                mainDescription.setVisibility(View.INVISIBLE);
            }
        } else {
            progressLayout.setVisibility(View.VISIBLE);
            mainDescription.setVisibility(View.INVISIBLE);
            if (!type.equals("app")) {
                btn.setVisibility(View.VISIBLE);
                if (mType == 0) {
                    btn.setText(R.string.backup_button_name_backup);
                } else {
                    btn.setText(R.string.backup_button_name_restore);
                }

                if (mBackupProcessManager.isProcessWorking()) {
                    btn.setTextColor(getResources().getColor(R.color.list_btn_dim));
                    btn.setEnabled(false);
                } else {
                    btn.setTextColor(getResources().getColor(R.color.list_btn_nor));
                    btn.setEnabled(true);
                }
            }
            deleteBtn.setVisibility(View.INVISIBLE);
            refreshBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * isStop true shows the stopped text with the retry label; false shows the cancel text and
     * keeps the label and colour as they were.
     */
    private void setViewCancelStop(View convertView, boolean isStop) {

        LinearLayout progressLayout = (LinearLayout) convertView.findViewById(R.id.listItem_progress_layout);
        TextView mainDescription = (TextView) convertView.findViewById(R.id.listItem_main_description);
        Button btn = (Button) convertView.findViewById(R.id.listItem_btn);
        Button deleteBtn = (Button) convertView.findViewById(R.id.listItem_delete_btn);
        Button refreshBtn = (Button) convertView.findViewById(R.id.listItem_refresh_btn);

        progressLayout.setVisibility(View.INVISIBLE);
        mainDescription.setVisibility(View.VISIBLE);
        btn.setVisibility(View.VISIBLE);
        deleteBtn.setVisibility(View.INVISIBLE);
        refreshBtn.setVisibility(View.INVISIBLE);

        if (isStop) {
            btn.setText(R.string.backup_button_name_retry);
            mainDescription.setTextColor(getResources().getColor(R.color.backup_base_color));
            if (mType == 0)
                mainDescription.setText(R.string.backup_default_backup_wait_stop);
            else if (mType == 1)
                mainDescription.setText(R.string.backup_default_restore_wait_stop);
        } else {
            if (mType == 0)
                mainDescription.setText(R.string.backup_default_backup_wait_cancel);
            else if (mType == 1)
                mainDescription.setText(R.string.backup_default_restore_wait_cancel);
        }
    }

    /**
     * Drives the phone-wide button at the top of the screen; the icon and colour change only when
     * both the text and image views exist.
     */
    private void setAllButton(boolean enable) {
        TextView btnText = (TextView) findViewById(R.id.backup_btn_all_text);
        ImageView btnImage = (ImageView) findViewById(R.id.backup_btn_all_image);
        Button btn_data_all = (Button) findViewById(R.id.backup_btn_all);

        if (btnText != null && btnImage != null) {
            if (enable) {

                btnImage.setImageResource(R.drawable.backup_icon_all_phone_nor);
                btnText.setTextColor(getResources().getColor(R.color.list_top_btn_nor));
            } else {
                btnImage.setImageResource(R.drawable.backup_icon_all_phone_dim);
                btnText.setTextColor(getResources().getColor(R.color.list_btn_dim));
            }
        }
        if (btn_data_all != null)
            btn_data_all.setEnabled(enable);
    }

    private void setDataButton(String key, boolean enable) {
        // The group's button row is its last child. If that row has no view yet, findViewById on
        // null throws, the exception is caught and printed, and the button stays as it was.
        BackupProcessManager.BackupListGroup group = mBackupProcessManager.getBackupListGroup(key);
        View v = ((BackupProcessManager.BackupListInfo) group.getListData().get(group.getListData().size() - 1)).getView();

        try {
            TextView btnText = (TextView) v.findViewById(R.id.backup_btn_text);
            ImageView btnImage = (ImageView) v.findViewById(R.id.backup_btn_image);
            Button btn_data_all = (Button) v.findViewById(R.id.backup_btn_all);

            if (enable) {
                if (key.equals("app")) {
                    btnImage.setImageResource(R.drawable.backup_icon_app_nor);
                } else if (key.equals("media")) {
                    btnImage.setImageResource(R.drawable.backup_icon_media_nor);
                } else {
                    btnImage.setImageResource(R.drawable.backup_icon_data_nor);
                }

                btnText.setTextColor(getResources().getColor(R.color.list_btn_nor));
            } else {
                if (key.equals("app")) {
                    btnImage.setImageResource(R.drawable.backup_icon_app_dim);
                }
                else if (key.equals("media")) {
                    btnImage.setImageResource(R.drawable.backup_icon_media_dim);
                } else {
                    btnImage.setImageResource(R.drawable.backup_icon_data_dim);
                }
                btnText.setTextColor(getResources().getColor(R.color.list_btn_dim));
            }
            btn_data_all.setEnabled(enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Variant for a button row view given directly. It also sets the phone-wide button to the same
     * state and uses the data icons whatever the group.
     */
    private void setDataButton(View v, boolean enable) {
        try {
            TextView btnText = (TextView) v.findViewById(R.id.backup_btn_text);
            ImageView btnImage = (ImageView) v.findViewById(R.id.backup_btn_image);
            Button btn_data_all = (Button) v.findViewById(R.id.backup_btn_all);

            setAllButton(enable);

            if (enable) {
                btnImage.setImageResource(R.drawable.backup_icon_data_nor);
                btnText.setTextColor(getResources().getColor(R.color.list_btn_nor));
            } else {
                btnImage.setImageResource(R.drawable.backup_icon_data_dim);
                btnText.setTextColor(getResources().getColor(R.color.list_btn_dim));
            }
            btn_data_all.setEnabled(enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * OK-only notice; the OK button dismisses it.
     */
    private void notipopup(int title, int message) {
        final BackupDialog infoDialog = BackupDialog.createMessageDialog(this,
                getString(title),
                getString(message),
                1, null, 0, false,
                BackupDialog.DialogButtonType.OKType);
        infoDialog.setDialogListener(new BackupDialog.DialogListener() {
            @Override
            public void onClick(int text, int checkBoxChecked) {
                if (text == R.string.backup_button_name_ok) {
                    infoDialog.dismiss();
                }
            }
        });
        infoDialog.show();
    }
    
    /**
     * OK-only notice with string texts; OK works out the button states again.
     */
    private void notipopup(String title, String message) {
        final BackupDialog infoDialog = BackupDialog.createMessageDialog(this, title, message, 1, null, 0, false, BackupDialog.DialogButtonType.OKType);
        infoDialog.setDialogListener(new BackupDialog.DialogListener() {
            @Override
            public void onClick(int text, int checkBoxChecked) {
                if (text == R.string.backup_button_name_ok) {
                    refreshbutton();
                }
            }            
        });
        infoDialog.show();
    }

    /**
     * Sets the colour and enabled state of a row's action button when the row has one.
     */
    private void setListButton(View v, boolean enable) {
        Button btn = (Button) v.findViewById(R.id.listItem_btn);
        if (btn != null) {
            if (enable) {
                btn.setTextColor(getResources().getColor(R.color.list_btn_nor));
            } else {
                btn.setTextColor(getResources().getColor(R.color.list_btn_dim));
            }

            btn.setEnabled(enable);
        }
    }

    /**
     * Shows the app backup info once unless its checkbox was saved, then checks the battery and
     * opens the manager for all flows or the per-app backup screen otherwise.
     */
    private void showAppBackupInfo(){
        LogUtil.e("########### mBackupProcessManager.isAllWorking(): " + mBackupProcessManager.isAllWorking());

        if (mSettingManager.isBackupInfoApp()) {
            if (!mBackupProcessManager.isProcessWorking() && isBattcheckLow()) {
                //show Low batt
                showBattLow();
            } else if (notiTypeCheck(notificationType) || mBackupProcessManager.isAllWorking()) {
                startAppManager();
            } else {
                startAppBackup();
            }
        } else {
            final BackupDialog backupMessageDialog = BackupDialog.createMessageDialog(this,
                    getString(R.string.backup_dialog_title_backup_info),
                    getString(R.string.backup_dialog_message_backup_info_app),
                    1, null, 0, true,
                    BackupDialog.DialogButtonType.OKType);
            backupMessageDialog.setDialogListener(new BackupDialog.DialogListener() {

                @Override
                public void onClick(int text, int checkBoxChecked) {
                    if (text == R.string.backup_button_name_ok) {
                        if (checkBoxChecked == 1) {
                            mSettingManager.setBackupInfoApp(true);
                        }

                        if (!mBackupProcessManager.isProcessWorking() && isBattcheckLow()) {
                            //show Low batt
                            showBattLow();
                        } else if (notiTypeCheck(notificationType) || mBackupProcessManager.isAllWorking()) {
                            startAppManager();
                        } else {
                            startAppBackup();
                        }
                    }
                }
            });
            backupMessageDialog.show();
        }
    }

    /**
     * Chooses where restored contacts go and then starts the restore through
     * showSelectRestoreType. Devices without data support skip the choice. allData marks an all
     * restore: allRestoreSet prepares the work and the manager's all-working flag follows allData.
     */
    private void showAccount(final int position, final boolean allData) {
        final BackupProcessManager.BackupListInfo info = (BackupProcessManager.BackupListInfo) mListAdapter.getChild(0, position);
        final ArrayList<String> titleList = new ArrayList<String>();
        List<DeviceDataManager.DeviceDataBackupGroup> contactDataList = mDeviceDataManager.getDataBackupList("contact");
        int count = 0;
        if (contactDataList != null) count = contactDataList.size();
        if (!Utils.isDeviceSupported()) {
            if (allData) allRestoreSet();
            mBackupProcessManager.setAllWorking(allData);
            showSelectRestoreType(position);
            return;
        }
        // The account choice is offered only when contact backups exist, the row is contacts
        // (position 0) or the group's button row, and the contact layer is missing or ended with
        // result 2.
        if (count > 0 && (position == 0 || info.getType().equals("button"))) {
            final BackupProcessManager.LayerStateInfo layerInfo = mBackupProcessManager.getLayerState("BRS_CONTACT");
            if (layerInfo == null  || layerInfo.getResult() == 2) {

                AccountManager accountManger = AccountManager.get(BackupMainActivity.this);
                Account[] accounts = accountManger.getAccounts();
                final ArrayList<String> accountList = new ArrayList<String>();

                // Each Google account adds a title and a name, and the phone option always comes
                // last. So dialog index i picks accountList[i] for i below the account count, and
                // the last index picks the phone, which sets a null account name.
                for (int i = 0; i < accounts.length; i++) {
                    if (accounts[i].type.equals("com.google")) {
                        titleList.add(getString(R.string.backup_select_google));
                        accountList.add(accounts[i].name);
                    }
                }
                titleList.add(getString(R.string.backup_select_my_phone));

                // More than one title means at least one Google account was found; otherwise a
                // notice offers the phone as the only target.
                if (titleList.size() > 1) {
                    String[] radioTextList1 = new String[titleList.size()];
                    String[] radioTextList2 = new String[titleList.size()];
                    int[] imgList = new int[titleList.size()];

                    for (int i = 0; i < titleList.size(); i++) {
                        radioTextList1[i] = titleList.get(i);
                        imgList[i] = R.drawable.backup_popup_select_restore_data_google;
                    }

                    for (int i = 0; i < accountList.size(); i++) {
                        radioTextList2[i] = accountList.get(i);
                    }

                    imgList[titleList.size() - 1] = R.drawable.backup_popup_select_restore_data_phone;

                    final BackupDialog backupAccountDialog = BackupDialog.createRadioListWithImageDialog(this, getString(R.string.backup_dialog_title_account), radioTextList1, radioTextList2, imgList, BackupDialog.DialogButtonType.CancelOKType);
                    
                    backupAccountDialog.setDialogListener(new BackupDialog.DialogListener() {
                        @Override
                        public void onClick(int key, int checkBoxChecked) {
                            if (key == R.string.backup_button_name_ok) {
                                if (allData){
                                    allRestoreSet();
                                }
                                mBackupProcessManager.setAllWorking(allData);
                                BRSUtil.LogD("[param2:" + checkBoxChecked + "]");
                                String titleName = titleList.get(checkBoxChecked);
                                BRSUtil.LogD("[titleName:" + titleName + "]");
                                if (titleName.equals(getString(R.string.backup_select_my_phone))) {
                                    mBackupProcessManager.setAccountNameForContact(null);
                                } else {
                                    String accountName = accountList.get(checkBoxChecked);
                                    mBackupProcessManager.setAccountNameForContact(accountName);
                                }
                                showSelectRestoreType(position);

                                // Starting from the button row dims the data and phone-wide
                                // buttons, and for an all restore also the media and app buttons.
                                if (info.getType().equals("button")) {
                                    setAllButton(false);
                                    setDataButton("data", false);
                                    if (notificationType != null && notificationType.equals("AllRestore")) {
                                        setDataButton("media", false);
                                        setDataButton("app", false);
                                    }
                                }
                                if (mBackupProcessManager.isAllWorking()) {
                                    showAppRestoreStandby();
                                }
                            }
                        }
                    });
                    backupAccountDialog.show();
                } else {                    
                    final BackupDialog backupAlert = BackupDialog.createMessageDialog(this, getString(R.string.backup_dialog_title_restore_info),
                    		getString(R.string.backup_dialog_message_not_have_account), 1, null, 0, false,
                    		BackupDialog.DialogButtonType.OKCancelType);
                    
                    backupAlert.setDialogListener(new BackupDialog.DialogListener() {
                        @Override
                        public void onClick(int key, int checkBoxChecked) {
                            if (key == R.string.backup_button_name_ok) {
                                if (allData) {
                                    if (notificationType == null) {
                                        notificationType = "AllRestore";
                                    }
                                    allRestoreSet();
                                }
                                mBackupProcessManager.setAllWorking(allData);

                                mBackupProcessManager.setAccountNameForContact(null);
                                showSelectRestoreType(position);

                                if (info.getType().equals("button")) {
                                    setAllButton(false);
                                    setDataButton("data", false);
                                    if (notificationType != null && notificationType.equals("AllRestore")) {
                                        setDataButton("media", false);
                                        setDataButton("app", false);
                                    }
                                }
                                if (mBackupProcessManager.isAllWorking()) {
                                    showAppRestoreStandby();
                                }
                            }
                        }
                    });
                    backupAlert.show();
                }
            }
            else {
                // With a finished contact layer, the restore starts without asking for an account.
                if (allData) {
                    allRestoreSet();
                    showAppRestoreStandby();
                }
                mBackupProcessManager.setAllWorking(allData);
                showSelectRestoreType(position);
            }
        } else {
            if (allData) {
                allRestoreSet();
                showAppRestoreStandby();
            }
            mBackupProcessManager.setAllWorking(allData);
            showSelectRestoreType(position);
        }
    }

    /**
     * A button-row position stands for the whole data group: each item gets its newest backup, the
     * group is marked working, and in an all restore the app work list is rebuilt from backups not
     * installed at the same or a newer version. Example: backup v5 against installed v5 is
     * skipped; v6 over installed v5 is restored.
     */
    private void showSelectRestoreType(int position) {
        int index = mBackupProcessManager.getListGroupIndex("data");
        BackupProcessManager.BackupListGroup group = (BackupProcessManager.BackupListGroup) mBackupProcessManager.getListData().get(index);
        BackupProcessManager.BackupListInfo cinfo = (BackupProcessManager.BackupListInfo) group.getListData().get(position);

        if (cinfo.getType().equals("button")) {
            for (int i = 0; i < group.getListData().size(); i++) {
                BackupProcessManager.BackupListInfo temp = (BackupProcessManager.BackupListInfo) group.getListData().get(i);
                ArrayList<DeviceDataManager.DeviceDataBackupGroup> list = mDeviceDataManager.getDataBackupList(temp.getType());
                if (list != null && list.size() > 0 && temp != null) {
                    temp.setDataInfo(mDeviceDataManager.getBackupInfoLastDate(list));
                }
            }
            group.setWork(true);
            
            LogUtil.d("[mBackupProcessManager.isAllWorking():" + mBackupProcessManager.isAllWorking() + "]");
            
            if (mBackupProcessManager.isAllWorking() && mType == 1) {
                List<AppBackupInfo> list = mAppDataManager.getAppBackupList();
                mAppDataManager.removeAllAppData(mAppDataManager.getAppWorkList());
                mAppDataManager.removeAllAppData(mAppDataManager.getAppRestoreList());
                for (int i = 0; i < list.size(); i++) {
                    AppBackupInfo info = list.get(i);
                    mAppDataManager.addRestoreAppData(info, mAppDataManager.getAppDeviceListSortType());
                }

                list = mAppDataManager.getAppRestoreList();
                for (int i = 0; i < list.size(); i++) {
                    AppBackupInfo info = list.get(i);
                    info.setIsBackupApp(false);
                    for (int j = 0; j < mAppDataManager.getAppDeviceList().size(); j++) {
                        if (info.getPackageName().equals(((AppBackupInfo) mAppDataManager.getAppDeviceList().get(j)).getPackageName())) {
                            if (info.getVersionCode() <= ((AppBackupInfo) mAppDataManager.getAppDeviceList().get(j)).getVersionCode()) {
                                info.setIsBackupApp(true);
                                break;
                            }
                        }
                    }
                    if (!info.getIsBackupApp()) {
                        mAppDataManager.addWorkAppData(info, mAppDataManager.getAppDeviceListSortType());
                    }
                }
                // App work exists, so the app row is put in the Waiting state.
                if (mAppDataManager.getAppWorkList().size() > 0) {
                    mBackupProcessManager.mAppWorkingState = BackupProcessManager.itemstate.Waiting;
                }
            }
        } else {
            cinfo.setWork(true);
            cinfo.setRestoreFilePath(null);
        }
        // Rows that start a restore are marked deleted, all data rows for the button row and only
        // the pressed row otherwise.
        BackupProcessManager.BackupListInfo info = (BackupProcessManager.BackupListInfo) mListAdapter.getChild(0, position);
        if (info.getType().equals("button")) {
            int index1 = mBackupProcessManager.getListGroupIndex("data");
            BackupProcessManager.BackupListGroup group1 = (BackupProcessManager.BackupListGroup) mBackupProcessManager.getListData().get(index1);
            for (int i = 0; i < group1.getListData().size(); i++) {
                BackupProcessManager.BackupListInfo temp1 = (BackupProcessManager.BackupListInfo) group1.getListData().get(i);
                temp1.setDeleted(true);
            }
        } else {
            info.setDeleted(true);
        }

        startBackupRestoreProcess();
    }

	private void showAppBackupAgreement(final boolean isAll) {
		LogUtil.e("getAppDeviceList : " + mAppDataManager.getAppDeviceList().size());
		LogUtil.e("getAppBackupList : " + mAppDataManager.getAppBackupList().size());
		// 104857600 bytes is 100 MB of free device space, required before app or phone-wide
		// backup.
		if (Utils.getAvailableMemorySize() - 104857600L < 0) {
			showBackupNoAvaliableMemory();
		} else {
			// For the app group button only, the flow stops with a notice when no installed app
			// needs a backup.
			if (!isAll) {
				if (isAppBRbutton) {
					boolean isbackup = existBackupApp();
					LogUtil.d("size : " + mAppDataManager.getAppDeviceList().size() + " isbackup:" + isbackup);
					if (mAppDataManager.getAppDeviceList().size() < 1 || !isbackup) {
						notipopup(R.string.backup_dialog_title_info, R.string.backup_message_none_backup_app);
						isAppBRbutton = false;
						notificationType = null;
						return;
					}
				}
			}
			LogUtil.e("mSettingManager.isAgreementApp() : " + mSettingManager.isAgreementApp());
			// The agreement dialog appears only until the user agrees; agreeing saves the setting
			// and continues with the same flow.
			if (!mSettingManager.isAgreementApp()) {
				BackupDialog backupMessageDialog = BackupDialog.createMessageDialog(this, getString(R.string.backup_dialog_title_agree), getString(R.string.backup_dialog_message_app_backup_info), 1, null, 0, false, BackupDialog.DialogButtonType.AgreeType);
				backupMessageDialog.setDialogListener(new BackupDialog.DialogListener() {
					@Override
					public void onClick(int result, int checkValue) {
						if (result == R.string.backup_button_name_agree) {
							mSettingManager.setAgreementApp(true);
							if (isAll) {
								if (!mBackupProcessManager.isProcessWorking() && isBattcheckLow()) {
									showBattLow();
								} else {
									showPhoneAllBackupRestoreInfo();
								}
							} else {
								if (checkAvaliableMemory("app", -1)) {
									if (!mBackupProcessManager.isProcessWorking() && isBattcheckLow()) {
										showBattLow();
									} else {
										if (notiTypeCheck(notificationType) || mBackupProcessManager.isAllWorking()) {
											startAppManager();
										} else {
											startAppBackup();
										}
									}
								}
							}
						} else if (result == R.string.backup_button_name_not_agree) {
							showNotAgreeInfo();
						}
					}
				});
				backupMessageDialog.show();
			} else {
				if (isAll) {
					showPhoneAllBackupRestoreInfo();
				} else {
					if (checkAvaliableMemory("app", -1)) {
						if (!mBackupProcessManager.isProcessWorking() && isBattcheckLow()) {
							showBattLow();
						} else {
							setDataButton("app", false);
							if (notiTypeCheck(notificationType) || mBackupProcessManager.isAllWorking()) {
								startAppManager();
							} else {
								startAppBackup();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Agreement dialog for tapping the app row; agreeing saves the setting and continues to the
	 * app screens.
	 */
	private void showAppBackupAgreementMyApp() {
		BackupDialog backupMessageDialog = BackupDialog.createMessageDialog(this, getString(R.string.backup_dialog_title_agree), getString(R.string.backup_dialog_message_app_backup_info), 1, null, 0, false, BackupDialog.DialogButtonType.AgreeType);
		backupMessageDialog.setDialogListener(new BackupDialog.DialogListener() {
			@Override
			public void onClick(int result, int checkValue) {
				if (result == R.string.backup_button_name_agree) {
					mSettingManager.setAgreementApp(true);
					if (!mBackupProcessManager.isProcessWorking() && isBattcheckLow()) {
						showBattLow();
					} else {
						if (notiTypeCheck(notificationType) || mBackupProcessManager.isAllWorking()) {
							startAppManager();
						} else {
							startAppBackup();
						}
					}
				} else if (result == R.string.backup_button_name_not_agree) {
					showNotAgreeInfo();
				}
			}
		});
		backupMessageDialog.show();
	}

	/**
	 * OK-only notice about app backup.
	 */
	private void showAppBackupNotAgreement() {
		BackupDialog infoDialog = BackupDialog.createMessageDialog(this, getString(R.string.backup_dialog_title_info), getString(R.string.backup_dialog_message_info_app), 1, null, 0, false, BackupDialog.DialogButtonType.OKType);
		infoDialog.show();
	}

	/**
	 * Shown when the user does not agree; it only informs.
	 */
	private void showNotAgreeInfo() {
		BackupDialog backupMessageDialog = BackupDialog.createMessageDialog(this, getString(R.string.backup_dialog_title_info), getString(R.string.backup_dialog_message_info), 1, null, 0, false, BackupDialog.DialogButtonType.OKType);
		backupMessageDialog.setDialogListener(new BackupDialog.DialogListener() {
			@Override
			public void onClick(int result, int checkValue) {
			}
		});
		backupMessageDialog.show();
	}

	/**
	 * Back-key notice while a job runs; the job name is put into both placeholders of the text.
	 */
	private void DataProcessingAlert() {
		int res1 = R.string.backup_dialog_title_info;
		String msgstr = "";
		String mjob = "";
		if (mType == 0) {
			mjob = getString(R.string.backup_button_name_backup);
		} else {
			mjob = getString(R.string.backup_button_name_restore);
		}
		msgstr = getString(R.string.backup_message_back_key_data_alert);
		msgstr = String.format(msgstr, mjob, mjob);
		backkeyMessageDialog = BackupDialog.createMessageDialog(this, getString(res1), msgstr, 1, null, 0, false, BackupDialog.DialogButtonType.OKType);
		backkeyMessageDialog.setDialogListener(new BackupDialog.DialogListener() {
			@Override
			public void onClick(int result, int checkValue) {
			}
		});
		backkeyMessageDialog.show();
	}

	/**
	 * Builds the restore confirmation by position: 0 and 4 use the contact-style text, 2 is the
	 * message row and checks the line number and the file name prefix BRS_MESSAGE_MM or
	 * BRS_MESSAGE_SM. From KitKat on the message text is replaced by the default-SMS warning. An
	 * MM file on a phone without a line number gets an OK-only dialog, so the restore cannot be
	 * confirmed there.
	 */
	private void DataRestoreAlertPopup(final int pos, final String title, final String fileName) {
		int res1;
		BackupDialog.DialogButtonType digBtnType = BackupDialog.DialogButtonType.RestoreCancelType;
		String msgstr = "";
		String selfNumber = null;
		TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (telManager != null) {
			selfNumber = telManager.getLine1Number();
		}
		if (mType == 0) {
			res1 = R.string.backup_dialog_title_backup_info;
		} else {
			res1 = R.string.backup_dialog_title_restore_info;
			if (pos == 0 || pos == 4) {
				msgstr = getString(R.string.backup_dialog_message_restore_contact_select);
				msgstr = String.format(msgstr, "<" + title + ">");
			} else {
				if (pos == 2 && (selfNumber == null || selfNumber.length() < 1)) {
					if (fileName != null && fileName.startsWith("BRS_MESSAGE_MM")) {
						digBtnType = BackupDialog.DialogButtonType.OKType;
						msgstr = getString(R.string.backup_message_none_restore_message_no_usim);
					} else if (fileName != null && fileName.startsWith("BRS_MESSAGE_SM")) {
						msgstr = getString(R.string.backup_dialog_message_restore_info_select);
						msgstr = String.format(msgstr, "<" + title + ">");
					} else {
						msgstr = getString(R.string.backup_message_none_restore_mms_no_usim) + "\n\n";
						msgstr = msgstr + String.format(getString(R.string.backup_dialog_message_restore_info_select), "<" + title + ">");
					}
				} else {
					msgstr = getString(R.string.backup_dialog_message_restore_info_select);
					msgstr = String.format(msgstr, "<" + title + ">");
				}
			}
			if (Build.VERSION.SDK_INT >= 19 && pos == 2) {
				if (selfNumber != null && selfNumber.length() >= 1) {
					msgstr = getString(R.string.restore_dialog_change_default_sms_warning);
				} else if (fileName != null && fileName.startsWith("BRS_MESSAGE_MM")) {
					digBtnType = BackupDialog.DialogButtonType.OKType;
					msgstr = getString(R.string.backup_message_none_restore_message_no_usim);
				} else if (fileName != null && fileName.startsWith("BRS_MESSAGE_SM")) {
					msgstr = getString(R.string.restore_dialog_change_default_sms_warning);
				} else {
					msgstr = getString(R.string.backup_message_none_restore_mms_no_usim) + "\n\n";
					msgstr = msgstr + getString(R.string.restore_dialog_change_default_sms_warning);
				}
			}
		}
		BackupDialog backupMessageDialog = BackupDialog.createMessageDialog(this, getString(res1), msgstr, 1, null, 0, false, digBtnType);
		backupMessageDialog.setDialogListener(new BackupDialog.DialogListener() {
			@Override
			public void onClick(int result, int checkValue) {
				// Only the restore button continues, through showAccount for a single item.
				if (result == R.string.backup_button_name_dialog_restore) {
					showAccount(pos, false);
				}
			}
		});
		backupMessageDialog.show();
	}

	/**
	 * nBackupType 0 is the phone-wide job, 1 the data group and other values the message row. When
	 * both SMS and MMS exist but the phone reports no line number, a warning must be confirmed
	 * first; otherwise the job starts at once.
	 */
	private void DataBackupAlertPopup(final int nBackupType, final BackupProcessManager.BackupListGroup group, final View buttonView) {
		String selfNumber = null;
		TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (telManager != null) {
			selfNumber = telManager.getLine1Number();
		}
		long nSmsCount = mBackupProcessManager.getDataBackupCount("BRS_SMS");
		long nMmsCount = mBackupProcessManager.getDataBackupCount("BRS_MMS");
		if (nSmsCount > 0 && nMmsCount > 0 && (selfNumber == null || selfNumber.length() <= 0)) {
			int res1 = R.string.backup_dialog_title_backup_info;
			String msgstr = getString(R.string.backup_message_none_bacup_mms_no_usim);
			if (nBackupType == 0) {
				msgstr += "\n\n" + getString(R.string.backup_message_bacup_start_all);
			} else if (nBackupType == 1) {
				msgstr += "\n\n" + getString(R.string.backup_message_bacup_start_data_all);
			} else {
				msgstr += "\n\n" + getString(R.string.backup_message_bacup_start_message);
			}
			BackupDialog backupMessageDialog = BackupDialog.createMessageDialog(this, getString(res1), msgstr, 1, null, 0, false, BackupDialog.DialogButtonType.BackupCancelType);
			backupMessageDialog.setDialogListener(new BackupDialog.DialogListener() {
				@Override
				public void onClick(int result, int checkValue) {
					if (result == R.string.backup_button_name_dialog_backup) {
						if (nBackupType == 0) {
							ArrayList<BackupProcessManager.BackupListGroup> listData = mBackupProcessManager.getListData();
							startPhoneAllBackup(listData);
						} else if (nBackupType == 1) {
							group.setWork(true);
							startBackupRestoreProcess();
							setDataButton(buttonView, false);
						} else {
							BackupProcessManager.BackupListInfo backupInfo = (BackupProcessManager.BackupListInfo) mListAdapter.getChild(0, 2);
							backupInfo.setWork(true);
							startBackupRestoreProcess();
						}
					} else {
						// Declining the phone-wide job clears its label in the screen and the
						// manager.
						if (result != R.string.backup_button_name_dialog_backup && nBackupType == 0) {
							notificationType = null;
							mBackupProcessManager.setSelectBackupRestoreType(null);
						}
					}
				}
			});
			backupMessageDialog.show();
		} else {
			if (nBackupType == 0) {
				ArrayList<BackupProcessManager.BackupListGroup> listData = mBackupProcessManager.getListData();
				startPhoneAllBackup(listData);
			} else if (nBackupType == 1) {
				group.setWork(true);
				startBackupRestoreProcess();
				setDataButton(buttonView, false);
			} else {
				BackupProcessManager.BackupListInfo backupInfo = (BackupProcessManager.BackupListInfo) mListAdapter.getChild(0, 2);
				backupInfo.setWork(true);
				startBackupRestoreProcess();
			}
		}
	}

	/**
	 * Lists unsupported and supported data titles, leaving contacts and bookmarks out of the
	 * supported list, and cuts the trailing ", ". In backup with everything supported it skips the
	 * dialog and goes straight to DataBackupAlertPopup after the 100 MB device check.
	 */
	private void DatabackuprestorePopup(final BackupProcessManager.BackupListGroup group, final View buttonView) {
		boolean isNotSupport = false;
		boolean isNotSupportMsg = false;
		String selfNumber = null;
		String str1 = "";
		String str2 = "";
		TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (telManager != null) {
			selfNumber = telManager.getLine1Number();
		}

		ArrayList<BackupProcessManager.BackupListGroup> listData = mBackupProcessManager.getListData();
		for (int i = 0; i < listData.size(); i++) {
			if (listData.get(i).getType().equals("data")) {
				for (int j = 0; j < listData.get(i).getListData().size() - 1; j++) {
					BackupProcessManager.BackupListInfo temp = (BackupProcessManager.BackupListInfo) listData.get(i).getListData().get(j);
					if (!temp.isSupported()) {
						if (temp.getType().equals("message")) {
							isNotSupportMsg = true;
						}
						str1 += temp.getTitle() + ", ";
						isNotSupport = true;
					} else {
						if (!temp.getType().equals("contact") && !temp.getType().equals("bookmark")) {
							str2 += temp.getTitle() + ", ";
						}
					}
				}
			}
		}

		// Cuts the last two characters, the trailing comma and space. Example: "A, B, " becomes
		// "A, B".
		if (str2.length() > 3) {
			str2 = str2.substring(0, str2.length() - 2);
		}
		if (isNotSupport) {
			str1 = str1.substring(0, str1.length() - 2);
		} else {
			if (mType == 0) {
				if (Utils.getAvailableMemorySize() - 104857600L < 0) {
					showBackupNoAvaliableMemory();
				} else {
					DataBackupAlertPopup(1, group, buttonView);
					stopRetryAll();
				}
				return;
			}
		}

		String msgstr = "";
		int res1;

		BackupDialog.DialogButtonType type;
		if (mType == 0) {
			res1 = R.string.backup_dialog_title_backup_info;
			msgstr = getString(R.string.backup_dialog_message_backup_not_support, str1);
			msgstr += "\n\n" + getString(R.string.backup_message_bacup_start_data_all);
			type = BackupDialog.DialogButtonType.BackupCancelType;
		} else {
			res1 = R.string.backup_dialog_title_restore_info;
			if (isNotSupport) {
				// In restore, the message text depends on whether the newest message backup is an
				// MM or SM file and whether the phone has a line number; KitKat and later use the
				// text variant that mentions the default SMS app.
				if (isNotSupportMsg || (selfNumber != null && selfNumber.length() >= 1)) {
					msgstr = getString(R.string.backup_dialog_message_restore_not_support, str1) + "\n\n";
				} else {
					ArrayList<DeviceDataManager.DeviceDataBackupGroup> dataList = null;
					DeviceBackupInfo backupInfo = null;
					dataList = mDeviceDataManager.getDataBackupList("message");
					if (dataList != null && dataList.size() > 0) {
						backupInfo = mDeviceDataManager.getBackupInfoLastDate(dataList);
					}

					if (backupInfo != null && backupInfo.getFileName().startsWith("BRS_MESSAGE_MM")) {
						msgstr = getString(R.string.backup_message_none_restore_message_no_usim) + "\n\n";
						isNotSupportMsg = true;
					} else if (backupInfo != null && backupInfo.getFileName().startsWith("BRS_MESSAGE_SM")) {
						msgstr = "";
					} else {
						msgstr = getString(R.string.backup_message_none_restore_mms_no_usim) + "\n\n";
					}

					msgstr = msgstr + getString(R.string.backup_dialog_message_restore_not_support, str1) + "\n\n";
				}

				if (str2.length() > 1) {
					if (isNotSupportMsg || Build.VERSION.SDK_INT < 19) {
						msgstr = msgstr + getString(R.string.backup_dialog_message_restore_info_data, str2);
					} else {
						msgstr = msgstr + getString(R.string.backup_dialog_message_restore_info_data_kikat, str2);
					}
				} else {
					msgstr += getString(R.string.backup_message_restore_data_start);
				}
			} else {
				if (selfNumber == null || selfNumber.length() < 1) {
					ArrayList<DeviceDataManager.DeviceDataBackupGroup> dataList = null;
					DeviceBackupInfo backupInfo = null;
					dataList = mDeviceDataManager.getDataBackupList("message");
					if (dataList != null && dataList.size() > 0) {
						backupInfo = mDeviceDataManager.getBackupInfoLastDate(dataList);
					}

					if (backupInfo != null && backupInfo.getFileName().startsWith("BRS_MESSAGE_MM")) {
						msgstr = getString(R.string.backup_message_none_restore_message_no_usim) + "\n\n";
						isNotSupportMsg = true;
						str2 = "통화목록, 캘린더";
					} else if (backupInfo != null && backupInfo.getFileName().startsWith("BRS_MESSAGE_SM")) {
						msgstr = "";
					} else {
						msgstr = getString(R.string.backup_message_none_restore_mms_no_usim) + "\n\n";
					}
				}

				if (str2.length() > 1) {
					if (isNotSupportMsg || Build.VERSION.SDK_INT < 19) {
						msgstr = msgstr + getString(R.string.backup_dialog_message_restore_info_data, str2);
					} else {
						msgstr = msgstr + getString(R.string.backup_dialog_message_restore_info_data_kikat, str2);
					}
				} else {
					msgstr += "\n\n" + getString(R.string.backup_message_restore_data_start);
				}
			}
			type = BackupDialog.DialogButtonType.RestoreCancelType;
		}
		BackupDialog backupMessageDialog = BackupDialog.createMessageDialog(this, getString(res1), msgstr, 1, null, 0, false, type);
		backupMessageDialog.setDialogListener(new BackupDialog.DialogListener() {
			@Override
			public void onClick(int result, int checkValue) {
				// Restore continues through showAccount with the button-row position, which stands
				// for the whole group; the backup button starts the group job and dims its button
				// row.
				if (result == R.string.backup_button_name_dialog_restore) {
					if (checkAvaliableMemory("data", -1)) {
						int index = mBackupProcessManager.getListGroupIndex("data");
						BackupProcessManager.BackupListGroup group = (BackupProcessManager.BackupListGroup) mBackupProcessManager.getListData().get(index);
						showAccount(group.getListData().size() - 1, false);
					}
				} else if (result == R.string.backup_button_name_dialog_backup) {
					stopRetryAll();
					group.setWork(true);
					startBackupRestoreProcess();
					setDataButton(buttonView, false);
				} else {
					// Declining in restore clears the work flag of every group.
					if (mType == 1) {
						ArrayList<BackupProcessManager.BackupListGroup> listData = mBackupProcessManager.getListData();
						for (int i = 0; i < listData.size(); i++) {
							listData.get(i).setWork(false);
						}
					}
				}
			}
		});
		backupMessageDialog.show();
	}

	/**
	 * Nothing happens when no app backup exists. Otherwise the app row shows the waiting text, or
	 * the nothing-to-install text with state NoneBRitem when every backup is already installed.
	 */
	private void showAppRestoreStandby() {
		List<AppBackupInfo> appBackupList = mAppDataManager.getAppBackupList();
		LogUtil.d("setChildViewInfo()  appBackupList.size(): " + appBackupList.size());
		if (appBackupList != null && appBackupList.size() <= 0) {
			return;
		}
		if (!existRestoreApp()) {
			mBackupProcessManager.mAppWorkingState = BackupProcessManager.itemstate.NoneBRitem;
			setAppmainDescription(R.string.backup_default_backup_wait, R.string.backup_message_none_restore_install_app);
		} else {
			setAppmainDescription(R.string.backup_default_backup_wait, R.string.backup_default_restore_wait);
		}

	}

	/* 전체 백업 복원 정보 가져오기 */

	private void showPhoneAllBackupRestoreInfo() {

		// Builds the phone-wide summary. First the storage check for "backup_all" runs, then
		// unsupported and supported data titles are collected as in DatabackuprestorePopup, and
		// the message is chosen by mode, support and the kind of message backup.
		boolean isNotSupport = false;
		boolean isNotSupportMsg = false;
		String strMsg = "";

		int dialogMsg = R.string.backup_dialog_title_backup_info_all;
		String dialogTitle = "";
		String notSupportList = "";
		String supportList = "";
		BackupDialog.DialogButtonType buttonType = BackupDialog.DialogButtonType.BackupCancelType;

		// A failed storage check has already shown its dialog, so the flow just stops.
		if (checkAvaliableMemory("backup_all", -1) == false)
			return;

		String szPhoneNum = null;
		TelephonyManager tMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (tMgr != null) {
			szPhoneNum = tMgr.getLine1Number();
		}

		ArrayList<BackupProcessManager.BackupListGroup> tmpList = mBackupProcessManager
				.getListData();

		for (int i = 0; i < tmpList.size(); i++) {
			if (tmpList.get(i).getType()
					.equals("data")) {
				for (int j = 0; j < tmpList.get(i).getListData().size() - 1; j++) {
					BackupProcessManager.BackupListInfo item = (BackupProcessManager.BackupListInfo) tmpList
							.get(i).getListData().get(j);
					if (item.isSupported() == false) {
						if (item.getType().equals("message")) {
							isNotSupportMsg = true;
						}

						notSupportList += item.getTitle() + ", ";

						isNotSupport = true;
					} else {
						if (item.getType().equals("contact") == false
								&& item.getType().equals("bookmark") == false) {
							supportList += item.getTitle() + ", ";
						}
					}
				}
			}
		}

		if (supportList.length() > 3)
			supportList = supportList.substring(0,
					supportList.length() - 2);

		if (isNotSupport) {
			notSupportList = notSupportList.substring(0,
					notSupportList.length() - 2);
			dialogTitle = notSupportList;
			strMsg = getString(R.string.backup_dialog_message_backup_not_support,
					notSupportList);
			strMsg += "\n\n"
					+ getString(R.string.backup_message_bacup_start_all);

			// In restore, a phone without a line number and an MM message backup adds the no-USIM
			// note, and the text variant depends on the API level.
			if (mType == 1) {
				if ((isNotSupportMsg == false)
						&& (szPhoneNum == null || szPhoneNum.length() < 1)) {
					ArrayList<DeviceDataManager.DeviceDataBackupGroup> pListDataBackup = null;

					isNotSupportMsg = false;

					pListDataBackup = mDeviceDataManager
							.getDataBackupList("message");

					DeviceBackupInfo backupInfo = null;

					if (pListDataBackup != null && pListDataBackup.size() > 0) {
						backupInfo = mDeviceDataManager.getBackupInfoLastDate(pListDataBackup);
					}

					if (backupInfo != null
							&& backupInfo.getFileName().startsWith("BRS_MESSAGE_MM") == true) {

						isNotSupportMsg = true;

						strMsg = getString(R.string.backup_message_none_restore_message_no_usim) + "\n\n";
					} else if (backupInfo != null
							&& backupInfo.getFileName().startsWith(
									"BRS_MESSAGE_SM") == true) {
						strMsg = "";
					} else {
						strMsg = getString(R.string.backup_message_none_restore_mms_no_usim) + "\n\n";
					}

					strMsg += getString(R.string.backup_dialog_message_restore_not_support,
							notSupportList)
							+ "\n\n";
				} else {
					strMsg = getString(R.string.backup_dialog_message_restore_not_support,
							notSupportList)
							+ "\n\n";
				}

				if (supportList.length() > 1) {
					if ((isNotSupportMsg == true) || (Build.VERSION.SDK_INT < 19)) {
						strMsg += getString(R.string.backup_dialog_message_restore_info_all,
								supportList);
					} else {
						strMsg += getString(R.string.backup_dialog_message_restore_info_all_kikat,
								supportList);
					}
				} else {
					strMsg += getString(R.string.backup_message_restore_start_all);
				}

				buttonType = BackupDialog.DialogButtonType.RestoreCancelType;
				dialogMsg = R.string.backup_dialog_title_restore_info;
			}


		} else {
			dialogTitle = getString(R.string.backup_dialog_message_backup_info_all);
			strMsg = dialogTitle;

			if (mType == 1) {
				if (szPhoneNum == null || szPhoneNum.length() < 1) {
					ArrayList<DeviceDataManager.DeviceDataBackupGroup> pListDataBackup = null;

					pListDataBackup = mDeviceDataManager
							.getDataBackupList("message");

					DeviceBackupInfo backupInfo = null;

					if (pListDataBackup != null && pListDataBackup.size() > 0) {
						backupInfo = mDeviceDataManager.getBackupInfoLastDate(pListDataBackup);
					}

					if (backupInfo != null
							&& backupInfo.getFileName().startsWith("BRS_MESSAGE_MM") == true) {

						isNotSupportMsg = true;

						strMsg = getString(R.string.backup_message_none_restore_message_no_usim) + "\n\n";

						supportList = "통화목록, 캘린더";

					} else if (backupInfo != null
							&& backupInfo.getFileName().startsWith(
									"BRS_MESSAGE_SM") == true) {
						strMsg = "";
					} else {
						strMsg = getString(R.string.backup_message_none_restore_mms_no_usim) + "\n\n";
					}

					if (supportList.length() > 1) {
						if((isNotSupportMsg == true) || (Build.VERSION.SDK_INT < 19)) {
							strMsg += getString(R.string.backup_dialog_message_restore_info_all,
									supportList);

							dialogTitle = getString(R.string.backup_dialog_message_restore_info_all,
									supportList);
						} else {
							strMsg += getString(R.string.backup_dialog_message_restore_info_all_kikat,
									supportList);

							dialogTitle = getString(R.string.backup_dialog_message_restore_info_all_kikat,
									supportList);
						}
					}
				} else if (supportList.length() > 1) {
					if (Build.VERSION.SDK_INT < 19) {
						dialogTitle = getString(R.string.backup_dialog_message_restore_info_all,
								supportList);
						strMsg = dialogTitle;
					} else {
						dialogTitle = getString(R.string.backup_dialog_message_restore_info_all_kikat,
								supportList);
						strMsg = dialogTitle;
					}


				}

				dialogMsg = R.string.backup_dialog_title_restore_info;
				buttonType = BackupDialog.DialogButtonType.RestoreCancelType;
			}
		}

		// Backup shows the unsupported-items dialog first if needed, then DataBackupAlertPopup(0)
		// starts the phone-wide job.
		if (mType == 0) {
			if (isNotSupport) {
				strMsg = getString(R.string.backup_dialog_message_backup_not_support,
						notSupportList);
				strMsg += "\n\n"
						+ getString(R.string.backup_message_bacup_start_all);

				BackupDialog backupDialogWifiDirect = BackupDialog.createMessageDialog(this,
						getString(R.string.backup_dialog_title_backup_info), strMsg, 1, null, 0, false, BackupDialog.DialogButtonType.BackupCancelType);

				backupDialogWifiDirect.setDialogListener(new BackupDialog.DialogListener() {
					@Override
					public void onClick(int textID, int type) {
						if (textID == R.string.backup_button_name_dialog_backup) {
							LogUtil.d("backup_button_name_dialog_backup click");
							DataBackupAlertPopup(0, null, null);
						} else {
							notificationType = null;
							mBackupProcessManager.setSelectBackupRestoreType(null);
						}
					}
				});
				backupDialogWifiDirect.show();
			} else {
				DataBackupAlertPopup(0, null, null);
			}

		} else {
			List<DeviceDataManager.DeviceDataBackupGroup> contactItem = mDeviceDataManager
					.getDataBackupList("contact");
			int contactListCount = 0;

			if (contactItem != null)
				contactListCount = contactItem.size();

			// When no contact backup exists and the summary equals a fixed list of four titles, no
			// dialog is needed and the all restore starts through showAccount.
			if (contactListCount <= 0
					&& dialogTitle.equals("통화목록, 메시지, 캘린더, 웹북마크")) {

				int index = mBackupProcessManager
						.getListGroupIndex("data");
				BackupProcessManager.BackupListGroup item = (BackupProcessManager.BackupListGroup) mBackupProcessManager
						.getListData().get(index);
				showAccount(item.getListData().size() - 1, true);
			} else {
				BackupDialog backupDialogWifiDirect = BackupDialog.createMessageDialog(this,
						getString(dialogMsg), strMsg, 1, null, 0, false, buttonType);

				backupDialogWifiDirect.setDialogListener(new BackupDialog.DialogListener() {
					@Override
					public void onClick(int textID, int type) {
						// Confirming sets both media and app groups to all-working before the
						// restore starts from the data group's button row.
						if (textID == R.string.backup_button_name_dialog_backup || textID == R.string.backup_button_name_dialog_restore) {
							int index = mBackupProcessManager.getListGroupIndex("data");
							mBackupProcessManager.misMediaAllworking = true;
							mBackupProcessManager.misAppsAllworking = true;

							BackupProcessManager.BackupListGroup item = (BackupProcessManager.BackupListGroup) mBackupProcessManager
									.getListData().get(index);
							showAccount(item.getListData().size() - 1, true);
						} else {
							notificationType = null;
							mBackupProcessManager.setSelectBackupRestoreType(null);
						}
					}
				});
				backupDialogWifiDirect.show();
			}
		}
	}

	/* 폰 전체 백업접 복원 */

	public void startPhoneAllBackup(ArrayList<BackupProcessManager.BackupListGroup> pListGroup) {

		// Marks the media and app groups as all-working and every group as working. Media items
		// not already active are queued as Waiting, device apps whose backup is older are left to
		// be backed up, and then every button is dimmed and the process starts.
		mBackupProcessManager.misMediaAllworking = true;
		mBackupProcessManager.misAppsAllworking = true;
		String title;
		int state;

		for (int i = 0; i < pListGroup.size(); i++) {
			pListGroup.get(i).setWork(true);

			if (pListGroup.get(i).getType()
					.equals("media")) {
				BackupProcessManager.BackupListGroup mediaTmp = getBackupListGroup("media");
				int working = R.string.backup_default_backup_wait;
				int wait = R.string.backup_default_restore_wait;
				for (int k = 0; k < mediaTmp.getListData().size() - 1; k++) {
					BackupProcessManager.BackupListInfo temp = (BackupProcessManager.BackupListInfo) mediaTmp
							.getListData().get(k);

					LogUtil.d("000 state: "
							+ temp.getListState());
					// Items already Working, Waiting or Complete are left alone so they are not
					// queued twice.
					if (temp.getListState() == BackupProcessManager.itemstate.Working
							|| temp.getListState() == BackupProcessManager.itemstate.Waiting
							|| temp.getListState() == BackupProcessManager.itemstate.Complete) {
						LogUtil.d("001 state: "
								+ temp.getListState());
					} else {
						temp.setWork(true);
						temp.setListState(BackupProcessManager.itemstate.Waiting);

						title = temp.getType();
						state = getResources().getColor(
								(R.color.backup_wait_color));

						setMediaButton(k, false, false);
						setMediadeleteButton(k, true, false);
						setMediaDescription(title, working, wait, state);
					}
				}
				setDataButton("media", false);
				pListGroup.get(i).setWork(false);
			}

			if (pListGroup.get(i).getType()
					.equals("app")) {
				List<AppBackupInfo> pAppBackupList = mAppDataManager
						.getAppBackupList();
				// For each backup, a device app with a newer version keeps its flag; the same or
				// an older version is marked as already backed up.
				for (int j = 0; j < pAppBackupList.size(); j++) {
					for (int k = 0; k < mAppDataManager.getAppDeviceList()
							.size(); k++) {
						if (pAppBackupList
								.get(j)
								.getPackageName()
								.equals(mAppDataManager.getAppDeviceList()
										.get(k).getPackageName())) {
							if (pAppBackupList.get(j).getVersionCode() < mAppDataManager
									.getAppDeviceList().get(k).getVersionCode()) {
								if (mAppDataManager.getAppDeviceList().get(k)
										.getIsBackupApp()) {
									break;
								} else
									mAppDataManager.getAppDeviceList().get(k)
											.setIsBackupApp(false);
								break;
							} else
								mAppDataManager.getAppDeviceList().get(k)
										.setIsBackupApp(true);
						}
					}
				}
				mAppDataManager.setAllWork(mAppDataManager.getAppDeviceList());
			}
		}

		// Retries are stopped only after all work is set, so failed items do not run again
		// alongside the new job.
		mBackupProcessManager.setAllWorking(true);

        stopRetryAll();

		if (existBackupApp()) {
			mBackupProcessManager.mAppWorkingState = BackupProcessManager.itemstate.Waiting;
			setAppmainDescription(R.string.backup_default_backup_wait,
					R.string.backup_default_restore_wait);
		} else {
			mBackupProcessManager.mAppWorkingState = BackupProcessManager.itemstate.NoneBRitem;
			setAppmainDescription(R.string.backup_message_none_backup_app,
					R.string.backup_message_none_restore_install_app);
		}

		setAllButton(false);
		setDataButton("data", false);
		setDataButton("media", false);
		setDataButton("app", false);
		startBackupRestoreProcess();
	}

	/**
	 * Marks restore entries whose installed version is the same or newer as already present, and
	 * returns true when some restore entry is still unmarked. Example: backup v6 over installed v5
	 * stays unmarked, so a restore is needed.
	 */
	private boolean existRestoreApp() {
		boolean exist = false;
		for (int j = 0; j < mAppDataManager.getAppRestoreList().size(); j++) {
			for (int i = 0; i < mAppDataManager.getAppDeviceList().size(); i++) {
				if (mAppDataManager.getAppRestoreList().get(j).getPackageName()
						.equals(
								mAppDataManager.getAppDeviceList().get(i)
										.getPackageName())) {
					// 앱의 버젼코드가 큰것만 복원 가능
					if (mAppDataManager.getAppRestoreList().get(j)
							.getVersionCode() > mAppDataManager
							.getAppDeviceList().get(i).getVersionCode()) {
						if (mAppDataManager.getAppRestoreList().get(j)
								.getIsBackupApp() == false)
							mAppDataManager.getAppRestoreList().get(j)
									.setIsBackupApp(false);
					} else
						mAppDataManager.getAppRestoreList().get(j)
								.setIsBackupApp(true);
				}
			}
		}

		for (int j = 0; j < mAppDataManager.getAppRestoreList().size(); j++) {
			if (mAppDataManager.getAppRestoreList().get(j).getIsBackupApp() == false)
				exist = true;
		}

		return exist;
	}

	/**
	 * Marks device apps whose backup has the same or a higher version as already backed up, and
	 * returns true when some device app is still unmarked. Example: backup v3 of an app installed
	 * at v4 stays unmarked, so a backup is needed.
	 */
	private boolean existBackupApp() {
		boolean exist = false;
		for (int j = 0; j < mAppDataManager.getAppDeviceList().size(); j++) {
			for (int i = 0; i < mAppDataManager.getAppBackupList().size(); i++) {
				if (mAppDataManager.getAppBackupList().get(i).getPackageName()
						.equals(
								mAppDataManager.getAppDeviceList().get(j)
										.getPackageName())) {
					if (mAppDataManager.getAppBackupList().get(i)
							.getVersionCode() < mAppDataManager
							.getAppDeviceList().get(j).getVersionCode()) {
						if (mAppDataManager.getAppDeviceList().get(j)
								.getIsBackupApp()) {
							break;
						} else
							mAppDataManager.getAppDeviceList().get(j)
									.setIsBackupApp(false);
						break;
					} else
						mAppDataManager.getAppDeviceList().get(j)
								.setIsBackupApp(true);
				}
			}
		}

		for (int j = 0; j < mAppDataManager.getAppDeviceList().size(); j++) {
			if (mAppDataManager.getAppDeviceList().get(j).getIsBackupApp() == false)
				exist = true;
		}

		return exist;
	}

	/**
	 * Empties the work list, marks device apps as in existBackupApp, and adds up the file sizes of
	 * unmarked device apps. Returns 0 when there is no backup list.
	 */
	private long getWorkingBackupAppSize() {
		AppBackupInfo pItem;
		long totalSize = 0;
		List<AppBackupInfo> pAppDeviceList = mAppDataManager.getAppDeviceList();
		List<AppBackupInfo> pAppBackupList = mAppDataManager.getAppBackupList();

		mAppDataManager.removeAllAppData(mAppDataManager.getAppWorkList());

		if (pAppBackupList != null) {
			for (int j = 0; j < pAppBackupList.size(); j++) {
				for (int i = 0; i < mAppDataManager.getAppDeviceList().size(); i++) {
					if (pAppBackupList.get(j).getPackageName()
							.equals(
									mAppDataManager.getAppDeviceList()
											.get(i).getPackageName())) {
						if (pAppBackupList.get(j).getVersionCode() < mAppDataManager
								.getAppDeviceList().get(i).getVersionCode()) {
							if (mAppDataManager.getAppDeviceList().get(i)
									.getIsBackupApp()) {
								continue;
							} else
								mAppDataManager.getAppDeviceList().get(i)
										.setIsBackupApp(false);
						} else
							mAppDataManager.getAppDeviceList().get(i)
									.setIsBackupApp(true);
					}
				}
			}

			for (int i = 0; i < pAppDeviceList.size(); i++) {
				pItem = pAppDeviceList.get(i);
				if (pItem.getIsBackupApp() == false)
					totalSize += pItem.getFileSize();
			}
		}

		return totalSize;
	}

	/**
	 * Rebuilds the restore list from the backups, empties the work list, marks entries as in
	 * existRestoreApp, and adds up the file sizes of unmarked entries.
	 */
	private long getWorkingRestoreAppSize() {
		long totalSize = 0;
		AppBackupInfo pItem;
		List<AppBackupInfo> pAppBackupList = mAppDataManager.getAppBackupList();
		
		mAppDataManager.removeAllAppData(mAppDataManager.getAppRestoreList());
		
		mAppDataManager.removeAllAppData(mAppDataManager.getAppWorkList());

		for (int i = 0; i < pAppBackupList.size(); i++) {
			pItem = pAppBackupList.get(i);
			mAppDataManager.addRestoreAppData(pItem, mAppDataManager
					.getAppDeviceListSortType());
		}

		for (int j = 0; j < mAppDataManager.getAppRestoreList().size(); j++) {
			for (int i = 0; i < mAppDataManager.getAppDeviceList().size(); i++) {
				if (mAppDataManager.getAppRestoreList().get(j).getPackageName()
						.equals(
								mAppDataManager.getAppDeviceList().get(i)
										.getPackageName())) {
					// 앱의 버젼코드가 큰것만 복원 가능
					if (mAppDataManager.getAppRestoreList().get(j)
							.getVersionCode() > mAppDataManager
							.getAppDeviceList().get(i).getVersionCode()) {
						if (mAppDataManager.getAppRestoreList().get(j)
								.getIsBackupApp()) {
							continue;
						} else
							mAppDataManager.getAppRestoreList().get(j)
									.setIsBackupApp(false);
					} else
						mAppDataManager.getAppRestoreList().get(j)
								.setIsBackupApp(true);
				}
			}
		}

		for (int i = 0; i < mAppDataManager.getAppRestoreList().size(); i++) {
			pItem = mAppDataManager.getAppRestoreList().get(i);
			if (mAppDataManager.getAppRestoreList().get(i).getIsBackupApp() == false)
				totalSize += pItem.getFileSize();
		}

		return totalSize;
	}

	/**
	 * Network-error dialog for a data item. Cancel stops retries and shows a toast; retry turns
	 * off the Wi-Fi preference and retries the uri. Either way the saved disconnection state is
	 * cleared so onResume will not show it again.
	 */
	private void showDisconnectedAboutData(final String uri) {

		LogUtil.d("################# showDisconnectedAboutData");

		String message;

		if (mType == 0) {

			message = String.format(getString(R.string.backup_message_exception_network_error),
					getString(R.string.backup_button_name_backup));

		} else {

			message = String.format(getString(R.string.backup_message_exception_network_error),
					getString(R.string.backup_button_name_restore));
		}

		if (mMobileDisconnectedDataDialog != null) {
			if (mMobileDisconnectedDataDialog.isShowing()) {
				mMobileDisconnectedDataDialog.dismiss();
			}
			mMobileDisconnectedDataDialog = null;
		}
		mMobileDisconnectedDataDialog = BackupDialog.createMessageDialog(this,
				getString(R.string.backup_dialog_title_info), message,
				1, null,
				0, false,
				BackupDialog.DialogButtonType.ConnectDataMobileNetworkCancelType);
		mMobileDisconnectedDataDialog.setDialogListener(new BackupDialog.DialogListener() {

			@Override
			public void onClick(int object, int index) {

				switch (object) {
				case R.string.backup_button_name_cancel:
					mClickNetworkConnectionError = true;
					mBackupProcessManager.stopRetry();

					String msg = "";

					if (mType == 0) {
						msg = getString(R.string.backup_default_backup_wait_stop);
					} else {
						msg = getString(R.string.backup_default_restore_wait_stop);
					}

					Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
					break;

				case R.string.backup_button_name_retry:
					mSettingManager.setWiFi(false);
					mBackupProcessManager.startRetry(uri);
					break;

				}

				mSettingManager.setDisConnectType(-1);
				mSettingManager.setBackupRestoreDataIndex(-1, -1);
				mSettingManager.setUri(null);
				mMobileDisconnectedDataDialog.dismiss();
			}
		});
		mMobileDisconnectedDataDialog.show();

	}

	/**
	 * Wi-Fi loss dialog for a data item. Back or cancel stops retries; continue turns off the
	 * Wi-Fi preference and retries the uri. Only the button path clears the saved disconnection
	 * state.
	 */
	private void showWiFiDisconnectedAboutData(final String uri) {

		LogUtil.d("################# showWiFiDisconnectedAboutData");

		String message;
		if (mType == 0) {

			message = String.format(getString(R.string.backup_message_wifi_disconneted),
					getString(R.string.backup_button_name_backup));

		} else {

			message = String.format(getString(R.string.backup_message_wifi_disconneted),
					getString(R.string.backup_button_name_restore));
		}

		if (mWiFiDisconnectedDataDialog != null) {
			if (mWiFiDisconnectedDataDialog.isShowing()) {
				mWiFiDisconnectedDataDialog.dismiss();
			}
			mWiFiDisconnectedDataDialog = null;
		}
		mWiFiDisconnectedDataDialog = BackupDialog.createMessageDialog(this,
				getString(R.string.backup_dialog_title_info), message, 1,
				getString(R.string.backup_message_wifi_disconneted_info),
				1, false,
				BackupDialog.DialogButtonType.ConnectDataNetworkCancelType);

		mWiFiDisconnectedDataDialog.setOnDialogBackPressed(new BackupDialog.OnDialogBackPressed() {

			@Override
			public void onBackPressed() {
				mClickNetworkConnectionError = true;
				mBackupProcessManager.stopRetry();
				mWiFiDisconnectedDataDialog.dismiss();
			}
		});

		mWiFiDisconnectedDataDialog.setDialogListener(new BackupDialog.DialogListener() {

			@Override
			public void onClick(int object, int index) {

				switch (object) {
				case R.string.backup_button_name_cancel:
					mClickNetworkConnectionError = true;
					mBackupProcessManager.stopRetry();
					break;

				case R.string.backup_button_name_continue:
					mSettingManager.setWiFi(false);
					mBackupProcessManager.startRetry(uri);
					break;

				}

				mSettingManager.setDisConnectType(-1);
				mSettingManager.setBackupRestoreDataIndex(-1, -1);
				mSettingManager.setUri(null);
				mWiFiDisconnectedDataDialog.dismiss();
			}
		});
		mWiFiDisconnectedDataDialog.show();

	}

	/**
	 * Network-error dialog for a working item given by group and child. Cancel or back drops the
	 * working data item's backup entry from the device lists and cancels the item in the manager;
	 * retry turns off the Wi-Fi preference and retries it.
	 */
	private void showMobileDisconnectedInfo(final int groupIndex, final int childIndex) {

		LogUtil.e("################## showMobileDisconnectedInfo");

		String message;
		if (mType == 0) {

			message = String.format(getString(R.string.backup_message_exception_network_error),
					getString(R.string.backup_button_name_backup));

		} else {

			message = String.format(getString(R.string.backup_message_exception_network_error),
					getString(R.string.backup_button_name_restore));
		}

		if (mMobileDisconnectedDialog != null) {
			if (mMobileDisconnectedDialog.isShowing()) {
				mMobileDisconnectedDialog.dismiss();
			}
			mMobileDisconnectedDialog = null;
		}
		mMobileDisconnectedDialog = BackupDialog.createMessageDialog(this,
				getString(R.string.backup_dialog_title_info), message,
				1, null,
				0, false,
				BackupDialog.DialogButtonType.ConnectDataMobileNetworkCancelType);

		mMobileDisconnectedDialog.setOnDialogBackPressed(new BackupDialog.OnDialogBackPressed() {

			@Override
			public void onBackPressed() {
				BackupProcessManager.BackupListInfo workingBackup = mBackupProcessManager.getWorkingBackupInfo();

				if (workingBackup != null && workingBackup.getType() != null && workingBackup.getType().equals("data")) {
					DeviceBackupInfo deviceBackupInfo = (DeviceBackupInfo) workingBackup.getDataInfo();
					if (deviceBackupInfo != null) {

						DeviceDataManager deviceDataManager = DeviceDataManager.getInstance();
						List<DeviceDataManager.DeviceDataBackupGroup> deviceList = deviceDataManager.getDataBackupList(workingBackup.getType());

						deviceDataManager.removeBackupDataInfo(deviceList, deviceBackupInfo);

						deviceList.remove(deviceBackupInfo);
					}
				}

				LogUtil.e("#################### groupIndex : " + groupIndex + "/childIndex : " + childIndex);
				mBackupProcessManager.networkCancel(groupIndex, childIndex);
				refreshbutton();
				mMobileDisconnectedDialog.dismiss();
			}
		});

		mMobileDisconnectedDialog.setDialogListener(new BackupDialog.DialogListener() {

			@Override
			public void onClick(int object, int index) {

				switch (object) {
				case R.string.backup_button_name_cancel:

					BackupProcessManager.BackupListInfo workingBackup = mBackupProcessManager.getWorkingBackupInfo();

					if (workingBackup != null && workingBackup.getType() != null && workingBackup.getType().equals("data")) {
						DeviceBackupInfo deviceBackupInfo = (DeviceBackupInfo) workingBackup.getDataInfo();
						if (deviceBackupInfo != null) {

							DeviceDataManager deviceDataManager = DeviceDataManager.getInstance();
							List<DeviceDataManager.DeviceDataBackupGroup> deviceList = deviceDataManager.getDataBackupList(workingBackup.getType());

							deviceDataManager.removeBackupDataInfo(deviceList, deviceBackupInfo);

							deviceList.remove(deviceBackupInfo);
						}
					}
					LogUtil.e("#################### groupIndex : " + groupIndex + "/childIndex : " + childIndex);
					mBackupProcessManager.networkCancel(groupIndex, childIndex);
					refreshbutton();
					break;

				case R.string.backup_button_name_retry:
					mSettingManager.setWiFi(false);

					mBackupProcessManager.retryNetwork(groupIndex, childIndex);

					break;

				}

				mSettingManager.setDisConnectType(-1);
				mSettingManager.setBackupRestoreDataIndex(-1, -1);
				mSettingManager.setUri(null);
				mMobileDisconnectedDialog.dismiss();
			}
		});
		// show is called only when the new dialog is not already showing.
		if (!mMobileDisconnectedDialog.isShowing()) {
			mMobileDisconnectedDialog.show();
		}

	}

	/**
	 * Wi-Fi loss dialog for a working item, with the same cancel, back and continue handling as
	 * the mobile dialog.
	 */
	private void showWiFiDisconnectedInfo(final int groupIndex, final int childIndex) {
		LogUtil.e("################## showWiFiDisconnectedInfo");

		String message;
		if (mType == 0) {

			message = String.format(getString(R.string.backup_message_wifi_disconneted),
					getString(R.string.backup_button_name_backup));

		} else {

			message = String.format(getString(R.string.backup_message_wifi_disconneted),
					getString(R.string.backup_button_name_restore));
		}

		if (mWiFiDisconnectedDialog != null) {
			if (mWiFiDisconnectedDialog.isShowing()) {
				mWiFiDisconnectedDialog.dismiss();
			}
			mWiFiDisconnectedDialog = null;
		}
		mWiFiDisconnectedDialog = BackupDialog.createMessageDialog(this,
				getString(R.string.backup_dialog_title_info), message, 1,
				getString(R.string.backup_message_wifi_disconneted_info),
				1, false,
				BackupDialog.DialogButtonType.ConnectDataNetworkCancelType);

		mWiFiDisconnectedDialog.setOnDialogBackPressed(new BackupDialog.OnDialogBackPressed() {

			@Override
			public void onBackPressed() {
				LogUtil.d("############ \uB4E4\uC5B4\uC624\uB0D0?");
				BackupProcessManager.BackupListInfo workingBackup = mBackupProcessManager.getWorkingBackupInfo();

				if (workingBackup != null && workingBackup.getType() != null && workingBackup.getType().equals("data")) {
					DeviceBackupInfo deviceBackupInfo = (DeviceBackupInfo) workingBackup.getDataInfo();
					if (deviceBackupInfo != null) {

						DeviceDataManager deviceDataManager = DeviceDataManager.getInstance();
						List<DeviceDataManager.DeviceDataBackupGroup> deviceList = deviceDataManager.getDataBackupList(workingBackup.getType());

						deviceDataManager.removeBackupDataInfo(deviceList, deviceBackupInfo);

						deviceList.remove(deviceBackupInfo);
					}
				}
				LogUtil.e("#################### groupIndex : " + groupIndex + "/childIndex : " + childIndex);
				mBackupProcessManager.networkCancel(groupIndex, childIndex);
				refreshbutton();
				mWiFiDisconnectedDialog.dismiss();
			}
		});
		mWiFiDisconnectedDialog.setDialogListener(new BackupDialog.DialogListener() {

			@Override
			public void onClick(int object, int index) {

				switch (object) {
				case R.string.backup_button_name_cancel:

					BackupProcessManager.BackupListInfo workingBackup = mBackupProcessManager.getWorkingBackupInfo();

					if (workingBackup != null && workingBackup.getType() != null && workingBackup.getType().equals("data")) {
						DeviceBackupInfo deviceBackupInfo = (DeviceBackupInfo) workingBackup.getDataInfo();
						if (deviceBackupInfo != null) {

							DeviceDataManager deviceDataManager = DeviceDataManager.getInstance();
							List<DeviceDataManager.DeviceDataBackupGroup> deviceList = deviceDataManager.getDataBackupList(workingBackup.getType());

							deviceDataManager.removeBackupDataInfo(deviceList, deviceBackupInfo);

							deviceList.remove(deviceBackupInfo);
						}
					}
					LogUtil.e("#################### groupIndex : " + groupIndex + "/childIndex : " + childIndex);
					mBackupProcessManager.networkCancel(groupIndex, childIndex);
					refreshbutton();
					break;

				case R.string.backup_button_name_continue:
					mSettingManager.setWiFi(false);
					LogUtil.i("#############[MainActivity] \uC5EC\uAE30\uC11C retrywork");
					mBackupProcessManager.retryNetwork(groupIndex, childIndex);

					break;

				}

				mSettingManager.setDisConnectType(-1);
				mSettingManager.setBackupRestoreDataIndex(-1, -1);
				mSettingManager.setUri(null);
				mWiFiDisconnectedDialog.dismiss();
			}
		});
		if (!mWiFiDisconnectedDialog.isShowing()) {
			mWiFiDisconnectedDialog.show();
		}

	}

	/**
	 * In backup the formatted message is replaced by a fixed text that starts with the app name.
	 * Any button stops that group and child in the manager.
	 */
	private void showAppFileNotFound(final int groupIndex, final int childIndex, String appname) {
		String message;
		if (mType == 0) {

			message = String.format(getString(R.string.backup_message_exception_file_not_found),
					getString(R.string.backup_button_name_backup));
			message = appname + " \uC571\uC774 \uC0AD\uC81C\uB418\uC5B4 \uBC31\uC5C5\uD560 \uC218 \uC5C6\uC2B5\uB2C8\uB2E4.";
		} else {

			message = String.format(getString(R.string.backup_message_exception_file_not_found),
					getString(R.string.backup_button_name_restore));
		}
		final BackupDialog backupMessageDialog = BackupDialog.createMessageDialog(this,
				getString(R.string.backup_dialog_title_info), message, 1, null,
				1, false, BackupDialog.DialogButtonType.OKType);

		backupMessageDialog.setDialogListener(new BackupDialog.DialogListener() {

			@Override
			public void onClick(int object, int index) {

				mBackupProcessManager.backuprestoreStop(groupIndex, childIndex);
				backupMessageDialog.dismiss();
			}
		});
		backupMessageDialog.show();
	}

	/**
	 * Returns false and shows the no-space dialog when the job does not fit. Backup compares
	 * against free cloud space, restore against free device space. Data positions 0–4 map to
	 * contact, call history, message, calendar and bookmark sizes, and -1 adds them up; from
	 * Android M on the bookmark size counts as 0. Media needs nothing.
	 */
	private boolean checkAvaliableMemory(String type, int pos) {
		long neededSize = 0;
		long currentAvailableSize = 0;
		long extsdcardsize = 0;
		long extstoragesize = 0;
		boolean isAvaliable = true;

		if (mType == 0) { // 백업 시 (U+Box 여유 공간 기준)
			currentAvailableSize = mSettingManager.getUplusBoxAvailable();

			if (type.equals("data")) { // 데이터 공간

				if (pos == 0) {
					neededSize = mBackupProcessManager.getDataBackupSize("BRS_CONTACT");
				} else if (pos == 1) {
					neededSize = mBackupProcessManager.getDataBackupSize("BRS_CALL_HISTORY");
				} else if (pos == 2) {
					neededSize = mBackupProcessManager.getDataBackupSize("BRS_MESSAGE");
				} else if (pos == 3) {
					neededSize = mBackupProcessManager.getDataBackupSize("BRS_CALENDAR");
				} else if (pos == 4) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
						neededSize = mBackupProcessManager.getDataBackupSize("BRS_WEBBOOKMARK");
					} else {
						neededSize = 0;
					}
				} else {
					// 첫번째 자리 -1이면 전체 백업을 의미
					if (pos == -1) {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
							neededSize = (mBackupProcessManager.getDataBackupSize("BRS_CONTACT")
									+ mBackupProcessManager.getDataBackupSize("BRS_CALL_HISTORY")
									+ mBackupProcessManager.getDataBackupSize("BRS_MESSAGE")
									+ mBackupProcessManager.getDataBackupSize("BRS_CALENDAR")
									+ mBackupProcessManager.getDataBackupSize("BRS_WEBBOOKMARK"));
						} else {
							neededSize = (mBackupProcessManager.getDataBackupSize("BRS_CONTACT")
									+ mBackupProcessManager.getDataBackupSize("BRS_CALL_HISTORY")
									+ mBackupProcessManager.getDataBackupSize("BRS_MESSAGE")
									+ mBackupProcessManager.getDataBackupSize("BRS_CALENDAR"));
						}
					}
				}
			} else if (type.equals("media")) { // 미디어 공간은 계산하지 않음

			} else if (type.equals("app")) { // 앱 공간
				List<?> backupData = mAppDataManager.getAppWorkList();
				for (int i = 0; i < backupData.size(); i++) {
					AppBackupInfo appBackup = (AppBackupInfo) backupData.get(i);
					neededSize += appBackup.getFileSize();
				}
			} else if (type.equals("backup_all")) {
				// Phone-wide backup adds the data total (only on supported devices), all media and
				// the apps that need a backup.
				LogUtil.d("############################## Utils.isDeviceSupported() : " + Utils.isDeviceSupported());
				if (Utils.isDeviceSupported()) {
					neededSize = mBackupProcessManager.getDataBackupTotalSize(); // 데이터 용량
				} else {
					neededSize = 0;
				}

				neededSize += mMediaDataManager.getAllBackupDataSize(); // 미디어 용량
				neededSize += getWorkingBackupAppSize(); // 앱 용량
			}
		} else if (mType == 1) { // 복원 시 (단말 여유 공간 기준)
			currentAvailableSize = Utils.getAvailableMemorySize();

			if (type.equals("data")) {
				neededSize = mDeviceDataManager.getDeviceBackupDataSize("contact")
						+ mDeviceDataManager.getDeviceBackupDataSize("call")
						+ mDeviceDataManager.getDeviceBackupDataSize("message")
						+ mDeviceDataManager.getDeviceBackupDataSize("calendar")
						+ mDeviceDataManager.getDeviceBackupDataSize("bookmark"); // 데이터 용량

			} else if (type.equals("media")) { // 미디어 용량은 계산하지 않음

			} else if (type.equals("app")) { // 앱 용량
				List<?> backupData = mAppDataManager.getAppWorkList();
				for (int i = 0; i < backupData.size(); i++) {
					AppBackupInfo appBackup = (AppBackupInfo) backupData.get(i);
					neededSize += appBackup.getFileSize();
				}
			} else if (type.equals("backup_all")) {
				// Phone-wide restore: neededSize covers data, media on the SD side and apps; the
				// external-storage media size is kept apart for the checks below.
				extsdcardsize = mBackupProcessManager.getextSDcardsize();

				mMediaDataManager.setRestoreNeedPhotoSize("\uc678\uc7a5\uba54\ubaa8\ub9ac\uce74\ub4dc");
				mMediaDataManager.setRestoreNeedVideoSize("\uc678\uc7a5\uba54\ubaa8\ub9ac\uce74\ub4dc");
				mMediaDataManager.setRestoreNeedMusicSize("\uc678\uc7a5\uba54\ubaa8\ub9ac\uce74\ub4dc");

				mMediaDataManager.getAllRestoreDataSdSize();
				extstoragesize = mMediaDataManager.getAllRestoreDataExtSize(); // 복원할 미디어 전체 데이터 용량(외장메모리)
				long appNeededSize = getWorkingRestoreAppSize(); // 복원할 앱 용량
				LogUtil.i("######### appDataSize : " + Utils.getSizeString(appNeededSize));
				neededSize = mDeviceDataManager.getDeviceBackupDataSize("contact") +
						mDeviceDataManager.getDeviceBackupDataSize("call") +
						mDeviceDataManager.getDeviceBackupDataSize("message") +
						mDeviceDataManager.getDeviceBackupDataSize("calendar") +
						mDeviceDataManager.getDeviceBackupDataSize("bookmark")
						+ mMediaDataManager.getAllRestoreDataSdSize() + appNeededSize; // 데이터 용량
			}
		}
		// 524288000L = 500MB
		LogUtil.i("######### dataSize : " + Utils.getSizeString(neededSize));
		LogUtil.i("######### dataSize+500MB : " + Utils.getSizeString(524288000L + neededSize));
		LogUtil.i("######### spaceSize : " + Utils.getSizeString(currentAvailableSize) + "/"
				+ Utils.getSizeString(524288000L));

		// Phone-wide restore needs 500 MB free at least. Past that it passes when free space
		// exceeds 500 MB plus neededSize and either the external card is larger than the external
		// media or free space also covers that media. Example: 3 GB free, 1 GB needed, no card and
		// 0.5 GB external media: 3 > 1.5, then 3 > 1.5, so it passes.
		if (mType == 1 && type.equals("backup_all")) {
			if (currentAvailableSize < 524288000L) {
				// 기본 메모리가 500MB 보다 작은 경우 메모리 부족
				isAvaliable = false;
				showNoAvaliableMemoryInfo();
			} else if (currentAvailableSize > 524288000L + neededSize) {
				if (extsdcardsize > extstoragesize) {
					// 외장 메모리 용량이 외장 메모리로 복원할 용량보다 큰 경우
					isAvaliable = true;
				} else if (currentAvailableSize > neededSize + extstoragesize) {
					// 기본 메모리 용량이 전체 복원 필요 용량보다 큰 경우
					isAvaliable = true;
				} else {
					// 필요 용량 담아서 메모리 부족 알림
					isAvaliable = false;
					setMinimumDeviceSize(524288000L + neededSize);
					showNoAvaliableMemoryInfo();
				}
			} else {
				isAvaliable = false;
				setMinimumDeviceSize(524288000L + neededSize);
				showNoAvaliableMemoryInfo();
			}
		} else if (mType == 1 && type.equals("app")) {
			if (currentAvailableSize < 524288000L) {
				isAvaliable = false;
				showNoAvaliableMemoryInfo();
			} else {
				if (neededSize + 524288000L > currentAvailableSize) {// 부족한 메모리.
					setMinimumDeviceSize(524288000L + neededSize);
					showNoAvaliableMemoryInfo();
					isAvaliable = false;
				}
			}
		} else if (mType == 1 && type.equals("data")) {
			if (currentAvailableSize < 524288000L) {
				isAvaliable = false;
				showNoAvaliableMemoryInfo();
			}
		} else {
			// All other cases compare the needed size with the available space directly.
			if (neededSize > currentAvailableSize) {
				showNoAvaliableMemoryInfo();
				isAvaliable = false;
			}
		}

		return isAvaliable;
	}

	/**
	 * Static, so the restore state is shared by every instance and survives this activity being
	 * recreated.
	 *
	 * Set to true by the restore-all-apps button.
	 */
	public static boolean isAppRestore = false; // 앱 복원 상태 
	
	/**
	 * Only reached from onActivityResult request 0, which follows restore paths; there the chosen
	 * file's size is compared with free device space.
	 */
	private boolean checkAvaliableMemory(DataInfo info)
	{

		long dataSize = ((DeviceBackupInfo) info).getFileSize();
		long spaceSize = 0;
		
		// 0 : 백업, 1 : 복원
		if(mType != 0)
			spaceSize = Utils.getAvailableMemorySize();
		
		if(dataSize > spaceSize)
		{
			showNoAvaliableMemoryInfo();
			return false;
		}
		
		return true;
	}
	
	private void setMinimumDeviceSize(long minimunDeviceSize){
		mMinimunDeviceSize = minimunDeviceSize;
	}

	/**
	 * Backup offers buying more cloud space; restore uses an OK-only dialog. For restore flows
	 * started by a button label, a second line shows the needed size when it exceeds 500 MB, or a
	 * fixed 500 MB line otherwise. The needed size and the label are reset before the dialog is
	 * shown.
	 */
	private void showNoAvaliableMemoryInfo()
	{

		String infoTitle = getString(R.string.backup_dialog_title_noti);
		String infoMsg = getString(R.string.backup_dialog_message_backup_no_avaliable_cloud_size);
		String infoMsg2 = null;
		
		BackupDialog.DialogButtonType buttonType = BackupDialog.DialogButtonType.CloudOKCancelType;
		int infoMsg2Gravity = 0;
		
		
		if (mType == 1)
		{

			infoMsg = getString(R.string.backup_dialog_message_restore_no_avaliable_memory_size);
			buttonType = BackupDialog.DialogButtonType.OKType;

			LogUtil.e("################### MinimunDeviceSize : "+Utils.getSizeString(mMinimunDeviceSize));

			//Notification으로 백업/복원 할때만 체크한다.
			if(null != notificationType)
			{
				if(notificationType.equals("AllAppRestore") || notificationType.equals("AllRestore") || notificationType.equals("AllMediaRestore") || notificationType.equals("MediaRestore") || notificationType.equals("DataRestore") || notificationType.equals("AllDataRestore"))
				{
					// 500MB
					if(mMinimunDeviceSize > 524288000L)
						infoMsg2 = getString(R.string.backup_message_exception_no_avaliable_memory,Utils.getSizeString(mMinimunDeviceSize));
					else
						infoMsg2 = getString(R.string.backup_message_exception_no_avaliable_memory_size_500);
						
					infoMsg2Gravity = 1;
				}
			}

		}

		if(null != backupNoMemoryDialog && backupNoMemoryDialog.isShowing())
		{
			backupNoMemoryDialog.dismiss();
			backupNoMemoryDialog = null;
		}

		backupNoMemoryDialog = BackupDialog.createMessageDialog(this, infoTitle, infoMsg, 1, infoMsg2, infoMsg2Gravity, false, buttonType);

		backupNoMemoryDialog.setDialogListener(new BackupDialog.DialogListener()
		{

			@Override
			public void onClick(int buttonType, int dialogType)
			{

				// In backup the cloud button opens BackupInfoActivity with the user id and phone
				// number from the setting manager.
				if (buttonType == R.string.backup_button_name_dialog_cloud_more)
				{
					if (mType == 0)
					{
						// 추가 용량 구매 페이지 이동 (로그인 정보, 기기정보 넘김)
						Intent i = new Intent(appContext, BackupInfoActivity.class);
						i.putExtra("IMORYID", mSettingManager.getImoryID());
						i.putExtra("CTN", mSettingManager.getNetworkMetaInfo().getCtn());

							startActivity(i);
 
					}
				}
				else if (buttonType == R.string.backup_button_name_dialog_cloud_more)
				{
					Toast.makeText(appContext, "추가 용량 구매 페이지로 이동", Toast.LENGTH_SHORT).show();
				}
			}

		});
		mMinimunDeviceSize = 0;
		notificationType = null;
		backupNoMemoryDialog.show();
	}

	/**
	 * OK-only dialog with the 100 MB device-space line, used by the backup paths that check the
	 * 100 MB floor.
	 */
	void showBackupNoAvaliableMemory()
	{
		String infoTitle = getString(R.string.backup_dialog_title_noti);
		String infoMsg = getString(R.string.backup_dialog_message_restore_no_avaliable_memory_size);
		BackupDialog.DialogButtonType buttonType = BackupDialog.DialogButtonType.OKType;
		String infoMsg2 = getString(R.string.backup_message_exception_no_avaliable_memory_size_100);
		int infoMsg2Gravity = 1;

		BackupDialog backupMessageDialog = BackupDialog.createMessageDialog(this, infoTitle, infoMsg, 1, infoMsg2, infoMsg2Gravity, false, buttonType);

		backupMessageDialog.setDialogListener(new BackupDialog.DialogListener()
		{
			@Override
			public void onClick(int buttonType, int dialogType)
			{
			}
		});
		backupMessageDialog.show();
	}

	
	/**
	 * Notice when no app backup exists; otherwise an info dialog whose button checks space,
	 * selects every backup app and opens the manager.
	 */
	private void showAppRestoreInfo()
	{
		//백업된 목록 수
		if (mAppDataManager.getAppBackupList().size() < 1)
		{
			notipopup(R.string.backup_dialog_title_info, R.string.backup_message_none_restore_app);
		}
		else
		{
			BackupDialog backupMessageDialog = BackupDialog.createMessageDialog(this, getString(R.string.backup_dialog_title_info), getString(R.string.backup_dialog_message_info_restore_app), 1, null, 0,
					false, BackupDialog.DialogButtonType.OKType);
			backupMessageDialog.setDialogListener(new BackupDialog.DialogListener()
			{
				@Override
				public void onClick(int buttonType, int dialogType)
				{
					if(checkAvaliableMemory("app",-1)){
						mAppDataManager.allCheckBackupApp(true);
						startAppManager();
					}
				}
			});
			backupMessageDialog.show();
		}
	
	}
	
	/**
	 * Replaces any showing low-battery popup with the start-refusal text for the current mode.
	 */
	private void showBattLow()
	{
		String buttonName = getString(R.string.backup_button_name_backup);
		if (mType == 1)
		{
			buttonName = getString(R.string.backup_button_name_restore);
		}
		
		if(mBackupLowBettryDialog != null && mBackupLowBettryDialog.isShowing())
		{
			mBackupLowBettryDialog.dismiss();
			mBackupLowBettryDialog = null;
		}
		
		mBackupLowBettryDialog = BackupDialog.createMessageDialog(this, getString(R.string.backup_dialog_title_info), getString(R.string.backup_dialog_message_batt_low, buttonName), 1, null, 0, false, BackupDialog.DialogButtonType.OKType);
		mBackupLowBettryDialog.setDialogListener(new BackupDialog.DialogListener()
		{

			@Override
			public void onClick(int buttonType, int dialogType)
			{

			}
		});
		mBackupLowBettryDialog.show();
	}
	
	/**
	 * A level of at most 20 while not charging counts as low. A missing level reads as -1 and also
	 * counts as low.
	 */
	private boolean isBattcheckLow() {
		boolean isLow = false;
		Intent intent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int battLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		// 잔량 20 이하이고 충전 중이 아닐 때 부족으로 판단
		if (battLevel <= 20 && intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN) != BatteryManager.BATTERY_STATUS_CHARGING)
		{
			return true;
		}
		return isLow;
	}
	
	/**
	 * Closes the low-battery popup if it is showing and drops the reference.
	 */
	private void dismissLowWarning()
	{
			if(this.mBackupLowBettryDialog!=null && this.mBackupLowBettryDialog.isShowing() ){
				this.mBackupLowBettryDialog.dismiss();
				this.mBackupLowBettryDialog = null;
			}	
		}
	
	/**
	 * Replaces any showing low-battery popup with the warning text used while a job runs.
	 */
	private void showBattLowWarning()
	{
		String buttonName = getString(R.string.backup_button_name_backup);
		if (mType == 1)
			buttonName = getString(R.string.backup_button_name_restore);

		if (mBackupLowBettryDialog != null && mBackupLowBettryDialog.isShowing())
		{
			mBackupLowBettryDialog.dismiss();
			mBackupLowBettryDialog = null;
		}
		mBackupLowBettryDialog = BackupDialog.createMessageDialog(this, getString(R.string.backup_dialog_title_info), getString(R.string.backup_dialog_message_batt_low_warning, buttonName), 1, null, 0, false, BackupDialog.DialogButtonType.OKType);
		mBackupLowBettryDialog.setDialogListener(new BackupDialog.DialogListener()
		{
			@Override
			public void onClick(int buttonType, int dialogType)
			{

			}
		});
		mBackupLowBettryDialog.show();
	}
	/**
	 * True only for the four all-flow labels; null is false.
	 */
	private boolean notiTypeCheck(String s)
	{
		return (s != null && (s.equals("AllAppBackup") || s.equals("AllAppRestore") || s.equals("AllBackup") || s.equals("AllRestore")));
	}
	
	/**
	 * Opens the per-app backup screen after the app space check; the flags bring an existing
	 * instance to the top instead of stacking a new one.
	 */
	private void startAppBackup()
	{
		if(checkAvaliableMemory("app", -1))
		{
			Intent intent = new Intent(BackupMainActivity.this, BackupAppBackupActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}
	

	
	/**
	 * Opens the per-app restore screen.
	 */
	private void startAppRestore()
	{
		isCalledInstalledAppListTask = false;
		Intent intent = new Intent(BackupMainActivity.this, BackupAppRestoreActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * The chosen backup comes back in onActivityResult with request code 0, together with the
	 * group, info and list positions.
	 */
	private void startDataBackupSelect(String dataType, int groupPos)
	{
		// data backup 선택 화면 이동
		Intent i = new Intent(this, BackupDataSelectActivity.class);
		i.putExtra("data_type", dataType);
		i.putExtra("list_child_position", groupPos);
		startActivityForResult(i, 0);
	}

	/**
	 * Builds the app work list for the mode and opens BackupAppManagerActivity. Backup takes
	 * selected device apps whose backup is older or missing; restore takes backups not installed
	 * at the same or a newer version. It stops with a notice when nothing is left, or when space
	 * fails, in which case the work list is emptied and onResume redraws.
	 */
	private void startAppManager()
	{
		boolean isRestoreApp = false; // 복원할 앱이 존재하는지 여부
		isCalledInstalledAppListTask = false;
		
		Intent intent = new Intent(this, BackupAppManagerActivity.class);
		
		if(mType == 0) {
			List<AppBackupInfo> appDeviceList = mAppDataManager.getAppDeviceList();
			List<AppBackupInfo> AppBackupList = mAppDataManager.getAppBackupList();
			
			mAppDataManager.removeAllAppData(mAppDataManager.getAppWorkList());
			mAppDataManager.allCheckDeviceApp(true);
			
			if(AppBackupList == null)
			{
				Toast.makeText(appContext, getString(R.string.backup_message_none_backup_data), Toast.LENGTH_SHORT).show();
				return;
			}
			
			for (int j = 0; j < AppBackupList.size(); j++)
			{
				for (int i = 0; i < mAppDataManager.getAppDeviceList().size(); i++)
				{
					if (AppBackupList.get(j).getPackageName().equals(mAppDataManager.getAppDeviceList().get(i).getPackageName()))
					{
						if (AppBackupList.get(j).getVersionCode() < mAppDataManager.getAppDeviceList().get(i).getVersionCode())
						{
							if (mAppDataManager.getAppDeviceList().get(i).getIsBackupApp() != true)
							{
								mAppDataManager.getAppDeviceList().get(i).setIsBackupApp(false);
							}
						}
						else
						{
								mAppDataManager.getAppDeviceList().get(i).setIsBackupApp(true);
						}

					}
				}
			}
			
			for (int i = 0; i < appDeviceList.size(); i++)
			{
				AppBackupInfo info = appDeviceList.get(i);
				if (info.isWork())
				{
					if(!info.getIsBackupApp()){
						info.setStatus(AppBackupInfo.APP_PROCESS_STATUS.wait);
						mAppDataManager.addWorkAppData(info, mAppDataManager.getAppDeviceListSortType());					
					}
				}
			}
			if (mAppDataManager.getAppWorkList().size() < 1)
			{
				notipopup(R.string.backup_dialog_title_info, R.string.backup_message_none_backup_app);
				isAppBRbutton = false;
				
				notificationType = null;
				return;
			}
			intent.putExtra("backup_type", 0);
						
			if(!checkAvaliableMemory("app",-1)) 
			{
				mAppDataManager.getAppWorkList().removeAll(mAppDataManager.getAppWorkList());
				isAppBRbutton = false;

				notificationType = null;

				onResume();
				return;
			}
			
		}else if(mType == 1){
//			   가. 장치에 설치가 되어 있지 않은 앱들은  복원 할 부분만
//			   나. 백업보다 새버전이 설치 되어 있는 앱들은 마찬가지로 복원할 부분만 리스트에 담아서 복원시킨다.
			
			List<AppBackupInfo> appBackupList = mAppDataManager.getAppBackupList();
//			삭제 하고 다시 만든다.
			mAppDataManager.removeAllAppData(mAppDataManager.getAppRestoreList());
			mAppDataManager.removeAllAppData(mAppDataManager.getAppWorkList());
			
//			setAppRestoreList
			for (int i = 0; i < appBackupList.size(); i++)
			{
				AppBackupInfo info = appBackupList.get(i);
				mAppDataManager.addRestoreAppData(info,mAppDataManager.getAppDeviceListSortType());
			}

			for (int j = 0; j < mAppDataManager.getAppRestoreList().size(); j++)
			{
				for (int i = 0; i < mAppDataManager.getAppDeviceList().size(); i++)
				{
					if (mAppDataManager.getAppRestoreList().get(j).getPackageName().equals(mAppDataManager.getAppDeviceList().get(i).getPackageName()))
					{
						if (mAppDataManager.getAppRestoreList().get(j).getVersionCode() > mAppDataManager.getAppDeviceList().get(i).getVersionCode())
						{ // 복원 대상 버전이 설치된 버전보다 높으면 복원 대상으로 남긴다.
							if (mAppDataManager.getAppRestoreList().get(j).getIsBackupApp() != true)
							{
								mAppDataManager.getAppRestoreList().get(j).setIsBackupApp(false);
							}
						}
						else
						{
								mAppDataManager.getAppRestoreList().get(j).setIsBackupApp(true);
						}

					}
				}
			}

			//setAppWorkList
			for (int i = 0; i < mAppDataManager.getAppRestoreList().size(); i++)
			{
				AppBackupInfo info = mAppDataManager.getAppRestoreList().get(i);
				if ((mAppDataManager.getAppRestoreList().get(i).getIsBackupApp() == false))
				{
					info.setStatus(AppBackupInfo.APP_PROCESS_STATUS.wait);
					mAppDataManager.addWorkAppData(info,mAppDataManager.getAppDeviceListSortType());
				}
			}
			
			intent.putExtra("backup_type", 1);			
			
			for (int j = 0; j < mAppDataManager.getAppRestoreList().size(); j++)
			{
				if (mAppDataManager.getAppRestoreList().get(j).getIsBackupApp() == false)
				{
					isRestoreApp = true;
					break;
				}
			}
			
			if (isRestoreApp == false && isAppBRbutton == true)
			{
				notipopup(R.string.backup_dialog_title_info, R.string.backup_message_none_restore_install_app);
				isAppBRbutton = false;
				
				
				notificationType = null;
				
				return;
			}
			
			if(!checkAvaliableMemory("app",-1)) 
			{
				mAppDataManager.getAppWorkList().removeAll(mAppDataManager.getAppWorkList());
				isAppBRbutton = false;

				notificationType = null;

				onResume();
				return;
			}			
		}

		// The label is passed to the manager and then cleared, so it applies to this job only.
		if(notificationType != null)
		{
			mBackupProcessManager.setSelectBackupRestoreType(this.notificationType);
			notificationType = null;
		}

	// An all selection on the backup screen, or the restore-all flag, marks the app work as
	// all-working.
	if(BackupAppBackupActivity.isAllBackupCheck || isAppRestore)
		{
			mBackupProcessManager.misAppsAllworking = true;
		}

		// The app group button also moves an idle or finished app state to Waiting so the row
		// shows the queued text.
		if(isAppBRbutton)
		{
			mBackupProcessManager.misAppsAllworking = true;
			if(mBackupProcessManager.mAppWorkingState == BackupProcessManager.itemstate.None || mBackupProcessManager.mAppWorkingState == BackupProcessManager.itemstate.Complete)
				mBackupProcessManager.mAppWorkingState = BackupProcessManager.itemstate.Waiting;
		}	
		
		startActivity(intent);
	}
	
	/**
	 * Returns the device apps that need a backup, or null after a notice when none do (unless a
	 * phone-wide backup runs on a supported device) or when no backup list exists. The isBackupApp
	 * flags on device apps are updated on the way.
	 */
	private List<AppBackupInfo> makeWorkingAppListForBackup()
	{
		List<AppBackupInfo> appDeviceList = mAppDataManager.getAppDeviceList();
		List<AppBackupInfo> appBackupList = mAppDataManager.getAppBackupList();
		List<AppBackupInfo> tempAppWorkingList = new ArrayList<AppBackupInfo>();
		if (appBackupList != null)
		{
			for (int j = 0; j < appBackupList.size(); j++)
			{
				for (int i = 0; i < appDeviceList.size(); i++)
				{
					if (appBackupList.get(j).getPackageName().equals(mAppDataManager.getAppDeviceList().get(i).getPackageName()))
					{
						if (appBackupList.get(j).getVersionCode() < mAppDataManager.getAppDeviceList().get(i).getVersionCode())
						{
							if (!mAppDataManager.getAppDeviceList().get(i).getIsBackupApp())
							{
								mAppDataManager.getAppDeviceList().get(i).setIsBackupApp(false);
							}
							
						}
						else
						{
								mAppDataManager.getAppDeviceList().get(i).setIsBackupApp(true);
						}

					}
				}
			}
			

			
			for (int i = 0; i < appDeviceList.size(); i++)
			{
				AppBackupInfo info = appDeviceList.get(i);
				if ((!info.getIsBackupApp()))
				{
					tempAppWorkingList.add(info);
				}
			}
			if (tempAppWorkingList.size() < 1 && !("AllBackup".equals(notificationType) && Utils.isDeviceSupported() == true))
			{
				notipopup(R.string.backup_dialog_title_info, R.string.backup_message_none_backup_app);
				isAppBRbutton = false;
				
				notificationType = null;
				tempAppWorkingList = null;
			}
		}
		else
		{
			Toast.makeText(appContext, getString(R.string.backup_message_none_backup_data), Toast.LENGTH_SHORT).show();
			tempAppWorkingList = null;
		}

		return tempAppWorkingList;

	}
	
	/**
	 * Rebuilds the restore list and returns the entries not installed at the same or a newer
	 * version. Returns null when the restore list is empty, or after a notice in an all restore
	 * where nothing needs installing.
	 */
	private List<AppBackupInfo> makeWorkingAppListForReStore()
	{
		List<AppBackupInfo> appBackupList = mAppDataManager.getAppBackupList();
		List<AppBackupInfo> tempAppWorkingList = new ArrayList<AppBackupInfo>();
		//	삭제 하고 다시 만든다.
		mAppDataManager.removeAllAppData(mAppDataManager.getAppRestoreList());
		
		for (int i = 0; i < appBackupList.size(); i++)
		{
			AppBackupInfo info = appBackupList.get(i);
			mAppDataManager.addRestoreAppData(info,mAppDataManager.getAppDeviceListSortType());
		}

		for (int j = 0; j < mAppDataManager.getAppRestoreList().size(); j++)
		{
			for (int i = 0; i < mAppDataManager.getAppDeviceList().size(); i++)
			{
					if (mAppDataManager.getAppRestoreList().get(j).getPackageName().equals(mAppDataManager.getAppDeviceList().get(i).getPackageName()))
					{
						if (mAppDataManager.getAppRestoreList().get(j).getVersionCode() > mAppDataManager.getAppDeviceList().get(i).getVersionCode())
						{	// 복원 대상 버전이 설치된 버전보다 높으면 복원 대상으로 남긴다.
							if (!(mAppDataManager.getAppRestoreList().get(j).getIsBackupApp() ))
								{
									mAppDataManager.getAppRestoreList().get(j).setIsBackupApp(false);
								}
						}
						else
						{
								mAppDataManager.getAppRestoreList().get(j).setIsBackupApp(true);
						}

					}
			}
		}

		for (int i = 0; i < mAppDataManager.getAppRestoreList().size(); i++)
		{
			AppBackupInfo info = mAppDataManager.getAppRestoreList().get(i);
			if ((mAppDataManager.getAppRestoreList().get(i).getIsBackupApp() == false))
			{
				tempAppWorkingList.add(info);
			}
		}
		LogUtil.d("tempAppWorkingList.size() : " + tempAppWorkingList.size());
		LogUtil.d("notificationType : " + notificationType);
		boolean isRestoreApp = false;
 		if(mAppDataManager.getAppRestoreList().size() > 0){
			for (int j = 0; j < mAppDataManager.getAppRestoreList().size(); j++){
				if (mAppDataManager.getAppRestoreList().get(j).getIsBackupApp() == false)
				{
					isRestoreApp = true;
					break;
				}
			}
			if (isRestoreApp == false && notificationType != null && "AllRestore".equals(notificationType))
			{
				notipopup(R.string.backup_dialog_title_info, R.string.backup_message_none_restore_install_app);
				notificationType = null;
				tempAppWorkingList = null;
			}

		}else{
			tempAppWorkingList = null;
		}
		return tempAppWorkingList;
	}
	
	/**
	 * Opens the completion screen; the restore summary is read there.
	 */
	private void startRestoreComplete()
	{
		Intent i = new Intent(this, BackupCompleteActivity.class);
		startActivity(i);

	}

	/**
	 * With the Wi-Fi preference on and the refreshed net type 9001 or 9002 (not 9003), the user
	 * picks between Wi-Fi settings and mobile data first. Wi-Fi clears the all flags and app state
	 * and opens settings; mobile turns off the preference and starts the job. Otherwise a wake
	 * lock is taken and the job starts at once.
	 */
	private void startBackupRestoreProcess() {

		if (mSettingManager.isWiFi()) {

			mSettingManager.checkNetwork();

			if (!mSettingManager.getNetworkMetaInfo().getNetType().equals("9003")
					&& (mSettingManager.getNetworkMetaInfo().getNetType().equals("9001") || mSettingManager
							.getNetworkMetaInfo().getNetType().equals("9002"))) {
				if (mStartBackupRestoreNetworkDialog != null && mStartBackupRestoreNetworkDialog.isShowing()) {
					mStartBackupRestoreNetworkDialog.dismiss();
				}
				LogUtil.e("################ startBackupRestoreProcess [Dialog]");

				// Network Dialog를 보여준다.
				mStartBackupRestoreNetworkDialog = BackupDialog.createMessageDialog(this,
						getString(R.string.backup_dialog_title_info), getString(R.string.backup_dialog_message_network_info1), 1,
						getString(R.string.backup_dialog_message_network_info2), 1, false, BackupDialog.DialogButtonType.NetworkSelectType);
				mStartBackupRestoreNetworkDialog.setDialogListener(new BackupDialog.DialogListener() {

					@Override
					public void onClick(int buttonId, int num) {
						switch (buttonId) {
						case R.string.backup_button_name_dialog_wifi:
							if (mBackupProcessManager.isAllWorking()) {
								mBackupProcessManager.setAllWorking(false);
							}
			                mBackupProcessManager.mAppWorkingState = BackupProcessManager.itemstate.None;
			                mBackupProcessManager.setAllBackupRestore(false);

							startWiFiSetting();

							break;

						case R.string.backup_button_name_dialog_3g:
							mClickNetworkConnectionError = false;

							mSettingManager.setWiFi(false);
							mBackupProcessManager.startBackupRestore(mType);

							break;
						}
					}

				});
				// Back cancels the queued work: data groups only lose their work flag, media and
				// app groups are cancelled in the manager by group index, and the buttons come
				// back.
				mStartBackupRestoreNetworkDialog.setOnDialogBackPressed(new BackupDialog.OnDialogBackPressed() {

					@Override
					public void onBackPressed() {
						ArrayList<BackupProcessManager.BackupListGroup> backupListGroup = mBackupProcessManager.getListData();
						for (int i = 0; i < backupListGroup.size(); i++) {

							LogUtil.e("################ [onBackPressed] TYPE : " + backupListGroup.get(i).getType());
							if (backupListGroup.get(i).getType().equals("data")) {
								backupListGroup.get(i).setWork(false);
							} else if (backupListGroup.get(i).getType().equals("media")
									|| backupListGroup.get(i).getType().equals("app")) {
								mClickNetworkConnectionError = true;
								backupListGroup.get(i).setWork(false);
								mBackupProcessManager.networkCancel(i);
							}
						}

						mBackupProcessManager.setAllWorking(false);
						mBackupProcessManager.setAllBackupRestore(false);

						setDataButton("data", true);
						setDataButton("app", true);

						refreshbutton();

					}

				});

				mStartBackupRestoreNetworkDialog.show();
				return;
			}
		}

		mClickNetworkConnectionError = false;
		LogUtil.e("--------------> \ubb50\ub4e0 \uc2dc\uc791///// notificationType : "+ notificationType);

		Utils.getWakeLock(mContext);

		mBackupProcessManager.startBackupRestore(mType);
	}

	/**
	 * Redraws the whole list once the installed apps are loaded.
	 */
	private void getInstalledAppList(){
        // Asynctask로 app 가져오기
        InstalledAppListTask task = new InstalledAppListTask(){
        	@Override
			public void onPostExecute(Void result) {
				mListAdapter.notifyDataSetInvalidated();
			}
        };
	    task.execute();
	}


	/**
	 * The app row is the first child of the app group; the text follows mType and uses the wait
	 * colour only for the waiting texts.
	 */
	private void setAppmainDescription(int backupResId, int restoreResId) {
        int index = mBackupProcessManager.getListGroupIndex("app");
        BackupProcessManager.BackupListGroup listGroup = (BackupProcessManager.BackupListGroup) mBackupProcessManager.getListData().get(index);
        BackupProcessManager.BackupListInfo listInfo = (BackupProcessManager.BackupListInfo) listGroup.getListData().get(0);
        View listView = listInfo.getView();
        LinearLayout progressLayout = (LinearLayout) listView.findViewById(R.id.listItem_progress_layout);
		TextView mainDescription = (TextView) listView.findViewById(R.id.listItem_main_description);
		TextView subDescription = (TextView) listView.findViewById(R.id.listItem_sub_description);

		if (mType == 0 && backupResId == R.string.backup_default_backup_wait) {
			mainDescription.setTextColor(getResources().getColor(R.color.backup_wait_color));
		}else if (mType == 1 && restoreResId == R.string.backup_default_restore_wait) {
			mainDescription.setTextColor(getResources().getColor(R.color.backup_wait_color));
		} else {
			mainDescription.setTextColor(getResources().getColor(R.color.backup_base_color));
		}

		if (mType == 0) {
			mainDescription.setText(backupResId);
		} else if (mType == 1) {
			mainDescription.setText(restoreResId);
		}

		subDescription.setText("");

		progressLayout.setVisibility(View.INVISIBLE);
		mainDescription.setVisibility(View.VISIBLE);
		subDescription.setVisibility(View.VISIBLE);
	}

    /**
     * Shows the newest app backup date with count and total size, or the idle text. A newest date
     * of 0 shows the current time instead.
     */
    private void appStateDatedisplay() {
        LogUtil.d("appStateDatedisplay()");

        List<AppBackupInfo> backupInfoList = mAppDataManager.getAppBackupList();

        int index = mBackupProcessManager.getListGroupIndex("app");
        BackupProcessManager.BackupListGroup listGroup = (BackupProcessManager.BackupListGroup) mBackupProcessManager.getListData().get(index);
        BackupProcessManager.BackupListInfo listInfo = (BackupProcessManager.BackupListInfo) listGroup.getListData().get(0);

        View listView = listInfo.getView();

        if (listView != null) {
            LinearLayout progressLayout = (LinearLayout) listView.findViewById(R.id.listItem_progress_layout);
            TextView mainDescription = (TextView) listView.findViewById(R.id.listItem_main_description);
            TextView subDescription = (TextView) listView.findViewById(R.id.listItem_sub_description);

            if (backupInfoList != null && backupInfoList.size() > 0) {
                long totalSize = mAppDataManager.getAllSizeBackupList();
                long latestDate = mAppDataManager.getLastDateBackupList();
                String temp = "";
                if(0 == latestDate){
                	LogUtil.d("appStateDatedisplay \ubc31\uc5c5\ub41c \uc571\uc774 \uc5c6\ub294 \uc0c1\ud0dc\uc5d0\uc11c \ub9ac\uc2a4\ud2b8\ub97c \uac31\uc2e0\ud560\ub54c  : " + Utils.getDateFormat(System
                            .currentTimeMillis()));
                    temp = String.format("\ub9c8\uc9c0\ub9c9 \ubc31\uc5c5 : %s", Utils.getDateFormat(System
                            .currentTimeMillis()));
                } else {
                	temp = String.format("\ub9c8\uc9c0\ub9c9 \ubc31\uc5c5 : %s", Utils.getDateFormat(latestDate));
                }

                mainDescription.setTextColor(getResources().getColor(R.color.backup_complete_color));
                mainDescription.setText(temp);

                temp = String.format("(%d\uac1c,%s)", backupInfoList.size(), Utils.getSizeString(totalSize));
                subDescription.setText(temp);
                subDescription.setVisibility(View.VISIBLE);
            } else {
                subDescription.setVisibility(View.INVISIBLE);
                mainDescription.setTextColor(getResources().getColor(R.color.backup_base_color));
                mainDescription.setText(R.string.backup_default_none_backup);
            }

            progressLayout.setVisibility(View.INVISIBLE);
            mainDescription.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Hides all three buttons of a media row; the row must already have a view.
	 */
	private void setMediaButtonHide(int position) {
        BackupProcessManager.BackupListGroup listGroup = getBackupListGroup("media");
        BackupProcessManager.BackupListInfo listInfo = (BackupProcessManager.BackupListInfo) listGroup.getListData().get(position);

        listInfo = (BackupProcessManager.BackupListInfo) listGroup.getListData().get(position);

        View listView = listInfo.getView();

        Button btnButton = (Button) listView.findViewById(R.id.listItem_btn);
        Button btnDeleteButton = (Button) listView.findViewById(R.id.listItem_delete_btn);
        Button btnRefreshButton = (Button) listView.findViewById(R.id.listItem_refresh_btn);

        btnButton.setVisibility(View.INVISIBLE);
        btnDeleteButton.setVisibility(View.INVISIBLE);
        btnRefreshButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * After a media server failure, each media row loses its cancel and retry buttons and shows a
	 * dimmed action button; exceptions are reported to analytics.
	 */
	private void setServerFailMedia(){
		try {
			BackupProcessManager.BackupListGroup g = getBackupListGroup("media");
			for (int k = 0; k < g.getListData().size()-1; k++) {
				setMediaButtonHide(k);
				setMediaButton(k, true, true);
	      }

		} catch (Exception e) {
			mEasyTrackerManager.caughtException(mContext, e);
			e.printStackTrace();
		}
	}

    /**
     * bHide true shows the action button (dimmed and disabled when bTextDim) and hides cancel;
     * false shows only the cancel button. Rows without a view are skipped.
     */
    private void setMediaButton(int position, boolean bHide, boolean bTextDim) {
        BackupProcessManager.BackupListGroup listGroup = getBackupListGroup("media");
        BackupProcessManager.BackupListInfo listInfo = (BackupProcessManager.BackupListInfo) listGroup.getListData().get(position);

        listInfo = (BackupProcessManager.BackupListInfo) listGroup.getListData().get(position);

        View listView = listInfo.getView();

        if (listView != null) {
            Button btnButton = (Button) listView.findViewById(R.id.listItem_btn);
            Button btnDeleteButton = (Button) listView.findViewById(R.id.listItem_delete_btn);
            Button btnRefreshButton = (Button) listView.findViewById(R.id.listItem_refresh_btn);

            if (bHide) {
                btnButton.setVisibility(View.VISIBLE);
                btnDeleteButton.setVisibility(View.INVISIBLE);

                if (bTextDim) {
                	btnButton.setTextColor(getResources().getColor(R.color.list_btn_dim));
                	btnButton.setEnabled(false);
                }else{
                	btnButton.setTextColor(getResources().getColor(R.color.list_btn_nor));
                	btnButton.setEnabled(true);
                }
            } else {
                btnButton.setVisibility(View.INVISIBLE);
                btnDeleteButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * bHide true shows only the cancel button, dimmed when bTextDim; false hides it.
     */
    private void setdeleteBtn(int position, boolean bHide, boolean bTextDim) {
        BackupProcessManager.BackupListGroup listGroup = getBackupListGroup("media");
        BackupProcessManager.BackupListInfo listInfo = (BackupProcessManager.BackupListInfo) listGroup.getListData().get(position);

        View listView = listInfo.getView();

        Button btnButton = (Button) listView.findViewById(R.id.listItem_btn);
        Button btnDeleteButton = (Button) listView.findViewById(R.id.listItem_delete_btn);
        Button btnRefreshButton = (Button) listView.findViewById(R.id.listItem_refresh_btn);

        if (bHide) {
            btnButton.setVisibility(View.INVISIBLE);
            btnDeleteButton.setVisibility(View.VISIBLE);
            btnRefreshButton.setVisibility(View.INVISIBLE);

            if (bTextDim) {
            	btnDeleteButton.setTextColor(getResources().getColor(R.color.list_btn_dim));
            	btnDeleteButton.setEnabled(false);
            }else{
            	btnDeleteButton.setTextColor(getResources().getColor(R.color.list_btn_nor));
            	btnDeleteButton.setEnabled(true);

            }
        } else {
            btnDeleteButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * bHide true shows only the retry button, dimmed when bTextDim; false hides it.
     */
    private void setMediaRefreshBtn(int position, boolean bHide, boolean bTextDim) {
        BackupProcessManager.BackupListGroup listGroup = getBackupListGroup("media");
        BackupProcessManager.BackupListInfo listInfo = (BackupProcessManager.BackupListInfo) listGroup.getListData().get(position);

        View listView = listInfo.getView();

        Button btnButton = (Button) listView.findViewById(R.id.listItem_btn);
        Button btnDeleteButton = (Button) listView.findViewById(R.id.listItem_delete_btn);
        Button btnRefreshButton = (Button) listView.findViewById(R.id.listItem_refresh_btn);

        if (bHide) {
            btnButton.setVisibility(View.INVISIBLE);
            btnDeleteButton.setVisibility(View.INVISIBLE);
            btnRefreshButton.setVisibility(View.VISIBLE);

            if (bTextDim) {
            	btnRefreshButton.setTextColor(getResources().getColor(R.color.list_btn_dim));
            	btnRefreshButton.setEnabled(false);
            }else{
            	btnRefreshButton.setTextColor(getResources().getColor(R.color.list_btn_nor));
            	btnRefreshButton.setEnabled(true);
            }
        } else {
        	btnRefreshButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * bHide true shows the cancel button, dimmed when bTextDim, leaving the other buttons as they
     * are; false hides it.
     */
    private void setMediadeleteButton(int position, boolean bHide, boolean bTextDim) {
        BackupProcessManager.BackupListGroup listGroup = getBackupListGroup("media");
        BackupProcessManager.BackupListInfo listInfo = (BackupProcessManager.BackupListInfo) listGroup.getListData().get(position);

        View listView = listInfo.getView();

        Button btnDeleteButton = (Button) listView.findViewById(R.id.listItem_delete_btn);

        if (bHide) {
            btnDeleteButton.setVisibility(View.VISIBLE);

            if (bTextDim) {
            	btnDeleteButton.setTextColor(getResources().getColor(R.color.list_btn_dim));
            	btnDeleteButton.setEnabled(false);
            }else{
            	btnDeleteButton.setTextColor(getResources().getColor(R.color.list_btn_nor));
            	btnDeleteButton.setEnabled(true);
            }
        } else {
        	btnDeleteButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Positions 0, 1 and 2 map to photo, video and music; other values are ignored.
     */
    private void setMediaDescription(int position) {
    	switch (position) {
		case 0:
			setMediaDescription(BackupProcessManager.MEDIA_TYPE_PHOTO);
			break;
		case 1:
			setMediaDescription(BackupProcessManager.MEDIA_TYPE_VIDEO);
			break;
		case 2:
			setMediaDescription(BackupProcessManager.MEDIA_TYPE_MUSIC);
			break;
		default:
			break;
		}
    }

	/**
	 * Sets a media row's text from resource ids in the given colour, picking the backup or restore
	 * id by mType.
	 */
	private void setMediaDescription(String type, int backupResId, int restoreResId, int color) {
		int position = -1;

		if (type.equals(BackupProcessManager.MEDIA_TYPE_PHOTO)) {
			position = 0;
		} else if (type.equals(BackupProcessManager.MEDIA_TYPE_VIDEO)) {
			position = 1;
		} else if (type.equals(BackupProcessManager.MEDIA_TYPE_MUSIC)) {
			position = 2;
		}

        BackupProcessManager.BackupListGroup listGroup = getBackupListGroup("media");
        BackupProcessManager.BackupListInfo listInfo = (BackupProcessManager.BackupListInfo) listGroup.getListData().get(position);

        View listView = listInfo.getView();
        if (listView != null) {

        	LinearLayout progressLayout = (LinearLayout) listView.findViewById(R.id.listItem_progress_layout);
    		TextView mainDescription = (TextView) listView.findViewById(R.id.listItem_main_description);
    		TextView subDescription = (TextView) listView.findViewById(R.id.listItem_sub_description);

    		subDescription.setText("");


    		progressLayout.setVisibility(View.INVISIBLE);
    		mainDescription.setVisibility(View.VISIBLE);
    		subDescription.setVisibility(View.INVISIBLE);
    		mainDescription.setTextColor(color);

    		if (mType == 0) {
    			mainDescription.setText(backupResId);
    		}else if (mType == 1) {
    			mainDescription.setText(restoreResId);
    		}
        }
	}

	/**
	 * Sets a media row's text from strings; the base colour is applied when the text contains the
	 * partial-media marker for the mode.
	 */
	private void setMediaDescription(String type, String backupResId, String restoreResId) {
		int position = -1;

		if (type.equals(BackupProcessManager.MEDIA_TYPE_PHOTO)) {
			position = 0;
		} else if (type.equals(BackupProcessManager.MEDIA_TYPE_VIDEO)) {
			position = 1;
		} else if (type.equals(BackupProcessManager.MEDIA_TYPE_MUSIC)) {
			position = 2;
		}

        BackupProcessManager.BackupListGroup listGroup = getBackupListGroup("media");
        BackupProcessManager.BackupListInfo listInfo = (BackupProcessManager.BackupListInfo) listGroup.getListData().get(position);

        View listView = listInfo.getView();

        if (listView != null) {
        	LinearLayout progressLayout = (LinearLayout) listView.findViewById(R.id.listItem_progress_layout);
    		TextView mainDescription = (TextView) listView.findViewById(R.id.listItem_main_description);
    		TextView subDescription = (TextView) listView.findViewById(R.id.listItem_sub_description);

    		subDescription.setText("");


    		progressLayout.setVisibility(View.INVISIBLE);
    		mainDescription.setVisibility(View.VISIBLE);
    		subDescription.setVisibility(View.INVISIBLE);
    		if(mType == 0 && backupResId.contains(getResources().getString(R.string.backup_part_of_backup_media_title))){
        		mainDescription.setTextColor(getResources().getColor(R.color.backup_base_color));
        	}

    		if(mType == 1 && backupResId.contains(getResources().getString(R.string.backup_part_of_restore_media_title))){
        		mainDescription.setTextColor(getResources().getColor(R.color.backup_base_color));
        	}

    		if (mType == 0) {
    			mainDescription.setText(backupResId);
    		}else if (mType == 1) {
    			mainDescription.setText(restoreResId);
    		}
        }
	}

    /**
     * Static holder for the date being shown by setMediaLastDateDisplay.
     */
    private static long mediaLastDate = 0;
	
    /**
     * Requests the cloud file list. Null, 99999 and 20006 count as failure: the app row comes back
     * and a toast appears (20006 also asks for a new login). On success, media states are reset
     * and the screen is redrawn, unless a restore still waits for the scan.
     */
    public void getCloudFileList() {
        showLoading(true);
        mBackupProcessManager.mainClistact = true;
        mUBoxServerManager.getCloudFileList(new ServerManager.UBoxServerInterface() {

            @Override
            public void onResponseData(String code, String msg) {
                LogUtil.d("getCloudFileList() onResponseData code: " + code + " msg: " + msg);
                mBackupProcessManager.mainClistact = false;
                if(code == null || code.equals("99999") || code.equals("20006")) {
                    LogUtil.d("getBackupList() code: " + code);
                    isAppBRbutton = false;
                    if("20006".equals(code)) UBoxToolsCommon.startLoginSendBroadCast(mContext, 0);
                    appStateDatedisplay();
                    setDataButton("app", true);
                    Toast.makeText(BackupMainActivity.this, "서버의 응답이 지연되어 미디어 백업 정보를 가져오지 못했습니다. 잠시 후 다시 시도해 주십시오.", Toast.LENGTH_SHORT).show();
                    showLoading(false);
                } else {
                    mBackupProcessManager.needCloudlist = false;
                    mBackupProcessManager.needHomeCloudlist = false;
                    setAllMediaStateNone();
                    cloudfinished = true;
                    // In restore with a scan pending, the redraw waits until scanfinished is set.
                    if(needscan && mType == 1) {
                        needscan = false;
                        if(scanfinished) {
                            scanfinished = false;
                            mBackupProcessManager.getMediaPhoneList();
                            allMediaBackupRestoreCheck();
                            if (message_all_work_complete && mType == 1) {
                                message_all_work_complete = false;
                                startRestoreComplete();
                            } else
                                onResume();
                            showLoading(false);
                        }
                    } else {
                        mBackupProcessManager.getMediaPhoneList();
                        allMediaBackupRestoreCheck();
                        if (message_all_work_complete && mType == 1) {
                            message_all_work_complete = false;
                            startRestoreComplete();
                        } else
                            onResume();
                        showLoading(false);
                    }
                }
            }
        }, mSettingManager.getSessionType(), mSettingManager.getSessionID(), mSettingManager.getUserID(), mSettingManager.getImoryID());
    }
    
    /**
     * Draws a media row from its list state: unsupported in backup, Waiting, nothing to do,
     * cancelled, Complete, Working with the stored overall percent and file counts, network error,
     * or the last backup date for the remaining states.
     */
    private void setMediaDescription(String type) {
    	
        int pos = -1;
        BackupProcessManager.itemstate state = BackupProcessManager.itemstate.None;
        if(type.equals(BackupProcessManager.MEDIA_TYPE_PHOTO)) pos = 0;
        else if(type.equals(BackupProcessManager.MEDIA_TYPE_VIDEO)) pos = 1;
        else if(type.equals(BackupProcessManager.MEDIA_TYPE_MUSIC)) pos = 2;
		
        BackupProcessManager.BackupListGroup group = getBackupListGroup("media");
    	BackupProcessManager.BackupListInfo info = group.getListData().get(pos);
        View convertView = group.getListData().get(pos).getView();
        if(convertView != null) {
        	LinearLayout progressLayout = (LinearLayout) convertView.findViewById(R.id.listItem_progress_layout);
            TextView mainDescription = (TextView) convertView.findViewById(R.id.listItem_main_description);
            TextView subDescription = (TextView) convertView.findViewById(R.id.listItem_sub_description);
            
            state = info.getListState();      
            
            subDescription.setText("");
            progressLayout.setVisibility(View.INVISIBLE);
            mainDescription.setVisibility(View.VISIBLE);
            subDescription.setVisibility(View.VISIBLE);
			
            
            if(mType == 0 && !info.isSupported()) {
                mainDescription.setTextColor(getResources().getColor(R.color.backup_base_color));
                mainDescription.setText(R.string.backup_default_not_supported);
            } else if(state == BackupProcessManager.itemstate.Waiting) {
                mainDescription.setTextColor(getResources().getColor(R.color.backup_wait_color));
                if(mType == 0) mainDescription.setText(R.string.backup_default_backup_wait);
                else if(mType == 1) mainDescription.setText(R.string.backup_default_restore_wait);
                setdeleteBtn(pos, true, false);
            } else if(state == BackupProcessManager.itemstate.NoneBRitem && mBackupProcessManager.isProcessWorking()) {
               
            	mainDescription.setTextColor(getResources().getColor(R.color.backup_base_color));
                String txt = ""; 
                if(mType == 0) {
                	txt = String.format(getResources().getString(R.string.backup_message_none_backup_media_title), info.getTitle());
                    mainDescription.setTextColor(getResources().getColor(R.color.backup_base_color));
                    mainDescription.setText(txt);
                }
                else if(mType == 1) {
	                	txt = String.format(getResources().getString(R.string.backup_message_none_restore_media_title), info.getTitle());
	                	mainDescription.setTextColor(getResources().getColor(R.color.backup_base_color));
	                    mainDescription.setText(txt);
                }
                setMediaButton(pos, true, true);
            } else if(state == BackupProcessManager.itemstate.Canceled || state == BackupProcessManager.itemstate.DownCancel || state == BackupProcessManager.itemstate.UpCancel) {
            	mainDescription.setTextColor(getResources().getColor(R.color.backup_base_color));
                if(mType == 0) mainDescription.setText(R.string.backup_default_backup_wait_cancel);
                else if(mType == 1) mainDescription.setText(R.string.backup_default_restore_wait_cancel);
            } else if(state == BackupProcessManager.itemstate.Complete && mBackupProcessManager.isProcessWorking()){
                mainDescription.setTextColor(getResources().getColor(R.color.backup_base_color));
                if(mType == 0) mainDescription.setText(R.string.backup_default_media_backup_complete);
                else if(mType == 1) mainDescription.setText(R.string.backup_default_media_restore_complete);         
                setMediaButton(pos, true, true);
            } else if(state == BackupProcessManager.itemstate.Working) {
                ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.listItem_progress);
                progressBar.setProgress(mMediaDataManager.rpersent);
                progressLayout.setVisibility(View.VISIBLE);
                
                int maxCnt = 0;
                if(type.equals(BackupProcessManager.MEDIA_TYPE_PHOTO)) maxCnt = mMediaDataManager.mMPhotoMaxcnt;
                else if(type.equals(BackupProcessManager.MEDIA_TYPE_VIDEO)) maxCnt = mMediaDataManager.mMVideoMaxcnt;
                else if(type.equals(BackupProcessManager.MEDIA_TYPE_MUSIC)) maxCnt = mMediaDataManager.mMMusicMaxcnt;
                
                // The current file is shown one-based out of the maximum count for the type.
                String txtb = String.format(getResources().getString(R.string.backup_data_working_backup_media), maxCnt, "파일", (mMediaDataManager.mMediaCurcnt+1));
                String txtr = String.format(getResources().getString(R.string.backup_data_working_restore_media), maxCnt, "파일", (mMediaDataManager.mMediaCurcnt+1));
                
                setMediaDescription(info.getType(), txtb, txtr);
                subDescription.setVisibility(View.VISIBLE);
                mainDescription.setVisibility(View.INVISIBLE);
                setMediaButton(pos, false, false);
                
            } else if(state == BackupProcessManager.itemstate.NetError) {
            	mainDescription.setTextColor(getResources().getColor(R.color.backup_base_color));
                if(mType == 0) mainDescription.setText(R.string.backup_default_backup_wait_stop);
                else if(mType == 1) mainDescription.setText(R.string.backup_default_restore_wait_stop);
            } else if(state == BackupProcessManager.itemstate.NetErrorCancel) {
            	mainDescription.setTextColor(getResources().getColor(R.color.backup_base_color));
                if(mType == 0) mainDescription.setText(R.string.backup_default_backup_wait_cancel);
                else if(mType == 1) mainDescription.setText(R.string.backup_default_restore_wait_cancel);
            } else if(state != BackupProcessManager.itemstate.Working) {
                setMediaLastDateDisplay(type);
            }

        }
    }
    
    /**
     * Shows the stored count, size and newest date for a media type; a size of 0 or less,
     * including the -1 of a value never saved, shows the idle text.
     */
    private void setMediaLastDateDisplay(String type) {
    	
    	int pos = -1;
        if(type.equals(BackupProcessManager.MEDIA_TYPE_PHOTO)) pos = 0;
        else if(type.equals(BackupProcessManager.MEDIA_TYPE_VIDEO)) pos = 1;
        else if(type.equals(BackupProcessManager.MEDIA_TYPE_MUSIC)) pos = 2;
		
        BackupProcessManager.BackupListGroup group = getBackupListGroup("media");
        View convertView = group.getListData().get(pos).getView();
        if(convertView != null) {
        	LinearLayout progressLayout = (LinearLayout) convertView.findViewById(R.id.listItem_progress_layout);
            TextView mainDescription = (TextView) convertView.findViewById(R.id.listItem_main_description);
            TextView subDescription = (TextView) convertView.findViewById(R.id.listItem_sub_description);
            
            int count = 0;
            long size = 0;

            if(pos == 0) {
                count = mPhotoCount;
                size = mPhotoUsage;
                mediaLastDate = mPhotoLastDate;
            } else if(pos == 1) {
                count = mVideoCount;
                size = mVideoUsage;
                mediaLastDate = mVideoLastDate;
            } else if(pos == 2) {
                count = mMusicCount;
                size = mMusicUsage;
                mediaLastDate = mMusicLastDate;
            }
            
            String msg = "";
            if(size <= 0){
                msg = getResources().getString(R.string.backup_default_none_backup);
                mainDescription.setText(msg);
                mainDescription.setTextColor(getResources().getColor(R.color.backup_base_color));
                subDescription.setVisibility(View.INVISIBLE);
            } else {
                
                msg = String.format("마지막 백업 : %s", Utils.getDateFormat(mediaLastDate));
                mainDescription.setTextColor(getResources().getColor(R.color.backup_complete_color));
                mainDescription.setText(msg);
                msg = String.format("(%d개,%s)", count, Utils.getSizeString(size));
                subDescription.setText(msg);
                subDescription.setVisibility(View.VISIBLE);
            }
            
            progressLayout.setVisibility(View.INVISIBLE);
            mainDescription.setVisibility(View.VISIBLE);
        }
    	
    }

    /**
     * Returns null while the manager is not set.
     */
    private BackupProcessManager.BackupListGroup getBackupListGroup(String gtype) {
		BackupProcessManager.BackupListGroup group = null;
		if(mBackupProcessManager != null){
			group = mBackupProcessManager.getBackupListGroup(gtype);
		}
    	return group;
    }
    
    /**
     * Throws if the group is missing or pos is out of range.
     */
    private BackupProcessManager.BackupListInfo getBackupListInfo(String type, int pos) {
    	return getBackupListGroup(type).getListData().get(pos);
    }
    
    /**
     * The bar shows files done out of max, while the overall percent adds the current file's
     * progress. Example: 4 files, 1 done, current at 50: bar 25, overall (100 + 50) / 400 × 100 =
     * 37. An overall value of 100 shows the complete text.
     */
    private void setBackupProgressMedia(int max, int cnt, int per, String type) {
        int persent, rpersent;
        int pos = -1;
        BackupProcessManager.BackupListGroup group = getBackupListGroup("media");
        for(int i = 0; i < group.getListData().size() ; i++) {
            if (group.getListData().get(i).getType().equals(type)) {
                pos = i;
                group.getListData().get(i).getTitle();
                break;
            }
        }
        View convertView = group.getListData().get(pos).getView();
        ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.listItem_progress);
        LinearLayout progressLayout = (LinearLayout) convertView.findViewById(R.id.listItem_progress_layout);
        TextView mainDescription = (TextView) convertView.findViewById(R.id.listItem_main_description);
        TextView subDescription = (TextView) convertView.findViewById(R.id.listItem_sub_description);
        Button btn = (Button) convertView.findViewById(R.id.listItem_btn);
        Button refreshBtn = (Button) convertView.findViewById(R.id.listItem_refresh_btn);
        
        subDescription.setVisibility(View.VISIBLE);
        
        if(max > 0) {
            if(cnt == 0 && per == 0) persent = 0;
            else persent = (int) ((float) cnt / (float) max * 100);            

            // overall progress: each file counts for 100 units of the per-file progress
            int remax = max * 100;
            if(cnt == 0 && per == 0) rpersent = 0;
            else if(cnt == 0) rpersent = (int) ((float) per / (float) remax * 100);
            else rpersent = (int) ((float) (cnt *100 + per) / (float) remax * 100);

            // Stored so setMediaDescription can put the bar back when a Working row is redrawn.
            mMediaDataManager.rpersent = rpersent;

            if(persent == 0 && per == 0) {
                btn.setVisibility(View.INVISIBLE);
                refreshBtn.setVisibility(View.INVISIBLE);
                progressLayout.setVisibility(View.VISIBLE);
                mainDescription.setVisibility(View.INVISIBLE);
                progressBar.setMax(100);
                progressBar.setProgress(0);
            } else {
                if(rpersent == 100) {
                	LogUtil.d("type: " + type + " pos: " + pos + " per: " + per);
                    int backup = R.string.backup_default_media_backup_complete;
                    int restore = R.string.backup_default_media_restore_complete;
                    int color = getResources().getColor(R.color.backup_base_color);
                    setMediaDescription(type, backup, restore, color);
                    
                    progressLayout.setVisibility(View.INVISIBLE);
                    mainDescription.setVisibility(View.VISIBLE);                      
                } else {
                    btn.setVisibility(View.INVISIBLE);
                    refreshBtn.setVisibility(View.INVISIBLE);
                    progressLayout.setVisibility(View.VISIBLE);
                    mainDescription.setVisibility(View.INVISIBLE);
                    progressBar.setProgress(persent);
                    setMediadeleteButton(pos, true, false);
                    String text = "";
                    if (mType == 0) {
                    	text = String.format(getResources().getString(R.string.backup_data_working_backup_media),max,"파일",(cnt + 1));
                    } else if (mType == 1)
                        text = max + "개 파일 중 " + (cnt + 1) + "개 복원중";
                    subDescription.setText(text);
                }
            }
        }
    }

	/**
	 * Offline, the working item's notification is cancelled and message 28 is posted when some
	 * network exists but not Wi-Fi, otherwise 30. Online, the cloud list is requested; code -3
	 * takes the same 28 or 30 route after checking the live connections.
	 */
	public void getCloudFileListM() {
		if ( !BRSUtil.isNetworkConnected(mContext) ){

			if (Utils.checkNetworkWiFi(mContext) || Utils.checkNetworkMobile(mContext)) {
				if (!Utils.checkNetworkWiFi(mContext)) {
					mBackupProcessManager.setNotificationCancel(mBackupProcessManager
							.getWorkingBackupInfo().getTitle());
					Utils.sendHandleMessage(mBackupHandler,
							1, 0, 28, null);
				} else {
					mBackupProcessManager.setNotificationCancel(mBackupProcessManager
							.getWorkingBackupInfo().getTitle());
					Utils.sendHandleMessage(mBackupHandler,
							1, 0, 30, null);
				}
			} else {
				mBackupProcessManager.setNotificationCancel(mBackupProcessManager
						.getWorkingBackupInfo().getTitle());
				Utils.sendHandleMessage(mBackupHandler,
						1, 0, 30, null);
			}

		} else {
			isCallgetCloudFileListM = true;
			BackupProcessManager.mMediaWorkingState = BackupProcessManager.itemstate.Working;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showLoading(true);
				}
			});
			if(mBackupProcessManager.mAppWorkingState == BackupProcessManager.itemstate.Canceled){

				setDataButton("app",false);

			}
			BackupProcessManager.mainClistact = true;
			mUBoxServerManager.getCloudFileList(new ServerManager.UBoxServerInterface() {
				@Override
				public void onResponseData(String code, String msg) {
					LogUtil.e("#################### getCloudFileList() onResponseData code: "+code+" msg: "+msg);
					isCallgetCloudFileListM = false;
					BackupProcessManager.mainClistact = false;
                    if (code != null && !code.equals("99999")&&!code.endsWith("20006")) {
                        // "-3" signals a connection failure
                        if ("-3".equals(code)) {
                            LogUtil.e("#################### [getCloudFileListM] NetworkError.CONNECTION_FAIL");
                            showLoading(false);
                            boolean isWiFiSetting = mSettingManager.isWiFi();
                            boolean isMobile = false;
                            boolean isWiFi = false;
                            ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                                    .getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                            if (networkInfo != null) {
                                isMobile = networkInfo.isConnected();
                            }
                            networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                            if (networkInfo != null) {
                                isWiFi = networkInfo.isConnected();
                            }
                            LogUtil.d("isWiFiSetting: " + isWiFiSetting + " isWiFi: " + isWiFi + " isMobile: " + isMobile);
                            if (!isWiFi && !isMobile) {
                                Utils.sendHandleMessage(mBackupHandler,
                                        1, 0, 30, null);
                            } else if (!isWiFi) {
                                Utils.sendHandleMessage(mBackupHandler,
                                        1, 0, 28, null);
                            } else {
                                Utils.sendHandleMessage(mBackupHandler,
                                        1, 0, 30, null);
                            }
                            return;
                        }

                        // Success: the cloud flags are cleared, media states reset, the phone
                        // media list read, and per-type count, size and newest date recomputed
                        // from the cloud lists and saved. A background thread then sets the list
                        // media types and, back on the main thread, hides loading and continues
                        // the app restore.
                        BackupProcessManager.needCloudlist = false;
                        BackupProcessManager.needHomeCloudlist = false;
                        BackupProcessManager.isCloudFileListMedia = true;
                        setAllMediaStateNone();
                        cloudfinished = true;
                        mBackupProcessManager.getMediaPhoneList();
                        Thread th = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                allMediaBackupRestoreSet();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((BackupMainActivity)mContext).showLoading(false);
                                        mBackupProcessManager.nextAppRestore();
                                    }
                                });
                            }
                        });

                        if (message_all_work_complete && mType == 1) {
                            message_all_work_complete = false;
                            startRestoreComplete();
                        }

                        try {
                            mPhotoCount = mMediaDataManager.getCloudPhotoList().size();
                            mPhotoUsage = 0;
                            for (int i = 0; i < mMediaDataManager.getCloudPhotoList().size(); i++) {
                                mPhotoUsage += ((MediaBackupInfo) mMediaDataManager.getCloudPhotoList().get(i)).getSize();
                            }
                            mPhotoLastDate = mMediaDataManager.getLastDateBackupList(mMediaDataManager.getCloudPhotoList());
                            mPreferences.put("PhotoCount", mPhotoCount);
                            mPreferences.put("PhotoUsage", mPhotoUsage);
                            mPreferences.put("PhotoDate", mPhotoLastDate);
                        } catch (Exception e) {
                            mEasyTrackerManager.caughtException(mContext, e);
                            e.printStackTrace();
                        }

                        try {
                            mVideoCount = mMediaDataManager.getCloudVideoList().size();
                            mVideoUsage = 0;
                            for (int i = 0; i < mMediaDataManager.getCloudVideoList().size(); i++) {
                                mVideoUsage += ((MediaBackupInfo) mMediaDataManager.getCloudVideoList().get(i)).getSize();
                            }
                            mVideoLastDate = mMediaDataManager.getLastDateBackupList(mMediaDataManager.getCloudVideoList());
                            mPreferences.put("VideoCount", mVideoCount);
                            mPreferences.put("VideoUsage", mVideoUsage);
                            mPreferences.put("VideoDate", mVideoLastDate);
                        } catch (Exception e) {
                            mEasyTrackerManager.caughtException(mContext, e);
                            e.printStackTrace();
                        }

                        try {
                            mMusicCount = mMediaDataManager.getCloudMusicList().size();
                            mMusicUsage = 0;
                            for (int i = 0; i < mMediaDataManager.getCloudMusicList().size(); i++) {
                                mMusicUsage += ((MediaBackupInfo) mMediaDataManager.getCloudMusicList().get(i)).getSize();
                            }
                            mMusicLastDate = mMediaDataManager.getLastDateBackupList(mMediaDataManager.getCloudMusicList());

                            mPreferences.put("MusicCount", mMusicCount);
                            mPreferences.put("MusicUsage", mMusicUsage);
                            mPreferences.put("MusicDate", mMusicLastDate);
                        } catch (Exception e) {
                            mEasyTrackerManager.caughtException(mContext, e);
                            e.printStackTrace();
                        }

                        // The thread starts only after the totals are saved, and onResume redraws
                        // at once with the new totals.
                        BackupProcessManager.mMediaBackupTotalSize = 0;
                        th.start();
                        ((BackupMainActivity)mContext).onResume();
                    } else {
                        LogUtil.d("getBackupList() code: "+code);

                        // 20006 asks for a new login and posts to mCloseHandler after 5 s.
                        if("20006".equals(code)){
                            mIsReplyLoginInfo = false;
                            UBoxToolsCommon.startLoginSendBroadCast(mContext,0);
                            mCloseHandler.sendMessageDelayed(mCloseHandler.obtainMessage(),5000);
                        }

                        isAppBRbutton = false;
                        appStateDatedisplay();
                        setDataButton("app",true);
                        Toast.makeText(BackupMainActivity.this, "서버의 응답이 지연되어 미디어 백업 정보를 가져오지 못했습니다. 잠시 후 다시 시도해 주십시오.",
                                Toast.LENGTH_SHORT).show();

                        showLoading(false);
                    }
				}
			}, mSettingManager.getSessionType(), mSettingManager.getSessionID(),
					mSettingManager.getUserID(), mSettingManager.getImoryID());
		}
	}

	/**
	 * Before API 23 it walks up from the parent of external storage to the folder just under the
	 * file system root, then takes a readable, writable child other than internal storage whose
	 * path is not a link, preferring one containing "ext". From API 23 it uses the second external
	 * files directory. Returns null when nothing is found.
	 */
	public String getExtSDCardDirectory() {
		String extSdCard = null;

		if ( Build.VERSION.SDK_INT < 23 ) {
			File innerDir = Environment.getExternalStorageDirectory();
			File rootDir = innerDir.getParentFile();

			File[] tmp = File.listRoots();

			// Walk up to the directory right below the file system root
			while (true) {
				// Example: /storage/emulated/0 has parent /storage/emulated, whose parent /storage
				// is not the root, so rootDir becomes /storage; the parent of /storage is the
				// root, so the loop stops.
				if (rootDir.getParentFile().equals(tmp[0]))
					break;

				rootDir = rootDir.getParentFile();

				if (rootDir == null)
					return null;
			}
			for (File file : rootDir.listFiles()) {
				if (file.canWrite() && file.canRead()
						&& !innerDir.equals(file)) {
					try {
						if (file.getAbsolutePath().equals(
								file.getCanonicalPath()))
							extSdCard = file.getAbsolutePath();
					} catch (IOException e) {
						mEasyTrackerManager.caughtException(mContext, e);
						e.printStackTrace();
					}

					if (extSdCard != null && extSdCard.contains("ext"))
						break;
				}
			}
		} else {
			File[] mFile = mContext.getExternalFilesDirs(null);
			if ( mFile != null && mFile.length > 1 )
			{
				// Keep the first three path segments of the secondary storage path
				String[] mPath = mFile[1].getAbsolutePath().split(File.separator);
				if ( mPath != null && mPath.length > 2 )
				{
					extSdCard = mPath[0] + File.separator + mPath[1] + File.separator + mPath[2];
				}
			}
		}
		return extSdCard;
	}

	/**
	 * Disables the backup or restore button of every media item that is not Working; the trailing
	 * button row is skipped.
	 */
	public void allMediaBackupRestoreCheck(){
		BackupProcessManager.BackupListGroup g = getBackupListGroup("media");
		for (int k = 0; k < g.getListData().size() - 1; k++) {
			BackupProcessManager.BackupListInfo info = (BackupProcessManager.BackupListInfo) g.getListData().get(k);
			if (info.getListState() != BackupProcessManager.itemstate.Working) {
				if (mType == 0) {
					info.setBDisable(true);
				} else {
					info.setRDisable(true);
				}
			}
		}
	}

	/**
	 * Asks the manager to set the media type lists for backup or restore.
	 */
	public void allMediaBackupRestoreSet(){
		if (mType == 0)
			mBackupProcessManager.setBackupListAllMediaType();
		else
			mBackupProcessManager.setRestoreListAllMediaType();
	}

	/**
	 * Every media item except Waiting ones returns to None, so queued work survives a list
	 * refresh; exceptions are reported to analytics.
	 */
	public void setAllMediaStateNone(){
		try {
			BackupProcessManager.BackupListGroup g = getBackupListGroup("media");
			for (int k = 0; k < g.getListData().size() - 1; k++) {
				BackupProcessManager.BackupListInfo info = (BackupProcessManager.BackupListInfo) g.getListData().get(k);
				if (info.getListState() != BackupProcessManager.itemstate.Waiting) {
					info.setListState(BackupProcessManager.itemstate.None);
				}
			}
		} catch (Exception e) {
			mEasyTrackerManager.caughtException(mContext, e);
			e.printStackTrace();
		}

	}

	/**
	 * Queries the media scanner uri; a single row whose volume is "external" means the external
	 * volume is being scanned. No cursor or any other row count gives false.
	 */
	public static boolean isMediaScannerScanning() {

		boolean result = false;
		ContentResolver resover = mContext.getContentResolver();
		Cursor cursor = resover.query(MediaStore.getMediaScannerUri(),
				new String[] { "volume" }, null,
				null, null);

		if (cursor == null){
			LogUtil.d("cursor null, cursor null, cursor null");
		}

		if (cursor != null) {
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				String volume = cursor.getString(0);
				LogUtil.d("volume: " + volume);
				result = "external".equals(cursor.getString(0));
			} else {
				LogUtil.d("cursor.getCount(): " + cursor.getCount());
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Marks every group working. In restore, each data item gets its newest backup file. The app
	 * group builds its work list and returns early when the list is null, which skips later groups
	 * and stopRetryAll. Media items not already active are queued as Waiting.
	 */
	private void allRestoreSet() {
		ArrayList<BackupProcessManager.BackupListGroup> listData = mBackupProcessManager
				.getListData();
		for (int i = 0; i < listData.size(); i++) {
			listData.get(i).setWork(true);
			if (mType == 1
					&& listData.get(i).getType().equals("data")) {
				for (int j = 0; j < listData.get(i).getListData().size(); j++) {
					BackupProcessManager.BackupListInfo temp = (BackupProcessManager.BackupListInfo) listData.get(i).getListData().get(j);
					ArrayList<DeviceDataManager.DeviceDataBackupGroup> dataList = mDeviceDataManager
							.getDataBackupList(temp.getType());
					if (dataList != null && dataList.size() > 0 && temp != null)
						temp.setDataInfo(mDeviceDataManager
								.getBackupInfoLastDate(dataList));
				}
			}
			if (listData.get(i).getType().equals("app")) {
                if(mType == 0){
                    List<AppBackupInfo> tempAppWorkingList = makeWorkingAppListForBackup();
                    if(tempAppWorkingList == null){
                        return;
                    }
                    mAppDataManager.setAllWork(tempAppWorkingList);
                    LogUtil.d("======> getAppWorkList : "+mAppDataManager.getAppWorkList().size());
                } else if(mType == 1){
                    isCalledInstalledAppListTask = false;
                    List<AppBackupInfo> tempAppWorkingList = makeWorkingAppListForReStore();
                    if(tempAppWorkingList == null){
                        return;
                    }
                    mAppDataManager.setAllWork(tempAppWorkingList);
                    setDataButton("app",false);
                    LogUtil.d("======> getAppWorkList : "+mAppDataManager.getAppWorkList().size());
                }

			} else if (listData.get(i).getType().equals("media")) {
				BackupProcessManager.BackupListGroup g = getBackupListGroup("media");
				for (int k = 0; k < g.getListData().size() - 1; k++) {
					BackupProcessManager.BackupListInfo info = (BackupProcessManager.BackupListInfo) g.getListData().get(k);
					int backup = R.string.backup_default_backup_wait, restore = R.string.backup_default_restore_wait;
					if (info.getListState() != BackupProcessManager.itemstate.Working && info.getListState() != BackupProcessManager.itemstate.Waiting && info.getListState() != BackupProcessManager.itemstate.Complete) {
						info.setWork(true);
						info.setListState(BackupProcessManager.itemstate.Waiting);
						int color = getResources().getColor(
								R.color.backup_wait_color);
						setMediaButton(k, false, false);
						setMediaDescription(info.getType(), backup, restore,
								color);
					} else {
						LogUtil.d("state: " + info.getListState());
					}
				}
				setDataButton("media", false);
			}
		}
		stopRetryAll();
	}

	// 백업 리스트 안에 Adapter
	/**
	 * Adapter class for backup, restore main list view.
	 */
	public class BackupMainListAdapter extends
			CustomBaseExpandableListAdapter {

		/**
		 * Adapter state: the context, the manager's group list it shows and an inflater for row
		 * layouts.
		 */
		private Context mContext;
		private ArrayList<BackupProcessManager.BackupListGroup> mListData;
		private LayoutInflater mInflater;

		public BackupMainListAdapter(Context context,
				ArrayList<BackupProcessManager.BackupListGroup> listData) {
			mContext = context;
			mListData = listData;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Returns the view stored on the entry, which may be null before the row is drawn.
		 */
		public View getGroupChildView(int groupPosition, int childPosition) {
			return ((BackupProcessManager.BackupListInfo) mListData.get(groupPosition).getListData().get(childPosition))
					.getView();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mListData.get(groupPosition).getListData().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Every id is 0 and hasStableIds is false, so the list does not rely on ids.
			return 0;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild,
				View convertView, final ViewGroup parent) {
			// pos keeps the group position for the button click listener created below.
			final int pos = groupPosition;

			// Only a newly inflated view is stored on its list entry through setView; the
			// activity's redraw helpers find rows through these stored views.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_backup_main, parent, false);
				mListData.get(groupPosition).getListData().get(childPosition).setView(convertView);
			}

			String type = mListData.get(groupPosition).getType();
			String dataType = mListData.get(groupPosition).getListData().get(childPosition).getType();

			RelativeLayout dataList = (RelativeLayout) convertView.findViewById(R.id.list_type_data);
			RelativeLayout btnList = (RelativeLayout) convertView.findViewById(R.id.list_type_btn);

			// A child of type "button" is the group's button row: the data layout is hidden and
			// the button layout shown.
			if (dataType.equals("button")) {
				dataList.setVisibility(View.GONE);
				btnList.setVisibility(View.VISIBLE);

				TextView btnText = (TextView) convertView.findViewById(R.id.backup_btn_text);
				Button btn_data_all = (Button) convertView.findViewById(R.id.backup_btn_all);
				boolean enable = true;
				if (type.equals("data")) {
					if (mType == 0) {
						btnText.setText(R.string.backup_button_name_backup_all_data);
					} else if (mType == 1) {
						btnText.setText(R.string.backup_button_name_restore_all_data);

						// The data restore button reflects whether restorable data exists.
						enable = mDeviceDataManager.checkRestoreData();
					}
				} else if (type.equals("media")) {
					if (mType == 0) {
						btnText.setText(R.string.backup_button_name_backup_all_media);
					} else if (mType == 1) {
						btnText.setText(R.string.backup_button_name_restore_all_media);
					}
				} else if (type.equals("app")) {
					if (mType == 0) {
						btnText.setText(R.string.backup_button_name_backup_all_app);
					} else if (mType == 1) {
						btnText.setText(R.string.backup_button_name_restore_all_app);
					}
					// The app button follows the app row's support and is disabled while an app
					// job is running.
					enable = mListData.get(groupPosition).getBackupInfo("app").isSupported();

					// no "backup all" while an app backup is already running
					if (mBackupProcessManager.isProcessWorking()
					&& mBackupProcessManager.getWorkingBackupInfo()!= null
					&& mBackupProcessManager.getWorkingBackupInfo().getType().equals("app")){
						enable=false;
					}

				}
				if ((enable == true) && mBackupProcessManager.isProcessWorking()) {
					if (!(mBackupProcessManager.isAllWorking()) && !(mListData.get(groupPosition).isComplete())) {
					}
				}

				BRSUtil.LogD("[mDataSupportedCount:" + mDataSupportedCount + "]");
				// Drawing a button row also works out the data and phone-wide buttons again from
				// the layer count, the all job and the media and app flags.
				if ((mBackupProcessManager.getLayerStateCount() == mDataSupportedCount) && 
						!(mBackupProcessManager.getLayerStateCancel())) {
					setDataButton("data", false);
					setAllButton(false);
				} else {
					LogUtil.e("################ setDataButton(BACKUP_GROUP_TYPE_DATA, true)");
					setDataButton("data", true);
					if (mBackupProcessManager.isAllWorking() == false) {
						if (!mBackupProcessManager.misMediaAllworking && 
								!mBackupProcessManager.isProcessAppWorking() && 
								!mBackupProcessManager.misAppsAllworking &&
								mBackupProcessManager.mAppWorkingState != BackupProcessManager.itemstate.Working &&
								mBackupProcessManager.mAppWorkingState != BackupProcessManager.itemstate.Waiting &&
                                mBackupProcessManager.mAppWorkingState != BackupProcessManager.itemstate.Canceled) {
							setAllButton(true);
						} else {
							setAllButton(false);
						}
					} else {
						setDataButton("data", false);
					}
				}

				final View buttonView = convertView;

				// Remembered for the regular-backup path (pType 1), which later hands it to
				// DatabackuprestorePopup; drawing any group's button row overwrites it.
				mDataBackupView = convertView;

				btn_data_all.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This battery check does not look at whether a process is running.
						if (isBattcheckLow()) {
							showBattLow();
						} else {
						if (mType == 0) {
							BackupProcessManager.BackupListGroup mListData = BackupMainListAdapter.this.mListData.get(pos);
							if (!mListData.getType().equals("media")){
								// Cancel markers of the data and app groups are reset before a new
								// group job; the media group keeps its own states.
								mListData.setIsCancelReset();
							}
							if (mListData.getType().equals("app")) {
								// During data processing, app work is queued as Waiting when some
								// installed app needs a backup.
								if (mBackupProcessManager.isProcessDataWorking() && existBackupApp()) {
									mBackupProcessManager.mAppWorkingState = BackupProcessManager.itemstate.Waiting;
								}
								isAppBRbutton = true;
								notificationType = "AllAppBackup";
								mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service", mContext.getResources().getString(R.string.backup), mContext.getResources().getString(R.string.backup_button_name_backup_all_app));
								showAppBackupAgreement(false);

							} else if (mListData.getType().equals("media")) {
								// Whole-media backup needs more free cloud space than the three
								// phone list sizes added up. Example: 5 GB free against 5 GB of
								// media fails, because equal is not enough.
								long UboxSizetmp       =  mSettingManager.getUplusBoxAvailable();
								long backuplistSdSizetmp = mMediaDataManager.mPhonePhotoListSize 
				                           + mMediaDataManager.mPhoneVideoListSize 
				                           + mMediaDataManager.mPhoneMusicListSize;
				                LogUtil.d(" UboxSizetmp is : " + UboxSizetmp + " :: backuplistSdSizetmp " + backuplistSdSizetmp);
				                if( UboxSizetmp <= backuplistSdSizetmp) {
				                    showNoAvaliableMemoryInfo();
				                } else {

				                	notificationType = "AllMediaBackup";
				                	mBackupProcessManager.misMediaAllworking = true;
				                	mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service", mContext.getResources().getString(R.string.backup), mContext.getResources().getString(R.string.backup_button_name_backup_all_media));
				                	boolean isBackup = false;							
				                	BackupProcessManager.BackupListGroup g = getBackupListGroup("media");

				                	// the last child of the group is the "all" button row
				                	for (int i = 0; i < g.getListData().size()-1; i++) {
				                		BackupProcessManager.BackupListInfo info = g.getListData().get(i);
				                		if ((info.getListState() != BackupProcessManager.itemstate.Working) && (info.getListState() != BackupProcessManager.itemstate.Waiting) && (info.getListState() != BackupProcessManager.itemstate.Complete)) {
				                			info.setWork(true);

				                			info.setListState(BackupProcessManager.itemstate.Waiting);
				                            int backup = R.string.backup_default_backup_wait;
				                            int restore = R.string.backup_default_restore_wait;
				                            int color = getResources().getColor(R.color.backup_wait_color);
				                            setMediaDescription(info.getType(), backup, restore, color);
				                            isBackup = true;
				                            setMediaButton(i,false,false);
				                        } else {
				                            isBackup = true;
				                        }
				                        setAllButton(false);
				                        setDataButton("media", false);
				                    }

				                    // The process is started only when none runs; a running
				                    // process picks up the newly queued items.
				                    if (isBackup && !mBackupProcessManager.isProcessWorking()) {

				                    	LogUtil.d("isProcessWorking: " + mBackupProcessManager.isProcessWorking());
				                    	startBackupRestoreProcess();	
				                    }
				                }
				            } else {
				            	LogUtil.d("\ub370\uc774\ud130 \uc804\uccb4 \ubc31\uc5c5 \uc2f7\ud589 btn_data_all / \uc815\uae30\ubc31\uc5c5 \uc2e4\ud589 \uac2f\uc218 : "+DeviceInfoProcessManager.getInstance(mContext).getRegularWork().size());
				            	// A running regular backup is stopped first through pType 1, with
				            	// the group kept in mDataBackupGroup.
				            	if (DeviceInfoProcessManager.getInstance(mContext).getRegularWork().size() > 0) {
				            		mDataBackupGroup=mListData;
				            		showRegularBackupCancelPopup(1);
				            	} else {
				            		if (Utils.isDeviceSupported()){
				            			mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service", mContext.getResources().getString(R.string.backup), mContext.getResources().getString(R.string.backup_button_name_backup_all_data));
				            			if (checkAvaliableMemory("data", -1)) {
				            				DatabackuprestorePopup(mListData, buttonView);
				            			}
				            		}
				            	}


				            }
				        } else if (mType == 1) {
				        	BackupProcessManager.BackupListGroup mListData = BackupMainListAdapter.this.mListData.get(pos);
				        	if (!mListData.getType().equals("media")){
								mListData.setIsCancelReset();
							}
				        	// The data group restore returns from inside this branch after the
				        	// popup or the regular-backup request.
				        	if (mListData.getType().equals("data")) {

				        		mMessageRestoreType = 1;
				        		notificationType = "AllDataRestore";
				        		{
				            	LogUtil.d("\ub370\uc774\ud130 \uc804\uccb4 \ubcf5\uc6d0 \uc2f7\ud589 btn_data_all / \uc815\uae30\ubc31\uc5c5 \uc2e4\ud589 \uac2f\uc218 : "+DeviceInfoProcessManager.getInstance(mContext).getRegularWork().size());
				            	if (DeviceInfoProcessManager.getInstance(mContext).getRegularWork().size() > 0) {
				            		mDataBackupGroup=mListData;
				            		showRegularBackupCancelPopup(2);
				            	} else {
				            		if (Utils.isDeviceSupported()){
				            			mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service", mContext.getResources().getString(R.string.restore), mContext.getResources().getString(R.string.backup_button_name_restore_all_data));
				            			stopRetryAll();
				            			DatabackuprestorePopup(mListData, null);
				            		}
				            	}
				            	return;
				        		}

							} else if (mListData.getType().equals("media")) {
								notificationType = "AllMediaRestore";
								long sdcardSize = Utils.getAvailableMemorySize();
								long extsdcardSize = mBackupProcessManager.getextSDcardsize();
								long restorelistSdSize = mMediaDataManager.mCloudPhotoListSdSize 
                                + mMediaDataManager.mCloudVideoListSdSize
                                + mMediaDataManager.mCloudMusicListSdSize;
								long restorelistExtSize = mMediaDataManager.mCloudPhotoListExtSize
								+ mMediaDataManager.mCloudVideoListExtSize
								+ mMediaDataManager.mCloudMusicListExtSize;
								LogUtil.d(" sdcardSize is : " + Utils.getSizeString(sdcardSize)+ " :: extsdcardSize "+extsdcardSize);
                                LogUtil.d(" restorelistSdSize is : " + Utils.getSizeString(restorelistSdSize) + " :: restorelistExtSize "+restorelistExtSize);
                                LogUtil.d(" Total : " + Utils.getSizeString(restorelistSdSize + restorelistExtSize + 500 * 1024 * 1024));
                                // keep 500 MB free on the device besides the restored media
                                if (sdcardSize > restorelistSdSize + restorelistExtSize + 500 * 1024 * 1024)
                                {
                                	// Idle media items are queued as Waiting, the buttons are
                                	// dimmed and the process starts if none runs. Example: 1 GB SD
                                	// plus 0.5 GB external media needs more than 2 GB free on the
                                	// device.
                                	mBackupProcessManager.misMediaAllworking = true;
                                	mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service", mContext.getResources().getString(R.string.restore), mContext.getResources().getString(R.string.backup_button_name_restore_all_media));
                                	BackupProcessManager.BackupListGroup g = getBackupListGroup("media");

                                	for (int i = 0; i < g.getListData().size()-1; i++) {
                                		BackupProcessManager.BackupListInfo info = g.getListData().get(i);
                                		LogUtil.d("006 state: "+info.getListState());
                                		if ((info.getListState() != BackupProcessManager.itemstate.Working) && (info.getListState() != BackupProcessManager.itemstate.Waiting) && (info.getListState() != BackupProcessManager.itemstate.Complete)) {
                                			info.setWork(true);
                                			info.setListState(BackupProcessManager.itemstate.Waiting);
                                			int backup = R.string.backup_default_backup_wait;
                                			int restore = R.string.backup_default_restore_wait;
                                			int color = getResources().getColor(R.color.backup_wait_color);
                                			setMediaDescription(info.getType(), backup, restore, color);
                                			setMediaButton(i,false,false);
                                			} 
                                		else {
                                			LogUtil.d(" Media index is : "+i+" :: info.getListState() "+info.getListState());
                                		}
                                	}
                                	setAllButton(false);
                                	setDataButton("media", false);

                                	if (!mBackupProcessManager.isProcessWorking()) {
                                		startBackupRestoreProcess();
                                	}
                                }
                                else
                                {
                                	// The needed size is stored so the no-space dialog can show
                                	// it.
                                	setMinimumDeviceSize(restorelistSdSize + restorelistExtSize + 500* 1024 * 1024);
                                    showNoAvaliableMemoryInfo();
                                }
                            } else if (mListData.getType().equals("app")) {
                            	// The app restore flags make startAppManager treat the work as
                            	// all-working and queue it.
                            	isAppBRbutton = true;
                            	notificationType = "AllAppRestore";
                            	isAppRestore = true;
                            	mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service", mContext.getResources().getString(R.string.restore), mContext.getResources().getString(R.string.backup_button_name_restore_all_app));
                            	List<AppBackupInfo> appBackupList = mAppDataManager.getAppBackupList();
                            	if (appBackupList.size() < 1) {
                            		notipopup(R.string.backup_dialog_title_info, R.string.backup_message_none_restore_app);

                            	} else {
                            		if (checkAvaliableMemory("app", -1)) {
                            			mAppDataManager.allCheckBackupApp(true);
                            			startAppManager();
                            		}

                            	}
                            }
                        }
                    }
                }
            });
			} else {
				// Data, media and app rows: icon, title, action button, retry and cancel buttons,
				// then the row state.
				dataList.setVisibility(View.VISIBLE);
				btnList.setVisibility(View.GONE);

				ImageView icon = (ImageView) convertView.findViewById(R.id.child_icon);

				BackupProcessManager.BackupListInfo info = mListData.get(groupPosition).getListData().get(childPosition);

	            	// The icon is picked by comparing the row title with fixed title strings.
	            	if(!mListData.get(groupPosition).getListData().get(childPosition).getType().equals("button")) {
                    	icon.setVisibility(View.VISIBLE);

	            		if(mListData.get(groupPosition).getListData().get(childPosition).getTitle().equals("\uc8fc\uc18c\ub85d")) {
	            			icon.setBackgroundResource(R.drawable.backup_list_icon_address);
	            		}else if(mListData.get(groupPosition).getListData().get(childPosition).getTitle().equals("\ud1b5\ud654\ubaa9\ub85d")){ 
	            			icon.setBackgroundResource(R.drawable.backup_list_icon_calllist);
	            		}else if(mListData.get(groupPosition).getListData().get(childPosition).getTitle().equals("\uba54\uc2dc\uc9c0")){ 
	            			icon.setBackgroundResource(R.drawable.backup_list_icon_message);
	            		}else if(mListData.get(groupPosition).getListData().get(childPosition).getTitle().equals("\uce98\ub9b0\ub354")){ 
	            			icon.setBackgroundResource(R.drawable.backup_list_icon_calendar);
	            		}else if(mListData.get(groupPosition).getListData().get(childPosition).getTitle().equals("\uc6f9\ubd81\ub9c8\ud06c")){ 
	            			icon.setBackgroundResource(R.drawable.backup_list_icon_bookmark);
	            		}else if(mListData.get(groupPosition).getListData().get(childPosition).getTitle().equals("\uc0ac\uc9c4")){
	            			icon.setBackgroundResource(R.drawable.backup_list_icon_photo);
	            		}else if(mListData.get(groupPosition).getListData().get(childPosition).getTitle().equals("\ub3d9\uc601\uc0c1")){ 
	            			icon.setBackgroundResource(R.drawable.backup_list_icon_video);
	            		}else if(mListData.get(groupPosition).getListData().get(childPosition).getTitle().equals("\uc74c\uc545")){   
	            			icon.setBackgroundResource(R.drawable.backup_list_icon_music);
	            		}else if(mListData.get(groupPosition).getListData().get(childPosition).getTitle().equals("\ub0b4 \uc571")){ 
	            			icon.setBackgroundResource(R.drawable.backup_list_icon_myapp);
	            		}
	            	}

	            	TextView title = (TextView) convertView.findViewById(R.id.listItem_title);
	            	if (title != null) {
	            		title.setText(mListData.get(groupPosition).getListData().get(childPosition).getTitle());
	            	}
	            	
	            	Button btn = (Button) convertView.findViewById(R.id.listItem_btn);
	            	ImageView moreView = (ImageView) convertView.findViewById(R.id.listItem_more);
	            	if (btn != null && moreView != null) {
	            		if (mType == 0) {
	            			btn.setText(mContext.getString(R.string.backup_button_name_backup));
	            		} else if (mType == 1) {
	            			btn.setText(mContext.getString(R.string.backup_button_name_restore));
	            		}

	            		// The action button's tag is the child position, which the data and media
	            		// listeners read as pos.
	            		btn.setTag(childPosition);

	            		if (type.equals("data")) {
	            			// Unsupported data rows keep a dimmed, disabled button and no
	            			// listener.
	            			if (info.isSupported()) {
                                btn.setOnClickListener(mDataBackupListener);

	            				btn.setVisibility(View.VISIBLE);
	            				moreView.setVisibility(View.GONE);
	            			} else {
	            				btn.setTextColor(getResources().getColor(R.color.list_btn_dim));
	            				btn.setEnabled(false);
	            			}
	            		} else if (type.equals("media")) {
	            			if (info.isSupported()) {
                                btn.setOnClickListener(mMediaBackupListener);

	            				btn.setVisibility(View.VISIBLE);
	            				moreView.setVisibility(View.GONE);
	            			
		            			// Media buttons are also disabled by the backup or restore disable
		            			// flags that allMediaBackupRestoreCheck sets.
		            			if (info.isBDisable() && mType == 0) {
		            				btn.setTextColor(getResources().getColor(R.color.list_btn_dim));
		            				btn.setEnabled(false);
		            			} else {
		            				if (info.isRDisable() && mType == 1) {
		            					btn.setTextColor(getResources().getColor(R.color.list_btn_dim));
		            					btn.setEnabled(false);
		            				}
		            			}	            			
	            			} else {
	            				btn.setTextColor(getResources().getColor(R.color.list_btn_dim));
	            				btn.setEnabled(false);
	            			}
	            		} else if (type.equals("app")) {
	            			// App rows have no action button; the more arrow shows instead and the
	            			// row click opens the app flow.
	            			btn.setVisibility(View.GONE);
	            			moreView.setVisibility(View.VISIBLE);
	            		} 
	            	}
	 
	            	
	            	// tag encodes group and child position
	            	int tag = (groupPosition * 10) + childPosition;

                    // Retry and cancel share the group × 10 + child tag that mBackupRetryListener
                    // and mBackupCancelListener decode.
                    Button refreshBtn = (Button) convertView.findViewById(R.id.listItem_refresh_btn);
	            	refreshBtn.setTag(tag);
	            	refreshBtn.setOnClickListener(mBackupRetryListener);

	            	Button deleteBtn = (Button) convertView.findViewById(R.id.listItem_delete_btn);
	            	deleteBtn.setTag(tag);
	            	deleteBtn.setOnClickListener(mBackupCancelListener);
	            	// Finally the row is drawn from the item's current state, so a recycled view
	            	// shows up-to-date progress.
	            	setChildViewInfo(convertView, mListData.get(groupPosition).getListData().get(childPosition));
		}
		
		return convertView;
	}

		/* 그룹 쪽: 그룹 행은 다른 화면과 같은 list_backup_main_group (group_name, group_arrow) */
		@Override
		public int getGroupCount() {
			// One group per entry of the manager's list; children include each group's trailing
			// button row.
			return mListData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mListData.get(groupPosition).getListData().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mListData.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// 자식과 같이 모든 id 는 0, hasStableIds 는 false
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Group views are inflated once and refilled on every call.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_backup_main_group, parent, false);
			}

			// 그룹 이름 (크기를 계산중이면 "계산중" 표시)
			setGroupViewInfo(convertView, mListData.get(groupPosition));
			// The arrow follows the expanded state on every redraw.
			changeExpandedState(groupPosition, convertView, isExpanded);

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children cannot be selected; clicks are handled by the row buttons and the child
			// click listener.
			return false;
		}

		@Override
		public void changeExpandedState(int groupPosition, View convertView, boolean isExpanded) {
			// Up arrow when expanded, down arrow when collapsed.
			ImageView arrowUP = (ImageView) convertView.findViewById(R.id.group_arrow);
			if (isExpanded)
				arrowUP.setImageResource(R.drawable.common_bar_title_up);
			else
				arrowUP.setImageResource(R.drawable.common_bar_title_down);
		}

		@Override
		public void changeChildShowState(int groupPosition, int childPosition, View convertView, boolean isShow) {

		}

		/**
		 * type 이 같은 그룹의 위치. 없으면 BackupProcessManager.getListGroupIndex 처럼 0.
		 */
		public int getGroupIndexFromType(String type) {
			// Linear search by group type; returns 0 when no group matches.
			for (int i = 0; i < mListData.size(); i++) {
				if (mListData.get(i).getType().equals(type)) {
					return i;
				}
			}
			return 0;
		}

	}
}
