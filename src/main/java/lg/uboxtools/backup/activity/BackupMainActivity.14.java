package lg.uboxtools.backup.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;
import com.valdafen.BRService.Util.BRSUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lg.uboxtools.R;
import lg.uboxtools.backup.common.CustomBaseExpandableListAdapter;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.BackupPreferences;
import lg.uboxtools.backup.data.BackupProcessManager;
import lg.uboxtools.backup.data.DeviceDataManager;
import lg.uboxtools.backup.data.info.AppBackupInfo;
import lg.uboxtools.backup.data.info.MediaBackupInfo;
import lg.uboxtools.backup.network.ServerManager;
import lg.uboxtools.backup.network.UBoxServerManager;
import lg.uboxtools.common.UBoxToolsCommon;
import lg.uboxtools.docviewer.util.log.LogUtil;

/**
 * mContext is static so that isMediaScannerScanning can reach it. The response callback casts it
 * to BackupMainActivity, so it must hold an instance of this activity.
 */
public class BackupMainActivity extends BackupActivity {
	private static Context mContext;
	static boolean isCallgetCloudFileListM = false;
	private BackupPreferences mPreferences;
	private int mType;
	private UBoxServerManager mUBoxServerManager;
	private BackupMainHandler mBackupHandler;
	private boolean isAppBRbutton;
	private boolean mIsReplyLoginInfo;
	private boolean isCalledInstalledAppListTask;
	private boolean cloudfinished;
	public boolean message_all_work_complete;

	private	int mPhotoCount, mVideoCount, mMusicCount;
	private	long mPhotoUsage, mVideoUsage, mMusicUsage;
	private long mPhotoLastDate, mVideoLastDate, mMusicLastDate;

