/*
 * Owns the SQLite file that holds trip records. The constructor fixes the file name and schema
 * version, and onCreate builds the single trip_record table when the database is first opened.
 */
package com.welvedex.ac.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import me.valvanix.framework.util.DebugLog;

public class DataBaseOpenHelper extends SQLiteOpenHelper {
    public static String DATABASE_NAME = "rider_group.db";
    public static final int DB_VERSION_1_0_0 = 100;
    /**
     * SQLiteOpenHelper compares this value with the version stored in the file. Raising it is what
     * makes onUpgrade run on existing installs.
     */
    public static final int DATABASE_VERSION = DB_VERSION_1_0_0;

    public static final String TABLE_TRIP_RECORD = "trip_record";

    public DataBaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    /**
     * 创建表
     */
    public void onCreate(SQLiteDatabase db) {
        // Coordinates are stored as text columns, and create_time is the default sort key used by
        // WelveDexProvider.
        String trip_record_sql = "create table IF NOT EXISTS " + TABLE_TRIP_RECORD + "(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "recordid char(32) default '0'," +
                "userid char(32) default '0'," +
                "title  char(30) default ''," +
                "body  TEXT default ''," +
                "start_time  TIMESTAMP," +
                "end_time TIMESTAMP," +
                "create_time TIMESTAMP,"+
                "distance integer,"+
                "type char(32)  default 'riding',"+
                "longitude char(32)  default '0'," +
                "latitude char(32)  default '0'," +
                "gps_path TEXT," +
                "files TEXT" +
                ");";
        // IF NOT EXISTS stops this from failing when the table already exists. Any SQL error is
        // only logged, so a failure here does not stop the database from opening.
        try {
            db.execSQL(trip_record_sql);
        }
        catch (SQLException e){
            DebugLog.logi(e.toString());
        }
    }

    /**
     * 新版本升级，需要更新数据库时，重写这个方法
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
