/*
 * Opens the app's SQLite database and builds its three statistics tables from the names in
 * SenderFsReaderContract. Creation and upgrade both run initTables, which uses CREATE TABLE IF NOT
 * EXISTS. An upgrade therefore adds missing tables but leaves existing tables and their columns as
 * they were. clearStatisticsData empties the statistics by dropping all three tables and creating
 * them again.
 */
package belsaria.sender.freesmsmainapp.dao.db.by;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SenderFsSQLHelper extends SQLiteOpenHelper {


    /**
     * Raising this number makes the next open call onUpgrade, which only adds missing tables and
     * never alters columns of tables that already exist.
     */
    public static final int DATABASE_VERSION = 2;

    public static final String DATABASE_NAME = "senderfs.db";

    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ";
    private static final String DROP_TABLE = "DROP TABLE IF EXISTS ";


    private static final String INTEGER_TYPE = " INTEGER";

    private static final String COMMA_SEP = ",";


    private static final String SQL_DROP_CAPTCHA_COUNT_ENTRIES =
            DROP_TABLE + SenderFsReaderContract.CaptchaStatisticsEntry.TABLE_NAME;

    /**
     * Built, this reads "CREATE TABLE IF NOT EXISTS captcha_resolved (_id INTEGER PRIMARY
     * KEY,operator_id INTEGER,resolved INTEGER,failed INTEGER )".
     */
    private static final String SQL_CREATE_CAPTCHA_COUNT_ENTRIES =
            CREATE_TABLE + SenderFsReaderContract.CaptchaStatisticsEntry.TABLE_NAME + " (" +
                    SenderFsReaderContract.CaptchaStatisticsEntry._ID + " INTEGER PRIMARY KEY," +
                    SenderFsReaderContract.CaptchaStatisticsEntry.COLUMN_NAME_OPERATOR_ID + INTEGER_TYPE + COMMA_SEP +
                    SenderFsReaderContract.CaptchaStatisticsEntry.COLUMN_NAME_RESOLVED_OK + INTEGER_TYPE + COMMA_SEP +
                    SenderFsReaderContract.CaptchaStatisticsEntry.COLUMN_NAME_FAIL_TO_RESOLVE + INTEGER_TYPE + " )";


    private static final String SQL_DROP_SMS_COUNT_ENTRIES =
            DROP_TABLE + SenderFsReaderContract.SmsCounterStatisticsEntry.TABLE_NAME;

    private static final String SQL_CREATE_SMS_COUNT_ENTRIES =
            CREATE_TABLE + SenderFsReaderContract.SmsCounterStatisticsEntry.TABLE_NAME + " (" +
                    SenderFsReaderContract.SmsCounterStatisticsEntry._ID + " INTEGER PRIMARY KEY," +
                    SenderFsReaderContract.SmsCounterStatisticsEntry.COLUMN_NAME_OPERATOR_ID + INTEGER_TYPE + COMMA_SEP +
                    SenderFsReaderContract.SmsCounterStatisticsEntry.COLUMN_NAME_UPDATED + INTEGER_TYPE + " )";


    private static final String SQL_DROP_SOLVED_CAPTCHAS_ENTRIES =
            DROP_TABLE + SenderFsReaderContract.SolvedCaptchaEntry.TABLE_NAME;

    private static final String SQL_CREATE_SOLVED_CAPTCHAS_ENTRIES =
            CREATE_TABLE + SenderFsReaderContract.SolvedCaptchaEntry.TABLE_NAME + " (" +
                    SenderFsReaderContract.SolvedCaptchaEntry._ID + " INTEGER PRIMARY KEY," +
                    SenderFsReaderContract.SolvedCaptchaEntry.COLUMN_CAPTCHA_TEXT + INTEGER_TYPE + COMMA_SEP +
                    SenderFsReaderContract.SolvedCaptchaEntry.COLUMN_CAPTCHA_DETEXT + INTEGER_TYPE + " )";



    /**
     * Each statement skips a table that already exists, so running this more than once is
     * harmless.
     */
    void initTables(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_SMS_COUNT_ENTRIES);
        db.execSQL(SQL_CREATE_CAPTCHA_COUNT_ENTRIES);
        db.execSQL(SQL_CREATE_SOLVED_CAPTCHAS_ENTRIES);
    }

    public SenderFsSQLHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        initTables(db);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        initTables(db);
    }

    /**
     * getWritableDatabase opens the file first and creates or upgrades it if needed. Because every
     * drop uses IF EXISTS, a missing table does not make it fail.
     */
    public void clearStatisticsData() {
        SQLiteDatabase db = getWritableDatabase();

        db.execSQL(SQL_DROP_SMS_COUNT_ENTRIES);
        db.execSQL(SQL_DROP_CAPTCHA_COUNT_ENTRIES);
        db.execSQL(SQL_DROP_SOLVED_CAPTCHAS_ENTRIES);

        // The recreate steps run only after all drops, so each table comes back empty with the
        // current schema.
        db.execSQL(SQL_CREATE_SMS_COUNT_ENTRIES);
        db.execSQL(SQL_CREATE_CAPTCHA_COUNT_ENTRIES);
        db.execSQL(SQL_CREATE_SOLVED_CAPTCHAS_ENTRIES);
    }
}
