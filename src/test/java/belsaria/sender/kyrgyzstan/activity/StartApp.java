package belsaria.sender.kyrgyzstan.activity;

import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import belsaria.sender.kyrgyzstan.R;

/**
 * The start example (not a test): opens the main screen as the host would, with the operators'
 * sites stand-in running, and prints what it shows. mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppTestSupport {

    @Test
    public void start() throws Exception {
        // Megacom draws a captcha, so its code can be typed.
        dial(1, "5123456", SendSmsTest.CAPTCHA_SCREENS[1]);
        System.out.println("Number:   " + ((TextView) activity.findViewById(R.id.numberPrefix)).getText() + " "
                + spinner(R.id.operatorCodes).getSelectedItem() + " " + field(R.id.numberField).getText());
        System.out.println("Operator: " + spinner(R.id.operators).getSelectedItem());
        System.out.println("Captcha:  shown, " + sites.lastDrawnCode() + " typed");
        // Line breaks are replaced to keep the result on one printed line.
        System.out.println("Result:   " + send("Салам!", sites.lastDrawnCode()).replace("\n", " / "));
        ListView list = list();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Cursor row = row(i);
            System.out.println("Conversation: " + row.getString(1) + ": " + row.getString(2));
        }
    }
}
