/*
 * Keeps one row of AI-feature usage counters per user id in a local SQLite table, each counter
 * stored as text. Every public method opens the database through DBOpenHelper, runs one query or
 * statement and closes it again, so no connection is held between calls. An update for a user with
 * no row changes nothing, so a row must exist first, which isExists and insert provide. Getters
 * hand back the stored text as is, giving "0" only when no row matches; any arithmetic on the
 * counts is left to the caller.
 */
package com.zalvitro.main.util.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAIHelper {
    private static final String name = "zalvitro_ai_local.db";
    private static final int version = 1;
    private DBOpenHelper helper;
    /**
     * Holds only the handle of the call in progress; each method reassigns and closes it, so it is
     * not usable between calls.
     */
    private SQLiteDatabase db;
    private Context mContext;

    public DBAIHelper(Context mContext) {
        this.mContext = mContext;
        if (helper == null) {
            helper = new DBOpenHelper(mContext);
        }
    }

    /**
     * Counts matching rows by walking the cursor; one row or several duplicates both give true.
     */
    public boolean isExists(String userid) {
        db = helper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from local_ai_infos where userid=? ", new String[]{userid});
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
     * All seven counters start at "0" and the remarks at empty text. No existing-row check is
     * made, so calling this twice for one user leaves two rows.
     */
    public void insert(String userid) {
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("userid", userid);
        values.put("zhinengxiezuoCount", "0");//智能写作调用次数
        values.put("duanluoxuxieCount", "0");//段落续写调用次数
        values.put("weiyuanchuangCount", "0");
        values.put("wenbenfanyiCount", "0");//文本翻译
        values.put("weijinciCount", "0");
        values.put("neirongCount", "0"); //内容改写次数
        values.put("guanjianciCount", "0"); //关键词提取
        values.put("remark1", "");
        values.put("remark2", "");
        values.put("remark3", "");
        db.insert("local_ai_infos", null, values);
        db.close();
    }

    /**
     * Each getter walks every matching row and keeps the value of the last one, so with duplicate
     * rows the cursor order decides the result; with no row the initial "0" is returned.
     */
    public String getGuanJianCiCount(String userid) {
        String resultCount = "0";
        db = helper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from local_ai_infos where userid=? ", new String[]{userid});
        while (c.moveToNext()) {
            resultCount = c.getString(c.getColumnIndex("guanjianciCount"));//对应数据库表字段位置
        }
        c.close();
        db.close();
        return resultCount;
    }

    /**
     * Writes count to every row with this userid, stored exactly as given with no numeric check; a
     * user without a row is silently skipped.
     */
    public void updateGuanJianCiCount(String userid, String count) {
        db = helper.getWritableDatabase();
        db.execSQL("update local_ai_infos set guanjianciCount=? where userid=? ", new Object[]{count, userid});
        db.close();
    }

    public String getNeiRongCount(String userid) {
        String resultCount = "0";
        db = helper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from local_ai_infos where userid=? ", new String[]{userid});
        while (c.moveToNext()) {
            resultCount = c.getString(c.getColumnIndex("neirongCount"));//对应数据库表字段位置
        }
        c.close();
        db.close();
        return resultCount;
    }

    public void updateNeiRongCount(String userid, String count) {
        db = helper.getWritableDatabase();
        db.execSQL("update local_ai_infos set neirongCount=? where userid=? ", new Object[]{count, userid});
        db.close();
    }

    public String getWeiJinCiCount(String userid) {
        String resultCount = "0";
        db = helper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from local_ai_infos where userid=? ", new String[]{userid});
        while (c.moveToNext()) {
            resultCount = c.getString(c.getColumnIndex("weijinciCount"));//对应数据库表字段位置
        }
        c.close();
        db.close();
        return resultCount;
    }

    public void updatWeiJinCiCount(String userid, String count) {
        db = helper.getWritableDatabase();
        db.execSQL("update local_ai_infos set weijinciCount=? where userid=? ", new Object[]{count, userid});
        db.close();
    }

    public String getWenBenFanYiCount(String userid) {
        String resultCount = "0";
        db = helper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from local_ai_infos where userid=? ", new String[]{userid});
        while (c.moveToNext()) {
            resultCount = c.getString(c.getColumnIndex("wenbenfanyiCount"));//对应数据库表字段位置
        }
        c.close();
        db.close();
        return resultCount;
    }

    public void updatWenBenFanYiCount(String userid, String count) {
        db = helper.getWritableDatabase();
        db.execSQL("update local_ai_infos set wenbenfanyiCount=? where userid=? ", new Object[]{count, userid});
        db.close();
    }

    public String getWeiYuanChuangCount(String userid) {
        String resultCount = "0";
        db = helper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from local_ai_infos where userid=? ", new String[]{userid});
        while (c.moveToNext()) {
            resultCount = c.getString(c.getColumnIndex("weiyuanchuangCount"));//对应数据库表字段位置
        }
        c.close();
        db.close();
        return resultCount;
    }

    public void updatWeiYuanChuangCount(String userid, String count) {
        db = helper.getWritableDatabase();
        db.execSQL("update local_ai_infos set weiyuanchuangCount=? where userid=? ", new Object[]{count, userid});
        db.close();
    }

    public String getDuanLuoXuXieCount(String userid) {
        String resultCount = "0";
        db = helper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from local_ai_infos where userid=? ", new String[]{userid});
        while (c.moveToNext()) {
            resultCount = c.getString(c.getColumnIndex("duanluoxuxieCount"));//对应数据库表字段位置
        }
        c.close();
        db.close();
        return resultCount;
    }

    public void updateDuanLuoXuXieCount(String userid, String count) {
        db = helper.getWritableDatabase();
        db.execSQL("update local_ai_infos set duanluoxuxieCount=? where userid=? ", new Object[]{count, userid});
        db.close();
    }

    public String getZhiNengXieZuoCount(String userid) {
        String resultCount = "0";
        db = helper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from local_ai_infos where userid=? ", new String[]{userid});
        while (c.moveToNext()) {
            resultCount = c.getString(c.getColumnIndex("zhinengxiezuoCount"));//对应数据库表字段位置
        }
        c.close();
        db.close();
        return resultCount;
    }

    public void updateZhiNengXieZuoCount(String userid, String count) {
        db = helper.getWritableDatabase();
        db.execSQL("update local_ai_infos set zhinengxiezuoCount=? where userid=? ", new Object[]{count, userid});
        db.close();
    }

    /**
     * Matches the integer primary key id, not userid, so the caller must know the row's id.
     */
    public void delete(String id) {
        db = helper.getWritableDatabase();
        db.delete("local_ai_infos", "id=?", new String[]{id});
        db.close();
    }


    /**
     * onCreate runs only when the database file does not exist yet. Since version stays 1 and
     * onUpgrade does nothing, editing the CREATE statement leaves tables already on a device
     * unchanged.
     */
    public static class DBOpenHelper extends SQLiteOpenHelper {

        public DBOpenHelper(Context context) {

            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // id Integer primary key makes SQLite assign each row its rowid automatically, which
            // is the value delete matches on.
            String sql = "create table local_ai_infos(id Integer primary key,userid varchar(64),zhinengxiezuoCount varchar(36),duanluoxuxieCount varchar(36)" +
                    ",weiyuanchuangCount varchar(36),wenbenfanyiCount varchar(36),weijinciCount varchar(36),neirongCount varchar(36),guanjianciCount varchar(36),remark1 varchar(256),remark2 varchar(256),remark3 varchar(256))";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
