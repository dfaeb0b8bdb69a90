/*
 * Shows the user's backed-up apps in a checkable list and, depending on the "mode" intent extra,
 * either hands the checked apps on for reinstall or deletes them from the backup server. onCreate
 * builds the list from the shared data manager inherited from BackupActivity, marking an entry as
 * not restorable when the device already has that package at an equal or newer version code; the
 * adapter can later mark an entry restorable again when the package is not installed. Selection
 * lives in each AppBackupInfo's work flag, and mSelectCount tracks how many are set; the checkbox
 * handler, setSelectedAppInfo and allRestoreCheck keep it updated. Install checks free space,
 * builds the work list and starts BackupAppManagerActivity. Delete sends one server request at a
 * time, and each successful response starts the next through deleteAppNoti until no checked entry
 * remains.
 */
package lg.uboxtools.backup.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import lg.uboxtools.backup.data.info.AppBackupInfo.APP_PROCESS_STATUS;
import lg.uboxtools.backup.dialog.BackupDialog;
import lg.uboxtools.backup.dialog.BackupDialog.DialogButtonType;
import lg.uboxtools.backup.dialog.SortDialog;
import lg.uboxtools.backup.dialog.SortDialog.SortType;
import lg.uboxtools.backup.network.BackupServerManager;
import lg.uboxtools.backup.network.ServerManager;
import lg.uboxtools.docviewer.ui.dialog.LoadingDialog;
import lg.uboxtools.docviewer.util.log.LogUtil;

@SuppressLint("NewApi")
public class BackupAppRestoreActivity extends BackupActivity {
    
    private Context mContext;
    
    /**
     * Static, so the list adapter and any other instance read the value written by the most recent
     * onCreate; 0 means install (restore) and 1 means delete, matching the two constants below.
     */
    public  static int mMode = 0; //0 : restore , 1: delete
    public final static int BACKUP_APP_RESTORE_MODE_INSTALL = 0;
    public final static int BACKUP_APP_RESTORE_MODE_DELETE = 1;
    
    public final static String BACKUP_APP_EXTRA_MODE = "mode";
    private AppRestoreListAdapter mListAdapter;
    private PackageManager mPackagemanager;
    /**
     * Computed once in onCreate from the restore list: the entries whose backup flag is false.
     * setAllCheckButton and starBackuptManagerActivity compare mSelectCount against its size to
     * decide whether everything restorable is selected.
     */
    ArrayList<AppBackupInfo> mAppCanRestoreAllList;
    
    private SortType mSortType;
    
    TextView mAppBackupCount ;
    TextView mAppBackupSize ;
	
    /**
     * Becomes true once at least one entry is restorable. onCreate uses it to disable the
     * select-all and install buttons, and the adapter sets it and re-enables them when it finds a
     * package that is not installed.
     */
    private boolean isRestoreApp = false;
	
	/**
	 * Number of checked entries. In install mode setSelectedAppInfo recounts it and counts only
	 * checked entries that are restorable; in delete mode it is changed by allRestoreCheck, the
	 * checkbox handler and the delete callbacks.
	 */
	private int mSelectCount = 0;
	
	private final int CTN = 1;
	
	/**
	 * Analytics action label for the current mode, passed with every button event this screen
	 * sends.
	 */
	private String mAction = null;
	
	// Minimum free space (500 MB) required before restoring apps
	private final long RESTORE_MINIMUM_SIZE = 524288000L;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        mContext = this;
        mPackagemanager = mContext.getPackageManager();
        
        // A missing extra defaults to 0, so the screen opens in install mode unless delete is
        // asked for explicitly.
        mMode = getIntent().getIntExtra(BACKUP_APP_EXTRA_MODE, 0);
        
        if(mMode==0) {
        	mAction = mContext.getResources().getString(R.string.google_analytics_BackupAppRestoreActivity);
            mEasyTrackerManager.setScreenView(mContext.getResources().getString(R.string.google_analytics_BackupAppRestoreActivity));
        } else {
        	mAction = mContext.getResources().getString(R.string.google_analytics_BackupAppDeleteActivity);
            mEasyTrackerManager.setScreenView(mContext.getResources().getString(R.string.google_analytics_BackupAppDeleteActivity));
        }
        ImageView title01 = (ImageView) findViewById(R.id.backup_title_image);
        ImageView title02 = (ImageView) findViewById(R.id.restore_title_install);
        TextView myAppInfo = (TextView)findViewById(R.id.myapp_info);
        // The titles change only when the layout has the title image; in that case
        // restore_title_install and myapp_info are used without their own null checks.
        if(title01!=null){
            if(mMode == BACKUP_APP_RESTORE_MODE_INSTALL){
                title01.setImageResource(R.drawable.title_myapp_setting_01);
                title02.setImageResource(R.drawable.title_myapp_setting_02);
                title02.setVisibility(View.VISIBLE);
                myAppInfo.setVisibility(View.VISIBLE);
            } else if(mMode == BACKUP_APP_RESTORE_MODE_DELETE){
                title01.setImageResource(R.drawable.title_app_backup_del);
                title02.setVisibility(View.GONE);
                myAppInfo.setVisibility(View.GONE);
            }
        }
		
