/*
 * Shows and drives the per-app progress of an app backup (type 0) or restore (type 1) that runs in
 * the shared mBackupProcessManager. onCreate binds AppManagerListAdapter to the shared app work
 * list, registers AppManagerHandler with the process manager and starts the run if nothing is
 * working yet. The handler receives numbered progress, failure, completion and disconnect
 * messages, updates each AppBackupInfo status and redraws the matching row through
 * setProgressView. mPosition, the index of the row being worked on, is shared by the handler, the
 * lifecycle callbacks and the dialogs, and is recomputed from getWorkingBackupInfo. onPause
 * records the installing row and onDestroy sets a flag, and onResume reads both to re-show a
 * pending disconnect dialog, redraw rows and resume a restore after the installer screen closes.
 */
package lg.uboxtools.backup.activity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import lg.uboxtools.R;
import lg.uboxtools.backup.common.CustomBaseAdapter;
import lg.uboxtools.backup.common.CustomListView;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.BackupProcessManager.BackupListGroup;
import lg.uboxtools.backup.data.BackupProcessManager.BackupListInfo;
import lg.uboxtools.backup.data.BackupProcessManager.RestoreComplete;
import lg.uboxtools.backup.data.BackupProcessManager.itemstate;
import lg.uboxtools.backup.data.DeviceDataManager;
import lg.uboxtools.backup.data.DeviceDataManager.DeviceDataBackupGroup;
import lg.uboxtools.backup.data.info.AppBackupInfo;
import lg.uboxtools.backup.data.info.AppBackupInfo.APP_PROCESS_STATUS;
import lg.uboxtools.backup.data.info.DeviceBackupInfo;
import lg.uboxtools.backup.dialog.BackupDialog;
import lg.uboxtools.backup.dialog.BackupDialog.DialogButtonType;
import lg.uboxtools.backup.network.BackupServerManager;
import lg.uboxtools.backup.network.NetworkManager;
import lg.uboxtools.backup.network.ServerManager;
import lg.uboxtools.backup.network.UBoxServerManager;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class BackupAppManagerActivity extends BackupActivity {

	private String TAG = BackupAppManagerActivity.class.getSimpleName();

	private Context mContext;

	/**
	 * Reporter installed as the process-wide default handler in onCreate; onDestroy compares
	 * against it before putting mPreviousExceptionHandler back.
	 */
	private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;
	private Thread.UncaughtExceptionHandler mPreviousExceptionHandler;

	private AppManagerListAdapter mListAdapter;
	private CustomListView mListView = null;
	private Button mButton1;

	/**
	 * 0 means backup and 1 means restore, read from the "backup_type" extra with 0 as default; any
	 * other value leaves most mode-dependent texts and titles unset.
	 */
	private int mType;
	/**
	 * Row index of the app whose install was in progress when the screen paused; message 12 reuses
	 * it instead of searching the list, and it stays -1 until onPause sets it.
	 */
	private int mInstallPosition = -1;

	/**
	 * Percent threshold compared with the battery "level" extra; a level of 19 while discharging
	 * triggers the warning, 20 does not.
	 */
	private final int LOWBATTERYLEVEL = 20;
	/**
	 * MOBILE and WIFI are compared both with the stored disconnect type and with the stored phone
	 * type, so the same 0/1 values must be used by the setting manager.
	 */
	private final int MOBILE = 0;
	private final int WIFI = 1;

	/**
	 * Single slot for the current network dialog; each show method dismisses a visible one before
	 * replacing it, so at most one is up from here.
	 */
	private BackupDialog backupNetworkMessageDialog = null;
	/**
	 * Static so that AppCancelPopupHide can close the all-cancel popup without an instance of this
	 * activity.
	 */
	public static BackupDialog mAppCancelPopup = null;
	private RestoreComplete mRestoreCompleteInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no apps queued there is nothing to show or start, so the screen closes before any
		// view or handler is set up.
		if (mAppDataManager.getAppWorkList().size() < 1) {
			finish();
			return;
		}

		mContext = this;
		mType = getIntent().getIntExtra("backup_type", 0);
		if (mType == 0) {
			mEasyTrackerManager
					.setScreenView(mContext
							.getResources()
							.getString(
									R.string.google_analytics_BackupAppManagerActivity_backup));
		} else if (mType == 1) {
			mEasyTrackerManager
					.setScreenView(mContext
							.getResources()
							.getString(
									R.string.google_analytics_BackupAppManagerActivity_restore));
		}

		// The reporter is given the previous handler so uncaught exceptions are reported and then
		// still passed on to it.
		mPreviousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		mUncaughtExceptionHandler = new ExceptionReporter(
				mEasyTrackerManager.getEasyTracker(),
				GAServiceManager.getInstance(),
				mPreviousExceptionHandler, this);

		Thread.setDefaultUncaughtExceptionHandler(mUncaughtExceptionHandler);

		// Title
		ImageView title = (ImageView) findViewById(R.id.backup_title_image);
		if (title != null) {
			if (mType == 0) {
				title.setImageResource(R.drawable.title_app_backup_manager);
			} else if (mType == 1) {
				title.setImageResource(R.drawable.title_app_manager);
			}
		}

		TextView spaceView = (TextView) findViewById(R.id.app_backup_count);
		// Only at exactly 480 dpi is the count text shrunk; other densities keep the layout size.
		if (Utils.getdpi(this) == 480) {
			spaceView.setTextSize(13.0f);
		}

		// List View
		mListAdapter = new AppManagerListAdapter(this,
				mAppDataManager.getAppWorkList());

		mListView = (CustomListView) findViewById(R.id.backup_list);
		mListView.setListDivider(Utils.getPxFromDip(this, 1.0f),
				Color.parseColor("#cacaca"));

		mListView.setAdapter(mListAdapter);

		RelativeLayout bottomButton = (RelativeLayout) findViewById(R.id.common_bottom_button);
		bottomButton.setVisibility(View.VISIBLE);

		LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.common_button_type_two);
		buttonLayout.setVisibility(View.VISIBLE);

		mButton1 = (Button) findViewById(R.id.common_button_two1);
		mButton1.setText(R.string.backup_button_name_all_cancel);
		mButton1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both bottom buttons clear the static restore flag on BackupMainActivity before
				// acting, so the flag does not survive leaving this screen.
				if (BackupMainActivity.isAppRestore) {
					BackupMainActivity.isAppRestore = false;
				}
				showAllCancelPopup();
			}
		});

		Button button2 = (Button) findViewById(R.id.common_button_two2);
		button2.setText(R.string.backup_button_name_ok);
		button2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (BackupMainActivity.isAppRestore) {
					BackupMainActivity.isAppRestore = false;
				}
				finish();
			}
		});
		// The handler is registered before the run is started so that progress messages from the
		// first app already reach this screen.
		mBackupProcessManager.setHandler(new AppManagerHandler(), false);
		// The "app" entry of the group list is marked as in work so the rest of the process
		// manager counts it as selected.
		int index = mBackupProcessManager.getListGroupIndex("app");
		BackupListInfo info = mBackupProcessManager.getListData().get(index)
				.getBackupInfo("app");
		info.setWork(true);
		// When no run is active this screen starts it from row 0 and sets the app state to Working
		// first; when another group is already running, the app group is only queued as Waiting
		// unless it is already Working, Canceled or Complete.
		if (!mBackupProcessManager.isProcessWorking()) {
			mPosition = 0;
			LogUtil.d("OnCreare Not processWorking  mPosition = 0");
			mBackupProcessManager.mAppWorkingState = itemstate.Working;
			mBackupProcessManager.startBackupRestore(mType);
			mBackupProcessManager.isProcessWorking = true;
		} else if (mBackupProcessManager.mAppWorkingState != itemstate.Working
				&& mBackupProcessManager.mAppWorkingState != itemstate.Canceled
				&& mBackupProcessManager.mAppWorkingState != itemstate.Complete) {
			mBackupProcessManager.mAppWorkingState = itemstate.Waiting;
		}
		mBackupProcessManager.needMediaAllCheck = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so the low-battery check only runs while
		// this screen is in the foreground.
		registerReceiver(this.mBatteryInfoReceiver, new IntentFilter(
				Intent.ACTION_POWER_DISCONNECTED));
		// Group and child indices stored by messages 28 and 30; they are passed back into the
		// retry or cancel calls of the re-shown dialog.
		int groupIndex = mSettingManager.getGroupInfo();
		int childIndex = mSettingManager.getChildInfo();

		// A disconnect recorded while the screen was away is shown again; the dialogs reset the
		// type to -1 on any button, so it is shown only once. A WIFI type on a phone whose type is
		// MOBILE gets the mobile dialog.
		if (mBackupProcessManager.isProcessWorking()) {
			if (mSettingManager.getDisConnectType() == MOBILE) {
				showMobileDisconnectedInfo(groupIndex, childIndex);
			} else if (mSettingManager.getDisConnectType() == WIFI) {
				int phoneType = mSettingManager.getPhoneType();
				if (phoneType == MOBILE) {
					showMobileDisconnectedInfo(groupIndex, childIndex);
				} else {
					showWiFiDisconnectedInfo(groupIndex, childIndex, null);
				}
			}
			LogUtil.i("########## mPositionPercentage: "
					+ mBackupProcessManager.getAppWorkPositionProgress());
			// Replays the last stored progress into the current row, since progress messages
			// handled while paused only changed the stored value when the row view was not
			// available.
			if (mPosition >= 0) {
				View v = mListView.getChildView(mPosition);
				LogUtil.i("########## v : " + v);
				if (v != null) {
					LogUtil.d("onResume Start BackupProgress");
					setBackupProgress(v, 100,
							mBackupProcessManager.getAppWorkPositionProgress(),
							mPosition);
				}
			}
		}

		settingAllCancelButton();

		// Only the row at mPosition may stay in work; e.g. with mPosition 2 and row 0 still marked
		// work, row 0 becomes complete, then every row is redrawn from its stored status.
		List<AppBackupInfo> appWorkList = mAppDataManager.getAppWorkList();
		if (appWorkList != null) {
			if (mBackupProcessManager != null
					&& mBackupProcessManager.getWorkingBackupInfo() != null) {
				AppBackupInfo info = (AppBackupInfo) mBackupProcessManager
						.getWorkingBackupInfo().getDataInfo();
				mPosition = getWorkViewIndex(info);
			} else {
				mPosition = 0;
			}
			for (int i = 0; i < appWorkList.size(); i++) {
				if (mPosition != i
						&& appWorkList.get(i).getStatus() == APP_PROCESS_STATUS.work) {
					appWorkList.get(i).setStatus(APP_PROCESS_STATUS.complete);
				}
				setProgressView(mListView.getChildView(i), appWorkList.get(i)
						.getStatus());
			}
		}

		// Google 설치 기기에서 process Activitiy가 죽고 다시 시작될 경우 설치창을 닫고나서 UI 처리
		if (!mSettingManager.getNetworkMetaInfo().getTelecom()
				.equals("0001")) {
			LogUtil.d("isGoogleApkInstalling : "
					+ mBackupProcessManager.isGoogleApkInstalling());
			LogUtil.d("isApkInstallComplete : "
					+ mBackupProcessManager.isApkInstallComplete());
			// The install-complete flag means the installer finished normally, so it is only
			// cleared; otherwise the installer was left without finishing and the working app is
			// marked cancel_google_install with its notification stopped.
			if (mBackupProcessManager.isGoogleApkInstalling()) {
				if (mBackupProcessManager.isApkInstallComplete()) {
					mBackupProcessManager.setApkInstallComplete(false);
				} else {
					if (mBackupProcessManager.getWorkingBackupInfo() != null) {
						AppBackupInfo info = (AppBackupInfo) mBackupProcessManager
								.getWorkingBackupInfo().getDataInfo();
						if (info != null) {
							info.setStatus(APP_PROCESS_STATUS.cancel_google_install);
							mBackupProcessManager.setnotificationStop(info
									.getName());
							mPosition = getWorkViewIndex(info);
							LogUtil.d("onResume mBackupProcessManager.isGoogleApkInstalling() = true mPosition = "
									+ mPosition);
							// The row is drawn by hand: cancel text, circle gone and delete button
							// hidden, matching what setProgressView does for
							// cancel_google_install.
							if (mPosition >= 0) {
								View v = mListView.getChildView(mPosition);
								if (v != null) {
									TextView description = (TextView) v
											.findViewById(R.id.listItem_description);
									description
											.setText(R.string.backup_default_restore_cancel);
									ProgressBar circle_progress = (ProgressBar) v
											.findViewById(R.id.circle_progress);
									circle_progress
											.setVisibility(View.GONE);
									Button btn = (Button) v
											.findViewById(R.id.listItem_delete_btn);
									btn.setVisibility(View.INVISIBLE);
								}
							}

							LogUtil.d("info.getName() : " + info.getName());
							LogUtil.d("info.isWork() : " + info.isWork());

							// 앱 설치 강제 종료시
							if (!info.isWork()
									&& mSettingManager
											.getIsDestroyAppManager()) {

								mBackupProcessManager
										.setGoogleApkInstalling(false);
								mBackupProcessManager.nextAppRestore();
								mSettingManager.setIsDestroyAppManager(false);
								return;
							}

							// 앱설치시 백그라운드로 이동할 경우

							if (!mSettingManager.getIsDestroyAppManager()) {
								mBackupProcessManager
										.setGoogleApkInstalling(false);
								mBackupProcessManager.nextAppRestore();
							} else {
								mSettingManager.setIsDestroyAppManager(false);
							}

						}
					}
				}

			}
			// Cleared on every resume outside the early return so a later onResume does not
			// mistake this instance for a recreated one.
			mSettingManager.setIsDestroyAppManager(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.d("BackupAppManagerActivity onPause");
		if (!mSettingManager.getNetworkMetaInfo().getTelecom()
				.equals("0001")) {
			// Records which row was installing so message 12 can mark that row even if the working
			// item has moved on.
			if (mBackupProcessManager.isGoogleApkInstalling()) {
				if (mBackupProcessManager.getWorkingBackupInfo() != null) {
					AppBackupInfo info = (AppBackupInfo) mBackupProcessManager
							.getWorkingBackupInfo().getDataInfo();
					mInstallPosition = getWorkViewIndex(info);
					LogUtil.d("BackupAppManagerActivity onPause mInstallPosition : "
							+ mInstallPosition);
				}
			}
		}

		// The receiver field is created with the activity, so this check is true and it pairs with
		// the registration in onResume.
		if (mBatteryInfoReceiver != null) {
			unregisterReceiver(mBatteryInfoReceiver);
		}
	}

	@Override
	protected void onDestroy() {
		LogUtil.d("BackupAppManagerActivity onDestroy");

		// Google 설치 기기에서 process Activitiy가 죽고 다시 시작될 경우 설치창을 닫고나서 UI 처리
		// 앱매니저가 죽었는지 유무를 가진다.
		mSettingManager.setIsDestroyAppManager(true);
		// The previous handler is restored only if no other code replaced the default handler
		// since onCreate.
		if (mUncaughtExceptionHandler != null
				&& Thread.getDefaultUncaughtExceptionHandler() == mUncaughtExceptionHandler) {
			Thread.setDefaultUncaughtExceptionHandler(mPreviousExceptionHandler);
		}
		super.onDestroy();
	}

	/**
	 * Resets the working row to 0 and replaces this screen with BackupCompleteActivity, so back
	 * does not return here.
	 */
	private void startRestoreComplete() {
		mPosition = 0;
		LogUtil.e("startRestoreComplete mPosition = " + mPosition);
		Intent i = new Intent(BackupAppManagerActivity.this,
				BackupCompleteActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * 리플렉션으로 모바일 데이터 사용 설정
	 */
	private void setMobileDataEnabled() {
		// Reads the private "mService" field of ConnectivityManager by reflection and invokes its
		// setMobileDataEnabled(true); any missing field or method lands in the catch, which
		// reports to the tracker and prints the trace.
		try {
			ConnectivityManager conman = (ConnectivityManager) getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			Field iConnectivityManagerField = Class.forName(
					conman.getClass().getName()).getDeclaredField("mService");
			iConnectivityManagerField.setAccessible(true);
			Object iConnectivityManager = iConnectivityManagerField.get(conman);
			Class<?> iConnectivityManagerClass = Class
					.forName(iConnectivityManager.getClass().getName());
			Method setMobileDataEnabledMethod = iConnectivityManagerClass
					.getDeclaredMethod("setMobileDataEnabled", boolean.class);
			setMobileDataEnabledMethod.setAccessible(true);
			setMobileDataEnabledMethod.invoke(iConnectivityManager, true);
		} catch (Exception e) {
			mEasyTrackerManager.caughtException(mContext, e);
			e.printStackTrace();
		}
	}

	/**
	 * Reacts only to power-disconnected broadcasts; registering with a null receiver returns the
	 * last sticky battery-changed intent without subscribing to it.
	 */
	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.d("action : " + action);

			if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {

				Intent bat = registerReceiver(null, new IntentFilter(
						Intent.ACTION_BATTERY_CHANGED));
				int battLevel = bat.getIntExtra("level", -1);
				int status = bat.getIntExtra("status",
						BatteryManager.BATTERY_STATUS_UNKNOWN);

				LogUtil.d("battLevel : " + battLevel);
				LogUtil.d("status : " + status);

				// Warns only when all hold: level below 20, status discharging, a run in progress,
				// and this activity on top of the first task returned by getRunningTasks.
				if (battLevel < LOWBATTERYLEVEL
						&& status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
					if (mBackupProcessManager.isProcessWorking()) {

						ActivityManager am = (ActivityManager) context
								.getSystemService(Context.ACTIVITY_SERVICE);
						List<ActivityManager.RunningTaskInfo> info = am
								.getRunningTasks(7);
						Iterator<RunningTaskInfo> iterator = info.iterator();
						RunningTaskInfo runningTaskInfo = iterator.next();
						if (runningTaskInfo.topActivity.getClassName()
								.equals("lg.uboxtools.backup.activity.BackupAppManagerActivity")) {
							showBattLowWarning();
						}
					}
				}
			}
		}
	};

	/**
	 * 배터리가 낮을때 경고창
	 */
	private void showBattLowWarning() {
		// Operation name is "backup" text by default and swapped for "restore" text in restore
		// mode, then inserted into the warning message.
		String operation = getString(R.string.backup_button_name_backup);
		if (mType == 1) {
			operation = getString(R.string.backup_button_name_restore);
		}

		final BackupDialog backupMessageDialog = BackupDialog
				.createMessageDialog(
						this,
						getString(R.string.backup_dialog_title_info),
						getString(R.string.backup_dialog_message_batt_low_warning,
								operation),
						1,
						null,
						0, false,
						BackupDialog.DialogButtonType.OKType);
		backupMessageDialog
				.setDialogListener(new BackupDialog.DialogListener() {
					@Override
					public void onClick(int buttonId, int position) {
						// The OK button needs no further action on this screen.
						switch (buttonId) {
						case R.string.backup_button_name_ok:

							break;
						default:
							break;
						}
					}

				});
		backupMessageDialog.show();
	}

	/**
	 * 앱 파일을 찾을 수 없을 때의 경고창
	 */
	private void showAppFileNotFound(final int groupIndex,
			final int childIndex, String appname) {

		String msg;
		if (mType == 0) {
			msg = String.format(getString(R.string.backup_message_exception_file_not_found),
					getString(R.string.backup_button_name_backup));
			msg = appname
					+ " 앱이 삭제되어 백업할 수 없습니다.";
		} else {
			msg = String.format(getString(R.string.backup_message_exception_file_not_found),
					getString(R.string.backup_button_name_restore));
		}

		// The OK listener marks the current row error_filenotfound only when mPosition is below
		// the list size, then stops the group and child given by the message.
		final BackupDialog backupMessageDialog = BackupDialog
				.createMessageDialog(
						this,
						getString(R.string.backup_dialog_title_info),
						msg,
						1,
						null,
						1, false,
						BackupDialog.DialogButtonType.OKType);
		backupMessageDialog
				.setDialogListener(new BackupDialog.DialogListener() {
					@Override
					public void onClick(int buttonId, int position) {

						List<AppBackupInfo> list = mAppDataManager.getAppWorkList();
						if (list.size() > mPosition) {
							list.get(mPosition).setStatus(
									APP_PROCESS_STATUS.error_filenotfound);
						}

						mBackupProcessManager.backuprestoreStop(groupIndex,
								childIndex);
						backupMessageDialog.dismiss();
					}
				});
		backupMessageDialog.show();
	}

	/**
	 * WiFi 네트워크 접속이 끊어졌을 때의 경고창
	 */
	private void showWiFiDisconnectedInfo(final int groupIndex,
			final int childIndex, String mediatype) {
		// Continue clears the WiFi setting and retries the same group and child; Cancel marks the
		// current row error_network and cancels the network work.
		LogUtil.e("################## showWiFiDisconnectedInfo");
		String msg;
		if (mType == 0) {
			msg = String.format(getString(R.string.backup_message_wifi_disconneted),
					getString(R.string.backup_button_name_backup));
		} else {
			msg = String.format(getString(R.string.backup_message_wifi_disconneted),
					getString(R.string.backup_button_name_restore));
		}

		String info = getString(R.string.backup_message_wifi_disconneted_info);
		// Replacing a visible dialog first keeps repeated disconnect messages from stacking
		// dialogs.
		if (backupNetworkMessageDialog != null) {
			if (backupNetworkMessageDialog.isShowing()) {
				backupNetworkMessageDialog.dismiss();
			}
		}
		backupNetworkMessageDialog = BackupDialog
				.createMessageDialog(
						this,
						getString(R.string.backup_dialog_title_info),
						msg,
						1,
						info,
						1, false,
						BackupDialog.DialogButtonType.ConnectDataNetworkCancelType);
		backupNetworkMessageDialog
				.setDialogListener(new BackupDialog.DialogListener() {
					@Override
					public void onClick(int buttonId, int position) {
						switch (buttonId) {
						case R.string.backup_button_name_continue:
							mSettingManager.setWiFi(false);
							LogUtil.i("#############[ManagerActivity] 여기서 retrywork");
							mBackupProcessManager.retryNetwork(groupIndex,
									childIndex);
							break;
						case R.string.backup_button_name_cancel:

							List<AppBackupInfo> list = mAppDataManager.getAppWorkList();
							if (list.size() > mPosition) {
								list.get(mPosition)
										.setStatus(APP_PROCESS_STATUS.error_network);
							}

							mBackupProcessManager.networkCancel(groupIndex,
									childIndex);
							break;
						default:
							break;
						}
						// Whatever button was pressed, the stored disconnect type, indices and URI
						// are reset so onResume does not show the dialog again.
						mSettingManager.setDisConnectType(-1);
						mSettingManager.setBackupRestoreDataIndex(-1, -1);
						mSettingManager.setUri(null);

						backupNetworkMessageDialog.dismiss();
					}
				});
		backupNetworkMessageDialog.show();
	}

	/**
	 * 모바일 네트워크 접속이 끊어졌을 때의 경고창
	 */
	private void showMobileDisconnectedInfo(final int groupIndex,
			final int childIndex) {

		LogUtil.e("################## showMobileDisconnectedInfo");
		String msg;
		if (mType == 0) {
			msg = String.format(getString(R.string.backup_message_exception_network_error),
					getString(R.string.backup_button_name_backup));
		} else {
			msg = String.format(getString(R.string.backup_message_exception_network_error),
					getString(R.string.backup_button_name_restore));
		}

		if (backupNetworkMessageDialog != null) {
			if (backupNetworkMessageDialog.isShowing()) {
				backupNetworkMessageDialog.dismiss();
			}
		}
		backupNetworkMessageDialog = BackupDialog
				.createMessageDialog(
						this,
						getString(R.string.backup_dialog_title_info),
						msg,
						1,
						null,
						0, false,
						BackupDialog.DialogButtonType.ConnectDataMobileNetworkCancelType);
		backupNetworkMessageDialog
				.setDialogListener(new BackupDialog.DialogListener() {
					@Override
					public void onClick(int buttonId, int position) {

						switch (buttonId) {
						case R.string.backup_button_name_retry:
							mSettingManager.setWiFi(false);

							LogUtil.i("############# [ManagerActivity] 여기서 retrywork");
							LogUtil.i("############# [ManagerActivity] mBackupProcessManager.mIsStartRetry : "
									+ mBackupProcessManager.mIsStartRetry);
							if (!mBackupProcessManager.mIsStartRetry) {
								mBackupProcessManager.retryNetwork(groupIndex,
										childIndex);
							}

							break;
						case R.string.backup_button_name_cancel:

							BackupListInfo info = mBackupProcessManager
									.getWorkingBackupInfo();
							if (info != null) {
								// 취소
								if (info.getType().equals("data")) {
									DeviceBackupInfo dateInfo = (DeviceBackupInfo) info
											.getDataInfo();
									if (dateInfo != null) {
										DeviceDataManager manager = DeviceDataManager.getInstance();
										List<DeviceDataBackupGroup> list = manager
												.getDataBackupList(info
														.getType());
										manager.removeBackupDataInfo(list,dateInfo);
										list.remove(dateInfo);
									}
								}
								mBackupProcessManager.networkCancel(groupIndex,
										childIndex);
							}
							break;
						default:
							break;
						}
						mSettingManager.setDisConnectType(-1);
						mSettingManager.setBackupRestoreDataIndex(-1, -1);
						mSettingManager.setUri(null);

						backupNetworkMessageDialog.dismiss();
					}
				});
		backupNetworkMessageDialog.show();
	}

	/**
	 * 작업 취소하는 처리
	 */
	private void cancelBackup(int index) {
		List<AppBackupInfo> list = mAppDataManager.getAppWorkList();
		list.get(index).setWork(false);
		list.get(index).setStatus(APP_PROCESS_STATUS.cancel);
		setProgressView(mListView.getChildView(index),
				APP_PROCESS_STATUS.cancel);

		boolean iswork = false;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isWork()) {
				iswork = true;
				break;
			}
		}
		if (!iswork) {
			LogUtil.d("CancelBackup() group not working");
			mBackupProcessManager.mAppWorkingState = itemstate.Canceled;
			int i = mBackupProcessManager.getListGroupIndex("app");
			BackupListInfo info = mBackupProcessManager.getListData().get(i)
					.getBackupInfo("app");
			info.setWork(false);
			info.setListState(itemstate.Canceled);
		}
		// Dims the all-cancel button once every row is cancelled.
		settingAllCancelButton();
	}

	/**
	 * Linear search by equals over the shared work list; returns -1 when the item is not in it,
	 * which callers check before touching a row view.
	 */
	private int getWorkViewIndex(AppBackupInfo info) {
		for (int i = 0; i < mAppDataManager.getAppWorkList().size(); i++) {
			if (mAppDataManager.getAppWorkList().get(i).equals(info)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * progressbar 셋팅
	 */
	private void setBackupProgress(View v, int max, int pos, int index) {
		ProgressBar progressBar = (ProgressBar) v
				.findViewById(R.id.listItem_progress);
		TextView textView = (TextView) v
				.findViewById(R.id.listItem_progress_description);

		LogUtil.d("setBackupProgress index = " + index + " pos = " + pos);

		if (pos == 0) {
			setProgressView(v, APP_PROCESS_STATUS.work);
			progressBar.setMax(100);
			progressBar.setProgress(0);

		} else if (pos == 100) {
			mAppDataManager.getAppWorkList().get(index).setWork(false);
			mListAdapter.notifyDataSetInvalidated();

			if (mType == 0) {
				setProgressView(v, APP_PROCESS_STATUS.complete);
			} else if (mType == 1) {
				setProgressView(v, APP_PROCESS_STATUS.install);
			}

		} else {
			progressBar.setProgress(pos);
			textView.setText(String.format("%d", pos) + "%");
		}
	}

	/**
	 * 작업중인 리스트 셋팅
	 */
	private void setWorkProgressView(APP_PROCESS_STATUS status) {
		BackupListInfo workInfo = mBackupProcessManager
				.getWorkingBackupInfo();
		if (workInfo != null && workInfo.getType().equals("app")) {
			AppBackupInfo info = (AppBackupInfo) mBackupProcessManager
					.getWorkingBackupInfo().getDataInfo();
			if (info != null) {
				info.setStatus(status);
				mPosition = getWorkViewIndex(info);

				LogUtil.d("setWorkProgressView mPosition = " + mPosition);
				if (mPosition >= 0) {
					View v = mListView.getChildView(mPosition);
					if (v != null) {
						setProgressView(v, status);
					}
				}
			}
		}
	}

	/**
	 * progressbar 셋팅
	 */
	private void setProgressView(View parent, APP_PROCESS_STATUS status) {
		TextView description = (TextView) parent
				.findViewById(R.id.listItem_description);
		LinearLayout layout = (LinearLayout) parent
				.findViewById(R.id.listItem_progress_layout);
		ProgressBar progressBar = (ProgressBar) parent
				.findViewById(R.id.circle_progress);
		
		ProgressBar circle_progress = (ProgressBar) parent
				.findViewById(R.id.circle_progress);
		Button btn = (Button) parent.findViewById(R.id.listItem_delete_btn);
		btn.setVisibility(View.INVISIBLE);
		if (status == APP_PROCESS_STATUS.work) {
			description.setVisibility(View.INVISIBLE);
			layout.setVisibility(View.VISIBLE);
		} else if (status == APP_PROCESS_STATUS.wait
				|| status == APP_PROCESS_STATUS.complete
				|| status == APP_PROCESS_STATUS.cancel
				|| status == APP_PROCESS_STATUS.install
				|| status == APP_PROCESS_STATUS.error_install
				|| status == APP_PROCESS_STATUS.error_account
				|| status == APP_PROCESS_STATUS.error_network
				|| status == APP_PROCESS_STATUS.error_uplus_account
				|| status == APP_PROCESS_STATUS.cancel_google_install
				|| status == APP_PROCESS_STATUS.error_filenotfound) {
			description.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			circle_progress.setVisibility(View.INVISIBLE);
			// Complete uses the complete color; every other listed status except wait switches to
			// the base color, and wait keeps the color set in getView.
			if (status == APP_PROCESS_STATUS.complete) {
				description.setTextColor(getResources().getColor(
						R.color.backup_complete_color));
				if (mType == 0) {
					description
							.setText(R.string.backup_default_backup_complete);
				} else if (mType == 1) {
					description
							.setText(R.string.backup_default_restore_complete);
				}
			} else if (status == APP_PROCESS_STATUS.cancel) {
				description.setTextColor(getResources().getColor(
						R.color.backup_base_color));
				if (mType == 0) {
					description.setText(R.string.backup_default_backup_cancel);
				} else if (mType == 1) {
					description.setText(R.string.backup_default_restore_cancel);
				}
			} else if (status == APP_PROCESS_STATUS.install) {
				description.setTextColor(getResources().getColor(
						R.color.backup_base_color));
				// Install is the only status that keeps the circle spinner visible next to its
				// text.
				circle_progress.setVisibility(View.VISIBLE);
				description.setText(R.string.backup_default_restore_working);
			} else if (status == APP_PROCESS_STATUS.error_install) {
				description.setTextColor(getResources().getColor(
						R.color.backup_base_color));
				description.setText(R.string.backup_default_restore_fail);
			} else if (status == APP_PROCESS_STATUS.error_account) {
				description.setTextColor(getResources().getColor(
						R.color.backup_base_color));
				description.setText(R.string.backup_default_restore_account_fail);
			} else if (status == APP_PROCESS_STATUS.error_network) {
				description.setTextColor(getResources().getColor(
						R.color.backup_base_color));
				if (mType == 0) {
					description
							.setText(R.string.backup_message_backup_error_network);
				} else {
					description
							.setText(R.string.backup_message_restore_error_network);
				}
			} else if (status == APP_PROCESS_STATUS.error_filenotfound) {
				description.setTextColor(getResources().getColor(
						R.color.backup_base_color));
				if (mType == 0) {
					description
							.setText(R.string.backup_default_backup_wait_stop);
				} else {
					description
							.setText(R.string.backup_default_restore_wait_stop);
				}
			} else if (status == APP_PROCESS_STATUS.error_uplus_account) {
				description.setTextColor(getResources().getColor(
						R.color.backup_base_color));
				description.setText(R.string.backup_default_restore_uplus_store_fail);
			} else if (status == APP_PROCESS_STATUS.cancel_google_install) {
				description.setTextColor(getResources().getColor(
						R.color.backup_base_color));
				description.setText(R.string.backup_default_restore_cancel);
			} else if (status == APP_PROCESS_STATUS.wait) {
				btn.setVisibility(View.VISIBLE);
			}
			layout.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * 모두 취소 가능/불가능 설정
	 */
	private void settingAllCancelButton() {
		boolean isAllCancel = true;
		List<AppBackupInfo> list = mAppDataManager.getAppWorkList();
		for (AppBackupInfo appBackupInfo : list) {
			if (!appBackupInfo.getStatus().equals(APP_PROCESS_STATUS.cancel)) {
				isAllCancel = false;
			}
		}

		if (isAllCancel) {
			mButton1.setClickable(false);
			mButton1.setTextColor(mContext.getResources().getColor(
					R.color.list_btn_dim));
		}
	}

	/**
	 * App Manager Adapter Class
	 * 
	 * @ClassName : AppManagerListAdapter
	 */
	public class AppManagerListAdapter extends CustomBaseAdapter {
		private List<AppBackupInfo> mListData = null;

		private LayoutInflater inflater;
		private Context mContext;

		public AppManagerListAdapter(Context c, List<AppBackupInfo> list) {
			mContext = c;
			mListData = list;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setPackageList(List<AppBackupInfo> list) {
			mListData = list;
		}

		@Override
		public int getCount() {
			return mListData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused as is; every field set below is written again for the new
			// position.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_backup_manager,
						parent, false);
			}
			// Final copy of the position for the cancel listener, so each row cancels its own
			// index.
			final int pos = position;
			RelativeLayout backupLayput = (RelativeLayout) convertView
					.findViewById(R.id.list_type_backup);
			if (mType == 0) {
				backupLayput.setVisibility(View.VISIBLE);
			} else if (mType == 1) {
				backupLayput.setVisibility(View.VISIBLE);
			}

			TextView title = (TextView) convertView
					.findViewById(R.id.listItem_title);
			title.setText(mListData.get(position).getName());

			// 상태
			TextView description = (TextView) convertView
					.findViewById(R.id.listItem_description);
			TextView description2 = (TextView) convertView
					.findViewById(R.id.listItem_description2);
			TextView description3 = (TextView) convertView
					.findViewById(R.id.listItem_description3);
			Button btn = (Button) convertView
					.findViewById(R.id.listItem_delete_btn);
			btn.setTag(pos);

			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mType == 0) {
						mEasyTrackerManager
								.setButtonEvent(
										"Smart Phone Backup Service",
										mContext
												.getResources()
												.getString(
														R.string.google_analytics_BackupAppManagerActivity_backup),
										mContext.getResources().getString(
												R.string.backup_button_name_cancel));
					} else if (mType == 1) {
						mEasyTrackerManager
								.setButtonEvent(
										"Smart Phone Backup Service",
										mContext
												.getResources()
												.getString(
														R.string.google_analytics_BackupAppManagerActivity_restore),
										mContext.getResources().getString(
												R.string.backup_button_name_cancel));
					}
					cancelBackup(pos);
				}
			});

			// Each row is first drawn as waiting; the real status is applied later through
			// changeShowState.
			description.setTextColor(getResources().getColor(
					R.color.backup_wait_color));
			if (mType == 0) {
				description.setText(R.string.backup_default_backup_wait);
			} else if (mType == 1) {
				description.setText(R.string.backup_default_restore_app_wait);
			}
			description2.setText("v" + mListData.get(position).getVersionName());
			description3.setText("("
					+ Utils.getSizeString(mListData.get(position).getFileSize())
					+ ")");
			btn.setVisibility(View.VISIBLE);
			return convertView;
		}

		@Override
		public void changeShowState(int position, View convertView,
				boolean isShow) {
			// The current working row is skipped so its live progress bar is not overwritten by
			// the stored status.
			if (mPosition != position) {
				setProgressView(convertView, mListData.get(position).getStatus());
				LogUtil.d("[changeShowState] position : " + position
						+ "--> State : " + mListData.get(position).getStatus());
			}

		}
	}

	/**
	 * App Manager Handler Class
	 * 
	 * @ClassName : AppManagerHandler
	 */
	public class AppManagerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Progress update: msg.obj is a percent for the working app. If the working row
			// changed, the previous row still marked work becomes complete; e.g. moving from row 1
			// to row 2 marks row 1 complete.
			case 2:
				BackupListInfo workInfo = mBackupProcessManager
						.getWorkingBackupInfo();
				if (workInfo != null && workInfo.getType().equals("app")) {
					int nPriPosion = mPosition;
					AppBackupInfo info = (AppBackupInfo) mBackupProcessManager
							.getWorkingBackupInfo().getDataInfo();
					mPosition = getWorkViewIndex(info);
					LogUtil.i("MESSAGE_PROGRESS_SERVER mPosition = "
							+ mPosition);
					if (mPosition >= 0) {
						// Stored so onResume can replay the percent when the screen comes back.
						mBackupProcessManager.setAppWorkPositionProgress((int) msg.obj);
						View v = mListView.getChildView(mPosition);
						if (v != null) {
							LogUtil.d("MESSAGE_PROGRESS_SERVER Start BackupProgress");
							setBackupProgress(v, 100, (int) msg.obj, mPosition);
						}
					}
					if (nPriPosion > -1 && nPriPosion != mPosition) {
						List<AppBackupInfo> appWorkList = mAppDataManager
								.getAppWorkList();
						if (appWorkList.get(nPriPosion).getStatus() == APP_PROCESS_STATUS.work) {
							appWorkList.get(nPriPosion).setStatus(
									APP_PROCESS_STATUS.complete);
						}
						setProgressView(mListView.getChildView(nPriPosion),
								appWorkList.get(nPriPosion).getStatus());
					}
				}
				break;
			// Upload failure: the app's notification is cancelled and its row shows the network
			// error, without moving on.
			case 6:
				LogUtil.e("[BackupProcessHandler.MESSAGE_UPLOAD_FAIL]");
				String appName = (String) msg.obj;
				mBackupProcessManager.setNotificationCancel(appName);
				setWorkProgressView(APP_PROCESS_STATUS.error_network);
				break;
			// Same as the upload failure, but restore then moves on to the next app.
			case 7: {
				String failAppName = (String) msg.obj;
				mBackupProcessManager.setNotificationCancel(failAppName);
				setWorkProgressView(APP_PROCESS_STATUS.error_network);
				mBackupProcessManager.nextAppRestore();
				break;
			}
			// Backup finished: app and media states are set Complete, the bottom OK button is set
			// up, the stored count is reset, and the usage request is made only when no session ID
			// is stored.
			case 10:
				mBackupProcessManager.misAppsAllworking = false;
				mBackupProcessManager.mAppWorkingState = itemstate.Complete;
				mBackupProcessManager.misMediaAllworking = false;
				mBackupProcessManager.mMediaWorkingState = itemstate.Complete;

				mPosition = 0;
				LogUtil.i("MESSAGE_BACKUP_APP_COMPLETE mPosition = "
						+ mPosition);
				setCompleteButton();
				TextView memoryText = (TextView) findViewById(R.id.app_backup_count);
				memoryText
						.setText(getString(R.string.backup_message_app_backup_complete));

				mSettingManager.setAppBackupCount(0);
				mButton1.setClickable(false);
				mButton1.setTextColor(mContext.getResources().getColor(
						R.color.list_btn_dim));
				LogUtil.e("[Miyeong] MESSAGE_BACKUP_APP_COMPLETE Call getUBoxUsage()");

				if (mSettingManager.getSessionID() == null) {
					getUBoxUsage();
				}
				break;
			// Restore finished: the installed-app list is rebuilt in the background, then the list
			// is redrawn, an "AllRestore" selection is cleared and the app state is set Complete.
			case 11:

				LogUtil.e("---------> BackupProcessHandler.MESSAGE_RESTORE_APP_COMPLETE");
				mPosition = 0;
				LogUtil.e("BackupProcessHandler.MESSAGE_RESTORE_APP_COMPLETE mPosition = "
						+ mPosition);

				setCompleteButton();
				TextView memoryText1 = (TextView) findViewById(R.id.app_backup_count);
				memoryText1
						.setText(getString(R.string.backup_message_app_restore_complete));
				mButton1.setClickable(false);
				mButton1.setTextColor(mContext.getResources().getColor(
						R.color.list_btn_dim));

				InstalledAppListTask task = new InstalledAppListTask() {
					@Override
					protected void onPostExecute(Void result) {

						mListAdapter.notifyDataSetInvalidated();
						// 전체 복원 상태 값 초기화
						if (mBackupProcessManager
								.getSelectBackupRestoreType() != null) {
							if (mType == 1
									&& mBackupProcessManager
											.getSelectBackupRestoreType()
											.equals("AllRestore")) {
								mBackupProcessManager
										.setSelectBackupRestoreType(null);
							}
						}

						mBackupProcessManager.misAppsAllworking = false;
						mBackupProcessManager.mAppWorkingState = itemstate.Complete;

					}
				};
				task.execute();

				// The cloud file list is fetched again only when the process manager asked for it.
				if (mBackupProcessManager.needCloudlist) {
					getCloudFileList();
				}
				break;

			// Installer results: 12 uses the row saved in onPause, the others look the row up. 12
			// and 14 mark the app complete, 13 and 15 mark error_install; then the app is added to
			// the device list and restore advances, only when the row view exists.
			case 12:
			case 13:
			case 14:
			case 15:
				LogUtil.d("===============> [Manager] MESSAGE_RESTORE_APP_GOOGLEINSTALLER_COMPLETE");

				AppBackupInfo info = (AppBackupInfo) mBackupProcessManager
						.getWorkingBackupInfo().getDataInfo();
				if (msg.what == 12) {
					mPosition = mInstallPosition;
					LogUtil.e("BackupProcessHandler.MESSAGE_RESTORE_APP_UPLUSINSTALLER_FAIL 1 mPosition = "
							+ mPosition);
				} else {
					mPosition = getWorkViewIndex(info);
					LogUtil.e("BackupProcessHandler.MESSAGE_RESTORE_APP_UPLUSINSTALLER_FAIL 2 mPosition = "
							+ mPosition);
				}

				if (mPosition >= 0) {
					View v = mListView.getChildView(mPosition);
					if (v != null) {
						if ((msg.what == 12) || (msg.what == 14)) {
							info.setStatus(APP_PROCESS_STATUS.complete);
							setProgressView(v, APP_PROCESS_STATUS.complete);
						} else {
							info.setStatus(APP_PROCESS_STATUS.error_install);
							setProgressView(v, APP_PROCESS_STATUS.error_install);
						}

						mAppDataManager.getAppDeviceList().add(info);

						mBackupProcessManager.nextAppRestore();
					}
				}

				break;
			// Account failure: the row shows the account error, the app is taken out of work and
			// restore moves on.
			case 16:
				setWorkProgressView(APP_PROCESS_STATUS.error_account);
				AppBackupInfo info1 = (AppBackupInfo) mBackupProcessManager
						.getWorkingBackupInfo().getDataInfo();
				info1.setWork(false);
				info1.setStatus(APP_PROCESS_STATUS.error_account);
				mBackupProcessManager.nextAppRestore();
				break;
			// Install refused: the row is drawn by hand, the app name is added to the restore
			// result under code 7, a notification is raised, the error flag set and restore moves
			// on, all only when the row view exists.
			case 17:
				LogUtil.e("[Manager] ===== > MESSAGE_DESCRIPTION_UPLUS_INSTALL_FAIL");
				AppBackupInfo info2 = (AppBackupInfo) mBackupProcessManager
						.getWorkingBackupInfo().getDataInfo();

				mPosition = getWorkViewIndex(info2);
				LogUtil.e("BackupProcessHandler.MESSAGE_DESCRIPTION_UPLUS_INSTALL_FAIL mPosition = "
						+ mPosition);

				if (mPosition >= 0) {
					View v = mListView.getChildView(mPosition);
					if (v != null) {
						TextView description = (TextView) v
								.findViewById(R.id.listItem_description);
						description.setTextColor(getResources().getColor(
								R.color.backup_base_color));
						description
								.setText(R.string.backup_default_restore_uplus_store_fail);
						description.setVisibility(View.VISIBLE);

						LinearLayout progress_layout = (LinearLayout) v
								.findViewById(R.id.listItem_progress_layout);
						progress_layout.setVisibility(View.GONE);

						mRestoreCompleteInfo = mBackupProcessManager
								.getRestoreCompleteInfo();
						mRestoreCompleteInfo.addAppList(7, info2.getName());

						ProgressBar progressBar = (ProgressBar) v
								.findViewById(R.id.circle_progress);
						progressBar.setVisibility(View.GONE);
						Button btn = (Button) v
								.findViewById(R.id.listItem_delete_btn);
						btn.setVisibility(View.INVISIBLE);

						info2.setStatus(APP_PROCESS_STATUS.error_uplus_account);
						mBackupProcessManager
								.setNotificationCanNotInstallUplusApp(info2
										.getName());
						mBackupProcessManager.setUplusInstallError(true);
						mBackupProcessManager.nextAppRestore();

					}
				}
				break;
			// User cancel of the current app: the notification is switched and the row shows
			// cancel.
			case 23: {
				String cancelAppName = (String) msg.obj;
				mBackupProcessManager.setNotificationuserCancel(cancelAppName);
				setWorkProgressView(APP_PROCESS_STATUS.cancel);
				break;
			}
			// 완료작업 취소 처리
			case 27:
				LogUtil.e("[MESSAGE_NEXT_IS_NOT] 혹시...너 이쪽으로 오믄?");
				mButton1.setClickable(false);
				mButton1.setTextColor(mContext.getResources().getColor(
						R.color.list_btn_dim));
				mBackupProcessManager.setAppWorkPositionProgress(0);
				mBackupProcessManager.mAppWorkingState = itemstate.None;
				break;
			// Network lost: the dialog is chosen by phone type, and the type and group/child
			// indices are stored so onResume can show it again.
			case 28:
				int phoneType = mSettingManager.getPhoneType();

				if (phoneType == MOBILE) {
					mSettingManager.setDisConnectType(MOBILE);
					
					showMobileDisconnectedInfo(msg.arg1, msg.arg2);
				} else {
					mSettingManager.setDisConnectType(WIFI);
					showWiFiDisconnectedInfo(msg.arg1, msg.arg2, null);
				}
				mSettingManager.setBackupRestoreDataIndex(msg.arg1, msg.arg2);
				break;
			// Cancel after a WiFi loss: every row is redrawn from its stored status and the screen
			// switches to its completed state.
			case 29:
				LogUtil.e("========================MESSAGE_DISCONNECTED_WIFI_CANCEL");
				List<AppBackupInfo> appWorkList1 = mAppDataManager
						.getAppWorkList();
				for (int i = 0; i < appWorkList1.size(); i++) {
					setProgressView(mListView.getChildView(i), appWorkList1
							.get(i).getStatus());
				}
				TextView memoryText1_wifi = (TextView) findViewById(R.id.app_backup_count);
				memoryText1_wifi
						.setText(getString(R.string.backup_message_app_backup_complete));
				setCompleteButton();
				break;
			// Always the mobile dialog, with the type and indices stored for onResume.
			case 30:

				mSettingManager.setDisConnectType(MOBILE);
				mSettingManager.setBackupRestoreDataIndex(msg.arg1, msg.arg2);
				showMobileDisconnectedInfo(msg.arg1, msg.arg2);
				break;
			// msg.obj carries the app name and arg1/arg2 the group and child passed to the stop
			// call.
			case 32: {
				String notFoundAppName = (String) msg.obj;
				showAppFileNotFound(msg.arg1, msg.arg2, notFoundAppName);
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * 하단 완료후 버튼 셋팅
	 */
	private void setCompleteButton() {
		Button button1 = (Button) findViewById(R.id.common_button_one);
		button1.setText(R.string.backup_button_name_ok);
		button1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (BackupMainActivity.isAppRestore) {
					BackupMainActivity.isAppRestore = false;
				}
				finish();
			}
		});
	}

	/**
	 * Installed AppList Task Class
	 * 
	 * @ClassName : InstalledAppListTask
	 * @Description : 설치된 앱 목록을 가져오는 작업
	 */
	private class InstalledAppListTask extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... arg0) {

			LogUtil.d("@@@@@@@@ mTYpe : " + mType);
			mAppDataManager.getInstalledAppList(mType);
			return null;
		}
	}

	/**
	 * 전체 취소 팝업 닫기
	 */
	public static void AppCancelPopupHide() {
		if (mAppCancelPopup != null) {
			mAppCancelPopup.hide();
			mAppCancelPopup.dismiss();
			mAppCancelPopup = null;
		}
	}

	/**
	 * 전체 취소 팝업
	 */
	private void showAllCancelPopup() {
		int resId = R.string.backup_default_restore_cancel_info;
		if (mType == 0) {
			resId = R.string.backup_default_backup_cancel_info;
		}
		DialogButtonType buttonType = DialogButtonType.OKCancelType;

		boolean isWaitApp = false;
		for (int i = 0; i < mAppDataManager.getAppWorkList().size(); i++) {
			if (mAppDataManager.getAppWorkList().get(i).getStatus()
					== APP_PROCESS_STATUS.wait) {
				isWaitApp = true;
				break;
			}
		}

		// 모두완료됐을때 전체취소 처리
		if (!isWaitApp && !mBackupProcessManager.isProcessAppWorking()) {
			resId = R.string.backup_default_cancel_info;
			buttonType = DialogButtonType.OKType;
		}

		mAppCancelPopup = BackupDialog.createMessageDialog(
				this,
				getString(R.string.backup_default_restore_title_cancel_info),
				getString(resId), 1,
				null, 0, false,
				buttonType);
		mAppCancelPopup.setDialogListener(new BackupDialog.DialogListener() {
			@Override
			public void onClick(int buttonId, int position) {
				switch (buttonId) {
				case R.string.backup_button_name_ok:
					LogUtil.d("############# mBackupProcessManager.mAppWorkingState  : "
							+ mBackupProcessManager.mAppWorkingState);

					// Starting at mPosition, raised to 0 if negative, every row not yet complete
					// is cancelled, and a running transfer is stopped first; e.g. mPosition 2 of 5
					// rows cancels rows 2 to 4.
					if (mBackupProcessManager.mAppWorkingState != itemstate.None) {

						if (mPosition < 0) {
							mPosition = 0;
						}
						for (int i = mPosition; i < mAppDataManager
								.getAppWorkList().size(); i++) {
							if (mAppDataManager.getAppWorkList().get(i)
									.getStatus() != APP_PROCESS_STATUS.complete) {
								if (mBackupProcessManager.isProcessAppWorking()) {
									NetworkManager.updwonLoadCancel();
								}
								cancelBackup(i);
							}
						}
					}
					mButton1.setClickable(false);
					mButton1.setTextColor(mContext.getResources().getColor(
							R.color.list_btn_dim));

					TextView memoryText = (TextView) findViewById(R.id.app_backup_count);
					if (memoryText != null) {
						if (mType == 0) {
							memoryText
									.setText(getString(R.string.backup_button_name_dialog_backup_cancel));
						} else {
							memoryText
									.setText(getString(R.string.backup_button_name_dialog_restore_cancel));
						}

					}
					break;
				default:
					break;
				}
				mAppCancelPopup.dismiss();
			}
		});
		mAppCancelPopup.show();
	}

	public void getCloudFileList() {
		LogUtil.d(" getCloudFileList()");
		// Flag stays true while the request is pending and is cleared on any response.
		mBackupProcessManager.appClistact = true;
		UBoxServerManager manager = new UBoxServerManager(this);
		manager.getCloudFileList(new ServerManager.UBoxServerInterface() {
			@Override
			public void onResponseData(String code, String msg) {
				LogUtil.d(" getCloudFileList() onResponseData code: " + code
						+ " msg: " + msg);
				mBackupProcessManager.appClistact = false;

				// A null code or "99999" is treated as no response: a toast is shown and
				// needCloudlist stays set, so a later restore completion asks again.
				if (code == null || code.equals("99999")) {
					LogUtil.d("getBackupList() code: " + code);
					Toast.makeText(BackupAppManagerActivity.this,
							"서버로 부터 응답이 없습니다.", Toast.LENGTH_SHORT).show();
					return;
				}

				mBackupProcessManager.needCloudlist = false;

				int index = mBackupProcessManager
						.getListGroupIndex("media");
				BackupListGroup group = mBackupProcessManager.getListData().get(
						index);
				// All media entries but the last are reset to None; a group with one entry resets
				// none. Then the media list is loaded again.
				for (int k = 0; k < (group.getListData().size() - 1); k++) {
					BackupListInfo info = group.getListData().get(k);
					info.setListState(itemstate.None);

				}
				mBackupProcessManager.getMediaPhoneList();
			};

		}, mSettingManager.getSessionType(), mSettingManager.getSessionID(),
				mSettingManager.getUserID(), mSettingManager.getImoryID());

	}
	
	/**
	 * Sends the usage request and, on any response code, goes on to request the backup list.
	 */
	private void getUBoxUsage() {
		UBoxServerManager manager = new UBoxServerManager(this);

		ServerManager.UBoxServerInterface response = new ServerManager.UBoxServerInterface() {
			@Override
			public void onResponseData(String code, String msg) {
				LogUtil.d("code : " + code);
				getBackupList();
			}

		};
		manager.requestUBoxUsage(response, mSettingManager.getSessionType(),
				mSettingManager.getSessionID(), mSettingManager.getUserID(),mSettingManager.getImoryID());

	}
	
	/**
	 * Requests the backup list for the stored ID; the callback only logs the code.
	 */
	private void getBackupList() {
		BackupServerManager backupServerManager = new BackupServerManager(this);
		ServerManager.UBoxServerInterface requestCallback = new ServerManager.UBoxServerInterface() {
			@Override
			public void onResponseData(String code, String msg) {
				LogUtil.d("code : " + code);
			}
		};
		backupServerManager.requestBackupList(requestCallback,
				mSettingManager.getImoryID());

	}
}
