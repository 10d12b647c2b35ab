/*
 * Checks what follows sending on the main screen: the statistics dialog, the conversation list
 * merged from the app's own store and the phone's SMS provider, and deleting a conversation. Each
 * test starts from the activity AppTestSupport has just opened. Sends go to the operator sites it
 * started, and PhoneSms serves the phone's side. A, B and C are full numbers for three
 * conversations.
 */
package belsaria.sender.kyrgyzstan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import belsaria.sender.freesmsmainapp.dao.db.by.stats.StatisticsDAO;
import belsaria.sender.freesmsmainapp.dao.sms.local.DBUtilsLocal;
import belsaria.sender.freesmsmainapp.pref.Preferences;

public class AfterSendTest extends AppTestSupport {

    static final String A = "+996555123456";
    static final String B = "+996700123456";
    static final String C = "+996777123456";

    @Test
    public void aSendIsCountedStoredListedAndTracked() throws Exception {
        // Code index 1 ("55") with 5123456 forms A and selects Megacom.
        dial(1, "5123456", SendSmsTest.CAPTCHA_SCREENS[1]);
        send("Привет", sites.lastDrawnCode());
        assertTrue(screens().contains("screen: MegacomKgSendResultOk;"));
        // The sent message is stored and listed at the top with its text as typed.
        assertRow(0, A, "Привет");
        // Waits for the captcha screen logged after the result, so the next send uses the new code
        // rather than a stale form.
        waitForScreen(SendSmsTest.CAPTCHA_SCREENS[1]);
        // A wrong code makes this send fail.
        send("Пока", "wrong");
        assertTrue(screens().contains("screen: MegacomKgSendResultFail;"));
        // After both sends to A, the list still holds a single row.
        assertEquals(1, list().getAdapter().getCount());
        // The sent count includes only the successful send, while both captcha outcomes are
        // counted: one resolved and one failed.
        assertEquals("MEGACOM_KG: SMS sent: 1\nMEGACOM_KG: captchas resolved: 1, failed: 1\n", statistics());
    }

    @Test
    public void statisticsNameEachOperatorAndClear() {
        // Indexes 0 and 2 are named BEELINE_KG and O_KG. An operator with no captcha counts shows
        // no captcha line, and one with no sends shows no SMS line.
        StatisticsDAO.getInstance(activity).incrementSmsCounter(0);
        StatisticsDAO.getInstance(activity).incrementCaptchasCounter(2, false);
        assertEquals("BEELINE_KG: SMS sent: 1\nO_KG: captchas resolved: 0, failed: 1\n", statistics());
        // The positive button clears the statistics. Idling the main looper lets the queued work
        // finish before the dialog is read again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", statistics());
    }

    @Test
    public void theListMergesThePhonesConversationsOneRowPerAddressNewestFirst() {
        addLocal();
        // The provider is registered before open(), so the newly built activity reads both the
        // phone and the local store.
        Robolectric.setupContentProvider(PhoneSms.class, "mms-sms");
        open();
        // Newest first: A's phone thread at 3000 beats A's local message at 2500, C's local
        // message at 2000 comes next and B's thread at 1500 comes last. A's older local rows are
        // dropped.
        assertEquals(3, list().getAdapter().getCount());
        assertRow(0, A, "phone, newest");
        assertRow(1, C, "local");
        assertRow(2, B, "phone, oldest");
    }

    @Test
    public void aPhoneWhoseProviderThrowsShowsTheLocalStoreAloneFromThenOn() {
        addLocal();
        // A throwing provider turns the synch preference off. The list then shows only the two
        // local conversations, with A's newest message first.
        Robolectric.setupContentProvider(PhoneSms.class, "mms-sms").failing = true;
        open();
        assertFalse(Preferences.getPrefsSmsSynchDB(activity));
        assertEquals(2, list().getAdapter().getCount());
        assertRow(0, A, "local, newest");
    }

    @Test
    public void aLongPressDeletesTheConversation() {
        addLocal();
        Robolectric.setupContentProvider(PhoneSms.class, "mms-sms");
        open();
        // Long-pressing position 1, C's local conversation, removes it and the list refreshes to
        // two rows. Reopening shows that the deletion stays.
        list().getOnItemLongClickListener().onItemLongClick(list(), null, 1, 0);
        assertEquals(2, list().getAdapter().getCount());
        assertRow(1, B, "phone, oldest");
        open();
        assertEquals(2, list().getAdapter().getCount());
    }

    /**
     * Three local messages: two for A, dated 1000 and 2500, and one for C, dated 2000.
     */
    void addLocal() {
        DBUtilsLocal local = new DBUtilsLocal(activity);
        local.addSms(A, "local, older", 1000);
        local.addSms(C, "local", 2000);
        local.addSms(A, "local, newest", 2500);
    }

    /**
     * In a list row, column 1 is the address and column 2 is the body.
     */
    void assertRow(int position, String address, String body) {
        Cursor row = row(position);
        assertEquals(address, row.getString(1));
        assertEquals(body, row.getString(2));
    }

    /**
     * Menu item 2 opens the statistics dialog, and its message is the text compared.
     */
    String statistics() {
        shadowOf(activity).clickMenuItem(2);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The phone's SMS provider (the host's part): two threads, one of them with A. */
    public static class PhoneSms extends ContentProvider {
        boolean failing;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // When failing is true, every query throws before building any row.
            if (failing) throw new IllegalStateException("no conversations here");
            if (uri.getPath().contains("canonical-addresses")) {
                MatrixCursor addresses = new MatrixCursor(new String[]{"_id", "address"});
                addresses.addRow(new Object[]{args[0], args[0].equals("1") ? A : B});
                return addresses;
            }
            // Each row has five values, so the projection passed in must have five columns.
            MatrixCursor threads = new MatrixCursor(projection);
            threads.addRow(new Object[]{7, "1", "phone, newest", 3000, 1});
            threads.addRow(new Object[]{8, "2 1", "phone, oldest", 1500, 1});
            return threads;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
