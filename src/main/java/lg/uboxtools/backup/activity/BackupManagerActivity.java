/*
 * Lists the backup categories a user can manage and shows how many items each one currently has
 * backed up. Entries come from a string-array resource whose items have the form
 * "type@title@dataType"; only data and app entries not marked as buttons are kept in the adapter.
 * Tapping a row checks the same count the row displays. With no items, a toast appears; otherwise,
 * data entries open the delete screen with their title and data type, and the app entry opens the
 * app restore screen in mode 1. Counts are recomputed in every getView, and onResume invalidates
 * the list so they refresh after returning from those screens.
 */
package lg.uboxtools.backup.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;

import java.util.ArrayList;
import java.util.List;

import lg.uboxtools.R;

public class BackupManagerActivity extends BackupActivity {
	private BackupDeleteListAdapter mListAdapter;
	
	private Context mContext;
	
	private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler; 
	
	private long mStartTime = 0;
	private long mEndTime = 0;
	private int mWindowFocusChangedCount = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		
		mStartTime = System.currentTimeMillis();
		mEasyTrackerManager.setScreenView(mContext.getResources().getString(R.string.google_analytics_BackupManagerActivity));
		// Reuses an ExceptionReporter that is already the default, so reopening the screen does
		// not stack reporters. Otherwise it wraps the current handler, which still receives each
		// exception after it is reported.
		Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
		if (currentHandler instanceof ExceptionReporter) {
			mUncaughtExceptionHandler = currentHandler;
		} else {
			mUncaughtExceptionHandler = new ExceptionReporter(
					mEasyTrackerManager.getEasyTracker(), // Currently used Tracker.
					GAServiceManager.getInstance(), // GoogleAnalytics instance.
					currentHandler, // Current default uncaught exception handler.
					getApplicationContext()); // Context of the application.
			
			// Make mUncaughtExceptionHandler the new default uncaught exception handler.
			Thread.setDefaultUncaughtExceptionHandler(mUncaughtExceptionHandler);
		}
		
