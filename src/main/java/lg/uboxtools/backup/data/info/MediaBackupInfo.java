/*
 * Carries one photo, video or music item for backup and restore. The constructor fixes its media
 * kind, id, size and file name. Dates, dimensions, the paths, bitrate, playtime, a download flag
 * and the backup/restore state are filled in later through setters. Each of those later fields
 * keeps its Java default (null, 0 or false) until set. The inherited data type is always Media,
 * while the photo, video or music kind is read separately through getData.
 */
package lg.uboxtools.backup.data.info;

/*
 * 사진, 비디오, 음악  - 미디어 정보 리스트
 */
public class MediaBackupInfo extends DataInfo {
	// backup & restore state
	public enum BRState {
		none,
		Backupneed, // 서버 백업 필요
		Restoreneed, // 서버 다운로드 필요
		BackupDone, // 백업버튼 동작 성공
		RestoreDone, // 복구버튼 동작 성공
        sizeerror, // 용량에러
        UnknownError, //알수없는 에러
	}
	
	public enum MEDIA_DATA_TYPE {
		Photo,	// 사진
		Video,	// 비디오
		Music	// 음악
	}

	/**
	 * The base class field is private, so this is a separate field: getData returns this media
	 * kind while the inherited getDataType returns Media.
	 */
	private MEDIA_DATA_TYPE dataType;
	private String id;
	private long size;
	private String filneName;
	/**
	 * Zero until setDate is called, because the constructor takes no date.
	 */
	private long date;
	private int width;
	private int height;
	/**
	 * Left null by the constructor, so a read before setBRState returns null, not none.
	 */
	private BRState mBRState; // 미디어별 백업 리스트 자신의 BR 상태

	private String downloadPath;
	private String sourcePath;
	private String imgPath;
	private String thumePath1;
	private String thumePath2;
	private String bitrate;
	private String playtime;
	private String filePath;
	private boolean downdone;
	private String fullPath;
	
	/**
	 * 생성
	 * @param type
	 * @param id
	 * @param size
	 * @param filename
	 */
	public MediaBackupInfo(MEDIA_DATA_TYPE type, String id, long size, String filename) {
		super(DATA_INFO_TYPE.Media);
		
		this.dataType = type;
		this.id = id;
		this.size = size;
		this.filneName = filename;
	}
	

	public MEDIA_DATA_TYPE getData() {
		return this.dataType;
	}
	
	public String getId() {
		return this.id;
	}
	
	public long getSize() {
		return this.size;
	}
	
	public String getFilneName() {
		return this.filneName;
	}
	
	public long getDate() {
		return this.date;
	}

	public void setDate(long date) {
		this.date = date;
	}
	
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getDownloadPath() {
		return downloadPath;
	}


	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}


	public String getSourcePath() {
		return sourcePath;
	}


	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}


	public String getImgPath() {
		return imgPath;
	}


	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}


	public String getThumePath1() {
		return thumePath1;
	}


	public void setThumePath1(String thumePath1) {
		this.thumePath1 = thumePath1;
	}


	public String getThumePath2() {
		return thumePath2;
	}


	public void setThumePath2(String thumePath2) {
		this.thumePath2 = thumePath2;
	}


	public String getBitrate() {
		return bitrate;
	}


	public void setBitrate(String bitrate) {
		this.bitrate = bitrate;
	}


	public String getPlaytime() {
		return playtime;
	}


	public void setPlaytime(String playtime) {
		this.playtime = playtime;
	}


	public String getFilePath() {
		return filePath;
	}


	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * False until setdowndone(true) is called. No other member changes it.
	 */
	public boolean getdowndone() {
		return downdone;
	}

	public void setdowndone(boolean downdone) {
		this.downdone = downdone;
	}
	
	public String getFullPath() {
		return fullPath;
	}
	
	public void setFullPath (String Path) {
		fullPath = Path;
	}
	
	public BRState getBRState() {
		return mBRState;
	}
	
	public void setBRState(BRState state) {
		this.mBRState = state;
	}	
}
