/*
 * Opens the local SQLite database bfs_sms_local.db at schema version 2 and makes sure its single
 * sms_local table exists. Creation and upgrade both run the same CREATE TABLE IF NOT EXISTS
 * statement through initTables.
 */
package belsaria.sender.freesmsmainapp.dao.sms.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBUtilsLocalFsSQLHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "bfs_sms_local.db";
    public static final int DATABASE_VERSION = 2;
    /**
     * date is declared STRING, which SQLite gives numeric affinity, so date values that look like
     * numbers are stored as numbers.
     */
    private static final String SQL_CREATE_SMS_LOCAL_ENTRIES =
            "CREATE TABLE IF NOT EXISTS sms_local (" +
                    "_id INTEGER PRIMARY KEY," +
                    "address TEXT," +
                    "person TEXT," +
                    "body TEXT," +
                    "date STRING," +
                    "type INTEGER," +
                    "status INTEGER," +
                    "read INTEGER )";
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ";
    private static final String STRING_TYPE = " STRING";
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";

    public DBUtilsLocalFsSQLHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private void initTables(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_SMS_LOCAL_ENTRIES);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        initTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Because the statement is IF NOT EXISTS, an upgrade from any older version leaves an
        // existing sms_local table, its columns and its rows as they are.
        initTables(db);
    }
}
