/*
 * Stores per-user feature counters as text in table local_count_infos, reading or writing one
 * column at a time. Each getter and setter opens the writable database, runs one statement for the
 * given userid, closes it and keeps the handle in the database field. Setters issue UPDATE, which
 * changes nothing until a row exists, so the row must first be created with insertDefaultCounts;
 * hasCountRecord tells whether one exists. Counts travel as strings, and parsing and incrementing
 * are left to callers.
 */
package com.zalvitro.audioedit.util.local;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

@SuppressLint("SimpleDateFormat")
public class DBCountHelper {

    public static class DBOpenHelper extends SQLiteOpenHelper {

        public DBOpenHelper(Context context) {
            // The file name is a fixed concatenation; changing any piece opens a different, empty
            // database.
            super(context, "dbhelper_count_new_" + "local" +
                    "2024" +
                    ".db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Column names, including the spelling videodownlaodCount, must match the strings used
            // by every query below. userid is not unique, so one user can have several rows.
            db.execSQL("create table local_count_infos(id Integer primary key,userid varchar(64),textCount varchar(36),videodownlaodCount varchar(36),asrRealtimeCount varchar(36),recordCount varchar(36),audioFanYiCount varchar(36),audioCutCount varchar(36),audioFormatCount varchar(36),audioGetCount varchar(36),onLineCount varchar(36),videoTxtCount varchar(36),audioTxtCount varchar(36),remark1 varchar(256),remark2 varchar(256),remark3 varchar(256))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    public DBOpenHelper dbOpenHelper;
    /**
     * Every method reassigns this and closes it before returning, so it never holds an open handle
     * between calls.
     */
    public SQLiteDatabase database;


    public DBCountHelper(Context context) {
        if (dbOpenHelper == null) {
            dbOpenHelper = new DBOpenHelper(context);
        }
    }

    /**
     * Returns "0" when no row matches; with several rows the last one read wins. A stored NULL
     * comes back as null, since this getter has no empty check.
     */
    public String getAsrRealtimeCount(String userID) {
        String temp = "0";
        database = dbOpenHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select * from local_count_infos where userid=? ", new String[]{userID});
        while (cursor.moveToNext()) {
            temp = cursor.getString(cursor.getColumnIndex("asrRealtimeCount"));
        }
        cursor.close();
        database.close();

        return temp;
    }

    public String getAudioCutCount(String userID) {
        String temp = "0";
        String temp1 = "0";
        database = dbOpenHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select * from local_count_infos where userid=? ", new String[]{userID});
        // insertDefaultCounts never sets audioCutCount, so a fresh row holds NULL here.
        while (cursor.moveToNext()) {
            temp1 = cursor.getString(cursor.getColumnIndex("audioCutCount"));
        }
        cursor.close();
        database.close();
        // TextUtils.isEmpty is true for null or "", so either becomes "0".
        if (!TextUtils.isEmpty(temp1)) {
            temp = temp1;
        } else {
            temp = "0";
        }
        return temp;

    }

    /**
     * Uses the same loop, where the last row wins, and maps an empty or NULL column to "0" below.
     */
    public String getAudioFanYiCount(String userID) {
        String temp = "0";
        String temp1 = "0";
        database = dbOpenHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select * from local_count_infos where userid=? ", new String[]{userID});
        while (cursor.moveToNext()) {
            temp1 = cursor.getString(cursor.getColumnIndex("audioFanYiCount"));
        }
        cursor.close();
        database.close();

        if (!TextUtils.isEmpty(temp1)) {
            temp = temp1;
        } else {
            temp = "0";
        }
        return temp;

    }

    /**
     * Empty and NULL values both read as "0", so a caller cannot tell them from a stored zero.
     */
    public String getAudioFormatCount(String userID) {
        String temp = "0";
        String temp1 = "0";
        database = dbOpenHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select * from local_count_infos where userid=? ", new String[]{userID});
        while (cursor.moveToNext()) {
            temp1 = cursor.getString(cursor.getColumnIndex("audioFormatCount"));
        }
        cursor.close();
        database.close();

        if (!TextUtils.isEmpty(temp1)) {
            temp = temp1;
        } else {
            temp = "0";
        }
        return temp;

    }

    /**
     * Follows the same read, close and empty-to-"0" steps as getAudioCutCount.
     */
    public String getAudioGetCount(String userID) {
        String temp = "0";
        String temp1 = "0";
        database = dbOpenHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select * from local_count_infos where userid=? ", new String[]{userID});
        while (cursor.moveToNext()) {
            temp1 = cursor.getString(cursor.getColumnIndex("audioGetCount"));
        }
        cursor.close();
        database.close();

        if (!TextUtils.isEmpty(temp1)) {
            temp = temp1;
        } else {
            temp = "0";
        }
        return temp;

    }

    /**
     * Returns "0" both when no row matches and when the value is empty.
     */
    public String getAudioTxtCount(String userID) {
        String temp = "0";
        String temp1 = "0";
        database = dbOpenHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select * from local_count_infos where userid=? ", new String[]{userID});
        while (cursor.moveToNext()) {
            temp1 = cursor.getString(cursor.getColumnIndex("audioTxtCount"));
        }
        cursor.close();
        database.close();

        if (!TextUtils.isEmpty(temp1)) {
            temp = temp1;
        } else {
            temp = "0";
        }
        return temp;

    }

    /**
     * No empty check: returns "0" when no row matches, otherwise the stored text as it is, null
     * included.
     */
    public String getRecordCount(String userID) {
        String temp = "0";
        database = dbOpenHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select * from local_count_infos where userid=? ", new String[]{userID});
        while (cursor.moveToNext()) {
            temp = cursor.getString(cursor.getColumnIndex("recordCount"));
        }
        cursor.close();
        database.close();

        return temp;
    }

    /**
     * Like getRecordCount but for textCount: the stored value unchanged, or "0" when no row
     * matches.
     */
    public String getTextCount(String userID) {
        String temp = "0";
        database = dbOpenHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select * from local_count_infos where userid=? ", new String[]{userID});
        while (cursor.moveToNext()) {
            temp = cursor.getString(cursor.getColumnIndex("textCount"));
        }
        cursor.close();
        database.close();

        return temp;
    }

    /**
     * The query string must keep the schema's spelling videodownlaodCount.
     */
    public String getVideoDownloadCount(String userID) {
        String temp = "0";
        database = dbOpenHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select * from local_count_infos where userid=? ", new String[]{userID});
        while (cursor.moveToNext()) {
            temp = cursor.getString(cursor.getColumnIndex("videodownlaodCount"));
        }
        cursor.close();
        database.close();

        return temp;
    }

    /**
     * Returns "0" when no row matches and for an empty or NULL value.
     */
    public String getVideoTxtCount(String userID) {
        String temp = "0";
        String temp1 = "0";
        database = dbOpenHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select * from local_count_infos where userid=? ", new String[]{userID});
        while (cursor.moveToNext()) {
            temp1 = cursor.getString(cursor.getColumnIndex("videoTxtCount"));
        }
        cursor.close();
        database.close();

        if (!TextUtils.isEmpty(temp1)) {
            temp = temp1;
        } else {
            temp = "0";
        }
        return temp;

    }


    /**
     * Steps through every matching row just to count it; returns true for one or more.
     */
    public boolean hasCountRecord(String USERID) {
        int temp = 0;
        database = dbOpenHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select * from local_count_infos where userid=? ", new String[]{USERID});
        while (cursor.moveToNext()) {
            temp++;
        }
        cursor.close();
        database.close();
        if (temp > 0) {
            return true;
        }
        return false;
    }

    /**
     * Inserts without checking for an existing row, so a second call adds a duplicate userid row;
     * getters then return the last row read and setters update all of them. audioCutCount is left
     * NULL, and SQLite assigns the id primary key.
     */
    public void insertDefaultCounts(String USERID) {
        database = dbOpenHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("userid", USERID);

        contentValues.put("textCount", "0");
        contentValues.put("videodownlaodCount", "0");
        contentValues.put("asrRealtimeCount", "0");
        contentValues.put("recordCount", "0");
        contentValues.put("audioFanYiCount", "0");
        contentValues.put("audioFormatCount", "0");
        contentValues.put("audioGetCount", "0");
        contentValues.put("onLineCount", "0");
        contentValues.put("videoTxtCount", "0");
        contentValues.put("audioTxtCount", "0");

        contentValues.put("remark1", "");
        contentValues.put("remark2", "");
        contentValues.put("remark3", "");
        database.insert("local_count_infos", null, contentValues);
        database.close();


    }

    /**
     * Updates every row with this userid and does nothing when none exists. The count is stored
     * exactly as passed, with no check that it is numeric.
     */
    public void setRecordCount(String USERID, String count) {
        database = dbOpenHelper.getWritableDatabase();
        database.execSQL("update local_count_infos set recordCount=? where userid=? "
                , new Object[]{count, USERID});
        database.close();
    }

    /**
     * Same UPDATE pattern for videoTxtCount; a null count later reads back as "0" through
     * getVideoTxtCount.
     */
    public void setVideoTxtCount(String USERID, String count) {
        database = dbOpenHelper.getWritableDatabase();
        database.execSQL("update local_count_infos set videoTxtCount=? where userid=? "
                , new Object[]{count, USERID});
        database.close();
    }

    /**
     * Writes audioTxtCount; its getter maps an empty string written here back to "0".
     */
    public void setAudioTxtCount(String USERID, String count) {
        database = dbOpenHelper.getWritableDatabase();
        database.execSQL("update local_count_infos set audioTxtCount=? where userid=? "
                , new Object[]{count, USERID});
        database.close();
    }
    /**
     * Writes textCount; getTextCount returns whatever is written, including an empty string.
     */
    public void setTextCount(String USERID, String count) {
        database = dbOpenHelper.getWritableDatabase();
        database.execSQL("update local_count_infos set textCount=? where userid=? "
                , new Object[]{count, USERID});
        database.close();
    }
    /**
     * Targets the column spelled videodownlaodCount, matching onCreate.
     */
    public void setVideoDownloadCount(String USERID, String count) {
        database = dbOpenHelper.getWritableDatabase();
        database.execSQL("update local_count_infos set videodownlaodCount=? where userid=? "
                , new Object[]{count, USERID});
        database.close();
    }

    /**
     * Writes asrRealtimeCount, which its getter reads back without mapping empty strings.
     */
    public void setAsrRealtimeCount(String USERID, String count) {
        database = dbOpenHelper.getWritableDatabase();
        database.execSQL("update local_count_infos set asrRealtimeCount=? where userid=? "
                , new Object[]{count, USERID});
        database.close();
    }

    /**
     * Writes audioFanYiCount for all rows of this userid.
     */
    public void setAudioFanYiCount(String USERID, String count) {
        database = dbOpenHelper.getWritableDatabase();
        database.execSQL("update local_count_infos set audioFanYiCount=? where userid=? "
                , new Object[]{count, USERID});
        database.close();
    }

    /**
     * The only way audioCutCount gets a value, since insertDefaultCounts skips it.
     */
    public void setAudioCutCount(String USERID, String count) {
        database = dbOpenHelper.getWritableDatabase();
        database.execSQL("update local_count_infos set audioCutCount=? where userid=? "
                , new Object[]{count, USERID});
        database.close();
    }

    /**
     * Writes audioFormatCount; when no row exists this does nothing and reports nothing.
     */
    public void setAudioFormatCount(String USERID, String count) {
        database = dbOpenHelper.getWritableDatabase();
        database.execSQL("update local_count_infos set audioFormatCount=? where userid=? "
                , new Object[]{count, USERID});
        database.close();
    }

    /**
     * Writes audioGetCount. Nothing is returned, so callers cannot tell whether a row changed.
     */
    public void setAudioGetCount(String USERID, String count) {
        database = dbOpenHelper.getWritableDatabase();
        database.execSQL("update local_count_infos set audioGetCount=? where userid=? "
                , new Object[]{count, USERID});
        database.close();
    }
}
