package com.valdafen.BRService.Data;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.valdafen.BRService.Database.BRSDatabaseManager;
import com.valdafen.BRService.Interface.BRSMetaDataInterface;
import com.valdafen.BRService.Util.BRSDatabaseUtil;
import com.valdafen.BRService.Util.BRSUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * <p>
 * <pre>
 * {@link BRSData}의 서브 클래스이고 {@link BRSDataInterface}를 구현
 * 연락처 데이터 백업 및 복원 기능 수행
 * 연락처 데이터 파일에 대한 MetaData 파일 구성
 * 데이터의 동작과 관련한 이벤트 리스너 제공
 * </pre>
 */
public class BRSContactVcard extends BRSData
{
	/**
	 * Type key passed to every listener callback, so a receiver can tell contact events apart from
	 * other data types.
	 */
	public static final String BRS_CONTENT_URI 			= "BRS_CONTACT";		///< 백업/복원할 데이터 타입 구분
	
	public static final String DEFAULT_PATH = "/vcard";							///< 디폴트 경로
	public static final String DEFAULT_VCF_FILENAME = DEFAULT_PATH + "/contact_file.vcf";	///< 디폴트 VCF 파일 이름
	
	private static final int DATABASE_VERSION = 1;								///< DB 버전
	
	private static final String TABLE_NAME 			= "contact";				///< 접속할 테이블 이름
	private static final String COLUMN_VCARD 			= "vcard";				///< 컬럼 이름
	
	/**
	 * Static, so a cancel on any instance stops the backup loop of every instance. dataBackup
	 * resets it to false before each run.
	 */
	private static volatile boolean mUserCancel			= false;						///< 사용자 취소 유무

	/**
	 * Single column. The backup table and the restore unpackage both use this projection, so the
	 * two must stay identical.
	 */
	private static final String[] CONTACT_PROJECTION = {
		COLUMN_VCARD,
	};
	
	/** MetaData 클래스 객체 */
	private BRSMetaDataInterface mMetaData = null;
	
	/**
	 * <pre>
	 * 수행 기능 : Context 설정
	 * </pre>
	 * 
	 * @param context
	 * 			: Application Context
	 */
	public BRSContactVcard(Context context)
	{
		super(context);
	}
	
	/**
	 * <pre>
	 * 수행 기능 : content resolver에서 연락처 데이터 삭제
	 * </pre>
	 *
	 * @param 			: none
	 * @return 			: none
	 */
	public void deleteData() 
	{
		// Progress is reported as one step: 0 before the deletes and 1 after, because the row
		// counts are only known afterwards.
		sendRestoreOnProgressForFileDelete(BRSContactVcard.BRS_CONTENT_URI, 1, 0);
		
		// 1. Data 영역에 있는 정보 제거
		int ret = mContext.getContentResolver().delete(Data.CONTENT_URI, null, null);
		
		BRSUtil.LogD("[Data.CONTENT_URI:" + ret +"]");

		// 2. RawContact 영역에 있는 정보 제거
		ret = mContext.getContentResolver().delete(RawContacts.CONTENT_URI.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build(), null, null);
		
		BRSUtil.LogD("[RawContacts.CONTENT_URI:" + ret +"]");
		
		sendRestoreOnProgressForFileDelete(BRSContactVcard.BRS_CONTENT_URI, 1, 1);
	}
	
	/**
	 * <pre>
	 * 수행 기능 : content resolver에서 연락처 데이터 삭제
	 * </pre>
	 *
	 * @param uri
	 * 			: uri
	 * @param field
	 * 			: where 절 필드명
	 * @param id
	 * 			: where 절 값
	 * @return 			: Delete로 삭제된 데이터 건수
	 */
	private int deleteData(Uri uri, String field, String id) 
	{
		// The where clause is built as "field = id" with no selection arguments. Callers pass a
		// row id read from a cursor.
		int ret = mContext.getContentResolver().delete(uri, field + " = "+ id , null);
		
		BRSUtil.LogD("[deleteData][uri:" + uri +"][ret:" + ret + "]");
		
		return ret;
	}
	
