package lg.uboxtools.backup.data;

import android.content.Context;
import android.os.Build;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.valdafen.BRService.Interface.BRSMetaDataInterface;
import com.valdafen.BRService.Util.BRSUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lg.uboxtools.R;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.info.DeviceBackupInfo;
import lg.uboxtools.backup.data.info.MediaBackupInfo;
import lg.uboxtools.backup.data.process.DeviceInfoProcessManager;
import lg.uboxtools.backup.network.UBoxServerManager;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class BackupProcessManager 
{
	public enum itemstate
	{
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
	
	/**
	 * Static, so every instance shares the same media working state.
	 */
	public static itemstate mMediaWorkingState = itemstate.None;
	public int mPercentage;
	private Context mContext;
	private static String mextSDCard = null;
	private static String mRealExtSdCard = null;
	public static boolean needHomeBackupList = false;
	private RestoreComplete mRestoreCompleteInfo;
	
	public static String MEDIA_TYPE_PHOTO = "photo";
	public static String MEDIA_TYPE_VIDEO = "movie";
	public static String MEDIA_TYPE_MUSIC = "music";
	
	private BackupListInfo mWorkingBackupInfo;
	private int mWorkType;
	private ArrayList<BackupListGroup> mListData = new ArrayList<BackupListGroup>();
	private BackupProcessHandler mBackupHandler = null;


	private UBoxServerManager mUBoxServerManager = null;
	private BackupSettingManager mSettingManager = null;
	
	private MediaDataManager mMediaDataManager = null;
	
	public boolean isProcessWorking = false;
	


	private DeviceInfoProcessManager mDeviceInfoProcessManager;
	
	/**
	 * Snapshot of one item's layer state; its fields are only set in the constructor.
	 */
	public class LayerStateInfo
	{
		private int mState;
		private int mResult;
		private String mUri;
		
		public LayerStateInfo(String uri, int state, int result)
		{
			mState = state;
			mResult = result;
			mUri = uri;
		}
		
		public int getState()
		{
			return mState;
		}
		
		public int getResult()
		{
			return mResult;
		}
		
		public String getUri()
		{
			return mUri;
		}
	}
	
	private void initProcess()
	{
		// Working state is reset only when isProcessWorking() reports false, so re-initialising
		// during a job keeps the current state.
		if(!isProcessWorking())
		{
			isProcessWorking = false;
			mMediaWorkingState = itemstate.None;
		}
		String[] groupList = mContext.getResources().getStringArray(R.array.backup_list_group);
		String[] dataList = mContext.getResources().getStringArray(R.array.backup_list_child);
		
		ArrayList<BackupListInfo> childListData;
		for(int i = 0; i < groupList.length; i++)
		{
			childListData = new ArrayList<BackupListInfo>();
			// Group entries are "type@title" and child entries "groupType@title@type". Children
			// join a group by the first field, and fewer fields throws
			// ArrayIndexOutOfBoundsException.
			String[] temp1 = groupList[i].split("@");
			for(int j = 0; j < dataList.length; j++)
			{
				String[] temp2 = dataList[j].split("@");
				if(temp1[0].equals(temp2[0]))
				{
					BackupListInfo info = new BackupListInfo(temp1[0], temp2[1], temp2[2]);
					
					// Only "data" children get a BRS_ URI. A type setContentUri does not know
					// leaves the URI unset.
					if(temp1[0].equals("data"))
						setContentUri(info, temp2[2]);

					if(temp1[0].equals("media"))
					{
						// Media children end up supported whether or not a CTN is set.
						if(mSettingManager.getNetworkMetaInfo().getCtn().equals("")){
							info.setSupported(true);
						}else{
							info.setSupported(true);
						}
					}

					
					childListData.add(info);
				}
			}
			mListData.add(new BackupListGroup(temp1[0], temp1[1], childListData));
		} 
		// Copied before the secondary storage lookup below, so only mextSDCard reaches the server
		// manager here.
		mUBoxServerManager.mextSDCard = BackupProcessManager.mextSDCard;
		
		if(Build.VERSION.SDK_INT >= 23) //android 6.0 more 
		{
			 // getExternalFilesDirs lists primary storage first, so index 1 is the first secondary
			 // volume. mRealExtSdCard keeps its old value when there is only one entry.
			 File[] mFile = mContext.getExternalFilesDirs(null);
			if(mFile != null)
			 {
			  	 int size;
			  	 size = mFile.length;
				 if(size > 1)
				 {
					 mRealExtSdCard = mFile[1].getAbsolutePath();
				}
			}		
		}		
	}
	
	/**
	 * Builds a local backup entry from BRS metadata. The date is the time of conversion, not a
	 * value from the metadata.
	 */
	private DeviceBackupInfo convertMetaData(String type, String uri, BRSMetaDataInterface meta)
	{
		String totalCount = (String)meta.get("brsMetaTotalCount");
		String filePath = (String)meta.get("brsMetaCryptoFileName");
		long date = System.currentTimeMillis();
    	String fileSize = (String)meta.get("brsMetaCryptoFileSize");
    	String modelName = (String)meta.get("brsMetaModelName");
    	DeviceDataManager dataBackupManager = DeviceDataManager.getInstance();
 		List<DeviceDataManager.DeviceDataBackupGroup> list = dataBackupManager.getDataBackupList(type);
 		// Size and count must be numeric strings within int range. Null, non-numeric or values
 		// above Integer.MAX_VALUE throw.
 		DeviceBackupInfo info = dataBackupManager.addBackupData(list, "", "",
				"20030002", date, modelName, filePath, Integer.parseInt(fileSize), Integer.parseInt(totalCount));
 		
 		return info;
	}
	
	private boolean startDataProcess()
	{
		boolean ret = false;
		BRSUtil.LogI("[startDataProcess][isProcessWorking:"+isProcessWorking+"]");
		BackupListGroup group = getBackupListGroup("data");
		// Group flag set means every supported child is processed in this pass. Otherwise only
		// children individually flagged with setWork(true) are processed.
		if(group.isWork())
		{
			long nBackupCount = 0;
			BRSUtil.LogI("[group.isWork() is true]");
			group.setWork(false);
			
			for(int j = 0; j < group.getListData().size(); j++)
			{
				String uri = group.getListData().get(j).getUri();
				if(group.getListData().get(j).isSupported())
				{
					ret = true;
					if(uri != null)
					{
						// Nothing else is running, so the item starts now. mWorkType 0 goes to
						// startBackup and 1 goes to startRestore.
						if(!isProcessWorking && mMediaWorkingState != itemstate.Working)
						{
							if(mWorkType == 0)
							{
								nBackupCount = mDeviceInfoProcessManager.getDataBackupCount(uri);
								// With no own phone number available, only the BRS_SMS count is
								// used for messages.
								if(uri.equals("BRS_MESSAGE"))
								{
									// without an own phone number only the SMS are counted
									TelephonyManager telManager = (TelephonyManager)(TelephonyManager)this.mContext.getSystemService(Context.TELEPHONY_SERVICE);
									String selfNumber = (telManager!=null) ? telManager.getLine1Number() : null;
									
									if(selfNumber == null || selfNumber.length()<1)
										nBackupCount = mDeviceInfoProcessManager.getDataBackupCount("BRS_SMS");
								}
								
								if(nBackupCount > 0)
								{
									needHomeBackupList = true;
									int nState = mDeviceInfoProcessManager.getState(uri);
									if(nState != 103)
									{
										if(mDeviceInfoProcessManager.isWorking())
										{
											setLayerState(uri, new LayerStateInfo(uri, 200, 0));
										}
										else
										{
											setLayerState(uri, new LayerStateInfo(uri, 40, 0));
										}
										mDeviceInfoProcessManager.startBackup(uri);
									}
								}
								else
								{
									// An item with nothing to back up is still reported, with
									// result 8, so the completion summary lists it.
									mRestoreCompleteInfo.addDataList(8, group.getListData().get(j).getType(), 
											group.getListData().get(j).getTitle(), 0, 0);
								}
							}
							else if(mWorkType == 1)
							{
								BackupListInfo info = group.getListData().get(j);
								DeviceBackupInfo dataInfo = (DeviceBackupInfo) info.getDataInfo();
								if(dataInfo != null)
								{
									String toServerFilePath = dataInfo.getFileName();
									// Sizes and counts are passed to startRestore as decimal
									// strings.
									String fileSize = String.format("%d", dataInfo.getFileSize());
									String fileCount = String.format("%d", dataInfo.getDataCount());
									String fileId = dataInfo.getFileID();
									String upddId = dataInfo.getUPDD();
									mDeviceInfoProcessManager.startRestore(uri, fileId, upddId, toServerFilePath, fileSize, fileCount, info.isDeleted());
								}
								else{
									mRestoreCompleteInfo.addDataList(8, group.getListData().get(j).getType(), 
											group.getListData().get(j).getTitle(), 0, 0);
								}
							}
						}
						else
						{
							LayerStateInfo layerInfo = getLayerState(uri);
							// && binds tighter than ||, so this reads: no recorded layer state, or
							// a state other than 200 together with a nonzero result.
							if(layerInfo == null || layerInfo.getState() != 200 && layerInfo.getResult() != 0)
							{
								if(mWorkType == 0)
								{
									nBackupCount = mDeviceInfoProcessManager.getDataBackupCount(uri);
									if(uri.equals("BRS_MESSAGE"))
									{
										TelephonyManager telManager = (TelephonyManager)(TelephonyManager)this.mContext.getSystemService(Context.TELEPHONY_SERVICE);
										String selfNumber = (telManager!=null) ? telManager.getLine1Number() : null;
										
										if(selfNumber == null || selfNumber.length()<1)
											nBackupCount = mDeviceInfoProcessManager.getDataBackupCount("BRS_SMS");
									}
									if(nBackupCount > 0)
									{
										int nState = mDeviceInfoProcessManager.getState(uri);
										if(nState != 103)
										{
											group.getListData().get(j).setWork(true);
											setLayerState(uri, new LayerStateInfo(uri, 200, 0));
											Utils.sendHandleMessage(mBackupHandler, 0, 0, 200, uri);
										}
									}
									else
									{
										group.getListData().get(j).setWork(true); 
									}
								}
								else if(mWorkType == 1)
								{
									BackupListInfo info = group.getListData().get(j);
									DeviceBackupInfo dataInfo = (DeviceBackupInfo) info.getDataInfo();
									if(dataInfo != null)
									{
										group.getListData().get(j).setWork(true);
										setLayerState(uri, new LayerStateInfo(uri, 200, 0));
										Utils.sendHandleMessage(mBackupHandler, 0, 0, 200, uri);
									}
									else{
										group.getListData().get(j).setWork(true);
									}
								}
							}
						}
					}
				}
				else
				{
					// An unsupported item resets ret to false while the device manager is idle, so
					// a later unsupported item can undo an earlier true.
					if(!mDeviceInfoProcessManager.isWorking())
					{
						ret = false;
					}
					
					mRestoreCompleteInfo.addDataList(3, group.getListData().get(j).getType(), 
							group.getListData().get(j).getTitle(), 0, 0);
				}
			}
		}
		else
		{
			BRSUtil.LogI("[group.isWork() is false]");
			for(int j = 0; j < group.getListData().size(); j++)
			{
				if(group.getListData().get(j).isSupported())
				{
					if(group.getListData().get(j).isWork())
					{
						ret = true;
						String uri = group.getListData().get(j).getUri();
						
						if(!isProcessWorking && mMediaWorkingState != itemstate.Working)
						{
							// Flag cleared before starting so the same item is not started again
							// on the next pass.
							group.getListData().get(j).setWork(false);
							if(mWorkType == 0)
							{
								long nBackupCount = mDeviceInfoProcessManager.getDataBackupCount(uri);
								if(uri.equals("BRS_MESSAGE"))
								{
									TelephonyManager telManager = (TelephonyManager)(TelephonyManager)this.mContext.getSystemService(Context.TELEPHONY_SERVICE);
									String selfNumber = (telManager!=null) ? telManager.getLine1Number() : null;

									if(selfNumber == null || selfNumber.length()<1)
										nBackupCount = mDeviceInfoProcessManager.getDataBackupCount("BRS_SMS");
								}
								
								if(nBackupCount > 0)
								{
									mDeviceInfoProcessManager.startBackup(uri);
								}
								else
								{
									mRestoreCompleteInfo.addDataList(8, group.getListData().get(j).getType(), 
											group.getListData().get(j).getTitle(), 0, 0);
								}
							}
							else if(mWorkType == 1)
							{
								BackupListInfo info = group.getListData().get(j);
								DeviceBackupInfo dataInfo = (DeviceBackupInfo) info.getDataInfo();
								BRSUtil.LogI("[info:"+dataInfo+"]");
								if(dataInfo != null)
								{
									String toServerFilePath = dataInfo.getFileName();
									String fileSize = String.format("%d", dataInfo.getFileSize());
									String fileCount = String.format("%d", dataInfo.getDataCount());
									String fileId = dataInfo.getFileID();
									String upddId = dataInfo.getUPDD();
									mDeviceInfoProcessManager.startRestore(uri, fileId, upddId, toServerFilePath, fileSize, fileCount, info.isDeleted());
								}
								else{
									mRestoreCompleteInfo.addDataList(8, group.getListData().get(j).getType(), 
											group.getListData().get(j).getTitle(), 0, 0);
								}
							}
						}
						else
						{
							LayerStateInfo info = getLayerState(uri);
							BRSUtil.LogI("[startDataProcess][info:"+info+"]");
							// Same precedence as the group branch: null info, or state other than
							// 200 together with a nonzero result.
							if(info == null || info.getState() != 200 && info.getResult() != 0)
							{
								BRSUtil.LogI("[startDataProcess][uri:"+uri+"]");
								setLayerState(uri, new LayerStateInfo(uri, 200, 0));
								Utils.sendHandleMessage(mBackupHandler, 0, 0, 200, uri);
								// Only the first item that needs queueing is handled per call;
								// later flagged items wait for the next call.
								return ret;
							}
							BRSUtil.LogI("[startDataProcess][info.getState():"+info.getState()+"]");
						}
					}
				}
				else
				{
					mRestoreCompleteInfo.addDataList(3, group.getListData().get(j).getType(), 
							group.getListData().get(j).getTitle(), 0, 0);
				}
			}
		}
		return ret;
	}
	
	// 모두 기기에서 클릭시 동작할 항목들 설정
	private void checkWorkFromAllButton()
	{
		// Turns a group-level flag into per-child flags. "button" children and the whole media
		// group are skipped, yet the group flag is cleared either way.
		for(int i = 0; i < mListData.size(); i++)
		{
			BackupListGroup group = mListData.get(i);
			BRSUtil.LogE("[group:"+group.getTitle()+"]");
			BRSUtil.LogE("[group.isWork:"+group.isWork()+"]");
			if(group.isWork())
			{
				for(int j = 0; j < group.getListData().size(); j++)
				{
					if(!group.getListData().get(j).getType().equals("button") && !group.getType().equals("media"))
					{
						group.getListData().get(j).setWork(true);
						BRSUtil.LogE("[check]");
						group.getListData().get(j).setListState(itemstate.Waiting);
					}
				}
				group.setWork(false);
				group.setComplete(false);
			}
		}
	}
	
	/**
	 * Maps a data type to its BRS URI; getDeviceType is the inverse.
	 */
	private void setContentUri(BackupListInfo info, String type)
	{
		if(type.equals("contact"))
		{
			info.setUri("BRS_CONTACT");
		}
		else if(type.equals("call"))
		{
			info.setUri("BRS_CALL_HISTORY");
		}
		else if(type.equals("message"))
		{
			info.setUri("BRS_MESSAGE");
		}
		else if(type.equals("calendar"))
		{
			info.setUri("BRS_CALENDAR");
		}
		else if(type.equals("bookmark"))
		{
			info.setUri("BRS_WEBBOOKMARK");
		}
	}
	
	private String getDeviceType(String uri)
	{
		String ret = null;
		if(uri.equals("BRS_CONTACT"))
		{
			ret = "contact";
		}
		else if(uri.equals("BRS_CALL_HISTORY"))
		{
			ret = "call";
		}
		else if(uri.equals("BRS_MESSAGE"))
		{
			ret = "message";
		}
		else if(uri.equals("BRS_CALENDAR"))
		{
			ret = "calendar";
		}
		else if(uri.equals("BRS_WEBBOOKMARK"))
		{
			ret = "bookmark";
		}
		// Null for any URI outside the five known ones.
		return ret;
	}
	
	/**
	 * filePath is concatenated directly, so it must end with a separator, and filename must
	 * contain a dot. Example: with "a.jpg" and "a(0).jpg" present, the result is filePath +
	 * "a(1).jpg".
	 */
	private String ReNameFile(String filePath, String filename)
	{
		String renameFile = filename;
		if(BRSUtil.isExistFile(filePath + renameFile))
		{
			int i=0;
			do 
			{
				// insert "(i)" before the extension
		    	String refileName[] = filename.split("\\.");
				renameFile = refileName[0] + "(" + i + ")." + refileName[1];
				i++;
			} while (BRSUtil.isExistFile(filePath + renameFile));
		}
		
		return filePath + renameFile;
	}
	
	public void setAppWorkPositionProgress(int percentage)
	{
		mPercentage = percentage;
	}
	
	public int getAppWorkPositionProgress()
	{
		return mPercentage;
	}
	
	public long getDataBackupSize(String uri)
	{
		return mDeviceInfoProcessManager.getDataBackupSize(uri);
	}
	
	public long getDataBackupCount(String uri)
	{
		return mDeviceInfoProcessManager.getDataBackupCount(uri);
	}
	
	public long getDataBackupTotalSize()
	{
		return mDeviceInfoProcessManager.getDataBackupTotalSize();
	}
	
	public boolean mediaPhoneListReset()
	{
		return mMediaDataManager.mediaPhoneListReset();
	}
	
	public boolean getMediaPhoneList()
	{
		// && short-circuits: video and audio are not queried once an earlier query fails.
		boolean isSuccess = mMediaDataManager.getMediaList(mContext, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
				&& mMediaDataManager.getMediaList(mContext, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
				&& mMediaDataManager.getMediaList(mContext, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
		
		if(isSuccess)
		{
			LogUtil.d("photo size: " + mMediaDataManager.getPhonePhotoList().size());
			LogUtil.d("video size: " + mMediaDataManager.getPhoneVideoList().size());
			LogUtil.d("music size: " + mMediaDataManager.getPhoneMusicList().size());
		}
		return isSuccess;	
	}
	
	/**
	 * Also sets the list type and caches the pending count as a side effect.
	 */
	public boolean isMediaBackup(String type)
	{
		boolean ret = false;
		setBackupListType(type);
		if(setMediaBackupMaxCnt(type) > 0)
		{
			ret = true;
		}
		return ret;
	}
	
	
	public boolean isMediaRestore(String type)
	{
		boolean ret = false;
		setRestoreListType(type);
		if(setMediaRestoreMaxCnt(type) > 0)
		{
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Resets the per-type indexes and, when items are pending, the running count before the
	 * transfer starts.
	 */
	private void MediaBackupStart(int groupPosition,int infoPosition)
	{
		BackupListInfo info = mListData.get(groupPosition).getListData().get(infoPosition);
		mWorkingBackupInfo = info;
		LogUtil.d("######################## mWorkingBackupInfo : " + mWorkingBackupInfo);
		String mediaType = info.getType();
		mMediaDataManager.photoidx = 0;
		mMediaDataManager.videoidx =0;
		mMediaDataManager.musicidx = 0;
		
		LogUtil.e("################ setMediaBackupMaxCnt(mediaType) : "+ setMediaBackupMaxCnt(mediaType));
		if(setMediaBackupMaxCnt(mediaType) > 0)
		{
			mMediaDataManager.mMediaCurcnt = 0;
			setNotificationString(0,info.getTitle());
			MediaBackupProcess(groupPosition,infoPosition,mediaType);

		}
		else
		{
			LogUtil.d("setMediaBackupMaxCnt < 0");

			info.getTitle();
			Utils.sendHandleMessage(mBackupHandler, 0, 0, 300, info.getTitle());
			mMediaWorkingState = itemstate.None;
			info.setWork(false);
			info.setListState(itemstate.Complete);
			nextBackupRestoreCheck();
		}
	}
	
	/**
	 * Counts phone entries in Backupneed state and caches the count in the per-type max field.
	 * Example: 5 photos with 3 in Backupneed gives 3. An unknown type counts the photo list but
	 * stores nothing.
	 */
	private int setMediaBackupMaxCnt(String type)
	{
		ArrayList<MediaBackupInfo> templist  = mMediaDataManager.getPhonePhotoList();
		int maxCnt = 0;
		
		if(type.equals(MEDIA_TYPE_PHOTO))
		{
			templist = mMediaDataManager.getPhonePhotoList();
			// Zeroed first, so a failing count leaves 0 rather than a stale value.
			mMediaDataManager.mMPhotoMaxcnt = 0;
		}
		else if(type.equals(MEDIA_TYPE_VIDEO))
		{
			templist = mMediaDataManager.getPhoneVideoList();
			mMediaDataManager.mMVideoMaxcnt = 0;
		}
		else if(type.equals(MEDIA_TYPE_MUSIC))
		{
			templist = mMediaDataManager.getPhoneMusicList();
			mMediaDataManager.mMMusicMaxcnt = 0;
		}
		
		for(int i = 0;i<templist.size() ; i++)
		{
			if(templist.get(i).getBRState() == MediaBackupInfo.BRState.Backupneed)
			maxCnt++;
		}
		
		if(type.equals(MEDIA_TYPE_PHOTO))
		{
			mMediaDataManager.mMPhotoMaxcnt = maxCnt;
		}
		else if(type.equals(MEDIA_TYPE_VIDEO))
		{
			mMediaDataManager.mMVideoMaxcnt = maxCnt;
		}
		else if(type.equals(MEDIA_TYPE_MUSIC))
		{
			mMediaDataManager.mMMusicMaxcnt = maxCnt;
		}
		
		
		return maxCnt;
	}
	
	/**
	 * Same as the backup count but over the cloud lists and Restoreneed. An unknown type falls
	 * back to the phone photo list.
	 */
	private int setMediaRestoreMaxCnt(String type)
	{
		ArrayList<MediaBackupInfo> templist  = mMediaDataManager.getPhonePhotoList();
		int maxCnt = 0;
		
		if(type.equals(MEDIA_TYPE_PHOTO))
		{
			templist = mMediaDataManager.getCloudPhotoList();
			mMediaDataManager.mMPhotoMaxcnt = 0;
		}
		else if(type.equals(MEDIA_TYPE_VIDEO))
		{
			templist = mMediaDataManager.getCloudVideoList();
			mMediaDataManager.mMVideoMaxcnt = 0;
		}
		else if(type.equals(MEDIA_TYPE_MUSIC))
		{
			templist = mMediaDataManager.getCloudMusicList();
			mMediaDataManager.mMMusicMaxcnt = 0;
		}
		LogUtil.d("###############[setMediaRestoreMaxCnt] templist : " + templist.size());
		
		for(int i = 0;i<templist.size() ; i++)
		{
			LogUtil.d("###############[setMediaRestoreMaxCnt] templist.get(i).getBRState() : " + templist.get(i).getBRState());
			if(templist.get(i).getBRState() == MediaBackupInfo.BRState.Restoreneed)
			{
			maxCnt++;
			}
		}
		
		if(type.equals(MEDIA_TYPE_PHOTO))
		{
			mMediaDataManager.mMPhotoMaxcnt = maxCnt;
		}
		else if(type.equals(MEDIA_TYPE_VIDEO))
		{
			mMediaDataManager.mMVideoMaxcnt = maxCnt;
		}
		else if(type.equals(MEDIA_TYPE_MUSIC))
		{
			mMediaDataManager.mMMusicMaxcnt = maxCnt;
		}
		
		
		return maxCnt;
	}
	
	
}
