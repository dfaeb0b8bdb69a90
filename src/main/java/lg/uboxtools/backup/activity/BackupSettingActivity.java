/*
 * Shows the regular-backup settings as an expandable list and sends each change to the server. The
 * list is built from two string arrays whose entries are split on "@": group entries give a type
 * key and a title, and child entries give a group type, a title and a data type key. A child click
 * opens one of two radio dialogs, for the per-type backup cycle or the backup network mode. On OK
 * with a changed value, the dialog sends the choice through BackupServerManager and shows a
 * loading dialog through mLoadingBarHandler. On result code "0", the callback stores the value in
 * the setting manager and updates the cached row view in place. Several fields carry the chosen
 * values from the dialog click to that callback.
 */
package lg.uboxtools.backup.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.valdafen.BRService.Util.BRSUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import lg.uboxtools.R;
import lg.uboxtools.backup.BackupHiddenMenuEventListener;
import lg.uboxtools.backup.common.CustomBaseExpandableListAdapter;
import lg.uboxtools.backup.common.CustomSettingExpandableListView;
import lg.uboxtools.backup.data.BackupProcessManager;
import lg.uboxtools.backup.data.BackupSettingManager;
import lg.uboxtools.backup.data.RegularBackupService;
import lg.uboxtools.backup.dialog.BackupDialog;
import lg.uboxtools.backup.network.BackupServerManager;
import lg.uboxtools.backup.network.ServerManager;
import lg.uboxtools.docviewer.ui.dialog.LoadingDialog;
import lg.uboxtools.docviewer.util.log.LogUtil;

/**
 * Settings screen built on BackupActivity, whose mSettingManager, mBackupProcessManager and
 * mEasyTrackerManager supply stored values, support data and analytics.
 */
public class BackupSettingActivity extends BackupActivity {

	/**
	 * Message codes for mLoadingBarHandler; START shows the loading dialog and STOP hides it.
	 */
	public static final int LOADINGBAR_START = 0;
	public static final int LOADINGBAR_STOP = 1;

	/**
	 * Group type keys, matched against the first "@" field of each group entry. They decide which
	 * dialog a click opens and how getChildView renders the row.
	 */
	public static final String Group_Type_Cycle = "cycle";
	public static final String Group_Type_Option = "option";

	/**
	 * Server codes for data types. showBackupCycleSelect maps the cycle row keys to these, and any
	 * key it does not recognise, like the network-mode request, is sent as DATA_TYPE_NETWORK.
	 */
	public static final String DATA_TYPE_CONTACT	= "1";
	public static final String DATA_TYPE_HISTORY	= "2";
	public static final String DATA_TYPE_MESSAGE	= "3";
	public static final String DATA_TYPE_CALENDAR	= "4";
	public static final String DATA_TYPE_BOOKMARK	= "5";
	public static final String DATA_TYPE_NETWORK	= "6";

	public final int WIFI = 0;
	public final int LTE_WIFI = 1;
	
	private Context mContext;
	/**
	 * Maps a group position to its type key, filled in array order by initUI so positions match
	 * the adapter's groups.
	 */
	private LinkedHashMap<Integer, String> mGroupIndex = null;
	private BackupSettingListAdapter mListAdapter = null;
	/**
	 * The same list object is handed to the adapter, so both see one set of group and child data.
	 */
	private ArrayList<BackupSettingGroupInfo> mListData = null;
	/**
	 * These pending values are written just before a server request and read back in its callback.
	 */
	private int mRegularBackupCycle;
	private int mRegularNetMode;
	private String mRegularDataType;

	private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;

	private String mAction = null;
	/**
	 * Start and end times of the first load, from onCreate to the first window focus change,
	 * reported once to analytics.
	 */
	private long mStartTime = 0;
	private long mEndTime = 0;
	private int mWindowFocusChangedCount = 0;
    
