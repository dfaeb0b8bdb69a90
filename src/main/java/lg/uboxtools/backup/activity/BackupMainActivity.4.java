package lg.uboxtools.backup.activity;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;
import com.valdafen.BRService.BackupRestoreManager;
import java.util.ArrayList;

import lg.uboxtools.R;
import lg.uboxtools.backup.common.PreventDoubleClick;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.BackupProcessManager;
import lg.uboxtools.backup.data.DeviceDataManager;
import lg.uboxtools.backup.data.info.DeviceBackupInfo;
import lg.uboxtools.backup.data.process.DeviceInfoProcessManager;
import lg.uboxtools.backup.dialog.BackupDialog;
import lg.uboxtools.backup.network.BackupServerManager;
import lg.uboxtools.backup.network.ServerManager;
import lg.uboxtools.backup.network.UBoxServerManager;
import lg.uboxtools.common.UBoxToolsCommon;
import lg.uboxtools.docviewer.ui.dialog.LoadingDialog;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class BackupMainActivity extends BackupActivity {
	public static BackupDialog mCancelDialog 			= null;
	public static BackupDialog mCancelBackkeyDialog		= null;
	private static Context mContext 				= null;
	
	private int mType;	// 0 : backup, 1 : restore
	private String notificationType;
	private BackupMainListAdapter mListAdapter;
	
	private int mDataBackupPosition;
    private BackupRestoreManager mBackupRestoreManager;
    
	private LoadingDialog mNetworkLoadingBar;
	
	private BackupServerManager mBackupServerManager;
	private UBoxServerManager mUBoxServerManager;
	
	private boolean isAppBRbutton;
	private boolean scanfinished;
	private boolean cloudfinished;
	public boolean message_all_work_complete;
	public boolean need_media_mounted;
	
	protected lg.uboxtools.backup.common.PreventDoubleClick mPreventDuplicationPopup;
	private boolean isChangedDefaultSms;
	
	// Receives the cancel type once the regular backup has been stopped
	Handler mRegularCancelhandler;
	
	/**
	 * Loads the installed app list for the current mType off the UI thread.
	 */
	private class InstalledAppListTask extends AsyncTask<Integer, Void, Void> {
		@Override
		protected Void doInBackground(Integer... params) {
			LogUtil.d("@@@@@@@@ mTYpe : " + mType);
			mAppDataManager.getInstalledAppList(mType);
			return null;
		}
	}
	
	/**
	 * Marks the cloud list as stale and resets the app state. Then it reloads installed apps, and
	 * only after that asks for usage, which leads on to the backup list.
	 */
	private void reNewServerList(){
		BackupProcessManager.needCloudlist = true;
		mBackupProcessManager.mAppWorkingState = BackupProcessManager.itemstate.None;
		
		new InstalledAppListTask(){
			@Override
			public void onPostExecute(Void result) {
				getUBoxUsage();
			}
		}.execute();
	}


	
	@Override
		public void onBackPressed() {
		// Back leaves only when nothing is running. In that case retries are stopped and the layer
		// state is cleared before leaving.
		if(!mBackupProcessManager.isProcessWorking())
		{
			stopRetryAll();		
			mBackupProcessManager.clearLayerState();
			super.onBackPressed();
		}
		else if(mBackupProcessManager.isAllWorking() || mBackupProcessManager.isProcessDataWorking() || mBackupProcessManager.isProcessWorking())
			DataProcessingAlert();
			
	}; 
		
	private void showLoading(boolean isShow){
		// Showing a dialog for a finishing activity can fail, so both show and hide are skipped
		// then.
		if(mNetworkLoadingBar != null && !isFinishing())
			if(isShow){
				mNetworkLoadingBar.show();
			}else{
				mNetworkLoadingBar.hide();
			}
	}
	
	private void getBackupList(){
		mBackupServerManager.requestBackupList(new ServerManager.UBoxServerInterface() {
			
			@Override
			public void onResponseData(String code, String msg) {
			    LogUtil.d("main getBackupList() onResponseData code:"+code+" msg: "+msg);
			    
					// Both "0" and "10000" count as success here. While needCloudlist is set, this
					// branch only hides the loading bar.
					if(code.equals("0")||code.equals("10000")){
					BackupProcessManager.needHomeBackupList = false;
					showLoading(false);
					if(!BackupProcessManager.needCloudlist){
						setAllMediaStateNone();
						// The restore-complete screen is shown once, because the flag is cleared
						// first. Otherwise onResume() is called directly to refresh the screen.
						if(message_all_work_complete && mType == 1)
						{
							message_all_work_complete = false;
							startRestoreComplete();
						}
						else
						onResume();
						showLoading(false);
					}
				}
				else {	
					LogUtil.d("getBackupList() code: "+code);
					isAppBRbutton = false;
					appStateDatedisplay();
					setDataButton("app", true);
					showLoading(false);
					}
				}
				
			
		}, mSettingManager.getImoryID());
	}
	
	/**
	 * Static access to the live instance. It only works while mContext holds a BackupMainActivity.
	 */
	public static void showLoading(){
		((BackupMainActivity)mContext).showLoading(true);
	}
	/**
	 * Same rule as showLoading(): mContext must be this activity.
	 */
	public static void getCloudFileListMedia(){
		((BackupMainActivity)mContext).getCloudFileListM();
	}
	
	private void getUBoxUsage(){
		LogUtil.d("main getUBoxUsage() BackupMainActivity");
		scanfinished = false;
		cloudfinished = false;
		if(need_media_mounted){
		}
		showLoading(true);
		mUBoxServerManager.requestUBoxUsage(new ServerManager.UBoxServerInterface() {
			@Override
			public void onResponseData(String code, String msg) {
				LogUtil.d("main getUBoxUsage() BackupMainActivity onResponseData["+code+"]");
				// Only "10000" goes on to fetch the backup list. Any other code turns the app area
				// into its error state, and "20006" also sends the login broadcast.
				if(code.equals("10000")){
					getBackupList();
				}else{
					isAppBRbutton = false;
					// An app state of NetErrorCancel keeps its own display and is not redrawn.
					if(BackupActivity.mBackupProcessManager.mAppWorkingState != BackupProcessManager.itemstate.NetErrorCancel){
							 appStateDatedisplay();
					}
					setDataButton("app", true);
					if(code.equals("20006"))
						UBoxToolsCommon.startLoginSendBroadCast(mContext, 0);
					
					showLoading(false);
				}
				// Cleared after every usage response, whether it succeeded or failed.
				notificationType = null;
			}
		}, mSettingManager.getSessionType(), mSettingManager.getSessionID(), mSettingManager.getUserID(), mSettingManager.getImoryID());
	}
	
	public static void CancelBackkeyPopupHide() {
		// Dismissed and nulled, so a second call does nothing.
		if(mCancelBackkeyDialog != null){
			mCancelBackkeyDialog.hide();
			mCancelBackkeyDialog.dismiss();
			mCancelBackkeyDialog  = null;
		}
	}
	
	public static void CancelPopupHide() {
		// Same pattern as CancelBackkeyPopupHide().
		if(mCancelDialog != null){
			mCancelDialog.hide();
			mCancelDialog.dismiss();
			mCancelDialog  = null;
		}
	}
	
	private void showCancelPopup(final lg.uboxtools.backup.data.BackupProcessManager.BackupListInfo info){
		int res1 = R.string.backup_dialog_title_backup_cancel;
		int res2 = R.string.backup_dialog_message_backup_cancel;
		if(mType == 1){
			res1 = R.string.backup_dialog_title_restore_cancel;
			res2 = R.string.backup_dialog_message_restore_cancel;
		}

		mCancelDialog = BackupDialog.createMessageDialog(BackupMainActivity.this, getString(res1), getString(res2), 1, null, 0, false, BackupDialog.DialogButtonType.OKCancelType);
		mCancelDialog.setDialogListener(new lg.uboxtools.backup.dialog.BackupDialog.DialogListener() {

			@Override
			public void onClick(int type, int ID) {
				// Cancel by URI is only sent on OK with a non-null item.
				if (type == R.string.backup_button_name_ok && info != null) {
					mBackupProcessManager.backupRestoreCancel(info.getUri());
				}
			}
		});
		mCancelDialog.show();
	}

	private void showMediaCancelPopup(final int index){
		int res1 = R.string.backup_dialog_title_backup_cancel;
		int res2 = R.string.backup_dialog_message_backup_cancel;
		if(mType == 1){
			res1 = R.string.backup_dialog_title_restore_cancel;
			res2 = R.string.backup_dialog_message_restore_cancel;
		}
		

		mCancelDialog = BackupDialog.createMessageDialog(BackupMainActivity.this, getString(res1), getString(res2), 1, null, 0, false, BackupDialog.DialogButtonType.OKCancelType);
		mCancelDialog.setDialogListener(new lg.uboxtools.backup.dialog.BackupDialog.DialogListener() {

			@Override
			public void onClick(int type, int ID) {
				if (type == R.string.backup_button_name_ok) {
					// The media cancel flag and the item state are chosen by direction: UpCancel
					// for backup, DownCancel for restore.
					lg.uboxtools.backup.data.BackupProcessManager.BackupListInfo info = getBackupListInfo("media", index);
					info.setWork(false);
					if(mType == 0){
						mBackupProcessManager.setmediaUpCancel(true);
						info.setListState(BackupProcessManager.itemstate.UpCancel);
					}
					else if(mType == 1){
						mBackupProcessManager.setmediaDownCancel(true);
						info.setListState(BackupProcessManager.itemstate.DownCancel);
					}
					setMediaDescription(index);
					setMediaButton(index, true, false);
					mBackupProcessManager.misMediaAllworking = false;

					setDataButton("media", true);

				}
			}
		});
		mCancelDialog.show();
	}
		
	private void DataBackpupAfterKillRegularBackup(){
		LogUtil.d("DataBackpupAfterKillRegularBackup");
		// Low battery blocks the start only when no process is already running.
		if(!mBackupProcessManager.isProcessWorking() && isBattcheckLow()){
			showBattLow();
			return;
		}
		final BackupProcessManager.BackupListInfo backupInfo = (BackupProcessManager.BackupListInfo)mListAdapter.getChild(0, mDataBackupPosition);
		// Backup uses the item in group 0 at mDataBackupPosition and needs enough free memory.
		if(mType == 0){			
				if(checkAvaliableMemory("data", mDataBackupPosition)){
					mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service", mContext.getResources().getString(R.string.backup), backupInfo.getTitle() + " " + mContext.getResources().getString(R.string.backup_button_name_backup));
					backupInfo.setWork(true);
					startBackupRestoreProcess();					
				}

		}else if(mType == 1){
			BackupProcessManager.BackupListInfo data = (BackupProcessManager.BackupListInfo)mListAdapter.getChild(mListAdapter.getGroupIndexFromType("data"), mDataBackupPosition);
			if(data != null){
				final String type = data.getType();
				ArrayList<DeviceDataManager.DeviceDataBackupGroup> list = mDeviceDataManager.getDataBackupList(type);
				mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service", mContext.getResources().getString(R.string.restore), backupInfo.getTitle() + " " + mContext.getResources().getString(R.string.backup_button_name_restore));
				int count = mDeviceDataManager.getBackupDataCount(list);
				// With no backup file the stored data info is cleared. Exactly one file goes
				// straight to the restore prompt. Several files open a chooser.
				if(count < 1){
					backupInfo.setDataInfo(null);
					showAccount(mDataBackupPosition, false);
				}else if(count == 1){
					if(checkAvaliableMemory("data", mDataBackupPosition)){
						final DeviceBackupInfo info = (DeviceBackupInfo) list.get(0).getListData().get(0);
						backupInfo.setDataInfo(info);
						DataRestoreAlertPopup(mDataBackupPosition, backupInfo.getTitle(), info.getFileName());
					}
				}else {
					if(checkAvaliableMemory("data", mDataBackupPosition))
						startDataBackupSelect(type, mDataBackupPosition);
				}
			}
		}
	}
	
	private void PhoneBackpupAllAfterKillRegularBackup(){
		LogUtil.d("PhoneBackpupAllAfterKillRegularBackup");
		if(mType == 0){
			notificationType = "AllBackup";
			mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service", mContext.getResources().getString(R.string.backup), mContext.getResources().getString(R.string.backup_button_name_backup_all));
		}
		else{
			notificationType = "AllRestore";
			mEasyTrackerManager.setButtonEvent("Smart Phone Backup Service", mContext.getResources().getString(R.string.restore), mContext.getResources().getString(R.string.backup_button_name_restore_all));
		}
		// The type is stored before the battery check, so it stays set even when low battery stops
		// the start.
		mBackupProcessManager.setSelectBackupRestoreType(notificationType);
		if(!mBackupProcessManager.isProcessWorking() && isBattcheckLow()){
			showBattLow();
			return;
		}
		if(mType == 0){
			showAppBackupAgreement(true);
		}
		else{
			// Earlier restore completion entries are cleared before a new whole-phone restore.
			mBackupProcessManager.getRestoreCompleteInfo().removeAllListData();
			showPhoneAllBackupRestoreInfo();
		}
	}
	
	// Asks whether to stop the running regular backup before a manual job of type pType starts
	private void showRegularBackupCancelPopup(final int pType){
		// pType 0 names the single data item at mDataBackupPosition, 1 is all data backup, 2 is
		// all data restore and 3 is the whole phone. For 0 and 3 the wording follows mType. Any
		// other value leaves msg null.
		String msg = null;
		if(pType == 0){
			final BackupProcessManager.BackupListInfo backupInfo = (BackupProcessManager.BackupListInfo)mListAdapter.getChild(0, mDataBackupPosition);
			if(mType == 0){
				msg = String.format(getString(R.string.backup_dialog_regular_backup_cancel_info), "<" + backupInfo.getTitle() + ">");
			}
			else{
				msg = String.format(getString(R.string.restore_dialog_regular_backup_cancel_info), "<" + backupInfo.getTitle() + ">");
			}
		}
		else if(pType == 1){
			msg = String.format(getString(R.string.backup_dialog_regular_backup_cancel_info), "데이터 전체");
		}
		else if(pType == 2){
			msg = String.format(getString(R.string.restore_dialog_regular_backup_cancel_info), "데이터 전체");
		}
		else if(pType == 3){
			if(mType == 0){
				msg = String.format(getString(R.string.backup_dialog_regular_backup_cancel_info), "폰 전체");
			}
			else{
				msg = String.format(getString(R.string.restore_dialog_regular_backup_cancel_info), "폰 전체");
			}
		}
		mCancelDialog = BackupDialog.createMessageDialog(mContext, getString(R.string.backup_dialog_title_info), msg, 1, null, 0, false, BackupDialog.DialogButtonType.OKCancelType);
		mCancelDialog.setDialogListener(new lg.uboxtools.backup.dialog.BackupDialog.DialogListener() {

			@Override
			public void onClick(int type, int ID) {
				if (type == R.string.backup_button_name_ok) {
				Toast.makeText(mContext, "정기 백업을 취소 합니다.", Toast.LENGTH_SHORT).show();
				
				showLoading(true);
				
				LogUtil.d("정기 백업 종료");
				
				mBackupRestoreManager = BackupRestoreManager.getInstance(mContext);
				mBackupRestoreManager.killRegularBackupAll(null);
				LogUtil.d("pType : "+pType);
				// The job type travels as the message code, so the handler learns which manual job
				// was waiting. It arrives 2000 ms after killRegularBackupAll() is called, and the
				// loading bar shown above stays up until then.
				mRegularCancelhandler.sendEmptyMessageDelayed(pType, 2000);
				
					
				}
				else{
				LogUtil.d("jdoe 수동백업 취소 ");
				}
			}
		});
		mCancelDialog.show();	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);
		int groupPosition = 0;
		int childPosition = 0;
		int listChildPosition = 0;;
		switch(requestCode){
		// Result of choosing a backup file. The three positions default to 0 when missing.
		case 0:
			if(resultCode == Activity.RESULT_OK){
				final String dataType = i.getStringExtra("data_type");
				if(dataType != null){
					groupPosition = i.getIntExtra("group_position", 0);
					childPosition = i.getIntExtra("info_position", 0);
					listChildPosition = i.getIntExtra("list_child_position", 0);
					// A negative position shows the delay message and nothing is restored.
					if(groupPosition > -1 && childPosition > -1){
						final ArrayList<DeviceDataManager.DeviceDataBackupGroup> listData = mDeviceDataManager.getDataBackupList(dataType);
						final DeviceBackupInfo info = (DeviceBackupInfo) listData.get(groupPosition).getListData().get(childPosition);
						// The item in group 0 at listChildPosition receives the chosen file before
						// the prompt.
						if(checkAvaliableMemory(info)){
							final BackupProcessManager.BackupListInfo dataList = (BackupProcessManager.BackupListInfo) mListAdapter.getChild(0, listChildPosition);
							dataList.setDataInfo(info);
							DataRestoreAlertPopup(listChildPosition, dataList.getTitle(), info.getFileName());
						}
					}
					else{
						Toast.makeText(this, "서버의 응답이 지연되고 있습니다. 잠시후 다시 시도해 주십시오", Toast.LENGTH_SHORT).show();
						return;
					}
        		}
			}
		    break;
		case 123:
		      // Level 19 is where the default SMS app query applies. Below it this result is
		      // ignored.
		      if (Build.VERSION.SDK_INT >= 19) {
		          String defaultSmsApp = Utils.getDafaultSmsApp(getApplicationContext());
		          if(defaultSmsApp != null && defaultSmsApp.equals(getPackageName()))
		          {
		        	  // Records whether this app is now the default SMS app.
		        	  isChangedDefaultSms = true;
		        	    if(mPreventDuplicationPopup != null)
		        	    {
			        	  // Check the double click.
			        	  mPreventDuplicationPopup.isDoubleClick();
		        	    }
		          }
		          else
		        	  isChangedDefaultSms = false;
		  
		        if (resultCode == Activity.RESULT_OK) {
		        	LogUtil.d("기본 메세지앱 OK");
			          defaultSmsApp = Utils.getDafaultSmsApp(getApplicationContext());
			        
			          // Set on both OK and cancel, so only the arrival of a result is recorded,
			          // not its outcome.
			          DeviceInfoProcessManager.isDefaultSMSPopupResult = true;
		        	
		        }
		        else
		        {
		        	LogUtil.d("기본 메세지앱 CANCEL");
			          defaultSmsApp = Utils.getDafaultSmsApp(getApplicationContext());
			          
			          DeviceInfoProcessManager.isDefaultSMSPopupResult = true;
	
		        }
		        LogUtil.d("DEFAULT_MESSAGE_POPUP_RESULT defaultSmsApp : " + defaultSmsApp);
		        
		      } //end android os decide

		}
		
	}
}