	/**
	 * Deletes up to max contacts from the start of the Contacts cursor: Data rows first, then each
	 * RawContacts row. backupCount is a local copy, so the caller's value does not change.
	 * Example: max 50, backupCount 100 and entireCount 300 report progress 101 to 150 of 300, and
	 * the method returns 50.
	 */
	private int deleteDataLimit(int max, int backupCount, int entireCount) 
	{
    	int count = 0;
    	
        Cursor contactCursor = BRSDatabaseUtil.getCursorWithUri(mContext, Contacts.CONTENT_URI);
        
        // 1. 연락처 데이터 제거 (최대 max 건)
        if (contactCursor.moveToFirst() && contactCursor.getCount() > 0) 
        {
            while (!contactCursor.isAfterLast() && count < max)
            {
            	String contactId = contactCursor.getString(contactCursor.getColumnIndex(Contacts._ID));
            	Cursor rawContactCursor = BRSDatabaseUtil.getCursorWhere(mContext, RawContacts.CONTENT_URI, RawContacts.CONTACT_ID + "=" + contactId);
            	
	            // 1.1 RawContact 영역에 있는 정보 제거
                if (rawContactCursor != null && rawContactCursor.moveToFirst() && rawContactCursor.getCount() > 0) 
                {
                    while (!rawContactCursor.isAfterLast()) 
                    {
    		            // StructuredName._ID is the BaseColumns "_id" column, read here as the
    		            // RawContacts row id.
    		            String rawContactId = rawContactCursor.getString(rawContactCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName._ID));
    		            
    		            BRSUtil.LogD("[deleteDataLimit:rawContactId:" + rawContactId + "]");
    		            
    		            // 1.2 Data 영역에 있는 정보 제거
            	    	deleteData(Data.CONTENT_URI.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build(), ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
    		            
                    	deleteData(RawContacts.CONTENT_URI.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build(), ContactsContract.CommonDataKinds.StructuredName._ID, rawContactId);
                    	
                    	rawContactCursor.moveToNext();
                    }
                }
                rawContactCursor.close();

                contactCursor.moveToNext();
                
                count++;
                backupCount++;
                
        		sendRestoreOnProgressForFileDelete(BRSContactVcard.BRS_CONTENT_URI, entireCount, backupCount);
        	}
        }
		
		return count;
	}
	
	/**
	 * <pre>
	 * 수행 기능 : 백업 파일을 데이터 파일(sqlite)로 생성하는 작업 수행
	 * </pre>
	 *
	 * @param filePath
	 * 			: 생성할 백업 파일 path
	 * @return	0 : 백업 성공
	 * 			2 : Have not context 에러 
	 * 			3 : cursor is null
	 */
	@Override
	public int dataBackup(String filePath)
	{
		// Reads every contact's vCard by lookup key into memory, then writes the sqlite file only
		// if not cancelled. The method always returns BRS_SUCCESS; the real result goes to
		// sendBackupOnComplete.
		int ret = 0;
		
		if (mContext == null)
		{
			return BRSError.BRS_HAVE_NOT_CONTEXT;
		}

		Cursor cursor = BRSDatabaseUtil.getCursorWithUri(mContext, Contacts.CONTENT_URI);

		if (cursor == null)
		{
			return BRSError.BRS_CURSOR_IS_NULL;
		}

		mUserCancel = false;
		
		int backupCount = 0;
		// The cursor row count serves as both the progress maximum and the metadata total, even
		// when some vCards cannot be read.
		int entireCount = cursor.getCount();

		ArrayList<ContentValues> arrayRow = new ArrayList<ContentValues>();
		BRSDatabaseManager db = null;
		
		if (cursor.moveToFirst() && cursor.getCount() > 0)
		{
			while (!cursor.isAfterLast() && !mUserCancel)
			{
				String lookupKey = cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY));
				Uri uri = Uri.withAppendedPath(Contacts.CONTENT_VCARD_URI, lookupKey);

				try {
					AssetFileDescriptor fd = mContext.getContentResolver().openAssetFileDescriptor(uri, "r");
					FileInputStream fis = fd.createInputStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int len;
					while ((len = fis.read(buf)) != -1)
					{
						bos.write(buf, 0, len);
					}
					fis.close();
					fd.close();
					String vCard = new String(bos.toByteArray());

					BRSUtil.LogD("[vCard:" + vCard +"]");
					ContentValues values = new ContentValues();

					values.put(COLUMN_VCARD, vCard);
					// A contact whose vCard cannot be opened adds no row, but progress still
					// advances.
					arrayRow.add(values);
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Sent before the increment, so pos runs from 0 to entireCount-1 inside the loop.
				// The call after the loop reports entireCount.
				sendBackupOnProgress(BRS_CONTENT_URI, entireCount, backupCount);
				backupCount++;
				cursor.moveToNext();
			}
		}

