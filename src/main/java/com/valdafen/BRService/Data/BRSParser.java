package com.valdafen.BRService.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.valdafen.BRService.Database.BRSDatabaseManager;
import com.valdafen.BRService.Interface.BRSMetaDataInterface;
import com.valdafen.BRService.Util.BRSUtil;

import java.util.ArrayList;

public class BRSParser {

	/**************************************************************************
	 * @param context Application context
	 * @param path Database absolute path
	 * @param version Database version
	 * @return BRSDatabaseManager instance
	 **************************************************************************/
	public static BRSDatabaseManager openDBForWrite(Context context, String path, final int version) {
		
		BRSDatabaseManager db = new BRSDatabaseManager(context);
		
		try
		{
			// An SQLiteException is logged and turned into a null return; createTable,
			// makeMetaData and closeDB then return 10 instead of failing.
			db.openDBForWrite(path, version);		
		}
		catch(SQLiteException e)
		{
			e.printStackTrace();
			BRSUtil.LogE("BRSParser openDBForWrite Exception : " + e);
			db = null;
		}
		
		return db;
	}

	/**************************************************************************
	 * @param context Application context
	 * @param path Database absolute path
	 * @param version Database version
	 * @return BRSDatabaseManager instance
	 **************************************************************************/
	public static BRSDatabaseManager openDBForRead(Context context, String path, final int version) {
		// No exception handling here, unlike openDBForWrite; an open failure reaches the caller.
		BRSDatabaseManager db = new BRSDatabaseManager(context);
		db.openDBForRead(path, version);		

		return db;
	}

	/**************************************************************************
	 * @param db Database handler
	 * @param table Table name
	 * @param field Table field list
	 * @return Error result
	 **************************************************************************/
	public static int createTable(BRSDatabaseManager db, String table, String[] field) {

		
		if(db == null) return 10;

		return db.createTable(table, field) ? 0 : 10;
	}

	/**************************************************************************
	 * @param db Database handler
	 * @param table Table name
	 * @param data Table field data
	 * @return Error result
	 **************************************************************************/
	public static long dataPackage(BRSDatabaseManager db, String table, ContentValues data) {
		
		// Returns setData's own result, or 10 when the handle is null.
		if(db == null) return 10L;
		
		return db.setData(table, data);
	
	}
	
	/**************************************************************************
	 * @param db Database handler
	 * @param table Table name
	 * @param data Table field data
	 * @return Error result
	 **************************************************************************/
	public static int dataPackage(BRSDatabaseManager db, String table, ArrayList<ContentValues> data) {
		
		if(db == null) return 10;
		
		// setData's result is ignored, so this returns 0 for any non-null handle.
		db.setData(table, data);
		
		return 0;
	
	}
	
	/**************************************************************************
	 * @param db Database handler
	 * @param field Table field name
	 * @param distinct Result is distinct be removed redundancy
	 * @return
	 **************************************************************************/
	public static ArrayList<ContentValues> dataUnPackage(BRSDatabaseManager db, String table, String[] field, String orderby, boolean distinct) {
		
		ArrayList<ContentValues> content = null;
		
		// A null handle yields null, not an empty list; callers must check before iterating.
		if(db != null) {
			content = db.getData(distinct, table, field, orderby);
		}

		return content;
	}
	

	/**************************************************************************
	 * @param db Database handler
	 * @param field Table field name
	 * @param distinct Result is distinct be removed redundancy
	 * @return
	 **************************************************************************/
	public static ArrayList<ContentValues> dataUnPackage(BRSDatabaseManager db, String table, String[] field, boolean distinct) {
		
		ArrayList<ContentValues> content = null;
		
		if(db != null) {
			content = db.getData(distinct, table, field);
		}

		return content;
	}

	/**************************************************************************
	 * @param db Database handler
	 * @param field Table field name
	 * @param distinct Result is distinct be removed redundancy
	 * @return
	 **************************************************************************/
	public static ArrayList<ContentValues> dataUnPackage(BRSDatabaseManager db, String table, String[] field, String where, String[] args, boolean distinct) {
		
		ArrayList<ContentValues> content = null;
		
		if(db != null) {
			content = db.getData(distinct, table, field, where, args);
		}

		return content;
	}

	/**************************************************************************
	 * @param db Database handler
	 * @param field Table field name
	 * @param distinct Result is distinct be removed redundancy
	 * @return
	 **************************************************************************/
	public static ArrayList<ContentValues> dataUnPackage(BRSDatabaseManager db, String table, String[] field, String where, String[] args, boolean distinct, String blobField) {
		
		ArrayList<ContentValues> content = null;
		
		if(db != null) {
			content = db.getData(distinct, table, field, where, args, blobField);
		}

		return content;
	}
	
	/**************************************************************************
	 * @param db Database handler
	 * @param context Application context
	 * @param meta Instance of meta data generated contents table field and contents data based client
	 * @return Error result
	 **************************************************************************/
	public static int makeMetaData(BRSDatabaseManager db, Context context, BRSMetaDataInterface meta) {

		if(db == null) return 10;

		ArrayList<String> arrayField = meta.getDBFiled();
		String[] fieldList = arrayField.toArray(new String[arrayField.size()]);

		// The meta table is dropped and recreated on every call, so only the latest meta rows
		// remain and field changes take effect.
		db.deleteTable("meta");
		db.createTable("meta", fieldList);
		db.setData("meta", meta.getMetaData());
	
		return 0;
	}

	/**************************************************************************
	 * @param db Database handler
	 * @param context Application context
	 * @param meta Instance of meta data generated contents table field and contents data based client
	 * @return Meta data
	 **************************************************************************/
	public static ArrayList<ContentValues> getMeta(BRSDatabaseManager db, Context mContext, BRSMetaDataInterface meta) {

		ArrayList<ContentValues> content = null;
		
		// Returns null for a null handle; otherwise reads every meta row with the fields the meta
		// object lists.
		if(db == null) return content;

		ArrayList<String> arrayField = meta.getDBFiled();
		String[] fieldList = arrayField.toArray(new String[arrayField.size()]);
		
		content = db.getData(false, "meta", fieldList);

		return content;
	}

	/**************************************************************************
	 * @param context Application context
	 * @param path Database absolute path
	 * @param table Meta table name
	 * @param field Meta table field name to require value
	 * @param version Database version
	 * @return Value of the field, 0 if the file does not exist
	 **************************************************************************/
	public static long getCount(Context context, String path, String table, String field, int version) {
		long cnt = 0;
		BRSUtil.LogE("[BRSUtil.isExistFile(path)" + BRSUtil.isExistFile(path) + "]");
		// A missing file yields 0 without opening a database; otherwise the file is opened for
		// reading, the meta value is read and the handle is closed.
		if (BRSUtil.isExistFile(path) == true) {
			BRSDatabaseManager db = new BRSDatabaseManager(context);
			db.openDBForRead(path, version);
	
			cnt = db.getMetaCount(table, field);
			db.close();
		}

		return cnt;
	}
	
	/**************************************************************************
	 * @param db Database handler
	 * @return Error result
	 **************************************************************************/
	public static int closeDB(BRSDatabaseManager db) {
		// A null handle returns 10, so closing after a failed openDBForWrite is harmless.
		if(db == null) return 10;
		db.close();
		return 0;
	}
}
