/*
 * Tracks one free-use counter per user in a local SQLite table, stored as text and set to "1" when
 * the user's row is created. Each method opens the database, runs one statement and closes it.
 * updateFreeCount only changes rows that insert has already created, and getCount returns "0" when
 * the user has no row.
 */
package com.zalvitro.main.util.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper {
    private static final String name = "dbhelper_local.db";
    private static final int version = 1;
    private DBOpenHelper helper;
    private SQLiteDatabase db;
    private Context mContext;

    public DBHelper(Context mContext) {
        this.mContext = mContext;
        if (helper == null) {
            helper = new DBOpenHelper(mContext);
        }
    }

    public void insert(String userid) {
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("userid", userid);
        // New rows start at "1", not "0", so getCount returns "1" right after insert.
        values.put("freecount", "1");
        values.put("remark1", "");
        values.put("remark2", "");
        values.put("remark3", "");
        db.insert("local_infos", null, values);
        db.close();
    }

    public void updateFreeCount(String userid, String count) {
        db = helper.getWritableDatabase();
        db.execSQL("update local_infos set freecount=? where userid=? ", new Object[]{count, userid});
        db.close();
    }

    public boolean isExists(String userid) {
        db = helper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from local_infos where userid=? ", new String[]{userid});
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
     * With duplicate rows the last row the cursor reads wins. A missing row also gives "0", which
     * looks the same as a counter set to "0".
     */
    public String getCount(String userid) {
        String resultCount = "0";
        db = helper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from local_infos where userid=? ", new String[]{userid});
        while (c.moveToNext()) {
            resultCount = c.getString(c.getColumnIndex("freecount"));//对应数据库表字段位置
        }
        c.close();
        db.close();
        return resultCount;
    }

    /**
     * Matches the primary key id, not userid.
     */
    public void delete(String id) {
        db = helper.getWritableDatabase();
        db.delete("local_infos", "id=?", new String[]{id});
        db.close();
    }


    public static class DBOpenHelper extends SQLiteOpenHelper {

        public DBOpenHelper(Context context) {

            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sql = "create table local_infos(id Integer primary key,userid varchar(64),freecount varchar(36)" +
                    ",remark1 varchar(256),remark2 varchar(256),remark3 varchar(256))";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
