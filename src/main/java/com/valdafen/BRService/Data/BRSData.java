package com.valdafen.BRService.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.valdafen.BRService.Database.BRSDatabaseManager;
import com.valdafen.BRService.Interface.BRSDataInterface;
import com.valdafen.BRService.Interface.BRSMetaDataInterface;
import com.valdafen.BRService.Interface.onBRSDataBackupListener;
import com.valdafen.BRService.Interface.onBRSDataRestoreListener;
import com.valdafen.BRService.Meta.BRSMetaData;
import com.valdafen.BRService.Util.BRSDatabaseUtil;
import com.valdafen.BRService.Util.BRSUtil;

/**
 * <p>
 * <pre>
 * {@link BRSDataInterface}를 구현
 * 데이터 백업 및 복원 기능을 수행하기 위한 클래스들의 부모 클래스 (추상 클래스)
 * 데이터의 동작과 관련한 DB 전달 리스너와 이벤트 리스너 관리
 * </pre>
 * 
 * @see com.valdafen.BRService.Interface.BRSDataInterface
 * @see com.valdafen.BRService.Interface.onBRSDataBackupListener
 * @see com.valdafen.BRService.Interface.onBRSDataRestoreListener
 * @see com.valdafen.BRService.Interface.BRSMetaDataInterface
 */
public abstract class BRSData implements BRSDataInterface
{
	/** Application Context */
	protected Context mContext;

	/** 백업 이벤트 리스너 */
	private onBRSDataBackupListener mOnBRSDataBackupListener = null;	
	/** 복원 이벤트 리스너 */
	private onBRSDataRestoreListener mOnBRSDataRestoreListener = null;		
	
	/** 안드로이드 모델명을 저장할 문자열 배열 */
	protected static final String[] ModelName = 
	{
		"SHV-E250L",
		"SHV-E300L",
		"LG-F240L",
		"LG-F320L",
		"IM-A900L",
	};

	/**
	 * <pre>
	 * 수행 기능 : BRSData 생성자
	 * </pre>
	 * 
	 * @param context
	 * 			: Application Context
	 */
	public BRSData(Context context)
	{
		// A null context makes dataBackup and dataRestore return BRS_HAVE_NOT_CONTEXT.
		mContext = context;
	}
	
	/**
	 * <pre>
	 * 수행 기능 : 현재 모델이 ModelName 목록에 있는지 확인
	 * </pre>
	 *
	 * @param 			: none
	 */
	protected boolean isAllDeleteModel() 
	{
		// True only when the model name exactly equals one list entry, case included.
		boolean ret = false;
		
		String modelName = BRSUtil.getModelName();
		
		BRSUtil.LogD("[isAllDeleteModel][modelName:" + modelName + "]");
		
		for (int i = 0; i < ModelName.length; i++)
    	{
			if (modelName.equals(ModelName[i]) == true)
			{
				ret = true;
				break;
			}
    	}
		
		return ret;
	}
	
	/**
	 * <pre>
	 * 수행 기능 : 백업 이벤트 리스너에 백업 진행 상황 전송
	 * </pre>
	 * 
	 * @param uri
	 * 			: 데이터 타입
	 * @param max
	 * 			: 전체 데이터 개수
	 * @param pos
	 * 			: 현재까지 백업한 데이터 개수
 	 * @see com.valdafen.BRService.Interface.onBRSDataBackupListener
	 */
	public void sendBackupOnProgress(String uri, long max, long pos)
	{
		// Every send method does nothing when no listener is set, so events before
		// setOnBackupListener or setOnRestoreListener are dropped.
		if (mOnBRSDataBackupListener != null)
		{
			mOnBRSDataBackupListener.onProgress(uri, max, pos);
		}
	}
	
	/**
	 * Passes the open backup database so the listener can add its own metadata before completion
	 * is sent.
	 */
	public void sendBackupOnAppendToMeta(String uri, BRSDatabaseManager db, BRSMetaDataInterface metaData)
	{
		if (mOnBRSDataBackupListener != null)
		{
			mOnBRSDataBackupListener.onAppendToMeta(uri, db, metaData);
		}
	}
	
