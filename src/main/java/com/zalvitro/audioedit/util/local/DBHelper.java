/*
 * Wraps an SQLiteOpenHelper whose onCreate defines local_infos, which holds a userid, a freecount
 * text value and three remark columns. Its protected constructor passes a null context, a null
 * name and version 0, and onUpgrade does nothing.
 */
package com.zalvitro.audioedit.util.local;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

@SuppressLint("SimpleDateFormat")
public class DBHelper {

    public static class DBOpenHelper extends SQLiteOpenHelper {

        protected DBOpenHelper() {
            super((Context) null, (String) null, 0, (SQLiteDatabase.OpenParams) null);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table local_infos(id Integer primary key,userid varchar(64),freecount varchar(36),remark1 varchar(256),remark2 varchar(256),remark3 varchar(256))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