		initUI();
	}

	protected void onResume() {
		// Marks the rows invalid so they are rebuilt and their counts queried again. mListAdapter
		// already exists here because onCreate ran initUI first.
		mListAdapter.notifyDataSetInvalidated();
		super.onResume();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		mEndTime = System.currentTimeMillis();
		Log.d("", "mWindowFocusChangedCount : " + mWindowFocusChangedCount);
		// Only the first focus change reports a load time, measured from the start of onCreate.
		if(mWindowFocusChangedCount <= 0){
			Log.d("", "LoadTime = " + ((mEndTime - mStartTime)/1000.0) + "초");
			mWindowFocusChangedCount++;
			
			mEasyTrackerManager.setPageLoadTime(mStartTime, mEndTime, "Page Load Time", mContext.getResources().getString(R.string.google_analytics_BackupManagerActivity));
			
		}
	}
	
	private void initUI(){
		List<BackupDeleteInfo> deleteListData = new ArrayList<BackupDeleteInfo>();
		String[] dataList = getResources().getStringArray(R.array.backup_list_child);
		
		for (int j = 0; j < dataList.length; j++) {
			// For example, "app@A@B" gives type "app", title "A" and data type "B". Data and app
			// entries need at least three fields, while entries of other types are skipped before
			// the third field is read.
			String[] temp2 = dataList[j] .split("@");
			// An entry whose third field is "button" is excluded even when its type matches.
			if((temp2[0].equals("data") || temp2[0].equals("app")) && !temp2[2].equals("button")){
				
				deleteListData.add(new BackupDeleteInfo(temp2[0], temp2[1], temp2[2]));
			}
		}
		
		mListAdapter = new BackupDeleteListAdapter(this, deleteListData);
		ListView listView = (ListView) findViewById(R.id.backup_list);
		listView.setAdapter(mListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position,
					long id) {
				// The position indexes getDataList directly because the adapter's getItem always
				// returns null.
				BackupDeleteInfo info = mListAdapter.getDataList().get(position);
				mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service", mContext.getResources().getString(R.string.backup_button_name_manager), info.getTitle());
				startBackupData(position);
			}
		});
	}
	
	/**
	 * Repeats the count query used by getView, so a category with nothing backed up shows a toast
	 * instead of opening an empty screen.
	 */
	private void startBackupData(int position){
		Intent i = null;
		BackupDeleteInfo info = mListAdapter.getDataList().get(position);
		int count = 0;
		
		if (info.getType().equals("data")) {
			count = mDeviceDataManager.getBackupDataCount(mDeviceDataManager.getDataBackupList(info.getDataType()));
		} else if (info.getType().equals("app")) {
			count = mAppDataManager.getAppBackupList().size();
		}
		
		if(count < 1){
			Toast.makeText(BackupManagerActivity.this, getResources().getString(R.string.backup_message_none_data), Toast.LENGTH_SHORT).show();
		}else{
			// Only data and app entries reach the adapter, so one of these two branches sets the
			// intent before startActivity.
			if (info.getType().equals("data")) {
				i = new Intent(this, BackupDataDeleteActivity.class);
				i.putExtra("title", info.getTitle());
				i.putExtra("type", info.getDataType());
				
			} else if (info.getType().equals("app")) {
				i = new Intent(this, BackupAppRestoreActivity.class);
				i.putExtra("mode", 1);
			}
			startActivity(i);
		}
		
	}

	public class BackupDeleteListAdapter extends BaseAdapter {
		private Context mContext;

		private LayoutInflater inflater;
		
		private List<BackupDeleteInfo> mListData = null;
		
		public void setPackageList(List<BackupDeleteInfo> list){
			mListData = list;
		}
		
		public List<BackupDeleteInfo> getDataList(){
			return mListData;
		}

		public BackupDeleteListAdapter(Context c, List<BackupDeleteInfo> list) {
			mContext = c;
			mListData = list;
			inflater = (LayoutInflater)mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mListData.size();
		}

		/**
		 * Returns null here, and getItemId returns 0 for every row; callers read rows through
		 * getDataList instead.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list supplies one, which is why visibility and text
			// are set again below on each call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_backup_management, parent, false);
			}
			
			((RelativeLayout) convertView.findViewById(R.id.list_type_btn)).setVisibility(View.GONE);
			
			BackupDeleteInfo info = mListData.get(position);
			
			TextView title = (TextView) convertView	.findViewById(R.id.listItem_title);
	        if (title != null) {
	        	title.setText(info.getTitle());
			}
	        ImageView icon = (ImageView) convertView.findViewById(R.id.child_icon);
		
			// The icon is chosen by an exact match on the Korean title text; a title outside these
			// six leaves the background unchanged.
			if(info.getTitle().equals("주소록")){
				icon.setBackgroundResource(R.drawable.backup_list_icon_address);
			}else if(info.getTitle().equals("통화목록")){
				icon.setBackgroundResource(R.drawable.backup_list_icon_calllist);
			}else if(info.getTitle().equals("메시지")){
				icon.setBackgroundResource(R.drawable.backup_list_icon_message);
			}else if(info.getTitle().equals("캘린더")){
				icon.setBackgroundResource(R.drawable.backup_list_icon_calendar);
			}else if(info.getTitle().equals("웹북마크")){
				icon.setBackgroundResource(R.drawable.backup_list_icon_bookmark);
			}else if(info.getTitle().equals("내 앱")){
				icon.setBackgroundResource(R.drawable.backup_list_icon_myapp);
			}
	        
	        TextView description1 = (TextView) convertView.findViewById(R.id.listItem_description1);
	        TextView description2 = (TextView) convertView.findViewById(R.id.listItem_description2);
	        
	        Button btn = (Button) convertView.findViewById(R.id.listItem_btn);
			ImageView moreView = (ImageView) convertView.findViewById(R.id.listItem_more);
	        
	        
	        int count = 0;
	        
	        String msg= BackupManagerActivity.this.getString(R.string.backup_default_have_not_data);
	        // Queries the managers on each call. A data entry with a count of 3 shows "3개 데이터",
	        // and a count of zero keeps the default no-data text.
	        if (info.getType().equals("data")) {
				count = mDeviceDataManager.getBackupDataCount(mDeviceDataManager.getDataBackupList(info.getDataType()));
				if(count > 0){
					msg= String.format("%d개 데이터", count);
				}
	            
			} else if (info.getType().equals("app")) {
				count = mAppDataManager.getAppBackupList().size();
				if(count > 0){
					msg= String.format("%d개 앱", count);
				}
	            
	        }
	        
	        description1.setText(msg);
	        description2.setVisibility(View.GONE);
	        
	        btn.setVisibility(View.GONE);
			moreView.setVisibility(View.VISIBLE);
			
			
			return convertView;
		}
	}
	
	/**
	 * Holds the three fields parsed from one resource entry; none can change after construction.
	 */
	public class BackupDeleteInfo {
		private String type;
		private String title;
		private String dataType;

		public BackupDeleteInfo(String type, String title, String dataType) {
			this.type = type;
			this.title = title;
			this.dataType = dataType;
		}

		public String getType() {
			return type;
		}

		public String getTitle() {
			return title;
		}
		
		public String getDataType() {
			return dataType;
		}
	}
}
