package lg.uboxtools.backup.data;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import com.valdafen.BRService.Util.BRSUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import lg.uboxtools.backup.activity.BackupMainActivity;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.info.AppBackupInfo;
import lg.uboxtools.backup.data.info.DataInfo;
import lg.uboxtools.backup.data.process.DeviceInfoProcessManager;
import lg.uboxtools.backup.network.NetworkManager;
import lg.uboxtools.docviewer.util.log.LogUtil;

/**
 * Advances the backup or restore queue to the next item and starts app backup,
 * app restore and the APK install hand-offs.
 */
public class BackupProcessManager {
	private Context mContext = null;
	
	private int mWorkType;
	private int mAuthType;

	private BackupProcessHandler mBackupHandler = null;
	private Handler mUIHandler = null;
	
	public boolean isProcessWorking = false;
	private boolean isAllWorking = false;
	
	public boolean misAppsAllworking = false;
	public itemstate mAppWorkingState = itemstate.None;
	public boolean misMediaAllworking = false;
	
	public static itemstate mMediaWorkingState = itemstate.None;
	
    public static boolean needCloudlist = false, needCloudlistaction = false, needNextNoExist = false, needHomeBackupList = false;
    public static boolean needAllComplete = false;
    
	public static boolean isCloudFileListMedia = false;
	
	public static int retryCnt = 0;
	
	/**
     * used for Item State
     */
	public enum itemstate {
		None, 
		Waiting, 
		NoneBRitem, 
		Working, 
		Blocking,
		Complete, 
		Canceled, 
		UpCancel, 
		DownCancel, 
		Deleted,
		Retrywait,
		NetError,
		NetErrorCancel,
		UnKnownError
	}

	public class LayerStateInfo {
		private int mState;
		private int mResult;
		private String mUri;

		public LayerStateInfo(String uri, int state, int result) {
			mState = state;
			mResult = result;
			mUri = uri;
		}

		public int getState() {
			return mState;
		}

		public int getResult() {
			return mResult;
		}

		public String getUri() {
			return mUri;
		}
	}

	private ArrayList<BackupListGroup> mListData = new ArrayList<BackupProcessManager.BackupListGroup>();
	
	private BackupListInfo mWorkingBackupInfo;
	
	private boolean isMainActivity = false;
	
	private boolean bIsGoogleApkInstalling = false;

	private DeviceInfoProcessManager mDeviceInfoProcessManager;

	private String mAppName = null;
	
    private boolean mIsSetUplusInstallError;
    private RestoreComplete mRestoreCompleteInfo;
    
	public boolean isProcessWorking() {
		boolean ret = isProcessWorking;
		if (ret == false) {
			ret = mDeviceInfoProcessManager.isWorking();
		}
		
		if (ret == false && mAppWorkingState == itemstate.Working) {
			ret = true;
		}
		if (ret == false && mMediaWorkingState == itemstate.Working) {
			ret = true;
		}
		return ret;
	}
	
	public boolean isProcessDataWorking() {
		return mDeviceInfoProcessManager.isWorking();
	}
	
	public boolean isAllWorking() {
		return isAllWorking;
	}
	
	public void setAllWorking(boolean isAllWorking) {
		this.isAllWorking = isAllWorking;
	}
	
	public void setHandler(Handler mHandler, boolean isMainActivity) {
		this.mUIHandler = mHandler;
		this.isMainActivity = isMainActivity;
	}

	public ArrayList<BackupListGroup> getListData() {
		return mListData;
	}
	
	public int getListGroupIndex(String type) {
		for (int i=0; i < mListData.size(); i++) {
			BackupListGroup group = mListData.get(i);
			if (group.getType().equals(type)) {
				return i;
			}
		}
		return 0;
	}
	
	public boolean isSetUplusInstallError() {
		return mIsSetUplusInstallError;
	}

	public void setUplusInstallError(boolean isSetUplusInstallError) {
		this.mIsSetUplusInstallError = isSetUplusInstallError;
	}
	
