/*
 * Holds the server and local details of one backed-up app: file and UPDD identifiers, backup and
 * install times, package name and version, file size and auth data, plus two work flags and a
 * processing status. The DataInfo constructor tags the object as an App entry, so getDataType
 * always returns App for it. Most fields are fixed at construction. Only the identifiers, the
 * backup time, the two flags and the status have setters.
 */
package lg.uboxtools.backup.data.info;

public class AppBackupInfo extends DataInfo {
	private String mFileID;
	private String mUPDD;
	
	/**
	 * Statuses are plain values with no enforced transitions. setStatus accepts any of them in any
	 * order.
	 */
	public enum APP_PROCESS_STATUS {
		none,								// 작업 전
		wait,								// 작업 대기
		work,								// 작업 중
		complete,							// 다운로드 완료
		install,							// 설치 완료
		cancel,								// 사용자 취소
		
		error_network,
		error_filenotfound,
		error_account,
		error_install,
		error_uplus_account,
		
		cancel_google_install,				// 구글 계정으로 설치 중 설치 중단
	}
	
	/**
	 * Backup time. Both getBackupDate and getDate return it, and setDate overwrites it, so the two
	 * getters always agree.
	 */
	private long mBackupDate;
    /**
     * Install time, read only through getinstallDate and never changed after construction.
     */
    private long mDate;
	private String mName;
	private String mFileName;
	private String mPackageName;
	private int mVersionCode;
	private String mVersionName;

    private long mFileSize;
    private int mAuthType;
    private String mAuthData;

    private boolean isWork;
    private boolean isBackupApp;
	private APP_PROCESS_STATUS mStatus;
	
	public AppBackupInfo(String fileID, String UPDD, long back_time, long install_time, String name, String packageName, int versionCode, String version, String filename, long fileSize, int auth, String authData) {
		super(DATA_INFO_TYPE.App);
		mFileID = fileID;
		mUPDD = UPDD;
		mBackupDate = back_time;
        mDate = install_time;
		mName = name;
		mPackageName = packageName;
		mVersionCode = versionCode;
		mVersionName = version;
		
		mFileName = filename;
		mFileSize = fileSize;
		
		mAuthType = auth;
		mAuthData = authData;

        isWork = false;
        isBackupApp = false;
		// A new entry starts at wait, not none, so it reads as queued until setStatus moves it.
		mStatus = APP_PROCESS_STATUS.wait;
	}
	
	public void setFileID(String fileID) {
		mFileID = fileID;
	}

    public void setUPDD(String UPDD) {
        mUPDD = UPDD;
    }

	public String getFileID() {
		return mFileID;
	}

    public String getUPDD() {
        return mUPDD;
    }
	
	public long getBackupDate() {
		return mBackupDate;
	}
	
	public long getDate() {
		return mBackupDate;
	}
	
	public long getinstallDate() {
		return mDate;
	}
	
	public String getName() {
		return mName;
	}
	
	public String getFileName() {
		return mFileName;
	}
	
	public String getPackageName() {
		return mPackageName;
	}
	
	public int getVersionCode() {
		return mVersionCode;
	}
	
	public String getVersionName() {
		return mVersionName;
	}
	
	public long getFileSize() {
		return mFileSize;
	}
	
	public int getAuthType() {
		return mAuthType;
	}
	
	public String getAuthData() {
		return mAuthData;
	}

	public boolean isWork() {
		return isWork;
	}

	public void setWork(boolean isWork) {
		this.isWork = isWork;
	}

    public void setIsBackupApp(boolean isBackupApp) {
        this.isBackupApp = isBackupApp;
    }

	public void setDate(long date) {
		mBackupDate = date;
	}
	
	public boolean getIsBackupApp() {
		return isBackupApp;
	}

	public APP_PROCESS_STATUS getStatus() {
		return mStatus;
	}

	public void setStatus(APP_PROCESS_STATUS status) {
		this.mStatus = status;
	}
}
