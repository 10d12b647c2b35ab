/*
 * Checks the main screen as it first opens, and how changes made on the Settings screen show once
 * the user returns. settings() opens Settings through menu item 1 and builds that activity from
 * the intent it started. comeBack() takes the main activity through stop and restart to resume, so
 * the assertions see the screen as resumed.
 */
package belsaria.sender.kyrgyzstan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import belsaria.sender.freesmsmainapp.pref.Preferences;
import belsaria.sender.kyrgyzstan.R;

public class MainScreenTest extends AppTestSupport {

    @Test
    public void opensWithTheCountryCodeTheOperatorsAndNoConversations() {
        // The number field is prefixed by the country code. The two spinners list in the same
        // order, so position i in one matches position i in the other.
        assertEquals("+996", ((TextView) activity.findViewById(R.id.numberPrefix)).getText().toString());
        assertEquals(Arrays.asList("Beeline", "Megacom", "O!"), items(R.id.operators));
        assertEquals(Arrays.asList("77", "55", "70"), items(R.id.operatorCodes));
        // With nothing stored yet, the list is empty.
        assertEquals(0, list().getAdapter().getCount());
    }

    @Test
    public void theLanguageSettingChangesTheTexts() {
        assertEquals("Send", ((Button) activity.findViewById(R.id.send)).getText().toString());
        ((ListPreference) settings().findPreference("lang")).setValue("ru");
        // After Russian is chosen and the user comes back, the Send button is relabeled.
        comeBack();
        assertEquals("Отправить", ((Button) activity.findViewById(R.id.send)).getText().toString());
    }

    @Test
    public void theHelpIconFollowsItsSettingAndShowsTheHelp() {
        // Item 3 has an icon by default, and clicking it shows a dialog with the help text.
        assertNotNull(menu().findItem(3).getIcon());
        shadowOf(activity).clickMenuItem(3);
        assertEquals(activity.getString(R.string.help_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ((CheckBoxPreference) settings().findPreference("showHelpIcon")).setChecked(false);
        // After the setting is unticked and the user comes back, item 3 has no icon.
        comeBack();
        assertNull(menu().findItem(3).getIcon());
    }

    @Test
    public void theBigNewMessageButtonFollowsItsSettingAndEmptiesTheFields() {
        // The big button is hidden by default, and turning the setting on shows it.
        assertEquals(View.GONE, activity.findViewById(R.id.newMessage).getVisibility());
        ((CheckBoxPreference) settings().findPreference("showBigNewMessageButton")).setChecked(true);
        comeBack();
        field(R.id.numberField).setText("5123456");
        field(R.id.smsText).setText("Салам");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.newMessage).getVisibility());
        // Pressing it empties both the number and the message text.
        activity.findViewById(R.id.newMessage).performClick();
        assertEquals("", field(R.id.numberField).getText().toString() + field(R.id.smsText).getText());
    }

    @Test
    public void theSignatureIsAppendedToTheText() throws Exception {
        ((EditTextPreference) settings().findPreference("prefsSignature")).setText("Айбек");
        comeBack();
        // Beeline takes no captcha, so an empty code is sent. The stored body is the text, a line
        // break and then the signature.
        dial(0, "7123456", SendSmsTest.CAPTCHA_SCREENS[0]);
        send("Салам", "");
        assertEquals("Салам\nАйбек", row(0).getString(2));
    }

    /**
     * Each item's toString, in spinner order.
     */
    List<String> items(int spinnerId) {
        Spinner spinner = spinner(spinnerId);
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < spinner.getCount(); i++) items.add(spinner.getItemAtPosition(i).toString());
        return items;
    }

    Menu menu() {
        // A new menu filled by the activity's own onCreateOptionsMenu on each call, so it reflects
        // the current settings.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Opens the Settings screen from the options menu. */
    Preferences settings() {
        shadowOf(activity).clickMenuItem(1);
        // getNextStartedActivity gives the intent that menu item 1 started. Building Preferences
        // from it yields the live screen whose preferences the tests change.
        return Robolectric.buildActivity(Preferences.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    /** The user comes back from the settings to the main screen. */
    void comeBack() {
        // Leaving and returning: pause and stop, then restart, start and resume. Idling runs the
        // work queued while resuming.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
    }
}