	/**
	 * <pre>
	 * 수행 기능 : 백업 이벤트 리스너에 작업 완료 전송
	 * </pre>
	 * 
	 * @param uri
	 * 			: 데이터 타입
	 * @param ret
	 * 			:  성공 여부 (값이 0이면 성공)
	 * @param metaData
	 * 			: 백업 파일의 MetaData
	 * @see com.valdafen.BRService.Interface.onBRSDataBackupListener
	 */
	public void sendBackupOnComplete(String uri, int ret, BRSMetaDataInterface metaData)
	{
		// Logged before the null check, so a missing listener shows up in the log.
		BRSUtil.LogD("[BRSData][sendBackupOnComplete][mOnBRSDataBackupListener:" + mOnBRSDataBackupListener +"]");
		
		if (mOnBRSDataBackupListener != null)
		{
			mOnBRSDataBackupListener.onComplete(uri, ret, metaData);
		}
	}
	
	/**
	 * <pre>
	 * 수행 기능 : 복원 이벤트 리스너에 복원 삭제 진행 상황 전송
	 * </pre>
	 * 
	 * @param uri
	 * 			: 데이터 타입
	 * @param max
	 * 			: 전체 데이터 개수
	 * @param pos
	 * 			: 현재까지 삭제한 데이터 개수
	 * @see com.valdafen.BRService.Interface.onBRSDataRestoreListener
	 */
	public void sendRestoreOnProgressForFileDelete(String uri, long max, long pos)
	{
		if (mOnBRSDataRestoreListener != null)
		{
			mOnBRSDataRestoreListener.onProgressForFileDelete(uri, max, pos);
		}
	}
	
	/**
	 * <pre>
	 * 수행 기능 : 복원 이벤트 리스너에 복원 진행 상황 전송
	 * </pre>
	 * 
	 * @param uri
	 * 			: 데이터 타입
	 * @param max
	 * 			: 전체 데이터 개수
	 * @param pos
	 * 			: 현재까지 복원 데이터 개수
	 * @see com.valdafen.BRService.Interface.onBRSDataRestoreListener
	 */
	public void sendRestoreOnProgress(String uri, long max, long pos)
	{
		if (mOnBRSDataRestoreListener != null)
		{
			mOnBRSDataRestoreListener.onProgress(uri, max, pos);
		}
	}
	
	/**
	 * <pre>
	 * 수행 기능 : 복원 이벤트 리스너에 복원 완료 전송
	 * </pre>
	 * 
	 * @param uri
	 * 			: 데이터 타입
	 * @param ret
	 * 			: 성공 여부 (값이 0이면 성공)
	 * @see com.valdafen.BRService.Interface.onBRSDataRestoreListener
	 */
	public void sendRestoreOnComplete(String uri, int ret)
	{
		if (mOnBRSDataRestoreListener != null)
		{
			mOnBRSDataRestoreListener.onComplete(uri, ret);
		}
	}

	/**
	 * <pre>
	 * 수행 기능 : BRSMetaData 객체 생성
	 * </pre>
	 * 
	 * @param metaData
	 * 			: 값을 설정할 MetaData 객체 (null이면 새로 생성)
	 * @param filePath
	 * 			: 백업 파일 경로
	 * @param entireCount
	 * 			: 전체 데이터 개수
	 * @param currentDate
	 * 			: 백업 날짜
	 * @return 생성된 MetaData 객체
	 */	
	public BRSMetaDataInterface createMetaData(BRSMetaDataInterface metaData, String filePath, long entireCount, String currentDate)
	{
		// When metaData is given, that same object is filled and returned. When it is null, a new
		// BRSMetaData is used.
		if (metaData == null)
		{
			metaData = new BRSMetaData();	
		}
				
		String modelName = BRSUtil.getModelName();
		// The file size is read at call time, not after the data has been written.
		String fileSize  = BRSUtil.getFileSize(filePath);
		
		ContentValues value = new ContentValues();

		// Stored as a decimal string, for example 42 becomes "42". getRestoreCount later reads
		// this key back.
		value.put("brsMetaTotalCount",  String.format("%d", entireCount));
		value.put("brsMetaFilePath",    filePath);
		value.put("brsMetaBackupDate",  currentDate);			// 백업날짜
		value.put("brsMetaFileSize",    fileSize);			// 백업파일 file size
		value.put("brsMetaModelName",   modelName);			// 모델 이름
		
		metaData.setMetaData(value);
		
		return metaData;
	}

