package com.valdafen.BRService.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.valdafen.BRService.Util.BRSUtil;

import java.util.ArrayList;

/**
 * Android SQLite DB를 이용하기 위한 클래스.
 */
public class BRSDatabaseManager {

    /**
     * Set only by openDBForRead or openDBForWrite. createTable, deleteTable, setData, getMetaCount
     * and close all use it, so one of those must be called first.
     */
    public SQLiteDatabase mDB = null; //데이터베이스에 대한 객체
    private Context mContext;
    private BRSDatabaseHelper mDBHelper; //데이터베이스 지원 helper

    /**
     * Constructor.
     *
     * @param context 컨텍스트 정보
     */
    public BRSDatabaseManager(Context context) {
        mContext = context;
    }

    /**
     * 데이터베이스를 읽기 위한 open Method.
     *
     * @param dbName    DB 이름
     * @param dbVersion DB의 버전
     */
    public void openDBForRead(String dbName, int dbVersion) {
        // Each open replaces the previous helper and handle references.
        mDBHelper = new BRSDatabaseHelper(mContext, dbName, null, dbVersion);
        mDB = mDBHelper.getReadableDatabase();
    }

    /**
     * 데이터베이스를 쓰기 위한 open Method.
     *
     * @param dbName    DB 이름
     * @param dbVersion DB의 버전
     */
    public void openDBForWrite(String dbName, int dbVersion) {
        mDBHelper = new BRSDatabaseHelper(mContext, dbName, null, dbVersion);
        mDB = mDBHelper.getWritableDatabase();
    }

