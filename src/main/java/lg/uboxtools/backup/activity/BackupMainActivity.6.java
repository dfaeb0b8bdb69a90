package lg.uboxtools.backup.activity;

import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.valdafen.BRService.Util.BRSUtil;
import java.util.ArrayList;
import java.util.List;

import lg.uboxtools.R;
import lg.uboxtools.backup.common.CustomExpandableListView;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.BackupProcessManager;
import lg.uboxtools.backup.data.DeviceDataManager;
import lg.uboxtools.backup.data.info.DeviceBackupInfo;
import lg.uboxtools.docviewer.util.log.LogUtil;

/**
 * This activity drives the per-item rows of the backup/restore list: waiting, progress,
 * completion, cancel and failure states. It also decides when the per-group and "all" buttons are
 * enabled.
 */
public class BackupMainActivity extends BackupActivity {

    /**
     * Waiting state. The delete button is the only visible button. The text depends on mType, and
     * a value other than 0 or 1 leaves the text unchanged.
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

        // In backup mode, the count under the item's uri decides whether anything exists to back
        // up. When it is positive, the stored backup list size (if there is a list) replaces it as
        // the count used below. In restore mode, only the stored backup list counts.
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


        // The last-backup summary is shown only when at least one backup exists and the item is
        // supported. It gives the date on the main line and the item count and size on the sub
        // line.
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


        // Regardless of the branch above, the button ends up visible, labelled for the current
        // mode, in the normal color and enabled.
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

    private void setCompleteAboutTransfer(String uri, View v, int state){
        LinearLayout progressLayout = (LinearLayout) v.findViewById(R.id.listItem_progress_layout);
        TextView mainDescription= (TextView) v.findViewById(R.id.listItem_main_description);
        TextView subDescription= (TextView) v.findViewById(R.id.listItem_sub_description);
        Button btn = (Button) v.findViewById(R.id.listItem_btn);
        Button deleteBtn = (Button) v.findViewById(R.id.listItem_delete_btn);
        Button refreshBtn = (Button) v.findViewById(R.id.listItem_refresh_btn);

        // The uri is removed first and re-added only on failure states, so each call leaves it in
        // mFailList at most once and a success or cancel clears an earlier failure.
        mFailList.remove(uri);
        // State 0 means success and changes the row only in backup mode. State 2 means cancelled.
        // Every other state is treated as a failure.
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
            // The "all" button is re-enabled only once no batch run is still active.
            if(!mBackupProcessManager.isAllWorking()){
                setAllButton(true);
            }
        }else{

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

            // The net result on failure is that the refresh (retry) button is the only visible
            // button, overriding the visibility set a few lines above.
            btn.setVisibility(View.INVISIBLE);
            deleteBtn.setVisibility(View.INVISIBLE);
            refreshBtn.setVisibility(View.VISIBLE);

            // 5: Wi-Fi connection failure, 3: connection lost
            if(state == 5){
                // On a Wi-Fi failure, phone type 0 gets the general disconnect notice with
                // disconnect type 0. Any other phone type gets the Wi-Fi notice with type 1.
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
            // The uri is stored for every failure state, including states other than 3 and 5 that
            // show no notice.
            mSettingManager.setUri(uri);
        }
    }

    private void setCompleteAboutData(View v, int state){
        LinearLayout progressLayout = (LinearLayout) v.findViewById(R.id.listItem_progress_layout);
        TextView mainDescription= (TextView) v.findViewById(R.id.listItem_main_description);
        TextView subDescription= (TextView) v.findViewById(R.id.listItem_sub_description);
        Button btn = (Button) v.findViewById(R.id.listItem_btn);
        Button deleteBtn = (Button) v.findViewById(R.id.listItem_delete_btn);
        Button refreshBtn = (Button) v.findViewById(R.id.listItem_refresh_btn);

        // Success (state 0) updates the row only in restore mode. State 6 means there was nothing
        // to process, so the button is dimmed and disabled.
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

            if(!mBackupProcessManager.isAllWorking()){
                LogUtil.d("#################  notificationType : "+notificationType);
                LogUtil.d("#################  misMediaAllworking : "+mBackupProcessManager.misMediaAllworking);
                LogUtil.d("#################  isProcessAppWorking : "+mBackupProcessManager.isProcessAppWorking());
                LogUtil.d("#################  misAppsAllworking : "+mBackupProcessManager.misAppsAllworking);
                LogUtil.i("#################  mAppWorkingState : "+mBackupProcessManager.mAppWorkingState);

                // The "all" button is enabled only when neither the media nor the apps batch run
                // is active and the app state is not Waiting, Working or Canceled. A Canceled app
                // state still allows it, but only if no process is running.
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
        // When max is 0 or negative, only the visibility changes above take effect. The bar and
        // the text keep their previous values.
        if(max > 0) {
            // Progress is computed in whole percent. The float division followed by the int cast
            // truncates toward zero, so pos 3 of max 4 in state 201 during backup gives 3/4*90 =
            // 67.5, shown as 67.
            int persent=0;
            // Each progress state fills its own band of 0..100. For backup (mType 0), state 201
            // fills 0..90 and 205 (upload) fills 90..100. For restore, 205 (download) fills 0..10,
            // 202 (file delete) fills 10..20 and 201 fills 20..100. For example, restore 201 with
            // pos 2 of max 4 gives 20 + 40 = 60. Any other state leaves the value at 0.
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
            // A result of 0 resets the bar and sets its max to 100. The bands above assume that
            // scale, so this branch must run before later updates for the same item.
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

    private void setBackupProgress(BackupProcessManager.BackupListInfo info, int max, int pos, int progressState, Message msg){
        if(info != null) {
            String type = info.getGroupType();
            View v = null;

            // The group is located by the info's group type, and the child is then matched by its
            // item type.
            int groupPosition = mBackupProcessManager.getListGroupIndex(type);
            BackupProcessManager.BackupListGroup groupData = mBackupProcessManager.getListData().get(groupPosition);
            // The loop does not break, so the last matching child wins. If no child type matches,
            // v stays null.
            for (int j = 0; j < groupData.getListData().size(); j++) {
                if ((groupData.getListData().get(j).getType().equals(info.getType()))) {
                    v = mListView.getChildView(groupPosition, j);
                }
            }

            int AppsFileCurCnt = 0, AppsFileTotCnt = 0;
            // arg1 carries the total file count and arg2 the zero-based current index, which is
            // incremented for display. These counts appear only in the restore text for "media"
            // items. Without a message both read 0.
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
                // For "data" items during backup, state 1 fills 0..50, state 2 fills 50..100 and
                // state 201 alone spans 0..100. Every non-"data" type is linear. For example, pos
                // 5 of max 20 gives 25.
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
                        }

                        persent = (int) (((float) pos / (float) max) * 50);
                    }
                } else {
                    persent = (int) (((float) pos / (float) max) * 100);
                }
                // At 0% the item switches into progress view and is remembered as mWorkingInfo. At
                // exactly 100% it switches back and its info is refreshed. Every value in between
                // only moves the bar and the text.
                if (persent == 0) {
                    mWorkingInfo = info;
                    setProgressView(v, type, true, false);
                    progressBar.setMax(100);
                    progressBar.setProgress(0);

                    if (type.equals("app")) {
                    	// App counters are shown one-based, so a pos of 0 is displayed as item 1
                    	// rather than 0.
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

    private View getViewAboutBackupListInfoChild(BackupProcessManager.BackupListInfo info) {
        View v = null;
        // Unlike setBackupProgress, this lookup finds the group by info.getType(). The method
        // returns null when no child in that group has a matching type.
        int groupPosition = mBackupProcessManager.getListGroupIndex(info.getType());
        BackupProcessManager.BackupListGroup groupData = mBackupProcessManager.getListData().get(groupPosition);
        for (int j = 0; j < groupData.getListData().size(); j++) {
            if ((groupData.getListData().get(j).getType().equals(info.getType()))) {
                v = mListView.getChildView(groupPosition, j);
            }
        }

        return v;
    }

    private void stopRetryAll(){
        // This stops retries for every failed uri, then empties the list so later failures start
        // from a clean slate.
        for(int i=0; i<mFailList.size(); i++){
            mBackupProcessManager.stopRetry(mFailList.get(i));
        }

        mFailList.clear();
    }

    private CustomExpandableListView mListView;

    /**
     * 0 selects backup wording and behaviour; 1 selects restore.
     */
    private int mType;

    /**
     * This list holds the uris whose last transfer ended in a failure state. It is drained by
     * stopRetryAll.
     */
    private ArrayList<String> mFailList;

    /**
     * This is set to the item whose progress most recently reported 0%.
     */
    private BackupProcessManager.BackupListInfo mWorkingInfo;

    private String notificationType;

}
