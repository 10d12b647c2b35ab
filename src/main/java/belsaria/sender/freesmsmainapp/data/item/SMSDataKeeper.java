package belsaria.sender.freesmsmainapp.data.item;

import android.database.Cursor;

/**
 * One conversation row: columns 0 to 4 are _id, address, body, date, type.
 */
public class SMSDataKeeper {

    private String address;
    private String body;
    private String date;

    /**
     * The cursor must sit on a row. The values are read here, so the cursor may move afterwards.
     */
    public SMSDataKeeper(Cursor cursor) {
        address = cursor.getString(1);
        body = cursor.getString(2);
        date = cursor.getString(3);
    }

    public String getAddress() { return address; }
    public String getBody() { return body; }
    public String getDate() { return date; }
}
