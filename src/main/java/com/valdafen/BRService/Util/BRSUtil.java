/*
 * Static helpers for a backup service: picking a storage root, opening, reading, writing, copying,
 * listing and deleting files, reporting /data filesystem size, logging with caller details,
 * URL-encoding text, building time-stamped file names and checking network links. The file helpers
 * report failure by returning null, false or the codes 4 (file could not be opened) and 6 (I/O
 * error) instead of throwing. The Log methods write only while the shared ENABLE_LOG flag is true,
 * and setDebug changes that flag at run time for every caller. makeFileName fills the static
 * fields of FileNameWithTime, so its getters read whatever the latest construction stored.
 */
package com.valdafen.BRService.Util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import lg.uboxtools.backup.common.Utils;

public class BRSUtil {
	private static final String TAG = "com.valdafen.BRService";

	/**
	 * getRootPath appends this to the chosen root, so its result always ends in this directory.
	 */
	private static final String ROOT_DIRECTORY = "/BackupService";
	
	/**
	 * 설정이 필요한 경우에는 True, 필요없는 경우False 설정.
	 */
	public static final boolean SET_DELAYED = false;
	
	/** 
	 *  테스트 용도 일 경우 설정 
	 */
	public static final boolean LOCAL_TEST = false;
	
	/**
	 * LOG 활성화 
	 */
	public static boolean ENABLE_LOG = false;
	
	/**
	 * 인코딩 타입 (URL 인코딩, UTF-8)
	 */
	public static final int ENCRYPT_TYPE_BASE64 =0;
	
	/**
	 * Starts from the app's internal files directory and switches to external storage only when
	 * its state is mounted read-write; every other state, read-only included, keeps the internal
	 * path. Example: with external storage at /storage/x the result is /storage/x/BackupService.
	 */
	public static String getRootPath(Context context) {
		String root = new String(context.getFilesDir().getAbsolutePath());

		String status = Environment.getExternalStorageState();
		if (status.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			root = "" +Environment.getExternalStorageDirectory();
		} else if (status.equalsIgnoreCase(Environment.MEDIA_MOUNTED_READ_ONLY)) {

		} else if (status.equalsIgnoreCase(Environment.MEDIA_REMOVED)) {

		} else if (status.equalsIgnoreCase(Environment.MEDIA_SHARED)) {

		} else if (status.equalsIgnoreCase(Environment.MEDIA_BAD_REMOVAL)) {

		} else if (status.equalsIgnoreCase(Environment.MEDIA_CHECKING)) {

		} else if (status.equalsIgnoreCase(Environment.MEDIA_NOFS)) {

		} else if (status.equalsIgnoreCase(Environment.MEDIA_UNMOUNTABLE)) {

		} else if (status.equalsIgnoreCase(Environment.MEDIA_UNMOUNTED)) {

		}

		return root + ROOT_DIRECTORY;
	}
	
	  /**
	   * Total size of the /data filesystem in bytes: block count times block size, computed in
	   * long so the product does not wrap an int; e.g. 1000 blocks of 4096 bytes give 4096000.
	   */
	  public static long getMaxMemorySize() {
	        StatFs stat = new StatFs("/data"); 
	        final long blockSize = stat.getBlockSize() ;
	        final long countBlocks = (long)stat.getBlockCount();
	        return countBlocks*blockSize; // bytes
	    }
	  
	  /**
	   * Bytes on /data still available to apps: available blocks times block size, computed the
	   * same way as getMaxMemorySize.
	   */
	  public static long getAvailableSize() {
	        StatFs stat = new StatFs("/data");
	      	final long blockSize = stat.getBlockSize();
 	        final long availableBlocks = (long)stat.getAvailableBlocks();
	        return availableBlocks*blockSize; // bytes
	    }
	
	public static boolean isLocalTest() {
		return LOCAL_TEST;
	}
	/**
	 * createNewFile makes the file only if it is absent, then the stream opens in append or
	 * truncate mode according to the flag. On IOException the trace is printed and null is
	 * returned, which fileSave turns into code 4.
	 */
	public static FileOutputStream fileOpenForWrite(String path, boolean append) {

		FileOutputStream out = null;

		File saveFile = new File(path);

		try {

			saveFile.createNewFile();
			out = new FileOutputStream(saveFile, append);

		} catch (IOException e) {
			e.printStackTrace();
		}

		return out;
	}
	
