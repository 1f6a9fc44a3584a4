/*
 * Keeps the text result for each audio file in table LATELYFILE of audio2text.db. It can look rows
 * up by file path, insert a row with a timestamp, and move rows to a new path. Each method opens
 * the database, runs one statement and closes it again.
 */
package com.zalvitro.audioedit.util.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import com.zalvitro.audioedit.util.entity.Audio2TextBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DBAudio2TextHelper extends SQLiteOpenHelper {

    /**
     * Timestamps are stored as text in this pattern, formatted with the device's default locale.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public DBAudio2TextHelper(@Nullable Context context) {
        super(context, "audio2text.db", null, 1);
    }

    @Nullable
    public Audio2TextBean queryByFilePath(String filepath) {
        SQLiteDatabase database = getReadableDatabase();

        // Column indexes 0 to 4 follow the CREATE TABLE order: id, resultType, filePath,
        // textContent, updateTime. Only the first matching row is read, and with no match the
        // result is null.
        Cursor cursor = database.rawQuery("select * from LATELYFILE where filePath = ?", new String[]{filepath});
        Audio2TextBean bean = null;
        if (cursor != null && cursor.moveToFirst()) {
            bean = new Audio2TextBean();
            bean.setId(cursor.getInt(0));
            bean.setResultType(cursor.getString(1));
            bean.setFilePath(cursor.getString(2));
            bean.setText(cursor.getString(3));
            bean.setUpdateTime(cursor.getString(4));
        }
        if (cursor != null) {
            cursor.close();
        }
        database.close();
        return bean;
    }

    public long insertRecord(String filepath, String text, String resultType) {
        SQLiteDatabase database = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("resultType", resultType);
        cv.put("filePath", filepath);
        cv.put("textContent", text);
        cv.put("updateTime", dateFormat.format(new Date()));
        // Returns the new autoincrement id, or -1 when the insert fails. A second insert for the
        // same path adds another row.
        long id = database.insert("LATELYFILE", null, cv);
        database.close();
        return id;
    }

    public boolean updateFilePath(String oldFilePath, String filepath) {
        SQLiteDatabase database = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("filePath", filepath);
        cv.put("updateTime", dateFormat.format(new Date()));
        // Every row with the old path is changed, and true means at least one matched.
        int row = database.update("LATELYFILE",cv, "filePath = ?", new String[]{oldFilePath});
        database.close();
        return row > 0;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS LATELYFILE(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "resultType varchar(32),filePath varchar(256),textContent text," +
                "updateTime varchar(64))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