	private void nextBackupRestoreCheck() {
		int groupPosition = -1;
		int infoPosition = -1;
		
		for (int li=0;li<mListData.size();li++) 
		{
			BackupListGroup group = mListData.get(li);

			for (int i=0;i<group.getListData().size();i++) 
			{
				if (group.getType().equals("data")) {
					continue;
				}
				
				boolean isFind = (mAppWorkingState == itemstate.Working) ? 
						(group.getType().equals("app") && ((BackupListInfo) group.getListData().get(i)).isWork()) : ((BackupListInfo) group.getListData().get(i)).isWork();
				
				if (isFind) {
					if (mAppWorkingState != itemstate.Working) {
						LogUtil.d("nextBackupRestoreCheck 002 mAppWorkingState: " + mAppWorkingState);
					}
	                groupPosition = li;
	                infoPosition = i;
	                break;
	            }
			}
			
			if (groupPosition > -1 && infoPosition > -1)
			{
				break;
			}
			else
			{
				if (!group.isComplete() && !isAllWorking) {
					Utils.sendHandleMessage(mBackupHandler, li, 0, 21, mListData.get(li));
					mListData.get(li).setComplete(true);
				}
				continue;
			}
		}
		
		BRSUtil.LogD("[nextBackupRestoreCheck]" + "[groupPosition:" + groupPosition + "]" + "[infoPosition:" + infoPosition + "]");
		
		if (groupPosition <= -1 || infoPosition <= -1) {
			for (int j=0;j<mListData.size();j++) 
			{	
				BackupListGroup group = mListData.get(j);
				if (group.getType().equals("media")) {
					continue;
				}
				for (int i=0;i<group.getListData().size();i++) 
				{
					group.setIsCancelReset();
				}
			}
			NetworkManager.setUpDwonCancel(false);
			BackupMainActivity.CancelBackkeyPopupHide();
			
			boolean datawaiting = false;
			BackupListGroup g = getBackupListGroup("data");
			for (int i=0;i<g.getListData().size()-1;i++) {
				if (((BackupListInfo) g.getListData().get(i)).isWork()) {
					datawaiting = true;
					break;
				}
			}

			if (!isAllWorking() && !datawaiting) {
				if (needCloudlist) {
					needCloudlistaction = true;
				}
				if (!isProcessDataWorking() && !BackupMainActivity.getClickNetworkConnectionError()) {
					BackupMainActivity.showLoading();
				}
				
				needNextNoExist = true;
				Utils.sendHandleMessage(mBackupHandler, 0, 0, 27, null);
			}
			misAppsAllworking = false;
			if (mAppWorkingState == itemstate.Working) {
				mAppWorkingState = itemstate.Complete;
			}
			misMediaAllworking = false;
			isProcessWorking = false;
			mMediaWorkingState = itemstate.None;
			
			if (!startDataProcess()) {
				Utils.releaseWakeLock();
				BackupListGroup group = getBackupListGroup("data");
				ArrayList<String> uriList = new ArrayList<String>();
				for (int i = 0; i < group.getListData().size(); i++) {
					String uri = ((BackupListInfo) group.getListData().get(i)).getUri();
					
					LayerStateInfo info = getLayerState(uri);
					if (info != null) {
						uriList.add(uri);
					}
				}
				if (uriList.size() > 0) {
					clearLayerState();
					Utils.sendHandleMessage(mBackupHandler, 0, 0, 207, uriList);
				}
				
				if (isAllWorking()) {
					if (needCloudlist) {
						needCloudlistaction = true;
					}
					if (!isProcessDataWorking()) {
						BackupMainActivity.showLoading();
					}
					needAllComplete = true;
					mAppWorkingState = itemstate.Complete;
					Utils.sendHandleMessage(mBackupHandler, 0, 0, 22, null);
					setAllWorking(false);
				}
			}
		} else {
			LogUtil.d("################ mListData.get(groupPosition).getType() : " + mListData.get(groupPosition).getType());
		    installApkUnRegisterReceiver();
			LogUtil.d("################ [nextBackupRestoreCheck] isSupported : " + ((BackupListInfo) mListData.get(groupPosition).getListData().get(infoPosition)).isSupported());
			if (!((BackupListInfo) mListData.get(groupPosition).getListData().get(infoPosition)).isSupported()) {
				if (isAllWorking && (mWorkType == 1)) {
					BackupListInfo info = (BackupListInfo) mListData.get(groupPosition).getListData().get(infoPosition);
					if (info.getGroupType().equals("data")) {
						mRestoreCompleteInfo.addDataList(3, info.getType(), info.getTitle(), 0, 0);
					} else if (info.getGroupType().equals("media")) {
						mRestoreCompleteInfo.addMediaList(3, info.getType(), info.getTitle(), 0, 0);
					}
				}
				((BackupListInfo) mListData.get(groupPosition).getListData().get(infoPosition)).setWork(false);
				nextBackupRestoreCheck();
			} else {
			    if (mListData.get(groupPosition).getType().equals("data")) {
			        isProcessWorking = false;
			        
			        mMediaWorkingState = itemstate.None;
			    } else if (mListData.get(groupPosition).getType().equals("media")) {
			        isProcessWorking = false;
			        
			        LogUtil.d("################ [nextBackupRestoreCheck] isCloudFileListMedia : " + isCloudFileListMedia);
			        LogUtil.d("################ [nextBackupRestoreCheck] groupPosition : " + groupPosition);
			        LogUtil.d("################ [nextBackupRestoreCheck] infoPosition : " + infoPosition);
			        
			        if (isCloudFileListMedia == false) {
			        	mWorkingBackupInfo = (BackupListInfo) mListData.get(groupPosition).getListData().get(infoPosition);
			            BackupMainActivity.getCloudFileListMedia();
			        } else {
			            mMediaWorkingState = itemstate.Working;
			            
			            if (mWorkType == 0) {
			                retryCnt = 0;
			                checkExistAllBackupListFile();
			                
			                MediaBackupStart(groupPosition, infoPosition);
			            } else {
			                MediaRestoreStart(groupPosition, infoPosition);
			            }
			        }
			    } else if (mListData.get(groupPosition).getType().equals("app")) {
			        isProcessWorking = true;
			        
			        mMediaWorkingState = itemstate.None;
			        
			        if (mAppWorkingState == itemstate.NetError) {
			        	
			        	LogUtil.d("Network error");
			        	
			        	isProcessWorking = false;
			        	misAppsAllworking = false;
			        } else {
			        	mAppWorkingState = itemstate.Working;  
				        if (mWorkType == 0) {
				            mWorkingBackupInfo = (BackupListInfo) mListData.get(groupPosition).getListData().get(infoPosition);
				            needHomeBackupList = true;
				            
				            startAppBackup(groupPosition, infoPosition);
				        } else if (mWorkType == 1) {			        	
				            mWorkingBackupInfo = (BackupListInfo) mListData.get(groupPosition).getListData().get(infoPosition);
				            startAppRestore(groupPosition, infoPosition);
				        }
			        }
			    }
			}
		}
	}
	
