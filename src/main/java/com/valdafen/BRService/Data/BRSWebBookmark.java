/*
 * Backs up web browser bookmarks (title and url) from a content provider into a database file, and
 * restores them from such a file, optionally clearing the provider's bookmarks first. The
 * constructor probes the vendor bookmark URI once and records in mUriSelection which provider
 * every later query, delete and insert uses. Backup reads rows through getMainCursor into
 * ContentValues, then writes them to the sub_bookmark table with a meta record; restore unpacks
 * that table and inserts only rows not already present. Progress and completion go out through the
 * inherited send methods, and dataCancel stops the backup and restore loops through a shared
 * static flag.
 */
package com.valdafen.BRService.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.valdafen.BRService.Database.BRSDatabaseManager;
import com.valdafen.BRService.Interface.BRSMetaDataInterface;
import com.valdafen.BRService.Meta.BRSMetaData;
import com.valdafen.BRService.Util.BRSDatabaseUtil;
import com.valdafen.BRService.Util.BRSUtil;

import java.util.ArrayList;

public class BRSWebBookmark extends BRSData {

	public static final String BRS_CONTENT_URI = "BRS_WEBBOOKMARK";
	public static final String DEFAULT_PATH = "/bookmark";

	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_TITLE = "title";
	private static final String COLUMN_URL = "url";
	private static final String COLUMN_FOLDER = "folder";
	private static final String COLUMN_ACCOUT_TYPE = "account_type";
	private static final String COLUMN_DELETED = "deleted";
	private static final String TABLE_NAME_SUB_BOOKMARK = "sub_bookmark";

	private static final int DATABASE_VERSION = 1;

	/**
	 * Static and volatile: a dataCancel call on one thread is seen by the loops in dataBackup and
	 * dataRestore on another, and it applies to every instance. Each backup or restore resets it
	 * to false at its start, so a cancel sent before a run starts has no effect on that run.
	 */
	private static volatile boolean mUserCancel = false;
	/**
	 * Columns read on backup, created as the sub_bookmark table in the file, and unpacked on
	 * restore, so restored ContentValues carry only these two keys.
	 */
	private static final String[] WEB_BOOKMARK_SUB_PROJECTION = {
		COLUMN_TITLE, COLUMN_URL 
	};
	
	/**
	 * Null until setMetaData is called; dataBackup passes it to createMetaData as the base of the
	 * meta record it writes.
	 */
	private BRSMetaDataInterface mMetaData = null;
	private int mProgressCount = 0;
	/**
	 * Replaced in the constructor by the probe result; every cursor, delete and insert below goes
	 * to the URI it selects.
	 */
	private UriSelection mUriSelection = UriSelection.USE_BASIC_URI;
	public static final String BookmarkSamsungUri= "content://com.sec.android.app.sbrowser.browser/bookmarks";
	public static final String BookmarkSubUri = "content://com.android.browser/bookmarks/";
	enum UriSelection {
		USE_SAMSUNG_URI,
		USE_BASIC_URI;
	}
	
	public BRSWebBookmark(Context context) {
		super(context);
		// A non-null cursor from the vendor URI picks that provider; otherwise the basic browser
		// URI is used.
		mUriSelection = isSamsumgUri();
		BRSUtil.LogD("[mUriSelection:" + mUriSelection + "]");
	}
	
	/**
	 * Walks from the first row of a fresh main cursor until limit rows are deleted. Each row is
	 * deleted by _id unless isAccount is set and the row has a non-empty account type. Kept rows
	 * are passed over without counting. Returns the number of rows deleted, and pos only feeds
	 * the progress value.
	 */
	public int deleteDataLimit(int limit, int pos, int max, boolean isAccount) {
		Cursor mainCur = getMainCursor();
		int cnt = 0;
		if(mainCur != null) {
			if (mainCur.moveToFirst() && mainCur.getCount() > 0) {
				while (!mainCur.isAfterLast() && cnt < limit) {
					String id = mainCur.getString(mainCur
							.getColumnIndex(COLUMN_ID));
					boolean isDelete = true;
					if(isAccount) {
						String accountType = mainCur
								.getString(mainCur
										.getColumnIndex(BRSWebBookmark.COLUMN_ACCOUT_TYPE));

						if (accountType != null && accountType.length() > 0) {
							isDelete = false;
						}
					}
					if (isDelete) {
						deleteData(getSubUri(), COLUMN_ID, id);
						cnt++;
						pos++;
						sendRestoreOnProgressForFileDelete(BRS_CONTENT_URI,
								max, pos);// send delete progress
					}
					mainCur.moveToNext();
				}
			}
			mainCur.close();
		}
		return cnt;
	}
	
