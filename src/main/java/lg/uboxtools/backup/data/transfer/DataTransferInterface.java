package lg.uboxtools.backup.data.transfer;

/**
 * The return value of onComplete decides whether onAllComplete may fire once the queue is empty.
 * The code is -1 when the server gave none.
 */
public interface DataTransferInterface {
	/**
	 * Progress
	 * @param key
	 * @param dataUri
	 * @param pos
	 */
	public void onProgress(String key, String dataUri, int pos);

	/**
	 * Work Complete
	 * @param key
	 * @param dataUri
	 * @param code
	 * @return
	 */
	public boolean onComplete(String key, String dataUri, int code);
	
	/**
	 * All Complete
	 */
	public void onAllComplete();
}
