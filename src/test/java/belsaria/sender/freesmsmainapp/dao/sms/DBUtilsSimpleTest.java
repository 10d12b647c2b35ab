/*
 * Checks how DBUtilsSimple turns a conversation's recipient ids into an address, and what it
 * returns when the phone's provider throws. Phone is registered under the "mms-sms" authority in
 * setUp. The static fail flag makes each of its queries throw.
 */
package belsaria.sender.freesmsmainapp.dao.sms;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import belsaria.sender.kyrgyzstan.activity.KyrgyzstanMainActivity;

@RunWith(RobolectricTestRunner.class)
public class DBUtilsSimpleTest {
    /**
     * Static because Robolectric, not the test, creates the provider instance; setUp resets it
     * before each test.
     */
    static boolean fail;
    DBUtilsSimple db;

    public static class Phone extends ContentProvider {
        public Phone() {}
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            if (fail) throw new IllegalStateException("no provider");
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "address"});
            // Canonical-address lookups get "+996" plus the requested id, except id "9", which
            // gets no row so the unknown case can be tested. Other paths get an empty cursor.
            if ("/canonical-addresses".equals(u.getPath()) && !"9".equals(a[0])) c.addRow(new Object[]{a[0], "+996" + a[0]});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before public void setUp() {
        fail = false;
        Robolectric.setupContentProvider(Phone.class, "mms-sms");
        db = new DBUtilsSimple(Robolectric.buildActivity(KyrgyzstanMainActivity.class).create().get());
    }

    /**
     * Of the space-separated ids "3 5", only the first, "3", is looked up.
     */
    @Test public void firstIdsAddress() { assertEquals("+9963", db.getContactData("3 5")); }

    @Test public void unknownOrNullIdGivesEmpty() {
        assertEquals("", db.getContactData("9"));
        assertEquals("", db.getContactData(null));
    }

    @Test public void failedLookupGivesRawFirstId() {
        fail = true;
        // When the lookup throws, the first id itself, "7", comes back instead of an address.
        assertEquals("7", db.getContactData("7 8"));
    }

    @Test public void failedConversationsQueryGivesEmptyCursor() {
        fail = true;
        // A throwing conversations query still yields a cursor, one with no rows.
        assertEquals(0, db.getCursorSmsConversations().getCount());
    }
}
