/*
 * Backs up the device's MMS store into a database file and restores it from one. dataBackup first
 * writes the device line number into a recipient table. It then copies each message row with a
 * normalised msg_box, plus its addr rows and part rows, into the file. Part bytes of supported
 * MIME types go into separate files under the save directory. dataRestore requires that recipient
 * row, optionally wipes current messages, then re-inserts each message in date order with a
 * looked-up thread id, followed by its parts and addresses. The static mUserCancel flag, set by
 * dataCancel, stops either loop.
 */
package com.valdafen.BRService.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.valdafen.BRService.Database.BRSDatabaseManager;
import com.valdafen.BRService.Interface.BRSMetaDataInterface;
import com.valdafen.BRService.Meta.BRSMetaData;
import com.valdafen.BRService.Util.BRSDatabaseUtil;
import com.valdafen.BRService.Util.BRSUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Relies on BRSData for mContext, isAllDeleteModel and every send* progress and completion
 * callback used below.
 */
public class BRSMms extends BRSData {
	/**
	 * Tag passed as the first argument to every progress and completion callback in this class; it
	 * is not a provider URI.
	 */
	public static final String BRS_CONTENT_URI = "BRS_MMS";
	/**
	 * Version passed to every BRSParser open call, so backup and restore open the file with the
	 * same value.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Names of the tables inside the backup file; the addr, part and recipient tables sit beside
	 * the main mms table.
	 */
	private static final String TABLE_NAME = "mms";
	private static final String TABLE_NAME_ADDR = "addr";
	private static final String TABLE_NAME_PART = "part";
	/**
	 * Holds the single row written by setRecipient; restore reads it back through getRecipient.
	 */
	private static final String TABLE_NAME_RECIPIENT = "recipient";
	
	/**
	 * Buffer size for streaming part bytes to and from the provider.
	 */
	private static final int RAW_DATA_BLOCK_SIZE = 16 * 1024;  // 16K
	
	/**
	 * Passed into createMetaData at the end of a backup; stays null unless setMetaData was called.
	 */
	private BRSMetaDataInterface mMetaData = null;
	/**
	 * Filled by setMimeType; duplicates are kept, which only costs extra comparisons in
	 * isSupported.
	 */
	private ArrayList<String> mSupportedMimeType = null;
	/**
	 * When false, restore drops the _data column from each part before inserting it.
	 */
	private boolean mSupport = false;
	/**
	 * Left as set by the last dataBackup(path, createMeta) call, so it also governs later
	 * dataBackup(path) calls.
	 */
	private boolean mCreateMeta = true;
	
	/**
	 * Static and volatile, so a dataCancel on one instance or thread is seen by a loop running in
	 * any instance.
	 */
	private static volatile boolean mUserCancel = false;
	
	public static final String MIME_TYPE_IMAGE_JPEG = "image/jpeg";
	public static final String MIME_TYPE_IMAGE_JPG = "image/jpg";
	public static final String MIME_TYPE_IMAGE_PNG = "image/png";
	public static final String MIME_TYPE_VIDEO_3GPP = "video/3gpp";
	public static final String MIME_TYPE_TEXT_X_VCARD = "text/x-vcard";
	public static final String MIME_TYPE_TEXT_X_VCALENDAR = "text/x-vCalendar";
	public static final String MIME_TYPE_AUDIO_AMR = "audio/amr";
	
	/**
	 * Types added by setToSupportMultimedia(true); parts of these types have their bytes copied
	 * out on backup and back in on restore.
	 */
	private static final String[] MMS_DEFAULT_MULTIMEDIA = {
		MIME_TYPE_IMAGE_JPEG,
		MIME_TYPE_IMAGE_JPG,
		MIME_TYPE_IMAGE_PNG,
		MIME_TYPE_VIDEO_3GPP,
		MIME_TYPE_TEXT_X_VCARD,
		MIME_TYPE_TEXT_X_VCALENDAR,
		MIME_TYPE_AUDIO_AMR,
	};
	
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_MSG_BOX = "msg_box";

	/**
	 * Columns probed by isVega and isLG to choose how msg_box is converted.
	 */
	private static final String COLUMN_BOXTYPE_VEGA = "x_extra_boxtype";
	private static final String COLUMN_BOXTYPE_LG = "save_call_type";
	
	public static final String DEFAULT_PATH = "/mms";
	
	/**
	 * Compared as strings against the m_type value and the addr type value, which are read from
	 * the file as text.
	 */
	private static final String MSG_TYPE_ONLY_NOTI_MMS = "130";
	private static final String MSG_TYPE_RECEIVE_MMS = "137";
	private static final String MSG_TYPE_SEND_MMS = "151";
	
	// Android 버전별 MMS 테이블 구조가 달라서...컬럼명에 차이가 있다. 공통 컬럼만 사용한다.
	private static final String[] MMS_PROJECTION = {
		COLUMN_ID,
		"date",
		COLUMN_MSG_BOX,
		"read",
		"sub",
		"sub_cs",
		"ct_t",
		"m_type",
		"locked"
	};

