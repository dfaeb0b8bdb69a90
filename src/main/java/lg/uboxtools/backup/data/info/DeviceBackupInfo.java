/*
 * Describes one device backup file: its file and UPDD identifiers, backup mode, backup time, model
 * name, file name, size and data count, tagged as a Device entry. After construction only the two
 * identifiers and the remove flag can change.
 */
package lg.uboxtools.backup.data.info;

public class DeviceBackupInfo extends DataInfo {
	private String fileID;
	private String UPDD;
	
	private String backupMode;
	private long date;
	private String modelName; // GT-I9192
	private String fileName;
	private long fileSize;
	/**
	 * Count of records in the backup file, stored as given with no range check.
	 */
	private int dataCount;
	
	/**
	 * Marks the entry for removal. It starts false and changes only through setRemove.
	 */
	private boolean remove;
	
	/**
	 * 생성
	 * @param fileID
	 * @param UPDD
	 * @param backupMode
	 * @param date
	 * @param modelName
	 * @param fileName
	 * @param fileSize
	 * @param dataCount
	 */
	public DeviceBackupInfo(String fileID, String UPDD, String backupMode, long date, String modelName, String fileName, long fileSize, int dataCount) {
		super(DATA_INFO_TYPE.Device);
		this.fileID = fileID;
		this.UPDD = UPDD;
		
		this.backupMode = backupMode;
		this.date = date;
		this.modelName = modelName;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.dataCount = dataCount;
		
		remove = false;
	}
	
	public void setFileID(String fileID) {
		this.fileID = fileID;
	}
	
	public void setUPDD(String UPDD) {
		this.UPDD = UPDD;
	}

	public String getFileID() {
		return fileID;
	}
	
	public String getUPDD() {
		return UPDD;
	}
	
	public String getBackupMode() {
		return this.backupMode;
	}
	
	/**
	 * 백업 시간 반환
	 * @return
	 */
	public long getDate() {
		return this.date;
	}
	
	public String getModelName() {
		return this.modelName;
	}

	public String getFileName() {
		return fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public int getDataCount() {
		return dataCount;
	}

	public boolean isRemove() {
		return remove;
	}

	public void setRemove(boolean remove) {
		this.remove = remove;
	}
}
