package lg.uboxtools.backup.activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.valdafen.BRService.Util.BRSUtil;
import java.util.ArrayList;
import java.util.List;

import lg.uboxtools.R;
import lg.uboxtools.backup.common.CustomBaseExpandableListAdapter;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.BackupProcessManager;
import lg.uboxtools.backup.data.info.AppBackupInfo;
import lg.uboxtools.backup.data.process.DeviceInfoProcessManager;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class BackupMainActivity extends BackupActivity {
	private static Context mContext;
	private boolean isAppBRbutton;
	/**
	 * Adapter class for backup, restore main list view.
	 */
	public class BackupMainListAdapter extends CustomBaseExpandableListAdapter {

		private ArrayList<BackupProcessManager.BackupListGroup> mListData;
		private LayoutInflater mInflater;
		private Context mContext;

		/**
		 * Binds either the last child of a group, the "all" button row, or an ordinary item row.
		 * Both layouts are in one view, and one of them is hidden.
		 */
		@Override
		public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild,
				View convertView, final ViewGroup parent) {
			// The listener below reads the group by this index when clicked, not by the group
			// object.
			final int pos = groupPosition;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_backup_main, parent, false);
				// The inflated view is recorded on the list item only when a new view is created.
				mListData.get(groupPosition).getListData().get(childPosition).setView(convertView);
			}

			String type = mListData.get(groupPosition).getType();
			String dataType = mListData.get(groupPosition).getListData().get(childPosition).getType();

			RelativeLayout dataList = (RelativeLayout) convertView.findViewById(R.id.list_type_data);
			RelativeLayout btnList = (RelativeLayout) convertView.findViewById(R.id.list_type_btn);

			if (dataType.equals("button")) {
				dataList.setVisibility(View.GONE);
				btnList.setVisibility(View.VISIBLE);

				TextView btnText = (TextView) convertView.findViewById(R.id.backup_btn_text);
				Button btn_data_all = (Button) convertView.findViewById(R.id.backup_btn_all);
				boolean enable = true;
				if (type.equals("data")) {
					// mType 0 is the backup screen and 1 is the restore screen. Any other value
					// leaves the text unset.
					if (mType == 0) {
						btnText.setText(R.string.backup_button_name_backup_all_data);
					} else if (mType == 1) {
						btnText.setText(R.string.backup_button_name_restore_all_data);

						// Restore-all for data is enabled only when checkRestoreData allows it;
						// backup-all stays enabled.
						enable = mDeviceDataManager.checkRestoreData();
					}
				} else if (type.equals("media")) {
					if (mType == 0) {
						btnText.setText(R.string.backup_button_name_backup_all_media);
					} else if (mType == 1) {
						btnText.setText(R.string.backup_button_name_restore_all_media);
					}
				} else if (type.equals("app")) {
					if (mType == 0) {
						btnText.setText(R.string.backup_button_name_backup_all_app);
					} else if (mType == 1) {
						btnText.setText(R.string.backup_button_name_restore_all_app);
					}
					// The app all button follows whether app backup is supported, in both modes.
					enable = mListData.get(groupPosition).getBackupInfo("app").isSupported();

					// no "backup all" while an app backup is already running
					if (mBackupProcessManager.isProcessWorking()
					&& mBackupProcessManager.getWorkingBackupInfo()!= null
					&& mBackupProcessManager.getWorkingBackupInfo().getType().equals("app")){
						enable=false;
					}

				}
				if ((enable == true) && mBackupProcessManager.isProcessWorking()) {
					if (!(mBackupProcessManager.isAllWorking()) && !(mListData.get(groupPosition).isComplete())) {
					}
				}

				BRSUtil.LogD("[mDataSupportedCount:" + mDataSupportedCount + "]");
				// Once the layer state count reaches the number of supported data items, and the
				// layer is not cancelled, the data button and the all button are both disabled.
				if ((mBackupProcessManager.getLayerStateCount() == mDataSupportedCount) && 
						!(mBackupProcessManager.getLayerStateCancel())) {
					setDataButton("data", false);
					setAllButton(false);
				} else {
					LogUtil.e("################ setDataButton(BACKUP_GROUP_TYPE_DATA, true)");
					setDataButton("data", true);
					if (mBackupProcessManager.isAllWorking() == false) {
						// The all button is enabled only when no media-all, app or apps-all work
						// is flagged and the app state is not Working, Waiting or Canceled.
						if (!mBackupProcessManager.misMediaAllworking && 
								!mBackupProcessManager.isProcessAppWorking() && 
								!mBackupProcessManager.misAppsAllworking &&
								mBackupProcessManager.mAppWorkingState != BackupProcessManager.itemstate.Working &&
								mBackupProcessManager.mAppWorkingState != BackupProcessManager.itemstate.Waiting &&
                                mBackupProcessManager.mAppWorkingState != BackupProcessManager.itemstate.Canceled) {
							setAllButton(true);
						} else {
							setAllButton(false);
						}
					} else {
						// An all run is active, so this undoes the enable above.
						setDataButton("data", false);
					}
				}

				// Captured so the data-backup popup can receive the row that was clicked.
				final View buttonView = convertView;

				// Whichever group's button row was bound last is the one kept here.
				mDataBackupView = convertView;

				btn_data_all.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A low battery blocks every "all" action and shows a warning instead.
						if (isBattcheckLow()) {
							showBattLow();
						} else {
						if (mType == 0) {
							// This local shadows the adapter field; the outer list is reached
							// through BackupMainListAdapter.this. The group is looked up by its
							// position at click time.
							BackupProcessManager.BackupListGroup mListData = BackupMainListAdapter.this.mListData.get(pos);
							// Media groups keep their cancel state; data and app groups are reset
							// before a new run.
							if (!mListData.getType().equals("media")){
								mListData.setIsCancelReset();
							}
							if (mListData.getType().equals("app")) {
								if (mBackupProcessManager.isProcessDataWorking() && existBackupApp()) {
									mBackupProcessManager.mAppWorkingState = BackupProcessManager.itemstate.Waiting;
								}
								isAppBRbutton = true;
								notificationType = "AllAppBackup";
								mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service", mContext.getResources().getString(R.string.backup), mContext.getResources().getString(R.string.backup_button_name_backup_all_app));
								showAppBackupAgreement(false);

							} else if (mListData.getType().equals("media")) {
								long UboxSizetmp       =  mSettingManager.getUplusBoxAvailable();
								long backuplistSdSizetmp = mMediaDataManager.mPhonePhotoListSize 
				                           + mMediaDataManager.mPhoneVideoListSize 
				                           + mMediaDataManager.mPhoneMusicListSize;
				                LogUtil.d(" UboxSizetmp is : " + UboxSizetmp + " :: backuplistSdSizetmp " + backuplistSdSizetmp);
				                // An equal size is refused too; the free space must be strictly
				                // larger than the phone media total.
				                if( UboxSizetmp <= backuplistSdSizetmp) {
				                    showNoAvaliableMemoryInfo();
				                } else {

				                	notificationType = "AllMediaBackup";
				                	// Set before items are queued, so rows that are rebound
				                	// meanwhile see media-all work and keep the all button
				                	// disabled.
				                	mBackupProcessManager.misMediaAllworking = true;
				                	mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service", mContext.getResources().getString(R.string.backup), mContext.getResources().getString(R.string.backup_button_name_backup_all_media));
				                	boolean isBackup = false;							
				                	BackupProcessManager.BackupListGroup g = getBackupListGroup("media");

				                	// the last child of the group is the "all" button row
				                	for (int i = 0; i < g.getListData().size()-1; i++) {
				                		BackupProcessManager.BackupListInfo info = g.getListData().get(i);
				                		// Only items that are not already Working, Waiting or
				                		// Complete are queued. isBackup still becomes true for the
				                		// others, so a run is requested whenever the group has any
				                		// item besides the button row.
				                		if ((info.getListState() != BackupProcessManager.itemstate.Working) && (info.getListState() != BackupProcessManager.itemstate.Waiting) && (info.getListState() != BackupProcessManager.itemstate.Complete)) {
				                			info.setWork(true);

				                			info.setListState(BackupProcessManager.itemstate.Waiting);
				                            int backup = R.string.backup_default_backup_wait;
				                            int restore = R.string.backup_default_restore_wait;
				                            int color = getResources().getColor(R.color.backup_wait_color);
				                            setMediaDescription(info.getType(), backup, restore, color);
				                            isBackup = true;
				                            setMediaButton(i,false,false);
				                        } else {
				                            isBackup = true;
				                        }
				                        // These calls run on every pass of the loop, not once
				                        // after it.
				                        setAllButton(false);
				                        setDataButton("media", false);
				                    }

				                    // If a process is already running, the queued items stay in
				                    // Waiting and no second process is started here.
				                    if (isBackup && !mBackupProcessManager.isProcessWorking()) {

				                    	LogUtil.d("isProcessWorking: " + mBackupProcessManager.isProcessWorking());
				                    	startBackupRestoreProcess();	
				                    }
				                }
				            } else {
				            	LogUtil.d("\ub370\uc774\ud130 \uc804\uccb4 \ubc31\uc5c5 \uc2f7\ud589 btn_data_all / \uc815\uae30\ubc31\uc5c5 \uc2e4\ud589 \uac2f\uc218 : "+DeviceInfoProcessManager.getInstance(mContext).getRegularWork().size());
				            	// While regular work exists, a cancel popup is shown instead: code
				            	// 1 for backup here, code 2 for restore below. The group is kept
				            	// in mDataBackupGroup for that popup.
				            	if (DeviceInfoProcessManager.getInstance(mContext).getRegularWork().size() > 0) {
				            		mDataBackupGroup=mListData;
				            		showRegularBackupCancelPopup(1);
				            	} else {
				            		if (Utils.isDeviceSupported()){
				            			mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service", mContext.getResources().getString(R.string.backup), mContext.getResources().getString(R.string.backup_button_name_backup_all_data));
				            			if (checkAvaliableMemory("data", -1)) {
				            				DatabackuprestorePopup(mListData, buttonView);
				            			}
				            		}
				            	}


				            }
				        } else if (mType == 1) {
				        	BackupProcessManager.BackupListGroup mListData = BackupMainListAdapter.this.mListData.get(pos);
				        	if (!mListData.getType().equals("media")){
								mListData.setIsCancelReset();
							}
				        	if (mListData.getType().equals("data")) {

				        		mMessageRestoreType = 1;
				        		notificationType = "AllDataRestore";
				        		{
				            	LogUtil.d("\ub370\uc774\ud130 \uc804\uccb4 \ubcf5\uc6d0 \uc2f7\ud589 btn_data_all / \uc815\uae30\ubc31\uc5c5 \uc2e4\ud589 \uac2f\uc218 : "+DeviceInfoProcessManager.getInstance(mContext).getRegularWork().size());
				            	if (DeviceInfoProcessManager.getInstance(mContext).getRegularWork().size() > 0) {
				            		mDataBackupGroup=mListData;
				            		showRegularBackupCancelPopup(2);
				            	} else {
				            		if (Utils.isDeviceSupported()){
				            			mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service", mContext.getResources().getString(R.string.restore), mContext.getResources().getString(R.string.backup_button_name_restore_all_data));
				            			// Retries are stopped before the restore popup. No view is
				            			// passed, unlike the backup path.
				            			stopRetryAll();
				            			DatabackuprestorePopup(mListData, null);
				            		}
				            	}
				            	return;
				        		}

							} else if (mListData.getType().equals("media")) {
								notificationType = "AllMediaRestore";
								long sdcardSize = Utils.getAvailableMemorySize();
								long extsdcardSize = mBackupProcessManager.getextSDcardsize();
								long restorelistSdSize = mMediaDataManager.mCloudPhotoListSdSize 
                                + mMediaDataManager.mCloudVideoListSdSize
                                + mMediaDataManager.mCloudMusicListSdSize;
								long restorelistExtSize = mMediaDataManager.mCloudPhotoListExtSize
								+ mMediaDataManager.mCloudVideoListExtSize
								+ mMediaDataManager.mCloudMusicListExtSize;
								LogUtil.d(" sdcardSize is : " + Utils.getSizeString(sdcardSize)+ " :: extsdcardSize "+extsdcardSize);
                                LogUtil.d(" restorelistSdSize is : " + Utils.getSizeString(restorelistSdSize) + " :: restorelistExtSize "+restorelistExtSize);
                                LogUtil.d(" Total : " + Utils.getSizeString(restorelistSdSize + restorelistExtSize + 500 * 1024 * 1024));
                                // keep 500 MB free on the device besides the restored media
                                if (sdcardSize > restorelistSdSize + restorelistExtSize + 500 * 1024 * 1024)
                                {
                                	mBackupProcessManager.misMediaAllworking = true;
                                	mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service", mContext.getResources().getString(R.string.restore), mContext.getResources().getString(R.string.backup_button_name_restore_all_media));
                                	BackupProcessManager.BackupListGroup g = getBackupListGroup("media");

                                	for (int i = 0; i < g.getListData().size()-1; i++) {
                                		BackupProcessManager.BackupListInfo info = g.getListData().get(i);
                                		LogUtil.d("006 state: "+info.getListState());
                                		if ((info.getListState() != BackupProcessManager.itemstate.Working) && (info.getListState() != BackupProcessManager.itemstate.Waiting) && (info.getListState() != BackupProcessManager.itemstate.Complete)) {
                                			info.setWork(true);
                                			info.setListState(BackupProcessManager.itemstate.Waiting);
                                			int backup = R.string.backup_default_backup_wait;
                                			int restore = R.string.backup_default_restore_wait;
                                			int color = getResources().getColor(R.color.backup_wait_color);
                                			setMediaDescription(info.getType(), backup, restore, color);
                                			setMediaButton(i,false,false);
                                			} 
                                		else {
                                			LogUtil.d(" Media index is : "+i+" :: info.getListState() "+info.getListState());
                                		}
                                	}
                                	setAllButton(false);
                                	setDataButton("media", false);

                                	if (!mBackupProcessManager.isProcessWorking()) {
                                		startBackupRestoreProcess();
                                	}
                                }
                                else
                                {
                                	// Records the same threshold that the check above used, so the
                                	// message can show the required size.
                                	setMinimumDeviceSize(restorelistSdSize + restorelistExtSize + 500* 1024 * 1024);
                                    showNoAvaliableMemoryInfo();
                                }
                            } else if (mListData.getType().equals("app")) {
                            	isAppBRbutton = true;
                            	notificationType = "AllAppRestore";
                            	isAppRestore = true;
                            	mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service", mContext.getResources().getString(R.string.restore), mContext.getResources().getString(R.string.backup_button_name_restore_all_app));
                            	List<AppBackupInfo> appBackupList = mAppDataManager.getAppBackupList();
                            	// With no backed-up apps, only an info popup is shown and nothing
                            	// starts.
                            	if (appBackupList.size() < 1) {
                            		notipopup(R.string.backup_dialog_title_info, R.string.backup_message_none_restore_app);

                            	} else {
                            		if (checkAvaliableMemory("app", -1)) {
                            			// Every backed-up app is checked before the app manager
                            			// starts.
                            			mAppDataManager.allCheckBackupApp(true);
                            			startAppManager();
                            		}

                            	}
                            }
                        }
                    }
                }
            });
			} else {
				dataList.setVisibility(View.VISIBLE);
				btnList.setVisibility(View.GONE);

				ImageView icon = (ImageView) convertView.findViewById(R.id.child_icon);

				BackupProcessManager.BackupListInfo info = mListData.get(groupPosition).getListData().get(childPosition);

	            	if(!mListData.get(groupPosition).getListData().get(childPosition).getType().equals("button")) {
                    	icon.setVisibility(View.VISIBLE);

	            		// Titles are matched literally; a title not listed leaves the icon
	            		// background as it was.
	            		if(mListData.get(groupPosition).getListData().get(childPosition).getTitle().equals("\uc8fc\uc18c\ub85d")) {
	            			icon.setBackgroundResource(R.drawable.backup_list_icon_address);
	            		}else if(mListData.get(groupPosition).getListData().get(childPosition).getTitle().equals("\ud1b5\ud654\ubaa9\ub85d")){ 
	            			icon.setBackgroundResource(R.drawable.backup_list_icon_calllist);
	            		}else if(mListData.get(groupPosition).getListData().get(childPosition).getTitle().equals("\uba54\uc2dc\uc9c0")){ 
	            			icon.setBackgroundResource(R.drawable.backup_list_icon_message);
	            		}else if(mListData.get(groupPosition).getListData().get(childPosition).getTitle().equals("\uce98\ub9b0\ub354")){ 
	            			icon.setBackgroundResource(R.drawable.backup_list_icon_calendar);
	            		}else if(mListData.get(groupPosition).getListData().get(childPosition).getTitle().equals("\uc6f9\ubd81\ub9c8\ud06c")){ 
	            			icon.setBackgroundResource(R.drawable.backup_list_icon_bookmark);
	            		}else if(mListData.get(groupPosition).getListData().get(childPosition).getTitle().equals("\uc0ac\uc9c4")){
	            			icon.setBackgroundResource(R.drawable.backup_list_icon_photo);
	            		}else if(mListData.get(groupPosition).getListData().get(childPosition).getTitle().equals("\ub3d9\uc601\uc0c1")){ 
	            			icon.setBackgroundResource(R.drawable.backup_list_icon_video);
	            		}else if(mListData.get(groupPosition).getListData().get(childPosition).getTitle().equals("\uc74c\uc545")){   
	            			icon.setBackgroundResource(R.drawable.backup_list_icon_music);
	            		}else if(mListData.get(groupPosition).getListData().get(childPosition).getTitle().equals("\ub0b4 \uc571")){ 
	            			icon.setBackgroundResource(R.drawable.backup_list_icon_myapp);
	            		}
	            	}

	            	TextView title = (TextView) convertView.findViewById(R.id.listItem_title);
	            	if (title != null) {
	            		title.setText(mListData.get(groupPosition).getListData().get(childPosition).getTitle());
	            	}
	            	
	            	Button btn = (Button) convertView.findViewById(R.id.listItem_btn);
	            	ImageView moreView = (ImageView) convertView.findViewById(R.id.listItem_more);
	            	if (btn != null && moreView != null) {
	            		if (mType == 0) {
	            			btn.setText(mContext.getString(R.string.backup_button_name_backup));
	            		} else if (mType == 1) {
	            			btn.setText(mContext.getString(R.string.backup_button_name_restore));
	            		}

	            		// Item buttons carry only the child position; the group comes from which
	            		// listener is attached.
	            		btn.setTag(childPosition);

	            		if (type.equals("data")) {
	            			if (info.isSupported()) {
                                btn.setOnClickListener(mDataBackupListener);

	            				btn.setVisibility(View.VISIBLE);
	            				moreView.setVisibility(View.GONE);
	            			} else {
	            				// Unsupported data items keep the row, with a dimmed, disabled
	            				// button.
	            				btn.setTextColor(getResources().getColor(R.color.list_btn_dim));
	            				btn.setEnabled(false);
	            			}
	            		} else if (type.equals("media")) {
	            			if (info.isSupported()) {
                                btn.setOnClickListener(mMediaBackupListener);

	            				btn.setVisibility(View.VISIBLE);
	            				moreView.setVisibility(View.GONE);
	            			
		            			// The backup-disabled flag applies only on the backup screen, and
		            			// the restore-disabled flag only on the restore screen.
		            			if (info.isBDisable() && mType == 0) {
		            				btn.setTextColor(getResources().getColor(R.color.list_btn_dim));
		            				btn.setEnabled(false);
		            			} else {
		            				if (info.isRDisable() && mType == 1) {
		            					btn.setTextColor(getResources().getColor(R.color.list_btn_dim));
		            					btn.setEnabled(false);
		            				}
		            			}	            			
	            			} else {
	            				btn.setTextColor(getResources().getColor(R.color.list_btn_dim));
	            				btn.setEnabled(false);
	            			}
	            		} else if (type.equals("app")) {
	            			// App rows show the more icon in place of a button.
	            			btn.setVisibility(View.GONE);
	            			moreView.setVisibility(View.VISIBLE);
	            		} 
	            	}
	 
	            	
	            	// tag encodes group and child position
	            	int tag = (groupPosition * 10) + childPosition;

                    Button refreshBtn = (Button) convertView.findViewById(R.id.listItem_refresh_btn);
	            	refreshBtn.setTag(tag);
	            	refreshBtn.setOnClickListener(mBackupRetryListener);

	            	Button deleteBtn = (Button) convertView.findViewById(R.id.listItem_delete_btn);
	            	deleteBtn.setTag(tag);
	            	deleteBtn.setOnClickListener(mBackupCancelListener);
	            	setChildViewInfo(convertView, mListData.get(groupPosition).getListData().get(childPosition));
		}
		
		return convertView;
	}
	}
	
	/**
	 * Set to true by the restore-all-apps button.
	 */
	public static boolean isAppRestore = false;
	
	private int mType;
	
	
	private String notificationType;
	private int mDataSupportedCount;

    private BackupProcessManager.BackupListGroup mDataBackupGroup; //데이타 복원 팝업창 띠우기 위해 필요한 객체.
    private View mDataBackupView;


	private int mMessageRestoreType;
	
	

	private View.OnClickListener mBackupRetryListener;

	private View.OnClickListener mBackupCancelListener;

	private View.OnClickListener mDataBackupListener;

	private View.OnClickListener mMediaBackupListener;

}