	  /**
	   * A null path gives false rather than an exception.
	   */
	  public static boolean isExistFile(String path) {
		  boolean isExist = false;
		  if(path==null) {
			  isExist = false;
		  } else {
			  File f = new File(path);
			  isExist = f.exists();			  
		  }
		  return isExist;			
	  }
	  
	  /**
	   * The result reflects only the deletion of the main file; the journal file beside it is also
	   * removed, but that outcome is ignored. A null path returns false and deletes nothing.
	   */
	  public static boolean removeFileWithJournal(String path){
		  boolean ret =false;
		  if(path !=null){
			  ret = removeFile(path);
			  removeJournalFile(path);
		  }
		  
		  
		  return ret;
	  }
	  
	  public static boolean removeJournalFile(String path){
		  boolean ret =false;
		  if(path !=null){
			  // The journal name is the path with -journal appended, e.g. backup.db becomes
			  // backup.db-journal.
			  File file = new File(path+"-journal");
			  ret = file.delete();
		  }
		  
		  return ret;
	  }
	  
	  public static boolean removeFile(String path){
		  boolean ret =false;
		  if(path !=null){
		  File file = new File(path);
		  ret = file.delete();
		  }
		  
		  return ret;
	  }
	  
	  /**
	   * Returns null when the path is not an existing regular file (a directory included) or when
	   * opening fails, so callers must check the result before reading.
	   */
	  public static FileInputStream fileOpenForRead(String path) {

		  File loadFile = new File(path);

		  FileInputStream in = null;

		  if (!loadFile.isFile()) {		  

			  in = null;
		  } else {
			  try {
				  in = new FileInputStream(loadFile);
			  } catch (FileNotFoundException e) {
				  e.printStackTrace();
			  }
		  }

		  return in;
	  }

	  /**
	   * Returns 0 on success, 4 when either file cannot be opened and 6 on a read or write error;
	   * the finally block closes both streams on every path.
	   */
	  public static int fileCopy(File src, File des) {

		  FileInputStream in = null;
		  FileOutputStream out = null;
		  try {
			  in = new FileInputStream(src);
			  out = new FileOutputStream(des); 
			  byte[] buffer = new byte[1024];
			  int readcount = 0; 
			  // Only readcount bytes are written, so a last chunk shorter than 1024 bytes is
			  // copied without padding; e.g. a 2500-byte file goes over in chunks of 1024, 1024
			  // and 452.
			  while((readcount = in.read(buffer, 0, 1024)) != -1){
				  out.write(buffer, 0, readcount);

			  }
			  in.close(); 
			  out.close();

		  } catch (FileNotFoundException e) {

			  e.printStackTrace();
			  return 4;
		  } catch (IOException e) {

			  e.printStackTrace();
			  return 6;
		  } finally {
			  closeQuietly(in);
			  closeQuietly(out);
		  }

		  return 0;

	  }

	  /**
	   * Accepts null and prints rather than throws a close failure, so it can run in finally
	   * blocks without hiding an earlier result.
	   */
	  public static void closeQuietly(Closeable c) {
		  if (c != null) {
			  try {
				  c.close();
			  } catch (IOException e) {
				  e.printStackTrace();
			  }
		  }
	  }

	  /**
	   * Writes the buffer's text as bytes in the platform default charset, adding to the file or
	   * replacing its content according to append. Returns 0 on success, 4 when the file cannot be
	   * opened and 6 when writing fails.
	   */
	  public static int fileSave(String path, StringBuffer backupData, boolean append) {

		  int ret = 0;
		  FileOutputStream out = fileOpenForWrite(path, append);

		  if (out == null) {
			  ret = 4;
		  } else {
			  try {
				  out.write(backupData.toString().getBytes());

				  out.close();
			  } catch (IOException e) {

				  e.printStackTrace();
				  closeQuietly(out);
				  ret = 6;
			  }
		  }

		  return ret;
	  }
	  