    /**
     * 테이블 생성 method.
     *
     * @param tableName StYTable 이름
     * @param field     StYTable field
     * @return false when the table was not created
     */
    public boolean createTable(String tableName, String[] field) {
        String createDDL = makeDdlToCreateTable(tableName, field);
        BRSUtil.LogD("[ddl:" + createDDL + "]");

        try {
            mDB.execSQL(createDDL);
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 테이블 삭제 method.
     *
     * @param tableName StYTable 이름
     */
    public void deleteTable(String tableName) {
        String deleteDDL = makeDdlToDeleteTable(tableName);
        BRSUtil.LogD("[ddl:" + deleteDDL + "]");

        try {
            mDB.execSQL(deleteDDL);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 데이터 저장 method.
     *
     * @param tableName StYTable 이름
     * @param data      저장될 데이터
     */
    public void setData(String tableName, ArrayList<ContentValues> data) {

        // Rows are inserted one by one without a transaction. A failing row does not stop the
        // rest, and Android's insert reports most failures by returning -1 rather than throwing.
        for (int i = 0; i < data.size(); i++) {
            ContentValues cv = data.get(i);

            try {
                mDB.insert(tableName, null, cv);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 개별 Data 전체를 저장한다.
     *
     * @param tableName StYTable 이름
     * @param data      저장될 데이터
     * @return id
     */
    public long setData(String tableName, ContentValues data) {
        BRSUtil.LogD("[tableName:" + tableName + "]");
        BRSUtil.LogD("[value:" + data + "]");

        // Returns the new row id, or -1 if the insert failed.
        return mDB.insert(tableName, null, data);
    }

    /**
     * create DDL.
     *
     * @param tableName StYTable 이름
     * @param field     StYTable field
     * @return DDL
     */
    private String makeDdlToCreateTable(String tableName, String[] field) {
        // Every column is TEXT next to an autoincrement id. For example, ("meta", {"a","b"}) gives
        // "create table if not exists meta(id integer primary key autoincrement, a text, b
        // text);". An existing table keeps its old columns.
        String _CREATE = "create table if not exists " + tableName + "(id integer primary key autoincrement";
        // SQLite Datatype : INTEGER, REAL, TEXT, or BLOB
        for (int i = 0; i < field.length; i++) {
            _CREATE += ", " + field[i] + " text";
        }
        _CREATE += ");";

        return _CREATE;
    }

    /**
     * delete DDL.
     *
     * @param tableName StYTable 이름
     * @return DDL
     */
    private String makeDdlToDeleteTable(String tableName) {
        // For example, "meta" gives DROP TABLE IF EXISTS 'meta'.
        String _DELETE = "DROP TABLE IF EXISTS '" + tableName + "'"; //테이블이 존재할경우 삭제.
        return _DELETE;
    }

    /**
     * 데이터베이스 close method.
     */
    public void close() {
        // Both the handle and the helper must have been opened, or this throws
        // NullPointerException.
        mDB.close();
        mDBHelper.close();
    }

    /**
     * 데이터 get method.
     *
     * @param isDistinct 리턴 결과에서 중복 제거
     * @param tableName  StYTable 이름
     * @param field      StYTable field
     * @return 해당 데이터 listst
     */
    public ArrayList<ContentValues> getData(boolean isDistinct, String tableName, String[] field) {

        ArrayList<ContentValues> ret = new ArrayList<ContentValues>();
        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            db = mDBHelper.getReadableDatabase();
            // Null selection, grouping and order arguments read every row of the table.
            cursor = db.query(isDistinct, tableName, field, null, null, null, null, null, null);
            ret = getData(cursor, field);

        } catch (SQLiteException e) {
            BRSUtil.LogD("getData SQLiteException e : " + e);
            e.printStackTrace();

            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db != mDB) {
                db.close();
            }
            // A SQL error gives null, while no matching rows gives an empty list. The other
            // overloads let the exception propagate instead.
            return null;
        }

        cursor.close();
        if (db != mDB) {
            db.close();
        }
        return ret;
    }

    /**
     * 정렬된 데이터 가져오는 get method.
     *
     * @param isDistinct 중복 제거 여부
     * @param tableName  StYTable 이름
     * @param field      StYTable field
     * @param orderBy    정렬 조건
     * @return 데이터
     */
    public ArrayList<ContentValues> getData(boolean isDistinct, String tableName, String[] field, String orderBy) {

        ArrayList<ContentValues> ret = new ArrayList<ContentValues>();

        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // orderBy is an ORDER BY clause without the keyword, for example "id DESC". Null leaves
        // the order unspecified.
        Cursor cursor = db.query(isDistinct, tableName, field, null, null, null, null, orderBy, null);
        ret = getData(cursor, field);

        if (db != mDB) {
            db.close();
        }
        return ret;
    }

    /**
     * 조건에 만족하는 데이터를 가져오는 get method.
     *
     * @param isDistinct 중복 제거 여부
     * @param tableName  StYTable 이름
     * @param field      StYTable field
     * @param where      sql에 사용되어질 where
     * @param param      where 조건
     * @return 데이터
     */
    public ArrayList<ContentValues> getData(boolean isDistinct, String tableName, String[] field, String where,
                                            String[] param) {

        ArrayList<ContentValues> ret = new ArrayList<ContentValues>();

        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // Each "?" in where is filled from param in order.
        Cursor cursor = db.query(isDistinct, tableName, field, where, param, null, null, null, null);
        ret = getData(cursor, field);

        if (db != mDB) {
            db.close();
        }
        return ret;

    }

    /**
     * 조건에 만족하는 데이터를 가져오는 get method.
     *
     * @param isDistinct 중복 제거 여부
     * @param tableName  StYTable 이름
     * @param field      StYTable field
     * @param where      sql에 사용되어질 where
     * @param param      where 조건
     * @param blobField    추가 옵션 Blob 파일 처리
     * @return 데이터
     */
    public ArrayList<ContentValues> getData(boolean isDistinct, String tableName, String[] field, String where,
                                            String[] param, String blobField) {
        ArrayList<ContentValues> ret = new ArrayList<ContentValues>();

        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.query(isDistinct, tableName, field, where, param, null, null, null, null);

        if (cursor != null) {
            // An empty result makes moveToFirst false, so an empty list is returned.
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    ContentValues cv = new ContentValues();
                    for (int i = 0; i < field.length; i++) {
                        // Only the column named blobField is read as bytes and the rest as
                        // strings. blobField must not be null, since compareTo is called with it.
                        if (field[i].compareTo(blobField) == 0) {
                            cv.put(field[i], cursor.getBlob(cursor.getColumnIndex(field[i])));
                        } else {
                            cv.put(field[i], cursor.getString(cursor.getColumnIndex(field[i])));
                        }
                    }
                    // The row is already copied into cv, so advancing before add is harmless.
                    cursor.moveToNext();
                    ret.add(cv);
                }
            }
        }

        cursor.close();
        if (db != mDB) {
            db.close();
        }
        return ret;

    }

    /**
     * Return count for given field in meta table.
     *
     * @param tableName StYTable 이름
     * @param field     meta Table의 field
     * @return document count
     */
    public long getMetaCount(String tableName, String field) {
        long cnt = 0;

        // Only the first row is read. An empty table gives 0. A null or non-numeric value makes
        // Long.parseLong throw NumberFormatException.
        Cursor cursor = mDB.query(tableName, new String[]{field}, null, null, null, null, null);

        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            String data = cursor.getString(cursor.getColumnIndex(field));

            cnt = Long.parseLong(data);
        }

        cursor.close();
        return cnt;
    }

    /**
     * cursor 를 받으면 데이터 return 시켜주는 method(get을 위한 종합 세트).
     *
     * @param cursor DB를 조회한 결과 커서
     * @param field  DB table field(from where:field) 로 선언된 필드
     * @return 데이터 content value list 형태
     */
    private ArrayList<ContentValues> getData(Cursor cursor, String[] field) {

        ArrayList<ContentValues> ret = new ArrayList<ContentValues>();
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    ContentValues cv = new ContentValues();
                    for (int i = 0; i < field.length; i++) {
                        // Every value is read as a string, whatever its stored type.
                        cv.put(field[i], cursor.getString(cursor.getColumnIndex(field[i])));
                    }
                    cursor.moveToNext();

                    ret.add(cv);
                }
            }
        }

        // The cursor passed in is closed here, so callers must not use it afterwards.
        cursor.close();
        return ret;
    }

    /**
     * Sqlite을 사용하기 위한 Helper 종합 지원 클래스.
     */
    private class BRSDatabaseHelper extends SQLiteOpenHelper {

        public BRSDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Nothing is created here; tables are made later through createTable.
            BRSUtil.LogD("[onCreate]");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A version change leaves the schema as it is.
            BRSUtil.LogD("[onUpgrade]");
        }
    }
}
