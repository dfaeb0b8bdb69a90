package lg.uboxtools.backup.activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.valdafen.BRService.Util.BRSUtil;
import java.util.ArrayList;
import java.util.List;

import lg.uboxtools.R;
import lg.uboxtools.backup.common.CustomExpandableListView;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.BackupProcessManager;
import lg.uboxtools.backup.data.BackupProcessManager.BackupListGroup;
import lg.uboxtools.backup.data.BackupProcessManager.BackupListInfo;
import lg.uboxtools.backup.data.BackupProcessManager.itemstate;
import lg.uboxtools.backup.data.DeviceDataManager;
import lg.uboxtools.backup.data.info.AppBackupInfo;
import lg.uboxtools.backup.data.info.DeviceBackupInfo;
import lg.uboxtools.backup.data.process.DeviceInfoProcessManager;
import lg.uboxtools.docviewer.util.log.LogUtil;

/**
 * Main backup or restore screen. mType 0 selects backup and 1 selects restore, which picks the
 * title image, the button labels and the space shown.
 */
public class BackupMainActivity extends BackupActivity {
	private static Context mContext;
	private int mType;
	private BackupMainListAdapter mListAdapter;
	private CustomExpandableListView mListView;
	private ArrayList<String> mFailList;
	private String notificationType;
	private boolean backupApp_outofnothing;	
	private int mMessageRestoreType;

	
    private void initUI() {

		ImageButton settingButton = (ImageButton) findViewById(R.id.backup_title_btn_home);
		settingButton.setVisibility(View.GONE);

		ImageView title = (ImageView) findViewById(R.id.backup_title_image);
		if (title != null) {
			if (mType == 0) {
				title.setImageResource(R.drawable.title_phone_backup);
			} else if (mType == 1) {
				title.setImageResource(R.drawable.title_phone_restore);
			}
		}

		TextView spaceView = (TextView) findViewById(R.id.backup_space);
    	if(Utils.getdpi(this) == 480){
    		spaceView.setTextSize(13);
    	}
		final ArrayList<BackupProcessManager.BackupListGroup> listData = mBackupProcessManager.getListData();


		// Item states are reset to None only when no process is running, so a job in progress
		// keeps its per-item states when this screen is built again.
		if (!mBackupProcessManager.isProcessWorking()) {
			for (int i=0; i<listData.size(); i++) {
				BackupProcessManager.BackupListGroup group = listData.get(i);
				for (int j=0; j<group.getListData().size(); j++) {
					((BackupProcessManager.BackupListInfo)group.getListData().get(j)).setListState(
							itemstate.None);
				}
			}
		}

		mListAdapter = new BackupMainListAdapter(this,listData);
		mListView = (CustomExpandableListView)findViewById(R.id.backup_main_list);
		mListView.setListDivider(Utils.getPxFromDip(this, 1), Color.parseColor("#cacaca"));
		mListView.setAdapter(mListAdapter);
		int groupPosition = mBackupProcessManager.getListGroupIndex("app");
		BackupProcessManager.BackupListGroup group = mBackupProcessManager.getListData().get(groupPosition);

		if(group != null ){
			final BackupProcessManager.BackupListInfo info = (BackupProcessManager.BackupListInfo)group.getBackupInfo("app");
			// The child click handler is attached only when the app item is supported. Without it,
			// tapping app children does nothing here.
			if(info.isSupported()) {
				mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
						// Only children of the "app" group are handled. Returning false below
						// leaves the default list handling in place for every group.
						if(listData.get(groupPosition).getType().equals("app")){

							// Low battery blocks only starting new work. A job that is already
							// running can still be opened.
							if(!BackupMainActivity.mBackupProcessManager.isProcessWorking() && isBattcheckLow()){
								showBattLow();
							}else if(BackupMainActivity.mBackupProcessManager.isProcessWorking() && ((info.isWork() && mAppDataManager.getAppWorkList().size() > 0) ||  mBackupProcessManager.mAppWorkingState == itemstate.Canceled)){
								LogUtil.d("start BackupAppManagerActivity mAppWorkingState: " + mBackupProcessManager.mAppWorkingState);
								Intent i = new Intent(BackupMainActivity.this, BackupAppManagerActivity.class);
								i.putExtra("backup_type", mType);
								BackupMainActivity.this.startActivity(i);
							}else if(mType == 0){
								mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service",BackupMainActivity.mContext.getResources().getString(R.string.backup) ,"내 앱");
								if (mSettingManager.isAgreementApp()) {
									if(checkAvaliableMemory("app", -1)){

										// If backed-up apps exist and an "all" run is selected or
										// everything is working, the manager opens instead of a
										// new app backup.
										if(BackupMainActivity.this.existBackupApp() && (BackupMainActivity.this.notiTypeCheck(notificationType) || mBackupProcessManager.isAllWorking())){
											BackupMainActivity.this.startAppManager();
										}else{
											BackupMainActivity.this.startAppBackup();
										}
									}
								} else {
									showAppBackupAgreementMyApp();
								}
							}else {
								mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service",BackupMainActivity.mContext.getResources().getString(R.string.restore) ,"내 앱");
								mAppDataManager.getAppBackupList();
								// Restore with no backed-up apps stops here with an info popup.
								if(BackupMainActivity.this.mAppDataManager.getAppBackupList().size() < 1){
									BackupMainActivity.this.notipopup(R.string.backup_dialog_title_info, R.string.backup_message_none_restore_app);
								}else if(BackupMainActivity.this.existRestoreApp() && (BackupMainActivity.this.notiTypeCheck(notificationType) || mBackupProcessManager.isAllWorking())){
									BackupMainActivity.this.startAppManager();
								}else{
									BackupMainActivity.this.startAppRestore();
								}
							}

						}
						return false;
					}
				});
			}
		}

        TextView backup_btn_all_text = (TextView)findViewById(R.id.backup_btn_all_text);
        Button backup_btn_all = (Button)findViewById(R.id.backup_btn_all);        

        
		if(mType == 0){
			backup_btn_all_text.setText(R.string.backup_button_name_backup_all);
		} else if(mType == 1) {
			backup_btn_all_text.setText(R.string.backup_button_name_restore_all);
		}
        
        backup_btn_all.setOnClickListener(new android.view.View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
                // The popup receives this value plus one, so showRegularBackupCancelPopup(3).
                // While any regular backup is pending, the full run is not started.
                mMessageRestoreType = 2;
                LogUtil.d("폰전체백업 실행 backup_btn_all / 정기백업 실행 갯수 : "+DeviceInfoProcessManager.getInstance(mContext).getRegularWork().size());
                if(DeviceInfoProcessManager.getInstance(mContext).getRegularWork().size() > 0){
                	showRegularBackupCancelPopup(mMessageRestoreType+1);
                }else{

        			if(mType == 0) {
        				// notificationType must be set before setSelectBackupRestoreType and
        				// before later notiTypeCheck calls in the child click handler, which read
        				// it.
        				notificationType = "AllBackup";
        				mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service",mContext.getResources().getString(R.string.backup), mContext.getResources().getString(R.string.backup_button_name_backup_all));
        			} else {
        				notificationType = "AllRestore";
        				mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service",mContext.getResources().getString(R.string.restore), mContext.getResources().getString(R.string.backup_button_name_restore_all));
        			}

        			mBackupProcessManager.setSelectBackupRestoreType(notificationType);
        			if(!mBackupProcessManager.isProcessWorking() && isBattcheckLow()){
        				showBattLow();
        			}else if (mType == 0){
        				showAppBackupAgreement(true);
        			}else{
        				// 복원인 상태
        				mBackupProcessManager.getRestoreCompleteInfo().removeAllListData();
        				showPhoneAllBackupRestoreInfo();
        			}

        		}
        	}
        });
        
		getInstalledAppList();
		if(mType == 0){
			// Used space is total minus available. For example, total 100 MB and available 30 MB
			// shows 70 MB used.
			setSpaceText(mSettingManager.getUplusBoxAvailable()
					, mSettingManager.getUplusBoxSpace()
					, mSettingManager.getUplusBoxSpace() - mSettingManager.getUplusBoxAvailable());			
		} else if(mType == 1) {
			// Restore writes to the phone, so internal memory is shown instead of the cloud space.
			long maxSize = Utils.getTotalInternalMemorySize();
			long space = Utils.getAvailableMemorySize();
			setSpaceText(space, maxSize, maxSize - space);
		}

    }
    
    private void setUIDataInfo() {
    	// The list is redrawn and expanded only while CustomExpandableListView.isListRedraw is
    	// false.
    	if (mListView != null && !CustomExpandableListView.isListRedraw) {
			mListView.redrawListView();
			mListView.setExpandListView();
		}
		// Only backup mode refreshes the "data" group header.
		if (mType == 0) {
			int index = mBackupProcessManager.getListGroupIndex("data");
			View view = mListView.getGroupView(index);
			setGroupViewInfo(view, mBackupProcessManager.getListData().get(index));
		}
		
		if (mBackupProcessManager.isProcessWorking()) {
			if (mBackupProcessManager.getWorkingBackupInfo() != null) {
				BackupListInfo info = mBackupProcessManager.getWorkingBackupInfo();

				if(info.getType().equals("app")){
					
					int pos = mAppDataManager.getAppWorkPos();
					// Progress is drawn only in the Working state, using the current app position
					// against the total app count.
					if (mBackupProcessManager.mAppWorkingState == itemstate.Working) {
						setProgressView(info.getView(), "app", true, false);
						setBackupProgress(info, mAppDataManager.getAppWorkTotalCount(), 
								pos, 1, null);	
					}
				}
				if (mBackupProcessManager.mAppWorkingState == itemstate.Waiting) {
					setAppmainDescription(R.string.backup_default_backup_wait, R.string.backup_default_restore_wait);
				} else if (mBackupProcessManager.mAppWorkingState == itemstate.NoneBRitem) {
					setAppmainDescription(R.string.backup_message_none_backup_app, R.string.backup_message_none_restore_install_app);
				}
			}
		}
	}

	private void setSpaceText(long space, long spaceAll, long scpaceUse) {
		
		TextView spaceView = (TextView) findViewById(R.id.backup_space);
		// A negative used value, which happens when available exceeds total, is shown as 0.
		if (scpaceUse < 0) {
			scpaceUse = 0;
		}
			
		if (spaceView != null) {
			
			String msg = "";
			if (mType == 0) {
				// In backup mode used is capped at total. For example, 120 MB used of 100 MB
				// displays 100 MB.
				long l = (scpaceUse > spaceAll) ? spaceAll : scpaceUse;
				msg = getString(R.string.backup_default_cloud_space, 
						Utils.getSizeString(space),
						Utils.getSizeString(l),
						Utils.getSizeString(spaceAll));				
				
			} else if (mType == 1) {
				msg = getString(R.string.backup_default_phone_space, 
						Utils.getSizeString(space),
						Utils.getSizeString(scpaceUse),
						Utils.getSizeString(spaceAll));
			}
			
			// On 480 dpi this sets 14 dip, replacing the size 13 that initUI set earlier.
			if(Utils.getdpi(getApplicationContext()) == 480 )
	    	{
	    		spaceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
	    	} 
	    	spaceView.setText(msg);
		}
	}
	
  	private void setGroupViewInfo(View view, BackupListGroup group) {
		if (view != null) {
			TextView groupName = (TextView)view.findViewById(R.id.group_name);
			String type = group.getType();

			// -1 means the size is still unknown and adds the calculating suffix. The "data" group
			// is set to 0, so it never shows that suffix. Managers may also return a negative
			// value while they are still counting.
			long size = -1;
			if (mType == 0) {
				if (type.equals("data")) { 
					size = 0;
				} else if (type.equals("media")) {
					size = mMediaDataManager.getBackupDataSize();
				} else if (type.equals("app")) {
					size = mAppDataManager.getInstalledAppSize();
				}
			} else if (mType == 1) {
				if (type.equals("data")) { 
					size = 0;
				} else if (type.equals("media")) {
					size = mMediaDataManager.getRestoreDataSize();
				} else if (type.equals("app")) {
					size = mAppDataManager.getBackupDataSize();
				}				
			}
			
			String msg = null;
			// 주소록, 음악 데이터 등이 아직 계산중인지 체크
			if(size < 0) {
				msg = String.format("%s (계산중,,,)", group.getTitle());				
			}
			else {
				msg = String.format("%s", group.getTitle());
			}
			groupName.setText(msg);
		}
	}
  	
	/**
	 * Fills one child row according to its group type. The row is first reset to main text only,
	 * with the sub text and progress hidden.
	 */
	private void setChildViewInfo(View convertView, BackupListInfo info) {
		if (convertView != null) {
			String type = info.getGroupType();
			String dataType = info.getType();
			LinearLayout progressLayout = (LinearLayout) convertView.findViewById(R.id.listItem_progress_layout);
			TextView mainDescription = (TextView) convertView.findViewById(R.id.listItem_main_description);
			TextView subDescription = (TextView) convertView.findViewById(R.id.listItem_sub_description);
			mainDescription.setVisibility(View.VISIBLE);
			subDescription.setVisibility(View.INVISIBLE);
			progressLayout.setVisibility(View.INVISIBLE);
			List<DeviceDataManager.DeviceDataBackupGroup> backupList = null;
			if (type.equals("data")) {

				final String uri = info.getUri();
				BRSUtil.LogI("[setChildViewInfo:"+uri+"]");
				BRSUtil.LogI("[setChildViewInfo:"+mBackupProcessManager.getLayerStateCount()+"]");
				// A layer state for this uri takes precedence over both the fail list and the
				// normal display.
				if(mBackupProcessManager.getLayerStateCount() > 0 && mBackupProcessManager.isLayerState(uri)){
					setLayer(uri, convertView);
				}else{
					boolean isFail = false;
					// A uri found in mFailList shows the stopped text with only the refresh button
					// visible. The first match ends the scan.
					for(int i = 0; i < mFailList.size(); i++){
						if(uri.equals(mFailList.get(i))){
							Button btn = (Button) convertView.findViewById(R.id.listItem_btn);
							Button delete_btn = (Button) convertView.findViewById(R.id.listItem_delete_btn);
							Button refresh_btn = (Button) convertView.findViewById(R.id.listItem_refresh_btn);
							progressLayout.setVisibility(View.INVISIBLE);
							mainDescription.setVisibility(View.VISIBLE);
							subDescription.setVisibility(View.INVISIBLE);
							btn.setVisibility(View.VISIBLE);
							delete_btn.setVisibility(View.INVISIBLE);
							refresh_btn.setVisibility(View.INVISIBLE);
							if(mType == 0) mainDescription.setText(R.string.backup_default_backup_wait_stop);
							else mainDescription.setText(R.string.backup_default_restore_wait_stop);

							btn.setVisibility(View.INVISIBLE);
							delete_btn.setVisibility(View.INVISIBLE);
							refresh_btn.setVisibility(View.VISIBLE);
							isFail = true;
							break;
						}
					}
					BRSUtil.LogI("[setChildViewInfo:"+isFail+"]");
					if (!isFail) {
						long size = 0;
						String msg = "";
						boolean isEnabled = false;
						int color = getResources().getColor(R.color.list_btn_dim);					
						backupList = mDeviceDataManager.getDataBackupList(dataType);
						if (info.isSupported()) {

							if (mType == 0) {
								if(info.getType().equals("message")) {
									// Without a line number (null or empty), the count is looked
									// up under "BRS_SMS" and the message notes that no USIM is
									// inserted.
									TelephonyManager telManager = (TelephonyManager)BackupMainActivity.mContext.getSystemService(Context.TELEPHONY_SERVICE);
									String selfNumber = null;
									if(telManager!=null)
										selfNumber = telManager.getLine1Number();

									if(selfNumber != null && selfNumber.length() >= 1) {
										size = mBackupProcessManager.getDataBackupCount(info.getUri());									
										msg = getString(R.string.backup_default_have_not_data);									
									} else {
										size = mBackupProcessManager.getDataBackupCount("BRS_SMS");								
										msg = getString(R.string.backup_default_have_not_data);
										msg += " (USIM 미장착)";
									}
								} else {
									size = mBackupProcessManager.getDataBackupCount(info.getUri());									
									msg = getString(R.string.backup_default_have_not_data);
								}
								// The count from the process manager only decides whether anything
								// exists. When it is positive, the shown size becomes the number
								// of backup entries. For example, a count of 5 with 2 entries
								// shows 2. The button is enabled only in this case.
								if (size > 0) {
									if (backupList != null) {									
										size = backupList.size();
									}
									msg = getString(R.string.backup_default_none_backup);
									isEnabled = true;
									color = getResources().getColor(R.color.list_btn_nor);	
								}
							} else {
								// In restore mode the size comes only from the backup list, and
								// the button keeps its dim color and disabled state.
								if (backupList != null) {
									size = backupList.size();
								}
								msg = getString(R.string.backup_default_none_backup);					
							}
						}
						// With at least one backup, the last backup date and its item count and
						// size replace the default text.
						if (size >= 1 && info.isSupported()) {
							DeviceBackupInfo data = mDeviceDataManager.getBackupInfoLastDate(backupList);
							msg = String.format("마지막 백업 : %s", Utils.getDateFormat(data.getDate()));
							mainDescription.setTextColor(getResources().getColor(R.color.backup_complete_color));
							mainDescription.setText(msg);
							
							msg = String.format("(%d개,%s)", data.getDataCount(), 
									Utils.getSizeString(data.getFileSize()));
							subDescription.setText(msg);
							subDescription.setVisibility(View.VISIBLE);
							
						} else {
							mainDescription.setTextColor(getResources().getColor(R.color.backup_base_color));
							if (info.isSupported() == false) {
								mainDescription.setText(R.string.backup_default_not_supported);
							} else {
								mainDescription.setText(msg);

								final Button setbtn = (Button) convertView.findViewById(R.id.listItem_btn);
								setbtn.setTextColor(color);
								setbtn.setEnabled(isEnabled);
							}
						}
					}
				}
			} else if (type.equals("media")) {
				setMediaDescription(dataType);
			} else if (type.equals("app")) {

				List<AppBackupInfo> appBackupList = mAppDataManager.getAppBackupList();
				LogUtil.d("ChildView mAppWorkingState: " + mBackupProcessManager.mAppWorkingState.toString());
				// Fallback text is used when there is no list, when the list is empty and no work
				// is Working or Waiting, or when the item is unsupported.
				if (appBackupList == null
						|| (!(appBackupList.size() >= 1) && !(mBackupProcessManager.mAppWorkingState == itemstate.Working || mBackupProcessManager.mAppWorkingState == itemstate.Waiting))
						|| !info.isSupported()) {
					
					mainDescription.setTextColor(getResources().getColor(R.color.backup_base_color));	
					
					if (!info.isSupported()) {
						mainDescription.setText(R.string.backup_default_not_supported);
					} else {
						// backupApp_outofnothing is set when work started with an empty list. On
						// the first Complete with a still-empty list, the flag is cleared and the
						// text is left unchanged once.
						if (mBackupProcessManager.mAppWorkingState == itemstate.Complete
								&& appBackupList.size() == 0 && backupApp_outofnothing) {
							backupApp_outofnothing = false;
						} else {
							mainDescription.setText(R.string.backup_default_none_backup);
						}
					}
				} else {
					if (mBackupProcessManager.mAppWorkingState == itemstate.Waiting ) {
						setAppmainDescription(R.string.backup_default_backup_wait, R.string.backup_default_restore_wait);
					} else if (mBackupProcessManager.mAppWorkingState == itemstate.Working ) {
						if (appBackupList.size() == 0 && !backupApp_outofnothing) {
							backupApp_outofnothing = true;
						}
						mainDescription.setVisibility(View.INVISIBLE);
						subDescription.setVisibility(View.VISIBLE);
						progressLayout.setVisibility(View.VISIBLE);
					} else if (mBackupProcessManager.mAppWorkingState == itemstate.NetError) {
						setAppmainDescription(R.string.backup_default_backup_wait_stop, R.string.backup_default_restore_wait_stop);
					} else if (mBackupProcessManager.mAppWorkingState == itemstate.NetErrorCancel) {
						setAppmainDescription(R.string.backup_default_backup_wait_cancel, R.string.backup_default_restore_wait_cancel);
					} else if (mBackupProcessManager.mAppWorkingState == itemstate.None) {
						LogUtil.e("################################ None");
						appStateDatedisplay();
					} else if (mBackupProcessManager.mAppWorkingState == itemstate.Canceled) {
						LogUtil.e("################################ Cancelel");
						setAppmainDescription(R.string.backup_default_backup_wait_cancel, R.string.backup_default_restore_wait_cancel);
					} else if(mBackupProcessManager.mAppWorkingState == itemstate.Complete) {
						LogUtil.e("################################ Complete");
						appStateDatedisplay();
					}else if(mBackupProcessManager.mAppWorkingState != itemstate.Working){
						LogUtil.e("################################ not Working");
						if (mBackupProcessManager.isAllWorking() && 
								( (mType == 0 && !existBackupApp())
										||	(mType == 1 && !existRestoreApp()))){
							setAppmainDescription(R.string.backup_message_none_backup_app, R.string.backup_message_none_restore_install_app);
						}else{
							appStateDatedisplay();
						}

					}else {
						LogUtil.d("ChildView mainDescription text null");
						mainDescription.setText("");
					}
				}
			}
		}	
	}	
}