	/**
	 * Slot 0 is filled with the parent message id, not the part's own id, so restore can select
	 * parts with "_id = ?".
	 */
	private static final String[] MMS_PART_PROJECTION = {
		COLUMN_ID, // mid를 만들어주기 위해서 id가 있어야 한다.
		"seq",
		"ct",
		"name",
		"chset",
		"cd",
		"fn",
		"cid",
		"cl",
		"ctt_s",
		"ctt_t",
		"text",
		"_data"
	};
	/**
	 * Like the part table, slot 0 stores the owning message id for lookups during restore.
	 */
	private static final String[] MMS_ADDR_PROJECTION = {
		COLUMN_ID, // mid를 만들어주기 위해서 id가 있어야 한다.
		"address",
		"type",
		"charset"		
	};
	private static final String[] MMS_RECIPIENT_PROJECTION = {
		"recipient"
	};

	
	public BRSMms(Context context) {
		super(context);
		mSupportedMimeType = new ArrayList<String>();
	}

	public String getMainTableName() {
		return TABLE_NAME;
	}

	public String[] getMainField() {
		return MMS_PROJECTION;
	}

	public String getRecipientTableName() {
		return TABLE_NAME_RECIPIENT;
	}

	public String[] getRecipientField() {
		return MMS_RECIPIENT_PROJECTION;
	}

	/**
	 * Passing false only clears the flag; types added earlier stay in the list, and calling with
	 * true twice adds each default twice.
	 */
	public void setToSupportMultimedia(boolean support) {
		mSupport = support;
		if(mSupport){
			for (int i = 0; i < MMS_DEFAULT_MULTIMEDIA.length; i++) {
				setMimeType(MMS_DEFAULT_MULTIMEDIA[i]);
			}
		}
	}
	
	public boolean IsSupportMultimedia() {
		return mSupport;
	}
	
	public void setMimeType(String type){
		mSupportedMimeType.add(type);
	}
	public ArrayList<String> getAllMimeType(){
		return mSupportedMimeType;
	}
	
	/**
	 * Exact, case-sensitive match, so "image/JPEG" is not treated as "image/jpeg".
	 */
	public boolean isSupported(String type){
		boolean ret = false;
		for (int i = 0; i < mSupportedMimeType.size(); i++) {
			if(mSupportedMimeType.get(i).compareTo(type) == 0)
				ret = true;
		}
		return ret;
	}
	
	/**
	 * Returns null when the device has no line number or the file has no recipient rows. Otherwise
	 * it returns the last row's value. When that value contains "+82", the first three characters
	 * are dropped and "0" is prepended. For example, "+821012345678" becomes "01012345678".
	 */
	private String getRecipient(String path) {
		String recipient = null;
		Context context = mContext;
		TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    String sTempNumber = tManager.getLine1Number();
	    BRSUtil.LogD("[selfNumber:"+sTempNumber+"]");
	    if (sTempNumber!=null && sTempNumber.length()>0 ){
			BRSDatabaseManager dbManager = BRSParser.openDBForRead(mContext, path, DATABASE_VERSION);
			ArrayList<ContentValues> arrayRow = BRSParser.dataUnPackage(dbManager, getRecipientTableName(), getRecipientField(), false);
			for (int i = 0; arrayRow != null && i < arrayRow.size(); i++) {
				ContentValues value = arrayRow.get(i);
				String number = value.getAsString(getRecipientField()[0]);
				recipient = number;	
			}
			BRSParser.closeDB(dbManager);
			if(recipient!=null && recipient.contains("+82")){
				int index = "+82".length();
				String key = recipient.substring(index);	
				BRSUtil.LogD("[key:"+key+"]");
				if(key!=null)
					recipient = "0"+key;	
			}
			BRSUtil.LogD("[recipientKey:"+recipient+"]");
	    }
	    else{
	    	BRSUtil.LogD("[BRSError.BRS_NOT_HAVE_PHONENUMBER]");
			recipient = null;
	    }
		return recipient;
	}
	
	/**
	 * Returns 0 after writing the raw line number as one recipient row, or 7 when no line number
	 * is available; dataBackup stops on anything but 0.
	 */
	private int setRecipient(String path) {
		BRSUtil.LogD("[setRecipient][path:"+path+"]");
		Context context = mContext;
		TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    String sTempNumber = tManager.getLine1Number();
	    BRSUtil.LogD("[setRecipient][selfNumber:"+sTempNumber+"]");
	    if (sTempNumber!=null && sTempNumber.length()>0 ){
	    	BRSUtil.LogD("[setRecipient][selfNumber.length():"+sTempNumber.length()+"]");
			ContentValues data = new ContentValues();
			data.put(getRecipientField()[0], sTempNumber);
			BRSDatabaseManager dbManager = BRSParser.openDBForWrite(mContext,  path, DATABASE_VERSION);
			BRSParser.createTable(dbManager, getRecipientTableName(), getRecipientField());
			BRSParser.dataPackage(dbManager, getRecipientTableName(), data);
			BRSParser.closeDB(dbManager);
			return 0;
	    }
	    else{
	    	BRSUtil.LogD("[setRecipient][BRSError.BRS_NOT_HAVE_PHONENUMBER]");
	    }
		return 7;
	}
	

	/**
	 * Returns the text after the last '/'. For example, "/data/parts/PART_17.jpg" gives
	 * "PART_17.jpg", which becomes the stored file name.
	 */
	private String getLastFilePath(String mFilePath) {

		String[] data = mFilePath.toString().split("/");
		String fileName = data[data.length - 1];

		return fileName;
	}

