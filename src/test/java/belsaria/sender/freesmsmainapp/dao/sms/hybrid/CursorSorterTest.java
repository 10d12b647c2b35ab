/*
 * Checks merging two conversation cursors into one sorted cursor. Each test cursor is built from
 * "id address date" strings. rows() joins each row's id and address, so "1A3C" means row 1 for A,
 * then row 3 for C.
 */
package belsaria.sender.freesmsmainapp.dao.sms.hybrid;

import static belsaria.sender.freesmsmainapp.dao.sms.hybrid.CursorSorter.*;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CursorSorterTest {
    static Cursor c(String... rows) {
        MatrixCursor m = new MatrixCursor(new String[]{"_id", "address", "body", "date", "type"});
        // Only id, address and date vary; body and type are the same in every row.
        for (String r : rows) { String[] f = r.split(" "); m.addRow(new Object[]{f[0], f[1], "b", f[2], "1"}); }
        return m;
    }

    static String rows(Cursor c) {
        StringBuilder b = new StringBuilder();
        while (c.moveToNext()) b.append(c.getString(0)).append(c.getString(1));
        return b.toString();
    }

    @Test public void descNewestFirstTieToCursor1() {
        // Dates 30, 30, 20 and 10: at the tie on 30, cursor 1's row comes first, giving 1A3C4D2B.
        assertEquals("1A3C4D2B", rows(mergeAndSortDesc(c("1 A 30", "2 B 10"), c("3 C 30", "4 D 20"), 3)));
    }

    @Test public void descOneRowPerAddress() {
        // Only the newest row per address is kept. A at 30 beats A at 20 from the other cursor,
        // and in the second case cursor 2's A at 30 wins.
        assertEquals("1A3B", rows(mergeAndSortDesc(c("1 A 30"), c("2 A 20", "3 B 10"), 3)));
        assertEquals("2A", rows(mergeAndSortDesc(c("1 A 20"), c("2 A 30"), 3)));
    }

    @Test public void descOneSideEmpty() {
        assertEquals("1A2B", rows(mergeAndSortDesc(c(), c("1 A 2", "2 B 1"), 3)));
        assertEquals("1A2B", rows(mergeAndSortDesc(c("1 A 2", "2 B 1"), c(), 3)));
    }

    @Test public void ascending() {
        // Ascending by date, 10, 20 and 30 give 1A3C2B.
        assertEquals("1A3C2B", rows(mergeAndSort(c("1 A 10", "2 B 30"), c("3 C 20"), 3)));
    }
}
