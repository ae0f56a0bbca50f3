/*
 * SQLite store of collected article ids in a single collection table, where each row pairs an
 * autoincrement _id with an articleid string. query returns every row with no filter or order,
 * insert adds one row, and delete removes a row by _id. Nothing here stops the same articleid from
 * being stored twice.
 */
package com.peldaro.campusheadlines.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 网页详情的本地收藏
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "collection.db";
    private static final String TABLE = "collection";

    public DBHelper(Context context) {
        // Schema version 1 with the default cursor factory. onUpgrade does nothing, so raising
        // this number would leave the existing table untouched.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, articleid TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor query() {
        // The caller receives an open cursor and is responsible for closing it.
        return getReadableDatabase().query(TABLE, null, null, null, null, null, null);
    }

    // 返回新行的_id,失败返回-1
    public long insert(String articleid) {
        ContentValues values = new ContentValues();
        values.put("articleid", articleid);
        return getWritableDatabase().insert(TABLE, null, values);
    }

    public void delete(int _id) {
        // The _id is passed as a bound argument for the placeholder, not concatenated into the
        // SQL.
        getWritableDatabase().delete(TABLE, "_id=?", new String[]{String.valueOf(_id)});
    }
}
