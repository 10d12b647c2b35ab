/*
 * Checks the statistics store's per-operator counters by reading back its cursors, with a fresh
 * singleton for each test. rows() flattens a cursor to text. "0:2;5:1;" reads as operator 0 with
 * count 2, then operator 5 with count 1, in the order the cursor returns them.
 */
package belsaria.sender.freesmsmainapp.dao.db.by.stats;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsDAOTest {
    StatisticsDAO dao;

    @Before public void reset() throws Exception {
        // Clears the private static instance by reflection. getInstance then builds a new store on
        // this test's application instead of returning one kept from an earlier test.
        Field f = StatisticsDAO.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        dao = StatisticsDAO.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Each row's columns after _id, ":"-joined, rows ending in ";". */
    static String rows(Cursor c) {
        StringBuilder b = new StringBuilder();
        // Column 0 is skipped, and each other value is read as an int and joined by ':', with ';'
        // ending the row. The cursor is closed here, so every call needs a fresh one.
        while (c.moveToNext())
            for (int i = 1; i < c.getColumnCount(); i++) b.append(c.getInt(i)).append(i + 1 < c.getColumnCount() ? ":" : ";");
        c.close();
        return b.toString();
    }

    @Test public void smsCounterPerOperator() {
        dao.incrementSmsCounter(0);
        dao.incrementSmsCounter(5);
        dao.incrementSmsCounter(0);
        assertEquals("0:2;5:1;", rows(dao.readSmsSentData()));
    }

    @Test public void captchaFirstInsertSetsChosenColumn() {
        // The first call for an operator creates its row with 1 in the chosen column and 0 in the
        // other: true fills the first column and false the second.
        dao.incrementCaptchasCounter(0, true);
        dao.incrementCaptchasCounter(1, false);
        assertEquals("0:1:0;1:0:1;", rows(dao.readCaptchasData()));
    }

    @Test public void captchaLaterIncrementsOnlyChosenColumn() {
        // Two true calls and one false call leave the single row 0:2:1, so later calls add to the
        // existing row instead of inserting another.
        dao.incrementCaptchasCounter(0, true);
        dao.incrementCaptchasCounter(0, false);
        dao.incrementCaptchasCounter(0, true);
        assertEquals("0:2:1;", rows(dao.readCaptchasData()));
    }

    @Test public void clearEmptiesBoth() {
        dao.incrementSmsCounter(0);
        dao.incrementCaptchasCounter(0, true);
        // After clearing, both tables must read back with no rows, so the joined text is empty.
        dao.clearStatisticsData();
        assertEquals("", rows(dao.readSmsSentData()) + rows(dao.readCaptchasData()));
    }
}
