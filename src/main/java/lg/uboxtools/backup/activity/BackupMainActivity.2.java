package lg.uboxtools.backup.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.View;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import lg.uboxtools.R;
import lg.uboxtools.backup.common.PreventDoubleClick;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.BackupPreferences;
import lg.uboxtools.backup.data.BackupProcessManager;
import lg.uboxtools.backup.data.info.AppBackupInfo;
import lg.uboxtools.backup.data.process.DeviceInfoProcessManager;
import lg.uboxtools.backup.dialog.BackupDialog;
import lg.uboxtools.backup.network.BackupServerManager;
import lg.uboxtools.backup.network.UBoxServerManager;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class BackupMainActivity extends BackupActivity {

    public static int mBackupRestoreType;

    public static Context appContext;

    private ArrayList<String> mFailList;

    private static Context mContext;
    private BackupPreferences mPreferences;

    private UBoxServerManager mUBoxServerManager;
    private BackupServerManager mBackupServerManager;
    private BackupMainHandler mBackupHandler;

    private long mStartTime;
    private int mPhotoCount;
    private int mVideoCount;
    private int mMusicCount;
    private long mPhotoUsage;
    private long mVideoUsage;
    private long mMusicUsage;
    private long mPhotoLastDate;
    private long mVideoLastDate;
    private long mMusicLastDate;

    /**
     * Items are matched with equals; -1 means the item is not in the work list.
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
        // A null state leaves the view unchanged, and so do codes not listed, such as 204. The
        // progress codes 201, 202 and 205 draw with a maximum of 100 and a position of 0.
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

    private int mType;
    private boolean mAgainBackupGuide;
    private boolean mAgainRestoreGuide;
    public IntentFilter mIntentFilter;

    private boolean isChangedDefaultSms;
    private int nDefaultSmsPopupCount;

    private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;

    protected PreventDoubleClick mPreventDuplicationPopup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.d("BackupMainActivity onCreate");

        mContext = this;
        mStartTime = System.currentTimeMillis();
        nDefaultSmsPopupCount = 0;

        mPreventDuplicationPopup = new PreventDoubleClick(10000);    // 10 seconds

        LogUtil.d("########## mSettingManager.isGetServerData() : " + mSettingManager.isGetServerData());
        // finish() does not end onCreate, so the code below still runs after this redirect. That
        // is why the coaching guides check isGetServerData again.
        if (!mSettingManager.isGetServerData()) {
            Intent i = new Intent(this, BackupHomeActivity.class);
            i.putExtra("EXTRA_UTILITY_IMORYID", mSettingManager.getImoryID());
            i.putExtra("IS_DECODE_IMORY_ID", true);
            // CLEAR_TOP with SINGLE_TOP reuses a home screen already on the back stack instead of
            // stacking a new one.
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }

        // 0 means backup; any other value gets the restore analytics screen, but only 1 gets the
        // restore coaching guide.
        mType = getIntent().getIntExtra("backup_type", 0);
        LogUtil.d("################ type : " + mType);
        // This is kept in a static so other screens can read the current mode.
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
        // and then passed on. The handler is set process-wide, not just for this screen.
        mUncaughtExceptionHandler = new ExceptionReporter(mEasyTrackerManager.getEasyTracker(),
                GAServiceManager.getInstance(), Thread.getDefaultUncaughtExceptionHandler(), this);
        Thread.setDefaultUncaughtExceptionHandler(mUncaughtExceptionHandler);

        mUBoxServerManager = new UBoxServerManager(this);
        mBackupServerManager = new BackupServerManager(this);
        mBackupHandler = new BackupMainHandler();

        // The handler registered here is cleared in onDestroy so the process manager stops posting
        // to this screen.
        mBackupProcessManager.setHandler(mBackupHandler, true);

        appContext = getApplicationContext();
        BackupAppBackupActivity.isAllBackupCheck = false;

        mPreferences = new BackupPreferences(mContext);

        // -1 is the fallback when nothing is stored yet for a media type.
        mPhotoCount = mPreferences.getValue("PhotoCount", -1);
        mPhotoUsage = mPreferences.getValueLong("PhotoUsage", -1);
        mPhotoLastDate = mPreferences.getValueLong("PhotoDate", -1);

        mVideoCount = mPreferences.getValue("VideoCount", -1);
        mVideoUsage = mPreferences.getValueLong("VideoUsage", -1);
        mVideoLastDate = mPreferences.getValueLong("VideoDate", -1);

        mMusicCount = mPreferences.getValue("MusicCount", -1);
        mMusicUsage = mPreferences.getValueLong("MusicUsage", -1);
        mMusicLastDate = mPreferences.getValueLong("MusicDate", -1);

        // The shared static flags are cleared only when no backup or restore is running, so
        // reopening this screen during a transfer keeps the running job's state.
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

        initUI();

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

        // The default SMS role and ACTION_CHANGE_DEFAULT exist only from KitKat, so all SMS role
        // handling is skipped below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            IntentFilter mIntentFilter = new IntentFilter(DeviceInfoProcessManager.ACTION_DEFUALT_SMS_POPUP);
            // onDestroy unregisters the receiver only when this flag is set, so the flag must
            // follow every registration.
            registerReceiver(mDefulatSMSReceiver, mIntentFilter);
            isRegisteredDefailtSms = true;

            String defaultSmsApp = Utils.getDafaultSmsApp(mContext);

            LogUtil.d("BackupMainActivity defaultSmsApp : " + defaultSmsApp);
            LogUtil.d("BackupMainActivity mContext.getPackageName() : " + mContext.getPackageName());
            LogUtil.d("BackupMainActivity DeviceInfoProcessManager.isDefaultSMSPopupShow : "
                    + DeviceInfoProcessManager.isDefaultSMSPopupShow);
            LogUtil.d("BackupMainActivity DeviceInfoProcessManager.beforeDefaultSmsApp : "
                    + DeviceInfoProcessManager.beforeDefaultSmsApp);

            // This records whether this app held the default SMS role at creation; onDestroy uses
            // it to decide whether to give the role away.
            if ((defaultSmsApp != null) && defaultSmsApp.equals(getPackageName())) {
                isChangedDefaultSms = true;
            } else {
                isChangedDefaultSms = false;
            }

            // The default SMS role is swapped only while the SMS popup flow is active. If this app
            // holds the role, it goes back to beforeDefaultSmsApp; if the earlier app holds it,
            // this app asks for it.
            if ((defaultSmsApp != null) && defaultSmsApp.equals(mContext.getPackageName())
                    && DeviceInfoProcessManager.isDefaultSMSPopupShow) {
                setDafaultSmsApp(DeviceInfoProcessManager.beforeDefaultSmsApp);
            } else if ((defaultSmsApp != null)
                    && defaultSmsApp.equals(DeviceInfoProcessManager.beforeDefaultSmsApp)
                    && DeviceInfoProcessManager.isDefaultSMSPopupShow) {
                setDafaultSmsApp(mContext.getPackageName());
            }
        }

        // Any app working state other than Working, Waiting, Canceled, None or Complete is reset
        // to None here, so later code only ever sees one of those five values.
        if ((mBackupProcessManager.mAppWorkingState != BackupProcessManager.itemstate.Working)
                && (mBackupProcessManager.mAppWorkingState != BackupProcessManager.itemstate.Waiting)
                && (mBackupProcessManager.mAppWorkingState != BackupProcessManager.itemstate.Canceled)
                && (mBackupProcessManager.mAppWorkingState != BackupProcessManager.itemstate.None)
                && (mBackupProcessManager.mAppWorkingState != BackupProcessManager.itemstate.Complete)) {
            mBackupProcessManager.mAppWorkingState = BackupProcessManager.itemstate.None;
        }
    }

    private boolean isRegisteredDefailtSms;
    private String mChangeSmsPackgeName;

    private BroadcastReceiver mDefulatSMSReceiver;

    private void showChangeDefaultSmsWarningPopup(String packgeName) {
        LogUtil.d("showChangeDefaultSmsWarningPopup");

        // The package name is kept in a field because the dialog listener reads it later, when a
        // button is pressed.
        mChangeSmsPackgeName = packgeName;
        BackupDialog dialog = BackupDialog.createMessageDialog(mContext,
                getString(R.string.backup_dialog_title_restore_info),
                getString(R.string.restore_dialog_change_default_sms_warning_all), 1, null,
                0, false, BackupDialog.DialogButtonType.RestoreCancelType);

        dialog.setOnDialogBackPressed(new BackupDialog.OnDialogBackPressed() {
            @Override
            public void onBackPressed() {
                // Backing out of the dialog is recorded the same way as pressing cancel.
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

    public void setDafaultSmsApp(String packageName) {
        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
        // The system shows its own confirmation for the role change; the answer comes back through
        // onActivityResult with request code 123.
        startActivityForResult(intent, 123);
    }

    private void startCoachingGuide() {
        Intent i = new Intent();
        i.putExtra("TYPE", mType);
        // The intent is explicit, by package and class name; TYPE carries mType so the guide
        // matches backup or restore.
        i.setClassName("lg.uboxtools",
                "lg.uboxtools.backup.activity.BackupRestoreCoachingActivity");
        startActivity(i);
    }

    @Override
    protected void onDestroy() {
        LogUtil.d("BackupMainActivity onDestroy");
        mBackupProcessManager.setHandler(null, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (isChangedDefaultSms && !DeviceInfoProcessManager.isRestoreingMsg) {
                // The role is handed to the stock messaging package only when no message restore
                // is running.
                setDafaultSmsApp("com.android.mms");
            }

            if (isRegisteredDefailtSms) {
                unregisterReceiver(mDefulatSMSReceiver);
                isRegisteredDefailtSms = false;
            }
        }

        // Cleanup runs before the superclass teardown.
        super.onDestroy();
    }
}
