package lg.uboxtools.backup.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.info.AppBackupInfo;
import lg.uboxtools.backup.data.info.DataInfo;
import lg.uboxtools.backup.data.info.MediaBackupInfo;
import lg.uboxtools.backup.data.process.DeviceInfoProcessManager;
import lg.uboxtools.backup.network.NetworkManager;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class BackupProcessManager {
	public static enum itemstate {
		None,
		Waiting,
		NoneBRitem,
		Working,
		Blocking,
		Complete,
		Canceled,
        UpCancel,
		DownCancel, Deleted, Retrywait,
		NetError,
		NetErrorCancel,
        UnKnownError
	}

	/**
	 * Static, so this state is shared by every instance of the manager.
	 */
	public static itemstate mMediaWorkingState=itemstate.None;
	/**
	 * Read once, when the class is loaded.
	 */
	private static String mSDCard=Environment.getExternalStorageDirectory().toString();

	private BackupListInfo mWorkingBackupInfo;
	private BackupProcessHandler mBackupHandler = null;
	private MediaDataManager mMediaDataManager=null;
	private DeviceInfoProcessManager mDeviceInfoProcessManager;
	private Context mContext;
	private RestoreComplete mRestoreCompleteInfo;

	private int mWorkType;

	public boolean isProcessWorking=false;
	private boolean isAllWorking = false;
	public boolean misAppsAllworking = false;
	public itemstate mAppWorkingState = itemstate.None;
	public boolean misMediaAllworking = false;


	private boolean bIsApkInstallComplete = false;
	private String mAppName = null;





	private boolean mIsLogOutUbox;

    private int mLastGroupPosition;
    private int mLastInfoPosition;
    private String mLastMediatype;
    
   
   /**
    * Creates each parent folder of a split relative path under the external storage root, one
    * level at a time, because mkdir only makes a single level. The last element is taken as the
    * file name and skipped, and empty elements are skipped too. For example, "/DCIM/Camera/a.jpg"
    * split on "/" gives ["", "DCIM", "Camera", "a.jpg"], which creates <root>/DCIM and then
    * <root>/DCIM/Camera. An empty array creates nothing.
    */
   private void phonemakedir(String[] array){
       File file;
       String SDCardPathtemp=mSDCard;
       for(int i=0;i<(array.length-1);i++){
           if(array[i].isEmpty()==false){
               SDCardPathtemp=SDCardPathtemp+"/"+array[i];
               file=new File(SDCardPathtemp);
               if(file.exists()==false){
                   file.mkdir();
               }
           }
       }
   }
   
private static String mextSDCard=null;
	private static String mRealExtSdCard = null;
	
	/**
	 * Same folder creation as phonemakedir, but rooted at the removable card. On API 23 and above
	 * the root is mRealExtSdCard, and below that it is the path given to setMntSDCardPath.
	 */
	private void phonemakedirextSDCard(String[] array){
          File file;
			String SDCardPathtemp=null;
			// 마쉬멜로우 이상.
			if (Build.VERSION.SDK_INT >= 23) {
				SDCardPathtemp = mRealExtSdCard;
			} else {
				SDCardPathtemp = mextSDCard;
 
			}		
          for(int i=0;i<(array.length-1);i++){
              if(array[i].isEmpty()==false){
                  SDCardPathtemp=SDCardPathtemp+"/"+array[i];
                  file=new File(SDCardPathtemp);
                  if(file.exists()==false){
                      file.mkdir();
                  }
              }
          }
	}
	
	/**
	 * Updates only the first media row whose type matches. An unknown type changes nothing.
	 */
	public void setListStateMediaType(String Mediatype,itemstate state){
		BackupListGroup gr=getBackupListGroup("media");
		for(int i=0;i<gr.getListData().size();i++){
			if(gr.getListData().get(i).getType().equals(Mediatype)){
				gr.getListData().get(i).setListState(state);
				break;
			}
		}
		
	}
	
	public void resetListStateMediaType(){
		BackupListGroup gr=getBackupListGroup("media");
		for(int i=0;i<gr.getListData().size();i++){
		gr.getListData().get(i).setListState(itemstate.None);
	}
	}
	/**
	 * Returns None when no media row has the given type.
	 */
	public itemstate getListStateMediaType(String Mediatype){
		BackupListGroup gr=getBackupListGroup("media");
		itemstate state=itemstate.None;
		for(int i=0;i<gr.getListData().size();i++){
			if(gr.getListData().get(i).getType().equals(Mediatype)){
				state= (gr.getListData().get(i).getListState());
				break;
			}
		}
		return state;
	}
	
	public boolean isProcessAppWorking(){
		boolean isworking=false;
		if(mAppWorkingState==itemstate.Working){
			isworking=true;
		}
		return isworking;
	}
	/**
	 * True as soon as any media row is Working.
	 */
	public boolean isProcessMediaWorking(){
		boolean isworking=false;
		BackupListGroup gr=getBackupListGroup("media");
		for(int i=0;i<gr.getListData().size();i++){
			if(gr.getListData().get(i).getListState()==itemstate.Working){
				isworking=true;
				break;
			}
		}
		return isworking;
	}
    public boolean isProcessMediaWaiting(){
        boolean isworking=false;
        BackupListGroup gr=getBackupListGroup("media");
        for(int i=0;i<gr.getListData().size();i++){
            if(gr.getListData().get(i).getListState()==itemstate.Waiting){
                isworking=true;
                break;
            }
        }
        return isworking;
    }
    
    public void setmediaDownCancel(boolean itmp){
        NetworkManager.setmediaDownCancel(itmp);
    }
    public void setmediaUpCancel(boolean itmp){
        NetworkManager.setmediaUpCancel(itmp);
    }
    public boolean getmediaUpCancel(){
        return NetworkManager.getmediaUpCancel();
    }

	public void setMntSDCardPath(String url){
		mextSDCard=url;
	}
	public String getMntSDCardPath(){
		return mextSDCard;
	}
	/**
	 * Returns free bytes on the removable card, or 0 when no card path has been set.
	 */
	public long getextSDcardsize(){
		long blocksize=0;
        long freeBlocks=0;
        long freespace=0;
		if(mextSDCard!=null){
			StatFs stat=new StatFs(mextSDCard);
			blocksize=stat.getBlockSize();

			// Block count times block size is done in long. For example, 1,000,000 free blocks of
			// 4096 bytes is 4,096,000,000, which would overflow an int.
			freeBlocks = (long)stat.getAvailableBlocks();
			freespace=freeBlocks*blocksize;
		}
		return freespace;
	}
    /**
     * Each list is marked before its needed size is recalculated, so files that have been deleted
     * from the phone are not counted in the backup size.
     */
    public void checkExistAllBackupListFile(){
        ArrayList<MediaBackupInfo> list=null;
        list=mMediaDataManager.getPhonePhotoList();
		checkExistBakuplist(list);
		mMediaDataManager.setBackupNeedPhotoSize();

		list=mMediaDataManager.getPhoneVideoList();
		checkExistBakuplist(list);
		mMediaDataManager.setBackupNeedVideoSize();

		list=mMediaDataManager.getPhoneMusicList();
		checkExistBakuplist(list);
		mMediaDataManager.setBackupNeedMusicSize();
    }
    /**
     * Any entry whose file no longer exists on disk is marked BackupDone, so it drops out of the
     * pending backup. A null or empty list is left untouched.
     */
    public void checkExistBakuplist(ArrayList<MediaBackupInfo> list){
		File file=null;
		if(list!=null&&list.size()>0){
			for(int i=0;i<list.size();i++){
				file=new File(list.get(i).getFullPath());
                if(file==null){
                    list.get(i).setBRState(MediaBackupInfo.BRState.BackupDone);
                }else{
                    if(file.exists()==false){
                        list.get(i).setBRState(MediaBackupInfo.BRState.BackupDone);
                    }
                }
			}
		}
    }
	public boolean isWorkingDataRestore(){
		boolean bRet=false;
		// Only work type 1 asks the device info manager. Every other type reports false.
		if(mWorkType==1){
			bRet= mDeviceInfoProcessManager.isWorking();
		}
		return bRet;
	}
	/**
	 * Only replays a media backup in work type 0, and only after a media type has been recorded,
	 * reusing the last group and item positions.
	 */
	public void restartMediaBackup(){
		if(mWorkType!=0){
            return;
        }
        if(mLastMediatype==null){
            return;
        }
        MediaBackupProcess(mLastGroupPosition,mLastInfoPosition,mLastMediatype);
	}
	
	
	public boolean getIsLogOutUbox(){
		return mIsLogOutUbox;
	}
	public void setIsLogOutUbox(boolean isLogOutUbox){
		mIsLogOutUbox = isLogOutUbox;
	}

	/**
	 * Clears all the running flags first, then resets media, data and app items. initApp ends by
	 * setting the app state to None, so the Complete set here does not last past this call.
	 */
	public void cancelAllBackupRestore(){

		misAppsAllworking = false;
		if(mAppWorkingState==itemstate.Working){
			mAppWorkingState = itemstate.Complete;
		}
        isProcessWorking=false;
		misMediaAllworking = false;
		setAllWorking(false);
        mMediaWorkingState=itemstate.None;
		initMedia();
		initData();
		initApp();
	}

	public void initMedia(){
		try{
        BackupListGroup group=getBackupListGroup("media");
		BackupListInfo info = null;
        
        for(int i=0;i<group.getListData().size();i++){
            info=group.getListData().get(i);
            info.setWork(false);
			// Only in-flight states are cleared. Complete, Canceled and the error states stay
			// visible after a reset.
			if (info.getListState() == itemstate.Working || info.getListState() == itemstate.Waiting|| info.getListState() == itemstate.Retrywait) {
				info.setListState(itemstate.None);
			}
        }
		}catch (Exception e) {
		e.printStackTrace();
	}
		// Runs outside the try so the flag is reset even when the group lookup fails.
		misMediaAllworking = false;
	}

	/**
	 * Clears the work flag on the five fixed device data items and asks the device info manager to
	 * cancel each one by its URI.
	 */
	public void initData(){
        ArrayList<String> mListItems = new ArrayList<String>();
		mListItems.add("BRS_CONTACT");
		mListItems.add("BRS_CALL_HISTORY");
		mListItems.add("BRS_MESSAGE");
		mListItems.add("BRS_CALENDAR");
		mListItems.add("BRS_WEBBOOKMARK");

		String uri;
		for(int i=0;i<mListItems.size();i++){
			uri=mListItems.get(i);
			BackupListInfo info = getBackupListInfoAboutUri(uri);
			info.setWork(false);
			getLayerState(uri);
			mDeviceInfoProcessManager.cancel(uri);
		}
	}
	/**
	 * Only app entries flagged as working go back to the none status. Every row of the app group
	 * is then reset to None whether it was working or not.
	 */
	public void initApp(){
		AppDataManager appMgr=AppDataManager.getInstance(mContext);
		List<AppBackupInfo> list = appMgr.getAppWorkList();
		AppBackupInfo workitem;
		for(int i=0;i<list.size();i++){
			workitem=list.get(i);
			 if(workitem.isWork())
	                {
	                    workitem.setWork(false);
	                    workitem.setStatus(AppBackupInfo.APP_PROCESS_STATUS.none);
	                }
		}
        BackupListGroup appGroup=getBackupListGroup("app");
		appGroup.setWork(false);
        for(int i=0;i<appGroup.getListData().size();i++){
            appGroup.getListData().get(i).setWork(false);
            appGroup.getListData().get(i).setListState(itemstate.None);
        }
		misAppsAllworking = false;
		mAppWorkingState = itemstate.None;
		
	}
	/**
	 * Collects the result of each restored item by category, for display once the restore is
	 * finished. The constants are the values stored in completeType.
	 */
	public class RestoreComplete {
		public static final int RESTORE_COMPLETE_TYPE_SUCCESS = 0;
		public static final int RESTORE_COMPLETE_TYPE_CANCEL = 1;
		public static final int RESTORE_COMPLETE_TYPE_NONE = 2;
		public static final int RESTORE_COMPLETE_TYPE_NOT_SUPPORTED = 3;
		public static final int RESTORE_COMPLETE_TYPE_SERVER_ERROR = 4;
		public static final int RESTORE_COMPLETE_TYPE_AUTH_ERROR = 5;
		public static final int RESTORE_COMPLETE_TYPE_INSTALL_ERROR = 6;
		public static final int MESSAGE_DESCRIPTION_UPLUS_INSTALL_FAIL = 7;
		
		public static final int RESTORE_COMPLETE_TYPE_HAVE_NOT_DATA = 8;
		
		private List<RestoreCompleteInfo> mDataList;
		private List<RestoreCompleteInfo> mMediaList;
		private List<RestoreCompleteAppInfo> mAppList;
		
		public RestoreComplete() {
			mDataList = new ArrayList<RestoreCompleteInfo>();
			mMediaList = new ArrayList<RestoreCompleteInfo>();
			mAppList = new ArrayList<RestoreCompleteAppInfo>();
		}
		
		public void removeAllListData() {
			mDataList.removeAll(mDataList);
			mMediaList.removeAll(mMediaList);
			mAppList.removeAll(mAppList);
			
		}
		
		public void addDataList(int completeType, String type, String title, int maxCnt, int count) {
			mDataList.add(new RestoreCompleteInfo(completeType, type, title, maxCnt, count));
		}
		
		/**
		 * Records a cancelled data item, with both counts set to 0.
		 */
		public void cancelDataList(String type,String title){
			mDataList.add(new RestoreCompleteInfo(RESTORE_COMPLETE_TYPE_CANCEL, type, title, 0,0));
		}
		
		public void addMediaList(int completeType, String type, String title, int maxCnt, int count) {
			mMediaList.add(new RestoreCompleteInfo(completeType, type, title, maxCnt, count));
		}
		
		public void addAppList(int completeType, String title) {
			mAppList.add(new RestoreCompleteAppInfo(completeType, title));
		}
		
		public List<RestoreCompleteInfo> getDataList() {
			return mDataList;
		}

		public List<RestoreCompleteInfo> getMediaList() {
			return mMediaList;
		}
		
		public List<RestoreCompleteAppInfo> getAppList() {
			return mAppList;
		}
		

	}
	
	public class ServerNotiInfo {
		private String beginDate;
		private String endDate;
		private String title;
		private String message;
		
		public ServerNotiInfo(String beginDate, String endDate, String title, String message) {
			this.beginDate = beginDate;
			this.endDate = endDate;
			this.title = title;
			this.message = message;
		}
		
		/**
		 * 입력된 날짜를 반환한다
		 */
		public String getBeginDate() {
			return beginDate;
		}
		
		/**
		 * 입력된 날짜를 반환한다
		 */
		public String getEndDate() {
			return endDate;
		}
		
		/**
		 * 입력된 서버 공지사항 제목을 반환한다
		 * @return 제목
		 */
		public String getTitle() {
			return title;
		}
		
		/**
		 * 입력된 공지사항 내용을 반환한다
		 * @return 공지사항 내용
		 */
		public String getMessage() {
			return message;
		}
	}
	
	public class RestoreCompleteAppInfo {
		private String title;
		private int completeType;
		
		public RestoreCompleteAppInfo(int type, String title) {
			this.completeType = type;
			this.title = title;
		}
		
		public int getCompleteType() {
			return completeType;
		}
		
		public String getTitle() {
			return title;
		}
		
	}
	
	public class RestoreCompleteInfo {
		private int completeType;
		private String type;
		private String title;
		private int maxCount;
		private int count;

		public RestoreCompleteInfo(int completeType, String type, String title, int maxCount, int count){
			this.completeType = completeType;
			this.type = type;
			this.title = title;
			this.maxCount =maxCount;
			this.count = count;
		}

		public int getCompleteType(){
			return completeType;
		}

		public String getType(){
			return type;
		}

		public String getTitle(){
			return title;
		}

		public int getMaxCount(){
			return maxCount;
		}

		public int getCount(){
			return count;
		}

	}



	public class BackupListInfo {
		private View view;
		private boolean isDeleted;
		private String groupType;
		private String type;
		private String filePath;
		private String title;
		private String uri;
		private boolean isSupported;
		private boolean isBDisable;
		private boolean isRDisable;
		private boolean isWork;
		private itemstate mListItemState;
		private DataInfo dataInfo;
		private int pos;

		public BackupListInfo(String groupType, String title, String type){
			this.groupType = groupType;
			this.type = type;
			this.title = title;
			isSupported = false;
			isWork = false;
		}
		public void setListState(itemstate state){
			mListItemState=state;
		}
		public itemstate getListState(){
			return mListItemState;
		}

		public void setRestoreFilePath(String path){
			filePath = path;
		}
		public String getRestoreFilePath(){
			return filePath;
		}

		public void setUri(String uri){
			this.uri = uri;
		}
		public String getUri(){
			return uri;
		}

		public String getGroupType(){
			return groupType;
		}
		public String getType(){
			return type;
		}
		public String getTitle(){
			return title;
		}

		public boolean isSupported(){
			return isSupported;
		}

		public void setSupported(boolean isSupported){
			this.isSupported = isSupported;
		}
		public boolean isBDisable(){
			return isBDisable;
		}

		public void setBDisable(boolean isDisable){
			isBDisable = isDisable;
		}
		public boolean isRDisable(){
			return isRDisable;
		}

		public void setRDisable(boolean isDisable){
			isRDisable = isDisable;
		}

		public boolean isWork(){
			return isWork;
		}

		/**
		 * Setting true forces the row state to Working, but setting false leaves the state as it
		 * is, so callers that stop work must also reset the state, as initMedia does.
		 */
		public void setWork(boolean isWork){
			this.isWork = isWork;
			if(isWork)
				mListItemState = itemstate.Working;
		}

		public View getView(){
			return view;
		}
		public boolean isDeleted(){
			return isDeleted;
		}
		public void setDeleted(boolean isDeleted){
			this.isDeleted=isDeleted;
		}

		public void setView(View view){
			this.view = view;
		}

		public DataInfo getDataInfo(){
			return dataInfo;
		}

		public void setDataInfo(DataInfo data){
			dataInfo = data;
		}
		public int getPos(){
			return pos;
		}
		public void setPos(int Position){
			pos= Position;
		}
	}

	public class BackupListGroup {
		private itemstate groupState;

		private String type;
		private String title;

		private ArrayList<BackupListInfo> listData;

		private boolean isWork;
		private boolean isComplete;

		/**
		 * A new group starts out not working and marked complete.
		 */
		public BackupListGroup(String type, String title, ArrayList<BackupListInfo> data){
			this.type = type;
			this.title = title;
			listData = data;

			isWork = false;
			isComplete = true;
		}
		public void setGroupState(itemstate state){
			groupState = state;
		}
		public itemstate getGroupState(){
			return groupState;
		}
		public String getType(){
			return type;
		}

		public String getTitle(){
			return title;
		}

		public ArrayList<BackupListInfo> getListData(){
			return listData;
		}

		public boolean isWork(){
			return isWork;
		}

		public void setWork(boolean isWork){
			this.isWork = isWork;
		}

		public boolean isComplete(){
			return isComplete;
		}

		public void setComplete(boolean isComplete){
			this.isComplete = isComplete;
		}

		/**
		 * Returns the first row whose type matches, or null when none does.
		 */
		public BackupListInfo getBackupInfo(String type){
			BackupListInfo returnData = null;
			for(int i = 0; i < listData.size(); i++)	{
				BackupListInfo data = listData.get(i);
				if(data.getType().equals(type))	{
					returnData = data;
					break;
				}
			}
			return returnData;
		}

        /**
         * Resets every row to None, including rows that had completed.
         */
        public void setIsCancelReset(){
            for(int i=0;i<listData.size();i++){
                listData.get(i).setListState(itemstate.None);
            }
        }



	}



	/**
	 * Only ACTION_PACKAGE_ADDED changes state. It marks the current working item as complete,
	 * posts message 12 to the backup handler and records a success. The other package actions are
	 * only logged.
	 */
	private class ApkInstallReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("============ getAction : " + intent.getAction());
			if(intent == null) {
				return;
			}

            String packageName = intent.getData().getSchemeSpecificPart();

			// install
			if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(intent.getAction())) {
				bIsApkInstallComplete = true;
				LogUtil.d("============ onReceive() ACTION_PACKAGE_ADDED");
				LogUtil.d("============ packageName : " + packageName);
				LogUtil.d("============ mWorkingBackupInfo : " + mWorkingBackupInfo);
				Utils.sendHandleMessage(mBackupHandler, 0, 0, 12, 0);
				
				if(mWorkingBackupInfo != null) {
					DataInfo info = mWorkingBackupInfo.getDataInfo();
					if (info != null) {
						// This cast assumes that the working item during an install always holds
						// an AppBackupInfo.
						AppBackupInfo info1 = (AppBackupInfo) info;
						LogUtil.d("============ dataInfo.getName : " + info1.getPackageName());
                        info1.setStatus(AppBackupInfo.APP_PROCESS_STATUS.complete);
						setNotificationString(1,mAppName);
					
					
						info = mWorkingBackupInfo.getDataInfo();

						if (info != null) {
							if (info.getDataType() == DataInfo.DATA_INFO_TYPE.App) {
	                            info1.setStatus(AppBackupInfo.APP_PROCESS_STATUS.complete);

								mRestoreCompleteInfo.addAppList(RestoreComplete.RESTORE_COMPLETE_TYPE_SUCCESS, info1.getName());

							}
						}
					}
				}

			}
			// update
			else if (Intent.ACTION_PACKAGE_CHANGED.equalsIgnoreCase(intent.getAction())) {
				LogUtil.d("============ onReceive() ACTION_PACKAGE_CHANGED");
			}
			// delete data
			else if (Intent.ACTION_PACKAGE_DATA_CLEARED.equalsIgnoreCase(intent.getAction())) {
				LogUtil.d("============ onReceive() ACTION_PACKAGE_DATA_CLEARED");
			}
			else if (Intent.ACTION_PACKAGE_INSTALL.equalsIgnoreCase(intent.getAction())) {
				LogUtil.d("============ onReceive() ACTION_PACKAGE_INSTALL");
			}
			else if (Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(intent.getAction())) {
				LogUtil.d("============ onReceive() ACTION_PACKAGE_REMOVED");
                
			}
			else if (Intent.ACTION_PACKAGE_REPLACED.equalsIgnoreCase(intent.getAction())) {
				LogUtil.d("============ onReceive() ACTION_PACKAGE_REPLACED");
			}
			else if (Intent.ACTION_PACKAGE_RESTARTED.equalsIgnoreCase(intent.getAction())) {
				LogUtil.d("============ onReceive() ACTION_PACKAGE_RESTARTED");
			}

		}
	}
	public class UplusInstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
    			if(intent == null) {
    				return;
    			}
    
    			if("android.lgt.intent.event.INSTALL_RESULT".equalsIgnoreCase(intent.getAction()))
    			{
    				// A missing extra reads as 0, which falls into the failure branch below.
    				int result = intent.getIntExtra("INSTALL_RESULT", 0);
    				
    				Log.d("Test", "[UplusInstallReceiver] result : "+result);
    				Log.d("Test", "[UplusInstallReceiver] path : "+intent.getStringExtra("PATH"));
    				Log.d("Test", "[UplusInstallReceiver] packagename : "+intent.getStringExtra("PACKAGENAME"));
    				
    				// 807 is the install success result code
    				if(result == 807)
    				{
    					if(getWorkingBackupInfo() != null) {
    						AppBackupInfo info = (AppBackupInfo)getWorkingBackupInfo().getDataInfo();
    						
    						if (info != null) {
                                info.setStatus(AppBackupInfo.APP_PROCESS_STATUS.complete);
    						}
    						
    					}
    					// On success, message 14 is posted and notification 1 is shown. On
    					// failure, notification 11 is shown and message 15 is posted.
    					Utils.sendHandleMessage(mBackupHandler, 0, 0, 14, 0);
    					setNotificationString(1,mAppName);
    					Log.e("TEST", "UplusInstallReceiver");
    					Log.e("TEST", "isAllWorking : " + isAllWorking);
    					

    					
    					if(mWorkingBackupInfo != null) {
    						if (mWorkingBackupInfo.getDataInfo() != null) {
    							DataInfo info = mWorkingBackupInfo.getDataInfo();

    							if (info != null) {
    								if (info.getDataType() == DataInfo.DATA_INFO_TYPE.App) {
    									Log.e("TEST", "RestoreComplete.RESTORE_COMPLETE_TYPE_SUCCESS");
    									AppBackupInfo dataInfo = (AppBackupInfo) info;

    									mRestoreCompleteInfo.addAppList(RestoreComplete.RESTORE_COMPLETE_TYPE_SUCCESS, dataInfo.getName());

    								}
    							}
    						}
    					}
    				}
    				else
    				{
    					if(getWorkingBackupInfo() != null) {
    						AppBackupInfo info = (AppBackupInfo)getWorkingBackupInfo().getDataInfo();
    						
    						if (info != null) {
                                info.setStatus(AppBackupInfo.APP_PROCESS_STATUS.error_install);
    						}
    						
    					}
    					setNotificationString(11,mAppName);
    					Utils.sendHandleMessage(mBackupHandler, 0, 0, 15, 0);

    					if(mWorkingBackupInfo != null) {
    						if (mWorkingBackupInfo.getDataInfo() != null) {
    							DataInfo info = mWorkingBackupInfo.getDataInfo();

    							if (info != null) {
    								if (info.getDataType() == DataInfo.DATA_INFO_TYPE.App) {
    									AppBackupInfo dataInfo = (AppBackupInfo) info;
    									// A failed install is recorded as INSTALL_ERROR, so it
    									// appears in the summary together with the successful
    									// installs.
    									mRestoreCompleteInfo.addAppList(RestoreComplete.RESTORE_COMPLETE_TYPE_INSTALL_ERROR, dataInfo.getName());
    								}
    							}
    						}
    					}
    				}
    			}
        }
    }
}
