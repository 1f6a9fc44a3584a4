/*
 * Wraps an SQLiteOpenHelper whose onCreate defines local_ai_infos: a userid, several per-feature
 * counters stored as varchar text, and three remark columns. Its only constructor is protected and
 * passes a null context, a null name and version 0 to the superclass, and onUpgrade leaves the
 * schema unchanged.
 */
package com.zalvitro.audioedit.util.local;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

@SuppressLint("SimpleDateFormat")
public class DBAIHelper {

    public static class DBOpenHelper extends SQLiteOpenHelper {

        protected DBOpenHelper() {
            super((Context) null, (String) null, 0, (SQLiteDatabase.OpenParams) null);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table local_ai_infos(id Integer primary key,userid varchar(64),zhinengxiezuoCount varchar(36),duanluoxuxieCount varchar(36),weiyuanchuangCount varchar(36),wenbenfanyiCount varchar(36),weijinciCount varchar(36),neirongCount varchar(36),guanjianciCount varchar(36),remark1 varchar(256),remark2 varchar(256),remark3 varchar(256))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
