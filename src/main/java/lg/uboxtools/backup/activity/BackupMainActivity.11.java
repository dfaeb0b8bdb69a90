package lg.uboxtools.backup.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import lg.uboxtools.R;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.BackupProcessManager;
import lg.uboxtools.backup.data.info.AppBackupInfo;
import lg.uboxtools.backup.data.info.DataInfo;
import lg.uboxtools.backup.data.info.DeviceBackupInfo;
import lg.uboxtools.backup.dialog.BackupDialog;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class BackupMainActivity extends BackupActivity
{
	/**
	 * Static, so the restore state is shared by every instance and survives this activity being
	 * recreated.
	 */
	public static boolean isAppRestore = false; // 앱 복원 상태 
	/**
	 * Used for toasts and the purchase-page intent, so it must be non-null when those run.
	 */
	public static Context appContext;
	
	private String notificationType;
	private long mMinimunDeviceSize;
	private int mType;
	private BackupDialog backupNoMemoryDialog;
	private boolean isAppBRbutton;
	private boolean isCalledInstalledAppListTask;
	
	BackupDialog mBackupLowBettryDialog = null;
	
	/**
	 * Returns false, after showing the no-memory dialog, when the data size is larger than the
	 * space value.
	 */
	private boolean checkAvaliableMemory(DataInfo info)
	{

		// The info must be a DeviceBackupInfo, or the cast throws ClassCastException.
		long dataSize = ((DeviceBackupInfo) info).getFileSize();
		long spaceSize = 0;
		
		// 0 : 백업, 1 : 복원
		if(mType != 0)
			spaceSize = Utils.getAvailableMemorySize();
		
		if(dataSize > spaceSize)
		{
			showNoAvaliableMemoryInfo();
			return false;
		}
		
		return true;
	}
	
	private void setMinimumDeviceSize(long minimunDeviceSize){
		mMinimunDeviceSize = minimunDeviceSize;
	}

	private void showNoAvaliableMemoryInfo()
	{

		String infoTitle = getString(R.string.backup_dialog_title_noti);
		String infoMsg = getString(R.string.backup_dialog_message_backup_no_avaliable_cloud_size);
		String infoMsg2 = null;
		
		BackupDialog.DialogButtonType buttonType = BackupDialog.DialogButtonType.OKType;
		int infoMsg2Gravity = 0;
		
		
		if (mType == 1)
		{

			infoMsg = getString(R.string.backup_dialog_message_restore_no_avaliable_memory_size);
			buttonType = BackupDialog.DialogButtonType.OKType;

			LogUtil.e("################### MinimunDeviceSize : "+Utils.getSizeString(mMinimunDeviceSize));

			//Notification으로 백업/복원 할때만 체크한다.
			if(null != notificationType)
			{
				// Above 524288000 bytes (500 * 1024 * 1024, the 500MB limit) the message shows the
				// actual required size; at or below it, the fixed 500MB text is used. This happens
				// only for restore types that come from a notification.
				if(notificationType.equals("AllAppRestore") || notificationType.equals("AllRestore") || notificationType.equals("AllMediaRestore") || notificationType.equals("MediaRestore") || notificationType.equals("DataRestore") || notificationType.equals("AllDataRestore"))
				{
					// 500MB
					if(mMinimunDeviceSize > 524288000L)
						infoMsg2 = getString(R.string.backup_message_exception_no_avaliable_memory,Utils.getSizeString(mMinimunDeviceSize));
					else
						infoMsg2 = getString(R.string.backup_message_exception_no_avaliable_memory_size_500);
						
					infoMsg2Gravity = 1;
				}
			}

		}

		// Any dialog already open is closed first, so only one no-memory dialog is shown at a
		// time.
		if(null != backupNoMemoryDialog && backupNoMemoryDialog.isShowing())
		{
			backupNoMemoryDialog.dismiss();
			backupNoMemoryDialog = null;
		}

		backupNoMemoryDialog = BackupDialog.createMessageDialog(this, infoTitle, infoMsg, 1, infoMsg2, infoMsg2Gravity, false, buttonType);

		backupNoMemoryDialog.setDialogListener(new BackupDialog.DialogListener()
		{

			@Override
			public void onClick(int buttonType, int dialogType)
			{

				if (buttonType == R.string.backup_button_name_dialog_cloud_more)
				{
					// The purchase page opens only in backup mode; in restore mode the button does
					// nothing.
					if (mType == 0)
					{
						// 추가 용량 구매 페이지 이동 (로그인 정보, 기기정보 넘김)
						Intent i = new Intent(appContext, BackupInfoActivity.class);
						i.putExtra("IMORYID", mSettingManager.getImoryID());
						i.putExtra("CTN", mSettingManager.getNetworkMetaInfo().getCtn());

							startActivity(i);
 
					}
				}
				else if (buttonType == R.string.backup_button_name_dialog_cloud_more)
				{
					Toast.makeText(appContext, "추가 용량 구매 페이지로 이동", Toast.LENGTH_SHORT).show();
				}
			}

		});
		// Both values are reset after the messages are built, so the next call without a
		// notification shows no extra line and no stale size.
		mMinimunDeviceSize = 0;
		notificationType = null;
		backupNoMemoryDialog.show();
	}

	void showBackupNoAvaliableMemory()
	{
		String infoTitle = getString(R.string.backup_dialog_title_noti);
		String infoMsg = getString(R.string.backup_dialog_message_restore_no_avaliable_memory_size);
		BackupDialog.DialogButtonType buttonType = BackupDialog.DialogButtonType.OKType;
		String infoMsg2 = getString(R.string.backup_message_exception_no_avaliable_memory_size_100);
		int infoMsg2Gravity = 1;

		BackupDialog backupMessageDialog = BackupDialog.createMessageDialog(this, infoTitle, infoMsg, 1, infoMsg2, infoMsg2Gravity, false, buttonType);

		backupMessageDialog.setDialogListener(new BackupDialog.DialogListener()
		{
			@Override
			public void onClick(int buttonType, int dialogType)
			{
			}
		});
		backupMessageDialog.show();
	}

	
	private void showAppRestoreInfo()
	{
		//백업된 목록 수
		if (mAppDataManager.getAppBackupList().size() < 1)
		{
			notipopup(R.string.backup_dialog_title_info, R.string.backup_message_none_restore_app);
		}
		else
		{
			BackupDialog backupMessageDialog = BackupDialog.createMessageDialog(this, getString(R.string.backup_dialog_title_info), getString(R.string.backup_dialog_message_info_restore_app), 1, null, 0,
					false, BackupDialog.DialogButtonType.OKType);
			backupMessageDialog.setDialogListener(new BackupDialog.DialogListener()
			{
				@Override
				public void onClick(int buttonType, int dialogType)
				{
					if(checkAvaliableMemory("app",-1)){
						mAppDataManager.allCheckBackupApp(true);
						startAppManager();
					}
				}
			});
			backupMessageDialog.show();
		}
	
	}
	
	private void showBattLow()
	{
		String buttonName = getString(R.string.backup_button_name_backup);
		if (mType == 1)
		{
			buttonName = getString(R.string.backup_button_name_restore);
		}
		
		if(mBackupLowBettryDialog != null && mBackupLowBettryDialog.isShowing())
		{
			mBackupLowBettryDialog.dismiss();
			mBackupLowBettryDialog = null;
		}
		
		mBackupLowBettryDialog = BackupDialog.createMessageDialog(this, getString(R.string.backup_dialog_title_info), getString(R.string.backup_dialog_message_batt_low, buttonName), 1, null, 0, false, BackupDialog.DialogButtonType.OKType);
		mBackupLowBettryDialog.setDialogListener(new BackupDialog.DialogListener()
		{

			@Override
			public void onClick(int buttonType, int dialogType)
			{

			}
		});
		mBackupLowBettryDialog.show();
	}
	
	private boolean isBattcheckLow() {
		boolean isLow = false;
		// Passing a null receiver returns the sticky ACTION_BATTERY_CHANGED intent without
		// registering anything, so there is nothing to unregister.
		Intent intent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int battLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		// 잔량 20 이하이고 충전 중이 아닐 때 부족으로 판단
		if (battLevel <= 20 && intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN) != BatteryManager.BATTERY_STATUS_CHARGING)
		{
			return true;
		}
		return isLow;
	}
	
	private void dismissLowWarning()
	{
			if(this.mBackupLowBettryDialog!=null && this.mBackupLowBettryDialog.isShowing() ){
				this.mBackupLowBettryDialog.dismiss();
				this.mBackupLowBettryDialog = null;
			}	
		}
	
	private void showBattLowWarning()
	{
		String buttonName = getString(R.string.backup_button_name_backup);
		if (mType == 1)
			buttonName = getString(R.string.backup_button_name_restore);

		if (mBackupLowBettryDialog != null && mBackupLowBettryDialog.isShowing())
		{
			mBackupLowBettryDialog.dismiss();
			mBackupLowBettryDialog = null;
		}
		mBackupLowBettryDialog = BackupDialog.createMessageDialog(this, getString(R.string.backup_dialog_title_info), getString(R.string.backup_dialog_message_batt_low_warning, buttonName), 1, null, 0, false, BackupDialog.DialogButtonType.OKType);
		mBackupLowBettryDialog.setDialogListener(new BackupDialog.DialogListener()
		{
			@Override
			public void onClick(int buttonType, int dialogType)
			{

			}
		});
		mBackupLowBettryDialog.show();
	}
	/**
	 * True only for the four "All" backup and restore types; null gives false.
	 */
	private boolean notiTypeCheck(String s)
	{
		return (s != null && (s.equals("AllAppBackup") || s.equals("AllAppRestore") || s.equals("AllBackup") || s.equals("AllRestore")));
	}
	
	private void startAppBackup()
	{
		if(checkAvaliableMemory("app", -1))
		{
			Intent intent = new Intent(BackupMainActivity.this, BackupAppBackupActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an instance already on the stack instead of
			// stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}
	

	
	private void startAppRestore()
	{
		isCalledInstalledAppListTask = false;
		Intent intent = new Intent(BackupMainActivity.this, BackupAppRestoreActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	private void startDataBackupSelect(String dataType, int groupPos)
	{
		// data backup 선택 화면 이동
		Intent i = new Intent(this, BackupDataSelectActivity.class);
		i.putExtra("data_type", dataType);
		i.putExtra("list_child_position", groupPos);
		// Started for a result with request code 0.
		startActivityForResult(i, 0);
	}

	private void startAppManager()
	{
		boolean isRestoreApp = false; // 복원할 앱이 존재하는지 여부
		isCalledInstalledAppListTask = false;
		
		Intent intent = new Intent(this, BackupAppManagerActivity.class);
		
		if(mType == 0) {
			List<AppBackupInfo> appDeviceList = mAppDataManager.getAppDeviceList();
			List<AppBackupInfo> AppBackupList = mAppDataManager.getAppBackupList();
			
			// The work list is cleared first so entries from an earlier run are not queued twice.
			mAppDataManager.removeAllAppData(mAppDataManager.getAppWorkList());
			mAppDataManager.allCheckDeviceApp(true);
			
			// A null backup list stops here with a toast, but the device apps have already been
			// all checked above.
			if(AppBackupList == null)
			{
				Toast.makeText(appContext, getString(R.string.backup_message_none_backup_data), Toast.LENGTH_SHORT).show();
				return;
			}
			
			for (int j = 0; j < AppBackupList.size(); j++)
			{
				for (int i = 0; i < mAppDataManager.getAppDeviceList().size(); i++)
				{
					// An installed app newer than its backup keeps its current flag; one whose
					// backup has the same or a higher versionCode is marked as backed up and left
					// out. For example, backup 12 and installed 15 stays a candidate, while backup
					// 15 and installed 15 is skipped.
					if (AppBackupList.get(j).getPackageName().equals(mAppDataManager.getAppDeviceList().get(i).getPackageName()))
					{
						if (AppBackupList.get(j).getVersionCode() < mAppDataManager.getAppDeviceList().get(i).getVersionCode())
						{
							if (mAppDataManager.getAppDeviceList().get(i).getIsBackupApp() != true)
							{
								mAppDataManager.getAppDeviceList().get(i).setIsBackupApp(false);
							}
						}
						else
						{
								mAppDataManager.getAppDeviceList().get(i).setIsBackupApp(true);
						}

					}
				}
			}
			
			// Only apps the user selected (isWork) that are not already backed up are queued, each
			// with status wait.
			for (int i = 0; i < appDeviceList.size(); i++)
			{
				AppBackupInfo info = appDeviceList.get(i);
				if (info.isWork())
				{
					if(!info.getIsBackupApp()){
						info.setStatus(AppBackupInfo.APP_PROCESS_STATUS.wait);
						mAppDataManager.addWorkAppData(info, mAppDataManager.getAppDeviceListSortType());					
					}
				}
			}
			if (mAppDataManager.getAppWorkList().size() < 1)
			{
				notipopup(R.string.backup_dialog_title_info, R.string.backup_message_none_backup_app);
				isAppBRbutton = false;
				
				notificationType = null;
				return;
			}
			intent.putExtra("backup_type", 0);
						
			if(!checkAvaliableMemory("app",-1)) 
			{
				// The work list is emptied so no partial queue remains once the memory check
				// fails.
				mAppDataManager.getAppWorkList().removeAll(mAppDataManager.getAppWorkList());
				isAppBRbutton = false;

				notificationType = null;

				onResume();
				return;
			}
			
		}else if(mType == 1){
//			   가. 장치에 설치가 되어 있지 않은 앱들은  복원 할 부분만
//			   나. 백업보다 새버전이 설치 되어 있는 앱들은 마찬가지로 복원할 부분만 리스트에 담아서 복원시킨다.
			
			List<AppBackupInfo> appBackupList = mAppDataManager.getAppBackupList();
//			삭제 하고 다시 만든다.
			mAppDataManager.removeAllAppData(mAppDataManager.getAppRestoreList());
			mAppDataManager.removeAllAppData(mAppDataManager.getAppWorkList());
			
//			setAppRestoreList
			for (int i = 0; i < appBackupList.size(); i++)
			{
				AppBackupInfo info = appBackupList.get(i);
				mAppDataManager.addRestoreAppData(info,mAppDataManager.getAppDeviceListSortType());
			}

			for (int j = 0; j < mAppDataManager.getAppRestoreList().size(); j++)
			{
				for (int i = 0; i < mAppDataManager.getAppDeviceList().size(); i++)
				{
					// A backup newer than the installed app stays a restore candidate; equal or
					// older is marked to skip. For example, backup 15 over installed 12 is queued,
					// and 12 over 12 is not. Apps not installed never match, so they keep whatever
					// flag they already had.
					if (mAppDataManager.getAppRestoreList().get(j).getPackageName().equals(mAppDataManager.getAppDeviceList().get(i).getPackageName()))
					{
						if (mAppDataManager.getAppRestoreList().get(j).getVersionCode() > mAppDataManager.getAppDeviceList().get(i).getVersionCode())
						{ // 복원 대상 버전이 설치된 버전보다 높으면 복원 대상으로 남긴다.
							if (mAppDataManager.getAppRestoreList().get(j).getIsBackupApp() != true)
							{
								mAppDataManager.getAppRestoreList().get(j).setIsBackupApp(false);
							}
						}
						else
						{
								mAppDataManager.getAppRestoreList().get(j).setIsBackupApp(true);
						}

					}
				}
			}

			//setAppWorkList
			for (int i = 0; i < mAppDataManager.getAppRestoreList().size(); i++)
			{
				// Only restore entries still flagged false are queued, so the work list matches
				// the comparison above.
				AppBackupInfo info = mAppDataManager.getAppRestoreList().get(i);
				if ((mAppDataManager.getAppRestoreList().get(i).getIsBackupApp() == false))
				{
					info.setStatus(AppBackupInfo.APP_PROCESS_STATUS.wait);
					mAppDataManager.addWorkAppData(info,mAppDataManager.getAppDeviceListSortType());
				}
			}
			
			intent.putExtra("backup_type", 1);			
			
			for (int j = 0; j < mAppDataManager.getAppRestoreList().size(); j++)
			{
				if (mAppDataManager.getAppRestoreList().get(j).getIsBackupApp() == false)
				{
					isRestoreApp = true;
					break;
				}
			}
			
			// The "nothing to restore" popup is shown only when the flow came from the app button;
			// otherwise it continues with an empty work list.
			if (isRestoreApp == false && isAppBRbutton == true)
			{
				notipopup(R.string.backup_dialog_title_info, R.string.backup_message_none_restore_install_app);
				isAppBRbutton = false;
				
				
				notificationType = null;
				
				return;
			}
			
			if(!checkAvaliableMemory("app",-1)) 
			{
				mAppDataManager.getAppWorkList().removeAll(mAppDataManager.getAppWorkList());
				isAppBRbutton = false;

				notificationType = null;

				onResume();
				return;
			}			
		}

		// The notification type is handed to the process manager once and then cleared, so a later
		// manual start does not inherit it.
		if(notificationType != null)
		{
			mBackupProcessManager.setSelectBackupRestoreType(this.notificationType);
			notificationType = null;
		}

	if(BackupAppBackupActivity.isAllBackupCheck || isAppRestore)
		{
			mBackupProcessManager.misAppsAllworking = true;
		}

		if(isAppBRbutton)
		{
			mBackupProcessManager.misAppsAllworking = true;
			// The state only moves to Waiting from None or Complete, so a run already under way
			// keeps its state.
			if(mBackupProcessManager.mAppWorkingState == BackupProcessManager.itemstate.None || mBackupProcessManager.mAppWorkingState == BackupProcessManager.itemstate.Complete)
				mBackupProcessManager.mAppWorkingState = BackupProcessManager.itemstate.Waiting;
		}	
		
		startActivity(intent);
	}
	
	private List<AppBackupInfo> makeWorkingAppListForBackup()
	{
		// Besides building the returned list, this also changes the isBackupApp flags on the
		// shared device list.
		List<AppBackupInfo> appDeviceList = mAppDataManager.getAppDeviceList();
		List<AppBackupInfo> appBackupList = mAppDataManager.getAppBackupList();
		List<AppBackupInfo> tempAppWorkingList = new ArrayList<AppBackupInfo>();
		if (appBackupList != null)
		{
			for (int j = 0; j < appBackupList.size(); j++)
			{
				for (int i = 0; i < appDeviceList.size(); i++)
				{
					if (appBackupList.get(j).getPackageName().equals(mAppDataManager.getAppDeviceList().get(i).getPackageName()))
					{
						if (appBackupList.get(j).getVersionCode() < mAppDataManager.getAppDeviceList().get(i).getVersionCode())
						{
							if (!mAppDataManager.getAppDeviceList().get(i).getIsBackupApp())
							{
								mAppDataManager.getAppDeviceList().get(i).setIsBackupApp(false);
							}
							
						}
						else
						{
								mAppDataManager.getAppDeviceList().get(i).setIsBackupApp(true);
						}

					}
				}
			}
			

			
			for (int i = 0; i < appDeviceList.size(); i++)
			{
				AppBackupInfo info = appDeviceList.get(i);
				if ((!info.getIsBackupApp()))
				{
					tempAppWorkingList.add(info);
				}
			}
			// An empty list is still returned rather than null when the notification type is
			// "AllBackup" and Utils.isDeviceSupported() is true, so that flow can go on with no
			// apps to back up.
			if (tempAppWorkingList.size() < 1 && !("AllBackup".equals(notificationType) && Utils.isDeviceSupported() == true))
			{
				notipopup(R.string.backup_dialog_title_info, R.string.backup_message_none_backup_app);
				isAppBRbutton = false;
				
				notificationType = null;
				tempAppWorkingList = null;
			}
		}
		else
		{
			Toast.makeText(appContext, getString(R.string.backup_message_none_backup_data), Toast.LENGTH_SHORT).show();
			tempAppWorkingList = null;
		}

		return tempAppWorkingList;

	}
	
	private List<AppBackupInfo> makeWorkingAppListForReStore()
	{
		// The restore list is rebuilt from the backup list on every call, and its flags are
		// changed in place.
		List<AppBackupInfo> appBackupList = mAppDataManager.getAppBackupList();
		List<AppBackupInfo> tempAppWorkingList = new ArrayList<AppBackupInfo>();
		//	삭제 하고 다시 만든다.
		mAppDataManager.removeAllAppData(mAppDataManager.getAppRestoreList());
		
		for (int i = 0; i < appBackupList.size(); i++)
		{
			AppBackupInfo info = appBackupList.get(i);
			mAppDataManager.addRestoreAppData(info,mAppDataManager.getAppDeviceListSortType());
		}

		for (int j = 0; j < mAppDataManager.getAppRestoreList().size(); j++)
		{
			for (int i = 0; i < mAppDataManager.getAppDeviceList().size(); i++)
			{
					if (mAppDataManager.getAppRestoreList().get(j).getPackageName().equals(mAppDataManager.getAppDeviceList().get(i).getPackageName()))
					{
						if (mAppDataManager.getAppRestoreList().get(j).getVersionCode() > mAppDataManager.getAppDeviceList().get(i).getVersionCode())
						{	// 복원 대상 버전이 설치된 버전보다 높으면 복원 대상으로 남긴다.
							if (!(mAppDataManager.getAppRestoreList().get(j).getIsBackupApp() ))
								{
									mAppDataManager.getAppRestoreList().get(j).setIsBackupApp(false);
								}
						}
						else
						{
								mAppDataManager.getAppRestoreList().get(j).setIsBackupApp(true);
						}

					}
			}
		}

		for (int i = 0; i < mAppDataManager.getAppRestoreList().size(); i++)
		{
			AppBackupInfo info = mAppDataManager.getAppRestoreList().get(i);
			if ((mAppDataManager.getAppRestoreList().get(i).getIsBackupApp() == false))
			{
				tempAppWorkingList.add(info);
			}
		}
		LogUtil.d("tempAppWorkingList.size() : " + tempAppWorkingList.size());
		LogUtil.d("notificationType : " + notificationType);
		boolean isRestoreApp = false;
 		if(mAppDataManager.getAppRestoreList().size() > 0){
			for (int j = 0; j < mAppDataManager.getAppRestoreList().size(); j++){
				if (mAppDataManager.getAppRestoreList().get(j).getIsBackupApp() == false)
				{
					isRestoreApp = true;
					break;
				}
			}
			if (isRestoreApp == false && notificationType != null && "AllRestore".equals(notificationType))
			{
				notipopup(R.string.backup_dialog_title_info, R.string.backup_message_none_restore_install_app);
				notificationType = null;
				tempAppWorkingList = null;
			}

		}else{
			// An empty restore list always yields null; a non-empty list with nothing to restore
			// yields null only for an "AllRestore" notification, and otherwise an empty list is
			// returned.
			tempAppWorkingList = null;
		}
		return tempAppWorkingList;
	}
	
	private void startRestoreComplete()
	{
		Intent i = new Intent(this, BackupCompleteActivity.class);
		startActivity(i);

	}


}