	/**
     * Start App data backup 
     */
	private void startAppBackup(final int groupIndex, final int childIndex) {
		AppDataManager appDataManager = AppDataManager.getInstance(mContext);
		List<AppBackupInfo> appWorkList = appDataManager.getAppWorkList();
		int pos = 0;
		mWorkingBackupInfo.setDataInfo(null);
		
		int totalSize = appWorkList.size();
		for (int i = 0; i < appWorkList.size(); i++) {
			AppBackupInfo info = appWorkList.get(i);
			if (info.isWork()) {
				mWorkingBackupInfo.setDataInfo(info);
				info.setStatus( AppBackupInfo.APP_PROCESS_STATUS.work );
				mAppName = info.getName();
				break;
			}
			if (info.getStatus() != AppBackupInfo.APP_PROCESS_STATUS.cancel) {
				pos++;
			}
		}
		for (int i = 0; i < appWorkList.size(); i++) {
			AppBackupInfo info = appWorkList.get(i);
			if (info.getStatus() == AppBackupInfo.APP_PROCESS_STATUS.cancel) {
				totalSize--;
			}
		}
		if (mWorkingBackupInfo.getDataInfo() == null) {
			mWorkingBackupInfo.setWork(false);
			mWorkingBackupInfo.setListState(itemstate.None);
			
			if (isMainActivity) {
				Utils.sendHandleMessage(mBackupHandler, totalSize, totalSize, 1, mWorkingBackupInfo);
			}
			nextBackupRestoreCheck();
		} else {
			if (isMainActivity) {
				Utils.sendHandleMessage(mBackupHandler, totalSize, pos, 1, mWorkingBackupInfo);
			}
			
			LogUtil.i("######### [startAppBackup] mAppName : " + mAppName);

			setNotificationStringManager(0, mAppName);
			
			uploadBackupFile(mWorkingBackupInfo, "1012", "20030002", groupIndex, childIndex);
		}
	}
	
