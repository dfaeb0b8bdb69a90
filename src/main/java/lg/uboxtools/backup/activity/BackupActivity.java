/*
 * Base activity for the backup screens. onCreate picks the layout and title image from the runtime
 * subclass name and the screen size, gets the shared manager singletons, registers the login
 * listener and asks for missing runtime permissions. The listener turns session broadcasts into an
 * mUboxStatus value and shows a non-cancelable dialog. Either dialog button tears down the backup
 * process and returns to BackupHomeActivity. The static mContext and the listener are set again in
 * onResume, so callbacks act on the most recently resumed screen.
 */
package lg.uboxtools.backup.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.net.URLDecoder;
import java.util.ArrayList;

import lg.uboxtools.R;
import lg.uboxtools.backup.common.PreventDoubleClick;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.AppDataManager;
import lg.uboxtools.backup.data.BackupProcessManager;
import lg.uboxtools.backup.data.BackupSettingManager;
import lg.uboxtools.backup.data.DeviceDataManager;
import lg.uboxtools.backup.data.EasyTrackerManager;
import lg.uboxtools.backup.data.MediaDataManager;
import lg.uboxtools.backup.dialog.BackupDialog;
import lg.uboxtools.common.CommonUtils;
import lg.uboxtools.common.UBoxToolsCommon;
import lg.uboxtools.common.UBoxToolsLoginEventListener;
import lg.uboxtools.common.UBoxToolsLoginReceiver;
import lg.uboxtools.docviewer.ui.dialog.LoadingDialog;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class BackupActivity extends Activity {
	/**
	 * Static and shared by every subclass; it is overwritten in onCreate and onResume, and the
	 * listener reads it for preferences and broadcasts.
	 */
	private static Context mContext = null;
	protected static BackupProcessManager mBackupProcessManager;
	protected static int mPosition = 0;

	/**
	 * Pixel sizes that must match Utils.getDisplayHeight and getDisplayWidth exactly to select a
	 * size-specific home layout.
	 */
	private final int OPIMUSVU_SERISE_HEIGHT = 1024;
	private final int OPIMUSVU_SERISE_WIDTH = 768;

	private final int OPIMUSVU3_SERISE_HEIGHT = 1280;
	private final int OPIMUSVU3_SERISE_WIDTH = 960;

	private final int GALAXY_NOTE1_HEIGHT = 1280;
	private final int GALAXY_NOTE1_WIDTH = 800;

	
	/**
	 * Status codes that showLogoutDlg maps to a dialog message; NONE falls through to the logout
	 * message.
	 */
	protected final int UBOX_STATUS_NONE = 0;
	protected final int UBOX_STATUS_LOGOUT = 1;
	protected final int UBOX_STATUS_LOGIN = 2;
	protected final int UBOX_STATUS_USERID_CHANGE = 3;
	protected final int UBOX_STATUS_SESSION_EXPIRE = 4;
	
	/**
	 * Request code used by checkPermission and matched in onRequestPermissionsResult.
	 */
	private final int UBOXTOOLS_PERMISSION_REQUEST = 1019;
	
	protected AppDataManager mAppDataManager;
	protected MediaDataManager mMediaDataManager;
	protected DeviceDataManager mDeviceDataManager;
	protected BackupSettingManager mSettingManager;
	private Dialog mProgressDialog;
	private LoadingDialog mLoadingDialog;
	protected EasyTrackerManager mEasyTrackerManager;
	protected PreventDoubleClick mPreventDoubleClick;

	BackupDialog mLogOutDialog = null;

	/**
	 * Becomes true only if the Wi-Fi settings screen was launched without an exception.
	 */
	protected boolean isStartWiFiSetting = false;
	/**
	 * Becomes true once a session reply with status 0 arrives; after that, mCloseHandler no longer
	 * shows the dialog.
	 */
	private boolean isReplySessionInfo = false;
	
	protected int mUboxStatus = UBOX_STATUS_NONE;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext  = this;
		
		mUboxStatus = UBOX_STATUS_NONE;
		
		mDeviceDataManager = DeviceDataManager.getInstance();
		mAppDataManager = AppDataManager.getInstance(this);
		mMediaDataManager = MediaDataManager.getInstance();
		mBackupProcessManager = BackupProcessManager.getInstance(this);
		mSettingManager = BackupSettingManager.getInstance(this);
		
		// Registered here and again in onResume.
		UBoxToolsLoginReceiver.setListener(mListener);
		
		
	    mEasyTrackerManager = EasyTrackerManager.getInstance(this);
	    mPreventDoubleClick = new PreventDoubleClick();
		
		// getClass returns the runtime subclass, so this one onCreate serves every screen; a class
		// with no matching branch gets no content view from this method.
		String className = getClass().getName();
		if (className.equals(BackupHomeActivity.class.getName())) {
			
			// For example, a 1024 by 768 screen gets backup_home_1024x768, and any size that
			// matches none of the three pairs gets backup_home.
			if (Utils.getDisplayHeight(getApplicationContext()) == this.OPIMUSVU_SERISE_HEIGHT
					&& Utils.getDisplayWidth(getApplicationContext()) == this.OPIMUSVU_SERISE_WIDTH) {
					setContentView(R.layout.backup_home_1024x768);

			} else if (Utils
					.getDisplayHeight(getApplicationContext()) == this.OPIMUSVU3_SERISE_HEIGHT
					&& Utils.getDisplayWidth(getApplicationContext()) == this.OPIMUSVU3_SERISE_WIDTH) {
				setContentView(R.layout.backup_home_1280x960);
			} else if (Utils
					.getDisplayHeight(getApplicationContext()) == this.GALAXY_NOTE1_HEIGHT
					&& Utils.getDisplayWidth(getApplicationContext()) == this.GALAXY_NOTE1_WIDTH) {
				setContentView(R.layout.backup_home_1280x800);
			} else {
				setContentView(R.layout.backup_home);
			}
		} else if (className.equals(BackupMainActivity.class.getName())) {
			setContentView(R.layout.backup_main);
		} else if (className.equals(BackupSettingActivity.class.getName())) {
			setContentView(R.layout.backup_setting_listview);
		} else if (className.equals(BackupDataDeleteActivity.class.getName())) {
			setContentView(R.layout.backup_expandablelistview);
		}else if (className.equals(BackupDataSelectActivity.class.getName())) {
			setContentView(R.layout.backup_expandablelistview);
		} else if (className.equals(BackupAppBackupActivity.class.getName())) {
			setContentView(R.layout.backup_app_backup);
		} else if (className.equals(BackupAppRestoreActivity.class.getName())) {
			setContentView(R.layout.backup_app_restore);
		} else if (className.equals(BackupAppManagerActivity.class.getName())) {
			setContentView(R.layout.backup_app_manager);
		} else if (className.equals(BackupManagerActivity.class.getName())) {
			setContentView(R.layout.backup_listview);
		} else if (className.equals(BackupInfoActivity.class.getName())) {
			setContentView(R.layout.backup_webview);
		} else if (className.equals(BackupSupportActivity.class.getName())) {
			setContentView(R.layout.backup_support);
		}
		
		// Some layouts have no title image, so a null result is skipped.
		ImageView title = (ImageView) findViewById(R.id.backup_title_image);
		if (title != null) {
			if (className.equals(BackupHomeActivity.class.getName()))
				title.setImageResource(R.drawable.title_smartphone_backup);
			else if (className.equals(BackupManagerActivity.class.getName()))
				title.setImageResource(R.drawable.title_data_select);
			else if (className.equals(BackupAppBackupActivity.class.getName()))
				title.setImageResource(R.drawable.title_app_backup);
			else if (className.equals(BackupCompleteActivity.class.getName()))
				title.setImageResource(R.drawable.title_restore_complete);
			else if (className.equals(BackupSettingActivity.class.getName()))
				title.setImageResource(R.drawable.title_daily_backup_setting);
			else if (className.equals(BackupDataSelectActivity.class.getName()))
				title.setImageResource(R.drawable.title_restore_data_select);
			else if (className.equals(BackupSupportActivity.class.getName()))
				title.setImageResource(R.drawable.title_device_info);
			else if (className.equals(BackupInfoActivity.class.getName()))
				title.setImageResource(R.drawable.title_backup_guide);
		}
		// Android M Permission check
		checkPermission();
	}

	/**
	 * Does nothing if the current layout has no home button; a click leads to startHomeActivity.
	 */
	public void showHomeButton() {
		ImageButton settingButton = (ImageButton) findViewById(R.id.backup_title_btn_home);
		if (settingButton != null) {

			settingButton.setVisibility(View.VISIBLE);
			findViewById(R.id.backup_title_btn_home_text).setVisibility(View.VISIBLE);
			settingButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startHomeActivity();
				}
			});
		}
	}
	
	
	/**
	 * A new dialog is created only when none is visible, so repeated calls do not stack dialogs.
	 */
	public void showLoading(String title, String msg) {
        if(mLoadingDialog == null || !mLoadingDialog.isShowing()) {
            mLoadingDialog = new LoadingDialog(this, false);
            mLoadingDialog.show();
        }
    }
	
	
	public void hideLoading() {
        // Clearing the reference makes the next showLoading build a fresh dialog.
        if(mLoadingDialog != null) {	
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }
   
	/**
	 * A failed launch is only logged and leaves the flag unchanged.
	 */
	protected void startWiFiSetting() {
		try {
			startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
			isStartWiFiSetting = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the companion app's entry activity; if that package is missing, getPackageInfo throws,
	 * and the catch block offers to open its store page.
	 */
	protected void startHomeActivity() {
		try {
			mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service", "\uc2a4\ub9c8\ud2b8\ud3f0 Home", "U+Box \ud648 \ubc84\ud2bc");
            
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			
			PackageInfo pInfo = getPackageManager().getPackageInfo("lg.uplusbox", 0);
			// Stays 0 if no package info comes back, which selects the older entry class.
			int versionCode = 0;
			
			if(pInfo != null) {
				versionCode = pInfo.versionCode;
			}
			
			String pakageClassName;
			// The entry class path depends on the installed version: for example, versionCode 1000
			// picks the controller class and 999 picks the older one.
			if(versionCode >= 1000) {
				pakageClassName = "lg.uplusbox.controller.DummyEntryActivity";
			}
			else {
				pakageClassName = "lg.uplusbox.DummyEntryActivity";
			}
			ComponentName cn = new ComponentName("lg.uplusbox", pakageClassName);
			intent.setComponent(cn);
			intent.putExtra("HOME", true);
			intent.putExtra("EXTRA_ENTRY_CHECK_LOCK", false);
			startActivity(intent);
			// Reached only if startActivity did not throw, so this screen stays open when the
			// launch fails.
			finish();
		} catch (Exception e) {
			BackupDialog backupMessageDialog = BackupDialog.createMessageDialog(
					this,
					getString(R.string.backup_dialog_title_info),
					getString(R.string.backup_dialog_message_install_ubox),
					1, null, 0, false,
					BackupDialog.DialogButtonType.OKCancelType);
			backupMessageDialog.setDialogListener(new BackupDialog.DialogListener() {
				public void onClick(int pid, int resultCode) {
					// Only the OK button opens the store page; cancel just closes the dialog.
					if (pid == R.string.backup_button_name_ok) { 
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=lg.uplusbox"));
						startActivity(intent);
					}
				}
			});
			backupMessageDialog.show();
		}
	}
	
	protected void showLogoutDlg() {
		// Skipped while the activity is finishing, because a dialog cannot be shown on a closing
		// window.
		if(!isFinishing()) {
			
			 String msg;
			 int msgID;
			 switch (mUboxStatus) {
             
				 case UBOX_STATUS_LOGOUT:
					 msgID = R.string.backup_dialog_message_logout_ubox;
					 break;
				 case UBOX_STATUS_LOGIN:
					 msgID = R.string.backup_dialog_message_change_session;
					 break;
				 case UBOX_STATUS_USERID_CHANGE:
					 msgID = R.string.backup_dialog_message_change_userid;
					 break;
				 case UBOX_STATUS_SESSION_EXPIRE:
					 msgID = R.string.backup_dialog_message_expired_session;
					 break;
	 			 default:
	 				 msgID = R.string.backup_dialog_message_logout_ubox;
	 				 break;
	 		 }
			 
			msg = getResources().getString(msgID);
			
			// Any visible dialog is dismissed before the field is replaced, so at most one logout
			// dialog is open.
			if(mLogOutDialog != null && mLogOutDialog.isShowing()) {
				mLogOutDialog.dismiss();
			}
			
			mLogOutDialog = BackupDialog.createMessageDialog(this,
					getString(R.string.backup_dialog_title_noti),
					msg,
					1, null, 0, false,
					BackupDialog.DialogButtonType.OKCancelType);
			mLogOutDialog.setDialogListener(new BackupDialog.DialogListener() {
				public void onClick(int pid, int resultCode) {
					// Both buttons first release the wake lock, clear the restore-complete list,
					// destroy the process manager and detach its handler. Only then do they go
					// back home.
					Utils.releaseWakeLock();

					if(mBackupProcessManager != null) {
						if (mBackupProcessManager.getRestoreCompleteInfo() != null) {
							mBackupProcessManager.getRestoreCompleteInfo().removeAllListData();
						}
						mBackupProcessManager.destroy();
						mBackupProcessManager.setHandler(null, false);
					}
					
					
					// FLAG_ACTIVITY_CLEAR_TOP returns to the existing home instance. The extra,
					// EXIT_HOME for OK and EXIT for cancel, tells it which button was chosen.
					if (pid == R.string.backup_button_name_ok) { 
						Intent intent = new Intent(getApplicationContext(), BackupHomeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("EXIT_HOME", true);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getApplicationContext(), BackupHomeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("EXIT", true);
						startActivity(intent);
					}
				}
			});
			
			// The dialog cannot be dismissed by back or an outside tap, so a button, and with it
			// the cleanup above, is the only way out.
			mLogOutDialog.setCancelable(false);
			mLogOutDialog.setCanceledOnTouchOutside(false);
			mLogOutDialog.show();
		}
	}
	
	
	protected boolean isShowingLogOutDialog() {
		boolean isShowDialog = false;
		if(mLogOutDialog != null && mLogOutDialog.isShowing()) {
			isShowDialog = true;
		}
		
		return isShowDialog;	
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resets the shared context so listener callbacks target this screen once it is resumed.
		mContext = this;
		UBoxToolsLoginReceiver.setListener(mListener);
	}
	
	@Override
    protected void onDestroy() {
		String className = getClass().getName();
		LogUtil.d( "########### BackupActivity [onDestroy] " + className);
		// Dialogs are closed before super.onDestroy so none stays attached to a destroyed window.
		hideLoading();
		if (mLogOutDialog != null && mLogOutDialog.isShowing()) {
			mLogOutDialog.dismiss();
		}
        super.onDestroy();
		
    }
	
	
	/**
	 * nSessionStatus 0 means new session info arrived, 1 takes the retry path, and any other value
	 * is treated as a removed session.
	 */
	private UBoxToolsLoginEventListener mListener = new UBoxToolsLoginEventListener() {
		@Override
		public void retryServerRequest(int nSessionStatus, boolean isDifferentUserID) {
			if (nSessionStatus == 0) { //UBOX_STATUS_LOGIN Case And UBOX_STATUS_USERID_CHANGE
				String mSessionType = CommonUtils.getSessionType(mContext);
				String mSessionID = CommonUtils.getSessionID(mContext);
				String mUserID = CommonUtils.getUserID(mContext);
				String mImoryID = CommonUtils.getMyImoryId(mContext);
				// The stored id is URL-encoded; it is decoded only when present.
				if(mImoryID != null) {
					mImoryID = URLDecoder.decode(mImoryID);
				}
				
				isReplySessionInfo = true;
				
				// Clearing the retry flag means the next status 1 event tries a login broadcast
				// again before declaring the session expired.
				Utils.setRetrySession(false);
				
				if(isDifferentUserID) {
					// The first user change sets the status and shows the dialog; repeated change
					// events only show it again if it is not already visible.
					if(mUboxStatus != UBOX_STATUS_USERID_CHANGE) {
						mUboxStatus = UBOX_STATUS_USERID_CHANGE;
						showLogoutDlg();
					}
					else {
						if(mLogOutDialog == null || !mLogOutDialog.isShowing()) {
							showLogoutDlg();
						}
					}		
				}else {
					//U+Box로부터 세션 정보를 얻었으나 같을 경우
					
					//앱은 로그인 상태가 되었으므로 설정 정보를 유지하기 위해 나머지 세션 정보들을 세팅해준다.
					mSettingManager.setSessionType(mSessionType);
					mSettingManager.setSessionID(mSessionID);
					mSettingManager.setUserID(mUserID);
					mSettingManager.setImoryID(mImoryID);
					
					
					// Same user: a screen that had logged out moves to LOGIN and shows the dialog,
					// a running media backup restarts with the new session, and otherwise the home
					// screen reloads its list.
					if (mUboxStatus == UBOX_STATUS_LOGOUT) {
						mUboxStatus = UBOX_STATUS_LOGIN;
						showLogoutDlg();
					} else if(mBackupProcessManager.isProcessMediaWorking()) {
						mUboxStatus = UBOX_STATUS_NONE;
						mBackupProcessManager.restartMediaBackup();
					} else {
						mUboxStatus = UBOX_STATUS_NONE;
						// 홈 화면은 새 세션으로 서버 정보를 다시 받는다.
						if (mContext instanceof BackupHomeActivity) {
							BackupHomeActivity.callSupportList();
						}
					}
				}
			}
			else if(nSessionStatus == 1)
			{
				mUboxStatus = UBOX_STATUS_NONE;
				// The first status 1 sets the flag and sends a login broadcast. A second status 1
				// before any status 0 finds the flag set and shows the expired-session dialog.
				if(Utils.getRetrySession()) {
					mUboxStatus = UBOX_STATUS_SESSION_EXPIRE;
					showLogoutDlg();
				} else {
					Utils.setRetrySession(true);
					// While a media backup is running, no login is retried; the expired-session
					// dialog is shown at once.
					if(mBackupProcessManager.isProcessMediaWorking() && mBackupProcessManager.isProcessWorking) {
						mUboxStatus = UBOX_STATUS_SESSION_EXPIRE;
						showLogoutDlg();
					} else {
						UBoxToolsCommon.startLoginSendBroadCast(mContext, 1);
					}
				}
			}
			else { //session_removed
				mUboxStatus = UBOX_STATUS_LOGOUT;
				showLogoutDlg();
			}
		}

		@Override
		public void logOutUboxReuest() {
			
			if (mBackupProcessManager != null) {
				mBackupProcessManager.cancelAllBackupRestore();
			}
			
			if(mSettingManager != null) {
				mSettingManager.setSessionID(null);
				mSettingManager.setSessionType(null);
				mSettingManager.setUserID(null);
			}
			
			if (mBackupProcessManager != null && mBackupProcessManager.isWorkingDataRestore()) {
				mBackupProcessManager.setIsLogOutUbox(true);
			}
			else {
				mUboxStatus = UBOX_STATUS_LOGOUT;
				showLogoutDlg();
			}
		}
	};
	
	protected Handler mCloseHandler = new Handler() {
        public void handleMessage(Message msg) {
        	// Shows the dialog only if no session reply has arrived and a dialog object already
        	// exists but is hidden, so it can only re-show a dialog that was created earlier.
        	if(!isReplySessionInfo && mLogOutDialog != null && !mLogOutDialog.isShowing()) {
				showLogoutDlg();
			}
            
        }
    };
	
    /**
     * Runs only on Android M and later. Every permission in the list that is not yet granted is
     * requested in one call, and nothing is requested when all are granted.
     */
    private void checkPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ArrayList<String> mPermissionList = new ArrayList<String>();
			String[] requestPermissions = new String[]{Manifest.permission.READ_CONTACTS
					, Manifest.permission.WRITE_CONTACTS
					, Manifest.permission.READ_CALENDAR
					, Manifest.permission.WRITE_CALENDAR
					, Manifest.permission.GET_ACCOUNTS
					, Manifest.permission.READ_PHONE_STATE
					, Manifest.permission.READ_CALL_LOG
					, Manifest.permission.WRITE_CALL_LOG
					, Manifest.permission.READ_SMS
					, Manifest.permission.READ_EXTERNAL_STORAGE
					,Manifest.permission.WRITE_EXTERNAL_STORAGE};

			for (int i = 0; i < requestPermissions.length; i++) {
				if (checkSelfPermission(requestPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
					mPermissionList.add(requestPermissions[i]);
				}
			}

			if(mPermissionList != null && mPermissionList.size() > 0) {
				String[] needPermissions = mPermissionList.toArray(new String[mPermissionList.size()]);
				requestPermissions(needPermissions, UBOXTOOLS_PERMISSION_REQUEST);
			}
		}
	}

	@TargetApi(23)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == UBOXTOOLS_PERMISSION_REQUEST) {
			boolean isGrantedPermission = true;
			boolean isshouldShowRequestPermissionRationale = true;
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					isGrantedPermission = false;
					if (!shouldShowRequestPermissionRationale(permissions[i])) {
						isshouldShowRequestPermissionRationale = false;
						break;
					}
				}
			}
			if(!isGrantedPermission) {
				if(!isshouldShowRequestPermissionRationale) {
					Toast.makeText(mContext, R.string.backup_message_should_show_request_permission, Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(mContext, R.string.backup_message_need_permission_granted, Toast.LENGTH_SHORT).show();
				}
				finish();
			}
		}

	}

}