	/**
	 * <pre>
	 * 수행 기능 : 테이블 컬럼 존재 유무 확인
	 * </pre>
	 * 
	 * @param uri
	 * 			: 데이터 타입
	 * @param columnName
	 * 			: 검색할 컬럼 이름 (부분 일치)
	 */
	protected boolean isColumnExist(Uri uri, String columnName)
	{
		// Substring match on column names: "id" matches both "_id" and "contact_id". The cursor is
		// queried over the whole uri only to read its column names.
		boolean ret = false;
		
		Cursor cursor = BRSDatabaseUtil.getCursorWithUri(mContext, uri);
		
		if (cursor != null)
		{
    		int count = cursor.getColumnCount();
    		
    		for (int j = 0; j < count; j++)
    		{
    			String modifyInfo = cursor.getColumnName(j);
    			
    			if (modifyInfo.contains(columnName) == true)
    			{
    				ret = true;
    				break;
    			}
    		}
    		
    		cursor.close();
		}
		
		return ret;
	}
	
	/**
	 * <pre>
	 * 수행 기능 : Application Context 지정
	 * </pre>
	 * 
	 * @param context
	 * 			: Application Context
	 */
	@Override
	public void setContext(Context context)
	{
		// Replaces the context used by every later content resolver call.
		mContext = context;
	}
	
	/**
	 * <pre>
	 * 수행 기능 : Application Context 얻기
	 * </pre>
	 * 
	 * @param 			: none
	 * @return context
	 * 			: Application Context
	 */	
	@Override
	public Context getContext()
	{
		return mContext;
	}
	
	/**
	 * <pre>
	 * 수행 기능 : 백업 진행 리스너 설정
	 * </pre>
	 * 
	 * @param listener
	 * 			: 백업 리스너
	 * @return 			: none
	 * @see com.valdafen.BRService.Interface.onBRSDataBackupListener
	 */
	@Override
	public void setOnBackupListener(onBRSDataBackupListener listener)
	{
		mOnBRSDataBackupListener = listener;
	}
	
	/**
	 * <pre>
	 * 수행 기능 : 백업 진행 리스너 얻기
	 * </pre>
	 * 
	 * @param 			: none
	 * @return 			: 백업 리스너
	 * @see com.valdafen.BRService.Interface.onBRSDataBackupListener
	 */
	@Override
	public onBRSDataBackupListener getOnBackupListener()
	{
		return mOnBRSDataBackupListener;
	}
	
	/**
	 * <pre>
	 * 수행 기능 : 복원 진행 시 필요한 리스너 설정
	 * </pre>
	 * 
	 * @param listener
	 * 			: 복원 리스너
	 * @return 			: none
	 * @see com.valdafen.BRService.Interface.onBRSDataRestoreListener
	 */
	@Override
	public void setOnRestoreListener(onBRSDataRestoreListener listener)
	{
		mOnBRSDataRestoreListener = listener;
	}
	
	/**
	 * <pre>
	 * 수행 기능 : 복원 진행 리스너 얻기
	 * </pre>
	 * 
	 * @param 			: none
	 * @return 			: 복원 리스너
	 * @see com.valdafen.BRService.Interface.onBRSDataRestoreListener
	 */
	@Override
	public onBRSDataRestoreListener getOnRestoreListener()
	{
		return mOnBRSDataRestoreListener;
	}
}