	/**
	 * Streams the part from the provider into root/mms/<name> in 16K blocks. An existing file of
	 * the same name is replaced. Exceptions are printed and swallowed, so backup continues without
	 * that file.
	 */
	private void saveRowData(Uri uri, String mFilePath) {
		String destFileFullPath = BRSUtil.getRootPath(mContext) + "/mms/" + mFilePath;
		File des = new File(destFileFullPath);
		OutputStream out;
		try {
			out = new FileOutputStream(des);
			InputStream is = mContext.getContentResolver().openInputStream(uri);

			byte[] data = new byte[RAW_DATA_BLOCK_SIZE];

			while (true) {
				int nRead = is.read(data, 0, data.length);

				if (nRead == -1) {
					break;
				}
				out.write(data, 0, nRead);
			}

			out.flush();
			out.close();
			is.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the saved file completely into memory, then writes it to the provider's output stream
	 * for the newly inserted part in 16K blocks.
	 */
	private void loadRowData(Uri uri, String mFilePath) {

		String baseDir = BRSUtil.getRootPath(mContext) + "/mms";
		String srcPath = baseDir + "/" + mFilePath;
		// A stored name such as "../x" resolves outside root/mms and is skipped, so only files
		// under the save directory are read.
		if (!isInsideDirectory(baseDir, srcPath)) {
			BRSUtil.LogD("[skip part file:" + mFilePath + "]");
			return;
		}

		FileInputStream inData = BRSUtil.fileOpenForRead(srcPath);

		try {
			// The buffer is sized from available(), and the empty loop keeps reading until read
			// returns 0 or -1.
			byte[] imgData = new byte[inData.available()];

			while (inData.read(imgData) > 0) {
			}
			inData.close();

			OutputStream out = mContext.getContentResolver().openOutputStream(uri);
			InputStream is = new ByteArrayInputStream(imgData);

			byte[] data = new byte[RAW_DATA_BLOCK_SIZE];

			while (true) {
				int nRead = is.read(data, 0, data.length);

				if (nRead == -1) {
					break;
				}
				out.write(data, 0, nRead);
			}

			out.flush();
			out.close();
			is.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Compares canonical paths with a trailing separator. Base "/r/mms" accepts "/r/mms/a.jpg" but
	 * rejects "/r/mms2/a.jpg" and "/r/mms" itself. Any IO error yields false.
	 */
	private boolean isInsideDirectory(String baseDir, String filePath) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Deletes up to limitCnt messages from the front of a fresh cursor. For each one it removes
	 * the addresses, then the parts, then the message row. maxCnt is the number already deleted,
	 * so progress continues from there toward totalMax. Returns how many were removed in this
	 * pass.
	 */
	private int deleteDataLimit(int limitCnt, int maxCnt, int totalMax){
		Cursor cur = BRSDatabaseUtil.getCursorWithUri(mContext, Uri.parse("content://mms"));
		int cnt = 0;
		if (cur.moveToFirst() && cur.getCount() > 0){
			while(!cur.isAfterLast() && cnt < limitCnt) {
				
				int idx;
				String deleteId;
				idx = cur.getColumnIndex(COLUMN_ID);
				deleteId = cur.getString(idx);
				BRSUtil.LogD("[deleteId:"+deleteId+"]");
				deleteData(Uri.parse("content://mms/"+deleteId+"/addr"));
				deleteData(Uri.parse("content://mms/part"), "mid = "+deleteId);
				deleteData(Uri.parse("content://mms"), COLUMN_ID+" = "+deleteId);
				
				cur.moveToNext();
				cnt++;
				maxCnt++;
				sendRestoreOnProgressForFileDelete(BRS_CONTENT_URI, totalMax, maxCnt);
			}
			
		}
		cur.close();
		return cnt;
		
	}
	
	/**
	 * On all-delete models, three bulk deletes run between progress reports of 0/1 and 1/1.
	 * Otherwise the count is taken once and messages are removed in passes of 50. For example, 120
	 * messages give passes of 50, 50 and 20, and check goes 120, 70, 20, 0.
	 */
	public void deleteData(){
		if(isAllDeleteModel()){
			sendRestoreOnProgressForFileDelete(BRS_CONTENT_URI, 1L, 0L);
			int ret = mContext.getContentResolver().delete(Uri.parse("content://mms"), null, null);
			BRSUtil.LogD("[mms][ret:"+ret+"]");
			ret = mContext.getContentResolver().delete(Uri.parse("content://mms/addr"), null, null);
			BRSUtil.LogD("[addr][ret:"+ret+"]");
			ret = mContext.getContentResolver().delete(Uri.parse("content://mms/part"), null, null);
			BRSUtil.LogD("[part][ret:"+ret+"]");
			sendRestoreOnProgressForFileDelete(BRS_CONTENT_URI, 1L, 1L);
		}
		else{
			Cursor mainCur = BRSDatabaseUtil.getCursorWithUri(mContext,Uri.parse("content://mms"));
			if(mainCur != null){
				int max = mainCur.getCount();
				BRSUtil.LogD("[max:"+max+"]");
				mainCur.close();
				int check = max;
				int cnt = 0;
				while(check>0){
					// cnt is passed as the progress offset, so each pass reports totals relative
					// to the original max.
					int deleteCount = deleteDataLimit(50, cnt, max);
					BRSUtil.LogD("[deleteCount:"+deleteCount+"]");
					cnt += deleteCount;
					check -= deleteCount;	
					BRSUtil.LogD("[cnt:"+cnt+"]");
					BRSUtil.LogD("[check:"+check+"]");
				}
			}
		}

	}
	private int deleteData(Uri uri) {
		int ret = mContext.getContentResolver().delete(uri, null, null);
		BRSUtil.LogD("[ret:"+ret+"]");
		return ret;
	}

	private int deleteData(Uri uri, String where) {
		int ret = mContext.getContentResolver().delete(uri, where, null);
		BRSUtil.LogD("[ret:"+ret+"]");
		return ret;
	}

	/**
	 * Stores createMeta in the field before delegating, so the flag stays in effect for later
	 * calls too.
	 */
	public int dataBackup(String path, boolean createMeta) {
		mCreateMeta = createMeta;
		return dataBackup(path);
	}
	
	private boolean isVega(){		
		boolean ret = isColumnExist(COLUMN_BOXTYPE_VEGA);		
		return ret;
	}
	
	private boolean isLG(){
		boolean ret = isColumnExist(COLUMN_BOXTYPE_LG);		
		return ret;
	}
	
	/**
	 * Looks at the column names of the SMS provider, not the MMS one, and matches by substring. A
	 * cursor that cannot be obtained gives false.
	 */
	private boolean isColumnExist(String columnName){
		boolean ret = false;
		Cursor cur = BRSDatabaseUtil.getCursorWithUri(mContext, Uri.parse("content://sms"));
		
		if(cur != null){
			BRSUtil.LogD("[check1]");
			int cnt = cur.getColumnCount();
			
			for(int i=0; i<cnt; i++){
				
				if(cur.getColumnName(i).contains(columnName)){
					ret = true;
					break;
				}
				
			}
			cur.close();
		}
		
		return ret;
	}
	
	@Override
	public int dataBackup(String path) {
		BRSUtil.LogD("dataBackup start");
		int ret = 0;
		
		// Recipient 만들어주기! 이게 있어야 설치단말에서 읽어들이는 게 가능.
		mUserCancel = false;
		
		//메세지가 없을때 빈파일 생성을 방지하기위해 데이타 카운트먼저 한다.
		if(getBackupCount() == 0){
			// Returns before any file is opened, so an empty store leaves no backup file.
			sendBackupOnComplete(BRS_CONTENT_URI, 15, new BRSMetaData());
			return 15;
		}
		
		if(mContext != null){
			// The recipient row is written first; without it dataRestore refuses the file.
			ret = setRecipient(path);
			if(ret == 0){
				Cursor mmsCur = BRSDatabaseUtil.getCursorWithUri(mContext, Uri.parse("content://mms"));	
				if (mmsCur==null) {
					ret = 3;
		
				}
				else{
					// max is the message count used as the progress total and as the meta count.
					long max = mmsCur.getCount();
					int cnt = 0;
	
					BRSDatabaseManager dbManager = BRSParser.openDBForWrite(mContext, path,
							DATABASE_VERSION);
					BRSParser.createTable(dbManager, getMainTableName(),
							getMainField());
					BRSUtil.LogD("[max:"+max+"]");
					if(mmsCur.moveToFirst() && max > 0){
						while(!mmsCur.isAfterLast() && mUserCancel == false){
							
							// Called once per message, before the row is read.
							BRSUtil.setSleep();
							
							ContentValues rowData = new ContentValues();
							for (int i = 0; i < getMainField().length; i++) {
								// Every projected column is read as a string, so values such as
								// msg_box and m_type are stored as text.
								String buf = mmsCur.getString(mmsCur.getColumnIndex(getMainField()[i]));
								rowData.put(getMainField()[i], buf);
							}
							
							// msg_box is parsed from its string form.
							int type = rowData.getAsInteger(COLUMN_MSG_BOX);
							
							// isLG is tested before isVega, so the LG conversion wins if both
							// columns exist. Both probes query the provider again for each row.
							if(isLG()){
								BRSUtil.LogD("[type:"+type+"]");
								int extraType = mmsCur.getInt(mmsCur.getColumnIndex(BRSMms.COLUMN_BOXTYPE_LG));
								MessageTypeByDeviceModel convert =  new MessageTypeByDeviceModel(3);
								// msg_box is replaced by the common type from getCommonType;
								// restore reverses this with setCommonType and getMessageType.
								int convertedType = convert.getCommonType(type, extraType);
								BRSUtil.LogD("[convertedType:"+convertedType+"]");
								rowData.remove(COLUMN_MSG_BOX);
								rowData.put(COLUMN_MSG_BOX, convertedType);
							}
							else if(isVega()){
								int extraType = mmsCur.getInt(mmsCur.getColumnIndex(BRSMms.COLUMN_BOXTYPE_VEGA));
								MessageTypeByDeviceModel convert =  new MessageTypeByDeviceModel(2);
								int convertedType = convert.getCommonType(type, extraType);
								BRSUtil.LogD("[convertedType:"+convertedType+"]");								
								rowData.remove(COLUMN_MSG_BOX);
								rowData.put(COLUMN_MSG_BOX, convertedType);
							}
							else{
								//com.android 에 대한 convering
								MessageTypeByDeviceModel convert =  new MessageTypeByDeviceModel(1);
								int convertedType = convert.getCommonType(type, 0);
								BRSUtil.LogD("[convertedType:"+convertedType+"]");
								rowData.remove(COLUMN_MSG_BOX);
								rowData.put(COLUMN_MSG_BOX, convertedType);
							}
							
							
							long rowID = BRSParser.dataPackage(dbManager,getMainTableName(), rowData);
							BRSUtil.LogD("[rowId:"+rowID+"]");
							
							//Addr 정보를 읽는다.
							String id = rowData.getAsString(getMainField()[0]);
							String uriStr = "content://mms/" + id + "/addr";
							Cursor addrCur = BRSDatabaseUtil.getCursorWithUri(mContext, Uri.parse(uriStr));
							ArrayList<ContentValues> arrayAddrRow = new ArrayList<ContentValues>();
	
							if (addrCur != null) {
								BRSUtil.LogD("[addrCur.size:"+addrCur.getCount()+"]");
								if (addrCur.moveToFirst() && addrCur.getCount() > 0) {
									while(!addrCur.isAfterLast()){
										ContentValues addrRowData = new ContentValues();
										
										addrRowData.put(MMS_ADDR_PROJECTION[0], id);
										for (int i = 1; i < MMS_ADDR_PROJECTION.length; i++) {
											
											String buf = addrCur.getString(addrCur.getColumnIndex(MMS_ADDR_PROJECTION[i]));
											addrRowData.put(MMS_ADDR_PROJECTION[i], buf);
										}
										arrayAddrRow.add(addrRowData);
										addrCur.moveToNext();
									}
								}
								addrCur.close();
							}
							// The table is created and the address rows written on every message,
							// even when no addr cursor was returned.
							BRSParser.createTable(dbManager, TABLE_NAME_ADDR, MMS_ADDR_PROJECTION);
							BRSParser.dataPackage(dbManager, TABLE_NAME_ADDR, arrayAddrRow);
							
							
							
							//Part 정보를 읽는다.
							ArrayList<ContentValues> arrayPartRow = new ArrayList<ContentValues>();
							uriStr = "content://mms/part";
							// Selects the parts whose mid equals this message id.
							Cursor partCur = BRSDatabaseUtil.getCursor(mContext, Uri.parse(uriStr), null, "mid = ?", new String[]{id}, null);
							if (partCur != null) {
								if (partCur.moveToFirst() && partCur.getCount() > 0) {
									while(!partCur.isAfterLast() && mUserCancel == false){
										ContentValues partRowData = new ContentValues();
										
										partRowData.put(MMS_PART_PROJECTION[0], id);
									
										
										boolean isDataFile = false;
										String destFileName = null;
										String contentType = partCur.getString(partCur.getColumnIndex("ct"));
										String _id = partCur.getString(partCur.getColumnIndex("_id"));
										String filePath = partCur.getString(partCur.getColumnIndex("_data"));
										Uri partURI = Uri.parse("content://mms/part/"+_id);
										
										BRSUtil.LogD("[contentType:"+contentType+"]");
										// For a supported type, the bytes are copied out and _data
										// is replaced by the bare file name. For example,
										// "/x/PART_17.jpg" is stored as "PART_17.jpg", which
										// loadRowData resolves under root/mms.
										if(isSupported(contentType)){
											destFileName = getLastFilePath(filePath);
											isDataFile = true;
											saveRowData(partURI, destFileName);
											BRSUtil.LogD("[destFileName:"+destFileName+"]");
										}
										
										for (int i = 1; i < MMS_PART_PROJECTION.length; i++) {
											String buf = partCur.getString(partCur.getColumnIndex(MMS_PART_PROJECTION[i]));
											if(isDataFile && MMS_PART_PROJECTION[i].compareTo("_data") == 0){
												buf = destFileName;
											}
											partRowData.put(MMS_PART_PROJECTION[i], buf);
										}
										arrayPartRow.add(partRowData);
										partCur.moveToNext();
									}
								}
								partCur.close();
								// The part table is only created and written when the part cursor
								// was returned.
								BRSParser.createTable(dbManager, TABLE_NAME_PART, MMS_PART_PROJECTION);
								BRSParser.dataPackage(dbManager, TABLE_NAME_PART, arrayPartRow);
							}
							
							mmsCur.moveToNext();
							// cnt++ reports the count before this message, so the last row reports
							// max-1; the 100% report comes after the loop.
							sendBackupOnProgress(BRS_CONTENT_URI, max, cnt++);					
						}
					}
					else{
						BRSUtil.LogD("[BRSError.BRS_HAVE_NOT_DATA]");
						ret = 15;			
					}
					mmsCur.close();
					
					// Meta is built even when cancelled, but it is only written and appended on
					// success.
					BRSMetaDataInterface meta = createMetaData(mMetaData, path, max, BRSUtil.getCurrentDate());
					BRSUtil.LogD("[ret:"+ret+"]");
					BRSUtil.LogD("[mUserCancel:"+mUserCancel+"]");
					// ret is still 0 here only when at least one message existed and no earlier
					// step failed.
					if(mUserCancel == false && ret == 0){
						//최종카운트의 끝에 100%를 만든다.
						sendBackupOnProgress(BRS_CONTENT_URI, max, max);
						if(mCreateMeta)
							BRSParser.makeMetaData(dbManager, mContext, meta);
						else
							meta = new BRSMetaData();
						sendBackupOnAppendToMeta(BRS_CONTENT_URI, dbManager, meta);
					}
					else if(mUserCancel){					
						ret = 14;
					}
					BRSParser.closeDB(dbManager);
					// Done after closeDB so the journal is removed once the file is closed.
					BRSUtil.removeJournalFile(path);
					// Cancel overrides any other result, so the completion callback always reports
					// 14 after a cancel.
					if(mUserCancel)
						ret = 14;
					BRSUtil.LogD("dataBackup 1 ret : "+ret);
					sendBackupOnComplete(BRS_CONTENT_URI, ret , meta); 
				}
			}else{
				//Recipient에서 에러 발생 ==> 전화번호를 읽어오지 못한다.
				if(mUserCancel){					
					ret = 14;
				}
				BRSUtil.LogD("dataBackup 2 ret : "+ret);
				sendBackupOnComplete(BRS_CONTENT_URI, ret, new BRSMetaData());
			}			
		}
		else{
			ret = 2;
			sendBackupOnComplete(BRS_CONTENT_URI, ret, new BRSMetaData());
		}
		return ret;
	}

	@Override
	public int dataRestore(String path, boolean isDelete) {
		BRSUtil.LogD("dataRestore start");
		int ret = 0;
		if(path == null){
			ret = 15;
			BRSUtil.setSleep(100L);
			sendRestoreOnComplete(BRS_CONTENT_URI, ret );
		}
		else{
			if(mContext != null){
				mUserCancel = false;
				
				// Restore needs both a device line number and a recipient row in the file.
				// Otherwise the result is 7 and the existing messages are kept.
				String recipientKey = getRecipient(path);
				if(recipientKey != null){
					// The existing messages are wiped before the messages are read from the backup file.
					if(isDelete)		
						deleteData();
				
					int cnt = 0;
					int max = 0;
					int nMsg_Box;
					int type;
					int nSaveCallType = 0;
					ContentValues mmsData;
					
					BRSDatabaseManager dbManager = BRSParser.openDBForRead(mContext, path,
							DATABASE_VERSION);	
					if(dbManager == null){
						BRSUtil.LogE("BRSMms dataRestore db == null return");
						BRSUtil.setSleep(300L);
						sendRestoreOnComplete(BRS_CONTENT_URI, 5);
						return 5;
					}
					// Rows come back in ascending date order, so messages are inserted oldest
					// first.
					ArrayList<ContentValues> arrayRow = BRSParser.dataUnPackage(dbManager,getMainTableName(), getMainField(), "date ASC", false);
					if(arrayRow == null){
						ret = 15;
					}
					else{
						max = arrayRow.size();
						for(int i=0; i<max && mUserCancel == false;i++){
							// Progress is sent before each message, starting at 0.
							sendRestoreOnProgress(BRS_CONTENT_URI, max, cnt++);
							
							mmsData = arrayRow.get(i);
							
							String id = mmsData.getAsString(getMainField()[0]);
							BRSUtil.LogD("[id:"+id+"]");
							
							// The old _id is removed so the provider assigns a new one; the old
							// value, kept in id, still selects this message's parts and addresses
							// from the file.
							mmsData.remove(getMainField()[0]);
							
							
							
							//Noty Only 제외
							String sMType = (String) mmsData.get(MMS_PROJECTION[7]);
							// Index 7 of MMS_PROJECTION is "m_type".
							if (sMType != null && sMType.equals(MSG_TYPE_ONLY_NOTI_MMS)) {

								ArrayList<ContentValues> arrayPartRow = BRSParser
										.dataUnPackage(dbManager, TABLE_NAME_PART,
												MMS_PART_PROJECTION,
												MMS_PART_PROJECTION[0] + " = ?",
												new String[] { id }, false);
								// MSG_TYPE_ONLY_NOTI_MMS인 데이터 중에서 part에 데이터가 없는 경우는 복원 제외
								if (arrayPartRow == null || arrayPartRow.size() < 1) {

									// message 타입을 가지고 있는것만 파싱/삽입 하도록 예외처리
									BRSUtil.LogD("[Skip Msg][sMType:" + sMType + "][id : " + id + "]");
									continue;
								}
							}
							
							if (isLG()) {
								type = mmsData.getAsInteger(BRSMms.COLUMN_MSG_BOX);
								MessageTypeByDeviceModel convert = new MessageTypeByDeviceModel(3);
								convert.setCommonType(type);
								nMsg_Box = convert.getMessageType();
								mmsData.remove(COLUMN_MSG_BOX);
								mmsData.put(COLUMN_MSG_BOX, nMsg_Box);
								nSaveCallType = convert.getExtraType();
								mmsData.put(BRSMms.COLUMN_BOXTYPE_LG, nSaveCallType);

								// MMS SUBJECT 한글 깨짐 현상 해결을 위한 파싱
								try{
									// If the subject does not survive a round trip through
									// ISO-8859-1, it is replaced by its UTF-8 bytes read as
									// ISO-8859-1. For example, "€" becomes three characters, one
									// per UTF-8 byte.
									String sub = mmsData.getAsString(getMainField()[4]);
									if(sub != null){
										if(sub.length() > 0){
											byte[] bytes = sub.getBytes("ISO-8859-1");

											String s2 = new String(bytes, "ISO-8859-1");
											
											if(!sub.equals(s2)){
												String subject = new String(sub.getBytes("UTF-8"),"ISO-8859-1");

												mmsData.remove(getMainField()[4]);
												mmsData.put(getMainField()[4], subject.toString());
											}
										}
									}
								}catch(UnsupportedEncodingException e){
									e.printStackTrace();
								}
								
								
							}/* PANTECH */
							else if(isVega()){
								type = mmsData.getAsInteger(BRSMms.COLUMN_MSG_BOX);
								MessageTypeByDeviceModel convert = new MessageTypeByDeviceModel(2);
								convert.setCommonType(type);
								nMsg_Box = convert.getMessageType();
								mmsData.remove(COLUMN_MSG_BOX);
								mmsData.put(COLUMN_MSG_BOX, nMsg_Box);
								mmsData.put(BRSMms.COLUMN_BOXTYPE_VEGA, convert.getExtraType());
							}
							else {
								type = mmsData.getAsInteger(BRSMms.COLUMN_MSG_BOX);
								MessageTypeByDeviceModel convert = new MessageTypeByDeviceModel(1);
								convert.setCommonType(type);
								nMsg_Box = convert.getMessageType();
								mmsData.remove(COLUMN_MSG_BOX);
								mmsData.put(COLUMN_MSG_BOX, nMsg_Box);
							}
							
							// 복원 전화번호
							//default key값
							String nTempNumber = "";
							// Every "+82" in the line number is replaced with "0"; without a line
							// number this stays null.
							String selfPhoneNumber = null;
							Context context = mContext;
							TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
							String sTempNumber = tManager.getLine1Number();
							if(sTempNumber != null) {
								selfPhoneNumber = sTempNumber.replace("+82", "0");
							}
							nTempNumber = selfPhoneNumber; // 기기 Default 값
							
							// 복원 할 데이터에 Addr Table의 번호를 힌트로 얻어온다.
							ArrayList<ContentValues> arrayAddrRow = BRSParser
														.dataUnPackage(dbManager, TABLE_NAME_ADDR,
																MMS_ADDR_PROJECTION,
																MMS_ADDR_PROJECTION[0] + " = ?",
																new String[] { id }, false);
							
							BRSUtil.LogD("[arrayAddrRow.size():"+(arrayAddrRow == null ? null : arrayAddrRow.size())+"]");
							// With no address rows the thread lookup uses an empty recipient.
							if (arrayAddrRow == null || arrayAddrRow.size() < 1) {
								// 연락처 정보가 없을경우 Exception 처리
								nTempNumber = "";
							} else {
							
								String sCompareType = MSG_TYPE_SEND_MMS;
								
								if (arrayAddrRow.size() == 1) {
									// 1.1 ADDR NUM이 한개일때는 KEY값으로 ADDR TABLE에 있는 ADDRESS를 힌트로 복원한다.
									ContentValues addrValue = arrayAddrRow.get(0);
									String phoneNumber = (String) addrValue.get(MMS_ADDR_PROJECTION[1]);
									nTempNumber = phoneNumber;
									
								}else {
									boolean bIsAssginedKeyNum = false;
									
									// MSG 137(수신) vs MSG 130(수신알림)의 Key값이 다르게 나오는 부분이 있고, MSG 137을 우선적으로 찾아서 Key값으로 한다.
									sCompareType = ( nMsg_Box == 1 || nMsg_Box == 18 )?MSG_TYPE_RECEIVE_MMS:MSG_TYPE_SEND_MMS;
									// 1.2 ADDR NUM이 여러개 일때는 MSG TYPE에 따라서 해당 keyNum을 설정하고, 나머지 중 151 TYPE의
									// ADDR number는 "내휴대폰번호"로 지정해준다.
									for (int j = 0; j < arrayAddrRow.size(); j++) {
										ContentValues addrValue = arrayAddrRow.get(j);
										String phoneNumber = (String) addrValue.get(MMS_ADDR_PROJECTION[1]);			
										String sType = (String) addrValue.get(MMS_ADDR_PROJECTION[2]);
										
										// The last matching row wins as the key. Rows of send type
										// that do not match are rewritten to the device's own
										// number before insertion.
										if (sType.equals(sCompareType)) {
											nTempNumber = phoneNumber;
											bIsAssginedKeyNum = true;
										} 
										else if(sType.equals(MSG_TYPE_SEND_MMS)){
											addrValue.remove(MMS_ADDR_PROJECTION[1]);
											addrValue.put(MMS_ADDR_PROJECTION[1], selfPhoneNumber);
										}
									}
									//위 문장에서 Assign되지 않은 번호로 고친다.
									if(!bIsAssginedKeyNum){
										ContentValues addrValue = null;
										if(sCompareType.contains(MSG_TYPE_RECEIVE_MMS))
											addrValue = arrayAddrRow.get(0);
										else
											addrValue = arrayAddrRow.get(1);
										
										String phoneNumber = (String) addrValue.get(MMS_ADDR_PROJECTION[1]);			
										String sType = (String) addrValue.get(MMS_ADDR_PROJECTION[2]);
										nTempNumber = phoneNumber;
										
										BRSUtil.LogD("[Not match MSG TYPE][keyNumber:" + nTempNumber + "][MSG_Type : "+sType+"]");
									}
								}
							}
							
							// Keynumber로 Thread Id를 얻어온다.
							Uri.Builder builder = Uri.parse("content://mms-sms/threadID").buildUpon();
							BRSUtil.LogD("[builder][keyNumber:" + nTempNumber + "]");
							builder.appendQueryParameter("recipient", nTempNumber);
							Uri uri = builder.build();

							Long threadId = 0L;
							Cursor cursor = mContext.getContentResolver().query(
									uri,
									new String[] { "_id" },
									null,
									null,
									null);
							if (cursor != null) {
								try {
									if (cursor.moveToFirst()) {
										threadId = cursor.getLong(0);
									}
								} finally {
									cursor.close();
								}
							}
							
							BRSUtil.LogD("[threadId:" +threadId + "]");
							mmsData.put("thread_id", threadId);
							
							
							Uri u = mContext.getContentResolver().insert(Uri.parse("content://mms"), mmsData);
							BRSUtil.LogD("[u:"+u+"]");
							// A message the provider refuses is skipped with its parts and addresses.
							if (u == null) {
								continue;
							}
							
							// mid is the new provider id; parts and addresses are inserted under
							// it rather than under the old id.
							String mid = u.getLastPathSegment().trim();
							BRSUtil.LogD("[mid:"+mid+"]");
		
				
							ArrayList<ContentValues> arrayPartRow = BRSParser
									.dataUnPackage(dbManager, TABLE_NAME_PART,
											MMS_PART_PROJECTION,
											MMS_PART_PROJECTION[0] + " = ?",
											new String[] { id }, false);
							// Each part is re-read from the file and loses its stored message id
							// before insertion under the new message.
							for (int j = 0; arrayPartRow != null && j < arrayPartRow.size(); j++) {
								ContentValues childValues = arrayPartRow.get(j);
								childValues.remove(MMS_PART_PROJECTION[0]);
			
								if(!mSupport)
									childValues.remove("_data");
								
								Uri partUri = Uri.parse("content://mms/" + mid + "/part");
								Uri cu = mContext.getContentResolver().insert(partUri,childValues);
								BRSUtil.LogD("[cu:"+cu+"]");
								
								
								String contentType = (String) childValues.get("ct");
								BRSUtil.LogD("[contentType:"+contentType+"]");
								// Supported types get their saved bytes written into the inserted
								// part, using the file name kept in _data.
								if(isSupported(contentType)){
									String destPath  = childValues.getAsString("_data");
									BRSUtil.LogD("[destPath:"+destPath+"]");
									loadRowData(cu, destPath);
								}
								
							}
		
							// Addr 데이터 Insert
							for (int k = 0; arrayAddrRow != null && k < arrayAddrRow.size(); k++) {
								ContentValues addrValue = arrayAddrRow.get(k);
								addrValue.remove(MMS_ADDR_PROJECTION[0]);
								Uri address = mContext.getContentResolver().insert(Uri.parse("content://mms/" + mid + "/addr"), addrValue);
								BRSUtil.LogD("[address:"+address+"]");
							}
						}
					}	
					BRSParser.closeDB(dbManager);	
				
					// Sent after the loop so the bar reaches max even when some rows were skipped.
					sendRestoreOnProgress(BRS_CONTENT_URI, max, max);
				}
				else{
					ret = 7;
				}
			}
			else{
				ret = 2;
			}
			// A cancel stops the restore loop and turns the result into 14.
			if(mUserCancel == false)
				sendRestoreOnComplete(BRS_CONTENT_URI, ret);
			else{
				ret = 14;
				sendRestoreOnComplete(BRS_CONTENT_URI, ret);
			}
			BRSUtil.LogD("dataRestore ret : "+ret);
		}
		return ret;
	}

	@Override
	public String getDefaultFilePath() {
		// makeFileName is called before the name is read from FileNameWithTime.
		BRSUtil.makeFileName(BRS_CONTENT_URI);
		String fileName = BRSUtil.FileNameWithTime.getFileNameAppendExt();
		return BRSUtil.getRootPath(mContext) + DEFAULT_PATH+"/"+ fileName;
	}


	@Override
	public String getSaveDirectory() {
		return BRSUtil.getRootPath(mContext) + DEFAULT_PATH;
	}

	@Override
	public long getBackupCount() {
		return BRSDatabaseUtil.getTotalCount(mContext, Uri.parse("content://mms"));
	}

	@Override
	public long getRestoreCount(String path) {
		// Reads the stored count from the meta table, not by counting the mms rows.
		return BRSParser.getCount(mContext, path, "meta", "brsMetaTotalCount", DATABASE_VERSION);
	}
	@Override
	public void setMetaData(BRSMetaDataInterface meta){
		mMetaData = meta;
	}

	@Override
	public int dataCancel() {
		// Only sets the flag; running loops see it at their next check, and both backup and
		// restore reset it at their start.
		mUserCancel = true;
		return 0;
	}
}
