/*
 * Lists message conversations from the phone's mms-sms content provider as a MatrixCursor in which
 * each recipient id is replaced by an address. getCursorSmsConversations reads the conversations
 * newest first and resolves each row's recipient through getContactData. It copies the other
 * columns unchanged. If the provider query throws, the activity's inCaseOfSpecificPhone is called
 * and an empty cursor is returned.
 */
package belsaria.sender.freesmsmainapp.dao.sms;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import belsaria.sender.freesmsmainapp.activity.AMainActivity;
import belsaria.sender.freesmsmainapp.dao.sms.notused.DBUtils;
import belsaria.sender.freesmsmainapp.utils.ExceptionsUtils;

public class DBUtilsSimple extends DBUtils {

    public DBUtilsSimple(AMainActivity context) {
        super(context);
    }

    private Cursor getCursorSmsFromBase() {
        Uri uri = Uri.parse("content://mms-sms/conversations?simple=true");

        String[] projection = {"_id", "recipient_ids", "snippet", "date", "type"};

        Cursor cur = null;
        try {
            // Sorting by "date desc" puts the newest conversation first, and the copied rows keep
            // that order.
            cur = context.getContentResolver().query(uri, projection, null, null, "date desc");
        } catch (Exception e) {
            context.inCaseOfSpecificPhone();
        }
        return cur;
    }

    @Override
    public Cursor getCursorSmsConversations() {
        Cursor cursorSimple = getCursorSmsFromBase();
        // Column order must match the row built below: id, address, body, date, type. The row
        // count only presizes the cursor. Without a cursor from the phone the result is empty.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "address", "body", "date", "type"}, cursorSimple == null ? 0 : cursorSimple.getCount());
        if (cursorSimple == null)
            return cursor;

        // Replace recipient ids with their addresses
        while (cursorSimple.moveToNext()) {
            // Indexes follow the projection in getCursorSmsFromBase: 0 _id, 1 recipient_ids, 2
            // snippet, 3 date, 4 type.
            cursor.addRow(new String[]{cursorSimple.getString(0),
                    getContactData(cursorSimple.getString(1)),
                    cursorSimple.getString(2), cursorSimple.getString(3),
                    cursorSimple.getString(4)});
        }
        cursorSimple.close();

        return cursor;
    }

    public String getContactData(final String id) {
        // A missing recipient id yields an empty address rather than null.
        if (id == null)
            return "";
        else {
            String idIntern = id;
            // Only the first of several recipient ids is used
            if (idIntern.contains(" "))
                idIntern = idIntern.substring(0, idIntern.indexOf(" "));
            String s = "";
            try {
                // With the "*" projection the second column of the first matching row is taken as
                // the address. If no row matches, s stays "".
                Cursor c = context.getContentResolver().query(Uri.parse("content://mms-sms/canonical-addresses"), new String[]{"*"}, "_id = ?", new String[]{idIntern}, null);
                if (c.moveToFirst()) {
                    s = c.getString(1);
                }
                c.close();
            } catch (Exception e) {
                ExceptionsUtils.handleException(e);
                // If the lookup fails, the row falls back to the bare id, for example "5", so it
                // still shows something.
                s = idIntern;
            }
            return s;
        }
    }
}
