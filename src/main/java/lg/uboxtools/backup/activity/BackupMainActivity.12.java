package lg.uboxtools.backup.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

import lg.uboxtools.R;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.BackupProcessManager;
import lg.uboxtools.backup.data.info.AppBackupInfo;
import lg.uboxtools.backup.dialog.BackupDialog;
import lg.uboxtools.docviewer.util.log.LogUtil;

/**
 * Main backup screen. Handles the app and media list rows, their buttons and
 * descriptions, and the network-check dialog that starts a backup or restore.
 */
public class BackupMainActivity extends BackupActivity {
    private static Context mContext = null;
    private BackupMainListAdapter mListAdapter;

	private BackupDialog mStartBackupRestoreNetworkDialog;

	/**
	 * 0 selects the backup text and 1 the restore text throughout this class. Any other value
	 * leaves description text unchanged.
	 */
	private int mType;

	/**
	 * Static, so it is shared by every instance. Back on the network dialog raises it for media or
	 * app groups, and every start clears it.
	 */
	private static boolean mClickNetworkConnectionError = false;

	private String notificationType;

	/**
	 * Loads the installed app list for mType off the main thread. It must not touch views; the
	 * caller's onPostExecute refreshes the list.
	 */
	private class InstalledAppListTask extends AsyncTask<Integer, Void, Void> {
		@Override
		protected Void doInBackground(Integer... params) {
			LogUtil.d("@@@@@@@@ mTYpe : " + mType);
			mAppDataManager.getInstalledAppList(mType);
			return null;
		}
	}

	private void startBackupRestoreProcess() {

		if (mSettingManager.isWiFi()) {

			// Runs before getNetworkMetaInfo() is read below, so the type check follows this call.
			mSettingManager.checkNetwork();

			// The dialog appears only when Wi-Fi is on and the reported type is "9001" or "9002".
			// Any other type, or Wi-Fi off, falls through and the backup or restore starts at once
			// with no prompt.
			if (!mSettingManager.getNetworkMetaInfo().getNetType().equals("9003")
					&& (mSettingManager.getNetworkMetaInfo().getNetType().equals("9001") || mSettingManager
							.getNetworkMetaInfo().getNetType().equals("9002"))) {
				// An earlier dialog that is still showing is dismissed first, because the field is
				// about to be overwritten and would lose the reference to it.
				if (mStartBackupRestoreNetworkDialog != null && mStartBackupRestoreNetworkDialog.isShowing()) {
					mStartBackupRestoreNetworkDialog.dismiss();
				}
				LogUtil.e("################ startBackupRestoreProcess [Dialog]");

				// Network Dialog를 보여준다.
				mStartBackupRestoreNetworkDialog = BackupDialog.createMessageDialog(this,
						getString(R.string.backup_dialog_title_info), getString(R.string.backup_dialog_message_network_info1), 1,
						getString(R.string.backup_dialog_message_network_info2), 1, false, BackupDialog.DialogButtonType.NetworkSelectType);
				mStartBackupRestoreNetworkDialog.setDialogListener(new BackupDialog.DialogListener() {

					@Override
					public void onClick(int buttonId, int num) {
						switch (buttonId) {
						// This button opens the Wi-Fi settings and does not start the work. It
						// first clears the all-working flag, the app item state and
						// all-backup-restore.
						case R.string.backup_button_name_dialog_wifi:
							if (mBackupProcessManager.isAllWorking()) {
								mBackupProcessManager.setAllWorking(false);
							}
			                mBackupProcessManager.mAppWorkingState = BackupProcessManager.itemstate.None;
			                mBackupProcessManager.setAllBackupRestore(false);

							startWiFiSetting();

							break;

						// This button turns the Wi-Fi setting off and starts with the same mType.
						// Unlike the direct path at the end of this method, no wake lock is taken
						// here.
						case R.string.backup_button_name_dialog_3g:
							mClickNetworkConnectionError = false;

							mSettingManager.setWiFi(false);
							mBackupProcessManager.startBackupRestore(mType);

							break;
						}
					}

				});
				mStartBackupRestoreNetworkDialog.setOnDialogBackPressed(new BackupDialog.OnDialogBackPressed() {

					@Override
					public void onBackPressed() {
						// Back cancels every group. "data" groups only stop working. "media" and
						// "app" groups also raise the error flag and call networkCancel with the
						// list index i, so that index must follow the order of getListData().
						ArrayList<BackupProcessManager.BackupListGroup> backupListGroup = mBackupProcessManager.getListData();
						for (int i = 0; i < backupListGroup.size(); i++) {

							LogUtil.e("################ [onBackPressed] TYPE : " + backupListGroup.get(i).getType());
							if (backupListGroup.get(i).getType().equals("data")) {
								backupListGroup.get(i).setWork(false);
							} else if (backupListGroup.get(i).getType().equals("media")
									|| backupListGroup.get(i).getType().equals("app")) {
								mClickNetworkConnectionError = true;
								backupListGroup.get(i).setWork(false);
								mBackupProcessManager.networkCancel(i);
							}
						}

						// The global flags are cleared only after the per-group loop, then the
						// data and app buttons are re-enabled and redrawn.
						mBackupProcessManager.setAllWorking(false);
						mBackupProcessManager.setAllBackupRestore(false);

						setDataButton("data", true);
						setDataButton("app", true);

						refreshbutton();

					}

				});

				mStartBackupRestoreNetworkDialog.show();
				// Returning here means the work does not start now. It starts only from the
				// dialog's second button; the Wi-Fi button and the back key never start it.
				return;
			}
		}

		mClickNetworkConnectionError = false;
		LogUtil.e("--------------> \ubb50\ub4e0 \uc2dc\uc791///// notificationType : "+ notificationType);

		Utils.getWakeLock(mContext);

		mBackupProcessManager.startBackupRestore(mType);
	}

