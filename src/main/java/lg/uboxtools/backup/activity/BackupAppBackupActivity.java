/*
 * Presents the installed apps as a checkable list so the user can pick which to back up, then
 * hands the picked apps to a backup work list and opens the progress screen. onCreate marks apps
 * whose backup is current, builds the adapter over the device list from mAppDataManager, and wires
 * three bottom buttons and a sort control. Selection lives in each AppBackupInfo's work flag; row
 * clicks, the select-all button and the sort dialog all change that list and then refresh the
 * count, size and button label. Starting a backup first checks the selected total against
 * available cloud space.
 */
package lg.uboxtools.backup.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import lg.uboxtools.R;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.info.AppBackupInfo;
import lg.uboxtools.backup.dialog.BackupDialog;
import lg.uboxtools.backup.dialog.SortDialog;

@SuppressLint("NewApi")
public class BackupAppBackupActivity extends BackupActivity {
	public static final String TAG = BackupAppBackupActivity.class.getSimpleName();
	
	private Context mContext;
	
	private AppBackupListAdapter mListAdapter;
	/**
	 * Class-wide flag that tracks whether every row is selected; because it is static it outlives
	 * this instance, so the select-all button, row clicks and dismiss keep setting it explicitly.
	 */
	public static boolean isAllBackupCheck = false;
	/**
	 * Selected apps that still need a backup; restored from settings in onCreate, recounted by
	 * setSelectedAppInfo after most changes, and saved again in onDestroy.
	 */
	private int mBackupCount = 0;
	private Button mButton1;
	
	private SortDialog.SortType mSortType;

	private List<AppBackupInfo> mAppBackupList = null;
	/**
	 * Device apps without a current backup, captured once in onCreate; its size is the target that
	 * setAllCheckButton and backupAppStart compare mBackupCount against.
	 */
	private ArrayList<AppBackupInfo> mAppCanBackupAllList;
	
	private boolean needBackupAppBackupCoachGuide = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		mContext = this;
		mBackupCount = mSettingManager.getAppBackupCount();
		mEasyTrackerManager.setScreenView(mContext.getResources().getString(R.string.google_analytics_BackupAppBackupActivity) );
		
		
		// sorting list.
		mAppDataManager.sortDeviceAppListData(SortDialog.SortType.INSTALLDATEDESC);
		// Read back after sorting so that setSortButton, which depends on mSortType, shows the
		// icon for the order actually applied.
		mSortType = mAppDataManager.getAppDeviceListSortType();
		setSortButton();
		
		mAppBackupList = mAppDataManager.getAppBackupList();
		
		((ImageView) findViewById(R.id.backup_title_image)).setBackgroundResource(R.drawable.title_app_backup);
		
		// Apps whose backed-up version is not older than the installed one are marked as already backed up
		for (int j = 0; j < mAppBackupList.size(); j++) {			
			// Matching is by package name across every backup entry; an older backup never clears
			// the flag, so one entry with an equal or newer version code marks the app regardless
			// of entry order.
			for (int i = 0; i < mAppDataManager.getAppDeviceList().size(); i++) {
				if (mAppBackupList.get(j).getPackageName().equals(this.mAppDataManager.getAppDeviceList().get(i).getPackageName())) {				
					if (mAppBackupList.get(j).getVersionCode() < this.mAppDataManager.getAppDeviceList().get(i).getVersionCode()) {
						if (!this.mAppDataManager.getAppDeviceList().get(i).getIsBackupApp()) {
							this.mAppDataManager.getAppDeviceList().get(i).setIsBackupApp(false);
						}
					} else {
						this.mAppDataManager.getAppDeviceList().get(i).setIsBackupApp(true);
					}
				}
			}
		}
		
		// Must follow the marking loop, since it keeps only apps whose backed-up flag is still
		// false.
		mAppCanBackupAllList = getAppCanBackupAllList();
		
		// The adapter has to exist before allBackupCheck runs further down, because that call
		// notifies it.
		mListAdapter = new AppBackupListAdapter(this, this.mAppDataManager.getAppDeviceList());
		ListView listView = (ListView)findViewById(R.id.backup_list);
		listView.setAdapter(mListAdapter);
		