        mAppBackupCount = (TextView)findViewById(R.id.app_backup_count);
        mAppBackupSize = (TextView)findViewById(R.id.app_backup_size);

        
		// The backup list is sorted newest first on every entry to this screen. The sort type is
		// then read back from the manager, so later inserts and the sort button use the same
		// order.
		mAppDataManager.sortBackupAppListData(SortType.DateDESC);
        mSortType = mAppDataManager.getAppBackupListSortType();
        setSortButton();
	        ImageView sortButton = (ImageView) findViewById(R.id.backup_sorting);
	        sortButton.setOnClickListener(new View.OnClickListener() {
	        
	            @Override
	            public void onClick(View v) {
	                showSortDialog(v);
	            }
	        });
        
        
        
        
        // Rebuilds the restore list from scratch. Entries from an earlier visit are removed, then
        // every backup entry is added through addRestoreAppData using the current sort type.
        if(mMode==BACKUP_APP_RESTORE_MODE_INSTALL) {
			List<AppBackupInfo> appBackupList = mAppDataManager.getAppBackupList();
			
			mAppDataManager.removeAllAppData(mAppDataManager.getAppRestoreList());

			LogUtil.d("appBackupList : "+ appBackupList.size());
			
			for(int i=0; i<appBackupList.size() ; i++) {
				AppBackupInfo info = appBackupList.get(i);
				
				mAppDataManager.addRestoreAppData(info, mSortType);
			}
			
			// Compares each restore entry with every installed app that has the same package name.
			// When the backup's version code is higher, the flag is left as it was; otherwise the
			// flag is set to true, which dims the row later. Example: backup 12 against installed
			// 10 keeps the entry; installed 12 or 13 sets it to true. Entries with no installed
			// match keep their existing flag.
			for(int j =0; j<mAppDataManager.getAppRestoreList().size(); j++) {

				for(int i =0; i< mAppDataManager.getAppDeviceList().size(); i++) {
					if(mAppDataManager.getAppRestoreList().get(j).getPackageName().equals(mAppDataManager.getAppDeviceList().get(i).getPackageName())) {
						if(mAppDataManager.getAppRestoreList().get(j).getVersionCode()>mAppDataManager.getAppDeviceList().get(i).getVersionCode()) {
							if(mAppDataManager.getAppRestoreList().get(j).getIsBackupApp()){
								
							}else{
								mAppDataManager.getAppRestoreList().get(j).setIsBackupApp(false);
								
							}
						}else{
							mAppDataManager.getAppRestoreList().get(j).setIsBackupApp(true);	
							
						}
					}
				}
			}
			
			// The loop stops at the first entry whose flag is false; that one entry is enough to
			// enable restoring.
			for(int i =0; i< mAppDataManager.getAppRestoreList().size(); i++) {
				if(!mAppDataManager.getAppRestoreList().get(i).getIsBackupApp()){
					isRestoreApp=true;
					break;
				}
			}
			
			mAppCanRestoreAllList = getAppCanRestoreAllList();
			
			// With nothing to restore, the select-all and install buttons are dimmed and made
			// unclickable, the list is replaced by the empty-list text, and sorting is disabled.
			if(mAppDataManager.getAppRestoreList().size() <= 0){
				Button button1 = (Button)findViewById(R.id.common_button_three1);
				Button button2 = (Button)findViewById(R.id.common_button_three2);

		   	    button1.setBackgroundResource(R.drawable.common_bottom_btn_dim);
		   	    button1.setTextColor(getResources().getColor(R.color.list_btn_dim));
		   	    button1.setClickable(false);
		   	    button2.setBackgroundResource(R.drawable.common_bottom_btn_dim);
		   	    button2.setTextColor(getResources().getColor(R.color.list_btn_dim));
		   	    button2.setClickable(false);
				
				ListView appList = (ListView) findViewById(R.id.backup_list);
				appList.setVisibility(View.GONE);
				TextView noAppText = (TextView)findViewById(R.id.no_list_text);
				noAppText.setVisibility(View.VISIBLE);
				sortButton.setEnabled(false);
				
			}else{
				ListView appList = (ListView) findViewById(R.id.backup_list);
				appList.setVisibility(View.VISIBLE);
				TextView noAppText = (TextView)findViewById(R.id.no_list_text);
				noAppText.setVisibility(View.GONE);
				sortButton.setEnabled(true);
			}
			// Called again now that the restore list is filled, so the sort button can switch
			// between its normal and dimmed images based on the list size.
			setSortButton();
			mListAdapter = new AppRestoreListAdapter(this, mAppDataManager.getAppRestoreList());
		
        } else if(mMode==BACKUP_APP_RESTORE_MODE_DELETE) {
            // In delete mode the adapter shows the backup list itself. The loading dialog is
            // created only here, so showLoading does nothing in install mode.
            mListAdapter = new AppRestoreListAdapter(this, mAppDataManager.getAppBackupList());
	        if(mNetworkLoadingBar == null){
				mNetworkLoadingBar = new LoadingDialog(this, false);
			}
		}
        