	/**
	 * True only when the main cursor has an account_type column, and false when no cursor comes
	 * back. deleteData uses it to decide whether rows with an account type are kept.
	 */
	private boolean isAccount() {
		boolean ret = false;
		Cursor cur = getMainCursor();
		if(cur != null) {
			int cnt = cur.getColumnCount();
			for(int i = 0; i < cnt; i++) {
				String columnName = cur.getColumnName(i);
				if(columnName.equals(COLUMN_ACCOUT_TYPE)) {
					ret = true;
					break;
				}
			}
			cur.close();
		} else {
			ret=  false;
		}
		return ret;
	}
	
	/**
	 * Clears bookmarks before a restore. When isAllDeleteModel is true, one provider delete runs
	 * with a where clause; otherwise rows go one at a time in passes of 50 through
	 * deleteDataLimit, which sends progress per row. On both paths, when account_type exists, rows
	 * with a non-empty account type are kept.
	 */
	public void deleteData() {
		boolean isAccount = isAccount();
		if(isAllDeleteModel()) {
			String where = null;
			// Matches only rows with an empty or null account type; without the column the where
			// stays null, and a content resolver delete with a null where removes every row of the
			// URI.
			if(isAccount) {
				where = COLUMN_ACCOUT_TYPE + "= '' OR " + COLUMN_ACCOUT_TYPE + " is null";
			}
			BRSUtil.LogD("[deleteData][where:" + where + "]");
			if(mUriSelection == UriSelection.USE_SAMSUNG_URI) {
				int ret = mContext.getContentResolver().delete(
						Uri.parse(BookmarkSamsungUri), where,
						null);
				BRSUtil.LogD("[deleteData][ret:" + ret + "]");
			} else {
				int ret = mContext.getContentResolver().delete(Uri.parse(BookmarkSubUri), where, null);
				BRSUtil.LogD("[deleteData][ret:" + ret + "]");
			}
		} else {
			Cursor mainCur = getMainCursor();
			if (mainCur != null) {
				int max = mainCur.getCount();
				BRSUtil.LogD("[max:" + max + "]");
				mainCur.close();
				// cnt is passed to deleteDataLimit as pos so progress keeps rising across passes,
				// while check counts the rows still expected to go.
				int cnt = 0;
				int check = max;
				final int limit = 50;
				// Each pass requeries from the first row, so rows deleted earlier drop out. With
				// max 120 and limit 50 the passes delete 50, 50 and 20, and check goes 70, 20, 0.
				// A pass that deletes nothing ends the loop, as only kept rows remain.
				while(check > 0) {
					int deleteCount = deleteDataLimit(limit, cnt, max, isAccount);
					BRSUtil.LogD("[deleteCount:" + deleteCount + "]");
					if (deleteCount == 0) {
						break;
					}
					cnt += deleteCount;
					check -= deleteCount;
					BRSUtil.LogD("[cnt:" + cnt + "]");
					BRSUtil.LogD("[check:" + check + "]");
				}
			}
		}
	}
	
	/**
	 * Builds the where as field=id with no quoting or selection args, id being the _id value read
	 * from the cursor. Returns the provider's count of deleted rows.
	 */
	private int deleteData(Uri uri, String field, String id) {
		int ret = mContext.getContentResolver().delete(uri, field + "=" + id,
				null);
		BRSUtil.LogD("[ret:" + ret + "]");
		return ret;
	}
	
	/**
	 * The probe cursor is only tested for null and closed at once; its rows are never read.
	 */
	private UriSelection isSamsumgUri() {
		UriSelection ret = UriSelection.USE_BASIC_URI;
		Cursor cur = BRSDatabaseUtil.getCursorWithUri(mContext, Uri.parse(BookmarkSamsungUri));
		if(cur != null) {
			ret = UriSelection.USE_SAMSUNG_URI;
			cur.close();
		} else {
			ret = UriSelection.USE_BASIC_URI;
		}
		return ret;
	}
	
	private Uri getSubUri() {
		return (mUriSelection == UriSelection.USE_SAMSUNG_URI) ? Uri.parse(BookmarkSamsungUri) : Uri.parse(BookmarkSubUri);
	}

	/**
	 * Bookmark rows for backup and deletion, or null when the query yields no cursor; callers must
	 * close it. On the vendor URI only title and url are projected with a url filter; on the basic
	 * URI no projection is passed and rows are limited to deleted=0 and folder=0, which leaves out
	 * folders and deleted entries.
	 */
	private Cursor getMainCursor() {
		Cursor cur = null;
		if(mUriSelection == UriSelection.USE_SAMSUNG_URI) {
			cur = BRSDatabaseUtil.getCursorWhere(mContext, Uri.parse(BookmarkSamsungUri), 
					WEB_BOOKMARK_SUB_PROJECTION, 
					COLUMN_URL + " IS NOT NULL OR " + COLUMN_URL + " != ''");
		} else {
			cur = BRSDatabaseUtil.getCursorWhere(mContext, Uri.parse(BookmarkSubUri), 
					COLUMN_DELETED + "=0" +  " AND " + COLUMN_FOLDER + "=0");
		}
		
		return cur;
	}