	/**
	 * Returns the file's content as a String in the default charset, or null when the path is not
	 * a regular file or reading fails.
	 */
	public static String fileLoad(String path) {

		String data = null;

		FileInputStream in = fileOpenForRead(path);

		if (in != null) {
			try {
				// The buffer is sized from the byte count that available() reports right after
				// opening.
				byte[] buffer = new byte[in.available()];
				// read until the buffer is full or the stream ends
				int offset = 0;
				int count;
				while (offset < buffer.length && (count = in.read(buffer, offset, buffer.length - offset)) != -1) {
					offset += count;
				}
				
				data = new String(buffer, 0, buffer.length);
				
				in.close();
			} catch (FileNotFoundException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
				closeQuietly(in);
			}

		}

		return data;
	}

	/**
	 * Lists regular files directly inside the directory whose names end with the extension,
	 * ignoring case, as directory-plus-name paths; e.g. extension .DB matches a.db. A path that is
	 * not a directory gives an empty vector.
	 */
	public static Vector<String> getFileNames(String targetDirName, String fileExt) {
		Vector<String> fileNames = new Vector<String>();
		File dir = new File(targetDirName);
		String s = fileExt.toLowerCase();

		if (dir.isDirectory()) {
			String dirName = dir.getPath();
			String fullFileName;
			String filename;

			String[] filenames = dir.list(null);
			int cntFiles = filenames.length;

			for (int iFile = 0; iFile < cntFiles; iFile++) {
				boolean isDirectory;
				filename = filenames[iFile];

				fullFileName = dirName + "/" + filename;
				File file = new File(fullFileName);
				isDirectory = file.isDirectory();
				if (!isDirectory && filename.toLowerCase().endsWith(s)) {
					fileNames.add(fullFileName);
				}
			}
		}

		return fileNames;
	}
	
	/**
	 * Network 프로파일 용
	 * @param log
	 */
	public static void LogNetwork(String log) {

		// Network messages go out at error level, and only while logging is enabled.
		if(ENABLE_LOG) {
			String tag="";
			// Frame 1 of a fresh stack trace is the method that called this logger; its simple
			// class name, method name and line number form the prefix, e.g. [Foo] bar()[42] >>
			// text.
			String         temp = new Throwable().getStackTrace()[1].getClassName();			
			if(temp != null) {
				int lastDotPos  = temp.lastIndexOf(".");
				tag = temp.substring(lastDotPos + 1);
				
			}
			
			String methodName     = new Throwable().getStackTrace()[1].getMethodName();
			int    lineNumber     = new Throwable().getStackTrace()[1].getLineNumber();
			
			String logText = "["+tag+"] "+methodName+"()["+lineNumber+"] >> "+log;		
			Log.e(TAG,logText);
		}		
	}
	
	/**
	 * Uses the same caller prefix as LogNetwork, written at info level.
	 */
	public static void LogI(String log) {

		if(ENABLE_LOG) {
			String tag="";
			String         temp = new Throwable().getStackTrace()[1].getClassName();			
			if(temp != null) {
				int lastDotPos  = temp.lastIndexOf(".");
				tag = temp.substring(lastDotPos + 1);
				
			}
			
			String methodName     = new Throwable().getStackTrace()[1].getMethodName();
			int    lineNumber     = new Throwable().getStackTrace()[1].getLineNumber();
			
			String logText = "["+tag+"] "+methodName+"()["+lineNumber+"] >> "+log;
			Log.i(TAG,logText);
		}		
	}

	/**
	 * Uses the same caller prefix as LogNetwork, written at debug level.
	 */
	public static void LogD(String log) {

		if(ENABLE_LOG) {
			String tag="";
			String         temp = new Throwable().getStackTrace()[1].getClassName();			
			if(temp != null) {
				int lastDotPos  = temp.lastIndexOf(".");
				tag = temp.substring(lastDotPos + 1);
				
			}
			
			String methodName     = new Throwable().getStackTrace()[1].getMethodName();
			int    lineNumber     = new Throwable().getStackTrace()[1].getLineNumber();
			
			String logText = "["+tag+"] "+methodName+"()["+lineNumber+"] >> "+log;
			
			Log.d(TAG,logText);
		}		
	}

