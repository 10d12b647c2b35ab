/*
 * Shows stored messages in a list by binding cursor rows to row views through AdaptersUtils.
 * newView asks AdaptersUtils for a fresh row view, and bindView wraps the cursor's current row in
 * an SMSDataKeeper and lets AdaptersUtils fill the view from it. remove refreshes the list by
 * requerying the current cursor and then notifying observers.
 */
package belsaria.sender.freesmsmainapp.activity.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import belsaria.sender.freesmsmainapp.activity.AMainActivity;
import belsaria.sender.freesmsmainapp.data.item.SMSDataKeeper;

public class SmsListCursorAdapter extends CursorAdapter {

    private AdaptersUtils adaptersUtils;

    public SmsListCursorAdapter(AMainActivity context, Cursor c) {
        // With FLAG_AUTO_REQUERY the adapter requeries the cursor whenever the content under it
        // changes.
        super(context, c, FLAG_AUTO_REQUERY);
        this.adaptersUtils = new AdaptersUtils(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The cursor is already positioned on the row for this view, which newView built or the
        // list recycled.
        adaptersUtils.getView(getSMSDataKeeper(cursor), view);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return adaptersUtils.initView(parent);
    }

    private SMSDataKeeper getSMSDataKeeper(Cursor cur) {
        return new SMSDataKeeper(cur);
    }

    public void remove(SMSDataKeeper smsDataKeeper) {
        Cursor cursor = getCursor();
        // Requerying must come before notifying, so the list redraws from the refreshed rows; a
        // null current cursor would throw here.
        cursor.requery();
        notifyDataSetChanged();
    }
}