	private void getInstalledAppList(){
        // Asynctask로 app 가져오기
        InstalledAppListTask task = new InstalledAppListTask(){
        	@Override
			public void onPostExecute(Void result) {
				// Runs on the main thread, so the adapter can be invalidated here.
				mListAdapter.notifyDataSetInvalidated();
			}
        };
	    task.execute();
	}


	/**
	 * Writes into the first row of the "app" group. The wait color is used only when the id picked
	 * for the current mType is that mode's wait string; every other id gets the base color. The
	 * sub line is cleared and the progress area hidden.
	 */
	private void setAppmainDescription(int backupResId, int restoreResId) {
        int index = mBackupProcessManager.getListGroupIndex("app");
        BackupProcessManager.BackupListGroup listGroup = (BackupProcessManager.BackupListGroup) mBackupProcessManager.getListData().get(index);
        BackupProcessManager.BackupListInfo listInfo = (BackupProcessManager.BackupListInfo) listGroup.getListData().get(0);
        View listView = listInfo.getView();
        LinearLayout progressLayout = (LinearLayout) listView.findViewById(R.id.listItem_progress_layout);
		TextView mainDescription = (TextView) listView.findViewById(R.id.listItem_main_description);
		TextView subDescription = (TextView) listView.findViewById(R.id.listItem_sub_description);

		if (mType == 0 && backupResId == R.string.backup_default_backup_wait) {
			mainDescription.setTextColor(getResources().getColor(R.color.backup_wait_color));
		}else if (mType == 1 && restoreResId == R.string.backup_default_restore_wait) {
			mainDescription.setTextColor(getResources().getColor(R.color.backup_wait_color));
		} else {
			mainDescription.setTextColor(getResources().getColor(R.color.backup_base_color));
		}

		if (mType == 0) {
			mainDescription.setText(backupResId);
		} else if (mType == 1) {
			mainDescription.setText(restoreResId);
		}

		subDescription.setText("");

		progressLayout.setVisibility(View.INVISIBLE);
		mainDescription.setVisibility(View.VISIBLE);
		subDescription.setVisibility(View.VISIBLE);
	}

