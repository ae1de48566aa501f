/*
 * Opens the recorder database file and keeps its schema current. A new file gets the full table
 * from RecorderKinds.TABLE_SQL, and an older file gets only the columns its version lacks. Schema
 * version 5 is the target, and each onUpgrade branch covers one starting version and adds every
 * column introduced after it.
 */
package com.fenbetia.common.dao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库工具类
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

    public DatabaseOpenHelper(Context context) {
        // Raising the version number here makes Android call onUpgrade on existing installs, so a
        // new column needs both a TABLE_SQL change and an upgrade branch.
        super(context, "userinfo2.db", null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(RecorderKinds.TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Android calls onUpgrade only when the stored version is lower than the requested one, so
        // this check holds whenever the method runs.
        if (newVersion > oldVersion) {
            // The branches are exclusive rather than chained, so each repeats the columns of the
            // later ones. For example, a version 3 file gets send, left_text, right_text and type,
            // and a version 4 file gets only type. SQLite accepts ADD without the COLUMN keyword.
            if (oldVersion == 1) {
                db.execSQL("ALTER TABLE " + RecorderKinds.TABLE_INFO + " ADD  " + RecorderKinds.COLUMN_NOREAD + " text;");
                db.execSQL("ALTER TABLE " + RecorderKinds.TABLE_INFO + " ADD  " + RecorderKinds.COLUMN_IMAG + " VARCHAR;");
                db.execSQL("ALTER TABLE " + RecorderKinds.TABLE_INFO + " ADD  " + RecorderKinds.COLUMN_NICK + " VARCHAR;");
                db.execSQL("ALTER TABLE " + RecorderKinds.TABLE_INFO + " ADD  " + RecorderKinds.COLUMN_FROMUSER + " text;");
                db.execSQL("ALTER TABLE " + RecorderKinds.TABLE_INFO + " ADD  " + RecorderKinds.COLUMN_SEND + " text;");
                db.execSQL("ALTER TABLE " + RecorderKinds.TABLE_INFO + " ADD  " + RecorderKinds.COLUMN_LEFTTEXT + " VARCHAR;");
                db.execSQL("ALTER TABLE " + RecorderKinds.TABLE_INFO + " ADD  " + RecorderKinds.COLUMN_RIGHTTEXT + " VARCHAR;");
                db.execSQL("ALTER TABLE " + RecorderKinds.TABLE_INFO + " ADD  " + RecorderKinds.TYPE + " VARCHAR;");
            }
            if (oldVersion == 2) {
                db.execSQL("ALTER TABLE " + RecorderKinds.TABLE_INFO + " ADD  " + RecorderKinds.COLUMN_IMAG + " VARCHAR;");
                db.execSQL("ALTER TABLE " + RecorderKinds.TABLE_INFO + " ADD  " + RecorderKinds.COLUMN_NICK + " VARCHAR;");
                db.execSQL("ALTER TABLE " + RecorderKinds.TABLE_INFO + " ADD  " + RecorderKinds.COLUMN_FROMUSER + " text;");
                db.execSQL("ALTER TABLE " + RecorderKinds.TABLE_INFO + " ADD  " + RecorderKinds.COLUMN_SEND + " text;");
                db.execSQL("ALTER TABLE " + RecorderKinds.TABLE_INFO + " ADD  " + RecorderKinds.COLUMN_LEFTTEXT + " VARCHAR;");
                db.execSQL("ALTER TABLE " + RecorderKinds.TABLE_INFO + " ADD  " + RecorderKinds.COLUMN_RIGHTTEXT + " VARCHAR;");
                db.execSQL("ALTER TABLE " + RecorderKinds.TABLE_INFO + " ADD  " + RecorderKinds.TYPE + " VARCHAR;");
            }
            if (oldVersion == 3) {
                db.execSQL("ALTER TABLE " + RecorderKinds.TABLE_INFO + " ADD  " + RecorderKinds.COLUMN_SEND + " text;");
                db.execSQL("ALTER TABLE " + RecorderKinds.TABLE_INFO + " ADD  " + RecorderKinds.COLUMN_LEFTTEXT + " VARCHAR;");
                db.execSQL("ALTER TABLE " + RecorderKinds.TABLE_INFO + " ADD  " + RecorderKinds.COLUMN_RIGHTTEXT + " VARCHAR;");
                db.execSQL("ALTER TABLE " + RecorderKinds.TABLE_INFO + " ADD  " + RecorderKinds.TYPE + " VARCHAR;");
            }
            if (oldVersion == 4) {
                db.execSQL("ALTER TABLE " + RecorderKinds.TABLE_INFO + " ADD  " + RecorderKinds.TYPE + " VARCHAR;");
            }

        }
    }


}
