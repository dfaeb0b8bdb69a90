package lg.uboxtools.backup.data.transfer;

/**
 * code arrives as text and the manager parses it as an int, so it must be numeric or null.
 */
public interface DataTransferServerInterface {
	/**
	 * 백업, 복구 작업 진행 상태 콜백
	 * @param key
	 * @param dataUri
	 * @param percent
	 */
	public void onProgress(String key, String dataUri, int percent);

	/**
	 * 완료
	 * @param key
	 * @param dataUri
	 * @param code
	 * @param message
	 */
	public void onComplete(String key, String dataUri, String code, String message);
}