		cursor.close();
		sendBackupOnProgress(BRS_CONTENT_URI, entireCount, entireCount);
		
		// Metadata is built before the database is written, so its file size is the size at this
		// point.
		BRSMetaDataInterface metaData = createMetaData(mMetaData, filePath, entireCount, BRSUtil.getCurrentDate());
		
		// ret is still 0 here, so only the cancel flag decides this branch.
		if (mUserCancel == false && ret == 0)
		{
			db = BRSParser.openDBForWrite(mContext, filePath, DATABASE_VERSION);
			
			BRSParser.createTable(db, TABLE_NAME, CONTACT_PROJECTION);

			ret = BRSParser.dataPackage(db, TABLE_NAME, arrayRow);		
			sendBackupOnProgress(BRS_CONTENT_URI, entireCount, entireCount);
			
			BRSParser.makeMetaData(db, mContext, metaData);
			sendBackupOnAppendToMeta(BRS_CONTENT_URI, db, metaData);
			
	    }
	    else if (mUserCancel == true)
	    {
	    	ret = BRSError.BRS_USER_CANCEL;
	    }
		
		// The journal file is removed on both the cancel path and the success path.
		BRSUtil.removeJournalFile(filePath);		// journal file 삭제

		sendBackupOnComplete(BRS_CONTENT_URI, ret, metaData);
	
