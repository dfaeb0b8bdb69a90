package com.valdafen.BRService.Interface;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * 백업,복원 시에 검증을 위해 사용되는 메타 데이터에 관한 인터페이스 클래스.
 */
public interface BRSMetaDataInterface {

  /**
   * Name of the table holding the backup metadata record.
   */
  public static final String TABLE_NAME = "meta"; //데이터가 저장될 메타 테이블명 

  /**
   * Column names of the meta table. createTable stores every column as text, so the total count is
   * kept as a decimal string for getMetaCount to parse.
   */
  public static final String BRS_META_TOTALCOUNT = "brsMetaTotalCount"; //파일 건수
  public static final String BRS_META_MODEL_NAME = "brsMetaModelName"; //파일모델명
  public static final String BRS_META_FILE_PATH = "brsMetaFilePath"; //파일경로
  public static final String BRS_META_FILE_SIZE = "brsMetaFileSize"; //파일사이즈
  public static final String BRS_META_BACKUP_DATE = "brsMetaBackupDate"; //백업날짜

  /**
   * 메타 데이터를 설정하는 method.
   * 
   * @param value 레코드
   */
  public void setMetaData(ContentValues value);

  /**
   * 메타 데이터를 리턴하는 method.
   * 
   * @return 메타 데이터
   */
  public ContentValues getMetaData();

  /**
   * 메타 데이터중 필드값을 참조하는 method.
   * 
   * @param key 필드 이름
   * @return 필드값
   */
  public Object get(String key);

  /**
   * 메타 데이터에 필드를 추가하는 method.
   * 
   * @param field 필드 이름
   */
  public void addField(String field);

  /**
   * 메타 데이터의 DB 필드 목록을 가져오는 method.
   * 
   * @return 필드 목록
   */
  public ArrayList<String> getDBFiled();

  /**
   * 메타 데이터에 필드를 삭제하는 method.
   * 
   * @param field 필드 이름
   */
  public void removeField(String field);

  /**
   * 메타 데이터의 총 레코드를 가져오는 method.
   * 
   * @return 총 레코드
   */
  public long getTotalCount();

  /**
   * 메타 데이터에서 파일 경로명을 가져오는 method.
   * 
   * @return 파일 경로명
   */
  public String getFilePath();
}
