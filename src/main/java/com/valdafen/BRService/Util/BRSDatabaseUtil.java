package com.valdafen.BRService.Util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Thin wrappers over ContentResolver.query. The getCursor methods leave their Cursor open for the
 * caller to close. getTotalCount, getLastId and checkAccount close their own Cursor.
 */
public class BRSDatabaseUtil {
	private static final String TAG = "BRSDatabaseUtil";

	public static Cursor getCursor(Context context, Uri uri, String[] field, String where, String[] value, String sort) {
		ContentResolver cr = context.getContentResolver();

		Cursor cur = cr.query(uri, field, where, value, sort);

		return cur;
	}
	
	public static Cursor getCursorWithUri(Context context, Uri uri) {
		ContentResolver cr = context.getContentResolver();

		Cursor cur = cr.query(uri, null, null, null, null);

		return cur;
	}
	
	/**
	 * check database field
	 * return Cursor 사용하시는 분들 확인용으로 사용
	 * @param context
	 * @param uri
	 */
	public static void checkDataBaseField(Context context, Uri uri) {

		Cursor cur = getCursorWithUri(context, uri);

		if (cur != null) {
			int cnt = cur.getColumnCount();

			for (int i = 0; i < cnt; i++) {
			}

			cur.close();

		}
	}

	/**
	 * query With projection, where
	 * 
	 * @param context
	 * @param uri
	 * @param selection
	 * @param where
	 * @return
	 */
	public static Cursor getCursorWhere(Context context, Uri uri, String[] selection, String where) {
		ContentResolver cr = context.getContentResolver();

		Cursor cur = cr.query(uri, selection, where, null, null);

		return cur;
	}

	/**
	 * query With select
	 * 
	 * @param context
	 * @param uri
	 * @return
	 */
	public static Cursor getCursorWhere(Context context, Uri uri, String selection) {
		ContentResolver cr = context.getContentResolver();

		Cursor cur = cr.query(uri, null, selection, null, null);

		return cur;
	}

	/**
	 * query With sort
	 * 
	 * @param context
	 * @param uri
	 * @param sort
	 * @return
	 */
	public static Cursor getCursorSort(Context context, Uri uri, String sort) {

		ContentResolver cr = context.getContentResolver();

		Cursor cur = cr.query(uri, null, null, null, sort);

		return cur;
	}

	public static Cursor getCursorWhere(Context context, Uri uri, String where, String[] value) {
		
		ContentResolver cr = context
				.getContentResolver();

		Cursor cur = cr.query(uri, null, where, value, null);

		return cur;
	}

	/**
	 * get total count with uri
	 * 
	 * @param context
	 * @param uri
	 * @return
	 */
	public static long getTotalCount(Context context, Uri uri) {
		return getTotalCount(context, uri, null);
	}

	/**
	 * get total count with uri , where sql
	 * 
	 * @param context
	 * @param uri
	 * @param where
	 * @return
	 */
	public static long getTotalCount(Context context, Uri uri, String where) {

		long cnt = 0;

		// where is passed as the selection with no arguments, so it must be a complete SQL
		// condition. A null where counts every row.
		Cursor cur = getCursorWhere(context, uri, where);

		if (cur != null) {
			// getCount is an int and is widened to long for the return type.
			cnt = (long) cur.getCount();

			cur.close();
		}

		return cnt;
	}
	
	/**
	 * get last id
	 * @param context
	 * @param uri
	 * @param idForColumn
	 * @return
	 */
	public static int getLastId(Context context, Uri uri, String idForColumn) {
		// Returns 0 when the provider has no rows. The id comes from the last row in the
		// provider's default order, not from the largest value. The column must hold text that
		// Integer.parseInt accepts.
		int id=0;			
		Cursor cur = getCursorWithUri(context, uri);
		ArrayList<String> arrayRow = new ArrayList<String>();
		String idString=null;
		String rowData;
		// On an empty cursor moveToFirst is false, so the loop is skipped and arrayRow stays
		// empty.
		if(cur.moveToFirst() && cur.getCount()>0){
			while(!cur.isAfterLast()){	
				rowData = cur.getString(cur.getColumnIndex(idForColumn));
				arrayRow.add(rowData);
				cur.moveToNext();
			}
		}
		
		// arrayRow holds one entry per row, so its last entry belongs to the last row.
		if(cur.getCount() >0){
			idString =arrayRow.get(arrayRow.size()-1);			
			id = Integer.parseInt(idString);
		}		
		
		cur.close();
		return id;
	}
	
	/**
	 * check account
	 * @param context
	 * @param uri
	 * @param idForColumn
	 * @param accountNameForColumn
	 * @param accountTypeForColumn
	 * @param accountName
	 * @param accountType
	 * @return
	 */
	public static String checkAccount(Context context, Uri uri,String idForColumn, String accountNameForColumn, String accountTypeForColumn, String accountName, String accountType) {
		
		// Returns the id of the first row whose name and type both equal the given account, or
		// null if no row matches.
		String id=null;
		Cursor cur = getCursorWithUri(context, uri);
		String name ;
		String type ;
		

		if (cur.moveToFirst() && cur.getCount() > 0) {
			while (cur.isAfterLast() == false) {
				name = cur.getString(cur.getColumnIndex(accountNameForColumn));
				type = cur.getString(cur.getColumnIndex(accountTypeForColumn));
				BRSUtil.LogD("checkAccount name: "+name);
				BRSUtil.LogD("checkAccount type: "+type);
				BRSUtil.LogD("checkAccount accountName: "+accountName);
				BRSUtil.LogD("checkAccount accountType: "+accountType);

				// Both columns must match exactly, and the match is case-sensitive.
				if (name != null && type != null
						&& (name.compareTo(accountName) == 0)
						&& (type.compareTo(accountType) == 0)) {
					id = cur.getString(cur.getColumnIndex(idForColumn));

					BRSUtil.LogD("checkAccount name == accountName name: "+name);
					BRSUtil.LogD("checkAccount name == accountName type: "+type);
					BRSUtil.LogD("checkAccount name == accountName id: "+id);

					// Stops at the first match, so later duplicate accounts are ignored.
					break;
				}
				else {
				
				// Advance only on a mismatch. On a match the break leaves the loop first.
				cur.moveToNext();
				}

			}
		}

		cur.close();
		return id;	
	}
}
