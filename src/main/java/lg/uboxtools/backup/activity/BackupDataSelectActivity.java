/*
 * Lets the user pick one saved backup of a single data type from an expandable list and returns
 * that choice to the caller. onCreate reads the data type from the launching intent, loads the
 * grouped backup entries from mDeviceDataManager, asks it to select group 0, entry 0, and expands
 * every group. Tapping a row moves the selection through the same manager and redraws the list,
 * and the adapter draws the selected row's radio image while recording its position. The select
 * button packs the group and entry indexes into a RESULT_OK intent, while cancel closes without
 * setting a result.
 */
package lg.uboxtools.backup.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import lg.uboxtools.R;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.DeviceDataManager;
import lg.uboxtools.backup.data.info.DeviceBackupInfo;

public class BackupDataSelectActivity extends BackupActivity {
	
	public static final int BACKUP_RESTORE_MODE_NEW = 0;
	public static final int BACKUP_RESTORE_MODE_ADD = 1;
	
	public static final String BACKUP_DATA_SELECT_INTENT_TYPE_DATATYPE = "data_type";
	public static final String BACKUP_DATA_SELECT_INTENT_TYPE_LIST_CHILD_POSITION = "list_child_position";
	public static final String BACKUP_DATA_SELECT_INTENT_TYPE_RESTORE_MODE = "restore_mode";
	public static final String BACKUP_DATA_SELECT_INTENT_TYPE_GROUP_POSITION = "group_position";
	public static final String BACKUP_DATA_SELECT_INTENT_TYPE_INFO_POSITION = "info_position";
	
	/**
	 * True only when the data type is "message"; getChildView then appends an SMS/MMS label taken
	 * from the backup file name's prefix.
	 */
	private boolean isMessageData = false;
	private String mDataType;
	/**
	 * Row position supplied by the launching intent; it is not used here except to be echoed back
	 * unchanged in the result intent.
	 */
	private int mListChildPosition;

	private BackupDataRestoreListAdapter mListAdapter;
	private ArrayList<DeviceDataManager.DeviceDataBackupGroup> mBackupList;
	/**
	 * Position of the row last drawn with the selected radio image, written by getChildView as a
	 * side effect; selectedBackupData falls back to these when no group reports a selection.
	 */
	private int mSelectedGroupPosition;
	private int mSelectedChildPosition;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isMessageData = false;
		mSelectedChildPosition = 0;
		mSelectedGroupPosition = 0;
		mDataType = getIntent().getStringExtra(BACKUP_DATA_SELECT_INTENT_TYPE_DATATYPE);
		mListChildPosition = getIntent().getIntExtra(BACKUP_DATA_SELECT_INTENT_TYPE_LIST_CHILD_POSITION, 0);

		// A missing or empty data type closes the screen at once, before any list is built, so the
		// code below may assume mDataType is non-empty.
		if (mDataType == null || mDataType.length() < 1) {
			finish();
			return;
		}
		if(mDataType.equals("message"))
			isMessageData = true;
		
		mBackupList = mDeviceDataManager.getDataBackupList(mDataType);
		mListAdapter = new BackupDataRestoreListAdapter(BackupDataSelectActivity.this, mBackupList);
		// Preselects group 0, entry 0 so the screen opens with a row already chosen.
		mDeviceDataManager.setSelectListItem(mBackupList, 0, 0);

		ExpandableListView listView = (ExpandableListView) findViewById(R.id.backup_list);
		listView.setAdapter(mListAdapter);

