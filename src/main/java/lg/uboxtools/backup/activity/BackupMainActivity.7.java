package lg.uboxtools.backup.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.valdafen.BRService.Util.BRSUtil;
import java.util.ArrayList;
import java.util.List;

import lg.uboxtools.R;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.BackupProcessManager;
import lg.uboxtools.backup.data.DeviceDataManager;
import lg.uboxtools.backup.data.info.AppBackupInfo;
import lg.uboxtools.backup.dialog.BackupDialog;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class BackupMainActivity extends BackupActivity {

    private BackupMainListAdapter mListAdapter;

    private String notificationType;

    private int mType; //0 = backup, 1 = restore

    /**
     * isWork with isWait shows only the waiting text. isWork alone shows only the progress bar.
     * When isWork is false the progress bar stays visible and non-app rows also get the action
     * button.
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
            // App rows never get the delete or action buttons in this method.
            if (!type.equals("app")) {
                deleteBtn.setVisibility(View.VISIBLE);
            }
            refreshBtn.setVisibility(View.INVISIBLE);

            // Text is set only for mType 0 or 1; any other value keeps the previous text.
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

                // While any process is running the row button is dimmed and disabled, so a second
                // job cannot start.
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

        // Only a stopped item offers retry and resets the text colour; a cancelled item keeps its
        // button label and colour.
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

    private void setAllButton(boolean enable) {
        TextView btnText = (TextView) findViewById(R.id.backup_btn_all_text);
        ImageView btnImage = (ImageView) findViewById(R.id.backup_btn_all_image);
        Button btn_data_all = (Button) findViewById(R.id.backup_btn_all);

        // Each view is null-checked because the current layout may not contain it. Enabling the
        // button does not depend on the icon and text being present.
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
        BackupProcessManager.BackupListGroup group = mBackupProcessManager.getBackupListGroup(key);
        // The group's last entry holds the row with the group-level buttons. The group must exist
        // and be non-empty, because this lookup runs outside the try, so a failure here is not
        // caught.
        View v = ((BackupProcessManager.BackupListInfo) group.getListData().get(group.getListData().size() - 1)).getView();

        // Exceptions thrown here, such as a row that lacks these views, are only printed, and the
        // buttons keep their previous state.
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
     * Unlike the key-based overload, this one always uses the data icons and also toggles the top
     * "all" button.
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
     * On OK this overload calls refreshbutton() instead of dismissing the dialog as the int
     * overload does.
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

    private void showAppBackupInfo(){
        LogUtil.e("########### mBackupProcessManager.isAllWorking(): " + mBackupProcessManager.isAllWorking());

        // The info dialog appears until the user accepts it with the checkbox ticked
        // (checkBoxChecked == 1); after that this branch runs directly.
        if (mSettingManager.isBackupInfoApp()) {
            // The low-battery check applies only while nothing is running, so a job that is
            // already running is not blocked.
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
     * Chooses where restored contacts go, then hands off to showSelectRestoreType. allData marks a
     * full restore and is stored via setAllWorking before the restore starts.
     */
    private void showAccount(final int position, final boolean allData) {
        final BackupProcessManager.BackupListInfo info = (BackupProcessManager.BackupListInfo) mListAdapter.getChild(0, position);
        final ArrayList<String> titleList = new ArrayList<String>();
        List<DeviceDataManager.DeviceDataBackupGroup> contactDataList = mDeviceDataManager.getDataBackupList("contact");
        int count = 0;
        if (contactDataList != null) count = contactDataList.size();
        // On unsupported devices the account and contact checks are skipped and the restore type
        // is chosen straight away.
        if (!Utils.isDeviceSupported()) {
            if (allData) allRestoreSet();
            mBackupProcessManager.setAllWorking(allData);
            showSelectRestoreType(position);
            return;
        }
        // The account step applies only when contact backups exist and the row is position 0 or
        // the group's "button" row.
        if (count > 0 && (position == 0 || info.getType().equals("button"))) {
            final BackupProcessManager.LayerStateInfo layerInfo = mBackupProcessManager.getLayerState("BRS_CONTACT");
            // The account choice is offered only when no BRS_CONTACT layer state exists or its
            // result is 2. Otherwise the restore starts directly with whatever contact account is
            // already set.
            if (layerInfo == null  || layerInfo.getResult() == 2) {

                AccountManager accountManger = AccountManager.get(BackupMainActivity.this);
                Account[] accounts = accountManger.getAccounts();
                final ArrayList<String> accountList = new ArrayList<String>();

                // titleList gets one entry per "com.google" account, in the same order as
                // accountList, so index i in both refers to the same account. The "my phone" entry
                // is always appended last and has no account name.
                for (int i = 0; i < accounts.length; i++) {
                    if (accounts[i].type.equals("com.google")) {
                        titleList.add(getString(R.string.backup_select_google));
                        accountList.add(accounts[i].name);
                    }
                }
                titleList.add(getString(R.string.backup_select_my_phone));

                // More than one entry means at least one Google account exists. With none, the
                // user is asked instead whether to restore without an account.
                if (titleList.size() > 1) {
                    String[] radioTextList1 = new String[titleList.size()];
                    String[] radioTextList2 = new String[titleList.size()];
                    int[] imgList = new int[titleList.size()];

                    for (int i = 0; i < titleList.size(); i++) {
                        radioTextList1[i] = titleList.get(i);
                        imgList[i] = R.drawable.backup_popup_select_restore_data_google;
                    }

                    // radioTextList2 has the same length as titleList. Its last slot, the phone
                    // row, is left null because accountList is one shorter.
                    for (int i = 0; i < accountList.size(); i++) {
                        radioTextList2[i] = accountList.get(i);
                    }

                    // Every row first gets the Google icon; the last row, always "my phone", is
                    // then switched to the phone icon.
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
                                // checkBoxChecked is the index of the chosen row. Every Google row
                                // has the same title, so the phone row can only be told apart by
                                // its title, and for a Google row the same index picks the account
                                // name from accountList.
                                String titleName = titleList.get(checkBoxChecked);
                                BRSUtil.LogD("[titleName:" + titleName + "]");
                                if (titleName.equals(getString(R.string.backup_select_my_phone))) {
                                    mBackupProcessManager.setAccountNameForContact(null);
                                } else {
                                    String accountName = accountList.get(checkBoxChecked);
                                    mBackupProcessManager.setAccountNameForContact(accountName);
                                }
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
                                    // With no account, a full restore also sets notificationType
                                    // to "AllRestore" when it is null. That makes the check below
                                    // dim the media and app buttons as well as the data button.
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
     * position indexes both the data group and adapter group 0, so the data group is assumed to be
     * the adapter's first group.
     */
    private void showSelectRestoreType(int position) {
        int index = mBackupProcessManager.getListGroupIndex("data");
        BackupProcessManager.BackupListGroup group = (BackupProcessManager.BackupListGroup) mBackupProcessManager.getListData().get(index);
        BackupProcessManager.BackupListInfo cinfo = (BackupProcessManager.BackupListInfo) group.getListData().get(position);

        // The "button" row stands for the whole data group: each item's date is refreshed and the
        // group is marked working. Any other row marks only itself, and its restore file path is
        // cleared.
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
            
            // The app list is rebuilt only for a full restore (mType 1). Data-only restores and
            // backups leave the app lists untouched.
            if (mBackupProcessManager.isAllWorking() && mType == 1) {
                List<AppBackupInfo> list = mAppDataManager.getAppBackupList();
                // Both lists are emptied before being rebuilt from the backup list, so running
                // this again does not queue the same app twice.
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
                    // A backed-up app is skipped when the device already has the same package at
                    // an equal or higher versionCode. For example, backup 5 against device 5 is
                    // skipped, while backup 5 against device 4 is queued for restore.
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
                // The app stage is marked Waiting only if at least one app still needs restoring.
                if (mAppDataManager.getAppWorkList().size() > 0) {
                    mBackupProcessManager.mAppWorkingState = BackupProcessManager.itemstate.Waiting;
                }
            }
        } else {
            cinfo.setWork(true);
            cinfo.setRestoreFilePath(null);
        }
        BackupProcessManager.BackupListInfo info = (BackupProcessManager.BackupListInfo) mListAdapter.getChild(0, position);
        // For the "button" row every child of the data group is flagged deleted; otherwise only
        // the chosen row is. This has to happen before the process starts below.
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
}