	/**
	 * Runs the same filters as getMainCursor, with no projection on either path, and returns the
	 * row count, or 0 when no cursor comes back.
	 */
	private long getCount() {
		long cnt = 0;
		Cursor subCur = null;
		if(mUriSelection == UriSelection.USE_SAMSUNG_URI) {
			subCur = BRSDatabaseUtil.getCursorWhere(mContext, Uri.parse(BookmarkSamsungUri), COLUMN_URL + " IS NOT NULL OR " + COLUMN_URL + " != ''");
		} else {
			subCur = BRSDatabaseUtil.getCursorWhere(mContext, Uri.parse(BookmarkSubUri), COLUMN_DELETED + "=0" +  " AND " + COLUMN_FOLDER + "=0");
		}
	
		if (subCur != null) {
			cnt = subCur.getCount();
			subCur.close();
		}
		BRSUtil.LogD("[getCount][cnt:" + cnt + "]");
		return cnt;
	}
	
	/**
	 * Returns 0 on success, 14 on cancel, 15 when no bookmarks exist, 2 without a context, 3 when
	 * the main cursor is null, 5 when the file cannot be opened, or the result of
	 * BRSParser.dataPackage. The 2 and 3 paths return without sending a completion; every other
	 * path sends one.
	 */
	@Override
	public int dataBackup(String path) {
		BRSUtil.LogD("dataBackup start");
		int ret = 0;
		mUserCancel = false;
		
		if (mContext == null) {
			ret = 2;
		} else {
			// The count comes from its own query, so the cursor read below may hold a different
			// number of rows; max serves as the progress maximum and the meta count.
			long max = getCount();
			Cursor cur = null;
			if (max == 0) {
				sendBackupOnComplete(BRS_CONTENT_URI, 15, new BRSMetaData());
				ret =  15;
			} else if ((cur = getMainCursor()) == null) {
				ret =  3;
			} else {
				// Every row is held in memory until the file is written.
				ArrayList<ContentValues> row = new ArrayList<ContentValues>();

				int cnt = 0;
				BRSUtil.LogD("dataBackup [max:" + max + "]");
				if (cur != null) {
					if (cur.moveToFirst() && cur.getCount() > 0) {
						while (!cur.isAfterLast() && !mUserCancel) {
							ContentValues rowData = new ContentValues();
							for (int i = 0; i < WEB_BOOKMARK_SUB_PROJECTION.length; i++) {
								rowData.put(
										WEB_BOOKMARK_SUB_PROJECTION[i],
										cur.getString(cur
												.getColumnIndex(WEB_BOOKMARK_SUB_PROJECTION[i])));
							}
							row.add(rowData);
							cur.moveToNext();
							cnt++;
							// Sends cnt - 1, so the first row reports 0 and the last reports max -
							// 1; the full max is sent after packaging.
							sendBackupOnProgress(
									BRS_CONTENT_URI, max, cnt - 1);// send
																	// progress
						}
					}
					cur.close();
				} else {
					ret = 15;
				}

				// meta starts as mMetaData and is replaced only where createMetaData runs.
				BRSMetaDataInterface meta = mMetaData;
				if (!mUserCancel && ret == 0) {
					BRSDatabaseManager db = BRSParser.openDBForWrite(mContext,
							path, DATABASE_VERSION);
					if(db == null) {
						BRSUtil.LogE("BRSWebBookmark dataBackup db == null return");
						// Waits 300 ms before reporting 5, and this early return skips
						// removeJournalFile.
						BRSUtil.setSleep(300);
						sendBackupOnComplete(BRS_CONTENT_URI, 5, new BRSMetaData());
						return 5;
					}
					
					BRSParser.createTable(db, TABLE_NAME_SUB_BOOKMARK,
							WEB_BOOKMARK_SUB_PROJECTION);
					ret = BRSParser.dataPackage(db, TABLE_NAME_SUB_BOOKMARK,
							row);
					sendBackupOnProgress(BRS_CONTENT_URI, max, max);// send
																	// progress
					meta = createMetaData(mMetaData, path, max,
							BRSUtil.getCurrentDate());
					BRSParser.makeMetaData(db, mContext, meta);
					sendBackupOnAppendToMeta(BRS_CONTENT_URI, db, meta);
					BRSParser.closeDB(db);
				} else if(mUserCancel) {
					ret = 14;
					meta = createMetaData(mMetaData, path, max,
							BRSUtil.getCurrentDate());
				}
				// Reached after both a finished write and a cancel.
				BRSUtil.removeJournalFile(path);
				if(mUserCancel) {
					ret = 14;
				}
				
				BRSUtil.LogD("dataBackup ret : " + ret);
				sendBackupOnComplete(BRS_CONTENT_URI, ret, meta);
			}
		}
		return ret;
	}

