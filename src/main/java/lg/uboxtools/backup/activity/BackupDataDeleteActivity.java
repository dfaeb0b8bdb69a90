/*
 * Lists the server backups of one data type, named by the "type" intent extra, as an expandable
 * list grouped by mDeviceDataManager, and lets the user check entries and delete them. Check state
 * lives in each DeviceBackupInfo's remove flag, while mSelectedCount counts the checked entries;
 * the all-check button, the row checkboxes and the delete path all read or rewrite those flags.
 * Deleting goes through a confirmation dialog, then removeBackupData sends one server request per
 * checked entry. Callbacks are posted to the main thread and count down mTotalCount; the last one
 * re-enables the buttons, refreshes the list and reports the result. While requests are pending,
 * the back key only shows an info dialog.
 */
package lg.uboxtools.backup.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import lg.uboxtools.R;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.DeviceDataManager;
import lg.uboxtools.backup.data.info.DeviceBackupInfo;
import lg.uboxtools.backup.data.transfer.DataTransferServerInterface;
import lg.uboxtools.backup.data.transfer.DataTransferServerManager;
import lg.uboxtools.backup.dialog.BackupDialog;
import lg.uboxtools.backup.network.BackupServerManager;
import lg.uboxtools.backup.network.ServerManager;

public class BackupDataDeleteActivity extends BackupActivity {
	
	private Context mContext;
	private BackupDataDeleteListAdapter mListAdapter;
	private String mDataType;
	private String mDataTitle;
	/**
	 * Number of checked entries, kept in step by allRemoveCheck and the row checkbox listener; the
	 * delete button refuses to act while it is below 1.
	 */
	private int mSelectedCount = 0;
	/**
	 * Successful deletions in the current batch, compared with mSelectedCount once the batch ends.
	 */
	private int mDeletedCount = 0;
	/**
	 * Delete requests still awaiting a callback; the batch ends when it drops to zero.
	 */
	private int mTotalCount = 0;
	/**
	 * Number of all entries, checked or not, seen while sending a batch, used to tell whether
	 * every listed entry was selected.
	 */
	private int mListCount = 0;
	private Handler mHandler = null;
	private String mAction = null;
	private Button mAllCheckButton = null;
	private Button mDeleteButton = null;
	private Button mCancelButton = null;
	private boolean isMessageData = false;
	/**
	 * True from sending a batch until its last callback, and read by onBackPressed.
	 */
	private boolean isDeletingData = false;
	private BackupDialog backkeyMessageDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isMessageData = false;
		mContext = this;
		// A Handler built with no arguments uses the current thread's looper; onCreate runs on the
		// main thread, so server callbacks posted through it touch views and counters there.
		mHandler = new Handler();
		
		mDataType = getIntent().getStringExtra("type");
		mDataTitle = getIntent().getStringExtra("title");
		
		// Later code calls mDataType.equals, so a missing or empty type ends the screen before any
		// view or list is set up.
		if (mDataType == null || mDataType.length() < 1) {
			finish();
			return;
		}
		
		if (mDataType.equals("message"))
			isMessageData = true;
		
		// mAction is kept as the action label for the button events sent later.
		mAction = mDataTitle + " " + mContext.getResources().getString(R.string.google_analytics_BackupDataDeleteActivity);
		mEasyTrackerManager.setScreenView(mDataTitle + " " + mContext.getResources().getString(R.string.google_analytics_BackupDataDeleteActivity));
		
		ImageView title = (ImageView) findViewById(R.id.backup_title_image);
		if (title != null) {
			if (mDataType.equals("contact")) {
				title.setImageResource(R.drawable.title_backup_data_delete);
			} else if (mDataType.equals("call")) {
				title.setImageResource(R.drawable.title_call_list_backup_delete);
			} else if (mDataType.equals("message")) {
				title.setImageResource(R.drawable.title_message_backup_delete);
			} else if (mDataType.equals("calendar")) {
				title.setImageResource(R.drawable.title_calendar_backup_delete);
			} else if (mDataType.equals("bookmark")) {
				title.setImageResource(R.drawable.title_webbookmark_backup_delete);
			}
		}
		
