package lg.uboxtools.backup.activity;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;
import java.util.List;

import lg.uboxtools.R;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.BackupProcessManager;
import lg.uboxtools.backup.data.DeviceDataManager;
import lg.uboxtools.backup.data.info.AppBackupInfo;
import lg.uboxtools.backup.data.info.DeviceBackupInfo;
import lg.uboxtools.backup.dialog.BackupDialog;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class BackupMainActivity extends BackupActivity {

	public static Context appContext;

	private static boolean mClickNetworkConnectionError = false;

	/**
	 * Each dialog field holds at most one instance and is replaced every time its dialog is shown.
	 */
	BackupDialog mMobileDisconnectedDataDialog;

	BackupDialog mMobileDisconnectedDialog;

	private int mType; // 0:backup, 1:restore

	BackupDialog mWiFiDisconnectedDataDialog;

	BackupDialog mWiFiDisconnectedDialog;

	/**
	 * Shows the mobile network error dialog for a job identified by uri. Cancel stops the retry
	 * and shows a wait-to-stop toast, and Retry restarts with the same uri.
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

		// An earlier instance is dismissed and dropped, so only the newest dialog is held and
		// shown.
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
					// Set before stopRetry, together with the toast telling the user the job will
					// stop.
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
					// The WiFi setting is cleared before the job is retried on the same uri.
					mSettingManager.setWiFi(false);
					mBackupProcessManager.startRetry(uri);
					break;

				}

				// The stored disconnect type, indices and uri are reset to -1, -1 and null
				// whichever button was pressed.
				mSettingManager.setDisConnectType(-1);
				mSettingManager.setBackupRestoreDataIndex(-1, -1);
				mSettingManager.setUri(null);
				mMobileDisconnectedDataDialog.dismiss();
			}
		});
		mMobileDisconnectedDataDialog.show();

	}

	/**
	 * Shows the WiFi-disconnected dialog for a job identified by uri. Cancel or back stops the
	 * retry, and Continue restarts it with the same uri.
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

		// Back press stops the retry but, unlike the buttons, leaves the stored disconnect type,
		// indices and uri as they were.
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
	 * Shows the mobile network error dialog for the item at groupIndex/childIndex. Cancel or back
	 * cancels that item, and Retry retries it.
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

		// Back press runs the same cancel as the Cancel button, but it skips the setting resets
		// done after a button click.
		mMobileDisconnectedDialog.setOnDialogBackPressed(new BackupDialog.OnDialogBackPressed() {

			@Override
			public void onBackPressed() {
				BackupProcessManager.BackupListInfo workingBackup = mBackupProcessManager.getWorkingBackupInfo();

				// Only a "data" job has its DeviceBackupInfo removed from the data backup list.
				// This runs before networkCancel and refreshbutton.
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

				// These resets run after any button, including ids that match no case.
				mSettingManager.setDisConnectType(-1);
				mSettingManager.setBackupRestoreDataIndex(-1, -1);
				mSettingManager.setUri(null);
				mMobileDisconnectedDialog.dismiss();
			}
		});
		if (!mMobileDisconnectedDialog.isShowing()) {
			mMobileDisconnectedDialog.show();
		}

	}

	/**
	 * Shows the WiFi-disconnected dialog for the item at groupIndex/childIndex. Cancel or back
	 * cancels that item, and Continue retries it.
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
	 * Shows a single-OK dialog, and any click stops the item at groupIndex/childIndex.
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
	 * Returns whether there is room for the job, and when there is not, shows the low-memory
	 * dialog before returning false. Backup (mType 0) compares against the available size from the
	 * setting manager, and restore (mType 1) against device memory. The type must not be null. Any
	 * other mType leaves both sizes at 0, so it passes.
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

				// pos selects one data category (0 to 4) or -1 for all. Any other value leaves
				// neededSize at 0.
				if (pos == 0) {
					neededSize = mBackupProcessManager.getDataBackupSize("BRS_CONTACT");
				} else if (pos == 1) {
					neededSize = mBackupProcessManager.getDataBackupSize("BRS_CALL_HISTORY");
				} else if (pos == 2) {
					neededSize = mBackupProcessManager.getDataBackupSize("BRS_MESSAGE");
				} else if (pos == 3) {
					neededSize = mBackupProcessManager.getDataBackupSize("BRS_CALENDAR");
				} else if (pos == 4) {
					// From Android M (API 23) on, the bookmark size is never counted, both for pos
					// 4 and in the -1 total.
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
				// Every element is cast to AppBackupInfo, so any other element type throws
				// ClassCastException. An empty list needs 0 bytes.
				List<?> backupData = mAppDataManager.getAppWorkList();
				for (int i = 0; i < backupData.size(); i++) {
					AppBackupInfo appBackup = (AppBackupInfo) backupData.get(i);
					neededSize += appBackup.getFileSize();
				}
			} else if (type.equals("backup_all")) {
				LogUtil.d("############################## Utils.isDeviceSupported() : " + Utils.isDeviceSupported());
				// On an unsupported device, data is left out and only media and app sizes count.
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
				extsdcardsize = mBackupProcessManager.getextSDcardsize();

				mMediaDataManager.setRestoreNeedPhotoSize("\uc678\uc7a5\uba54\ubaa8\ub9ac\uce74\ub4dc");
				mMediaDataManager.setRestoreNeedVideoSize("\uc678\uc7a5\uba54\ubaa8\ub9ac\uce74\ub4dc");
				mMediaDataManager.setRestoreNeedMusicSize("\uc678\uc7a5\uba54\ubaa8\ub9ac\uce74\ub4dc");

				mMediaDataManager.getAllRestoreDataSdSize();
				extstoragesize = mMediaDataManager.getAllRestoreDataExtSize(); // 복원할 미디어 전체 데이터 용량(외장메모리)
				long appNeededSize = getWorkingRestoreAppSize(); // 복원할 앱 용량
				LogUtil.i("######### appDataSize : " + Utils.getSizeString(appNeededSize));
				// The external-storage media size is left out here and only counted at the tier
				// checks below.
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

		// Full restore has three tiers. Below the 500MB reserve it always fails. Above reserve +
		// needed it passes if the external card can hold the external part, or if device memory
		// can hold needed + external. Example: 1GB free and 300MB needed gives 838860800 <
		// 1073741824, so the card or combined check decides.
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
				// App restore needs the app size on top of the 500MB reserve. Example: 200MB of
				// apps needs more than 700MB free, and that figure is passed to
				// setMinimumDeviceSize.
				if (neededSize + 524288000L > currentAvailableSize) {// 부족한 메모리.
					setMinimumDeviceSize(524288000L + neededSize);
					showNoAvaliableMemoryInfo();
					isAvaliable = false;
				}
			}
		} else if (mType == 1 && type.equals("data")) {
			// Data restore only enforces the 500MB floor; neededSize is computed above but is only
			// logged.
			if (currentAvailableSize < 524288000L) {
				isAvaliable = false;
				showNoAvaliableMemoryInfo();
			}
		} else {
			// Backups and media restores compare the needed size directly with the available size,
			// with no reserve. Media always adds 0, so it never fails here unless the available
			// size is negative.
			if (neededSize > currentAvailableSize) {
				showNoAvaliableMemoryInfo();
				isAvaliable = false;
			}
		}

		return isAvaliable;
	}
}