	/**
	 * Returns 0, 14 on cancel, or 15 for a null path, which also waits 100 ms before completing.
	 * mProgressCount grows only for inserted rows, so skipped duplicates leave the progress short
	 * until the final call sends max. The backup file is removed after the run, cancelled or not.
	 */
	@Override
	public int dataRestore(String path, boolean isDelete) {
		BRSUtil.LogD("dataRestore start");
		int ret = 0;
		if (path == null) {
			ret = 15;
			BRSUtil.setSleep(100);
			sendRestoreOnComplete(BRS_CONTENT_URI, ret);
		} else {
			mUserCancel = false;
			mProgressCount = 0;
			
			BRSUtil.LogD("[mUriSelection:" + mUriSelection + "]");
			if (isDelete) {
				deleteData();
			}

			BRSDatabaseManager db = BRSParser.openDBForRead(mContext, path,
					DATABASE_VERSION);
			// row may be null; then max is 0 and only the final progress and completion are sent.
			ArrayList<ContentValues> row = BRSParser.dataUnPackage(db,
					TABLE_NAME_SUB_BOOKMARK, WEB_BOOKMARK_SUB_PROJECTION,
					false);
			int max = (row != null) ? row.size() : 0;
			BRSUtil.LogD("[max:" + max + "]");
			if (row != null && row.size() > 0) {
				for (int i = 0; i < row.size() && !mUserCancel; i++) {
					ContentValues values = row.get(i);
					String title = values.getAsString(COLUMN_TITLE);
					String url = values.getAsString(COLUMN_URL);
					
					Uri uri = null;
					if(mUriSelection == UriSelection.USE_SAMSUNG_URI) {
						uri = Uri.parse(BookmarkSamsungUri);
					} else {
						uri = Uri.parse(BookmarkSubUri);
					}
					
					// skip bookmarks that already exist with the same title and url
					Cursor cur = BRSDatabaseUtil.getCursorWhere(mContext, uri,
							COLUMN_TITLE + "=?"
									+ " AND " + COLUMN_URL + "=?",
							new String[] { title, url });
					// When the check query yields no cursor, the row is inserted without the
					// duplicate test.
					if (cur != null) {
						int checkCnt = cur.getCount();
						cur.close();
						if (checkCnt > 0) {
							BRSUtil.LogD("[skip:" + title + "]");
							continue;
						}
					}
					
					// The insert result is only logged; a null result still advances progress.
					Uri u = mContext.getContentResolver().insert(
							getSubUri(), values);
					BRSUtil.LogD("[u:" + u + "]");
					sendRestoreOnProgress(BRS_CONTENT_URI, max,
							mProgressCount++);
				}
			}
			sendRestoreOnProgress(BRS_CONTENT_URI, max, max);
			if (!mUserCancel) {
				sendRestoreOnComplete(BRS_CONTENT_URI, ret);
			} else {
				ret = 14;
				sendRestoreOnComplete(BRS_CONTENT_URI, ret);
			}
			BRSParser.closeDB(db);
			BRSUtil.removeFile(path);
			
			BRSUtil.LogD("dataRestore ret : " + ret);
		}
		
		return ret;
	}

	/**
	 * The file goes under the root path plus /bookmark, the same folder getSaveDirectory returns.
	 */
	@Override
	public String getDefaultFilePath() {
		BRSUtil.makeFileName(BRS_CONTENT_URI);
		String fileName = BRSUtil.FileNameWithTime.getFileNameAppendExt();
		return BRSUtil.getRootPath(mContext) + DEFAULT_PATH + "/" + fileName;
	}

	@Override
	public String getSaveDirectory() {
		return BRSUtil.getRootPath(mContext) + DEFAULT_PATH;
	}

	@Override
	public long getBackupCount() {
		BRSUtil.LogD("[getBackupCount]");
		return getCount();
	}

	@Override
	public long getRestoreCount(String path) {
		// Reads brsMetaTotalCount from the file's meta table instead of counting sub_bookmark
		// rows.
		return BRSParser.getCount(mContext, path, "meta", "brsMetaTotalCount", DATABASE_VERSION);
	}

	@Override
	public void setMetaData(BRSMetaDataInterface meta) {
		mMetaData = meta;
	}

	/**
	 * Only sets the shared flag; a running loop stops at its next check, and its method then
	 * reports 14.
	 */
	@Override
	public int dataCancel() {
		mUserCancel = true;
		BRSUtil.LogD("dataCancel");
		return 0;
	}

}
