/*
 * Opens one SQLite database with a fixed name and version and creates a guadan table whose rows
 * hold text content and a creation time stamp. Each wrapper method opens a database handle, runs
 * one statement and closes the handle in finally, so every call is self-contained and callers
 * never hold a connection. Any exception is caught and discarded; writes then give the caller no
 * signal and queries return null.
 */
package com.telvebex.fwyzl.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvebex.core.sqlite.HappySQL;

import java.util.List;

public class FWYDBHelper extends SQLiteOpenHelper {

    private static final String DBNAME = "fwy";
    private static final int DBVER = 1;
    /**
     * gid is assigned automatically and createTime defaults to the local time at insert, so
     * inserts need only supply content.
     */
    private final static String CREATE_TB_GUA_DAN = "CREATE TABLE IF NOT EXISTS guadan(" +
            "[gid] INTEGER PRIMARY KEY autoincrement," +
            "[content] text," +
            "[createTime] TimeStamp NOT NULL DEFAULT (datetime('now','localtime'))" +
            ")";

    /**
     * The name and version arguments are ignored; DBNAME and DBVER are always passed on.
     */
    public FWYDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DBNAME, factory, DBVER);
    }

    public FWYDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, DBNAME, factory, DBVER, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created.
        db.execSQL(CREATE_TB_GUA_DAN);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


    }

    /**
     * Runs a raw statement with no bound arguments, so any values must already be inside sql.
     */
    public void execSQL(String sql) {
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            db.execSQL(sql);
        } catch (Exception e) {

        } finally {
            // db stays null when opening fails, so the check avoids closing a handle that was
            // never obtained.
            if (db != null)
                db.close();
        }
    }

    public void insert(String tableName,ContentValues cv){
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            db.insert(tableName,null, cv);
        } catch (Exception e) {

        } finally {
            if (db != null)
                db.close();
        }
    }

    public void update(String tableName,ContentValues cv,String whereClause,String[] whereArgs){
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            db.update(tableName,cv,whereClause,whereArgs);
        } catch (Exception e) {

        } finally {
            if (db != null)
                db.close();
        }
    }

    public void delete(String tableName,String whereClause,String[] whereArgs){
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            db.delete(tableName,whereClause,whereArgs);
        } catch (Exception e) {

        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * Overload without bind arguments.
     */
    public List queryObjectList(String strSQL, Class clazz) {
        return queryObjectList(strSQL, null, clazz);
    }

    public List queryObjectList(String strSQL, String[] args, Class clazz) {
        SQLiteDatabase db = null;
        List dataList = null;
        try {
            db = getReadableDatabase();
            // A null args picks the HappySQL overload without bind arguments.
            if (args == null)
                dataList = HappySQL.sql2VOList(db, strSQL, clazz);
            else
                dataList = HappySQL.sql2VOList(db, strSQL, args, clazz);

        } catch (Exception e) {

        } finally {
            if (db != null)
                db.close();
        }
        // null when the query threw.
        return dataList;
    }

    public <E> E queryObject(String strSQL, Class clazz) {
        return queryObject(strSQL, null, clazz);
    }

    /**
     * The result is cast unchecked to E, so a mismatched type surfaces only where the caller uses
     * it.
     */
    public <E> E queryObject(String strSQL, String[] args, Class clazz) {
        SQLiteDatabase db = null;
        E data = null;
        try {
            db = getReadableDatabase();
            if (args == null)
                data = (E) HappySQL.sql2VO(db, strSQL, clazz);
            else
                data = (E) HappySQL.sql2VO(db, strSQL, args, clazz);

        } catch (Exception e) {

        } finally {
            if (db != null)
                db.close();
        }
        return data;
    }

}
