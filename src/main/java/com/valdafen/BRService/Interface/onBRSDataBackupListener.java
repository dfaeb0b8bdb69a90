package com.valdafen.BRService.Interface;

import com.valdafen.BRService.Database.BRSDatabaseManager;

/**
 * 백업시 사용되어질 콜백 리스너 인터페이스 클래스.
 */
public interface onBRSDataBackupListener {

    /**
     * Progress backup method.
     * 
     * @param dstFilePath 백업하려는 파일 전체 경로
     * @param currentCnt 현재 백업한 데이터에 대한 수
     * @param totalCnt 전체 백업하려는 데이터에 대한 수
     */
    public void onProgress(String dstFilePath, long currentCnt, long totalCnt);

    /**
     * 백업 종료시 호출되는 CallBack Method.
     * 
     * @param dstFilePath 백업하려는 파일 전체 경로
     * @param result 결과값
     * @param metaData 백업된 meta 데이터
     */
    public void onComplete(String dstFilePath, int result, BRSMetaDataInterface metaData);

    /**
     * meta 테이블에 데이터를 추가할때 호출되는 콜백 Method.
     * 
     * @param dstFilePath 백업하려는 파일 전체 경로
     * @param mBRSDatabaseManager db 객체
     * @param mMetaData 백업된 meta 데이터
     */
    public void onAppendToMeta(String dstFilePath, BRSDatabaseManager mBRSDatabaseManager,
            BRSMetaDataInterface mMetaData);
}
