package belsaria.sender.kyrgyzstan.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import belsaria.sender.freesmsmainapp.dao.db.by.stats.StatisticsDAO;
import belsaria.sender.kyrgyzstan.R;
import operatorsites.OperatorSites;

/**
 * Opens the main screen as a user finds it, with the operators' sites stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    static OperatorSites sites;
    ActivityController<KyrgyzstanMainActivity> controller;
    KyrgyzstanMainActivity activity;

    @BeforeClass
    public static void startSites() throws Exception {
        // Started once per test class and shared by all its tests.
        sites = OperatorSites.start();
    }

    @Before
    public void reset() throws Exception {
        // StatisticsDAO keeps its first Context for the process: each test gets its own.
        Field instance = StatisticsDAO.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Cleared so screens() sees only this test's logs.
        ShadowLog.clear();
        open();
    }

    void open() {
        // setup() runs create, start and resume, as a user finds the screen.
        controller = Robolectric.buildActivity(KyrgyzstanMainActivity.class).setup();
        activity = controller.get();
    }

    /** Runs the UI thread until the condition holds, as the background threads report. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 15-second limit. The main looper is idled each round so results posted by the background
        // threads get delivered.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Gives the background threads time to work between checks.
            Thread.sleep(20);
        }
    }

    /** Waits until the analytics stand-in has logged that screen after the last send's result, if any: a stale captcha load may log it before. */
    static void waitForScreen(final String screen) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String logged = screens();
                // Only logs after the last "SendResult" count. With none, lastIndexOf gives -1 and
                // +1 makes 0, so the whole log is searched.
                return logged.substring(logged.lastIndexOf("SendResult") + 1).contains("screen: " + screen + ";");
            }
        });
    }

    static String screens() {
        StringBuilder logged = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv3")) logged.append(item.msg).append(";");
        return logged.toString();
    }

    ListView list() {
        return (ListView) activity.findViewById(R.id.smsList);
    }

    /** The conversation row at that position: _id, address, body, date, type. */
    Cursor row(int position) {
        return (Cursor) list().getAdapter().getItem(position);
    }

    EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    Spinner spinner(int id) {
        return (Spinner) activity.findViewById(id);
    }

    /** Picks the operator code, types the number (which selects the operator) and waits for its captcha. */
    void dial(int codeIndex, String number, String captchaScreen) throws Exception {
        // Cleared so an older captcha screen log cannot end the wait early.
        ShadowLog.clear();
        spinner(R.id.operatorCodes).setSelection(codeIndex);
        field(R.id.numberField).setText(number);
        waitForScreen(captchaScreen);
    }

    /** Types the text and the captcha, presses Send and waits for the result's message. */
    String send(String text, String captcha) throws Exception {
        // Reset so the wait sees this send's toast, not an earlier one.
        ShadowToast.reset();
        ShadowLog.clear();
        field(R.id.smsText).setText(text);
        field(R.id.captchaField).setText(captcha);
        activity.findViewById(R.id.send).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }
}
