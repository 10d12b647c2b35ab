/*
 * Keeps the messages that this app sent in its own SQLite table and serves them as conversations
 * in the column order that the phone source uses, so the two cursors can be merged. Writes come
 * from the send task, and reads and deletes come from the main screen.
 */
package belsaria.sender.freesmsmainapp.dao.sms.local;

import android.content.ContentValues;
import android.database.Cursor;

import belsaria.sender.freesmsmainapp.activity.AMainActivity;
import belsaria.sender.freesmsmainapp.dao.sms.notused.DBUtils;

/**
 * The SMS that this app sent, kept in sms_local.
 */
public class DBUtilsLocal extends DBUtils {

    private static final String TABLE_NAME = "sms_local";
    /**
     * The "type" of a sent message, as the phone's SMS store has it.
     */
    private static final int MESSAGE_TYPE_SENT = 2;

    private DBUtilsLocalFsSQLHelper sqlHelper;

    public DBUtilsLocal(AMainActivity context) {
        super(context);
        sqlHelper = new DBUtilsLocalFsSQLHelper(context);
    }

    /**
     * The newest message of each address, newest first.
     */
    @Override
    public Cursor getCursorSmsConversations() {
        // The subquery picks one row per address, latest date first and highest _id on a tie, so
        // equal dates still give one row; rows (1,A,100), (2,A,100), (3,B,50) yield rows 2 then 3.
        return sqlHelper.getReadableDatabase().rawQuery(
                "SELECT _id, address, body, date, type FROM sms_local s WHERE _id = "
                        + "(SELECT _id FROM sms_local WHERE address = s.address ORDER BY date DESC, _id DESC LIMIT 1) "
                        + "ORDER BY date DESC", null);
    }

    public void addSms(String address, String body, long date) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        values.put("type", MESSAGE_TYPE_SENT);
        sqlHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
    }

    /**
     * Removes every message to that address.
     */
    public void deleteConversation(String address) {
        sqlHelper.getWritableDatabase().delete(TABLE_NAME, "address = ?", new String[]{address});
    }
}
