package lg.uboxtools.backup.data;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import lg.uboxtools.R;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.info.AppBackupInfo;
import lg.uboxtools.backup.dialog.SortDialog.SortType;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class AppDataManager 
{
	/**
	 * Auth type values stored in each AppBackupInfo by getInstalledAppList.
	 */
	public final static int BACKUP_APP_AUTH_TYPE_CTN 	= 1;
	public final static int BACKUP_APP_AUTH_TYPE_GMAIL 	= 2;

	/**
	 * Byte limits applied in getInstalledAppList to the UTF-8 encoding of each field.
	 */
	private final static int APP_NAME_MAX_BYTE 			= 96;
	private final static int APP_PACKAGE_NAME_MAX_BYTE 	= 96;
	private final static int APP_VERSION_CODE_MAX_BYTE 	= 20;
	private final static int APP_VERSION_NAME_MAX_BYTE 	= 28;

	public static final Uri CONTENT_URI = Uri.parse("content://android.lgt.appstore/items");   //유플러스 어플리케이션

	public static final String UPLUS_APP_ROWINDEX     	= "rowIndex";
	public static final String UPLUS_APP_PID_PK       	= "pid";
	public static final String UPLUS_APP_TITLE        	= "appTitle";
	public static final String UPLUS_APP_PACKAGENAME  	= "packageName";
	public static final String UPLUS_APP_VERSION      	= "version";
	public static final String UPLUS_APP_PUBDATE      	= "pubDate";
	public static final String UPLUS_APP_ISDOWN      	= "isDown";

	private static AppDataManager instance = null;
	private Context mContext;

	private List<AppBackupInfo> mAppBackupList = new ArrayList<AppBackupInfo>(); // 백업한 앱 정보
	private List<AppBackupInfo> mAppDeviceList = new ArrayList<AppBackupInfo>(); // 장치에 설치된 앱 정보
	private List<AppBackupInfo> mAppWorkList = new ArrayList<AppBackupInfo>(); // 전체백업용
	private List<UPlusApplicationInfo> mUPlusAppList = new ArrayList<UPlusApplicationInfo>(); //유플러스 앱 리스트
	private List<AppBackupInfo> mAppRestoreList = new ArrayList<AppBackupInfo>(); // 복원할 앱 목록 전송용

	private SortType mAppBackupListSortType = SortType.DateDESC;
	private SortType mAppDeviceListSortType = SortType.DateDESC;

	/**
	 * Reads the provider's app list once. Later changes to that provider are not seen by this
	 * instance.
	 */
	public AppDataManager(Context context)
	{
		mContext = context;
		getUPlusStoreApp(); //유플러스 앱 리스트를 한번만 가져오면 된다.
	}

	/**
	 * The Context from the first call is kept for the instance's lifetime. Contexts passed later
	 * are ignored.
	 */
	public static AppDataManager getInstance(Context context) 
	{
		if (instance == null) {
			instance = new AppDataManager(context);
		}
		return instance;
	}
	
	/**
	 * 백업 리스트 앱에 관련된 데이터 추가
	 * @param app_id 앱아이디
	 * @param app_state 앱존재여부
	 * @param backup_date 백업날자
	 * @param install_date 인스톨 날자
	 * @param app_name 앱 이름
	 * @param package_name 앱 패키지 명
	 * @param version_code  앱 버전 코드
	 * @param version_name 앱 버전 이름
	 * @param file_name 파일 이름
	 * @param file_size 파일 크기
	 * @param auth_type 인증 종류
	 * @param authData 인증 아이디
	 */
	public void addBackupAppData(String app_id, String app_state, long backup_date, long install_date, String app_name, String package_name, int version_code, String version_name, String file_name, long file_size, int auth_type, String authData)
	{
		// Entries for this app's own package are never added to the backup list.
		ApplicationInfo app = mContext.getApplicationInfo();
		if (!app.packageName.equals(package_name)) {
			mAppBackupList.add(new AppBackupInfo(app_id, app_state, backup_date, install_date, app_name, package_name, version_code, version_name, file_name, file_size, auth_type, authData));
		}
	}
	
	/**
	 * 장치 리스트 앱에 관련된 데이터 추가 (복원이나 백업시 zip파일을 받아서 추가 할때)
	 * @param app_id 앱아이디
	 * @param app_state 앱존재여부
	 * @param install_date 인스톨 날자
	 * @param app_name 앱 이름
	 * @param package_name 앱 패키지 명
	 * @param version_code  앱 버전 코드
	 * @param version_name 앱 버전 이름
	 * @param file_name 파일 이름
	 * @param file_size 파일 크기
	 * @param auth_type 인증 종류
	 * @param authData 인증 아이디
	 */
	public void addDeviceAppData(String app_id, String app_state, long install_date, String app_name, String package_name, int version_code, String version_name, String file_name, long file_size, int auth_type, String authData)
	{
		// Device entries carry 0 as their backup date.
		mAppDeviceList.add(new AppBackupInfo(app_id, app_state, 0, install_date, app_name, package_name, version_code, version_name, file_name, file_size, auth_type, authData));
	}
	
	/**
	 * 장치 리스트 앱에 관련된 데이터 추가
	 * @param appBackupInfo AppBackupInfo
	 */
	public void addDeviceAppData(AppBackupInfo appBackupInfo)
	{
		mAppDeviceList.add(appBackupInfo);
	
		// Every single add re-sorts the whole list with the device sort type.
		sortAppListData(mAppDeviceList, mAppDeviceListSortType);
	}

	/**
	 * 작업 리스트 앱에 관련된 데이터 추가
	 * @param appBackupInfo AppBackupInfo
	 * @param sortType SortType	Sort 방법
	 */
	public void addWorkAppData(AppBackupInfo appBackupInfo, SortType sortType)
	{
		mAppWorkList.add(appBackupInfo);
		sortAppListData(mAppWorkList, sortType);
	}
	
	/**
	 * 복원 리스트 앱에 관련된 데이터 추가
	 * @param appBackupInfo AppBackupInfo
	 * @param sortType SortType	Sort 방법
	 */
	public void addRestoreAppData(AppBackupInfo appBackupInfo, SortType sortType)
	{
		mAppRestoreList.add(appBackupInfo);
		sortAppListData(mAppRestoreList, sortType);
	}
	
	/**
	 * Application 제거
	 * @param list, 작업중인 단말기 리스트, 백업된 리스트
	 * @param appBackupInfo 백업 Data
	 */
	public void removeAppData(List<AppBackupInfo> list, AppBackupInfo appBackupInfo)
	{
		list.remove(appBackupInfo);
	}
	
	/**
	 * 리스트의 모든 Application 제거
	 * @param list 비울 리스트
	 */
	public void removeAllAppData(List<AppBackupInfo> list)
	{
		// Removing a list's elements from itself leaves it empty.
		list.removeAll(list);
	}
	
	/**
	 * mAppBackupList에서 작업 체크된 Application 제거
	 * @return 남아 있는 앱 개수
	 */
	public int removeBackupAppData()
	{
		int backup_getdata_cnt = 0;
		// Walks from the end so that removing the current entry never shifts an index still to be
		// visited. Unchecked entries are kept and counted, so the result is the number of entries
		// left in the list.
		for(int i = mAppBackupList.size() - 1 ; i >= 0 ; i--){
			AppBackupInfo appBackupInfo = (AppBackupInfo)mAppBackupList.get(i);

			if (!appBackupInfo.isWork()) {
				backup_getdata_cnt++;
				continue;
			}

			mAppBackupList.remove(appBackupInfo);
		}
		sortAppListData(mAppBackupList, mAppBackupListSortType);

		return backup_getdata_cnt;
	}
	
	/**
	 * 작업 체크된 경우 mAppBackupList에서 Application 제거
	 * @param appBackupInfo 백업 Data
	 */
	public int removeBackupAppData(AppBackupInfo appBackupInfo)
	{
		int backup_getdata_cnt = 0;
			
		// Unchecked entries stay in the list, but the list is re-sorted either way.
		if (appBackupInfo.isWork()) {
			//등록된 백업 리스트에서 삭제
			mAppBackupList.remove(appBackupInfo);
		}

		//데이터 sort함.
		sortAppListData(mAppBackupList, mAppBackupListSortType);

		return backup_getdata_cnt;
	}

	public List<AppBackupInfo> getInstalledAppList(int isSystem)
	{
		// The list is cleared and refilled in place. The returned reference is the same field
		// instance, so earlier holders of it see the new contents.
		mAppDeviceList.removeAll(mAppDeviceList);
		PackageInfo packageInfo = null;
		PackageManager pacmanager = mContext.getPackageManager();
		 
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		// Only packages with a launcher activity are listed. A package with several launcher
		// activities is handled only once.
		List<ResolveInfo> pkglist = mContext.getPackageManager().queryIntentActivities(mainIntent, 0);
		HashSet<String> seenPackages = new HashSet<String>();
		int pkglistSize = (pkglist == null) ? 0 : pkglist.size();

		String authData = getAuthData(0);

		for (int i = 0; i < pkglistSize; i++) {
			try {
				ResolveInfo info = (ResolveInfo) pkglist.get(i);
				if (!seenPackages.add(info.activityInfo.packageName)) {
					continue;
				}
				packageInfo = pacmanager.getPackageInfo(info.activityInfo.packageName, 0);

				// 0 leaves out system apps, 1 keeps them, and this app is excluded in both cases.
				// Any other value returns an empty list.
				if(isSystem == 0){	
					//시스템 app이 아니고 현재앱이 아니면
					if (!isSystemPackage(packageInfo) && !isMyPackage(packageInfo)) {
						// lastUpdateTime is passed through as the install_date argument of
						// addDeviceAppData.
						long app_state = packageInfo.lastUpdateTime;
						String name = packageInfo.applicationInfo.loadLabel(mContext.getPackageManager()).toString();
						String package_name = packageInfo.packageName;
						int version_code = packageInfo.versionCode;
						String version_name = packageInfo.versionName;
						String file_name = packageInfo.applicationInfo.sourceDir;
						long file_size = Utils.getFileSize(file_name);
						int auth_type = isUPlusStoreApp(package_name);
	
						try {
							// Each field is capped by the UTF-8 length of its encoded bytes. For
							// example, a 100-byte label keeps at most its first 96 bytes, ending on a
							// whole character. The version name cap is 28 bytes.
							if (name != null && (name.getBytes("UTF-8").length) > APP_NAME_MAX_BYTE) {
								name = cutUtf8(name.getBytes("UTF-8"), APP_NAME_MAX_BYTE);
							}
							if (package_name != null && (package_name.getBytes("UTF-8").length) > APP_PACKAGE_NAME_MAX_BYTE) {
								package_name = new String(package_name.getBytes("UTF-8"), 0, APP_PACKAGE_NAME_MAX_BYTE);
							}
							if (version_name != null && (version_name.getBytes("UTF-8").length) > APP_VERSION_NAME_MAX_BYTE) {
								version_name = cutUtf8(version_name.getBytes("UTF-8"), APP_VERSION_NAME_MAX_BYTE);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						
						//파일 경로가 mnt/asec인것은 예외처리
						if(!file_name.contains("mnt/asec") && !package_name.equals("com.lge.media.lgpocketphoto")) {
							addDeviceAppData(null, null, app_state, name, package_name, version_code, version_name, file_name, file_size, auth_type, authData);
						}
					}
				}else if(isSystem == 1){
					if (!isMyPackage(packageInfo)) {
						long app_state = packageInfo.lastUpdateTime;
						String name = packageInfo.applicationInfo.loadLabel(mContext.getPackageManager()).toString();
						String package_name = packageInfo.packageName;
						int version_code = packageInfo.versionCode;
						String version_name = packageInfo.versionName;
						String file_name = packageInfo.applicationInfo.sourceDir;
						long file_size = Utils.getFileSize(file_name);
						int auth_type = isUPlusStoreApp(package_name);

						try {
							if (name != null && (name.getBytes("UTF-8").length) > APP_NAME_MAX_BYTE) {
								name = cutUtf8(name.getBytes("UTF-8"), APP_NAME_MAX_BYTE);
							}
							if (package_name != null && (package_name.getBytes("UTF-8").length) > APP_PACKAGE_NAME_MAX_BYTE) {
								package_name = new String(package_name.getBytes("UTF-8"), 0, APP_PACKAGE_NAME_MAX_BYTE);
							}
							if (version_name != null && (version_name.getBytes("UTF-8").length) > APP_VERSION_NAME_MAX_BYTE) {
								version_name = cutUtf8(version_name.getBytes("UTF-8"), APP_VERSION_NAME_MAX_BYTE);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						
						//파일 경로가 mnt/asec인것은 예외처리
						if(!file_name.contains("mnt/asec") && !package_name.equals("com.lge.media.lgpocketphoto")) {
							addDeviceAppData(null, null, app_state, name, package_name, version_code, version_name, file_name, file_size, auth_type, authData);
						}
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		sortDeviceAppListData(mAppDeviceListSortType);

		LogUtil.e("######## mAppDeviceList : " + mAppDeviceList.size());
		return mAppDeviceList;
	}
	
	private static String cutUtf8(byte[] bytes, int maxBytes) throws UnsupportedEncodingException
	{
		int end = maxBytes;
		while (end > 0 && (bytes[end] & 0xC0) == 0x80) {
			end--;
		}
		return new String(bytes, 0, end, "UTF-8");
	}

	public List<AppBackupInfo> getAppBackupList()
	{
		return mAppBackupList;
	}

	public List<AppBackupInfo> getAppRestoreList()
	{
		return mAppRestoreList;
	}

	public void removeAppBackupList()
	{
		mAppBackupList.clear();
	}

	public List<AppBackupInfo> getAppDeviceList()
	{
		return mAppDeviceList;
	}

	public List<AppBackupInfo> getAppWorkList()
	{
		return mAppWorkList;
	}

	public SortType getAppBackupListSortType()
	{
		return mAppBackupListSortType;
	}

	public SortType getAppDeviceListSortType()
	{
		return mAppDeviceListSortType;
	}
	
	/**
	 * 백업할 App List( 전체 )
	 * @param _mAppDeviceList mAppDeviceList
	 */
	public void setAllWork(List<AppBackupInfo> _mAppDeviceList)
	{
		mAppWorkList.removeAll(mAppWorkList);

	    for(int i = 0; i < _mAppDeviceList.size(); i++){
	    	// Entries already flagged as backup apps are skipped. The others are the same objects
	    	// as in the device list, so their work flag and status change there too.
	    	if(!_mAppDeviceList.get(i).getIsBackupApp()){
		    	_mAppDeviceList.get(i).setWork(true);
		    	_mAppDeviceList.get(i).setStatus(AppBackupInfo.APP_PROCESS_STATUS.wait);
		    	mAppWorkList.add(_mAppDeviceList.get(i));
	    	}
	    }
	}

	/**
	 * 백업된 App List 모든 앱 체크하기
	 * @param isAllCheck 체크 여부
	 */
	public int allCheckBackupApp(boolean isAllCheck)
	{
		for(int i = 0 ; i < mAppBackupList.size() ; i++){
			AppBackupInfo appBackupInfo = (AppBackupInfo)mAppBackupList.get(i);
			appBackupInfo.setWork(isAllCheck);
			// The status follows the check state: work when checked, none when unchecked.
			if (isAllCheck) {
				appBackupInfo.setStatus(AppBackupInfo.APP_PROCESS_STATUS.work);
			}else {
				appBackupInfo.setStatus(AppBackupInfo.APP_PROCESS_STATUS.none);
			}
		}

		// Returns how many entries are now checked.
		return isAllCheck ?  mAppBackupList.size() : 0;
	}

	/**
	 * 단말에 설치된  App List 모든 앱 체크하기
	 * @param isAllCheck 체크 여부
	 */
	public int allCheckDeviceApp(boolean isAllCheck)
	{
		for(int i = 0 ; i < mAppDeviceList.size() ; i++){
			AppBackupInfo appBackupInfo = (AppBackupInfo)mAppDeviceList.get(i);
			appBackupInfo.setWork(isAllCheck);
			if (isAllCheck) {
				appBackupInfo.setStatus(AppBackupInfo.APP_PROCESS_STATUS.work);
			}else {
				appBackupInfo.setStatus(AppBackupInfo.APP_PROCESS_STATUS.none);
			}
		}
		return isAllCheck ?  mAppDeviceList.size() : 0;
	}
	
	/**
	 * 복원할 Application List 모든 앱 체크하기
	 * @param isAllCheck 체크 여부
	 */
	public int allCheckRestoreApp(boolean isAllCheck)
	{
		// Only the work flag changes here, and statuses stay untouched.
		for(int i = 0 ; i < mAppRestoreList.size() ; i++){
			AppBackupInfo appBackupInfo = (AppBackupInfo)mAppRestoreList.get(i);
			appBackupInfo.setWork(isAllCheck);
		}
		return isAllCheck ?  mAppRestoreList.size() : 0;
	}

	/**
	 * 백업된 App List(전체)
	 * @return true : 전체 차억 표현하기 , false : 체크 해제 시키기
	 */
	public boolean isAllCheckBackupApp()
	{
		boolean bAllCheck = true;

		// An empty list returns true.
		for(int i=mAppBackupList.size()-1; i>=0; i--) {
			AppBackupInfo appBackupInfo = (AppBackupInfo)mAppBackupList.get(i);

			if (!appBackupInfo.isWork()) {
				bAllCheck = false;
				break;
			}
		}
		
		return bAllCheck;
	}

	/**
	 * 단말기 App List(전체)
	 * @return true : 전체 표시하기, false : 체크해제 시키기
	 */
	public boolean isAllCheckDeviceApp()
	{
		boolean bAllCheck = true;

		for(int i=mAppDeviceList.size()-1; i>=0; i--) {
			AppBackupInfo appBackupInfo = (AppBackupInfo)mAppDeviceList.get(i);

			if (!appBackupInfo.isWork()) {
				bAllCheck = false;
				break;
			}
		}
		
		return bAllCheck;
	}

	public long getAllSizeBackupList()
	{
		long size = 0;
		for(int i = 0 ; i < mAppBackupList.size() ; i++){
			AppBackupInfo appBackupInfo = (AppBackupInfo)mAppBackupList.get(i);
			size += appBackupInfo.getFileSize();
		}
		return size;
	}

    /**
     * BackupAppList 마지막 백업 날짜 return
     * @return getLastDate
     */
	public long getLastDateBackupList()
	{
		if (mAppBackupList.size() > 0) {
			// Picks the entry with the newest date without reordering mAppBackupList.
			AppBackupInfo appBackupInfo = (AppBackupInfo)mAppBackupList.get(getLastBackupDate(mAppBackupList));
			return appBackupInfo.getDate();
		}
		return (long) 0;
	}

	/**
	 * Counts the non-cancelled entries that come before the first checked one, never counting the
	 * last index. Example: unchecked wait, unchecked cancel, checked work gives 1. If nothing is
	 * checked, the result is at most size minus one.
	 */
	public int getAppWorkPos()
	{
		int appPos = 0;

		for(int i = 0 ; i < mAppWorkList.size() ; i++){
			AppBackupInfo appBackupInfo = (AppBackupInfo)mAppWorkList.get(i);

			if(appBackupInfo.isWork()) {
				break;
			}

			if(appBackupInfo.getStatus() != AppBackupInfo.APP_PROCESS_STATUS.cancel){
				if(i!=mAppWorkList.size()-1){
					appPos++; //cancel이 아니구 마지막항목이 아니면 포지션은 증가 
				}
			}
		}

		return appPos;
	}

	public int getAppWorkTotalCount()
	{
		int appWorkTotalCount = 0;

		for(int i = 0 ; i < mAppWorkList.size() ; i++){
			AppBackupInfo appBackupInfo = (AppBackupInfo)mAppWorkList.get(i);

			if(appBackupInfo.getStatus() != AppBackupInfo.APP_PROCESS_STATUS.cancel){//cancel아닌거 총 개수 
				appWorkTotalCount++; 
			}
		}

		return appWorkTotalCount;
	}

	public int getAppWorkCount()
	{
		int appCount = 0;

		for (int i=0; i<mAppWorkList.size(); i++) {
			AppBackupInfo appBackupInfo = (AppBackupInfo)mAppWorkList.get(i);

			if (appBackupInfo.isWork())
				appCount++;
		}
		return appCount;
	}

	/**
	 * BackupAppList size return
	 * @return backupData 리턴
	 */
	public long getBackupDataSize()
	{
		long backupData = 0;

		for(int i = 0 ; i < mAppBackupList.size() ; i++){
			AppBackupInfo appBackupInfo = (AppBackupInfo)mAppBackupList.get(i);
			backupData += appBackupInfo.getFileSize();
		}
		return backupData;
	}

	/**
	 * DeviceAppList size return
	 * @return installData 리턴
	 */
	public long getInstalledAppSize()
	{
		long installData = 0;

		for(int i = 0 ; i < mAppDeviceList.size() ; i++){
			AppBackupInfo appBackupInfo = (AppBackupInfo)mAppDeviceList.get(i);
			installData += appBackupInfo.getFileSize();
		}
		
		return installData;
	}
	
	/**
	 * Returns the index of the earliest entry holding the largest date, because the strict
	 * comparison keeps the first one on a tie. An empty list gives 0.
	 */
	public int getLastBackupDate(List<AppBackupInfo> list)
	{
		int pos = 0;
		
		if (list.size() > 0) {
			long maxDate = list.get(0).getDate();

			for (int i=1; i<list.size(); i++) {
				if (maxDate < list.get(i).getDate()) {
					maxDate = list.get(i).getDate();
					pos = i;
				}
			}
		}
		 
		return pos;
	}

	/**
	 * 매개변수 package name에 대한 BackupAppList의 date를 리턴
	 * @param pkgName package name
	 * @return date of backup
	 */
	public String getBackupAppDate(String pkgName)
	{
		// The first entry with a matching package name wins. If none matches, a display string is
		// returned instead of a date.
		for(int i = 0 ; i < mAppBackupList.size() ; i++){
			AppBackupInfo appBackupInfo = (AppBackupInfo)mAppBackupList.get(i);
			if(pkgName.equals(appBackupInfo.getPackageName())){
				return Utils.getDateFormat(appBackupInfo.getDate());
			}
		}
		return mContext.getString(R.string.backup_default_none_backup);
	}

	public long getAllSizeWorkingApp()
	{
		long size = 0;

		for(int i=0; i<mAppWorkList.size(); i++) {
			size += mAppWorkList.get(i).getFileSize();
		}

		return size;
	}

	public long getAllSizeRestoreApp()
	{
		long size = 0;

		for(int i=0; i<mAppRestoreList.size(); i++) {
			size += mAppRestoreList.get(i).getFileSize();
		}
		
		return size;
	}
	
	/**
	 * Backup AppList Sort
	 * @param sortType
	 */
	public void sortBackupAppListData(SortType sortType)
	{
		mAppBackupListSortType = sortType;
		
		sortAppListData(mAppBackupList, sortType);
	}
	
	/**
	 * 백업된 디바이스 Sort
	 * @param sortType
	 */
	public void sortBackupAppWorkingListData(SortType sortType)
	{
		// This sets the backup list's sort type, although it sorts the work list.
		mAppBackupListSortType = sortType;
		
		sortAppListData(mAppWorkList, sortType);
	}
	
	/**
	 * Device Sort
	 * @param sortType
	 */
	public void sortDeviceAppListData(SortType sortType)
	{
		mAppDeviceListSortType = sortType;
		
		sortAppListData(mAppDeviceList, sortType);
	}
	
	/**
	 * 백업된 복원 App Sort
	 * @param sortType
	 */
	public void sortBackupAppRestoreListData(SortType sortType)
	{
		// This sets the backup list's sort type, although it sorts the restore list.
		mAppBackupListSortType = sortType;

		sortAppListData(mAppRestoreList, sortType);
	}
	
	/**
	 * Sort Data
	 * @param applist List
	 * @param sortType Sort Type
	 */
	private void sortAppListData(List<AppBackupInfo> applist, SortType sortType)
	{
		// Any sort type not listed here leaves the list in its current order.
		if (sortType.equals(SortType.INSTALLDATEDESC)) {
			Collections.sort(applist, new InstallDateDescCompare());
		} else if (sortType.equals(SortType.DateDESC)) {
			Collections.sort(applist, new DateDescCompare());
		} else if (sortType.equals(SortType.SizeASC)) {
			Collections.sort(applist, new SizeAscCompare());
		} else if (sortType.equals(SortType.SizeDESC)) {
			Collections.sort(applist, new SizeDescCompare());
		} else if (sortType.equals(SortType.NameASC)) {
			Collections.sort(applist, new NameAscCompare());
		} else if (sortType.equals(SortType.NameDESC)) {
			Collections.sort(applist, new NameDescCompare());
		}
	}

	public class InstallDateDescCompare implements Comparator<AppBackupInfo>
	{
		@Override
		public int compare(AppBackupInfo o1, AppBackupInfo o2)
		{
			// Uses explicit comparisons rather than subtraction, so large long values cannot
			// overflow into the wrong sign. Equal dates return 0 and keep their relative order in
			// the stable sort.
			return o1.getinstallDate() > o2.getinstallDate() ? -1 : o1.getinstallDate() < o2.getinstallDate() ? 1:0;
		}
	}

	public class DateDescCompare implements Comparator<AppBackupInfo>
	{
		@Override
		public int compare(AppBackupInfo o1, AppBackupInfo o2)
		{
			return o1.getDate() > o2.getDate() ? -1 : o1.getDate() < o2.getDate() ? 1:0;
		}
	}

	public class SizeAscCompare implements Comparator<AppBackupInfo>
	{
		@Override
		public int compare(AppBackupInfo o1, AppBackupInfo o2)
		{
			return o1.getFileSize() > o2.getFileSize() ? 1 : o1.getFileSize() < o2.getFileSize() ? -1:0;
		}
	}

	public class SizeDescCompare implements Comparator<AppBackupInfo>
	{
		@Override
		public int compare(AppBackupInfo o1, AppBackupInfo o2)
		{
			return o1.getFileSize() > o2.getFileSize() ? -1 : o1.getFileSize() < o2.getFileSize() ? 1:0;
		}
	}

	public class NameAscCompare implements Comparator<AppBackupInfo>
	{
		@Override
		public int compare(AppBackupInfo o1, AppBackupInfo o2)
		{
			// Lowercasing makes the order ignore case. A null name throws.
			String name1 = o1.getName().toLowerCase();
			String name2 = o2.getName().toLowerCase();

			return name1.compareTo(name2);
		}
	}

	public class NameDescCompare implements Comparator<AppBackupInfo>
	{
		@Override
		public int compare(AppBackupInfo o1, AppBackupInfo o2)
		{
			String name1 = o1.getName().toLowerCase();
			String name2 = o2.getName().toLowerCase();

			return name2.compareTo(name1);
		}
	}

	private  boolean isSystemPackage(PackageInfo pkgInfo)
	{
		// True when FLAG_SYSTEM is set in the application flags.
		return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ? true:false;
	}

	@SuppressWarnings("unused")
	private boolean isBackupPackage(PackageInfo pkgInfo)
	{
		boolean isBackup = false;

		for(int i = 0 ; i < mAppBackupList.size() ; i++){
			AppBackupInfo appBackupInfo = (AppBackupInfo)mAppBackupList.get(i);
			if(pkgInfo.packageName.equals(appBackupInfo.getPackageName())){
				if(pkgInfo.versionName.compareTo(appBackupInfo.getVersionName()) <= 0){
					isBackup = true;
				}
				break;
			}
		}

		return isBackup;
	}
	
	private boolean isMyPackage(PackageInfo pkgInfo)
	{
		ApplicationInfo app = mContext.getApplicationInfo();
		// Compares by package name only.
		return pkgInfo.packageName.equals(app.packageName) ? true : false;
	} 

	public class UPlusApplicationInfo
	{
		public String rowIndex;
		public String pid;
		public String appTitle;
		public String packageName;
		public String version ;
		public String pubDate;
		public String isDown;
	}

	/**
	 * Linear scan over the provider list. A package found there gets BACKUP_APP_AUTH_TYPE_CTN, and
	 * everything else, including an empty list, gets BACKUP_APP_AUTH_TYPE_GMAIL. A null pkgName
	 * throws once the list is non-empty.
	 */
	public int isUPlusStoreApp ( String pkgName )
	{
		if ( !mUPlusAppList.isEmpty() ) {
	    	for (int i=0; i<mUPlusAppList.size(); i++) {
				if ( pkgName.equals( mUPlusAppList.get(i).packageName ) ) {
		    		return BACKUP_APP_AUTH_TYPE_CTN;
				}
			}
		}
		return BACKUP_APP_AUTH_TYPE_GMAIL;
	}
	
	private String getAuthData(int authType)
	{
		BackupSettingManager settingManager = BackupSettingManager.getInstance(mContext);
		return settingManager.getGoogleAccountString();
	}

	public void getUPlusStoreApp()
	{
		ContentResolver cr = mContext.getContentResolver();
		// The query returns null when no provider answers, and the loop guard then leaves the list
		// empty. getColumnIndexOrThrow throws IllegalArgumentException if any listed column is
		// missing.
		Cursor c = cr.query(CONTENT_URI, null, null, null, null);

		while( c != null && c.moveToNext() )  //DB에서 가져온 정보를 컬럼별로 읽음.
		{
			UPlusApplicationInfo info = new UPlusApplicationInfo();
			info.rowIndex  = c.getString( c.getColumnIndexOrThrow( UPLUS_APP_ROWINDEX ) );
			info.pid  = c.getString( c.getColumnIndexOrThrow( UPLUS_APP_PID_PK ) );
			info.appTitle  = c.getString( c.getColumnIndexOrThrow( UPLUS_APP_TITLE ) );
			info.packageName  = c.getString( c.getColumnIndexOrThrow( UPLUS_APP_PACKAGENAME ) );
			info.version  = c.getString( c.getColumnIndexOrThrow( UPLUS_APP_VERSION ) );
			info.pubDate  = c.getString( c.getColumnIndexOrThrow( UPLUS_APP_PUBDATE ) );
			info.isDown = c.getString( c.getColumnIndexOrThrow( UPLUS_APP_ISDOWN ) );
			mUPlusAppList.add( info );
		}
		if (c != null) {
			c.close();
		}
	}
}
