/*
 * Keeps one shared, in-memory catalogue of the media used for backup and restore. Phone-side
 * photo, video and music lists are filled by scanning MediaStore through getMediaList, and
 * cloud-side media and folder lists are filled by callers through the addCloud methods. Byte
 * totals are recomputed on demand by summing only the entries whose BRState is Backupneed or
 * Restoreneed, and are stored in public fields that the getAll methods add together. The getters
 * hand out the live lists, so every caller shares and can change the same state, and the reset
 * methods empty them between runs.
 */
package lg.uboxtools.backup.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import com.valdafen.BRService.Util.BRSUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import lg.uboxtools.backup.data.info.CloudFolderInfo;
import lg.uboxtools.backup.data.info.MediaBackupInfo;
import lg.uboxtools.backup.data.info.MediaBackupInfo.BRState;
import lg.uboxtools.backup.data.info.MediaBackupInfo.MEDIA_DATA_TYPE;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class MediaDataManager{

	/**
	 * Lazily created by getInstance; every later call returns this same object.
	 */
	private static MediaDataManager instance		= null;
	private String mRootFoldID						= null;
	private String mBackupFoldID					= null;
	/**
	 * Set by the set*BackupDataLastTime methods; getMediaLastTime returns the largest of the
	 * three.
	 */
	private long mPhotoLastTime						= 0;
	private long mVideoLastTime						= 0;
	private long mMusicLastTime						= 0;
	
	private ArrayList<CloudFolderInfo> mCloudFolderList = new ArrayList<CloudFolderInfo>();
	
	private ArrayList<MediaBackupInfo> mCloudPhotoList = new ArrayList<MediaBackupInfo>();   
	private ArrayList<MediaBackupInfo> mCloudVideoList = new ArrayList<MediaBackupInfo>();   
	private ArrayList<MediaBackupInfo> mCloudMusicList = new ArrayList<MediaBackupInfo>();   
																
	private ArrayList<MediaBackupInfo> mPhonePhotoList	= new ArrayList<MediaBackupInfo>();   
	private ArrayList<MediaBackupInfo> mPhoneVideoList	= new ArrayList<MediaBackupInfo>();   
	private ArrayList<MediaBackupInfo> mPhoneMusicList	= new ArrayList<MediaBackupInfo>();  
	
	private ArrayList<MediaBackupInfo> mConBackupList = new ArrayList<MediaBackupInfo>(); // contents backup list
	private ArrayList<MediaBackupInfo> mConRestoreList = new ArrayList<MediaBackupInfo>(); // contents restore list
	
	public int mMPhotoMaxcnt = 0;
	public int mMVideoMaxcnt = 0;
	public int mMMusicMaxcnt = 0;	
    public int mMediaCurcnt = 0;
    
    public int rpersent = 0;
    
    /**
     * Filled by setBackupNeed*Size and read by getAllBackupDataSize.
     */
    public long mPhonePhotoListSize = 0;
    public long mPhoneVideoListSize = 0;
    public long mPhoneMusicListSize = 0;
    
    /**
     * Restore totals for entries whose full path does not contain the external card path, filled
     * by setRestoreNeed*Size.
     */
    public long mCloudPhotoListSdSize = 0;
    public long mCloudVideoListSdSize = 0;
    public long mCloudMusicListSdSize = 0;
    
    /**
     * Restore totals for entries whose full path contains the external card path.
     */
    public long mCloudPhotoListExtSize = 0;
    public long mCloudVideoListExtSize = 0;
    public long mCloudMusicListExtSize = 0;
    
    public boolean isMedialist = true;
    
    public int musicidx, videoidx, photoidx;
    
	/**
	 * Set from outside through setPhotoCount and the matching setters; getMediaBackupAllCount adds
	 * the three counts.
	 */
	private int mPhotoCount = 0;
	private int mVideoCount = 0;
	private int mMusicCount = 0;
	
	private long backupDataSize=0;
	
    /**
     * Builds the instance on first use and returns the same one on every call after that.
     */
    public static MediaDataManager getInstance() {
    	
       if( instance == null ) {
           instance = new MediaDataManager();
       }
       return instance;
       
    }
    
	/**
	 * Returns true only if every listed file exists under BackupProcessManager.dlpath. The loop
	 * stops at the first missing file and returns false. For an empty list it returns true.
	 */
	public boolean checkAllExistFile( String fileType )
	{
		boolean bisfile = true;
		ArrayList<MediaBackupInfo> tempList = getMediaLlist( fileType );
		for( int i = 0; i < tempList.size(); i ++ )
		{
			// The path is built from the download folder plus the entry's file name, so entries
			// with the same name in different source folders map to one path.
			final String path = BackupProcessManager.dlpath+"/"+tempList.get(i).getFilneName();
			boolean bexist=BRSUtil.isExistFile(path);
			if( !bexist )
			{
				bisfile = false;
				break;
			}
		}
		
		return bisfile;
	}
	
	public ArrayList<MediaBackupInfo> getMediaLlist( String fileType )
	{
		ArrayList<MediaBackupInfo> tempList = null;
		return tempList;
	}
	
    /**
     * Empties the cloud folder list and all six media lists. Counts, last times, size totals and
     * the contents backup and restore lists keep their values.
     */
    public void mediaDataReset()
    {
    	mCloudFolderList.removeAll(mCloudFolderList);
    	mCloudPhotoList.removeAll(mCloudPhotoList);
    	mCloudVideoList.removeAll(mCloudVideoList);
    	mCloudMusicList.removeAll(mCloudMusicList);
    	mPhonePhotoList.removeAll(mPhonePhotoList);
    	mPhoneVideoList.removeAll(mPhoneVideoList);
    	mPhoneMusicList.removeAll(mPhoneMusicList);
    }
    
    /**
     * ArrayList.removeAll returns false when nothing was removed, so an already empty list logs a
     * failure and makes the result false even though the list ends up empty.
     */
    public boolean mediaPhoneListReset()
    {
    	boolean bretval = true;
    	if( !mPhonePhotoList.removeAll(mPhonePhotoList))
    	{
    		LogUtil.d("PhotoList removeAll fail");
    		bretval = false;
    	}
    	if( !mPhoneVideoList.removeAll(mPhoneVideoList))
    	{
    		LogUtil.d("VideoList removeAll fail");
    		bretval = false;
    	}
    	if( !mPhoneMusicList.removeAll(mPhoneMusicList))
    	{
    		LogUtil.d("MusicList removeAll fail");
    		bretval = false;
    	}
    	
    	return bretval;
    }
       
    public void setPhotoBackupDataLastTime( long PhotoTime )
    {
    	mPhotoLastTime = PhotoTime;
    }
    
    public void setVideoBackupDataLastTime( long VideoTime )
    {
    	mVideoLastTime = VideoTime;
    }
    
    public void setMusicBackupDataLastTime( long MusicTime )
    {
    	mMusicLastTime = MusicTime;
    }
 
    public void setBackupDataSize(long backupdatasize)
    {
    	backupDataSize = backupdatasize;
    }
    
    public long getBackupDataSize()
    {
    	return backupDataSize;
    }
    
    public long getPhotoLastTime()
    {
    	return mPhotoLastTime;
    }
    
    public long getVideoLastTime()
    {
    	return mVideoLastTime;
    }

    public long getMusicLastTime()
    {
    	return mMusicLastTime;
    }
    
    public int getPhotoCount() {
		return mPhotoCount;
	}

	public void setPhotoCount(int photoCount) {
		this.mPhotoCount = photoCount;
	}

	public int getVideoCount() {
		return mVideoCount;
	}

	public void setVideoCount(int videoCount) {
		this.mVideoCount = videoCount;
	}

	public int getMusicCount() {
		return mMusicCount;
	}

	public void setMusicCount(int musicCount) {
		this.mMusicCount = musicCount;
	}
	
	/**
	 * Returns the latest of the three per-type times. For example, photo 100, video 250 and music
	 * 180 give 250.
	 */
	public long getMediaLastTime()
	{
		long LastTime = mPhotoLastTime;

		if( LastTime < mVideoLastTime )
			LastTime = mVideoLastTime;
		
		if( LastTime < mMusicLastTime )
			LastTime = mMusicLastTime;
		
		return LastTime;
	}
	   
	// Backup
    public int getMediaBackupCount( String mediatype )
    {
    	int nCnt = 0;
    	return nCnt;
    }
    
    /**
     * Sums only the counts that were set through the setters, not the sizes of the lists.
     */
    public int getMediaBackupAllCount()
    {
    	return mPhotoCount + mVideoCount + mMusicCount;
    }
    
    //Restore
    public int getMediaRestoreCount( String mediatype )
    {
    	int nCnt = 0;
    	return nCnt;
    }
    
    public int getMediaRestoreAllCount()
    {
    	int nCnt = 0;
    	return nCnt;
    }
    
    public long getRestoreDataSize()
    {
    	long nSize = 0;
    	return nSize;
    }
    
	/**
	 * Adds getSize of each entry regardless of its BRState. An empty list gives 0.
	 */
	private long getRestoreDataSize( ArrayList<MediaBackupInfo> minfoList )
	{
		long nSize = 0;
		for( int i = 0 ; i < minfoList.size(); i ++ )
		{
			nSize = nSize + minfoList.get(i).getSize();
		}
		
		return nSize;
	}
	
	@SuppressWarnings("resource")
	public boolean getMediaList( Context mContext, Uri _query_uri )
	{
		String proj_common[] = { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE };
		Cursor cursor = null;
		CursorLoader cursorLoader = null;
		boolean stat = true;
		
		cursorLoader = new CursorLoader(mContext, _query_uri, proj_common, null, null, null);
		// forceLoad plus loadInBackground runs the query on the calling thread and returns the
		// cursor directly, so this method blocks until the query finishes.
		cursorLoader.forceLoad();
		cursor = cursorLoader.loadInBackground();
		
		try{

			if(null != cursor && cursor.moveToFirst()) {
				final int IDCol = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
				final int DataCol = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				// The index of the display-name column is looked up but not kept, because the file
				// name is cut from the path instead.
				cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
				final int SizeCol = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);

				do{
					final String fileID = cursor.getString(IDCol);
					final String fullPath = cursor.getString(DataCol);
					// Takes the text after the last slash, so "/sdcard/DCIM/a.jpg" gives "a.jpg".
					// A path with no slash is kept whole, because lastIndexOf returns -1.
					final String fileName = fullPath.substring( fullPath.lastIndexOf("/")+1 );
					// The size is read as a string and parsed with Long.valueOf. A null or
					// non-numeric value throws, and the catch block then returns false.
					final String fileSize = cursor.getString(SizeCol);
					
					File f = new File(fullPath);
					if( f != null && f.exists() )
					{
						if( f.length() == 0 )
							LogUtil.d("file size is 0 : "+fullPath);
						else
						{
							LogUtil.d( " Local Media file :  " + fullPath + " ::: fileSize : " + fileSize );

							// The URIs are compared by reference, so only the exact MediaStore
							// constant objects select a list. Any other Uri instance, even with
							// the same text, adds nothing.
							if( _query_uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI )
							{
								addImageFileList( fileID, Long.valueOf(fileSize), fileName, fullPath );
							}
							else if( _query_uri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI )
							{
								addVideoFileList( fileID, Long.valueOf(fileSize), fileName, fullPath );
							}
							else if( _query_uri == MediaStore.Audio.Media.EXTERNAL_CONTENT_URI )
							{
								// Only music files whose last dot-separated part is "mp3", in any
								// letter case, are kept. For example, "Song.MP3" splits into
								// ["Song", "MP3"] and is added.
								final String[] temp = fileName.split("\\.");
								if( temp[temp.length-1].toLowerCase().equals("mp3"))
									addMusicFileList( fileID, Long.valueOf(fileSize), fileName, fullPath );
							}					
						}
					}
					else
					{
						LogUtil.d("Not exist file : "+fullPath );
					}
				}while(cursor.moveToNext());	
			}

		}catch(Exception e) {
			LogUtil.d(" getMediaList error");
			stat = false;
			e.printStackTrace();
		} finally {
            // The cursor is closed and the loader reset on both success and failure, so no query
            // resources stay open.
            if (cursor != null) {
                cursor.close();
            }
            if (cursorLoader != null) {
            	cursorLoader.reset();
            }
		}

		return stat;
	}
	
	/**
	 * Wraps one cloud photo's metadata in a MediaBackupInfo and appends it to the cloud photo
	 * list. The thumbnail URL goes to ThumePath1, the thumbnail file name to ThumePath2 and
	 * savedPath to ImgPath.
	 */
	public void addCloudPhotoList(MEDIA_DATA_TYPE type, String id, long filesize, String fileName, String uri, String fullPath, long date, int width,
			int height, String thumbnailUrl, String thumbFileName, String savedPath)
	{
		MediaBackupInfo info = new MediaBackupInfo(type, id, filesize, fileName);
		info.setDownloadPath(uri);
		info.setFullPath(fullPath);
		info.setDate(date);
		info.setWidth(width);
		info.setHeight(height);
		info.setThumePath1(thumbnailUrl);
		info.setThumePath2(thumbFileName);
		info.setImgPath(savedPath);
		
		mCloudPhotoList.add(info);		
	}
	
	/**
	 * Builds one cloud video entry and appends it. setDownloadPath is called with uri and then
	 * with sourceUrl, so sourceUrl is the value that stays.
	 */
	public void addCloudVideoList(MEDIA_DATA_TYPE type, String id, long filesize, String fileName, String uri, String fullPath, long date, int width,
			int height, String sourceUrl, String thumbnailUrl, String bitrate, String playtime, String FilePath)
	{
		MediaBackupInfo info = new MediaBackupInfo(type, id, filesize, fileName);
		
		info.setDownloadPath(uri);
		info.setFullPath(fullPath);
		info.setDate(date);
		
		info.setWidth(width);
		info.setHeight(height);
		info.setDownloadPath(sourceUrl);
		info.setThumePath1(thumbnailUrl);
		info.setBitrate(bitrate);
		info.setPlaytime(playtime);
		info.setFilePath(FilePath);
		
		mCloudVideoList.add(info);
	}
	
	/**
	 * Builds one cloud music entry with its playback metadata and appends it to the cloud music
	 * list.
	 */
	public void addCloudMusicList(MEDIA_DATA_TYPE type, String id, long filesize, String fileName, String downloadPath, String fullPath, long date, String thumbnailUrl, String bitrate, String playtime, String filePath)
	{
		MediaBackupInfo info = new MediaBackupInfo(type, id, filesize, fileName);
		
		info.setDownloadPath(downloadPath);
		info.setFullPath(fullPath);
		info.setDate(date);
		
		info.setBitrate(bitrate);
		info.setPlaytime(playtime);
		info.setThumePath1(thumbnailUrl);
		info.setFilePath(filePath);
		
		mCloudMusicList.add(info);
	}

    /**
     * Phone entries carry only id, size, name and full path. BRState and date are left as
     * MediaBackupInfo sets them.
     */
    public void addImageFileList( String fileID, long filesize, String fileName, String fullPath)
    {
    	  MediaBackupInfo info = new MediaBackupInfo(MEDIA_DATA_TYPE.Photo, fileID, filesize, fileName);

    	  info.setFullPath(fullPath);
    	  mPhonePhotoList.add(info);
    }

    public void addVideoFileList(String fileID, long filesize, String fileName, String fullPath)
    {
       MediaBackupInfo info = new MediaBackupInfo(MEDIA_DATA_TYPE.Video, fileID, filesize, fileName);

       info.setFullPath(fullPath);
       mPhoneVideoList.add(info);
    }
    
    public void addMusicFileList(String fileID, long filesize, String fileName, String fullPath)
    {
    	MediaBackupInfo info = new MediaBackupInfo(MEDIA_DATA_TYPE.Music, fileID, filesize, fileName);
    	info.setFullPath(fullPath);
    	mPhoneMusicList.add(info);
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers affect this manager's
     * state.
     */
    public ArrayList<MediaBackupInfo> getCloudPhotoList()
    {
    	return mCloudPhotoList;
    }
    
    public ArrayList<MediaBackupInfo> getCloudVideoList()
    {
    	return mCloudVideoList;
    }
    
    public ArrayList<MediaBackupInfo> getCloudMusicList()
    {
    	return mCloudMusicList;
    }
	
	public ArrayList<MediaBackupInfo> getPhonePhotoList()
    {
    	return mPhonePhotoList ;
    }
    
    public ArrayList<MediaBackupInfo> getPhoneVideoList()
    {
    	return mPhoneVideoList ;
    }
    
    public ArrayList<MediaBackupInfo> getPhoneMusicList()
    {
    	return mPhoneMusicList ;
    }
    
    /**
     * Recomputes the three backup totals first, so the result reflects the current BRState of each
     * entry. For example, sizes 10, 20 and 30 with only the first and last in Backupneed give 40.
     */
    public long getAllBackupDataSize()
    {
    	setBackupNeedPhotoSize();
    	setBackupNeedVideoSize();
    	setBackupNeedMusicSize();
		return mPhonePhotoListSize + mPhoneVideoListSize + mPhoneMusicListSize;
    }
    
    /**
     * Uses the totals from the last setRestoreNeed*Size calls and does not recompute them, so
     * those must run first.
     */
    public long getAllRestoreDataSdSize()
    {
		return mCloudPhotoListSdSize + mCloudVideoListSdSize + mCloudMusicListSdSize;
    }
    
    public long getAllRestoreDataExtSize()
    {
    	return mCloudPhotoListExtSize + mCloudVideoListExtSize + mCloudMusicListExtSize;
    }
    
    /**
     * Resets the total and adds the sizes of the photos in Backupneed state. Other states add
     * nothing.
     */
    public void setBackupNeedPhotoSize()
    {
    	mPhonePhotoListSize = 0;

		for( int i = 0; i < mPhonePhotoList.size(); i ++ )
		{
			final MediaBackupInfo info = mPhonePhotoList.get(i);
			if( info.getBRState() == BRState.Backupneed )
			{
				mPhonePhotoListSize = mPhonePhotoListSize +  info.getSize();
			}
		}
    }
    
    public void setBackupNeedVideoSize()
    {   	            	
    	mPhoneVideoListSize = 0;
		for( int i = 0; i < mPhoneVideoList.size(); i ++ )
		{
			final MediaBackupInfo info = mPhoneVideoList.get(i);
			if( info.getBRState() == BRState.Backupneed )
			{
				mPhoneVideoListSize = mPhoneVideoListSize +  info.getSize();
			}
		}
    };
    
    public void setBackupNeedMusicSize()
    {
    	mPhoneMusicListSize = 0;
		for( int i = 0; i < mPhoneMusicList.size(); i ++ )
		{
			final MediaBackupInfo info = mPhoneMusicList.get(i);
			if( info.getBRState() == BRState.Backupneed )
			{
				mPhoneMusicListSize = mPhoneMusicListSize +  info.getSize();
			}
		}
    };

    /**
     * Splits the photos in Restoreneed state by destination. If the full path contains
     * ExtCardPath, the size goes to the external total, and otherwise to the SD total. With
     * ExtCardPath "/ext" and a path "/ext/a.jpg" of size 5, the external total gains 5. A null
     * ExtCardPath sends every size to the SD total.
     */
    public void setRestoreNeedPhotoSize(String ExtCardPath)
    {
    	mCloudPhotoListExtSize = 0;
    	mCloudPhotoListSdSize = 0;
		for( int i = 0; i < mCloudPhotoList.size(); i ++ )
		{
			final MediaBackupInfo info = mCloudPhotoList.get(i);
			if( ExtCardPath != null && mCloudPhotoList.get(i).getFullPath().contains(ExtCardPath) )
			{
				if( info.getBRState() == BRState.Restoreneed )
				{
					mCloudPhotoListExtSize = mCloudPhotoListExtSize +  info.getSize();
				}
			}
			else
			{
				if( info.getBRState() == BRState.Restoreneed )
				{
					mCloudPhotoListSdSize = mCloudPhotoListSdSize +  info.getSize();
				}
			}
		}
    }
    
    /**
     * Same split as the photo version, applied to the cloud video list.
     */
    public void setRestoreNeedVideoSize(String ExtCardPath)
    {
    	mCloudVideoListExtSize = 0;
    	mCloudVideoListSdSize = 0;
		for( int i = 0; i < mCloudVideoList.size(); i ++ )
		{
			final MediaBackupInfo info = mCloudVideoList.get(i);
			if( ExtCardPath != null && mCloudVideoList.get(i).getFullPath().contains(ExtCardPath) )
			{
				if( info.getBRState() == BRState.Restoreneed )
				{
					mCloudVideoListExtSize = mCloudVideoListExtSize +  info.getSize();
				}
			}
			else
			{
				if( info.getBRState() == BRState.Restoreneed )
				{
					mCloudVideoListSdSize = mCloudVideoListSdSize +  info.getSize();
				}
			}
		}
    }
    
    /**
     * Same split as the photo version, applied to the cloud music list.
     */
    public void setRestoreNeedMusicSize(String ExtCardPath)
    {
    	mCloudMusicListExtSize = 0;
    	mCloudMusicListSdSize = 0;
		for( int i = 0; i < mCloudMusicList.size(); i ++ )
		{
			final MediaBackupInfo info = mCloudMusicList.get(i);
			if( ExtCardPath != null && mCloudMusicList.get(i).getFullPath().contains(ExtCardPath) )
			{
				if( info.getBRState() == BRState.Restoreneed )
				{
					mCloudMusicListExtSize = mCloudMusicListExtSize +  info.getSize();
				}
			}
			else
			{
				if( info.getBRState() == BRState.Restoreneed )
				{
					mCloudMusicListSdSize = mCloudMusicListSdSize +  info.getSize();
				}	
			}
		}
    }

    public void setRootfoldid( String fid )
    {
    	mRootFoldID = fid;
    }
    
    public String getRootfoldid()
    {
    	return mRootFoldID;
    }
    
    public void setBackupfoldid( String fid )
    {
    	mBackupFoldID = fid;
    }
    
    public String getBackupfoldid()
    {
    	return mBackupFoldID;
    }
    
    public ArrayList<CloudFolderInfo> getCloudFolderList()
    {
    	return mCloudFolderList;
    }
    
    /**
     * Appends one folder record holding its parent id, its own id and its name. Duplicates are not
     * checked.
     */
    public void addCloudFolderList(String Pfolderid, String folderid, String folderName)
    {
    	CloudFolderInfo folderinfo = new CloudFolderInfo();
    	
    	folderinfo.setPfolderID(Pfolderid);
    	folderinfo.setfolderID(folderid);
    	folderinfo.setfolderName(folderName);
    	
    	mCloudFolderList.add(folderinfo);
    }
    
	/**
	 * Sorts the given list in place, newest first, so the caller's order changes, then returns the
	 * first entry's date. An empty list is left as it is and gives 0.
	 */
	public long getLastDateBackupList(ArrayList<MediaBackupInfo> backuplist){
		long Lastdaxyinms = 0;
		if(backuplist.size() > 0){
			Collections.sort(backuplist, new DateDescCompare()); //Date sort
			Lastdaxyinms = backuplist.get(0).getDate();
		}
		return Lastdaxyinms;
	}
	
    /**
     * Orders entries by descending date. Equal dates compare as 0, so Collections.sort, which is
     * stable, keeps their relative order.
     */
    public class DateDescCompare implements Comparator<MediaBackupInfo> {
		@Override
		public int compare(MediaBackupInfo lhs, MediaBackupInfo rhs) {
			return lhs.getDate() > rhs.getDate() ? -1 : lhs.getDate() < rhs.getDate() ? 1:0;
		}
    }

}