	/**
	 * Uses the same caller prefix as LogNetwork, written at error level.
	 */
	public static void LogE(String log) {
		
		if(ENABLE_LOG) {
			String tag="";
			String         temp = new Throwable().getStackTrace()[1].getClassName();			
			if(temp != null) {
				int lastDotPos  = temp.lastIndexOf(".");
				tag = temp.substring(lastDotPos + 1);
				
			}
			
			String methodName     = new Throwable().getStackTrace()[1].getMethodName();
			int    lineNumber     = new Throwable().getStackTrace()[1].getLineNumber();			
			
			String logText = "["+tag+"] "+methodName+"()["+lineNumber+"] >> "+log;
			Log.e(TAG,logText );
		}		
	}
	
	
	/**
	 * LOG 설정
	 * @param deugState
	 */
	public static void setDebug(boolean deugState) {
		
		// Sets the shared static flag that all four Log methods read, turning logging on or off
		// for every caller in the process.
		if(deugState) {
			ENABLE_LOG = true;
		} else {
			ENABLE_LOG = false;
		}
	}
	
	/**
	 * LOG 상태 
	 * @return
	 */
	public static boolean getDebug() {
		return ENABLE_LOG;
	}
	
	
	
	/**
	 * encryption
	 * @param buf
	 * @param type
	 * @return
	 */
	public static String encryption(String buf, int type) {
		
		String ret = null;
		
		// Type ENCRYPT_TYPE_BASE64 (0) URL-encodes the text as UTF-8, e.g. a b&c becomes a+b%26c;
		// any other type returns the input unchanged. If the charset is unsupported, the result
		// stays null.
		switch(type) {
		case BRSUtil.ENCRYPT_TYPE_BASE64:
			try {
				ret = URLEncoder.encode(buf,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				
				e.printStackTrace();
			}
			break;
		default:
			ret = buf;
		}
			 				
		return ret;
	}
	
	
	/**
	 * decryption
	 * @param buf
	 * @param type
	 * @return
	 */
	public static String decryption(String buf, int type) {
		
		String ret = null;
		
		// Reverses encryption: type 0 URL-decodes as UTF-8, e.g. a+b%26c back to a b&c; other
		// types return the input unchanged.
		switch(type) {
		case BRSUtil.ENCRYPT_TYPE_BASE64:
			try {
				ret = URLDecoder.decode(buf, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				
				e.printStackTrace();
			}
			break;
			default:
				ret = buf;
		}
		
		return ret;
	}
	
	/**
	 * 현재 시각 (밀리초 UTC) 
	 * @return
	 */
	
	public static String getCurrentDate(){
		// Gives milliseconds since the epoch as a plain decimal string, which makeFileName uses as
		// the time suffix.
		long time;
		time = System.currentTimeMillis();
		String t = String.format("%d", time);			
		return t;		
	}	
	
	/**
	 * Parses a millisecond string such as one from getCurrentDate() and formats it as yyyy/MM/dd
	 * in the default time zone; a non-numeric string throws NumberFormatException.
	 */
	public static String getCurrentDate(String utc){		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");		
		String t = formatter.format(new Date(Long.parseLong(utc)));
		return t;		
	}	
	
	/**
	 * Logs the message with the current time to the second, only when logging is enabled.
	 */
	public static void printTime(String msg) {		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd:HH:mm:ss");		
		String t = formatter.format(new Date(System.currentTimeMillis()));
		BRSUtil.LogI(msg+"[printTime]["+t+"]");					
	}
	
	/**
	 * file name structure, helper class 
	 *
	 */
	public static class FileNameWithTime {
		/**
		 * These fields are static, so every FileNameWithTime shares one set of values and the
		 * static getters return what the most recent constructor stored.
		 */
		private static String mFileExtName;
		private static String mFileName;
		private static String mUtc;

		public FileNameWithTime(String fileName, String fileExtName, String utc) {
			mFileName = fileName;
			mUtc = utc;
			mFileExtName = fileExtName;
		}
		

		/**
		 * file name + file extension name
		 * @return
		 */
		public static String getFileNameAppendExt() {
			return mFileName+mFileExtName;
		}
		

		/**
		 * file name return
		 * @return
		 */
		public static String getFileName() {
			return mFileName;
		}
		

		/**
		 * get File extension
		 * @return
		 */
		public static String getFileExtName() {
			return mFileExtName;
		}
	}	

	
	/**
	 * file name 끝에 현재 시각을 붙인 FileNameWithTime 반환
	 */
	public static FileNameWithTime makeFileName(String uri) {

		String fileName ;
		String utc = BRSUtil.getCurrentDate();
		// Example: uri contacts at time 12345 gives the name contacts-12345 and the extension .db,
		// so getFileNameAppendExt returns contacts-12345.db.
		fileName = uri+"-"+utc;
		
		BRSUtil.LogD("[fileName:"+fileName+"]");
		FileNameWithTime fileNameData = new FileNameWithTime(fileName, ".db", utc);		
		
		return fileNameData;
	}
	
	/**
	 * 디바이스 이름 
	 * @return
	 */
	public static String getModelName() {
		return Build.MODEL;
	}
	/**
	 * 파일 사이즈 리턴 
	 * @param path
	 * @return
	 */
	public static String getFileSize(String path) {		
		File file = new File(path);
		BRSUtil.LogD("[path:"+path+"]");
		BRSUtil.LogD("[file.length:"+file.length()+"]");
		// Returns the size in bytes as a decimal string; File.length() gives 0 for a missing file,
		// so a bad path yields 0 rather than an error.
		String ret = String.format("%d", file.length());
		return ret;		
	}
	
	/**
	 * Waits 10000 ms only when SET_DELAYED is true; with its current false value the method
	 * returns at once.
	 */
	public static void setSleep() {
		if(SET_DELAYED) {
			setSleep(10000);
		}

	}
	

	/**
	 * An interrupt ends the sleep early and is printed, not rethrown.
	 */
	public static void setSleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			
			e.printStackTrace();
		}

	}
	/**
	 * Fetches the key from Utils.getCryptKey on each call and passes the source and key to
	 * Utils.encryptAES; decryptAES does the same with Utils.decryptAES.
	 */
	public static byte[] encryptAES(Context context, byte[] source) {
		
		byte[] key = Utils.getCryptKey(context);
		byte[] result = Utils.encryptAES(source, key);
		
		return result;
	}
	
