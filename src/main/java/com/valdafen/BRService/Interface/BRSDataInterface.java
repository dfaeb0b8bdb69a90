package com.valdafen.BRService.Interface;

import android.content.Context;

/**
 * 백업, 복원에 사용될 데이터 객체들에 대한 기본 인터페이스 클래스.
 */
public interface BRSDataInterface {

    /**
     * 데이터 파일을 복원하는 메소드.
     *
     * @param srcFilePath       복원할 경로명
     * @param isPreserveMetaTbl Meta table 포함 여부
     * @return 결과값
     */
    public int dataRestore(String srcFilePath, boolean isPreserveMetaTbl);

    /**
     * 데이터 백업 method.
     *
     * @param dstFilePath 백업할 경로명
     * @return 결과값
     */
    public int dataBackup(String dstFilePath);

    /**
     * 진행중인 작업을 취소하는 method.
     *
     * @return 결과값
     */
    public int dataCancel();

    /**
     * 백업할 대상에 대한 수를 가져오는 method.
     *
     * @return 백업 대상 수
     */
    public long getBackupCount();

    /**
     * 복원할 대상에 대한 수를 가져오는 method.
     *
     * @param srcFilePath 복원할 데이터에 대한 파일 경로
     * @return 복원 대상 수
     */
    public long getRestoreCount(String srcFilePath);

    /**
     * 백업되어진 파일의 기본 파일 경로명.
     *
     * @return 기본 경로/파일명
     */
    public String getDefaultFilePath();

    /**
     * 데이터 종류별로 백업, 복원등에 필요한 메타 데이터 세팅하는 method.
     *
     * @param metaData 데이터 종류별 메타 데이터 설정
     */
    public void setMetaData(BRSMetaDataInterface metaData);

    /**
     * 백업, 복원등에 필요한 Context 설정하는 method.
     *
     * @param context 컨텍스트 객체
     */
    public void setContext(Context context);

    /**
     * 설정된 Context 가져오는 method.
     *
     * @return 설정된 컨텍스트
     */
    public Context getContext();

    /**
     * 데이터 관련 백업 콜백 리스너 설정 method.
     *
     * @param listener 콜백 리스너
     */
    public void setOnBackupListener(onBRSDataBackupListener listener);

    /**
     * 데이터 백업 콜백 리스너를 가져오는 method.
     *
     * @return 설정된 데이터 백업 리스너 객체
     */
    public onBRSDataBackupListener getOnBackupListener();

    /**
     * 데이터 관련 복원 콜벡 리스너 설정 method.
     *
     * @param listener 콜백 리스터
     */
    public void setOnRestoreListener(onBRSDataRestoreListener listener);

    /**
     * 데이터 복원 콜백 리스너를 가져오는 method.
     *
     * @return 설정된 데이터 복원 리스너 객체
     */
    public onBRSDataRestoreListener getOnRestoreListener();

    /**
     * 읽을수 있는 저장 경로를 리턴해주는 method.
     *
     * @return 읽을수 있는 저장 경로
     */
    public String getSaveDirectory();
}
