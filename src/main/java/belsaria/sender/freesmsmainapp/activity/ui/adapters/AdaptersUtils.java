/*
 * Inflates the conversation row layout and fills its address, body and date views from an
 * SMSDataKeeper; initView makes a row and getView fills one, so an adapter can reuse rows.
 */
package belsaria.sender.freesmsmainapp.activity.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

import belsaria.sender.freesmsmainapp.R;
import belsaria.sender.freesmsmainapp.activity.AMainActivity;
import belsaria.sender.freesmsmainapp.data.item.SMSDataKeeper;

/**
 * Draws one conversation row.
 */
public class AdaptersUtils {

    private AMainActivity context;

    public AdaptersUtils(AMainActivity context) {
        this.context = context;
    }

    public View initView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.sms_row, parent, false);
    }

    /**
     * The date must be a millisecond count in text form; a non-numeric value makes parseLong
     * throw. It is shown in the device's default date-time format.
     */
    public View getView(SMSDataKeeper smsDataKeeper, View view) {
        ((TextView) view.findViewById(R.id.smsAddress)).setText(smsDataKeeper.getAddress());
        ((TextView) view.findViewById(R.id.smsBody)).setText(smsDataKeeper.getBody());
        ((TextView) view.findViewById(R.id.smsDate)).setText(
                DateFormat.getDateTimeInstance().format(new Date(Long.parseLong(smsDataKeeper.getDate()))));
        return view;
    }
}
