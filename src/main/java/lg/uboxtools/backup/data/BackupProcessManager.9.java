package lg.uboxtools.backup.data;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import java.util.ArrayList;

import lg.uboxtools.R;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.info.MediaBackupInfo;
import lg.uboxtools.backup.network.ServerManager;
import lg.uboxtools.backup.network.UBoxServerManager;
import lg.uboxtools.docviewer.util.log.LogUtil;

/**
 * Restores cloud media to the phone one file per call. Each download's callback calls
 * MediaRestoreProcess again until no item of the type is left in the Restoreneed state.
 */
public class BackupProcessManager {

	/**
	 * Read once at class load; the internal-storage root that restored paths are appended to.
	 */
	private static String mSDCard = Environment.getExternalStorageDirectory().toString();
	/**
	 * When null, files under the external-card path prefix are restored to internal storage
	 * instead.
	 */
	private static String mextSDCard = null;
	private static String mRealExtSdCard = null;

	public static String MEDIA_TYPE_PHOTO = "photo";
	public static String MEDIA_TYPE_VIDEO = "movie";
	public static String MEDIA_TYPE_MUSIC = "music";

	private BackupProcessHandler mBackupHandler = null;
	private UBoxServerManager mUBoxServerManager = null;
	private BackupSettingManager mSettingManager = null;
	private MediaDataManager mMediaDataManager = null;
	private Context mContext;
	private RestoreComplete mRestoreCompleteInfo;

	/**
	 * Per-media-type summary entry kept in mRestoreCompleteInfo's media list; fields are set only
	 * in the constructor.
	 */
	public class RestoreCompleteInfo {
		private int completeType;
		private String type;
		private String title;
		private int maxCount;
		private int count;

		public RestoreCompleteInfo(int completeType, String type, String title, int maxCount, int count) {
			this.completeType = completeType;
			this.type = type;
			this.title = title;
			this.maxCount = maxCount;
			this.count = count;
		}

		public int getCompleteType() {
			return completeType;
		}

		public String getType() {
			return type;
		}

		public String getTitle() {
			return title;
		}

		public int getMaxCount() {
			return maxCount;
		}

		public int getCount() {
			return count;
		}
	}