    private BackupHiddenMenuEventListener mHiddenMenuEventListener = null;
    /**
     * Set when the cycle dialog's OK is pressed: the clicked row's info and the radio index, used
     * by the callback to pick the label and the service extra.
     */
    BackupSettingInfo mBackupSettingInfo = null;
	int mBackupCycleDialogParam2 = 0;
	/**
	 * Created in onResume and set to null in onPause, so while paused showLoading does nothing.
	 */
	private LoadingDialog mNetworkLoadingBar = null;
	
	@SuppressLint("HandlerLeak")
    public Handler mLoadingBarHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case LOADINGBAR_START:
            	showLoading(true);
                break;

            case LOADINGBAR_STOP:
            	showLoading(false);
                break;
            }
        }
    };
        
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		mStartTime = System.currentTimeMillis();
		// Action label used for every analytics event this screen sends.
		mAction = mContext.getResources().getString(R.string.google_analytics_BackupSettingActivity);
		mListData = new ArrayList<BackupSettingGroupInfo>();
		mGroupIndex = new LinkedHashMap<Integer, String>();
		// UBoxUtilService hands the (URL-encoded) imory id to this screen; Home's button does not.
		if (getIntent().getStringExtra("EXTRA_UTILITY_IMORYID") != null)
			mSettingManager.setImoryID(URLDecoder.decode(getIntent().getStringExtra("EXTRA_UTILITY_IMORYID")));

        mEasyTrackerManager.setScreenView(mContext.getResources().getString(R.string.google_analytics_BackupSettingActivity));
		// Wraps the previous default handler, so uncaught exceptions are reported to analytics and
		// then passed on to it. An installed reporter is kept, so the chain does not grow.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionReporter)) {
			mUncaughtExceptionHandler = new ExceptionReporter(mEasyTrackerManager.getEasyTracker(), GAServiceManager.getInstance(), Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext());
			Thread.setDefaultUncaughtExceptionHandler(mUncaughtExceptionHandler);
		}
		// 초기화
		initUI();
		// Debug logging of the stored cycle for each type key and the stored network mode; it
		// changes no state.
		BRSUtil.LogD("contact BackupCycle : " + mSettingManager.getBackupCycle("contact"));
		BRSUtil.LogD("callhistory BackupCycle : " + mSettingManager.getBackupCycle("call"));
		BRSUtil.LogD("message BackupCycle : " + mSettingManager.getBackupCycle("message"));
		BRSUtil.LogD("calendar BackupCycle : " + mSettingManager.getBackupCycle("calendar"));
		BRSUtil.LogD("bookmark BackupCycle : " + mSettingManager.getBackupCycle("bookmark"));
		BRSUtil.LogD("network value : " + mSettingManager.getRegularBackupNetworkMode());
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d("onResume");
		// Recreated after each pause, because onPause drops the previous instance.
		if(mNetworkLoadingBar == null)
			mNetworkLoadingBar = new LoadingDialog(this,false);
	}

	@Override
	protected void onPause() {
		LogUtil.d("onPause");
		// Dismissing before dropping the reference takes the dialog window down with the pause,
		// instead of leaving it shown.
		if(mNetworkLoadingBar != null) {
			mNetworkLoadingBar.dismiss();
			mNetworkLoadingBar =null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Clears the activity held by the hidden-menu listener so it no longer refers to this
		// destroyed screen.
		if(mHiddenMenuEventListener != null)
			mHiddenMenuEventListener.setActivity(null);
		
		super.onDestroy();
	}
	
	 @Override
		public void onWindowFocusChanged(boolean hasFocus) {
			super.onWindowFocusChanged(hasFocus);
			// Only the first focus change reports the load time; the counter then turns 1, so
			// focus changes from dialogs only log. Example: onCreate at 1000 ms and first focus at
			// 2500 ms give 1.5 seconds.
			mEndTime = System.currentTimeMillis();
			Log.d("", "mWindowFocusChangedCount : "+mWindowFocusChangedCount);
			if(mWindowFocusChangedCount <= 0){
				Log.d("", "LoadTime = "+((mEndTime-mStartTime) / 1000.0)+"초");
				mWindowFocusChangedCount ++;
				mEasyTrackerManager.setPageLoadTime(mStartTime, mEndTime, "Page Load Time", mAction);
			}
		}

	 
		private void showLoading(boolean isShow) {
			// Skips the dialog while paused (null) or while the activity is finishing. Hiding
			// keeps the instance for the next START.
			if (mNetworkLoadingBar != null && !((BackupSettingActivity)mContext).isFinishing()) {
				if(isShow == true)
				{
					LogUtil.d("showLoading show");
					mNetworkLoadingBar.show();
				}
				else
				{
					LogUtil.d("showLoading hide");
					mNetworkLoadingBar.hide();
				}
			}
		}
		
	/**
	 * UI 초기화
	 */
	private void initUI() {

		// Group entries are "type@title" and child entries are "type@title@dataType". Each needs
		// at least that many fields, or the indexed reads below throw.
		String[] groupList = getResources().getStringArray(R.array.backup_setting_list_group);
		String[] dataList = getResources().getStringArray(R.array.backup_setting_list_child);

		for(int i=0; i<groupList.length; i++) {

			String[] temp2 = null;
			ArrayList<BackupSettingInfo> childListData = new ArrayList<BackupSettingInfo>();

			String[] temp1 = groupList[i].split("@");
			mGroupIndex.put(i, temp1[0]);
			// Every child entry is scanned for every group and kept in array order. A child whose
			// first field matches no group is never added.
			for(int j=0; j<dataList.length; j++) {

				temp2 = dataList[j].split("@");
				if( temp1[0].equals(temp2[0]) ) {

					// The child row takes the group's key as its type, the second field as its
					// title and the third as its data type.
					BackupSettingInfo info = new BackupSettingInfo(temp1[0], temp2[1], temp2[2]);
					childListData.add(info);
				}
			}
			mListData.add(new BackupSettingGroupInfo(temp1[0], temp1[1], childListData));
		}

		mListAdapter = new BackupSettingListAdapter(this, mListData);

		CustomSettingExpandableListView listView = (CustomSettingExpandableListView) findViewById(R.id.backup_list);
		listView.setAdapter(mListAdapter);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,long id) {

				// Logs the type key of the clicked group.
				BRSUtil.LogD("[onChildClick][mGroupIndex.get(groupPosition):" + mGroupIndex.get(groupPosition)+"]");

				// Cycle rows open the dialog only when the "data" group lists the type as
				// supported. A type missing from that group, or any type before Home has loaded the
				// support list (a start straight from UBoxUtilService), counts as supported.
				if(mGroupIndex.get(groupPosition).equals(Group_Type_Cycle)) {

					boolean bIsSupported = true;

					BackupProcessManager.BackupListGroup group = mBackupProcessManager.getBackupListGroup("data");
					if(group != null && mSettingManager.isGetServerData()) {

						// Support is looked up by the row's data type key, such as "contact", in
						// the "data" group.
						BackupProcessManager.BackupListInfo backupInfo = group.getBackupInfo(mListData.get(groupPosition).getListData().get(childPosition).getDataType());
						if(backupInfo != null)
							bIsSupported = backupInfo.isSupported();
					}

					if(bIsSupported == true) {

						BackupSettingInfo info = mListData.get(groupPosition).getListData().get(childPosition);
						String nType = info.getDataType();

						// The stored cycle is the server-side value; showBackupCycleSelect turns
						// it back into a radio index.
						int nCycleData = mSettingManager.getBackupCycle(nType);
						showBackupCycleSelect(childPosition, nCycleData);
					}
				} 
				else if(mGroupIndex.get(groupPosition).equals(Group_Type_Option)) {

					// Starts as supported only while server data has not been loaded; otherwise
					// the loop must find a supported entry.
					boolean bIsSupported = !mSettingManager.isGetServerData();

					BackupProcessManager.BackupListGroup group = mBackupProcessManager.getBackupListGroup("data");
					// The option row counts as supported if any "data" entry except the last one
					// is supported, or while the support list is not loaded.
					for(int i=0; group != null && i<group.getListData().size()-1; i++) {

						if(group != null) {

							BackupProcessManager.BackupListInfo backupInfo = (BackupProcessManager.BackupListInfo) group.getListData().get(i);
							if(backupInfo != null) {

								if(backupInfo.isSupported()) {

									bIsSupported = true;
									break;
								}
							}
						}
					}

					if(bIsSupported == true) {

						int mNetworkData = mSettingManager.getRegularBackupNetworkMode();
						showSettingNetworkMode(childPosition, mNetworkData);
					}
				}

				// Returning false leaves the click unhandled for the list after the dialog is
				// opened.
				return false;
			}
		});

		initHiddenMenu();
	}
	
	private void initHiddenMenu(){
		// The listener is created for this activity and is released again in onDestroy.
		mHiddenMenuEventListener = new BackupHiddenMenuEventListener(this);
		if (mHiddenMenuEventListener != null) {
			LogUtil.e("[ Haneul ] mHiddenMenuEventListener is not null");
    	}else if (mHiddenMenuEventListener == null) {
			LogUtil.e("[ Haneul ] mHiddenMenuEventListener is null");
		}
	}
	
	/*
	 * 데이터 네트워크 설정
	 */
	private void showSettingNetworkMode(final int index, int data) {

		// The stored mode doubles as the radio index; -1, meaning no mode stored, checks the first
		// option. Example: stored -1 checks radio 0, stored 1 checks radio 1.
		int dataIndex, checkNum = 0;

		dataIndex = data;
		if(data == -1) dataIndex = 0;

		// Option labels, whose positions are the mode values sent to the server and stored.
		String[] radioTextList1 = getResources().getStringArray(R.array.backup_select_setting_option);

		BackupDialog backupCycleDialog = BackupDialog.createRadioDialog(this, getString(R.string.backup_dialog_title_option), radioTextList1, null,
				BackupDialog.DialogButtonType.CancelOKType);

		checkNum = dataIndex;
		backupCycleDialog.setCheckRadioButton(checkNum, true);

		// Child position of the clicked row, captured so the callback can find that row's cached
		// view.
		final int buttonIndex = index;

		backupCycleDialog.setDialogListener(new BackupDialog.DialogListener() {

			@Override
			public void onClick(int dialogButtonId, int radioButtonIdx) {

				int nIndex = radioButtonIdx;

				// Only OK acts; cancel closes the dialog with no change.
				if (dialogButtonId  == R.string.backup_button_name_ok) {

					int nNetworkData = mSettingManager.getRegularBackupNetworkMode();

					// A request is sent only when the choice differs from the stored mode.
					// Example: stored -1 and choice 0 differ, so a request goes out.
					if(nIndex != nNetworkData) {

						// Saved before the request because the callback reads the chosen mode from
						// this field.
						mRegularNetMode = nIndex;
						mLoadingBarHandler.sendEmptyMessage(LOADINGBAR_START);
						LogUtil.d("showSettingNetworkMode 서버에 전달하는 param mRegularNetMode : " + mRegularNetMode);
						BackupServerManager backupServerManager = new BackupServerManager(mContext);
						backupServerManager.requestSetRegularBackupInfo(new ServerManager.UBoxServerInterface(){
							
							@Override
							public void onResponseData(String resultCode, String errorMessage) {
								LogUtil.d("showSettingNetworkMode onResponseData code : " + resultCode);
								
								// Result code "0" is success; only then is the mode stored
								// locally, so on failure the old value stays.
								if(resultCode.equals("0")){
									mSettingManager.setRegularBackupNetworkMode(mRegularNetMode);
									
									LogUtil.d("정기백업 network설정 Set 성공");
									// UI 업데이트
									TextView description = (TextView) mListAdapter.getGroupChildView(1, buttonIndex).findViewById(R.id.listItem_description);									
									if(description != null){
										String[] textList = getResources().getStringArray(R.array.backup_select_setting_option);
										description.setText(textList[mRegularNetMode]);
									}	
																				
									// Redraws the list; getChildView rereads the stored mode, so
									// the rows match what was just saved.
									mListAdapter.notifyDataSetInvalidated();
								
								}else{
									LogUtil.d("정기백업 network설정 Set 실패 네트워크 오류");
									Toast.makeText(mContext, mContext.getResources().getString(R.string.backup_message_network_error), Toast.LENGTH_SHORT).show();
								}
								// Sent on both success and failure so the loading dialog never
								// stays up after a reply.
								mLoadingBarHandler.sendEmptyMessage(LOADINGBAR_STOP);
					
							}
						},mSettingManager.getImoryID(),DATA_TYPE_NETWORK,String.valueOf(mRegularNetMode));
					}
					
					// Analytics fires on every OK, including when the mode did not change and no
					// request was sent.
					if(nIndex == 0)	{//WIFI 일때 구글 애널리틱스 
						mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service",
								mAction ,mContext.getResources().getString(R.string.google_analytics_regular_backup_setting) + " : " + mContext.getResources().getString(R.string.google_analytics_wifi_regular_backup));
					}else if(nIndex == 1) {//LTE+WIFI 일때 구글 애널리틱스 
						mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service",
								mAction ,mContext.getResources().getString(R.string.google_analytics_regular_backup_setting) + " : " + mContext.getResources().getString(R.string.google_analytics_LTE_wifi_regular_backup));

					}
				}
			}
		});

		backupCycleDialog.show();
	}

	/**
	 * Opens the cycle dialog for the child at index with its stored server-side cycle value in
	 * data.
	 */
	private void showBackupCycleSelect(final int index, int data) {

		BRSUtil.LogD("showBackupCycleSelect index : " + index);
		BRSUtil.LogD("showBackupCycleSelect data : " + data);

		int dataIndex = 0, checkNum = 0;
		dataIndex = data;
		String[] radioTextList1 = new String[BackupSettingManager.BackupCycle.length];
		// Builds one label per BackupCycle entry, a day count or the off label for 0. It also
		// checks the radio whose BackupCycleForServer value equals the stored one; if several
		// match, the last wins, and with no match radio 0 stays checked.
		for (int i = 0; i < BackupSettingManager.BackupCycle.length; i++) {
			if (BackupSettingManager.BackupCycle[i] == 0)
				radioTextList1[i] = "사용 안함";
			else
				radioTextList1[i] = String.format("%d일", BackupSettingManager.BackupCycle[i]);
			
			if(BackupSettingManager.BackupCycleForServer[i] == dataIndex)
				checkNum = i;
		}
		
		// A stored -1 overrides the match and checks radio 1.
		if(dataIndex == -1)
			checkNum = 1;

		BRSUtil.LogD("showBackupCycleSelect checkNum : " + checkNum);

		BackupDialog backupCycleDialog = BackupDialog.createRadioDialog(this, getString(R.string.backup_dialog_title_cycle), radioTextList1, null,
				BackupDialog.DialogButtonType.CancelOKType);

		backupCycleDialog.setCheckRadioButton(checkNum, true);

		final int buttonIndex = index;

		backupCycleDialog.setDialogListener(new BackupDialog.DialogListener() {

			@Override
			public void onClick(int dialogButtonId, int radioButtonIdx) {

				if (dialogButtonId  == R.string.backup_button_name_ok) {

					// Reads from group 0, so the cycle group must be the first entry of the group
					// array.
					mBackupSettingInfo = mListData.get(0).getListData().get(buttonIndex);
					
					mBackupCycleDialogParam2 = radioButtonIdx;
					
					String dataType = mBackupSettingInfo.getDataType();
					int nCycleData = mSettingManager.getBackupCycle(dataType);
					// Converts the radio index to its server value so it can be compared with the
					// stored value and sent as is.
					int nIndex = BackupSettingManager.BackupCycleForServer[radioButtonIdx];

					if(nIndex != nCycleData) {

						mLoadingBarHandler.sendEmptyMessage(LOADINGBAR_START);
						
						LogUtil.d("showBackupCycleSelect dataType : " + dataType);
						// Keeps the key form, such as "contact", for storage and the service.
						// dataType itself is then replaced by the server code.
						mRegularDataType = dataType;
						mRegularBackupCycle = BackupSettingManager.BackupCycleForServer[radioButtonIdx];
						
						// Key to server code: contact 1, call 2, message 3, calendar 4, bookmark
						// 5, and any other key 6.
						if(dataType.equals("contact"))
							dataType = DATA_TYPE_CONTACT;
						else if(dataType.equals("call"))
							dataType = DATA_TYPE_HISTORY; 
						else if(dataType.equals("message"))
							dataType = DATA_TYPE_MESSAGE; 
						else if(dataType.equals("calendar"))
							dataType = DATA_TYPE_CALENDAR; 
						else if(dataType.equals("bookmark"))
							dataType = DATA_TYPE_BOOKMARK; 
						else 
							dataType = DATA_TYPE_NETWORK;
						LogUtil.d("showBackupCycleSelect 서버에 전달하는 param dataType : "  + dataType);
						LogUtil.d("showBackupCycleSelect 서버에 전달하는 param mRegularBackupCycle : "  + mRegularBackupCycle);
						BackupServerManager backupServerManager = new BackupServerManager(mContext);
						backupServerManager.requestSetRegularBackupInfo(new ServerManager.UBoxServerInterface(){
							
							@Override
							public void onResponseData(String resultCode, String errorMessage) {
								LogUtil.d("showBackupCycleSelect onResponseData code : " + resultCode);
								
								// The row view is the one cached by getChildView when it was last
								// bound. It is fetched before checking the result code.
								View v = mListAdapter.getGroupChildView(0, buttonIndex);
								// UI 업데이트
								TextView description = (TextView) v.findViewById(R.id.listItem_description);
								ImageView btn = (ImageView) v.findViewById(R.id.listItem_button);
								
								if(resultCode.equals("0")){																						
									// Stored under the key, not the server code, which is the form
									// getBackupCycle is read with.
									mSettingManager.setBackupCycle(mRegularDataType, mRegularBackupCycle);
									
									LogUtil.d("정기백업 cycle Set 성공");
									// UI 업데이트
									if (BackupSettingManager.BackupCycle[mBackupCycleDialogParam2] <= 0) {
										description.setText("사용안함");
										btn.setImageResource(R.drawable.common_btn_toggle_off);
										mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service",
												mAction ,mBackupSettingInfo.getTitle() + " " + mContext.getResources().getString(R.string.google_analytics_toggle_off));
									} else {
										description.setText(String.format("%d일", BackupSettingManager.BackupCycle[mBackupCycleDialogParam2]));
										btn.setImageResource(R.drawable.common_btn_toggle_on);
										mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service",
												mAction ,mBackupSettingInfo.getTitle() + " " + mContext.getResources().getString(R.string.google_analytics_toggle_on));
									}

									// Starts RegularBackupService with the data type key and the
									// day count (the BackupCycle value, not the server value) as
									// extras.
									Intent i = new Intent(BackupSettingActivity.this, RegularBackupService.class);
									i.putExtra("log.uplusbox.backup.data.regularbackupservice.datatype", mRegularDataType);
									i.putExtra("log.uplusbox.backup.data.regularbackupservice.time", BackupSettingManager.BackupCycle[mBackupCycleDialogParam2]);				
									startService(i);
									
								}else{
									LogUtil.d("정기백업cycle  Set 실패 네트워크 오류");
									Toast.makeText(mContext, mContext.getResources().getString(R.string.backup_message_network_error), Toast.LENGTH_SHORT).show();								
								}
								// Hides the loading dialog whatever the result.
								mLoadingBarHandler.sendEmptyMessage(LOADINGBAR_STOP);
							}
						},mSettingManager.getImoryID(),dataType,String.valueOf(mRegularBackupCycle));
					}
				}
			}
		});
		backupCycleDialog.show();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogUtil.e("[Haneul] SLMainActivity.onKeyDown()");
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		LogUtil.e("[Haneul] SLMainActivity.onKeyUp()");
		boolean ret = false;
    	if (mHiddenMenuEventListener == null) {
			LogUtil.e("[Haneul] mHiddenMenuEventListener is null");
		}
    	// The hidden-menu listener sees every key release first; if it returns false the key falls
    	// back to the default handling.
    	ret = mHiddenMenuEventListener.onKeyUp(keyCode, event);

		if (ret == false) {
			LogUtil.d("[Haneul] ret is false");
			ret = super.onKeyUp(keyCode, event);
		}else{
			LogUtil.d("[Haneul] ret is true");
		}
		
		return ret;
	}

	/**
	 * Adapter over the activity's group list. It reads stored values from the outer activity's
	 * managers on each bind and caches each child's view in its BackupSettingInfo.
	 */
	public class BackupSettingListAdapter extends CustomBaseExpandableListAdapter {

		private ArrayList<BackupSettingGroupInfo> mListData;
		private Context mContext;
		private LayoutInflater mInflater;

		public BackupSettingListAdapter(Context c, ArrayList<BackupSettingGroupInfo> list) {
			mContext = c;
			mListData = list;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Replaces the list reference without notifying the list view, so a redraw must be
		 * triggered separately.
		 */
		public void setPackageList(ArrayList<BackupSettingGroupInfo> list) {
			mListData = list;
		}

		public List<BackupSettingGroupInfo> getDataList() {
			return mListData;
		}

		/**
		 * Returns the view cached in BackupSettingInfo. This is null until getChildView has
		 * bound that row.
		 */
		public View getGroupChildView(int groupPosition, int childPosition) {
			return mListData.get(groupPosition).getListData().get(childPosition).getView();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mListData.get(groupPosition).getListData().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Every child and group id is 0; hasStableIds returns false, so these ids are not
			// relied on.
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

			// A recycled row view is reused as is, so every field it shows must be set again
			// below.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_backup_setting, parent, false);
			}
			// The view is stored on every bind, so the cache holds the view this row was last
			// drawn into.
			mListData.get(groupPosition).getListData().get(childPosition).setView(convertView);

			String type = mListData.get(groupPosition).getType();
			if(type.equals(Group_Type_Cycle) == true) {

				boolean bIsSupported = true;

				// Same support rule as the click listener, so a row that renders as unsupported
				// does not open the dialog.
				BackupProcessManager.BackupListGroup group = mBackupProcessManager.getBackupListGroup("data");
				if(group != null && mSettingManager.isGetServerData()) {

					BackupProcessManager.BackupListInfo backupInfo = group.getBackupInfo(mListData.get(groupPosition).getListData().get(childPosition).getDataType());
					if(backupInfo != null)
						bIsSupported = backupInfo.isSupported();
				}

				TextView title = (TextView) convertView.findViewById(R.id.listItem_title);
				if(title != null)
					title.setText(mListData.get(groupPosition).getListData().get(childPosition).getTitle());

				if(bIsSupported == true) {

					TextView description = (TextView) convertView.findViewById(R.id.listItem_description);
					ImageView btn = (ImageView) convertView.findViewById(R.id.listItem_button);

					if (description != null && btn != null) {

						String nType = mListData.get(groupPosition).getListData().get(childPosition).getDataType();
						int nCycleData = mSettingManager.getBackupCycle(nType);
						// The stored cycle value is used directly as an index into BackupCycle for
						// the label; zero or below shows the off label and toggle.
						if (nCycleData <= 0) {
							description.setText("사용안함");
							btn.setImageResource(R.drawable.common_btn_toggle_off);
						} else {
							description.setText(String.format("%d일", BackupSettingManager.BackupCycle[nCycleData]));
							btn.setImageResource(R.drawable.common_btn_toggle_on);
						}
					}
				} 
				else {
					
					TextView description = (TextView) convertView.findViewById(R.id.listItem_description);
					ImageView btn = (ImageView) convertView.findViewById(R.id.listItem_button);
					
					if (description != null && btn != null) {
						// Unsupported rows get a fixed message, an off toggle and a disabled
						// button.
						description.setText("해당 단말에 지원되지 않는 기능입니다.");
						btn.setImageResource(R.drawable.common_btn_toggle_off);
						btn.setEnabled(false);
					}
				}
			}
			else if (type.equals(Group_Type_Option) == true) {

				TextView title = (TextView) convertView.findViewById(R.id.listItem_title);
				TextView description = (TextView) convertView.findViewById(R.id.listItem_description);
				// Mode -1 (not stored) is shown as the first label, as in the dialog.
				int nNetworkData = mSettingManager.getRegularBackupNetworkMode();

				if(title != null)
					title.setText("정기 백업 네트워크 설정");

				// Same rule as the option branch of the click listener: every "data" entry except
				// the last is checked.
				boolean bIsSupported = !mSettingManager.isGetServerData();

				BackupProcessManager.BackupListGroup group = mBackupProcessManager.getBackupListGroup("data");
				for(int i=0; group != null && i<group.getListData().size()-1; i++) {

					if(group != null) {

						BackupProcessManager.BackupListInfo backupInfo = (BackupProcessManager.BackupListInfo) group.getListData().get(i);
						if(backupInfo != null) {

							if(backupInfo.isSupported()) {

								bIsSupported = true;
								break;
							}
						}
					}
				}

				if(bIsSupported == true) {
					
					if(description != null)  
					{
						String[] textList = getResources().getStringArray(R.array.backup_select_setting_option);
						// The stored network mode is used as an index; -1 is shown as 0, as in
						// the dialog.
						description.setText(textList[nNetworkData == -1 ? 0 : nNetworkData]);
					}
				}
				else {

					if(description != null) 
						description.setText("해당 단말에 지원되지 않는 기능입니다.");
				}
			}

			// The returned view is also the one now cached for this row.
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
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_backup_main_group, parent, false);
			}

			TextView groupName = (TextView) convertView.findViewById(R.id.group_name);
			groupName.setText(mListData.get(groupPosition).getTitle());
			ImageView arrowUP = (ImageView) convertView.findViewById(R.id.group_arrow);
			if (isExpanded)
				arrowUP.setImageResource(R.drawable.common_bar_title_up);
			else
				arrowUP.setImageResource(R.drawable.common_bar_title_down);

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children are reported as not selectable; clicks still reach the OnChildClickListener
			// set in initUI.
			return false;
		}

		@Override
		public void changeExpandedState(int groupPosition, View convertView, boolean isShow) {
			ImageView arrowUP = (ImageView) convertView.findViewById(R.id.group_arrow);
			if(isShow == true)
				arrowUP.setImageResource(R.drawable.common_bar_title_up);
			else
				arrowUP.setImageResource(R.drawable.common_bar_title_down);
		}

		@Override
		public void changeChildShowState(int groupPosition, int childPosition, View convertView, boolean isShow) {

		}
	}

	/**
	 * One group: its type key, which selects how its children render, its title, and its child
	 * rows held by reference.
	 */
	public class BackupSettingGroupInfo {
		private String type;
		private String title;
		private ArrayList<BackupSettingInfo> listData;

		public BackupSettingGroupInfo(String type, String title, ArrayList<BackupSettingInfo> listData) {
			this.type = type;
			this.title = title;
			this.listData = listData;
		}

		public String getTitle() {
			return title;
		}

		public ArrayList<BackupSettingInfo> getListData() {
			return listData;
		}

		public String getType() {
			return type;
		}
	}

	/**
	 * One child row: group type, title, data type key, and the row view it was last bound
	 * into, which server callbacks update in place.
	 */
	public class BackupSettingInfo {
		/**
		 * Last row view this child was bound into, set by getChildView; null before the first
		 * bind.
		 */
		private View view;
		private String type;
		private String title;
		private String dataType;

		public BackupSettingInfo(String type, String title, String dataType) {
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
		
		public View getView() {
			return view;
		}
		/**
		 * Overwritten on every bind, so after recycling it points to the view this row now
		 * occupies.
		 */
		public void setView(View view) {
			this.view = view;
		}
	}
}