	public static byte[] decryptAES(Context context,byte[] source) {
		
		byte[] key = Utils.getCryptKey(context);
		byte[] result = Utils.decryptAES(source, key);
		
		return result;

	}
	

	public static boolean isNetworkConnected(Context context){

		// Starts as true and is cleared only in the no-link case below.
		boolean ret = true;

		ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo wimaxInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		BRSUtil.LogD("[isNetworkConnected][mobileInfo:"+mobileInfo+"]");
		BRSUtil.LogD("[isNetworkConnected][wifiInfo:"+wifiInfo+"]");
		BRSUtil.LogD("[isNetworkConnected][wimaxInfo:"+wimaxInfo+"]");

		// If Wi-Fi or WiMAX is connected the result is true; only when neither is connected does
		// the mobile link decide, and a missing or disconnected mobile network gives false.
		// Example: Wi-Fi off and mobile connected returns true.
		if ( (wifiInfo == null || (wifiInfo != null && !wifiInfo.isConnected())) 
				&& (wimaxInfo == null || (wimaxInfo !=null && !wimaxInfo.isConnected()))  ) {
			if(mobileInfo != null) {
				BRSUtil.LogD("[mobileInfo.isConnected():"+mobileInfo.isConnected()+"]");
			}
			if(mobileInfo == null || (mobileInfo != null && !mobileInfo.isConnected())) {
				ret = false;
			}

		} 

		return ret;
	}
}
