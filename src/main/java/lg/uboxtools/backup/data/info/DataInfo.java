/*
 * Base type for backup entries that records which kind of entry an object is, fixed at
 * construction with no setter. It also holds string codes for backup modes and data kinds.
 */
package lg.uboxtools.backup.data.info;

public class DataInfo {
	// 방향
	public static final String SERVER_BACKUP_MODE_PERIODIC = "20030001";	// 주기
	/**
	 * DataTransferManager sends either this code or the periodic one above as the SVC_DETAIL2
	 * upload parameter.
	 */
	public static final String SERVER_BACKUP_MODE_NOMAL	 = "20030002";	// 일반
	
	// 데이터 종류
	public static final String SERVER_DATA_TYPE_CONTACT = "1005";
	public static final String SERVER_DATA_TYPE_CALL_HISTORY = "1006";
	public static final String SERVER_DATA_TYPE_MESSAGE	 = "1007";
	public static final String SERVER_DATA_TYPE_CALENDAR = "1010";
	public static final String SERVER_DATA_TYPE_WEBBOOKMARK = "1011";
	public static final String SERVER_DATA_TYPE_APP = "1012";
	
	public enum DATA_INFO_TYPE {
		Device,		// 기기
		Media, 		// 미디어 (Photo, Video, Music)
		App			// 앱
	}
	
	private DATA_INFO_TYPE dataType;
	
	public DataInfo(DATA_INFO_TYPE type) {
		this.dataType = type;
	}
	
	public DATA_INFO_TYPE getDataType() {
		return this.dataType;
	}
}
