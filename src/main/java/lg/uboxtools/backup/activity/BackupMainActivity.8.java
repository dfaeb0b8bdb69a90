package lg.uboxtools.backup.activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import java.util.ArrayList;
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
	private static Context mContext;
	private BackupMainListAdapter mListAdapter;
	private int mType;
	private BackupDialog backkeyMessageDialog;
	private String notificationType;
	private boolean isAppBRbutton;

	private void showAppBackupAgreement(final boolean isAll) {
		LogUtil.e("getAppDeviceList : " + mAppDataManager.getAppDeviceList().size());
		LogUtil.e("getAppBackupList : " + mAppDataManager.getAppBackupList().size());
		// Aborts when available size minus 104857600 (100 × 1024 × 1024) is negative.
		if (Utils.getAvailableMemorySize() - 104857600L < 0) {
			showBackupNoAvaliableMemory();
		} else {
			// Only the single-app button path checks that there is an app to back up. It clears
			// isAppBRbutton and notificationType so a later call does not reuse them.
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
			if (!mSettingManager.isAgreementApp()) {
				BackupDialog backupMessageDialog = BackupDialog.createMessageDialog(this, getString(R.string.backup_dialog_title_agree), getString(R.string.backup_dialog_message_app_backup_info), 1, null, 0, false, BackupDialog.DialogButtonType.AgreeType);
				backupMessageDialog.setDialogListener(new BackupDialog.DialogListener() {
					@Override
					public void onClick(int result, int checkValue) {
						if (result == R.string.backup_button_name_agree) {
							mSettingManager.setAgreementApp(true);
							if (isAll) {
								// The low-battery warning applies only when no backup/restore
								// process is already running.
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
										// A notification type accepted by notiTypeCheck, or a
										// running all-in-one job, routes to the app manager
										// instead of starting the backup directly.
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
							// Unlike the post-agreement dialog path, this path disables the "app"
							// button before starting.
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
	 * Same as the post-agreement single-app flow above, minus the free-space check.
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

	private void showAppBackupNotAgreement() {
		BackupDialog infoDialog = BackupDialog.createMessageDialog(this, getString(R.string.backup_dialog_title_info), getString(R.string.backup_dialog_message_info_app), 1, null, 0, false, BackupDialog.DialogButtonType.OKType);
		infoDialog.show();
	}

	private void showNotAgreeInfo() {
		BackupDialog backupMessageDialog = BackupDialog.createMessageDialog(this, getString(R.string.backup_dialog_title_info), getString(R.string.backup_dialog_message_info), 1, null, 0, false, BackupDialog.DialogButtonType.OKType);
		backupMessageDialog.setDialogListener(new BackupDialog.DialogListener() {
			@Override
			public void onClick(int result, int checkValue) {
			}
		});
		backupMessageDialog.show();
	}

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
		// The format string takes the backup/restore word twice.
		msgstr = String.format(msgstr, mjob, mjob);
		backkeyMessageDialog = BackupDialog.createMessageDialog(this, getString(res1), msgstr, 1, null, 0, false, BackupDialog.DialogButtonType.OKType);
		backkeyMessageDialog.setDialogListener(new BackupDialog.DialogListener() {
			@Override
			public void onClick(int result, int checkValue) {
			}
		});
		backkeyMessageDialog.show();
	}

	private void DataRestoreAlertPopup(final int pos, final String title, final String fileName) {
		int res1;
		BackupDialog.DialogButtonType digBtnType = BackupDialog.DialogButtonType.RestoreCancelType;
		String msgstr = "";
		String selfNumber = null;
		// getLine1Number can return null or an empty string, and both are treated as "no line
		// number".
		TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (telManager != null) {
			selfNumber = telManager.getLine1Number();
		}
		if (mType == 0) {
			res1 = R.string.backup_dialog_title_backup_info;
		} else {
			res1 = R.string.backup_dialog_title_restore_info;
			// Positions 0 and 4 use the contact-selection message. Every other position uses the
			// generic restore text.
			if (pos == 0 || pos == 4) {
				msgstr = getString(R.string.backup_dialog_message_restore_contact_select);
				msgstr = String.format(msgstr, "<" + title + ">");
			} else {
				// With no line number, a file named BRS_MESSAGE_MM gets an OK-only dialog. That
				// dialog can never return the restore result, so showAccount is not reached.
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
			// On API 19 and later, position 2 replaces the message built above, since restoring
			// messages there means the app must become the default SMS app.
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
				if (result == R.string.backup_button_name_dialog_restore) {
					showAccount(pos, false);
				}
			}
		});
		backupMessageDialog.show();
	}

	private void DataBackupAlertPopup(final int nBackupType, final BackupProcessManager.BackupListGroup group, final View buttonView) {
		String selfNumber = null;
		TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (telManager != null) {
			selfNumber = telManager.getLine1Number();
		}
		long nSmsCount = mBackupProcessManager.getDataBackupCount("BRS_SMS");
		long nMmsCount = mBackupProcessManager.getDataBackupCount("BRS_MMS");
		// The no-line-number warning is shown only when both SMS and MMS backup counts are
		// positive. Otherwise the same action for nBackupType runs at once.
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
							// Type 2 always uses the child at group 0, position 2 of the list
							// adapter.
							BackupProcessManager.BackupListInfo backupInfo = (BackupProcessManager.BackupListInfo) mListAdapter.getChild(0, 2);
							backupInfo.setWork(true);
							startBackupRestoreProcess();
						}
					} else {
						// Cancelling a whole-phone backup (type 0) clears the pending notification
						// type and the selected backup/restore type.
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

		// This collects unsupported titles into str1 and supported ones into str2. Contact and
		// bookmark entries are never added to str2.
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

		// This strips the trailing ", ". A single title "A" gives "A, " (length 3), which is not
		// over 3, so it keeps its separator.
		if (str2.length() > 3) {
			str2 = str2.substring(0, str2.length() - 2);
		}
		if (isNotSupport) {
			// Safe to trim here: isNotSupport is set only after at least one "title, " was
			// appended, so the length is at least 2.
			str1 = str1.substring(0, str1.length() - 2);
		} else {
			// In backup mode with every item supported, no dialog is shown. After the free-space
			// check, the flow goes straight to DataBackupAlertPopup type 1. Restore mode always
			// falls through to the dialog.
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
		// Backup mode only reaches here when some item is unsupported, so str1 is always
		// non-empty.
		if (mType == 0) {
			res1 = R.string.backup_dialog_title_backup_info;
			msgstr = getString(R.string.backup_dialog_message_backup_not_support, str1);
			msgstr += "\n\n" + getString(R.string.backup_message_bacup_start_data_all);
			type = BackupDialog.DialogButtonType.BackupCancelType;
		} else {
			res1 = R.string.backup_dialog_title_restore_info;
			if (isNotSupport) {
				// The plain not-supported message is used when messages are unsupported or a line
				// number exists. Otherwise the text depends on the prefix of the newest message
				// backup file.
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

				// A non-empty str2 lists the supported items. The KitKat variant is used only on
				// API 19+ when messages are still restorable.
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
						// With an MM message file and no line number, the list shown is replaced
						// by this fixed literal.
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
				if (result == R.string.backup_button_name_dialog_restore) {
					// Restore proceeds only if there is free space for "data". The data group is
					// looked up again, not taken from the captured group.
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
					// In restore mode, any other result clears the work flag on every group.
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

	private void showAppRestoreStandby() {
		List<AppBackupInfo> appBackupList = mAppDataManager.getAppBackupList();
		LogUtil.d("setChildViewInfo()  appBackupList.size(): " + appBackupList.size());
		// An empty backup list leaves the description unchanged.
		if (appBackupList != null && appBackupList.size() <= 0) {
			return;
		}
		if (!existRestoreApp()) {
			// With no restorable app, the app state is marked NoneBRitem and the "install app"
			// description is shown.
			mBackupProcessManager.mAppWorkingState = BackupProcessManager.itemstate.NoneBRitem;
			setAppmainDescription(R.string.backup_default_backup_wait, R.string.backup_message_none_restore_install_app);
		} else {
			setAppmainDescription(R.string.backup_default_backup_wait, R.string.backup_default_restore_wait);
		}

	}
}
