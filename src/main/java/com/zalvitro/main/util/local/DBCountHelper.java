/*
 * Stores per-user usage counters for audio, video, text and online features in a local SQLite
 * table, one text column per feature. Each method opens the database, runs a single statement and
 * closes it, and the update methods only reach a row already created by insert. Getters for
 * textCount, videodownlaodCount, asrRealtimeCount and recordCount return the raw column value. The
 * getters after them also turn an empty or null value into "0". audioCutCount is part of the
 * schema but not of insert, so it starts as NULL and relies on that fallback.
 */
package com.zalvitro.main.util.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

public class DBCountHelper {
    /**
     * The file name identifies the database, so a different name would make SQLiteOpenHelper
     * create a new empty file and the counts in the old one would no longer be read.
     */
    private static final String name = "dbhelper_count_new_local2024.db";
    private static final int version = 1;
    private DBOpenHelper helper;
    private SQLiteDatabase db;
    private Context mContext;

    public DBCountHelper(Context mContext) {
        this.mContext = mContext;
        if (helper == null) {
            helper = new DBOpenHelper(mContext);
        }
    }

    /**
     * Sets ten counters to "0" and the remarks to empty text. audioCutCount is left out, so SQLite
     * stores NULL there until updateAudioCutCount runs. No duplicate check is made, so a caller
     * wanting one row per user must call isExists first.
     */
    public void insert(String userid) {
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("userid", userid);
        values.put("textCount", "0");//文字转语次数
        values.put("videodownlaodCount", "0");//视频下载次数
        values.put("asrRealtimeCount", "0");//实时录音转文次数
        values.put("recordCount", "0");
        values.put("audioFanYiCount", "0");
        values.put("audioFormatCount", "0");
        values.put("audioGetCount", "0");
        values.put("onLineCount", "0");
        values.put("videoTxtCount", "0");
        values.put("audioTxtCount", "0");
        values.put("remark1", "");
        values.put("remark2", "");
        values.put("remark3", "");
        db.insert("local_count_infos", null, values);
        db.close();
    }

    /**
     * Writes count to every row of this user; if insert has not run for the user, no row matches
     * and the value is dropped without error.
     */
    public void updateTextCount(String userid, String count) {
        db = helper.getWritableDatabase();
        db.execSQL("update local_count_infos set textCount=? where userid=? ", new Object[]{count, userid});
        db.close();
    }

    /**
     * Gives "0" only when no row exists. Unlike the later getters there is no empty check, so a
     * NULL column would come back as null.
     */
    public String getTextCount(String userid) {
        String resultCount = "0";
        db = helper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from local_count_infos where userid=? ", new String[]{userid});
        while (c.moveToNext()) {
            resultCount = c.getString(c.getColumnIndex("textCount"));//对应数据库表字段位置
        }
        c.close();
        db.close();
        return resultCount;
    }

    public void updateVideoDownloadCount(String userid, String count) {
        db = helper.getWritableDatabase();
        // The column is spelled videodownlaodCount here and in the CREATE statement; both must
        // stay identical or the statement fails on a missing column.
        db.execSQL("update local_count_infos set videodownlaodCount=? where userid=? ", new Object[]{count, userid});
        db.close();
    }
    /**
     * getColumnIndex looks the column up by the same spelling as the schema; a mismatch would give
     * -1 and make getString fail.
     */
    public String getVideoDownloadCount(String userid) {
        String resultCount = "0";
        db = helper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from local_count_infos where userid=? ", new String[]{userid});
        while (c.moveToNext()) {
            resultCount = c.getString(c.getColumnIndex("videodownlaodCount"));//对应数据库表字段位置
        }
        c.close();
        db.close();
        return resultCount;
    }

