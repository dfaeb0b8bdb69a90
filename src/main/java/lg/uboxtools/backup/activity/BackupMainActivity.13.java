package lg.uboxtools.backup.activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import lg.uboxtools.R;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.BackupProcessManager;
import lg.uboxtools.backup.network.ServerManager;
import lg.uboxtools.backup.network.UBoxServerManager;
import lg.uboxtools.common.UBoxToolsCommon;
import lg.uboxtools.docviewer.util.log.LogUtil;

/**
 * Screen that shows backup or restore state for the photo, video and music items, using the cloud
 * file list and per-file progress callbacks.
 */
public class BackupMainActivity extends BackupActivity {

    private UBoxServerManager mUBoxServerManager;
	
    private boolean isAppBRbutton;

    private static Context mContext;
    private static long mediaLastDate = 0;

    // 0: backup, 1: restore
    private int mType;
    
    private int mPhotoCount;
    private int mVideoCount;
    private int mMusicCount;
    private long mPhotoUsage;
    private long mVideoUsage;
    private long mMusicUsage;
    private long mPhotoLastDate;
    private long mVideoLastDate;
    private long mMusicLastDate;
    private boolean scanfinished;
    public boolean needscan;
    private boolean cloudfinished;
    public boolean message_all_work_complete;
	
    /**
     * Asks the server for the cloud file list. mainClistact stays true until a response arrives,
     * whether it succeeded or failed.
     */
    public void getCloudFileList() {
        showLoading(true);
        mBackupProcessManager.mainClistact = true;
        mUBoxServerManager.getCloudFileList(new ServerManager.UBoxServerInterface() {

            @Override
            public void onResponseData(String code, String msg) {
                LogUtil.d("getCloudFileList() onResponseData code: " + code + " msg: " + msg);
                mBackupProcessManager.mainClistact = false;
                // A null code, "99999" or "20006" counts as failure. Only "20006" also sends the
                // login broadcast. The error toast appears in every failure case.
                if(code == null || code.equals("99999") || code.equals("20006")) {
                    LogUtil.d("getBackupList() code: " + code);
                    isAppBRbutton = false;
                    if("20006".equals(code)) UBoxToolsCommon.startLoginSendBroadCast(mContext, 0);
                    appStateDatedisplay();
                    setDataButton("app", true);
                    Toast.makeText(BackupMainActivity.this, "서버의 응답이 지연되어 미디어 백업 정보를 가져오지 못했습니다. 잠시 후 다시 시도해 주십시오.", Toast.LENGTH_SHORT).show();
                    showLoading(false);
                } else {
                    // On success the pending cloud-list requests are cleared and every media item
                    // is reset to None before its state is checked again.
                    mBackupProcessManager.needCloudlist = false;
                    mBackupProcessManager.needHomeCloudlist = false;
                    setAllMediaStateNone();
                    cloudfinished = true;
                    // In restore mode with a scan still pending, work continues only if the scan
                    // has already finished. Otherwise the loading indicator stays visible. Both
                    // flags are cleared so this step runs once.
                    if(needscan && mType == 1) {
                        needscan = false;
                        if(scanfinished) {
                            scanfinished = false;
                            mBackupProcessManager.getMediaPhoneList();
                            allMediaBackupRestoreCheck();
                            // The restore-complete screen is shown once, because the flag is
                            // cleared first. Otherwise onResume() redraws the list.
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
     * Draws one media row from its current item state. The type maps to a row as photo 0, video 1,
     * music 2, so the media group must keep that order. Rows without a view are skipped.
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
			
            
            // The not-supported check comes first and applies only to backup (mType 0). In restore
            // mode an unsupported item still shows its state.
            if(mType == 0 && !info.isSupported()) {
                mainDescription.setTextColor(getResources().getColor(R.color.backup_base_color));
                mainDescription.setText(R.string.backup_default_not_supported);
            } else if(state == BackupProcessManager.itemstate.Waiting) {
                mainDescription.setTextColor(getResources().getColor(R.color.backup_wait_color));
                // mType is 0 for backup and 1 for restore. Any other value leaves the text
                // unchanged.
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
                // rpersent is the overall percentage last stored by setBackupProgressMedia. A
                // redrawn row therefore resumes at the same progress.
                progressBar.setProgress(mMediaDataManager.rpersent);
                progressLayout.setVisibility(View.VISIBLE);
                
                int maxCnt = 0;
                if(type.equals(BackupProcessManager.MEDIA_TYPE_PHOTO)) maxCnt = mMediaDataManager.mMPhotoMaxcnt;
                else if(type.equals(BackupProcessManager.MEDIA_TYPE_VIDEO)) maxCnt = mMediaDataManager.mMVideoMaxcnt;
                else if(type.equals(BackupProcessManager.MEDIA_TYPE_MUSIC)) maxCnt = mMediaDataManager.mMMusicMaxcnt;
                
                // The shown file number is cnt + 1, the 1-based index of the file in progress. For
                // example, with 3 of 10 files done it reads file 4 of 10.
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
     * Shows the last backup date plus the count and size for one media type, using the same row
     * mapping as setMediaDescription.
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
                // mediaLastDate is static and is overwritten on every call. It always holds the
                // type drawn most recently.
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
            // A usage of zero or less counts as nothing backed up, and the count/size line is
            // hidden.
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
     * Returns null while mBackupProcessManager is unset.
     */
    private BackupProcessManager.BackupListGroup getBackupListGroup(String gtype) {
		BackupProcessManager.BackupListGroup group = null;
		if(mBackupProcessManager != null){
			group = mBackupProcessManager.getBackupListGroup(gtype);
		}
    	return group;
    }
    
    private BackupProcessManager.BackupListInfo getBackupListInfo(String type, int pos) {
    	return getBackupListGroup(type).getListData().get(pos);
    }
    
    /**
     * Updates a media row from a progress callback. max is the file count, cnt the files already
     * done, and per the 0–100 progress of the current file. type must match one of the media
     * group's item types. When max is 0 or less, nothing changes.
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
        
        // persent is the share of whole files done. For example, max 4 and cnt 1 give 25.
        if(max > 0) {
            if(cnt == 0 && per == 0) persent = 0;
            else persent = (int) ((float) cnt / (float) max * 100);            

            // overall progress: each file counts for 100 units of the per-file progress
            int remax = max * 100;
            // rpersent also counts the partial file. For example, max 4, cnt 1 and per 50 give
            // (100 + 50) / 400 * 100 = 37.
            if(cnt == 0 && per == 0) rpersent = 0;
            else if(cnt == 0) rpersent = (int) ((float) per / (float) remax * 100);
            else rpersent = (int) ((float) (cnt *100 + per) / (float) remax * 100);

            // Stored so setMediaDescription can redraw the bar after the row view is rebuilt.
            mMediaDataManager.rpersent = rpersent;

            // This is the start of a transfer: the buttons are hidden and the bar is reset to 0 of
            // 100.
            if(persent == 0 && per == 0) {
                btn.setVisibility(View.INVISIBLE);
                refreshBtn.setVisibility(View.INVISIBLE);
                progressLayout.setVisibility(View.VISIBLE);
                mainDescription.setVisibility(View.INVISIBLE);
                progressBar.setMax(100);
                progressBar.setProgress(0);
            } else {
                // Completion is detected only from the overall value. For example, max 2, cnt 1
                // and per 100 give exactly 100.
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
                    // While a transfer runs, the bar shows the whole-file share. A redraw through
                    // setMediaDescription shows rpersent instead.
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
}