	/**
	 * Handles at most one file per call: the first Restoreneed item of the given type. It marks
	 * that item RestoreDone or UnknownError in the callback so the next call moves past it.
	 * groupPosition and infoPosition are only forwarded in the network-wait messages.
	 */
	public void MediaRestoreProcess(final int groupPosition, final int infoPosition, final String mediatype) {
		String downpath = null, filePath = null, fileSize = null;
		int posi = groupPosition;
		int posi2 = infoPosition;
		boolean isDownloadfile = false;
		boolean isSpaceAvailable = false;

		String Maxcnt = null, Curcnt = null;

		// Snapshot taken before this download, so notifications here show the count of files
		// already finished.
		Curcnt = String.valueOf(mMediaDataManager.mMediaCurcnt);
		BackupListInfo info = getBackupListInfo("media", mediatype);

		// The branches below replace this with the video or music list.
		ArrayList<MediaBackupInfo> templist = mMediaDataManager.getCloudPhotoList();

		if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_PHOTO)) {
			templist = mMediaDataManager.getCloudPhotoList();
			int posi_media = mMediaDataManager.photoidx;
			Maxcnt = String.valueOf(mMediaDataManager.mMPhotoMaxcnt);

		} else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_VIDEO)) {
			templist = mMediaDataManager.getCloudVideoList();
			int posi_media = mMediaDataManager.videoidx;
			Maxcnt = String.valueOf(mMediaDataManager.mMVideoMaxcnt);
		} else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_MUSIC)) {
			templist = mMediaDataManager.getCloudMusicList();
			int posi_media = mMediaDataManager.musicidx;
			Maxcnt = String.valueOf(mMediaDataManager.mMMusicMaxcnt);
		}

		// The break below stops at the first match, so only one download is started per call.
		for (int i = 0; i < templist.size(); i++) {
			if (templist.get(i).getBRState() == MediaBackupInfo.BRState.Restoreneed) {
				if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_PHOTO)) {
					downpath = templist.get(i).getDownloadPath();

				} else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_VIDEO)) {
					downpath = templist.get(i).getDownloadPath();

				} else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_MUSIC)) {
					// Music items use the file path as the download source rather than the
					// download path.
					downpath = templist.get(i).getFilePath();

				}
				filePath = getCloudFullPath(templist, i);
				// Restore 경로 처리
				String externalMemoryCard = "\uc678\uc7a5\uba54\ubaa8\ub9ac\uce74\ub4dc";
				// Matches only when the marker is the first path segment, right after the leading
				// character, e.g. "/<marker>/DCIM/a.jpg".
				if (filePath.contains(externalMemoryCard)
						&& filePath
						.substring(1, externalMemoryCard.length() + 1).equalsIgnoreCase(externalMemoryCard)) {
					long exdSdCardSize = getextSDcardsize();
					long filesize = templist.get(i).getSize();
					// 외장 SD카드가 있고 용량이 충분하면 외장 SD카드로 복원, 아니면 내장 메모리로 복원

					if ((mextSDCard != null) && (exdSdCardSize >= filesize)) {
						// Dropping the marker keeps the slash after it: "/<marker>/DCIM/a.jpg"
						// becomes "/DCIM/a.jpg", ready to append to the card root.
						filePath = filePath
								.substring(externalMemoryCard.length() + 1);
						String[] temp;
						// Splitting on "/" yields segments for directory creation; the leading
						// slash gives an empty first element.
						temp = filePath.split("\\/");
						phonemakedirextSDCard(temp);
						// From M on, the card root comes from mRealExtSdCard instead of
						// mextSDCard.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							filePath = mRealExtSdCard + filePath;
						} else {
							filePath = mextSDCard + filePath;
						}
					} else {
						// No card or too little room on it: the file goes to internal storage with
						// the marker segment kept in the path.
						String[] temp;
						temp = filePath.split("\\/");
						phonemakedir(temp);
						filePath = mSDCard + filePath;
					}

				} else {
					String[] temp;
					temp = filePath.split("\\/");
					phonemakedir(temp);
					filePath = mSDCard + filePath;
				}

				fileSize = Long.toString(templist.get(i).getSize());
				// Set before the space check, so "no space" is reported separately from "nothing
				// left to restore".
				isDownloadfile = true;

				LogUtil.d(
						"i: " + i + " downpath:" + downpath + " filePath: " + filePath);
				LogUtil.d("MediaRestoreProcess  -- Utils.getAvailableMemorySize() : "
						+ Utils.getSizeString(Utils
						.getAvailableMemorySize())
						+ "  ::: filesize :" + Utils.getSizeString(templist.get(i).getSize()));
				// The outer check keeps the subtraction positive. The inner one needs more than
				// 524288000 bytes (500 × 1024 × 1024) left after the file. Example: 600 MB free
				// and a 50 MB file leaves 550 MB, so the restore goes ahead; 520 MB free and a 50
				// MB file leaves 470 MB, so it is refused.
				if (Utils.getAvailableMemorySize() > templist.get(i).getSize()) {

					if (Utils.getAvailableMemorySize() // 다운로드 후에도 500MB 넘게 남아야 복원
							- templist.get(i).getSize()
							> 524288000L)
						isSpaceAvailable = true; 
					
				}
				
				// The callback uses this index to mark the same item after the download.
				if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_PHOTO)) {
					mMediaDataManager.photoidx = i;
				} else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_VIDEO)) {
					mMediaDataManager.videoidx = i;
				} else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_MUSIC)) {
					mMediaDataManager.musicidx = i;
				}

				break;
			}
		}

		// Nothing left in Restoreneed for this type, so the type is finished.
		if (!(isDownloadfile)) {
			LogUtil.d("isDownloadfile is false");
			info.setWork(false);
			info.setListState(itemstate.Complete);

			// The notification is skipped when no file of this type was restored.
			if (Integer.parseInt(Curcnt) > 0)
				setMediaNotificationString(7, info.getTitle(), Curcnt,
						Maxcnt);
			Utils.sendHandleMessage(mBackupHandler, 0, 0, 41,
					mediatype);
			
			if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_PHOTO)) {
				// remove(i--) re-checks the element that shifted into index i, so every entry of
				// this type is dropped before one fresh entry is added.
				for (int i = 0; i < mRestoreCompleteInfo.getMediaList().size(); i++) {
					if (((RestoreCompleteInfo) mRestoreCompleteInfo.getMediaList().get(i)).getType()
							.equals(BackupProcessManager.MEDIA_TYPE_PHOTO))
						mRestoreCompleteInfo.getMediaList().remove(i--);
				}
				mRestoreCompleteInfo.addMediaList(0, mediatype,
						mContext.getResources().getString(R.string.backup_media_photo),
						mMediaDataManager.mMPhotoMaxcnt, mMediaDataManager.mMediaCurcnt);
				
			} else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_VIDEO)) {
				for (int i = 0; i < mRestoreCompleteInfo.getMediaList().size(); i++) {
					if (((RestoreCompleteInfo) mRestoreCompleteInfo.getMediaList().get(i)).getType()
							.equals(BackupProcessManager.MEDIA_TYPE_VIDEO))
						mRestoreCompleteInfo.getMediaList().remove(i--);
				}
				mRestoreCompleteInfo.addMediaList(0, mediatype,
						mContext.getResources().getString(R.string.backup_media_video),
						mMediaDataManager.mMVideoMaxcnt, mMediaDataManager.mMediaCurcnt);
				
			} else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_MUSIC)) {
				for (int i = 0; i < mRestoreCompleteInfo.getMediaList().size(); i++) {
					if (((RestoreCompleteInfo) mRestoreCompleteInfo.getMediaList().get(i)).getType()
							.equals(BackupProcessManager.MEDIA_TYPE_MUSIC))
						mRestoreCompleteInfo.getMediaList().remove(i--);
				}
				mRestoreCompleteInfo.addMediaList(0, mediatype,
						mContext.getResources().getString(R.string.backup_media_music),
						mMediaDataManager.mMMusicMaxcnt, mMediaDataManager.mMediaCurcnt);
			}
			nextBackupRestoreCheck();

		} else if (!(isSpaceAvailable)) {
			LogUtil.d("isSpaceAvailable is false");
			info.setWork(false);
			info.setListState(itemstate.DownCancel);

			setMediaNotificationString(10, info.getTitle(), Curcnt, Maxcnt);
			Utils.sendHandleMessage(mBackupHandler, 1, 0, 301, info.getTitle()); // FLASH_Memory Space Avaialble = False
			Utils.sendHandleMessage(mBackupHandler, 1, 0, 43, mediatype);	// FLASH_Memory Space Avaialble = False
			
			
			
			if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_PHOTO)) {
				for (int i = 0; i < mRestoreCompleteInfo.getMediaList().size(); i++) {
					if (((RestoreCompleteInfo) mRestoreCompleteInfo.getMediaList().get(i)).getType()
							.equals(BackupProcessManager.MEDIA_TYPE_PHOTO))
						mRestoreCompleteInfo.getMediaList().remove(i--);
				}
				mRestoreCompleteInfo.addMediaList(0, mediatype,
						mContext.getResources().getString(R.string.backup_media_photo),
						mMediaDataManager.mMPhotoMaxcnt, mMediaDataManager.mMediaCurcnt);
			} else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_VIDEO)) {
				for (int i = 0; i < mRestoreCompleteInfo.getMediaList().size(); i++) {
					if (((RestoreCompleteInfo) mRestoreCompleteInfo.getMediaList().get(i)).getType()
							.equals(BackupProcessManager.MEDIA_TYPE_VIDEO))
						mRestoreCompleteInfo.getMediaList().remove(i--);
				}
				mRestoreCompleteInfo.addMediaList(0, mediatype,
						mContext.getResources().getString(R.string.backup_media_video),
						mMediaDataManager.mMVideoMaxcnt, mMediaDataManager.mMediaCurcnt);
			} else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_MUSIC)) {
				for (int i = 0; i < mRestoreCompleteInfo.getMediaList().size(); i++) {
					if (((RestoreCompleteInfo) mRestoreCompleteInfo.getMediaList().get(i)).getType()
							.equals(BackupProcessManager.MEDIA_TYPE_MUSIC))
						mRestoreCompleteInfo.getMediaList().remove(i--);
				}
				mRestoreCompleteInfo.addMediaList(0, mediatype,
						mContext.getResources().getString(R.string.backup_media_music),
						mMediaDataManager.mMMusicMaxcnt, mMediaDataManager.mMediaCurcnt);
			}
			nextBackupRestoreCheck();
		} else {
			// Enough space: start the transfer; the outcome arrives in onResponseData.
			info.setListState(itemstate.Working);

			Utils.sendHandleMessage(mBackupHandler, 0, 0, 45, null);

			this.mUBoxServerManager.UBoxCloudtoPhone(new ServerManager.UBoxServerInterface() {
				@Override
				public void onResponseData(String code, String msg) {
					LogUtil.d(
							"UBoxCloudtoPhone onResponseData code: " + code
									+ " msg: " + msg);
					
					int maxcnt = 0;
					if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_PHOTO))
						maxcnt = mMediaDataManager.mMPhotoMaxcnt;
					else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_VIDEO))
						maxcnt = mMediaDataManager.mMVideoMaxcnt;
					else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_MUSIC))
						maxcnt = mMediaDataManager.mMMusicMaxcnt;
					
					// "10000" means success. A "skip" reply first pushes this file's progress to
					// 100 before it is counted.
					if (code.equals("10000")) { 
						// 성공
						if (msg.equalsIgnoreCase("skip")){
							// 건너뛴 파일은 프로그레스바 100% 처리
							String typenper = mediatype
									+ "/" + String.valueOf(100);
							Utils.sendHandleMessage(mBackupHandler,
									maxcnt, mMediaDataManager.mMediaCurcnt,
									40,
									typenper);

						}
						
						// Skipped and downloaded files both count toward the current count.
						mMediaDataManager.mMediaCurcnt++;
						ArrayList<MediaBackupInfo> templist = mMediaDataManager.getCloudPhotoList();

						if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_PHOTO)) {
							templist = mMediaDataManager.getCloudPhotoList();
							templist.get(mMediaDataManager.photoidx).setBRState(MediaBackupInfo.BRState.RestoreDone);

						} else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_VIDEO)) {
							templist = mMediaDataManager.getCloudVideoList();
							templist.get(mMediaDataManager.videoidx).setBRState(MediaBackupInfo.BRState.RestoreDone);

						} else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_MUSIC)) {
							templist = mMediaDataManager.getCloudMusicList();
							templist.get(mMediaDataManager.musicidx).setBRState(MediaBackupInfo.BRState.RestoreDone);
						}
						// Recursion picks the next Restoreneed item. This one is now RestoreDone,
						// so it is not chosen again.
						MediaRestoreProcess(groupPosition, infoPosition, mediatype);
					}
					else if(code.equals("99999") && msg.equals("USER_CANCEL")){
						BackupProcessManager.BackupListInfo info = getBackupListInfo("media", mediatype);
						info.setWork(false);

						info.setListState(itemstate.DownCancel); // 사용자가 취소

						setmediaDownCancel(false);
						// The cancelled file was not counted, so +1 shows its position: after 3
						// finished files, a cancel during the fourth shows 4.
						setMediaNotificationString(8,
								info.getTitle(), String.valueOf(mMediaDataManager.mMediaCurcnt + 1), String.valueOf(maxcnt));
						Utils.sendHandleMessage(mBackupHandler, 0, 0, 43, mediatype);
						
						if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_PHOTO)) {
							for (int i = 0; i < mRestoreCompleteInfo.getMediaList().size(); i++) {
								if (((RestoreCompleteInfo) mRestoreCompleteInfo.getMediaList().get(i)).getType().equals(BackupProcessManager.MEDIA_TYPE_PHOTO))
									mRestoreCompleteInfo.getMediaList().remove(i--);
							}
							mRestoreCompleteInfo.addMediaList(0, mediatype,
									mContext.getResources().getString(R.string.backup_media_photo),
									mMediaDataManager.mMPhotoMaxcnt, mMediaDataManager.mMediaCurcnt);
							} 
						else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_VIDEO)) {
							for (int i = 0; i < mRestoreCompleteInfo.getMediaList().size(); i++) {
								if (((RestoreCompleteInfo) mRestoreCompleteInfo.getMediaList().get(i)).getType().equals(BackupProcessManager.MEDIA_TYPE_VIDEO))
									mRestoreCompleteInfo.getMediaList().remove(i--);
							}
							mRestoreCompleteInfo.addMediaList(0, mediatype,
									mContext.getResources().getString(R.string.backup_media_video),
									mMediaDataManager.mMVideoMaxcnt, mMediaDataManager.mMediaCurcnt);
							} 
						else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_MUSIC)) {
							for (int i = 0; i < mRestoreCompleteInfo.getMediaList().size(); i++) {
								if (((RestoreCompleteInfo) mRestoreCompleteInfo.getMediaList().get(i)).getType().equals(BackupProcessManager.MEDIA_TYPE_MUSIC))
									mRestoreCompleteInfo.getMediaList().remove(i--);
							}
							mRestoreCompleteInfo.addMediaList(0, mediatype,
									mContext.getResources().getString(R.string.backup_media_music),
									mMediaDataManager.mMMusicMaxcnt, mMediaDataManager.mMediaCurcnt);
						}
						nextBackupRestoreCheck();
					}// ERROR_SERVER && USER_CANCEL
					else if(code.equals("99999") && msg.equals("download_path_error")){

						BackupProcessManager.BackupListInfo info = getBackupListInfo("media", mediatype);
						info.setWork(false);

						info.setListState(itemstate.UnKnownError); // 그 외 에러

						// A path error counts the file and marks it UnknownError. It is no longer
						// Restoreneed, so the recursive call below moves on instead of retrying
						// it.
						mMediaDataManager.mMediaCurcnt++;
						ArrayList<MediaBackupInfo> templist = mMediaDataManager.getCloudPhotoList();

						if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_PHOTO)) {
							templist = mMediaDataManager.getCloudPhotoList();
							templist.get(mMediaDataManager.photoidx).setBRState(MediaBackupInfo.BRState.UnknownError);

						} else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_VIDEO)) {
							templist = mMediaDataManager.getCloudVideoList();
							templist.get(mMediaDataManager.videoidx).setBRState(MediaBackupInfo.BRState.UnknownError);

						} else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_MUSIC)) {
							templist = mMediaDataManager.getCloudMusicList();
							templist.get(mMediaDataManager.musicidx).setBRState(MediaBackupInfo.BRState.UnknownError);
						}
						MediaRestoreProcess(groupPosition, infoPosition, mediatype);

					}//ERROR_SERVER && download path error
					else if (code.equals("99999")) { // 그 외 에러
						BackupProcessManager.BackupListInfo info = getBackupListInfo("media", mediatype);
						info.setWork(false);

						info.setListState(itemstate.Retrywait); // 네트워크 에러

						setMediaNotificationString(9,
								info.getTitle(), String.valueOf(mMediaDataManager.mMediaCurcnt + 1), String.valueOf(maxcnt));
						///////////////////////////////네트워크 에러 처리//////////////////////////////////////////////////
						boolean isWiFiSetting = mSettingManager.isWiFi();
						boolean isWiFi = false, isMobile = false, isWimax = false;
						ConnectivityManager mgr = (ConnectivityManager) mContext
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo mobile = mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
						if (mobile != null)
							isMobile = mobile.isConnected();
						NetworkInfo wimax = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
						if (wimax != null)
							isWimax = wimax.isConnected();
						NetworkInfo wifi = mgr.getNetworkInfo(NetTypeWiFi);
								if (wifi != null)
									isWiFi = wifi.isConnected();
								LogUtil.d("isWiFiSetting: " + isWiFiSetting
										+ " isWiFi: " + isWiFi + " isMobile: " + isMobile);

								String tempTitle = null;
								if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_PHOTO))
									tempTitle = mContext.getResources().getString(
											R.string.backup_media_photo);
								else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_VIDEO))
									tempTitle = mContext.getResources().getString(
											R.string.backup_media_video);
								else if (mediatype.equals(BackupProcessManager.MEDIA_TYPE_MUSIC))
									tempTitle = mContext.getResources().getString(
											R.string.backup_media_music);
								// Wi-Fi로 설정함. 무선이 아니라면 대기 상태로 가야함
								if (isWiFiSetting && !isWiFi) {
									Utils.sendHandleMessage(mBackupHandler, posi, posi2, 28, mediatype);
									for (int i = 0; (mRestoreCompleteInfo != null)
											&& (i < mRestoreCompleteInfo.getMediaList().size()); i++) {
										if (((RestoreCompleteInfo) mRestoreCompleteInfo.getMediaList().get(i)).getType()
												.equals(mediatype)
												&& (((RestoreCompleteInfo) mRestoreCompleteInfo.getMediaList().get(i))
														.getCompleteType() == 4))
											mRestoreCompleteInfo.getMediaList().remove(i--);
									}
									mRestoreCompleteInfo.addMediaList(4, mediatype, tempTitle, 0, 0);
								} // Wi-Fi로 설정함. 무선이 아니라면 대기 상태로 가야함
								// Mobile Data로 설정 상태이나 마땅한게 없으면 대기 상태로 가야함
								else if (!isWiFiSetting && !isMobile && !isWimax) {
									Utils.sendHandleMessage(mBackupHandler, posi, posi2, 30, mediatype);
									for (int i = 0; (mRestoreCompleteInfo != null)
											&& (i < mRestoreCompleteInfo.getMediaList().size()); i++) {
										if (((RestoreCompleteInfo) mRestoreCompleteInfo.getMediaList().get(i)).getType()
												.equals(mediatype)
												&& (((RestoreCompleteInfo) mRestoreCompleteInfo.getMediaList().get(i))
														.getCompleteType() == 4))
											mRestoreCompleteInfo.getMediaList().remove(i--);
									}
									mRestoreCompleteInfo.addMediaList(4, mediatype, tempTitle, 0, 0);
								} else {
									Utils.sendHandleMessage(mBackupHandler, 0, 0, 41, mediatype);
									nextBackupRestoreCheck();
								}
						///////////////////////////////네트워크 에러 처리//////////////////////////////////////////////////
					}//else if (code.equals(manager.ERROR_SERVER)) { // 그 외 에러
				}// public void onResponseData(String code, String msg) {
			}//uboxserverinterface
			, mBackupHandler, downpath, filePath, mediatype, Maxcnt, Curcnt, fileSize);
			
		}//else  // isSpaceAvailable is true
	}// MediaRestoreProcess

	public enum itemstate {
		None, Waiting, NoneBRitem, Working, Blocking, Complete, Canceled, UpCancel, DownCancel, Deleted, Retrywait, NetError, NetErrorCancel
		, UnKnownError
	}

	private static int NetTypeWiFi = ConnectivityManager.TYPE_WIFI;
	
}