    /**
     * Same pattern as getTextCount: the last matching row wins and there is no fallback for an
     * empty value.
     */
    public String getAsrRealtimeCountCount(String userid) {
        String resultCount = "0";
        db = helper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from local_count_infos where userid=? ", new String[]{userid});
        while (c.moveToNext()) {
            resultCount = c.getString(c.getColumnIndex("asrRealtimeCount"));//对应数据库表字段位置
        }
        c.close();
        db.close();
        return resultCount;
    }
    public void updateAsrRealtimeCountCount(String userid, String count) {
        db = helper.getWritableDatabase();
        db.execSQL("update local_count_infos set asrRealtimeCount=? where userid=? ", new Object[]{count, userid});
        db.close();
    }

    public void updateRecordCount(String userid, String count) {
        db = helper.getWritableDatabase();
        db.execSQL("update local_count_infos set recordCount=? where userid=? ", new Object[]{count, userid});
        db.close();
    }



    /**
     * With duplicate rows for one user, the value of the last row the cursor returns is used.
     */
    public String getRecordCount(String userid) {
        String resultCount = "0";
        db = helper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from local_count_infos where userid=? ", new String[]{userid});
        while (c.moveToNext()) {
            resultCount = c.getString(c.getColumnIndex("recordCount"));//对应数据库表字段位置
        }
        c.close();
        db.close();
        return resultCount;
    }

    public void updateAudioFanYiCount(String userid, String count) {
        db = helper.getWritableDatabase();
        db.execSQL("update local_count_infos set audioFanYiCount=? where userid=? ", new Object[]{count, userid});
        db.close();
    }

    /**
     * After the loop, TextUtils.isEmpty treats both null and "" as empty. A NULL column or an
     * empty string therefore becomes "0", while a value such as "5" is returned unchanged.
     */
    public String getAudioFanYiCount(String userid) {
        String resultCount = "0";
        db = helper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from local_count_infos where userid=? ", new String[]{userid});
        while (c.moveToNext()) {
            resultCount = c.getString(c.getColumnIndex("audioFanYiCount"));//对应数据库表字段位置
        }
        c.close();
        db.close();
        //判断为空的情况下默认返回0
        if (!TextUtils.isEmpty(resultCount))
            return resultCount;
        else
            return "0";
    }

    /**
     * Until this runs for a user, the row's audioCutCount stays NULL because insert never sets it.
     */
    public void updateAudioCutCount(String userid, String count) {
        db = helper.getWritableDatabase();
        db.execSQL("update local_count_infos set audioCutCount=? where userid=? ", new Object[]{count, userid});
        db.close();
    }

    /**
     * On a freshly inserted row getString yields null here, and the empty check below turns that
     * into "0", so callers see "0" as for the other counters.
     */
    public String getAudioCutCount(String userid) {
        String resultCount = "0";
        db = helper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from local_count_infos where userid=? ", new String[]{userid});
        while (c.moveToNext()) {
            resultCount = c.getString(c.getColumnIndex("audioCutCount"));//对应数据库表字段位置
        }
        c.close();
        db.close();
        //判断为空的情况下默认返回0
        if (!TextUtils.isEmpty(resultCount))
            return resultCount;
        else
            return "0";
    }

    public void updateAudioFormatCount(String userid, String count) {
        db = helper.getWritableDatabase();
        db.execSQL("update local_count_infos set audioFormatCount=? where userid=? ", new Object[]{count, userid});
        db.close();
    }

    public String getAudioFormatCount(String userid) {
        String resultCount = "0";
        db = helper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from local_count_infos where userid=? ", new String[]{userid});
        while (c.moveToNext()) {
            resultCount = c.getString(c.getColumnIndex("audioFormatCount"));//对应数据库表字段位置
        }
        c.close();
        db.close();
        //判断为空的情况下默认返回0
        if (!TextUtils.isEmpty(resultCount))
            return resultCount;
        else
            return "0";
    }

    public void updateAudioGetCount(String userid, String count) {
        db = helper.getWritableDatabase();
        db.execSQL("update local_count_infos set audioGetCount=? where userid=? ", new Object[]{count, userid});
        db.close();
    }