        ListView listView = (ListView) findViewById(R.id.backup_list);
        listView.setAdapter(mListAdapter);
        
        if(mMode == BACKUP_APP_RESTORE_MODE_INSTALL){
            // Header text shows the number of entries in the restore list and their total size,
            // formatted by Utils.getSizeString.
            myAppInfo.setText("("+mAppDataManager.getAppRestoreList().size()+"개, "+Utils.getSizeString(mAppDataManager.getAllSizeRestoreApp())+")");
        }
        
		RelativeLayout bottomButton = (RelativeLayout)findViewById(R.id.common_bottom_button);
		bottomButton.setVisibility(View.VISIBLE);
		
		LinearLayout buttonLayout = (LinearLayout)findViewById(R.id.common_button_type_three);
		buttonLayout.setVisibility(View.VISIBLE);
		
        Button button1 = (Button)findViewById(R.id.common_button_three1);
        button1.setText(R.string.backup_button_name_all_check);
        button1.setOnClickListener(mButtonListener);
        
        Button button2 = (Button)findViewById(R.id.common_button_three2);
        if(mMode==BACKUP_APP_RESTORE_MODE_INSTALL)
            button2.setText(R.string.backup_button_name_install);
        else if(mMode==BACKUP_APP_RESTORE_MODE_DELETE)
            button2.setText(R.string.backup_button_name_delete);
        button2.setOnClickListener(mButtonListener);
        
        Button button3 = (Button)findViewById(R.id.common_button_three3);
        button3.setText(R.string.backup_button_name_cancel);
        button3.setOnClickListener(mButtonListener);
        
        // Unchecks every entry on arrival, so selection never carries over from an earlier screen
        // that shares the lists. This must run after mListAdapter is assigned, because it notifies
        // the adapter; it also sets the totals and the select-all label.
        allRestoreCheck(false);
        
        // With no restorable entry, select-all and install start disabled. getView can enable them
        // later if it finds a package that is not installed.
        if (mMode == BACKUP_APP_RESTORE_MODE_INSTALL && !isRestoreApp) {
        	button1.setEnabled(false);
    		button2.setEnabled(false);
        }
        
