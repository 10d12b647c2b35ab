package belsaria.sender.freesmsmainapp.dao.sms.notused;

import android.database.Cursor;

import belsaria.sender.freesmsmainapp.activity.AMainActivity;

/**
 * A source of conversations: one row per address, newest first, columns _id, address, body,
 * date, type.
 */
public abstract class DBUtils {

    protected AMainActivity context;

    public DBUtils(AMainActivity context) {
        this.context = context;
    }

    /**
     * Readers index the columns by position, so their order must stay as listed.
     */
    public abstract Cursor getCursorSmsConversations();
}