		// Every group is expanded up front, so all backups are visible without tapping a header.
		int size = mListAdapter.getGroupCount();
		for (int i = 0; i < size; i++)
			listView.expandGroup(i);

		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Selection state lives in the group objects handled by mDeviceDataManager, not in
				// the ListView; notifyDataSetInvalidated rebuilds every row so the radio images
				// follow, and returning false leaves the click unconsumed.
				mDeviceDataManager.setSelectListItem(mBackupList, groupPosition, childPosition);
				mListAdapter.notifyDataSetInvalidated();
				return false;
			}
		});

		RelativeLayout bottomButton = (RelativeLayout)findViewById(R.id.common_bottom_button);
		bottomButton.setVisibility(View.VISIBLE);
		
		LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.common_button_type_two);
		buttonLayout.setVisibility(View.VISIBLE);

		Button button = (Button) findViewById(R.id.common_button_two1);
		button.setText(R.string.backup_button_name_cancel);
		button.setOnClickListener(mButtonListener);
		button = (Button) findViewById(R.id.common_button_two2);
		button.setText(R.string.backup_button_name_select);
		button.setOnClickListener(mButtonListener);
	}
	
	private View.OnClickListener mButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.common_button_two1:	// 취소
				finish();
				break;
			case R.id.common_button_two2:	// 선택
				selectedBackupData();
				break;
			}
		}
	};
	
	/**
	 * Picks the first group whose getSelectPosition is above -1 and uses that group's index and
	 * selected entry; for example, if group 0 reports -1 and group 1 reports 2, the result is
	 * group 1, entry 2. Because the fallback fields start at 0 and only ever receive drawn
	 * positions, the indexes sent back are never negative.
	 */
	private void selectedBackupData() {
		int groupPos = -1;
		int infoPos = -1;
		for (int i=0 ; i<mBackupList.size() ; i++) {
			if (mBackupList.get(i).getSelectPosition() > -1){
				groupPos = i;
				infoPos = mBackupList.get(i).getSelectPosition();
				break;
			}
		}
		// Fall back to the item last drawn as selected
		if (infoPos < 0) {
			groupPos = mSelectedGroupPosition;
			infoPos = mSelectedChildPosition;
		}
		
		// The caller receives its own data type and row position back, together with the chosen
		// group and entry indexes.
		Intent i = new Intent();
		i.putExtra(BACKUP_DATA_SELECT_INTENT_TYPE_DATATYPE, mDataType);
		i.putExtra(BACKUP_DATA_SELECT_INTENT_TYPE_LIST_CHILD_POSITION, mListChildPosition);
		i.putExtra(BACKUP_DATA_SELECT_INTENT_TYPE_GROUP_POSITION, groupPos);
		i.putExtra(BACKUP_DATA_SELECT_INTENT_TYPE_INFO_POSITION, infoPos);
		setResult(RESULT_OK, i);
		finish();
	}
	
	/**
	 * Expandable adapter over the backup groups, where each group is a header and each child is a
	 * DeviceBackupInfo row with a radio image. It keeps the same list reference the activity
	 * holds, so selection changes made through mDeviceDataManager appear on the next redraw.
	 */
	public class BackupDataRestoreListAdapter extends BaseExpandableListAdapter{
		private Context mContext;
		private ArrayList<DeviceDataManager.DeviceDataBackupGroup> mListData;
		private LayoutInflater mInflater;
		
		public BackupDataRestoreListAdapter(Context context,
				ArrayList<DeviceDataManager.DeviceDataBackupGroup> listData) {
			mContext = context;
			mListData = listData;
			
			mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mListData.get(groupPosition).getListData().get(childPosition);
		}

		/**
		 * Ids are plain positions, which is why hasStableIds returns false.
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			View view = convertView;
			// Recycled rows are reused as they are; the title, both descriptions and the radio
			// image are all rewritten on each call, so nothing from a previous row survives.
			if (view == null)
				view = mInflater.inflate(R.layout.list_backup_radiobutton, null);
			
			DeviceBackupInfo info = (DeviceBackupInfo) mListData.get(groupPosition).getListData().get(childPosition);
			
			TextView textView = (TextView) view.findViewById(R.id.listItem_title);
			String msg;
			// One backup-mode code selects the periodic-backup title and any other value uses the
			// normal title; both fill in the backup date formatted by Utils.getDateFormat.
			if (info.getBackupMode().equals("20030001")){
				msg = String.format(mContext.getString(R.string.backup_data_restore_select_periodic), Utils.getDateFormat(info.getDate()));
			} else {
				msg = String.format(mContext.getString(R.string.backup_data_restore_select), Utils.getDateFormat(info.getDate()));
			}
			textView.setText(msg);

			textView = (TextView) view.findViewById(R.id.listItem_description1);
			// The count text uses a fixed pattern; for message backups a suffix is chosen by
			// file-name prefix: BRS_MESSAGE_ALL gives (SMS/MMS), BRS_MESSAGE_SM gives (SMS),
			// BRS_MESSAGE_MM gives (MMS), and any other name gets no suffix.
			msg = String.format("%d개 데이터", ((DeviceBackupInfo)mListData.get(groupPosition).getListData().get(childPosition)).getDataCount());
			if(isMessageData){
				String sFileName = ((DeviceBackupInfo)mListData.get(groupPosition).getListData().get(childPosition)).getFileName();
				if(sFileName.startsWith("BRS_MESSAGE_ALL")){
					msg += " (SMS/MMS)";
				}else if(sFileName.startsWith("BRS_MESSAGE_SM")){
					msg += " (SMS)";
				}else if(sFileName.startsWith("BRS_MESSAGE_MM")){
					msg += " (MMS)";
				}
			}
			textView.setText(msg);

			textView = (TextView) view.findViewById(R.id.listItem_description2);
			textView.setText(Utils.getSizeString(((DeviceBackupInfo)mListData.get(groupPosition).getListData().get(childPosition)).getFileSize()));
			ImageView imageView = (ImageView) view.findViewById(R.id.listItem_radiobutton);
			// Drawing the selected row also stores its group and child position in the activity,
			// which selectedBackupData uses when no group reports a selection.
			if (mListData.get(groupPosition).getSelectPosition() == childPosition) {
				mSelectedGroupPosition = groupPosition;
				mSelectedChildPosition = childPosition;
				imageView.setImageResource(R.drawable.musicstore_btn_redio_pre);
			} else {
				imageView.setImageResource(R.drawable.musicstore_btn_redio_nor);
			}
			
			return view;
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
			View view = convertView;
			if (view == null)
				view = mInflater.inflate(R.layout.list_backup_main_group, null);
			
			TextView textView = (TextView) view.findViewById(R.id.group_name);
			textView.setText(mListData.get(groupPosition).getGroupName());
			
			ImageView imageView = (ImageView) view.findViewById(R.id.group_arrow);
			// The arrow follows the expansion state; since onCreate expands all groups, it starts
			// pointing up.
			if (isExpanded)
				imageView.setImageResource(R.drawable.common_bar_title_up);
			else
				imageView.setImageResource(R.drawable.common_bar_title_down);
			
			return view;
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