        if(mMode==BACKUP_APP_RESTORE_MODE_INSTALL){
			// The coach-guide screen opens on top of this one whenever the stored setting asks for
			// it.
			needBackupAppRestoreCoachGuide = mSettingManager.getCoachGuide("needBackupAppRestoreCoachGuide");
			if(needBackupAppRestoreCoachGuide) {
				Intent i = new Intent();
				i.setClassName("lg.uboxtools", "lg.uboxtools.backup.activity.BackupAppRestoreCoachGuideActivity");
				startActivity(i);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Dismisses the loading dialog so it cannot outlive the activity.
		if (mNetworkLoadingBar != null) {
			mNetworkLoadingBar.dismiss();
			mNetworkLoadingBar = null;
		}
		
		// In delete mode the work flags on the shared backup list are cleared on the way out, so
		// the next screen that uses the list starts with nothing checked.
		if(mMode==BACKUP_APP_RESTORE_MODE_DELETE) {
		    List<AppBackupInfo> appBackupList = mAppDataManager.getAppBackupList();
			for(int i=0; i<appBackupList.size() ; i++) {
				AppBackupInfo info = appBackupList.get(i);
				if(info.isWork()) {
					info.setWork(false);
				}
			}
		}
	}
	
	/**
	 * Rebuilds the manager's work list from the restore list. Only entries that are checked and
	 * restorable are added, each with status set to wait and inserted in the current sort order.
	 * Checked entries flagged as backup apps are left out.
	 */
	private List<AppBackupInfo> getAppWorkingList() {
		List<AppBackupInfo> appRestoreList = mAppDataManager.getAppRestoreList();
		mAppDataManager.removeAllAppData(mAppDataManager.getAppWorkList());
		for(int i=0; i < appRestoreList.size() ; i++) {
			AppBackupInfo info = appRestoreList.get(i);
			if(info.isWork()) {
				if (!appRestoreList.get(i).getIsBackupApp()) {
					info.setStatus(APP_PROCESS_STATUS.wait);
					mAppDataManager.addWorkAppData(info, mSortType);
				}
			}
		}
		return mAppDataManager.getAppWorkList();
	}
	
	/**
	 * Returns a new list holding every restore entry whose backup flag is false, whatever its
	 * check state.
	 */
	private ArrayList<AppBackupInfo> getAppCanRestoreAllList() {
		ArrayList<AppBackupInfo> appCanRestoreAllList = new ArrayList<AppBackupInfo>();
		
		for(int i=0; i < mAppDataManager.getAppRestoreList().size()  ; i++) {
			AppBackupInfo info = mAppDataManager.getAppRestoreList().get(i);
			if (!info.getIsBackupApp()) {
				appCanRestoreAllList.add(info);
			}
		}
		
		return appCanRestoreAllList;
	}
	
	
  /**
   * Shows an OK-only dialog with the low-space message; its listener does nothing, so the dialog
   * simply closes and no restore starts.
   */
  private void showNoAvaliableMemoryInfo() {
    String infoTitle = getString(R.string.backup_dialog_title_restore_info);
    String infoMsg = getString(R.string.backup_dialog_message_restore_no_avaliable_memory_size);
    String infoMsg2 = getString(R.string.backup_message_exception_no_avaliable_memory_size_500);
    int infoMsg2Gravity = Gravity.CENTER_HORIZONTAL;
    DialogButtonType buttonType = DialogButtonType.OKType;
    BackupDialog backupMessageDialog 
      = BackupDialog.createMessageDialog(this, infoTitle, infoMsg, Gravity.CENTER_HORIZONTAL, infoMsg2
          , infoMsg2Gravity, false, buttonType);
    backupMessageDialog.setDialogListener(new BackupDialog.DialogListener() {
      
      @Override
      public void onClick(int id, int value) {
      }
    });
    backupMessageDialog.show();
  }
  
  
  /**
   * Checks or unchecks every entry in the current mode's list through the manager and stores the
   * returned count. setSelectedAppInfo then recounts in install mode, so there the manager's count
   * is replaced. Always returns true.
   */
  private boolean allRestoreCheck(boolean isCheck) {
		if(mMode==BACKUP_APP_RESTORE_MODE_INSTALL)
			mSelectCount = mAppDataManager.allCheckRestoreApp(isCheck);
		else
			mSelectCount = mAppDataManager.allCheckBackupApp(isCheck);
		
		mListAdapter.notifyDataSetChanged();
		setSelectedAppInfo();
		setAllCheckButton();
		return true;
	}
	

	/**
	 * Chooses the sort button background: the "nor" image when the mode's list has entries, the
	 * "dim" image when it is empty, with one variant for each of the three sort types. Any other
	 * sort type leaves the resource at 0.
	 */
	private void setSortButton() {
            ImageView sortButton = (ImageView) findViewById(R.id.backup_sorting);
            if(sortButton != null){
                int resource = 0;
                
                if(mMode==BACKUP_APP_RESTORE_MODE_INSTALL) { 
                    if(mAppDataManager.getAppRestoreList().size()>0) {
                        if(mSortType.equals(SortType.DateDESC)) {
                            resource = R.drawable.common_text_sorting_new_nor;
                        } else if(mSortType.equals(SortType.SizeDESC)) {
                            resource = R.drawable.common_text_sorting_size_nor;
                        } else if(mSortType.equals(SortType.NameASC)) {
                            resource = R.drawable.common_text_sorting_name_nor;
                        }
                    } else {
                        if(mSortType.equals(SortType.DateDESC)) {
                            resource = R.drawable.common_text_sorting_new_dim;
                        } else if(mSortType.equals(SortType.SizeDESC)) {
                            resource = R.drawable.common_text_sorting_size_dim;
                        } else if(mSortType.equals(SortType.NameASC)) {
                            resource = R.drawable.common_text_sorting_name_dim;
                        }
                    }
                } else {
                    if(mAppDataManager.getAppBackupList().size()>0) {
                        if(mSortType.equals(SortType.DateDESC)) {
                            resource = R.drawable.common_text_sorting_new_nor;
                        } else if(mSortType.equals(SortType.SizeDESC)) {
                            resource = R.drawable.common_text_sorting_size_nor;
                        } else if(mSortType.equals(SortType.NameASC)) {
                            resource = R.drawable.common_text_sorting_name_nor;
                        }
                    } else {
                        if(mSortType.equals(SortType.DateDESC)) {
                            resource = R.drawable.common_text_sorting_new_dim;
                        } else if(mSortType.equals(SortType.SizeDESC)) {
                            resource = R.drawable.common_text_sorting_size_dim;
                        } else if(mSortType.equals(SortType.NameASC)) {
                            resource = R.drawable.common_text_sorting_name_dim;
                        }
                    }
                }
                
                sortButton.setBackgroundResource(resource);
            }
	}
	
	/**
	 * Touching the dialog's root layout dismisses it; returning false lets the touch continue to
	 * the views beneath. The option listener logs an analytics event for ids 0 to 2 and then
	 * re-sorts.
	 */
	private void showSortDialog(View v) {
        final SortDialog sortDialog = SortDialog.createSortDialog(this, v);
        sortDialog.setCanceledOnTouchOutside(true);
        
        RelativeLayout rootLayout = (RelativeLayout)sortDialog.findViewById(R.id.layout_root);
        rootLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				sortDialog.dismiss();
				return false;
			}
		});
        sortDialog.setDialogListener(new SortDialog.DialogListener() {
            
            @Override
            public void onClick(int id, int value) {
                switch (id) {
					case 0:
						mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service"
								, mAction, mContext.getResources().getString(R.string.google_analytics_Date_DESC));
						break;
					case 1:
						mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service"
								, mAction, mContext.getResources().getString(R.string.google_analytics_Size_DESC));
						break;
					case 2:
						mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service"
								, mAction, mContext.getResources().getString(R.string.google_analytics_Name_ASC));
						break;
					default:
						break;
				}
                changeSortType(id);
            }
        });
        sortDialog.show();
    }
	
	/**
	 * Maps id 1 to SizeDESC, id 2 to NameASC and any other id to DateDESC. Re-sorting, the button
	 * update and the list invalidation happen only when the type actually changes.
	 */
	private void changeSortType(int id) {
        SortType sortType = SortType.DateDESC;
        if(id==1) {
            sortType = SortType.SizeDESC;
        } else if(id==2) {
            sortType = SortType.NameASC;
        }
        
        if(!sortType.equals(mSortType)) {
            mSortType = sortType;
            
    	    if(mMode==BACKUP_APP_RESTORE_MODE_INSTALL)
    	        mAppDataManager.sortBackupAppRestoreListData(sortType);
    		else
    		    mAppDataManager.sortBackupAppListData(sortType);
    	    
            setSortButton();
            mListAdapter.notifyDataSetInvalidated();
        }
    }
	
	
    /**
     * Recomputes the count and size labels. In install mode mSelectCount is recounted and only
     * checked, restorable entries are summed: with three checked entries of 10 MB, 20 MB and 5 MB
     * where the 5 MB one is flagged, the labels show 2 and 30 MB. In delete mode only the size is
     * summed, over every checked entry, and mSelectCount is left unchanged.
     */
    private void setSelectedAppInfo() {
        List<AppBackupInfo> appBackupList = null;
        long appBackupSize = 0;
        
        if(mMode==BACKUP_APP_RESTORE_MODE_INSTALL) {
            appBackupList = mAppDataManager.getAppRestoreList();
            mSelectCount = 0;
            
            for(int i=0; i<appBackupList.size() ; i++) {
                if (appBackupList.get(i).isWork()) {
                    if (!appBackupList.get(i).getIsBackupApp()) {
                        appBackupSize += appBackupList.get(i).getFileSize();
                        mSelectCount++;
                    }
                }
            }
        } else {
        	appBackupList = mAppDataManager.getAppBackupList();
        	for(int i=0; i<appBackupList.size() ; i++) {
                if (appBackupList.get(i).isWork()) {
                    appBackupSize += appBackupList.get(i).getFileSize();
                }
            }
        }
        
        if(mAppBackupCount != null) {
            mAppBackupCount.setText(String.format(getString(R.string.backup_app_backup_count), mSelectCount));
        }
        
        if(mAppBackupSize != null) {
            mAppBackupSize.setText(String.format(getString(R.string.backup_app_backup_size), Utils.getSizeString(appBackupSize)));
        }
        
    }	

  /**
   * Handles the three bottom buttons: select-all toggle, install or delete, and cancel.
   */
  private OnClickListener mButtonListener = new OnClickListener() {
		public void onClick(View v) {
			
			switch (v.getId()) {
				case R.id.common_button_three1:
					Button btn = (Button)v;
					
					// Acts as a toggle. When every entry is already checked, all are unchecked;
					// otherwise all are checked and the revoke label is shown if anything ended up
					// selected.
					if (isAllBackupChecked()) {
						allRestoreCheck(false);
						if (mSelectCount <= 0) {
							btn.setText(R.string.backup_button_name_all_check);
						}
					} else {
						allRestoreCheck(true);
						if (mSelectCount > 0) {
							btn.setText(R.string.backup_button_name_all_revoke);
						}
						mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service"
								, mAction, mContext.getResources().getString(R.string.backup_button_name_all_check));
					}
					break;
					
				case R.id.common_button_three2:
					// getAppWorkingList rebuilds the work list before the space check, so the list
					// is rebuilt even when the dialog blocks the restore. The restore proceeds
					// only if free space is at least RESTORE_MINIMUM_SIZE and covers the
					// selection. Example: with 600 MB free, a 700 MB selection shows the dialog
					// while a 200 MB selection starts the restore.
					if(mMode==BACKUP_APP_RESTORE_MODE_INSTALL) {
						long selectedAppSize = 0;
						List<AppBackupInfo> appWorkingList = getAppWorkingList();
						for(int i=0; i<appWorkingList.size() ; i++) {
							if(appWorkingList.get(i).isWork()) {
								selectedAppSize += appWorkingList.get(i).getFileSize();
							}
						}
						
						long availableMemorySize = Utils.getAvailableMemorySize();
						if (availableMemorySize < RESTORE_MINIMUM_SIZE) {
							showNoAvaliableMemoryInfo();
						} else if(selectedAppSize > availableMemorySize) {
							showNoAvaliableMemoryInfo();
						} else {
							startRestoreApp();
						}
					} else if(mMode==BACKUP_APP_RESTORE_MODE_DELETE) {
						startRestoreApp();	
					}
					break;
					
				case R.id.common_button_three3:
					mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service"
							, mAction, mContext.getResources().getString(R.string.backup_button_name_cancel));
					activityFinish();
					break;
			}
		}
	};
	
	/**
	 * Returns false at the first unchecked entry in the mode's list. An empty list therefore
	 * counts as all checked.
	 */
	private boolean isAllBackupChecked() {
		boolean isAllChecked = true;
		
		List<AppBackupInfo> appBackupList = null;
        if(mMode==BACKUP_APP_RESTORE_MODE_INSTALL)
            appBackupList = mAppDataManager.getAppRestoreList();
        else
            appBackupList = mAppDataManager.getAppBackupList();
		
		for(int i=0; i<appBackupList.size() ; i++) {
			AppBackupInfo info = appBackupList.get(i);
			if (!info.isWork()) {
				isAllChecked = false;
                break;
			}
		}
		
		return  isAllChecked;
	}
	
	/**
	 * Sets the select-all label from the current check state. When not every row is checked but
	 * mSelectCount covers all restorable entries (install) or the whole backup list (delete), the
	 * manager is asked to check everything and the revoke label is shown. Example: 5 rows, 2
	 * dimmed, 3 restorable and all checked, gives 3 >= 3, so the revoke label appears.
	 */
	private void setAllCheckButton() {
		Button btn = (Button)findViewById(R.id.common_button_three1);
		
		if (isAllBackupChecked()) {
			if (mSelectCount > 0) {
				btn.setText(R.string.backup_button_name_all_revoke);
			}
		} else {
			if (mSelectCount > 0) {
				if(mMode==BACKUP_APP_RESTORE_MODE_INSTALL) {
					if (mSelectCount >= mAppCanRestoreAllList.size()) {
						mAppDataManager.allCheckRestoreApp(true);
						btn.setText(R.string.backup_button_name_all_revoke);
					} else {
						btn.setText(R.string.backup_button_name_all_check);
					}
				} else {
					if (mSelectCount >= mAppDataManager.getAppBackupList().size()) {
					    mAppDataManager.allCheckRestoreApp(true);
						btn.setText(R.string.backup_button_name_all_revoke);
					} else {
						btn.setText(R.string.backup_button_name_all_check);
					}
				}
			} else {
				btn.setText(R.string.backup_button_name_all_check);
			}
		}
		
	}
	
	/**
	 * Clears all checks before finishing, so the shared lists are left unchecked.
	 */
	private void activityFinish() {
		allRestoreCheck(false);
		finish();
	}
	
	/**
	 * With nothing selected, shows a toast for the mode and does nothing else. Otherwise it logs
	 * the button event and then either opens the manager screen (install) or asks for delete
	 * confirmation.
	 */
	private void startRestoreApp() {
	    String msg = null;
		if(mMode==BACKUP_APP_RESTORE_MODE_INSTALL) {
			if (mSelectCount < 1) {
			    msg = getString(R.string.backup_message_install_none_app);
			} else {
				mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service"
						, mAction, mContext.getResources().getString(R.string.backup_button_name_install));
				starBackuptManagerActivity();
			}
		} else if(mMode==BACKUP_APP_RESTORE_MODE_DELETE) {
			if (mSelectCount < 1) {
			    msg = getString(R.string.backup_message_delete_none_app);
			} else {
				mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service"
						, mAction, mContext.getResources().getString(R.string.backup_button_name_delete));
				showDeletePopup();
			}
		}
		
		if(msg != null)
		    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * Sets the process manager's all-apps flag when the selection matches the number of restorable
	 * entries counted in onCreate. It then starts BackupAppManagerActivity with backup_type 1 and
	 * closes this screen.
	 */
	private void starBackuptManagerActivity() {
		if (mSelectCount == mAppCanRestoreAllList.size()) {
			mBackupProcessManager.misAppsAllworking = true;
		}
		
		Intent i = new Intent(this, BackupAppManagerActivity.class);
		i.putExtra("backup_type", 1);
		startActivity(i);
                
        finish();
	}
	
	/**
	 * Any button press in this info dialog continues to the manager screen.
	 */
	private void showAppRestoreInfo() {
        String infoTitle = getString(R.string.backup_dialog_title_info);
        String infoMsg = getString(R.string.backup_dialog_message_info_restore_app);

        int infoMsg2Gravity = 0;
        DialogButtonType buttonType = DialogButtonType.OKType;
        BackupDialog backupMessageDialog 
            = BackupDialog.createMessageDialog(this, infoTitle, infoMsg, Gravity.CENTER_HORIZONTAL, null
                , infoMsg2Gravity, false, buttonType);
        backupMessageDialog.setDialogListener(new BackupDialog.DialogListener() {
            
            @Override
            public void onClick(int id, int value) {
            	starBackuptManagerActivity();
            }
        });
        backupMessageDialog.show();
    }
  
  /**
   * Uses the "remove all" message when the manager reports every backup entry checked. Deletion
   * starts only when the OK button's id comes back.
   */
  private void showDeletePopup() {
  	int checkedMsgId = R.string.backup_dialog_message_remove_app;
  	
  	if (mAppDataManager.isAllCheckBackupApp()) {
  		checkedMsgId = R.string.backup_dialog_message_remove_app_all;
  	}
          
      BackupDialog backupMessageDialog 
          = BackupDialog.createMessageDialog(this, getString(R.string.backup_dialog_title_remove_app), getString(checkedMsgId)
              , Gravity.CENTER_HORIZONTAL, getString(R.string.backup_dialog_message_remove_info), Gravity.CENTER_HORIZONTAL, false, DialogButtonType.OKCancelType);
      backupMessageDialog.setDialogListener(new BackupDialog.DialogListener() {
          
          @Override
          public void onClick(int id, int value) {
              if(id==R.string.backup_button_name_ok) {
            	  deleteApp();
              }
          }
      });
      backupMessageDialog.show();
  }
  
	private boolean needBackupAppRestoreCoachGuide = false;
  LoadingDialog mNetworkLoadingBar = null;
  
  /**
   * Uses hide rather than dismiss, so the same dialog can be shown again for the next delete
   * request. Does nothing when the dialog was never created.
   */
  private void showLoading(boolean isShow) {
    if(mNetworkLoadingBar!=null) {
      if(isShow) {
        mNetworkLoadingBar.show();
      } else {
        mNetworkLoadingBar.hide();
      }
    }
  }
  
  /**
   * Runs after each successful delete response. It resets the labels to zero and, if any entry is
   * still checked, sends the next request; otherwise it ends the chain. Example: three checked
   * entries take three request and response rounds, and the third round finds none left and shows
   * the completion toast. If the backup list is then empty, the buttons are disabled and the
   * screen closes.
   */
  public void deleteAppNoti() {
	  mAppBackupCount.setText(String.format(getString(R.string.backup_app_backup_count), 0));
	  mAppBackupSize.setText(String.format(getString(R.string.backup_app_backup_size), Utils.getSizeString(0L)));
	  
	  boolean deletecontinue = false;
	  List<AppBackupInfo> appBackupList = mAppDataManager.getAppBackupList();
	  for (int i = 0; i < appBackupList.size(); i++) {
		AppBackupInfo info = appBackupList.get(i);
		if (info.isWork()) {
			deletecontinue = true;
			break;
		}
	  }
	  // The count is zeroed while deletions may still be pending, so the labels stay at zero for
	  // the rest of the chain.
	  mSelectCount = 0; 
	  
	  // Delete the remaining checked items one at a time
	  if (deletecontinue) {
			deleteApp();
		} else {
			showLoading(false);
			if (appBackupList.size() > 0) {
				Toast.makeText(this, getString(R.string.backup_message_remove_complete_app), Toast.LENGTH_SHORT).show();
				mListAdapter.notifyDataSetInvalidated();
				
			} else {
				setSelectedAppInfo();
				Toast.makeText(this, getString(R.string.backup_message_remove_complete_app_all), Toast.LENGTH_SHORT).show();
				mListAdapter.notifyDataSetInvalidated();
				Button button1 = (Button)findViewById(R.id.common_button_three1);
		        Button button2 = (Button)findViewById(R.id.common_button_three2);
				button1.setEnabled(false);
				button2.setEnabled(false);
				finish();
			}
		}
	    
  }
  
  /**
   * Unchecks everything so no further entries are deleted after a failure, shows the error toast
   * and rebuilds the list.
   */
  public void deleteAppFailToast(){
	allRestoreCheck(false);
	Toast.makeText(this, getString(R.string.backup_message_remove_error_app), Toast.LENGTH_SHORT).show();
	mListAdapter.notifyDataSetInvalidated();
  }
  
	/**
	 * Sends a delete request for the first checked entry only, then breaks, so at most one request
	 * is outstanding at a time. A result of "0" removes that entry from the backup list, so it is
	 * not found again, and deleteAppNoti continues with the next one. Any other result ends the
	 * chain: the loading dialog is hidden, the labels are reset and all checks are cleared.
	 */
	private void deleteApp() {
		
		List<AppBackupInfo> appBackupList = mAppDataManager.getAppBackupList();
		for(int i=0; i<appBackupList.size() ; i++) {
			final AppBackupInfo info = appBackupList.get(i);
			if(info.isWork()) {

				showLoading(true);
				
				BackupServerManager serverManager = new BackupServerManager(this);
				
				serverManager.deleteBackupFile(new ServerManager.UBoxServerInterface() {
					@Override
					public void onResponseData(String result, String reason) {
						Log.d("", "deleteApp code: " + result + " msg: " + reason);
						if(result.equals("0")){
							mAppDataManager.removeBackupAppData(info);
							deleteAppNoti();
							
						}else{
							showLoading(false);
							mAppBackupCount.setText(String.format(getString(R.string.backup_app_backup_count), 0));
							mAppBackupSize.setText(String.format(getString(R.string.backup_app_backup_size), Utils.getSizeString(0L)));
							mSelectCount = 0; 
							deleteAppFailToast();
						}
					}
				},mSettingManager.getImoryID(),info.getFileID(), info.getUPDD(), "1012");
				break;
			}
		}
	}
	
	/**
	 * Binds a list of AppBackupInfo to checkbox rows. Each checkbox toggles its entry's work flag
	 * and updates the activity's mSelectCount.
	 */
	public class AppRestoreListAdapter extends BaseAdapter {
        private List<AppBackupInfo> mListData = null;
          
        private Context mContext;
        private LayoutInflater inflater;
        public AppRestoreListAdapter(Context c, List<AppBackupInfo> mListData) {
            this.mContext = c;
            this.mListData = mListData;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        public void setPackageList(List<AppBackupInfo> mListData) {
            this.mListData = mListData;
        }
        
        @Override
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
        
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final int pos = position;
            View v = view;
            // Rows are recycled, so every property that a dimmed row changes (opacity, checkbox
            // image, description text) is reset below each time a row is bound.
            if(v==null) {
                v = inflater.inflate(R.layout.list_backup_checkbox, parent, false);
            }
            
            TextView title = (TextView)v.findViewById(R.id.listItem_title);
            title.setText(mListData.get(position).getName());
            
            TextView description1 = (TextView)v.findViewById(R.id.listItem_description1);
            description1.setText("마지막 백업 : "+Utils.getDateFormat(mListData.get(position).getDate()));
            
            TextView description2 = (TextView)v.findViewById(R.id.listItem_description2);
            v.findViewById(R.id.listItem_description2_line);
            description2.setText("v"+mListData.get(position).getVersionName());

            TextView description3 = (TextView)v.findViewById(R.id.listItem_description3);
            
            description3.setText("("+Utils.getSizeString(mListData.get(position).getFileSize())+")");
            description3.setVisibility(View.VISIBLE);
            
            CheckBox backupCheck = (CheckBox)v.findViewById(R.id.listItem_checkbox);
            backupCheck.setChecked(mListData.get(position).isWork());
			Drawable d = BackupAppRestoreActivity.this.getResources().getDrawable(R.drawable.selector_check);
			
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			backupCheck.setCompoundDrawables(d, null, null, null);
			// View.setAlpha is not available before API 11, so older devices get a zero-duration
			// AlphaAnimation with fillAfter set, which keeps the views at the given opacity.
			if(Build.VERSION.SDK_INT<11){
				AlphaAnimation alpha = new AlphaAnimation(1.0f, 1.0f);  
				alpha.setDuration(0); 
				alpha.setFillAfter(true);
				title.startAnimation(alpha);
				description1.startAnimation(alpha);
				description2.startAnimation(alpha);
				description3.startAnimation(alpha);
			} else {
				title.setAlpha(1.0f);
	            description1.setAlpha(1.0f);
	            description2.setAlpha(1.0f);
	            description3.setAlpha(1.0f);
			}
            
            // In install mode the installed package is looked up; its last update time is used for
            // the dimmed row's description. If the lookup fails, the time stays 0.
            if(mMode==BackupAppRestoreActivity.BACKUP_APP_RESTORE_MODE_INSTALL) {
                
                long lastUpdateTime = 0;
                
                try
                {
                    PackageInfo packageInfo  = mPackagemanager.getPackageInfo(mListData.get(position).getPackageName(), 0);
                    lastUpdateTime = packageInfo.lastUpdateTime;
                    
                }catch (PackageManager.NameNotFoundException e) {
                    // Not installed on the device, so it can be restored
                    if(mListData.size() > position){
                        mListData.get(position).setIsBackupApp(false);
                        // The first row found to be not installed enables the select-all and
                        // install buttons that onCreate may have disabled; isRestoreApp keeps this
                        // from running again.
                        if(!isRestoreApp){
                       	     
	                        Button button1 = (Button)findViewById(R.id.common_button_three1);
	                        Button button2 = (Button)findViewById(R.id.common_button_three2);
	                            isRestoreApp = true;
	                            button1.setEnabled(true);
	                            button2.setEnabled(true);
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
                                
                // A row that is not restorable gets the dimmed check image, 30% opacity and a
                // description showing when the current version was installed. Its checkbox
                // listener is still attached below.
                if(mListData.get(position).getIsBackupApp()) {
                    
					d = BackupAppRestoreActivity.this.getResources().getDrawable(R.drawable.common_check_dim);
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    backupCheck.setCompoundDrawables(d, null, null, null);
                    
					if(Build.VERSION.SDK_INT<11){
						AlphaAnimation alpha = new AlphaAnimation(0.3f, 0.3f);  
						alpha.setDuration(0); 
						alpha.setFillAfter(true);
						title.startAnimation(alpha);
						description1.startAnimation(alpha);
						description2.startAnimation(alpha);
						description3.startAnimation(alpha);
					} else {
						title.setAlpha(0.3f);	
	                    description1.setAlpha(0.3f);
	                    description2.setAlpha(0.3f);
	                    description3.setAlpha(0.3f);
					}
                    
                    description1.setText("최신 버전 설치 완료 : "+ Utils.getDateFormat(lastUpdateTime));
                }
                
            }
            
           	 // The listener captures the row position. A click flips that entry's flag, changes
           	 // mSelectCount by one, and then refreshes the totals and the select-all label; in
           	 // install mode the totals refresh recounts mSelectCount anyway.
           	 backupCheck.setOnClickListener(new OnClickListener() {
	                   
	                   @Override
	                   public void onClick(View view) {
	                       if(mListData.get(pos).isWork()) {
	                           mListData.get(pos).setWork(false);
	                           mSelectCount--;
	                           LogUtil.e("mSelectCount : " +mSelectCount);
	                       } else {
	                           mListData.get(pos).setWork(true);
	                           mSelectCount++;
	                           LogUtil.e("mSelectCount : " +mSelectCount);
	                       }
	                       setSelectedAppInfo();
	                       setAllCheckButton();
	                   }
	               });
            
            return v;
        }
    }
  

}
