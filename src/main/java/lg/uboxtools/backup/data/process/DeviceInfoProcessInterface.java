package lg.uboxtools.backup.data.process;

import java.util.ArrayList;

/**
 * 백업 진행 상태 콜백 인터페이스
 *
 */
public interface DeviceInfoProcessInterface {
	/**
	 * 준비 상태일 경우 호출됨
	 * @param dataURI
	 */
	public void onStandBy(String dataURI);
	
	/**
	 * 프로세스 진행 중 호출 됨
	 * @param dataURI
	 * @param step
	 * @param totalStep
	 */
	public void onDataProgress(String dataURI, int step, int totalStep);

	/**
	 * 업로드 중 진행률
	 * @param dataURI
	 * @param percent
	 */
	public void onTransferProgress(String dataURI, int percent);
	
	/**
	 * 프로세스 완료 시 호출됨
	 * @param dataURI
	 * @param errorCode
	 */
	public void onDataComplete(String dataURI, int errorCode);
	
	/**
	 * 업로드 완료 시 호출됨
	 * @param dataURI
	 * @param errorCode
	 */
	public void onTransferComplete(String dataURI, int errorCode);
	
	/**
	 * 준비 과정 중 모든 프로세스가 완료되었을 때 호출됨
	 * @param successDataKeys 성공적으로 완료된 데이터 URI 정보가 담김
	 */
	public void onAllComplete(ArrayList<String> successDataKeys);

	/**
	 * 로컬 데이터 삭제 진행 중 호출 됨
	 * @param dataURI
	 * @param step
	 * @param totalStep
	 */
	public void onDataDeleteProgress(String dataURI, int step, int totalStep);
}
