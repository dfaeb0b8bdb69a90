package lg.uboxtools.backup.data.transfer;

/**
 * One queued transfer. Its primary key is made once at construction and is the key
 * DataTransferManager stores it under.
 */
public class DataTransferInfo {
	private String mUri;
	private String mFilePath;
	private String mFileSize;
	private String mFileCount;
	private String mPrimaryKey = null;
	private String mFileId;
	private String mUpddId;

	/**
	 * 생성
	 * @param uri
	 */
	public DataTransferInfo(String uri) {
		// Path, size, count, file id and UPDD stay null until setDataTransferInfo is called.
		this.mUri = uri;
		generatorKey();
	}

	/**
	 * 생성
	 * @param uri
	 * @param filePath
	 * @param fileSize
	 * @param fileCount
	 */
	public DataTransferInfo(String uri, String filePath, String fileSize, String fileCount) {
		this.mUri = uri;
		this.mFilePath = filePath;
		// Size and count are kept as strings and passed on to the server unparsed.
		this.mFileSize = fileSize;
		this.mFileCount = fileCount;
		generatorKey();
	}

    /**
     * 생성
     * @param uri
     * @param fileId
     * @param upddId
     * @param filePath
     * @param fileSize
     * @param fileCount
     */
    public DataTransferInfo(String uri, String fileId, String upddId, String filePath, String fileSize, String fileCount) {
        this.mUri = uri;
        this.mFilePath = filePath;
        this.mFileSize = fileSize;
        this.mFileCount = fileCount;
        this.mFileId = fileId;
        this.mUpddId = upddId;
        generatorKey();
    }

    /**
     * Neither overload changes the uri or the key, so the entry keeps its place in the manager's
     * map.
     */
    public void setDataTransferInfo(String fileId, String upddId, String filePath, String fileSize, String fileCount) {
        this.mFilePath = filePath;
        this.mFileSize = fileSize;
        this.mFileCount = fileCount;
        this.mFileId = fileId;
        this.mUpddId = upddId;
    }

	public void setDataTransferInfo(String filePath, String fileSize, String fileCount) {
		this.mFilePath = filePath;
		this.mFileSize = fileSize;
		this.mFileCount = fileCount;
	}

    public String getFileId() {
        return mFileId;
    }

    public String getUpddId() {
        return mUpddId;
    }

	/**
	 * Backup URI
	 * @return
	 */
	public String getUri() {
		return this.mUri;
	}

	/**
	 * Backup File Path
	 * @return
	 */
	public String getFilePath() {
		return this.mFilePath;
	}

	/**
	 * 파일 사이즈
	 * @return
	 */
	public String getFileSize() {
		return this.mFileSize;
	}

	/**
	 * 데이터 갯수
	 * @return
	 */
	public String getFileCount() {
		return this.mFileCount;
	}

	/**
	 * PrimaryKey 값
	 * @return
	 */
	public String getPrimaryKey() {
		return this.mPrimaryKey;
	}

	/**
	 * 프라이머리 키를 생성한다.
	 */
	private void generatorKey() {
		// The key is the current time in milliseconds, in decimal, followed by the uri. For
		// example, 1234567 and "BRS_CONTACT" give "1234567BRS_CONTACT". Two infos for the same uri
		// made in the same millisecond get equal keys.
		mPrimaryKey = getCurrentDate() + mUri;
	}

	/**
	 * 현재 시각을 반환한다.
	 * @return
	 */
	private String getCurrentDate() {
		long crntTime = System.currentTimeMillis();
		String dateTime = String.format("%d", crntTime);
		return dateTime;
	}
}