	public void getCloudFileListM() {
		// With no network, the working item's notification is cancelled and the handler gets
		// message 28 when only mobile data is up, or 30 otherwise.
		if ( !BRSUtil.isNetworkConnected(mContext) ){

			if (Utils.checkNetworkWiFi(mContext) || Utils.checkNetworkMobile(mContext)) {
				if (!Utils.checkNetworkWiFi(mContext)) {
					mBackupProcessManager.setNotificationCancel(mBackupProcessManager
							.getWorkingBackupInfo().getTitle());
					Utils.sendHandleMessage(mBackupHandler,
							1, 0, 28, null);
				} else {
					mBackupProcessManager.setNotificationCancel(mBackupProcessManager
							.getWorkingBackupInfo().getTitle());
					Utils.sendHandleMessage(mBackupHandler,
							1, 0, 30, null);
				}
			} else {
				mBackupProcessManager.setNotificationCancel(mBackupProcessManager
						.getWorkingBackupInfo().getTitle());
				Utils.sendHandleMessage(mBackupHandler,
						1, 0, 30, null);
			}

		} else {
			// These flags are set before the request and cleared first thing in the callback, so
			// they stay true only while the cloud list request is outstanding.
			isCallgetCloudFileListM = true;
			BackupProcessManager.mMediaWorkingState = BackupProcessManager.itemstate.Working;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showLoading(true);
				}
			});
			// A cancelled app job leaves the app button disabled while the media list loads.
			if(mBackupProcessManager.mAppWorkingState == BackupProcessManager.itemstate.Canceled){

				setDataButton("app",false);

			}
			BackupProcessManager.mainClistact = true;
			mUBoxServerManager.getCloudFileList(new ServerManager.UBoxServerInterface() {
				@Override
				public void onResponseData(String code, String msg) {
					LogUtil.e("#################### getCloudFileList() onResponseData code: "+code+" msg: "+msg);
					isCallgetCloudFileListM = false;
					BackupProcessManager.mainClistact = false;
                    // A null code, exactly "99999", or any code ending in "20006" takes the
                    // failure branch. Only an exact "20006" triggers the re-login below.
                    if (code != null && !code.equals("99999")&&!code.endsWith("20006")) {
                        // "-3" signals a connection failure
                        if ("-3".equals(code)) {
                            LogUtil.e("#################### [getCloudFileListM] NetworkError.CONNECTION_FAIL");
                            showLoading(false);
                            // isWiFiSetting is only logged; the message choice depends on the live
                            // connection state.
                            boolean isWiFiSetting = mSettingManager.isWiFi();
                            boolean isMobile = false;
                            boolean isWiFi = false;
                            ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                                    .getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                            if (networkInfo != null) {
                                isMobile = networkInfo.isConnected();
                            }
                            networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                            if (networkInfo != null) {
                                isWiFi = networkInfo.isConnected();
                            }
                            LogUtil.d("isWiFiSetting: " + isWiFiSetting + " isWiFi: " + isWiFi + " isMobile: " + isMobile);
                            if (!isWiFi && !isMobile) {
                                Utils.sendHandleMessage(mBackupHandler,
                                        1, 0, 30, null);
                            } else if (!isWiFi) {
                                Utils.sendHandleMessage(mBackupHandler,
                                        1, 0, 28, null);
                            } else {
                                Utils.sendHandleMessage(mBackupHandler,
                                        1, 0, 30, null);
                            }
                            // Returning here skips the preference updates and the list refresh, so
                            // stored media stats keep their previous values.
                            return;
                        }

                        BackupProcessManager.needCloudlist = false;
                        BackupProcessManager.needHomeCloudlist = false;
                        BackupProcessManager.isCloudFileListMedia = true;
                        setAllMediaStateNone();
                        cloudfinished = true;
                        mBackupProcessManager.getMediaPhoneList();
                        // The thread is built here but started only after the per-type stats are
                        // written, so allMediaBackupRestoreSet runs after the preferences are
                        // updated.
                        Thread th = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                allMediaBackupRestoreSet();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((BackupMainActivity)mContext).showLoading(false);
                                        mBackupProcessManager.nextAppRestore();
                                    }
                                });
                            }
                        });

                        // The flag is cleared before startRestoreComplete runs, so one response
                        // triggers at most one completion.
                        if (message_all_work_complete && mType == 1) {
                            message_all_work_complete = false;
                            startRestoreComplete();
                        }

                        // Each media type has its own try block, so a failure in one leaves the
                        // others' stats intact. A failure midway can leave the count updated while
                        // usage and date keep old values.
                        try {
                            mPhotoCount = mMediaDataManager.getCloudPhotoList().size();
                            // Usage is reset before summing, e.g. two photos of 1500 and 2500
                            // bytes store PhotoUsage 4000. The sum uses long so large libraries do
                            // not overflow int.
                            mPhotoUsage = 0;
                            for (int i = 0; i < mMediaDataManager.getCloudPhotoList().size(); i++) {
                                mPhotoUsage += ((MediaBackupInfo) mMediaDataManager.getCloudPhotoList().get(i)).getSize();
                            }
                            mPhotoLastDate = mMediaDataManager.getLastDateBackupList(mMediaDataManager.getCloudPhotoList());
                            mPreferences.put("PhotoCount", mPhotoCount);
                            mPreferences.put("PhotoUsage", mPhotoUsage);
                            mPreferences.put("PhotoDate", mPhotoLastDate);
                        } catch (Exception e) {
                            mEasyTrackerManager.caughtException(mContext, e);
                            e.printStackTrace();
                        }

                        try {
                            mVideoCount = mMediaDataManager.getCloudVideoList().size();
                            mVideoUsage = 0;
                            for (int i = 0; i < mMediaDataManager.getCloudVideoList().size(); i++) {
                                mVideoUsage += ((MediaBackupInfo) mMediaDataManager.getCloudVideoList().get(i)).getSize();
                            }
                            mVideoLastDate = mMediaDataManager.getLastDateBackupList(mMediaDataManager.getCloudVideoList());
                            mPreferences.put("VideoCount", mVideoCount);
                            mPreferences.put("VideoUsage", mVideoUsage);
                            mPreferences.put("VideoDate", mVideoLastDate);
                        } catch (Exception e) {
                            mEasyTrackerManager.caughtException(mContext, e);
                            e.printStackTrace();
                        }

                        try {
                            mMusicCount = mMediaDataManager.getCloudMusicList().size();
                            mMusicUsage = 0;
                            for (int i = 0; i < mMediaDataManager.getCloudMusicList().size(); i++) {
                                mMusicUsage += ((MediaBackupInfo) mMediaDataManager.getCloudMusicList().get(i)).getSize();
                            }
                            mMusicLastDate = mMediaDataManager.getLastDateBackupList(mMediaDataManager.getCloudMusicList());

                            mPreferences.put("MusicCount", mMusicCount);
                            mPreferences.put("MusicUsage", mMusicUsage);
                            mPreferences.put("MusicDate", mMusicLastDate);
                        } catch (Exception e) {
                            mEasyTrackerManager.caughtException(mContext, e);
                            e.printStackTrace();
                        }

                        // The total size is reset before the worker thread recomputes the media
                        // lists.
                        BackupProcessManager.mMediaBackupTotalSize = 0;
                        th.start();
                        ((BackupMainActivity)mContext).onResume();
                    } else {
                        LogUtil.d("getBackupList() code: "+code);

                        // Session-related code: a login broadcast is sent and the close handler
                        // fires after 5000 ms.
                        if("20006".equals(code)){
                            mIsReplyLoginInfo = false;
                            UBoxToolsCommon.startLoginSendBroadCast(mContext,0);
                            mCloseHandler.sendMessageDelayed(mCloseHandler.obtainMessage(),5000);
                        }

                        isAppBRbutton = false;
                        appStateDatedisplay();
                        setDataButton("app",true);
                        Toast.makeText(BackupMainActivity.this, "서버의 응답이 지연되어 미디어 백업 정보를 가져오지 못했습니다. 잠시 후 다시 시도해 주십시오.",
                                Toast.LENGTH_SHORT).show();

                        showLoading(false);
                    }
				}
			}, mSettingManager.getSessionType(), mSettingManager.getSessionID(),
					mSettingManager.getUserID(), mSettingManager.getImoryID());
		}
	}

	/**
	 * Returns the external SD card root path, or null when none is found.
	 */
	public String getExtSDCardDirectory() {
		String extSdCard = null;

		if ( Build.VERSION.SDK_INT < 23 ) {
			File innerDir = Environment.getExternalStorageDirectory();
			File rootDir = innerDir.getParentFile();

			// The loop stops at the directory whose parent is the first file system root, the
			// top-level directory holding storage mounts.
			File[] tmp = File.listRoots();

			// Walk up to the directory right below the file system root
			while (true) {
				if (rootDir.getParentFile().equals(tmp[0]))
					break;

				rootDir = rootDir.getParentFile();

				// Walking past the root means no such directory exists.
				if (rootDir == null)
					return null;
			}
			for (File file : rootDir.listFiles()) {
				if (file.canWrite() && file.canRead()
						&& !innerDir.equals(file)) {
					try {
						// Requiring the absolute path to equal the canonical path excludes
						// symlinked entries.
						if (file.getAbsolutePath().equals(
								file.getCanonicalPath()))
							extSdCard = file.getAbsolutePath();
					} catch (IOException e) {
						mEasyTrackerManager.caughtException(mContext, e);
						e.printStackTrace();
					}

					// The first candidate whose path contains "ext" wins. Otherwise the last
					// readable, writable, non-symlinked sibling of primary storage is returned.
					if (extSdCard != null && extSdCard.contains("ext"))
						break;
				}
			}
		} else {
			File[] mFile = mContext.getExternalFilesDirs(null);
			// Index 0 is primary storage, so at least two entries are needed for a secondary
			// volume.
			if ( mFile != null && mFile.length > 1 )
			{
				// Keep the first three path segments of the secondary storage path
				String[] mPath = mFile[1].getAbsolutePath().split(File.separator);
				if ( mPath != null && mPath.length > 2 )
				{
					// The leading separator yields an empty first segment, e.g.
					// "/storage/ABCD-1234/Android/data/pkg/files" gives "/storage/ABCD-1234".
					extSdCard = mPath[0] + File.separator + mPath[1] + File.separator + mPath[2];
				}
			}
		}
		return extSdCard;
	}

	public void allMediaBackupRestoreCheck(){
		BackupProcessManager.BackupListGroup g = getBackupListGroup("media");
		// The last entry of the media group is excluded, as in the other media loops.
		for (int k = 0; k < g.getListData().size() - 1; k++) {
			BackupProcessManager.BackupListInfo info = (BackupProcessManager.BackupListInfo) g.getListData().get(k);
			// Only items not currently working are disabled, for backup when mType is 0 and for
			// restore otherwise.
			if (info.getListState() != BackupProcessManager.itemstate.Working) {
				if (mType == 0) {
					info.setBDisable(true);
				} else {
					info.setRDisable(true);
				}
			}
		}
	}

	public void allMediaBackupRestoreSet(){
		if (mType == 0)
			mBackupProcessManager.setBackupListAllMediaType();
		else
			mBackupProcessManager.setRestoreListAllMediaType();
	}

	public void setAllMediaStateNone(){
		try {
			BackupProcessManager.BackupListGroup g = getBackupListGroup("media");
			for (int k = 0; k < g.getListData().size() - 1; k++) {
				BackupProcessManager.BackupListInfo info = (BackupProcessManager.BackupListInfo) g.getListData().get(k);
				// Waiting items keep their queue position; every other state is reset to None.
				if (info.getListState() != BackupProcessManager.itemstate.Waiting) {
					info.setListState(BackupProcessManager.itemstate.None);
				}
			}
		} catch (Exception e) {
			mEasyTrackerManager.caughtException(mContext, e);
			e.printStackTrace();
		}

	}

	/**
	 * True only when the scanner query returns exactly one row whose volume is "external". Null or
	 * other row counts give false.
	 */
	public static boolean isMediaScannerScanning() {

		boolean result = false;
		ContentResolver resover = mContext.getContentResolver();
		Cursor cursor = resover.query(MediaStore.getMediaScannerUri(),
				new String[] { "volume" }, null,
				null, null);

		if (cursor == null){
			LogUtil.d("cursor null, cursor null, cursor null");
		}

		if (cursor != null) {
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				String volume = cursor.getString(0);
				LogUtil.d("volume: " + volume);
				result = "external".equals(cursor.getString(0));
			} else {
				LogUtil.d("cursor.getCount(): " + cursor.getCount());
			}
			cursor.close();
		}
		return result;
	}

	private void allRestoreSet() {
		ArrayList<BackupProcessManager.BackupListGroup> listData = mBackupProcessManager
				.getListData();
		for (int i = 0; i < listData.size(); i++) {
			listData.get(i).setWork(true);
			// Restore mode refreshes each data item's last backup date, but only when its backup
			// list is non-empty.
			if (mType == 1
					&& listData.get(i).getType().equals("data")) {
				for (int j = 0; j < listData.get(i).getListData().size(); j++) {
					BackupProcessManager.BackupListInfo temp = (BackupProcessManager.BackupListInfo) listData.get(i).getListData().get(j);
					ArrayList<DeviceDataManager.DeviceDataBackupGroup> dataList = mDeviceDataManager
							.getDataBackupList(temp.getType());
					if (dataList != null && dataList.size() > 0 && temp != null)
						temp.setDataInfo(mDeviceDataManager
								.getBackupInfoLastDate(dataList));
				}
			}
			if (listData.get(i).getType().equals("app")) {
                if(mType == 0){
                    List<AppBackupInfo> tempAppWorkingList = makeWorkingAppListForBackup();
                    // A null working list returns at once, skipping later groups and stopRetryAll.
                    if(tempAppWorkingList == null){
                        return;
                    }
                    mAppDataManager.setAllWork(tempAppWorkingList);
                    LogUtil.d("======> getAppWorkList : "+mAppDataManager.getAppWorkList().size());
                } else if(mType == 1){
                    isCalledInstalledAppListTask = false;
                    List<AppBackupInfo> tempAppWorkingList = makeWorkingAppListForReStore();
                    if(tempAppWorkingList == null){
                        return;
                    }
                    mAppDataManager.setAllWork(tempAppWorkingList);
                    setDataButton("app",false);
                    LogUtil.d("======> getAppWorkList : "+mAppDataManager.getAppWorkList().size());
                }

			} else if (listData.get(i).getType().equals("media")) {
				BackupProcessManager.BackupListGroup g = getBackupListGroup("media");
				for (int k = 0; k < g.getListData().size() - 1; k++) {
					BackupProcessManager.BackupListInfo info = (BackupProcessManager.BackupListInfo) g.getListData().get(k);
					int backup = R.string.backup_default_backup_wait, restore = R.string.backup_default_restore_wait;
					// Only items not already Working, Waiting or Complete are queued, so running
					// or finished jobs are not restarted.
					if (info.getListState() != BackupProcessManager.itemstate.Working && info.getListState() != BackupProcessManager.itemstate.Waiting && info.getListState() != BackupProcessManager.itemstate.Complete) {
						info.setWork(true);
						info.setListState(BackupProcessManager.itemstate.Waiting);
						int color = getResources().getColor(
								R.color.backup_wait_color);
						setMediaButton(k, false, false);
						setMediaDescription(info.getType(), backup, restore,
								color);
					} else {
						LogUtil.d("state: " + info.getListState());
					}
				}
				setDataButton("media", false);
			}
		}
		stopRetryAll();
	}

	// 백업 리스트 안에 Adapter
	public class BackupMainListAdapter extends
			CustomBaseExpandableListAdapter {

		private Context mContext;
		private ArrayList<BackupProcessManager.BackupListGroup> mListData;
		private LayoutInflater mInflater;

		public BackupMainListAdapter(Context context,
				ArrayList<BackupProcessManager.BackupListGroup> listData) {
			mContext = context;
			mListData = listData;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getGroupChildView(int groupPosition, int childPosition) {
			return ((BackupProcessManager.BackupListInfo) mListData.get(groupPosition).getListData().get(childPosition))
					.getView();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mListData.get(groupPosition).getListData().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Every child reports id 0.
			return 0;
		}

	}
}