		((RelativeLayout) findViewById(R.id.common_bottom_button)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.common_button_type_three)).setVisibility(View.VISIBLE);
		
		mButton1 = (Button) findViewById(R.id.common_button_three1);				
		mButton1.setText(R.string.backup_button_name_all_check);
		mButton1.setOnClickListener(mButtonListener);
		
		Button button2 = (Button) findViewById(R.id.common_button_three2);		
		button2.setText(R.string.backup_button_name_backup);
		button2.setOnClickListener(mButtonListener);
		
		// With no apps, both action buttons are dimmed and made unclickable, and the empty-list
		// text replaces the list.
		if (this.mAppDataManager.getAppDeviceList().size() <= 0) {
			mButton1.setBackgroundResource(R.drawable.common_bottom_btn_dim);
			mButton1.setTextColor(getResources().getColor(R.color.list_btn_dim));
			mButton1.setClickable(false);	
			button2.setBackgroundResource(R.drawable.common_bottom_btn_dim);
			button2.setTextColor(getResources().getColor(R.color.list_btn_dim));
			button2.setClickable(false);
			
			((ListView)findViewById(R.id.backup_list)).setVisibility(View.GONE); 
			((TextView)findViewById(R.id.no_list_text)).setVisibility(View.VISIBLE);
		}
		else {
			((ListView)findViewById(R.id.backup_list)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.no_list_text)).setVisibility(View.GONE);
		}
		
		 
		
		// Buttons end up enabled as soon as any app lacks a current backup, because the loop
		// breaks there; they stay dimmed only when every app is backed up. An empty list skips the
		// loop and keeps the dimming set above.
		for (int i = 0; i < this.mAppDataManager.getAppDeviceList().size(); i++) {
			if (this.mAppDataManager.getAppDeviceList().get(i).getIsBackupApp()) {
				mButton1.setBackgroundResource(R.drawable.common_bottom_btn_dim);
				mButton1.setTextColor(getResources().getColor(R.color.list_btn_dim));
				mButton1.setClickable(false); 
				button2.setBackgroundResource(R.drawable.common_bottom_btn_dim);
				button2.setTextColor(getResources().getColor(R.color.list_btn_dim));
				button2.setClickable(false);
			}
			else {
				mButton1.setBackgroundResource(R.drawable.selector_common_bottom_btn);
				mButton1.setTextColor(0xFF595959);
				mButton1.setClickable(true);	
				button2.setBackgroundResource(R.drawable.selector_common_bottom_btn);
				button2.setTextColor(0xFF595959);
				button2.setClickable(true);
				
				break;
			}
		}
		
		Button button3 = (Button) findViewById(R.id.common_button_three3);
		button3.setText(R.string.backup_button_name_cancel);
		button3.setOnClickListener(mButtonListener);
		ImageView sort = (ImageView) findViewById(R.id.backup_sorting);
		// Sorting is only offered when there is something to sort.
		if(this.mAppDataManager.getAppDeviceList().size() > 0){
			sort.setEnabled(true);
		}else{
			sort.setEnabled(false);
		}
		sort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSortDialog(v);
			}
		});
		// Shows count and size before clearing so the labels exist; the clear below then recounts
		// and replaces the count restored from settings.
		setSelectedAppInfo();
		this.allBackupCheck(false);
		
		// The guide screen is launched by explicit class name only when the stored setting asks
		// for it.
		needBackupAppBackupCoachGuide = mSettingManager.getCoachGuide("needBackupAppBackupCoachGuide");
		if(needBackupAppBackupCoachGuide){			
			initCoachGuide();
		}
	}

	private void initCoachGuide(){		
		Intent i = new Intent();		
		i.setClassName("lg.uboxtools", "lg.uboxtools.backup.activity.BackupAppBackupCoachGuideActivity");		
		startActivity(i);		
	}	
	
	@Override
	protected void onDestroy() {
		// Persists the selection count so the next onCreate starts from it.
		mSettingManager.setAppBackupCount(mBackupCount);
		
		super.onDestroy();
	}	

	@Override
	public void onBackPressed() {
		// Drops the selection before leaving so the shared device list carries no checked rows
		// into the next screen.
		this.allBackupCheck(false);
		super.onBackPressed();
	}
	
	/**
	 * Renders each device app as a row with name, last backup date, version, size and a checkbox
	 * bound to the app's work flag.
	 */
	public class AppBackupListAdapter extends BaseAdapter {
	    private Context mContext;
	    private LayoutInflater inflater;
	    private List<AppBackupInfo> mListData = null;
	   
	    public AppBackupListAdapter(Context c, List<AppBackupInfo> list) {
	        mContext = c;
	        mListData = list;
	        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	   
	    public void setPackageList(List<AppBackupInfo> list) {
	    	mListData = list;
	    }
	    
	    public int getCount() {
	        return mListData.size();
	    }
	 
	    @Override
	    public Object getItem(int position) {
	        return null;
	    }
	 
	    @Override
	    public long getItemId(int position) {
	        return 0;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	    	final int pos = position;
	        // Rows are recycled, so every field below is rewritten for each position.
	        if (convertView == null) {
	        	convertView = inflater.inflate(R.layout.list_backup_checkbox, parent, false);
	        }
	        
	        TextView title = (TextView) convertView.findViewById(R.id.listItem_title);
			title.setText(mListData.get(position).getName());
					
			TextView description1 = (TextView) convertView.findViewById(R.id.listItem_description1);
			
			// When the manager returns the placeholder string for no backup it is shown as is; any
			// real date gets a prefixed label.
			String lastbackupDate = mAppDataManager.getBackupAppDate(mListData.get(position).getPackageName());
			
			if (lastbackupDate.equals(getString(R.string.backup_default_none_backup)))
				description1.setText(lastbackupDate);
			else
				description1.setText("마지막 백업 : " + lastbackupDate);
			
			TextView description2 = (TextView) convertView.findViewById(R.id.listItem_description2);
			description2.setText("v" + mListData.get(position).getVersionName());
			
			TextView description3 = (TextView) convertView.findViewById(R.id.listItem_description3); 
			description3.setText("(" + Utils.getSizeString(mListData.get(position).getFileSize()) + ")");
			description3.setVisibility(View.VISIBLE);
					
			final CheckBox backupCheck = (CheckBox) convertView.findViewById(R.id.listItem_checkbox);
			backupCheck.setChecked(mListData.get(position).isWork());
			 
			// The normal check drawable and full alpha are restored on every bind, because a
			// recycled view may still carry the dimmed look of a backed-up row.
			Drawable close = getResources().getDrawable(R.drawable.selector_check); 
			close.setBounds(0, 0, close.getIntrinsicWidth(), close.getIntrinsicHeight());
			backupCheck.setCompoundDrawables(close, null, null, null); 
						
			// View.setAlpha exists only from API 11; older devices get a zero-length
			// AlphaAnimation whose fillAfter holds the alpha.
			if(Build.VERSION.SDK_INT<11) {
				AlphaAnimation alpha = new AlphaAnimation(1F, 1F);
			    alpha.setDuration(0);
				alpha.setFillAfter(true);
				
				title.startAnimation(alpha);
				description1.startAnimation(alpha);
				description2.startAnimation(alpha);
				description3.startAnimation(alpha);
			}
			else {
				title.setAlpha(1F);
				description1.setAlpha(1F);
				description2.setAlpha(1F);
				description3.setAlpha(1F);
			}
			
			// Backed-up rows get the dim check drawable, 0.3 alpha on all four texts, and a label
			// marking the latest version as backed up.
			if (mListData.get(position).getIsBackupApp()) {
				close = getResources().getDrawable(R.drawable.common_check_dim);
				close.setBounds(0, 0, close.getIntrinsicWidth(), close.getIntrinsicHeight());
				backupCheck.setCompoundDrawables(close, null, null, null);
				
				if(Build.VERSION.SDK_INT<11) {
					AlphaAnimation alpha = new AlphaAnimation(0.3F, 0.3F);
				    alpha.setDuration(0);
					alpha.setFillAfter(true);
					
					title.startAnimation(alpha);
					description1.startAnimation(alpha);
					description2.startAnimation(alpha);
					description3.startAnimation(alpha);
				}
				else {
					title.setAlpha(0.3F);
					description1.setAlpha(0.3F);
					description2.setAlpha(0.3F);
					description3.setAlpha(0.3F);
				}
				
				description1.setText("최신 버전 백업 완료 : " + lastbackupDate);
			}
								
			// Clicks on backed-up rows change nothing, so they cannot be selected one by one.
			backupCheck.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (false == mListData.get(position).getIsBackupApp()) {
						if (mListData.get(pos).isWork()) {
							// The all-selected flag is tested before clearing, so it drops only if
							// every row had been selected; when checking, it is tested after
							// setting so it rises only once the last row is selected.
							if (isAllBackupChecked()) isAllBackupCheck = false;
							mListData.get(pos).setWork(false);
							--mBackupCount;
						} else {
							mListData.get(pos).setWork(true);
							++mBackupCount;
							if (isAllBackupChecked()) isAllBackupCheck = true;
						}
						
						// The recount here replaces the increment or decrement above, and
						// setAllCheckButton may then select every row.
						setSelectedAppInfo();
						setAllCheckButton();
					}
				}
			});
		      
	        return convertView;
	    }
	}
	/**
	 * Recounts the selection from the list, counting only selected apps without a current backup.
	 * Example: selected apps of 10 MB and 20 MB plus a selected backed-up app of 5 MB give a count
	 * of 2 and a size of 30 MB. Each label is written only if the layout contains it.
	 */
	private void setSelectedAppInfo() {
		long size = 0;
		
		mBackupCount = 0;
		
		List<AppBackupInfo> appDeviceList = mAppDataManager.getAppDeviceList();
		
		for (int i = 0; i < appDeviceList.size(); i++)
			if (appDeviceList.get(i).isWork() && !appDeviceList.get(i).getIsBackupApp()) {
				size += appDeviceList.get(i).getFileSize();
				++mBackupCount;
			}
			
		TextView text = (TextView) findViewById(R.id.app_backup_count);
		if (text != null) text.setText(String.format(this.getString(R.string.backup_app_backup_count), mBackupCount));
	
		text = (TextView) findViewById(R.id.app_backup_size);
		if (text != null) text.setText(String.format(getString(R.string.backup_app_backup_size), Utils.getSizeString(size)));

		text = (TextView) findViewById(R.id.app_backup_space);
		if (text != null) text.setText(String.format(getString(R.string.backup_app_backup_space), Utils.getSizeString(mSettingManager.getUplusBoxAvailable())));
	}
	
	/**
	 * Backed-up rows count too, so one unselected row of any kind gives false; an empty list gives
	 * true.
	 */
	private boolean isAllBackupChecked() {
		boolean check = true;
		
		List<AppBackupInfo> appDeviceList = mAppDataManager.getAppDeviceList();
		
		for (int i = 0; i < appDeviceList.size(); i++) {
			AppBackupInfo info = appDeviceList.get(i);
			if (!info.isWork()) {
				check = false;
				break;
			}
		}
		
		return check;
	}
	
	/**
	 * The count returned by the manager is replaced by the recount in setSelectedAppInfo; the
	 * result is always true.
	 */
	private boolean allBackupCheck(boolean select) {		
		mBackupCount=this.mAppDataManager.allCheckDeviceApp(select);
		mListAdapter.notifyDataSetChanged();
		setSelectedAppInfo();
		return true;
	}
	
	/**
	 * When not every row is selected but mBackupCount reaches the number of apps that can still be
	 * backed up, the button still shows revoke, and every device app is selected through
	 * allBackupCheck(true).
	 */
	private void setAllCheckButton() {
		Button btn = (Button) findViewById(R.id.common_button_three1);
		if (isAllBackupChecked()) {
			btn.setText(R.string.backup_button_name_all_revoke);
		} else {
			btn.setText(R.string.backup_button_name_all_check);
			// Example: three apps can be backed up and two backed-up rows stay unchecked; checking
			// the third app makes mBackupCount 3, which reaches 3, so every device app is
			// selected.
			if (mBackupCount >= this.mAppCanBackupAllList.size()) {
				allBackupCheck(true);
				btn.setText(R.string.backup_button_name_all_revoke);
			} else {
				btn.setText(R.string.backup_button_name_all_check);
			}
		}
	}
	
	/**
	 * Picks the normal icon when the list has items and the dim one when it is empty; a sort type
	 * outside the three leaves resId at 0, which removes the background.
	 */
	private void setSortButton() {
		ImageView sort = (ImageView)findViewById(R.id.backup_sorting);
		if (sort != null) {
			int resId = 0;
			if(this.mAppDataManager.getAppDeviceList().size() > 0){
				if (mSortType.equals(SortDialog.SortType.INSTALLDATEDESC)) {
					resId = R.drawable.common_text_sorting_new_nor;
				} else if (mSortType.equals(SortDialog.SortType.SizeDESC)) {
					resId = R.drawable.common_text_sorting_size_nor;
				} else if (mSortType.equals(SortDialog.SortType.NameASC)) {
					resId = R.drawable.common_text_sorting_name_nor;
				}
			}else{
				if (mSortType.equals(SortDialog.SortType.INSTALLDATEDESC)) {
					resId = R.drawable.common_text_sorting_new_dim;
				} else if (mSortType.equals(SortDialog.SortType.SizeDESC)) {
					resId = R.drawable.common_text_sorting_size_dim;
				} else if (mSortType.equals(SortDialog.SortType.NameASC)) {
					resId = R.drawable.common_text_sorting_name_dim;
				}
			}
			sort.setBackgroundResource(resId);
		}
	}
	
	/**
	 * Dialog ids map 1 to size, 2 to name, and anything else to install date; picking the current
	 * order does nothing, so the list is not resorted or redrawn.
	 */
	private void changeSortType(int id) {
		SortDialog.SortType type = SortDialog.SortType.INSTALLDATEDESC;
		if (id == 1) {
			type = SortDialog.SortType.SizeDESC;
		} else if (id == 2) {
			type = SortDialog.SortType.NameASC;
		}
		
		if (!type.equals(mSortType)) {
			mSortType = type;
			mAppDataManager.sortDeviceAppListData(type);
			setSortButton();
			mListAdapter.notifyDataSetInvalidated();
		}
	}
	
	private void showSortDialog(View anchor) {
		final SortDialog sortDialog = SortDialog.createSortDialog(this, anchor);		
		sortDialog.setCanceledOnTouchOutside(true);
		
		RelativeLayout root = (RelativeLayout) sortDialog.findViewById(R.id.layout_root);
		// Any touch on the dialog's root closes it; returning false leaves the event unconsumed.
		root.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				sortDialog.dismiss();	
				return false;
			}
		});	
		
		sortDialog.setDialogListener(new SortDialog.DialogListener() {
			@Override
			public void onClick(int id, int state) {
				switch (id) {
					case 0:
						mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service",mContext.getResources().getString(R.string.google_analytics_BackupAppBackupActivity),mContext.getResources().getString(R.string.google_analytics_Date_DESC));
						break;
					case 1:
						mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service",mContext.getResources().getString(R.string.google_analytics_BackupAppBackupActivity),mContext.getResources().getString(R.string.google_analytics_Size_DESC));
						break;
					case 2:
						mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service",mContext.getResources().getString(R.string.google_analytics_BackupAppBackupActivity),mContext.getResources().getString(R.string.google_analytics_Name_ASC));
						break;
						
					default:
						break;
				}
				
				// Runs after the analytics event for every id, including ones with no event.
				changeSortType(id);
			}
		});
		
		sortDialog.show();
	}
	
	/**
	 * Builds the list of apps whose backed-up flag is false, preserving device list order.
	 */
	private ArrayList<AppBackupInfo> getAppCanBackupAllList() {
		ArrayList<AppBackupInfo> appBackupAllList = new ArrayList<AppBackupInfo>();
		
		for(int i=0;i<this.mAppDataManager.getAppDeviceList().size();i++){
			AppBackupInfo info = this.mAppDataManager.getAppDeviceList().get(i);
			
			if(!info.getIsBackupApp()){				
				appBackupAllList.add(info);
			}
		}
		
		return appBackupAllList;
	}
	
	/**
	 * Refuses to start with nothing selected; otherwise rebuilds the work list, checks space, and
	 * either opens the manager screen or reports the shortfall.
	 */
	private void backupAppStart() {
		if (mBackupCount < 1) {
			Toast.makeText(this, getString(R.string.backup_message_backup_none_app), Toast.LENGTH_SHORT).show();
		} else {
			mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service",mContext.getResources().getString(R.string.google_analytics_BackupAppBackupActivity),mContext.getResources().getString(R.string.backup_button_name_backup));
			
			List<AppBackupInfo> appDeviceList = mAppDataManager.getAppDeviceList();
	
			// Empties the work list first so entries from an earlier attempt do not pile up with
			// this selection.
			mAppDataManager.removeAllAppData(mAppDataManager.getAppWorkList());
												
			for (int i = 0; i < appDeviceList.size(); i++) {
				AppBackupInfo info = appDeviceList.get(i);
				
				// Queues only selected apps without a current backup, each set to wait and added
				// under the current sort order.
				if (info.isWork() && !info.getIsBackupApp()) {
					info.setStatus(AppBackupInfo.APP_PROCESS_STATUS.wait);
					mAppDataManager.addWorkAppData(info, mSortType);
				}
			}
			
			long appBackupVolume = 0;
			
			for (int i = 0; i < mAppDataManager.getAppWorkList().size(); i++) {
				appBackupVolume += this.mAppDataManager.getAppWorkList().get(i).getFileSize();
			}							
			// 백업 사이즈와 클라우드 사이즈 비교
			long uplusboxSize = mSettingManager.getUplusBoxAvailable(); 
			
			// Example: 500 MB available and 600 MB queued gives a shortfall, so the queue is
			// emptied again and the dialog is shown; at 600 MB available the backup proceeds.
			if(uplusboxSize < appBackupVolume){
				this.mAppDataManager.removeAllAppData(mAppDataManager.getAppWorkList());
				
				showNoAvaliableMemoryInfo();
			}else{
				// Marks the run as covering every app that needed a backup when the count equals
				// the number of such apps.
				if (mBackupCount == mAppCanBackupAllList.size()) {
					this.mBackupProcessManager.misAppsAllworking = true;
				}
				
				Intent i = new Intent(this, BackupAppManagerActivity.class);
				// Backup type 0 is passed to the manager screen, and this activity finishes so
				// back navigation does not return to it.
				i.putExtra("backup_type", 0);
				startActivity(i);			
			    finish();
			}		
		}		
	}
	
	/**
	 * Shows a single OK dialog for the space shortfall; its button runs dismiss below.
	 */
	private void showNoAvaliableMemoryInfo(){
		String infoTitle = getString(R.string.backup_dialog_title_noti);
		String infoMsg = getString(R.string.backup_dialog_message_backup_no_avaliable_cloud_size);		
		BackupDialog.DialogButtonType type = BackupDialog.DialogButtonType.OKType;
		
		final BackupDialog backupMessageDialog = BackupDialog.createMessageDialog(this, infoTitle, infoMsg,
				1, null, 0, false, type);
		backupMessageDialog.setDialogListener(new BackupDialog.DialogListener() {
			@Override
			public void onClick(int id, int state) {
				dismiss(backupMessageDialog);
			}
		});
		backupMessageDialog.show();					
	}

	/**
	 * Clears the selection and resets the select-all label and flag so the list returns to its
	 * starting state after the failed attempt.
	 */
	private void dismiss(BackupDialog backupDialog){		
		allBackupCheck(false);
		
		mButton1.setText(R.string.backup_button_name_all_check);
		isAllBackupCheck = false;
		backupDialog.dismiss();
	}	

	/**
	 * Clears the selection before finishing, as onBackPressed does.
	 */
	private void activityFinish() {
		this.allBackupCheck(false);
		finish();
	}

	/**
	 * Routes the three bottom buttons: select-all toggle, start backup, and cancel.
	 */
	private View.OnClickListener mButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.common_button_three1:
					Button btn = (Button)v;
					
					// Select-all toggles on the list's real state, not the static flag, and the
					// button label follows.
					if (isAllBackupChecked()) {
						allBackupCheck(false);
						btn.setText(R.string.backup_button_name_all_check);
						isAllBackupCheck = false;
					}
					else {
						allBackupCheck(true);
						btn.setText(R.string.backup_button_name_all_revoke);
						isAllBackupCheck = true;
						mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service",mContext.getResources().getString(R.string.google_analytics_BackupAppBackupActivity),mContext.getResources().getString(R.string.backup_button_name_all_check));
					}
					break;
				case R.id.common_button_three2:
					backupAppStart();
					break;
				case R.id.common_button_three3:
					mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service",mContext.getResources().getString(R.string.google_analytics_BackupAppBackupActivity),mContext.getResources().getString(R.string.backup_button_name_cancel));
					activityFinish();
					break;
			}
		}
	};
}
