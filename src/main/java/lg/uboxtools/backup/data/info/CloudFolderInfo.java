package lg.uboxtools.backup.data.info;

/**
 * Holder for one cloud folder. Every field stays null until its setter is called.
 */
public class CloudFolderInfo {
	private String foldID;
	private String foldName;
	private String parentID;
	
	/**
	 * Get Parent ID.
	 * @return
	 */
	public String getPfolderID() {
		return parentID;
	}
	
	public String getfolderID() {
		return foldID;
	}
	
	public String getfolderName() {
		return foldName;
	}
	
	/**
	 * Set Parent ID.
	 * @param id
	 */
	public void setPfolderID(String id) {
		parentID = id;
	}
	
	/**
	 * Set Folder ID
	 * @param id
	 */
	public void setfolderID(String id) {
		foldID = id;
	}
	
	/**
	 * Set Folder Name.
	 * @param name
	 */
	public void setfolderName(String name) {
		foldName = name;
	}
}