	private void startAppRestore(final int groupIndex, final int childIndex) {
        AppDataManager appDataManager = AppDataManager.getInstance(mContext);
        List<AppBackupInfo> appWorkList = appDataManager.getAppWorkList();
        int pos = 0;
        mWorkingBackupInfo.setDataInfo(null);
                
        int totalSize = appWorkList.size();
        for (int i = 0; i < appWorkList.size(); i++) {
        	AppBackupInfo info = appWorkList.get(i);
        	if (info.isWork()) {
        		mWorkingBackupInfo.setDataInfo(info);
        		info.setStatus( AppBackupInfo.APP_PROCESS_STATUS.work );
        		mAuthType = info.getAuthType();
        		info.getAuthData();
        		info.getPackageName();
        		mAppName = info.getName();
        		break;
        	}
        	if (info.getStatus() != AppBackupInfo.APP_PROCESS_STATUS.cancel) {
        		pos++;
        	}
        }
        for (int i = 0; i < appWorkList.size(); i++) {
        	AppBackupInfo info = appWorkList.get(i);
        	if (info.getStatus() == AppBackupInfo.APP_PROCESS_STATUS.cancel) {
        		totalSize--;
        	}
        }
        
        if (mWorkingBackupInfo.getDataInfo() == null) {
            mWorkingBackupInfo.setWork(false);
            mWorkingBackupInfo.setListState(itemstate.None);
            if (isMainActivity) 
            {
            	Utils.sendHandleMessage(mBackupHandler, totalSize, totalSize, 1, mWorkingBackupInfo);
            }
	        
            mAppWorkingState = itemstate.Complete;
	        nextBackupRestoreCheck();
	        
			Utils.sendHandleMessage(mBackupHandler, 0, 0, 11, 0);
        } else {
            installApkRegisterReceiver();
            
            if (isMainActivity) 
            {
            	Utils.sendHandleMessage(mBackupHandler, totalSize, pos, 1, mWorkingBackupInfo);
            }
        	
            setNotificationStringManager(0, mAppName);
            
            downloadRestoreFile(groupIndex, childIndex);
        }
    }
	
	private void startApkUplusInstall() {
        DataInfo info = mWorkingBackupInfo.getDataInfo();
        if (info.getDataType() == DataInfo.DATA_INFO_TYPE.App) {
            AppBackupInfo dataInfo = (AppBackupInfo)info;
            String filePath = BRSUtil.getRootPath(mContext) + "/" + Utils.getFileNamei(dataInfo.getFileName());
            if (mWorkType == 1) {
				if( Build.VERSION.SDK_INT < 21 )
				{
					Intent intent = new Intent("android.lgt.installer.RUN");

					intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
					mContext.startService(intent);
				}
				else
				{
					// API 21 and above: call the installer service directly
					Intent intent = new Intent();
					intent.setClassName( "com.priralio.installer", "com.priralio.installer.service.InstallService" );
					intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
					mContext.startService(intent);
				}
            }
        }
    }
	
    private void startApkGoogleInstall() {
        DataInfo info = mWorkingBackupInfo.getDataInfo();
        if (info.getDataType() == DataInfo.DATA_INFO_TYPE.App) {
            AppBackupInfo dataInfo = (AppBackupInfo)info;
            LogUtil.d("================== [startApkGoogleInstall] Name : " + dataInfo.getName());
            
            String filePath = BRSUtil.getRootPath(mContext) + "/" + Utils.getFileNamei(dataInfo.getFileName());
            if (mWorkType == 1) {
            	bIsGoogleApkInstalling = true;
            	
            	File apkFile = new File(filePath);
            	Uri apkUri = Uri.fromFile(apkFile);
            	Intent intent = new Intent(Intent.ACTION_VIEW);
            	intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	mContext.startActivity(intent);
            }
        }
    }
}