		// The adapter keeps this list reference; flag changes made on its DeviceBackupInfo objects
		// appear after a notifyDataSetInvalidated call.
		mListAdapter = new BackupDataDeleteListAdapter(this, mDeviceDataManager.getDataBackupList(mDataType));
		
		ExpandableListView listView = (ExpandableListView)findViewById(R.id.backup_list);
		listView.setAdapter(mListAdapter);

        // Every group is expanded so all backup entries are visible and checkable at once.
        int groupCount = mListAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            listView.expandGroup (i);
        }
		
		RelativeLayout bottomButton = (RelativeLayout) findViewById(R.id.common_bottom_button);
		bottomButton.setVisibility(View.VISIBLE);
		
		LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.common_button_type_three);
		buttonLayout.setVisibility(View.VISIBLE);
		
		
		mAllCheckButton = (Button) findViewById(R.id.common_button_three1);
		mAllCheckButton.setText(R.string.backup_button_name_all_check);
		mAllCheckButton.setOnClickListener(mButtonListener);
		
		mDeleteButton = (Button) findViewById(R.id.common_button_three2);
		mDeleteButton.setText(R.string.backup_button_name_delete);
		mDeleteButton.setOnClickListener(mButtonListener);
		
		mCancelButton = (Button) findViewById(R.id.common_button_three3);
		mCancelButton.setText(R.string.backup_button_name_cancel);
		mCancelButton.setOnClickListener(mButtonListener);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// onCreate can finish early and leave mListAdapter null, and allRemoveCheck calls it;
		// clearing the flags keeps checks from lingering in the manager's data.
		if (mListAdapter != null)
			allRemoveCheck(false);
	}
	
	/**
	 * Also returns true when there are no entries at all, since the loops never reach the false
	 * branch.
	 */
	private boolean isAllRemoveChecked() {
		List<DeviceDataManager.DeviceDataBackupGroup> backupList = mDeviceDataManager.getDataBackupList(mDataType);
		for (int i = 0; i < backupList.size(); i++) {
			List<DeviceBackupInfo> infoList = backupList.get(i).getListData();
			for (int j = 0; j < infoList.size(); j++) {
				if (!infoList.get(j).isRemove())
					return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Rewrites every entry's flag and recounts from zero, so checking all of groups with 2 and 3
	 * entries sets mSelectedCount to 5; unchecking leaves it at 0.
	 */
	private boolean allRemoveCheck(boolean remove) {
		mSelectedCount = 0;
		List<DeviceDataManager.DeviceDataBackupGroup> backupList = mDeviceDataManager.getDataBackupList(mDataType);
		
		for (int i = 0; i < backupList.size(); i++) {
			List<DeviceBackupInfo> infoList = backupList.get(i).getListData();
			for (int j = 0; j < infoList.size(); j++) {
				infoList.get(j).setRemove(remove);

				if (remove) 
					mSelectedCount++;
			}
		}
		
		// Rebinds the rows so each checkbox shows its new flag.
		mListAdapter.notifyDataSetInvalidated();
		
		return true;
	}
	
	private void setAllCheckButton() {
		Button btn = (Button) findViewById(R.id.common_button_three1);
		if (isAllRemoveChecked()) {
			btn.setText(R.string.backup_button_name_all_revoke);
		} else {
			btn.setText(R.string.backup_button_name_all_check);
		}
	}
	
	private View.OnClickListener mButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.common_button_three1:
				Button btn = (Button) v;
				// Toggles: when every entry is already checked, this clears all; otherwise it
				// checks all, and only that branch sends an analytics event.
				if (isAllRemoveChecked()) {
					allRemoveCheck(false);
					btn.setText(R.string.backup_button_name_all_check);
				} else {
					allRemoveCheck(true);
					btn.setText(R.string.backup_button_name_all_revoke);
					
					mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service",
							mAction,
							mContext.getResources().getString(
									R.string.backup_button_name_all_check));
				}
				
				break;
			case R.id.common_button_three2:
				showRemoveBackupData();
				break;
			case R.id.common_button_three3:
				
				mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service",
						mAction,
						mContext.getResources().getString(
								R.string.backup_button_name_cancel));
				
				activityFinish();
				break;
			}
		}
	};
	
	private void showRemoveBackupData() {
		// Uses the running count rather than rescanning the flags; with nothing checked only a
		// toast is shown.
		if (mSelectedCount < 1) {
			Toast.makeText(this, getString(R.string.backup_message_remove_none_data), Toast.LENGTH_SHORT).show();
		} else {
			mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service",
					mAction,
					mContext.getResources().getString(
							R.string.backup_button_name_delete));
			
			String remove_msg;
			// Selecting every entry picks the remove-all wording for the dialog.
			if (isAllRemoveChecked()) {
				remove_msg = getString(R.string.backup_dialog_message_remove_all_data);
			} else {
				remove_msg = getString(R.string.backup_dialog_message_remove_data);
			}
			
			BackupDialog backupMessageDialog = BackupDialog.createMessageDialog(this,
					getString(R.string.backup_dialog_title_remove_data),
					remove_msg,
					1,
					getString(R.string.backup_dialog_message_remove_info),
					1,
					false, 
					BackupDialog.DialogButtonType.OKCancelType);
			
			backupMessageDialog.setDialogListener(new BackupDialog.DialogListener() {
				@Override
				public void onClick(int buttonId, int dialogIndex) {
					switch (buttonId) {
					// Dialog buttons report string resource ids, so the OK label's id starts the
					// deletion and cancel does nothing.
					case R.string.backup_button_name_ok:
						removeBackupData();
						break;
					case R.string.backup_button_name_cancel:
						break;
					}
				}
			});
			
			backupMessageDialog.show();
		}
	}
	
	private void removeBackupData() {
		// removeBackupData runs on the main thread and callbacks are posted there, so none of them
		// can run before this loop ends; mTotalCount starts at the full count.
		mTotalCount = mSelectedCount;
		mListCount = 0;
		isDeletingData = true;
		
		// All three buttons stay disabled until the last callback, so the check state cannot
		// change while requests are pending.
		mAllCheckButton.setEnabled(false);
		mDeleteButton.setEnabled(false);
		mCancelButton.setEnabled(false);
		
		List<DeviceDataManager.DeviceDataBackupGroup> backupList = mDeviceDataManager.getDataBackupList(mDataType);
		for (int i = 0; i < backupList.size(); i++) {
			DeviceDataManager.DeviceDataBackupGroup group = backupList.get(i);
			for (int j = 0; j < group.getListData().size(); j++) {
				if (group.getListData().get(j).isRemove()) {
					// the key carries "group/child" so a failed entry can be unchecked again
					deleteData(backupList, group.getListData().get(j).getFileID(), group.getListData().get(j).getUPDD(), String.format("%d/%d", i, j));
				}
				// Counted for every entry, not just checked ones, so it ends as the total number
				// of entries.
				mListCount++;
			}
		}
	}
	
	private void activityFinish() {
		allRemoveCheck(false);
		finish();
	}
	
	/**
	 * Sends a delete through BackupServerManager with a handler that ignores the response.
	 */
	private void deleteData(String fileId, String upddId, String dataType) {
		BackupServerManager serverManager = new BackupServerManager(this);
		serverManager.deleteBackupFile(new ServerManager.UBoxServerInterface() {
			@Override
			public void onResponseData(String code, String msg) {
			}
		}, mSettingManager.getImoryID(), fileId, upddId, dataType);
	}
	
	/**
	 * The key is passed to the server call and comes back in onComplete, which lets a failed reply
	 * find its entry.
	 */
	private void deleteData(final List<DeviceDataManager.DeviceDataBackupGroup> backupList, String fileId, String upddId, String key) {
		DataTransferServerManager serverManager = new DataTransferServerManager(this);
		serverManager.deleteBackupFile(new DataTransferServerInterface() {
			@Override
			public void onProgress(String key, String dataUri, int value) {
			}
			
			@Override
			public void onComplete(String key, String dataUri, final String code, String msg) {
				final String sendKey = key;
				final String sendCode = code;
				// The reply is handled on the main thread through mHandler, where all the counters
				// and views are touched.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mTotalCount--;
						
						// Code "0" counts as success; any other code parses the key, for example
						// "1/0" as group 1 child 0, and unchecks that entry.
						if (!sendCode.equals("0")) {
							String[] index = sendKey.split("/");
							int i = Integer.parseInt(index[0]);
							int j = Integer.parseInt(index[1]);
							if (i < backupList.size()) {
								DeviceDataManager.DeviceDataBackupGroup group = backupList.get(i);
								group.getListData().get(j).setRemove(false);
							}
						} else {
							mDeletedCount++;
						}
						
						// Only the callback that brings the pending count to zero reports the
						// result and restores the buttons.
						if (mTotalCount == 0) {							
							mAllCheckButton.setText(R.string.backup_button_name_all_check);
							
							mAllCheckButton.setEnabled(true);
							mDeleteButton.setEnabled(true);
							mCancelButton.setEnabled(true);
							
							isDeletingData = false;
							
							// The batch's result message is chosen only when the manager's
							// removeBackupData on this list returns more than zero; otherwise a
							// failure toast is shown.
							if (mDeviceDataManager.removeBackupData(backupList) > 0) {
								// With 3 checked and 3 deleted a completion message is shown, the
								// all variant when those 3 were every listed entry; with 3 checked
								// and 2 deleted the formatted message gets 3 and 2.
								if (mSelectedCount == mDeletedCount) {
									String msg;
									if (mListCount == mSelectedCount) {
										msg = getString(R.string.backup_message_remove_complete_data_all);
									} else {
										msg = getString(R.string.backup_message_remove_complete_data);
									}
									
									Toast.makeText(BackupDataDeleteActivity.this, msg, Toast.LENGTH_SHORT).show();
								} else {
									String msg = String.format("%d개 중 %d개가 삭제되었습니다.", mSelectedCount, mDeletedCount);
									Toast.makeText(BackupDataDeleteActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
								
								mSelectedCount = 0;
							} else {
								Toast.makeText(BackupDataDeleteActivity.this, "데이터 삭제에 실패 했습니다. 잠시 후 다시 시도해 주세요", Toast.LENGTH_SHORT).show();
							}
							
							mSelectedCount = 0;
							mDeletedCount = 0;
							mListAdapter.notifyDataSetInvalidated();
							
							// Once no backup data remains, the list is swapped for the message
							// view and the screen closes.
							if (mDeviceDataManager.getBackupDataCount(backupList) < 1) {
								ExpandableListView listView = (ExpandableListView)findViewById(R.id.backup_list);
								LinearLayout msg = (LinearLayout) findViewById(R.id.backup_message);
								
								listView.setVisibility(View.GONE);
								msg.setVisibility(View.VISIBLE);
								
								finish();
							}
						}
					}
				});
			}
		}, key, mDataType, mSettingManager.getImoryID(), fileId, upddId, mDeviceDataManager.getServerType(mDataType));
	}
	
	@Override
	public void onBackPressed() {
		// While a batch is pending, back shows an info dialog instead of leaving the screen.
		if (isDeletingData)
			DataProcessingAlert();
		else
			super.onBackPressed();
	}
	
	private void DataProcessingAlert() {
		String typeString = getString(R.string.backup_dialog_title_remove_data);
		int titleRes = R.string.backup_dialog_title_info;
		
		// The same title string fills both placeholders of the alert message.
		String msg = String.format(getString(R.string.backup_message_back_key_data_alert), typeString, typeString);
		
		// A single OK button and an empty listener mean the dialog only informs; deletion goes on.
		backkeyMessageDialog = BackupDialog.createMessageDialog(
				this, 
				getString(titleRes),
				msg,
				1,
				null,
				0,
				false,
				BackupDialog.DialogButtonType.OKType);

		backkeyMessageDialog.setDialogListener(new BackupDialog.DialogListener() {
			@Override
			public void onClick(int buttonId, int dialogIndex) {
			}
		});
		
		backkeyMessageDialog.show();
	}
	
	/**
	 * Adapter over the grouped backup list: groups show a name and arrow, children show a date,
	 * data count, size and a checkbox tied to the entry's remove flag.
	 */
	public class BackupDataDeleteListAdapter extends BaseExpandableListAdapter {
		private LayoutInflater mInflater;
		
		private ArrayList<DeviceDataManager.DeviceDataBackupGroup> mListData;
		private Context mContext;
		
		public BackupDataDeleteListAdapter(Context context, ArrayList<DeviceDataManager.DeviceDataBackupGroup> listData) {
			this.mContext = context;
			
			this.mListData = listData;
			mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mListData.get(groupPosition).getListData().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions and hasStableIds returns false, since entries can be removed
			// between refreshes.
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			final int groupIndex = groupPosition;
			final int childIndex = childPosition;
			
			// Recycled row views are reused; every field below is reset on each bind so no value
			// is left from an earlier row.
			if (convertView == null) {
				convertView = (View) mInflater.inflate(R.layout.list_backup_delete_data, null);
			}
			
			DeviceBackupInfo info = mListData.get(groupPosition).getListData().get(childPosition); 
			
			TextView title = (TextView) convertView.findViewById(R.id.listItem_title);
			String msg;
			// A backup mode equal to "20030001" selects the periodic title string; any other mode
			// uses the plain one, both filled with the formatted date.
			if (info.getBackupMode().equals("20030001")) {
				msg = String.format(mContext.getString(R.string.backup_data_restore_select_periodic), Utils.getDateFormat(info.getDate()));
			} else {
				msg = String.format(mContext.getString(R.string.backup_data_restore_select), Utils.getDateFormat(info.getDate()));
			}
			
			title.setText(msg);
			
			TextView description1 = (TextView) convertView.findViewById(R.id.listItem_description1);
			
			msg = String.format("%d개 데이터", mListData.get(groupPosition).getListData().get(childPosition).getDataCount());
			// For messages, the file name prefix adds a suffix of SMS/MMS, SMS or MMS; other names
			// get none.
			if (isMessageData) {
				String sFileName = mListData.get(groupPosition).getListData().get(childPosition).getFileName();
				if (sFileName.startsWith("BRS_MESSAGE_ALL"))
					msg = msg + " (SMS/MMS)";
				else if (sFileName.startsWith("BRS_MESSAGE_SM"))
					msg = msg + " (SMS)";
				else if (sFileName.startsWith("BRS_MESSAGE_MM"))
					msg = msg + " (MMS)";
			}
			description1.setText(msg);
			
			TextView description2 = (TextView) convertView.findViewById(R.id.listItem_description2);
			description2.setText(Utils.getSizeString(mListData.get(groupPosition).getListData().get(childPosition).getFileSize()));
			
			CheckBox removeCheck = (CheckBox) convertView.findViewById(R.id.listItem_checkbox);
			removeCheck.setChecked(mListData.get(groupPosition).getListData().get(childPosition).isRemove());
			
			// The listener is set again on every bind, so a recycled checkbox always refers to the
			// row it now shows.
			removeCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<DeviceDataManager.DeviceDataBackupGroup> backupList = mDeviceDataManager.getDataBackupList(mDataType);
					// Reads the stored flag rather than the checkbox state, flips it through the
					// manager and moves mSelectedCount by one in step.
					if (backupList.get(groupIndex).getListData().get(childIndex).isRemove()) {
						mDeviceDataManager.removeBackupDateCheck(backupList, groupIndex, childIndex, false);
						mSelectedCount--;
					} else {
						mDeviceDataManager.removeBackupDateCheck(backupList, groupIndex, childIndex, true);
						mSelectedCount++;
					}
					
					// Re-evaluates all flags so the all-check button switches to revoke once the
					// last entry is checked by hand.
					setAllCheckButton();
				}
			});
			
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mListData.get(groupPosition).getListData().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mListData.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mListData.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = (View) mInflater.inflate(R.layout.list_backup_main_group, null);
			}
			
			TextView groupName = (TextView) convertView.findViewById(R.id.group_name);
			groupName.setText(mListData.get(groupPosition).getGroupName());
			
			ImageView arrowUP = (ImageView) convertView.findViewById(R.id.group_arrow);
			// The arrow image follows the expanded state the list passes in.
			if (isExpanded) {
				arrowUP.setImageResource(R.drawable.common_bar_title_up);
			} else {
				arrowUP.setImageResource(R.drawable.common_bar_title_down);
			}
			
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