    /**
     * Shows the last backup date plus the app count and total size. If the list is null or empty,
     * only the "none" text is shown. Nothing happens when the row has no view yet.
     */
    private void appStateDatedisplay() {
        LogUtil.d("appStateDatedisplay()");

        List<AppBackupInfo> backupInfoList = mAppDataManager.getAppBackupList();

        int index = mBackupProcessManager.getListGroupIndex("app");
        BackupProcessManager.BackupListGroup listGroup = (BackupProcessManager.BackupListGroup) mBackupProcessManager.getListData().get(index);
        BackupProcessManager.BackupListInfo listInfo = (BackupProcessManager.BackupListInfo) listGroup.getListData().get(0);

        View listView = listInfo.getView();

        if (listView != null) {
            LinearLayout progressLayout = (LinearLayout) listView.findViewById(R.id.listItem_progress_layout);
            TextView mainDescription = (TextView) listView.findViewById(R.id.listItem_main_description);
            TextView subDescription = (TextView) listView.findViewById(R.id.listItem_sub_description);

            if (backupInfoList != null && backupInfoList.size() > 0) {
                long totalSize = mAppDataManager.getAllSizeBackupList();
                long latestDate = mAppDataManager.getLastDateBackupList();
                String temp = "";
                // A latest date of 0 means no date was recorded, so the current time is shown
                // instead.
                if(0 == latestDate){
                	LogUtil.d("appStateDatedisplay \ubc31\uc5c5\ub41c \uc571\uc774 \uc5c6\ub294 \uc0c1\ud0dc\uc5d0\uc11c \ub9ac\uc2a4\ud2b8\ub97c \uac31\uc2e0\ud560\ub54c  : " + Utils.getDateFormat(System
                            .currentTimeMillis()));
                    temp = String.format("\ub9c8\uc9c0\ub9c9 \ubc31\uc5c5 : %s", Utils.getDateFormat(System
                            .currentTimeMillis()));
                } else {
                	temp = String.format("\ub9c8\uc9c0\ub9c9 \ubc31\uc5c5 : %s", Utils.getDateFormat(latestDate));
                }

                mainDescription.setTextColor(getResources().getColor(R.color.backup_complete_color));
                mainDescription.setText(temp);

                // The count comes before the size string, for example 3 apps and a 4-byte total
                // give the count 3 and Utils.getSizeString(4).
                temp = String.format("(%d\uac1c,%s)", backupInfoList.size(), Utils.getSizeString(totalSize));
                subDescription.setText(temp);
                subDescription.setVisibility(View.VISIBLE);
            } else {
                // The sub line is hidden rather than emptied when there is nothing to report.
                subDescription.setVisibility(View.INVISIBLE);
                mainDescription.setTextColor(getResources().getColor(R.color.backup_base_color));
                mainDescription.setText(R.string.backup_default_none_backup);
            }

            progressLayout.setVisibility(View.INVISIBLE);
            mainDescription.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Hides all three buttons on one media row. Callers show the needed one afterward.
	 */
	private void setMediaButtonHide(int position) {
        BackupProcessManager.BackupListGroup listGroup = getBackupListGroup("media");
        BackupProcessManager.BackupListInfo listInfo = (BackupProcessManager.BackupListInfo) listGroup.getListData().get(position);

        listInfo = (BackupProcessManager.BackupListInfo) listGroup.getListData().get(position);

        View listView = listInfo.getView();

        Button btnButton = (Button) listView.findViewById(R.id.listItem_btn);
        Button btnDeleteButton = (Button) listView.findViewById(R.id.listItem_delete_btn);
        Button btnRefreshButton = (Button) listView.findViewById(R.id.listItem_refresh_btn);

        btnButton.setVisibility(View.INVISIBLE);
        btnDeleteButton.setVisibility(View.INVISIBLE);
        btnRefreshButton.setVisibility(View.INVISIBLE);
	}

	private void setServerFailMedia(){
		try {
			BackupProcessManager.BackupListGroup g = getBackupListGroup("media");
			// Each row handled has its buttons hidden, then only the main button is shown, dimmed
			// and disabled.
			for (int k = 0; k < g.getListData().size()-1; k++) {
				setMediaButtonHide(k);
				setMediaButton(k, true, true);
	      }

		} catch (Exception e) {
			mEasyTrackerManager.caughtException(mContext, e);
			e.printStackTrace();
		}
	}

    /**
     * When bHide is true, the main button is shown and delete is hidden, and bTextDim picks dimmed
     * and disabled or normal and enabled. When it is false, delete replaces the main button. The
     * refresh button is never touched.
     */
    private void setMediaButton(int position, boolean bHide, boolean bTextDim) {
        BackupProcessManager.BackupListGroup listGroup = getBackupListGroup("media");
        BackupProcessManager.BackupListInfo listInfo = (BackupProcessManager.BackupListInfo) listGroup.getListData().get(position);

        listInfo = (BackupProcessManager.BackupListInfo) listGroup.getListData().get(position);

        View listView = listInfo.getView();

        if (listView != null) {
            Button btnButton = (Button) listView.findViewById(R.id.listItem_btn);
            Button btnDeleteButton = (Button) listView.findViewById(R.id.listItem_delete_btn);
            Button btnRefreshButton = (Button) listView.findViewById(R.id.listItem_refresh_btn);

            if (bHide) {
                btnButton.setVisibility(View.VISIBLE);
                btnDeleteButton.setVisibility(View.INVISIBLE);

                if (bTextDim) {
                	btnButton.setTextColor(getResources().getColor(R.color.list_btn_dim));
                	btnButton.setEnabled(false);
                }else{
                	btnButton.setTextColor(getResources().getColor(R.color.list_btn_nor));
                	btnButton.setEnabled(true);
                }
            } else {
                btnButton.setVisibility(View.INVISIBLE);
                btnDeleteButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * When bHide is true, only the delete button is shown and bTextDim sets its state. When it is
     * false, only delete is hidden and the other two keep their visibility.
     */
    private void setdeleteBtn(int position, boolean bHide, boolean bTextDim) {
        BackupProcessManager.BackupListGroup listGroup = getBackupListGroup("media");
        BackupProcessManager.BackupListInfo listInfo = (BackupProcessManager.BackupListInfo) listGroup.getListData().get(position);

        View listView = listInfo.getView();

        Button btnButton = (Button) listView.findViewById(R.id.listItem_btn);
        Button btnDeleteButton = (Button) listView.findViewById(R.id.listItem_delete_btn);
        Button btnRefreshButton = (Button) listView.findViewById(R.id.listItem_refresh_btn);

        if (bHide) {
            btnButton.setVisibility(View.INVISIBLE);
            btnDeleteButton.setVisibility(View.VISIBLE);
            btnRefreshButton.setVisibility(View.INVISIBLE);

            if (bTextDim) {
            	btnDeleteButton.setTextColor(getResources().getColor(R.color.list_btn_dim));
            	btnDeleteButton.setEnabled(false);
            }else{
            	btnDeleteButton.setTextColor(getResources().getColor(R.color.list_btn_nor));
            	btnDeleteButton.setEnabled(true);

            }
        } else {
            btnDeleteButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same pattern for the refresh button. False hides only refresh.
     */
    private void setMediaRefreshBtn(int position, boolean bHide, boolean bTextDim) {
        BackupProcessManager.BackupListGroup listGroup = getBackupListGroup("media");
        BackupProcessManager.BackupListInfo listInfo = (BackupProcessManager.BackupListInfo) listGroup.getListData().get(position);

        View listView = listInfo.getView();

        Button btnButton = (Button) listView.findViewById(R.id.listItem_btn);
        Button btnDeleteButton = (Button) listView.findViewById(R.id.listItem_delete_btn);
        Button btnRefreshButton = (Button) listView.findViewById(R.id.listItem_refresh_btn);

        if (bHide) {
            btnButton.setVisibility(View.INVISIBLE);
            btnDeleteButton.setVisibility(View.INVISIBLE);
            btnRefreshButton.setVisibility(View.VISIBLE);

            if (bTextDim) {
            	btnRefreshButton.setTextColor(getResources().getColor(R.color.list_btn_dim));
            	btnRefreshButton.setEnabled(false);
            }else{
            	btnRefreshButton.setTextColor(getResources().getColor(R.color.list_btn_nor));
            	btnRefreshButton.setEnabled(true);
            }
        } else {
        	btnRefreshButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Touches only the delete button and leaves the main and refresh buttons as they are.
     */
    private void setMediadeleteButton(int position, boolean bHide, boolean bTextDim) {
        BackupProcessManager.BackupListGroup listGroup = getBackupListGroup("media");
        BackupProcessManager.BackupListInfo listInfo = (BackupProcessManager.BackupListInfo) listGroup.getListData().get(position);

        View listView = listInfo.getView();

        Button btnDeleteButton = (Button) listView.findViewById(R.id.listItem_delete_btn);

        if (bHide) {
            btnDeleteButton.setVisibility(View.VISIBLE);

            if (bTextDim) {
            	btnDeleteButton.setTextColor(getResources().getColor(R.color.list_btn_dim));
            	btnDeleteButton.setEnabled(false);
            }else{
            	btnDeleteButton.setTextColor(getResources().getColor(R.color.list_btn_nor));
            	btnDeleteButton.setEnabled(true);
            }
        } else {
        	btnDeleteButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rows 0, 1 and 2 are photo, video and music. Other positions do nothing. The overloads below
     * map types back to the same rows, so both must stay in step.
     */
    private void setMediaDescription(int position) {
    	switch (position) {
		case 0:
			setMediaDescription(BackupProcessManager.MEDIA_TYPE_PHOTO);
			break;
		case 1:
			setMediaDescription(BackupProcessManager.MEDIA_TYPE_VIDEO);
			break;
		case 2:
			setMediaDescription(BackupProcessManager.MEDIA_TYPE_MUSIC);
			break;
		default:
			break;
		}
    }

	private void setMediaDescription(String type, int backupResId, int restoreResId, int color) {
		int position = -1;

		if (type.equals(BackupProcessManager.MEDIA_TYPE_PHOTO)) {
			position = 0;
		} else if (type.equals(BackupProcessManager.MEDIA_TYPE_VIDEO)) {
			position = 1;
		} else if (type.equals(BackupProcessManager.MEDIA_TYPE_MUSIC)) {
			position = 2;
		}

        BackupProcessManager.BackupListGroup listGroup = getBackupListGroup("media");
        BackupProcessManager.BackupListInfo listInfo = (BackupProcessManager.BackupListInfo) listGroup.getListData().get(position);

        View listView = listInfo.getView();
        if (listView != null) {

        	LinearLayout progressLayout = (LinearLayout) listView.findViewById(R.id.listItem_progress_layout);
    		TextView mainDescription = (TextView) listView.findViewById(R.id.listItem_main_description);
    		TextView subDescription = (TextView) listView.findViewById(R.id.listItem_sub_description);

    		// The sub line is cleared and hidden on each call, so only the main text shows.
    		subDescription.setText("");


    		progressLayout.setVisibility(View.INVISIBLE);
    		mainDescription.setVisibility(View.VISIBLE);
    		subDescription.setVisibility(View.INVISIBLE);
    		// The color here is an already-resolved color value, not a resource id.
    		mainDescription.setTextColor(color);

    		if (mType == 0) {
    			mainDescription.setText(backupResId);
    		}else if (mType == 1) {
    			mainDescription.setText(restoreResId);
    		}
        }
	}

	private void setMediaDescription(String type, String backupResId, String restoreResId) {
		int position = -1;

		if (type.equals(BackupProcessManager.MEDIA_TYPE_PHOTO)) {
			position = 0;
		} else if (type.equals(BackupProcessManager.MEDIA_TYPE_VIDEO)) {
			position = 1;
		} else if (type.equals(BackupProcessManager.MEDIA_TYPE_MUSIC)) {
			position = 2;
		}

        BackupProcessManager.BackupListGroup listGroup = getBackupListGroup("media");
        BackupProcessManager.BackupListInfo listInfo = (BackupProcessManager.BackupListInfo) listGroup.getListData().get(position);

        View listView = listInfo.getView();

        if (listView != null) {
        	LinearLayout progressLayout = (LinearLayout) listView.findViewById(R.id.listItem_progress_layout);
    		TextView mainDescription = (TextView) listView.findViewById(R.id.listItem_main_description);
    		TextView subDescription = (TextView) listView.findViewById(R.id.listItem_sub_description);

    		subDescription.setText("");


    		progressLayout.setVisibility(View.INVISIBLE);
    		mainDescription.setVisibility(View.VISIBLE);
    		subDescription.setVisibility(View.INVISIBLE);
    		// The color is reset only when backupResId contains the part-of title matching the
    		// current mode. Otherwise the row keeps whatever color it had before.
    		if(mType == 0 && backupResId.contains(getResources().getString(R.string.backup_part_of_backup_media_title))){
        		mainDescription.setTextColor(getResources().getColor(R.color.backup_base_color));
        	}

    		if(mType == 1 && backupResId.contains(getResources().getString(R.string.backup_part_of_restore_media_title))){
        		mainDescription.setTextColor(getResources().getColor(R.color.backup_base_color));
        	}

    		if (mType == 0) {
    			mainDescription.setText(backupResId);
    		}else if (mType == 1) {
    			mainDescription.setText(restoreResId);
    		}
        }
	}


}
