package com.valdafen.BRService.Interface;

/**
 * 복원시 사용되어질 콜백 리스너 인터페이스 클래스.
 */
public interface onBRSDataRestoreListener {

    /**
     * 복원 진행시 호출되는 콜백 메소드.
     * 
     * @param dstFilePath 복원하려는 파일 전체 경로
     * @param currentCnt 현재 복원한 데이터에 대한 수
     * @param totalCnt 전체 복원하려는 데이터에 대한 수
     */
    public void onProgress(String dstFilePath, long currentCnt, long totalCnt);

    /**
     * 복원하려는 데이터가 현재 기기 내에 존재할 경우 실제 복원하기전에 삭제하려고 할때 호출되는 콜백 메소드.
     * 
     * @param dstFilePath 복원하려는 파일 전체 경로
     * @param currentCnt 현재 삭제대상 데이터에 대한 수
     * @param totalCnt 전체 삭제 대상에 데이터에 대한 수
     */
    public void onProgressForFileDelete(String dstFilePath, long currentCnt, long totalCnt);

    /**
     * 실제 복원 완료시 호출되는 콜백 메소드.
     * 
     * @param dstFilePath 복원하려는 파일 전체 경로
     * @param result 결과값
     */
    public void onComplete(String dstFilePath, int result);
}
