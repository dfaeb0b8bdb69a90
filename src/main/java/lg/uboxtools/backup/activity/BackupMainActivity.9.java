package lg.uboxtools.backup.activity;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import java.util.ArrayList;
import java.util.List;

import lg.uboxtools.R;
import lg.uboxtools.backup.data.BackupProcessManager;
import lg.uboxtools.backup.data.DeviceDataManager;
import lg.uboxtools.backup.data.info.AppBackupInfo;
import lg.uboxtools.backup.data.info.DeviceBackupInfo;
import lg.uboxtools.backup.dialog.BackupDialog;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class BackupMainActivity extends BackupActivity {

	private static Context mContext = null;

	private String notificationType = null;
	private int mType = 0;

	/* 전체 백업 복원 정보 가져오기 */

	private void showPhoneAllBackupRestoreInfo() {

		boolean isNotSupport = false;
		boolean isNotSupportMsg = false;
		String strMsg = "";

		int dialogMsg = R.string.backup_dialog_title_backup_info_all;
		String dialogTitle = "";
		String notSupportList = "";
		String supportList = "";
		BackupDialog.DialogButtonType buttonType = BackupDialog.DialogButtonType.BackupCancelType;

		// Not enough free space: return without showing any dialog.
		if (checkAvaliableMemory("backup_all", -1) == false)
			return;

		String szPhoneNum = null;
		// Without a TelephonyManager the number stays null and is handled like a device with no
		// line number.
		TelephonyManager tMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (tMgr != null) {
			szPhoneNum = tMgr.getLine1Number();
		}

		ArrayList<BackupProcessManager.BackupListGroup> tmpList = mBackupProcessManager
				.getListData();

		for (int i = 0; i < tmpList.size(); i++) {
			if (tmpList.get(i).getType()
					.equals("data")) {
				// The last entry of the data group is left out of this scan. The confirm handlers
				// below pass that same last index to showAccount.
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

		// Drops the trailing ", ", so "A, B, " becomes "A, B".
		if (supportList.length() > 3)
			supportList = supportList.substring(0,
					supportList.length() - 2);

		if (isNotSupport) {
			// When isNotSupport is set, at least one title plus ", " was appended, so the length
			// is at least 2 here.
			notSupportList = notSupportList.substring(0,
					notSupportList.length() - 2);
			dialogTitle = notSupportList;
			strMsg = getString(R.string.backup_dialog_message_backup_not_support,
					notSupportList);
			strMsg += "\n\n"
					+ getString(R.string.backup_message_bacup_start_all);

			// mType 1 turns the dialog into the restore variant with the restore title and
			// buttons. mType 0 is handled further down by going to the backup flow.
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
					// API level 19 is KitKat. From there on the _kikat text is used unless message
					// restore was marked unsupported.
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

						// Replaces the collected support list with this fixed text for this case.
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

		// Backup mode builds its own message and ignores the text prepared above. Without
		// unsupported items it skips the dialog and opens the backup popup directly.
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
							// Cancel, or any button other than backup, clears the pending
							// notification type and the selected backup/restore type.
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

			// Only matches when the unsupported item titles, joined with ", " in the scan above
			// and trimmed, give exactly this text. With no contact backups it then skips the
			// dialog and opens the account step directly.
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
						if (textID == R.string.backup_button_name_dialog_backup || textID == R.string.backup_button_name_dialog_restore) {
							int index = mBackupProcessManager.getListGroupIndex("data");
							// Both all-working flags are raised before showAccount, as
							// startPhoneAllBackup also does.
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

		// Marks every group and queues its items, then turns off all buttons and starts the
		// process.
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
				// The last media entry is excluded here as well.
				for (int k = 0; k < mediaTmp.getListData().size() - 1; k++) {
					BackupProcessManager.BackupListInfo temp = (BackupProcessManager.BackupListInfo) mediaTmp
							.getListData().get(k);

					LogUtil.d("000 state: "
							+ temp.getListState());
					// Items already Working, Waiting or Complete are left alone so they are not
					// queued again. Every other media item is set to Waiting with the wait color.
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
				// The media group's own work flag is cleared again once its items carry the work
				// flag.
				pListGroup.get(i).setWork(false);
			}

			if (pListGroup.get(i).getType()
					.equals("app")) {
				List<AppBackupInfo> pAppBackupList = mAppDataManager
						.getAppBackupList();
				for (int j = 0; j < pAppBackupList.size(); j++) {
					for (int k = 0; k < mAppDataManager.getAppDeviceList()
							.size(); k++) {
						if (pAppBackupList
								.get(j)
								.getPackageName()
								.equals(mAppDataManager.getAppDeviceList()
										.get(k).getPackageName())) {
							// A device app whose stored backup has an equal or higher versionCode
							// is flagged true and takes no part in the backup. No backup, or an
							// older one, leaves it false. Once true, the flag is never set back to
							// false here, because the false branch only runs when it is already
							// false.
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

		mBackupProcessManager.setAllWorking(true);

        stopRetryAll();

		// When no app needs backup, the app state becomes NoneBRitem and the description says
		// there is nothing to back up.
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
	 * A restore entry stays false, and so counts as restorable, only when its versionCode is above
	 * the installed one; equal or lower sets it true. Entries with no installed match keep
	 * whatever flag they already had. Returns true if any entry is still false.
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

	private boolean existBackupApp() {
		boolean exist = false;
		for (int j = 0; j < mAppDataManager.getAppDeviceList().size(); j++) {
			for (int i = 0; i < mAppDataManager.getAppBackupList().size(); i++) {
				if (mAppDataManager.getAppBackupList().get(i).getPackageName()
						.equals(
								mAppDataManager.getAppDeviceList().get(j)
										.getPackageName())) {
					// Same flag rule as in startPhoneAllBackup. The method then reports whether
					// any device app is still false, that is, still to be backed up.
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
	 * Clears the app work list as a side effect, then sums getFileSize of every device app left
	 * flagged false. Example: pending apps of 4000 and 2500 bytes give 6500. When the backup list
	 * is null it returns 0 without touching any flag.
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
						// Unlike existBackupApp this uses continue, so later backup entries with
						// the same package name are still compared.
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
	 * Empties the restore list and rebuilds it from the backup list in the device list's sort
	 * order, and empties the work list, before flagging and summing. Any earlier contents of both
	 * lists are lost.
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

}