		return BRSError.BRS_SUCCESS;
	}
	
	/**
	 * <pre>
	 * 수행 기능 : 데이터 파일(sqlite)을 vcf 파일로 만들어 연락처 앱으로 복원 요청
	 * </pre>
	 *
	 * @param filePath
	 * 			: 복원할 데이터 파일 path
	 * @param isDelete
	 * 			: 복원시 연락처 데이터 삭제 유무
	 * @return	0 : 복원 성공
	 * 			2 : Have not context 에러 
	 * 			4 : vcf 파일 열기 실패
	 * 			15 : 복원할 파일 경로 없음
	 * @see		BRSError
	 */
	@Override
	public int dataRestore(String filePath, boolean isDelete)
	{
		// Writes all stored vCards into one vcf file and opens it with ACTION_VIEW, so the import
		// itself happens in another app. The method returns 0 once the intent is started.
		int ret = 0;

		int entireCount = 0;
		int restoreCount = 0;

		String vcfFilename  = null;

		if (mContext == null)
		{
			return BRSError.BRS_HAVE_NOT_CONTEXT;
		}

		// A null path reports BRS_HAVE_NOT_DATA to the listener after a 100 ms pause and returns
		// the same code.
		if (filePath == null)
		{
			ret = BRSError.BRS_HAVE_NOT_DATA;
			
			BRSUtil.setSleep(100);
			
			sendRestoreOnComplete(BRS_CONTENT_URI, ret);
			
			return ret;
		}
		
		// Existing contacts are deleted before the backup file is opened.
		if (isDelete == true)
		{
			// 연락처 초기화 수행
			deleteData();
		}

		// 복원 파일 오픈
		BRSDatabaseManager db = BRSParser.openDBForRead(mContext, filePath, DATABASE_VERSION);

		// DB 테이블에 저장된 vCard 데이터 획득
		ArrayList<ContentValues> arrayRow = BRSParser.dataUnPackage(db, TABLE_NAME, CONTACT_PROJECTION, false);

		entireCount = arrayRow.size();
		restoreCount = 0;
		
		BRSUtil.LogI("[dataRestore][path:" + filePath + "]");
		BRSUtil.LogI("[dataRestore][max:" + entireCount + "]");
		
		// The target is root path + /vcard/contact_file.vcf. It is removed first so that append
		// mode starts from an empty file.
		vcfFilename = BRSUtil.getRootPath(mContext) + DEFAULT_VCF_FILENAME;
		// 기존 vcf 파일 삭제
		BRSUtil.removeFile(vcfFilename);
		FileOutputStream filedes = BRSUtil.fileOpenForWrite(vcfFilename, true);
		
		// This return closes the restore database and reports the error to the listener.
		if (filedes == null)
		{
			BRSParser.closeDB(db);
			sendRestoreOnComplete(BRS_CONTENT_URI, BRSError.BRS_NOT_FOUND_FILE);
			return BRSError.BRS_NOT_FOUND_FILE;
		}

		int i=0;
		while (i<entireCount)
		{
			// A 20 ms pause per record: 100 records add about 2 seconds.
			BRSUtil.setSleep(20);

			ContentValues values = arrayRow.get(i);

			String vCard = values.getAsString(COLUMN_VCARD);
			BRSUtil.LogI("[dataRestore][vCard:" + vCard + "]");
			
			sendRestoreOnProgress(BRS_CONTENT_URI, entireCount, restoreCount);
			restoreCount++;

			try 
			{
				// vCards are appended back to back, each written exactly as stored, using the
				// platform default charset.
				filedes.write(vCard.getBytes());
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				ret = BRSError.BRS_NOT_FOUND_FILE;
				break;
			}
			
			i++;
		}

		try 
		{
			filedes.close();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		BRSParser.closeDB(db);

		if (ret != 0)
		{
			sendRestoreOnComplete(BRS_CONTENT_URI, ret);
			return ret;
		}

		sendRestoreOnProgress(BRS_CONTENT_URI, entireCount, entireCount);

		// The backup sqlite file is deleted before the contacts app receives the vcf.
		BRSUtil.removeFile(filePath);
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(vcfFilename)), "text/x-vcard");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		
		sendRestoreOnComplete(BRS_CONTENT_URI, ret);

		return 0;
	}
	
	/**
	 * <pre>
	 * 수행 기능 : default file 명을 생성
	 * </pre>
	 *
	 * @param 			: none
	 */
	@Override
	public String getDefaultFilePath()
	{
		BRSUtil.makeFileName(BRSContactVcard.BRS_CONTENT_URI);
		
		String fileName = BRSUtil.FileNameWithTime.getFileNameAppendExt();
		String path = BRSUtil.getRootPath(mContext) + DEFAULT_PATH + "/" + fileName;
		
		return path;
	}
	
	@Override
	public String getSaveDirectory() 
	{
		String dir = BRSUtil.getRootPath(mContext) + DEFAULT_PATH;
		
		return dir;
	}
	
	/**
	 * <pre>
	 * 수행 기능 : 백업할 컨택트 카운트 전송
	 * </pre>
	 *
	 * @param 			: none
	 * @return 			: 백업할 컨택트 카운트
	 */
	@Override
	public long getBackupCount()
	{
		long count = 0;
		
		// Counts rows from the same Contacts query that dataBackup uses as entireCount. Returns 0
		// when the cursor is null.
		Cursor cursor = BRSDatabaseUtil.getCursorWithUri(mContext, Contacts.CONTENT_URI);
		
		if (cursor == null)
		{
			return count;
		}
		
		count = cursor.getCount();
		cursor.close();
		
		return count;
	}
	
	/**
	 * <pre>
	 * 수행 기능 : 복원할 컨택트 카운트 전송
	 * </pre>
	 *
	 * @param filePath
	 * 			: 복원할 데이터 파일 path
	 * @return 			: 복원할 컨택트 카운트
	 */
	@Override
	public long getRestoreCount(String filePath)
	{
		// Reads brsMetaTotalCount from the meta table, which createMetaData fills from the
		// backup's entireCount.
		return BRSParser.getCount(mContext, filePath, "meta", "brsMetaTotalCount", 1);
	}
	
	/**
	 * <pre>
	 * 수행 기능 : BRSMetaDataInterface 인터페이스를 구현한 클래스 객체 지정
	 * </pre>
	 * 
	 * @param metaData
	 * 			: BRSMetaDataInterface 인터페이스를 구현한 클래스 객체
	 */
	@Override
	public void setMetaData(BRSMetaDataInterface metaData)
	{
		mMetaData = metaData;
	}

	/**
	 * <pre>
	 * 수행 기능 : 백업 작업 중지
	 * </pre>
	 */
	@Override
	public int dataCancel()
	{
		// dataBackup checks this flag once per contact, so a cancel takes effect after the current
		// contact.
		mUserCancel = true;
		
		BRSUtil.LogD("dataCancel");
		
		return BRSError.BRS_SUCCESS;
	}
}