    public String getAudioGetCount(String userid) {
        String resultCount = "0";
        db = helper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from local_count_infos where userid=? ", new String[]{userid});
        while (c.moveToNext()) {
            resultCount = c.getString(c.getColumnIndex("audioGetCount"));//对应数据库表字段位置
        }
        c.close();
        db.close();
        //判断为空的情况下默认返回0
        if (!TextUtils.isEmpty(resultCount))
            return resultCount;
        else
            return "0";
    }


    /**
     * Writes the onLineCount column; the method name differs in letter case only, and the SQL
     * names the column directly.
     */
    public void updateOnlineCount(String userid, String count) {
        db = helper.getWritableDatabase();
        db.execSQL("update local_count_infos set onLineCount=? where userid=? ", new Object[]{count, userid});
        db.close();
    }

    public String getOnLineCount(String userid) {
        String resultCount = "0";
        db = helper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from local_count_infos where userid=? ", new String[]{userid});
        while (c.moveToNext()) {
            resultCount = c.getString(c.getColumnIndex("onLineCount"));//对应数据库表字段位置
        }
        c.close();
        db.close();
        //判断为空的情况下默认返回0
        if (!TextUtils.isEmpty(resultCount))
            return resultCount;
        else
            return "0";
    }

    public void updateVideoTxtCount(String userid, String count) {
        db = helper.getWritableDatabase();
        db.execSQL("update local_count_infos set videoTxtCount=? where userid=? ", new Object[]{count, userid});
        db.close();
    }

    public String getVideoTxtCount(String userid) {
        String resultCount = "0";
        db = helper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from local_count_infos where userid=? ", new String[]{userid});
        while (c.moveToNext()) {
            resultCount = c.getString(c.getColumnIndex("videoTxtCount"));//对应数据库表字段位置
        }
        c.close();
        db.close();
        //判断为空的情况下默认返回0
        if (!TextUtils.isEmpty(resultCount))
            return resultCount;
        else
            return "0";
    }

    public void updateAudioTxtCount(String userid, String count) {
        db = helper.getWritableDatabase();
        db.execSQL("update local_count_infos set audioTxtCount=? where userid=? ", new Object[]{count, userid});
        db.close();
    }

    public String getAudioTxtCount(String userid) {
        String resultCount = "0";
        db = helper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from local_count_infos where userid=? ", new String[]{userid});
        while (c.moveToNext()) {
            resultCount = c.getString(c.getColumnIndex("audioTxtCount"));//对应数据库表字段位置
        }
        c.close();
        db.close();
        //判断为空的情况下默认返回0
        if (!TextUtils.isEmpty(resultCount))
            return resultCount;
        else
            return "0";
    }

    /**
     * Counts the matching rows; true for one row or more, false when none match.
     */
    public boolean isExists(String userid) {
        db = helper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from local_count_infos where userid=? ", new String[]{userid});
        int i = 0;
        while (c.moveToNext()) {
            i++;
        }
        c.close();
        db.close();
        if (i > 0) {//表示有数据
            return true;
        } else {//表示无数据
            return false;
        }
    }

    /**
     * Deletes by the integer primary key id, not by userid.
     */
    public void delete(String id) {
        db = helper.getWritableDatabase();
        db.delete("local_count_infos", "id=?", new String[]{id});
        db.close();
    }


    public static class DBOpenHelper extends SQLiteOpenHelper {

        public DBOpenHelper(Context context) {

            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Reads find columns by name through getColumnIndex, so column order here does not
            // matter; adding a column here alone does not reach databases already created, since
            // onUpgrade is empty.
            String sql = "create table local_count_infos(id Integer primary key,userid varchar(64),textCount varchar(36),videodownlaodCount varchar(36)," +
                    "asrRealtimeCount varchar(36),recordCount varchar(36),audioFanYiCount varchar(36),audioCutCount varchar(36),audioFormatCount varchar(36),audioGetCount varchar(36),onLineCount varchar(36)" +
                    ",videoTxtCount varchar(36),audioTxtCount varchar(36),remark1 varchar(256),remark2 varchar(256),remark3 varchar(256))";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
