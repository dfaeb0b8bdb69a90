package lg.uboxtools.backup.activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import com.valdafen.BRService.Util.BRSUtil;

import lg.uboxtools.R;
import lg.uboxtools.backup.common.PreventDoubleClick;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.BackupPreferences;
import lg.uboxtools.backup.data.BackupProcessManager;
import lg.uboxtools.backup.data.info.AppBackupInfo;
import lg.uboxtools.backup.data.process.DeviceInfoProcessManager;
import lg.uboxtools.backup.dialog.BackupDialog;
import lg.uboxtools.docviewer.ui.dialog.LoadingDialog;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class BackupMainActivity extends BackupActivity {

  static boolean isCallgetCloudFileListM = false;

  private static boolean mClickNetworkConnectionError = false;
  private static Context mContext;
  private int mType;
  private int mWindowFocusChangedCount = 0;
  private long mStartTime;
  private long mEndTime;

  private BackupMainHandler mBackupHandler;

  private LoadingDialog mNetworkLoadingBar;
  BackupDialog mMobileDisconnectedDataDialog;
  BackupDialog mWiFiDisconnectedDataDialog;
  BackupDialog mMobileDisconnectedDialog;
  BackupDialog mWiFiDisconnectedDialog;
  private BackupDialog mStartBackupRestoreNetworkDialog;

  private BackupPreferences mPreferences;
  private int mPhotoCount, mVideoCount, mMusicCount;
  private long mPhotoUsage, mVideoUsage, mMusicUsage;
  private long mPhotoLastDate, mVideoLastDate, mMusicLastDate;

  private boolean isChangedDefaultSms;
  private int nDefaultSmsPopupCount = 0;

  public static int mBackupRestoreType;
  private int mDataSupportedCount;
  private boolean isAppBRbutton;
  public boolean needscan = false;
  public boolean message_all_work_complete = false;

  protected PreventDoubleClick mPreventDuplicationPopup;

  private BroadcastReceiver mBatteryInfoReceiver;

  @Override
  protected void onResume() {
    LogUtil.d("BackupMainActivity onResume");

    int groupIndex;
    int childIndex;
    String uri;
    String type = null;

    groupIndex = mSettingManager.getGroupInfo();
    childIndex = mSettingManager.getChildInfo();
    uri = mSettingManager.getUri();
    LogUtil.i("@@@@ DisConnectType : " + mSettingManager.getDisConnectType());
    LogUtil.i("@@@@ groupIndex : " + groupIndex);
    LogUtil.i("@@@@ childIndex : " + childIndex);
    LogUtil.i("@@@@ URI : " + mSettingManager.getUri());
    LogUtil.i("@@@@ Processing : " + mBackupProcessManager.isProcessWorking());

    // A default SMS app can only be chosen on API 19 and above.
    if( Build.VERSION.SDK_INT >= 19) {
      if(isChangedDefaultSms && !DeviceInfoProcessManager.isRestoreingMsg && mPreventDuplicationPopup != null && !mPreventDuplicationPopup.isDoubleClick() ) {
        // The default SMS app prompt is shown at most twice per activity instance. It is skipped
        // while messages are being restored or a popup was just raised.
        if (nDefaultSmsPopupCount < 2) {
          nDefaultSmsPopupCount++;
          setDafaultSmsApp("com.android.mms");
        }
      }
    }

    // Disconnect type 0 always uses the mobile dialogs. Type 1 picks mobile for phone type 0 and
    // Wi-Fi otherwise. A running item gets its own dialog. With nothing running, only backup
    // (mType 0) shows the data-level dialog.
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
    // These per-visit flags are cleared on every resume before the buttons are rebuilt.
    mClickNetworkConnectionError = false;
    mDataSupportedCount = mBackupProcessManager.getDataSupportedCount(mType);

    isAppBRbutton = false;
    needscan = false;
    message_all_work_complete = false;

    setUIDataInfo();

    mBackupProcessManager.setHandler(mBackupHandler, true);

    refreshbutton();

    // onPause releases this dialog, so it is recreated here when needed.
    if (mNetworkLoadingBar == null) {
      mNetworkLoadingBar = new LoadingDialog(this, false);
    }

    if (isCallgetCloudFileListM) {
      mNetworkLoadingBar.show();
    }

    // Backup shows the cloud box space. Restore shows internal storage, where used space is total
    // minus available. For example, 32000 total and 12000 available shows 20000 used.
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
      LogUtil.d("isApkInstallComplete : " + mBackupProcessManager.isApkInstallComplete());
      // A completed install flag is consumed here. Otherwise the resume means the install did not
      // finish, so the app is marked cancelled. If it is idle, the restore moves on to the next
      // app.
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

    // The pending photo totals are added onto the local ones and then zeroed, so a later resume
    // cannot add them twice; the last date keeps the larger value and is not reset. For example,
    // 10 local plus 3 pending gives 13 saved, and the pending count goes back to 0.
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

    // The needCloudlist flag is left as it is here, so each resume while it is set asks for the
    // list again. mainClistact wins when both it and appClistact are set.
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

    // needNextNoExist takes precedence. If both flags are set, needAllComplete stays true and is
    // handled on a later resume.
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
    // This receiver is registered on every resume and unregistered in onPause, so the two calls
    // stay paired.
    registerReceiver(mBatteryInfoReceiver, mIntentFilter);

    mSettingManager.setAgreementApp(true);

    mAppDataManager.getUPlusStoreApp();

    super.onResume();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    mEndTime = System.currentTimeMillis();
    // The page load time is reported only on the first focus change of this instance. mEndTime is
    // still refreshed on every change.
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
   * This value is static, so it is shared by every instance of the activity.
   */
  public static int getType() {
    return mBackupRestoreType;
  }

  public static boolean getClickNetworkConnectionError() {
    return mClickNetworkConnectionError;
  }

  private void refreshbutton() {
    BackupProcessManager.BackupListGroup mgroup = null;
    // On an unsupported device, the data button is always disabled. The app button is disabled too
    // while a process runs after an app cancel.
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
      // The last entry of the media group is taken as the video item. When it is unsupported, the
      // media button starts disabled.
      video = getBackupListInfo("media", mgroup.getListData().size() - 1);
    }

    if (mBackupProcessManager.isAllWorking() || mBackupProcessManager.misMediaAllworking
        || (video != null && !video.isSupported())) {
      setDataButton("media", false);

      for (int a = 0; a < mgroup.getListData().size(); a++) {
        BackupProcessManager.BackupListInfo item = (BackupProcessManager.BackupListInfo) mgroup.getListData().get(a);

        // The "button" entry ends the data items, so the scan stops there.
        if (item.getTitle().equals("button"))
          break;

        LogUtil.e(item.getTitle() + " ===> "
            + item.getListState());
        // Any idle or cancelled media item is enough to re-enable the media button.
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

    if (mBackupProcessManager.isAllWorking()
        || mBackupProcessManager.misAppsAllworking
        || mBackupProcessManager.mAppWorkingState == BackupProcessManager.itemstate.Working
        || mBackupProcessManager.mAppWorkingState == BackupProcessManager.itemstate.Waiting
        || mBackupProcessManager.mAppWorkingState == BackupProcessManager.itemstate.Canceled) {


      // After a cancel, the app button comes back only once no process is still running.
      if (mBackupProcessManager.mAppWorkingState == BackupProcessManager.itemstate.Canceled
          && !mBackupProcessManager.isProcessWorking())
        setDataButton("app", true);
      else
        setDataButton("app", false);
    } else
      setDataButton("app", true);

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
    // Dialogs that are not showing keep their reference. Only visible ones are dismissed and
    // released.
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
    if (mBatteryInfoReceiver != null) {
      unregisterReceiver(mBatteryInfoReceiver);
    }
    super.onPause();
  }

  public static void callBackupList() {
    LogUtil.d("##############[callBackupList] mMediaWorkingState : " + BackupProcessManager.mMediaWorkingState);
    // The list request is posted with a 3000 ms delay, not run at once.
    mCallBackupListHandler.sendEmptyMessageDelayed(0, 3000);
  }
}
