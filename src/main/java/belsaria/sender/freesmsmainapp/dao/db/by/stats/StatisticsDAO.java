package belsaria.sender.freesmsmainapp.dao.db.by.stats;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import belsaria.sender.freesmsmainapp.dao.db.by.SenderFsReaderContract;
import belsaria.sender.freesmsmainapp.dao.db.by.SenderFsSQLHelper;

/**
 * Process-wide singleton that keeps per-operator counters for sent SMS and for captcha results.
 */
public class StatisticsDAO {

    private static StatisticsDAO instance;

    private SenderFsSQLHelper sqlHelper;


    /**
     * Not synchronized, so concurrent first calls can build two instances. Whichever Context
     * arrives first is kept for the life of the process.
     */
    public static StatisticsDAO getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsDAO(context);
        }
        return instance;
    }

    private StatisticsDAO(Context context) {
        this.sqlHelper = new SenderFsSQLHelper(context);
    }

    /**
     * SENT SMS STATISTICS SECTION
     */
    public Cursor readSmsSentData() {

        SQLiteDatabase db = sqlHelper.getReadableDatabase();

        String[] projection = {
                BaseColumns._ID,
                SenderFsReaderContract.SmsCounterStatisticsEntry.COLUMN_NAME_OPERATOR_ID,
                SenderFsReaderContract.SmsCounterStatisticsEntry.COLUMN_NAME_UPDATED
        };

        Cursor cursor = db.query(
                SenderFsReaderContract.SmsCounterStatisticsEntry.TABLE_NAME,  // The table to query
                projection,           // The array of columns to return (pass null to get all)
                null,            // The columns for the WHERE clause
                null,        // The values for the WHERE clause
                null,          // don't group the rows
                null,           // don't filter by row groups
                null               // The sort order
        );

        return cursor;
    }


    /**
     * Read-then-write with no transaction. Two calls at the same time for the same operator can
     * read the same value and lose one increment. The first call for an operator inserts 1, and
     * later calls store the old value plus 1, e.g. 4 becomes 5.
     */
    public void incrementSmsCounter(Integer operatorId) {

        SQLiteDatabase db = sqlHelper.getReadableDatabase();

        // LIKE with no wildcards in the value acts as an equality match on the operator id text. A
        // null operatorId becomes the string "null" and matches nothing.
        String selection = SenderFsReaderContract.SmsCounterStatisticsEntry.COLUMN_NAME_OPERATOR_ID + " LIKE ?";
        String[] selectionArgs = {
                String.valueOf(operatorId)
        };

        String[] projection = {
                BaseColumns._ID,
                SenderFsReaderContract.SmsCounterStatisticsEntry.COLUMN_NAME_OPERATOR_ID,
                SenderFsReaderContract.SmsCounterStatisticsEntry.COLUMN_NAME_UPDATED
        };

        Cursor cursor = db.query(
                SenderFsReaderContract.SmsCounterStatisticsEntry.TABLE_NAME,  // The table to query
                projection,           // The array of columns to return (pass null to get all)
                selection,            // The columns for the WHERE clause
                selectionArgs,        // The values for the WHERE clause
                null,          // don't group the rows
                null,           // don't filter by row groups
                null               // The sort order
        );

        Integer updated = null;

        if (cursor != null) {
            // Only the first matching row is read. If an operator has duplicate rows, the update
            // below overwrites all of them with this row's value plus one.
            if (cursor.moveToFirst()) {
                updated = cursor.getInt(
                        cursor.getColumnIndex(SenderFsReaderContract.SmsCounterStatisticsEntry.COLUMN_NAME_UPDATED)
                );
            }
        }
        cursor.close();

        // A null here means no row exists for the operator yet, so a new row is inserted instead
        // of an update.
        if (updated == null) {
            insertSentSmsData(operatorId, 1);
        } else {
            updated = updated + 1;
            updateSentSmsData(operatorId, updated);
        }
    }

    /**
     * Creates the operator's first counter row. The caller must first confirm that no row exists,
     * or a duplicate row is added.
     */
    private void insertSentSmsData(Integer operatorId, Integer updated) {
        SQLiteDatabase db = sqlHelper.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put(SenderFsReaderContract.SmsCounterStatisticsEntry.COLUMN_NAME_OPERATOR_ID, operatorId);
        values.put(SenderFsReaderContract.SmsCounterStatisticsEntry.COLUMN_NAME_UPDATED, updated);

        // Insert the new row
        db.insert(
                SenderFsReaderContract.SmsCounterStatisticsEntry.TABLE_NAME,
                null,
                values);
    }

    /**
     * Overwrites the counter on every row for this operator.
     */
    private void updateSentSmsData(Integer operatorId, Integer updated) {
        SQLiteDatabase db = sqlHelper.getReadableDatabase();

        // New value for one column
        ContentValues values = new ContentValues();
        values.put(SenderFsReaderContract.SmsCounterStatisticsEntry.COLUMN_NAME_UPDATED, updated);

        // Which row to update, based on the operator id
        String selection = SenderFsReaderContract.SmsCounterStatisticsEntry.COLUMN_NAME_OPERATOR_ID + " LIKE ?";
        String[] selectionArgs = {String.valueOf(operatorId)};

        db.update(
                SenderFsReaderContract.SmsCounterStatisticsEntry.TABLE_NAME,
                values,
                selection,
                selectionArgs);
    }

    /**
     * RESOLVED CAPTCHA STATISTICS SECTION
     */

    public Cursor readCaptchasData() {

        SQLiteDatabase db = sqlHelper.getReadableDatabase();

        String[] projection = {
                BaseColumns._ID,
                SenderFsReaderContract.CaptchaStatisticsEntry.COLUMN_NAME_OPERATOR_ID,
                SenderFsReaderContract.CaptchaStatisticsEntry.COLUMN_NAME_RESOLVED_OK,
                SenderFsReaderContract.CaptchaStatisticsEntry.COLUMN_NAME_FAIL_TO_RESOLVE
        };

        Cursor cursor = db.query(
                SenderFsReaderContract.CaptchaStatisticsEntry.TABLE_NAME,  // The table to query
                projection,           // The array of columns to return (pass null to get all)
                null,            // The columns for the WHERE clause
                null,        // The values for the WHERE clause
                null,          // don't group the rows
                null,           // don't filter by row groups
                null               // The sort order
        );

        return cursor;
    }


    /**
     * isSuccessfully chooses which counter goes up: resolved when true, failed when false. The
     * other counter in the row stays as it is.
     */
    public void incrementCaptchasCounter(Integer operatorId, boolean isSuccessfully) {

        SQLiteDatabase db = sqlHelper.getReadableDatabase();

        String selection = SenderFsReaderContract.CaptchaStatisticsEntry.COLUMN_NAME_OPERATOR_ID + " LIKE ?";
        String[] selectionArgs = {
                String.valueOf(operatorId)
        };

        String[] projection = {
                BaseColumns._ID,
                SenderFsReaderContract.CaptchaStatisticsEntry.COLUMN_NAME_OPERATOR_ID,
                SenderFsReaderContract.CaptchaStatisticsEntry.COLUMN_NAME_RESOLVED_OK,
                SenderFsReaderContract.CaptchaStatisticsEntry.COLUMN_NAME_FAIL_TO_RESOLVE
        };

        Cursor cursor = db.query(
                SenderFsReaderContract.CaptchaStatisticsEntry.TABLE_NAME,  // The table to query
                projection,           // The array of columns to return (pass null to get all)
                selection,            // The columns for the WHERE clause
                selectionArgs,        // The values for the WHERE clause
                null,          // don't group the rows
                null,           // don't filter by row groups
                null               // The sort order
        );

        // Stays null when the operator has no row. Only the chosen column is read, so the other
        // count is left alone when the row is updated.
        Integer updated = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex;
                if (isSuccessfully) {
                    columnIndex = cursor.getColumnIndex(SenderFsReaderContract.CaptchaStatisticsEntry.COLUMN_NAME_RESOLVED_OK);
                } else {
                    columnIndex = cursor.getColumnIndex(SenderFsReaderContract.CaptchaStatisticsEntry.COLUMN_NAME_FAIL_TO_RESOLVE);
                }

                updated = cursor.getInt(columnIndex);
            }
        }

        cursor.close();

        // A new row starts the chosen counter at 1 and the other at 0, e.g. a first failure stores
        // resolved=0 and failed=1.
        if (updated == null) {
            insertCaptchasResolvedData(operatorId, isSuccessfully, 1);
        } else {
            updated = updated + 1;
            updateCaptchasResolvedData(operatorId, isSuccessfully, updated);
        }

    }

    /**
     * Both counters are written explicitly, so neither column is left NULL in a new row.
     */
    private void insertCaptchasResolvedData(Integer operatorId, boolean isResolvedCount, Integer count) {
        SQLiteDatabase db = sqlHelper.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put(SenderFsReaderContract.CaptchaStatisticsEntry.COLUMN_NAME_OPERATOR_ID, operatorId);

        if (isResolvedCount) {
            values.put(SenderFsReaderContract.CaptchaStatisticsEntry.COLUMN_NAME_RESOLVED_OK, count);
            values.put(SenderFsReaderContract.CaptchaStatisticsEntry.COLUMN_NAME_FAIL_TO_RESOLVE, 0);
        } else {
            values.put(SenderFsReaderContract.CaptchaStatisticsEntry.COLUMN_NAME_RESOLVED_OK, 0);
            values.put(SenderFsReaderContract.CaptchaStatisticsEntry.COLUMN_NAME_FAIL_TO_RESOLVE, count);
        }

        db.insert(
                SenderFsReaderContract.CaptchaStatisticsEntry.TABLE_NAME,
                null,
                values);
    }

    /**
     * Only the chosen column goes into the values, so the other counter keeps its stored value.
     */
    private void updateCaptchasResolvedData(Integer operatorId, boolean isResolvedCount, Integer count) {
        SQLiteDatabase db = sqlHelper.getReadableDatabase();

        // New value for one column
        ContentValues values = new ContentValues();

        if (isResolvedCount) {
            values.put(SenderFsReaderContract.CaptchaStatisticsEntry.COLUMN_NAME_RESOLVED_OK, count);
        } else {
            values.put(SenderFsReaderContract.CaptchaStatisticsEntry.COLUMN_NAME_FAIL_TO_RESOLVE, count);
        }

        String selection = SenderFsReaderContract.CaptchaStatisticsEntry.COLUMN_NAME_OPERATOR_ID + " LIKE ?";
        String[] selectionArgs = {String.valueOf(operatorId)};


        db.update(
                SenderFsReaderContract.CaptchaStatisticsEntry.TABLE_NAME,
                values,
                selection,
                selectionArgs);
    }

    public void clearStatisticsData() {
        sqlHelper.clearStatisticsData();
    }
}
