/*
 * Merges two cursors, each already ordered by one column, into one MatrixCursor with columns _id,
 * address, body, date and type, keeping only the first row seen for each address. Both methods
 * walk the inputs in lockstep. Each pass compares the current rows, copies the winner and advances
 * only the cursor whose row was taken. mergeAndSort expects ascending inputs and mergeAndSortDesc
 * descending ones. Inputs are read from their current position with moveToNext, left exhausted and
 * not closed here.
 */
package belsaria.sender.freesmsmainapp.dao.sms.hybrid;

import android.database.Cursor;
import android.database.MatrixCursor;

import java.util.ArrayList;
import java.util.List;

public class CursorSorter {

    /**
     * Columns 0 to 4 of both inputs are copied as _id, address, body, date and type, so both must
     * have them in that order; compareParam is the index of the sort column. Trace with cursor1
     * holding a, c and cursor2 holding b: a beats b and is taken; c loses to b, so b is taken;
     * cursor2 then ends, and c beats the Z placeholder and is taken; both moveToNext calls fail
     * and the loop stops. Result: a, b, c.
     */
    public static Cursor mergeAndSort(Cursor cursor1, Cursor cursor2, int compareParam) {
        // Addresses already emitted, found by linear scan; a later row with the same address is
        // skipped, but its cursor still advances.
        List<String> usedAddresses = new ArrayList<String>();
        MatrixCursor temp = new MatrixCursor(new String[] {"_id", "address", "body", "date", "type"});
        String[] rowTemp = new String[5];

        boolean c1CanNext = false;
        boolean c2CanNext = false;
        // The HaveNew flags mark which cursor's row was used last pass and must move on; both
        // start true so the first pass loads a row from each.
        boolean c1HaveNew = true;
        boolean c2HaveNew = true;
        String c1CompareParam;
        String c2CompareParam;

        while (c1HaveNew || c2HaveNew) {
            if (c1HaveNew) {
                c1CanNext = cursor1.moveToNext();
            }
            if (c2HaveNew) {
                c2CanNext = cursor2.moveToNext();
            }
            if (!c1CanNext && !c2CanNext) {
                c1HaveNew = false;
                c2HaveNew = false;
                continue;
            }

            // An exhausted cursor compares as Z, so a live row that sorts before Z, ignoring case,
            // is taken from the other cursor.
            if (c1CanNext) c1CompareParam = cursor1.getString(compareParam);
            else c1CompareParam = "Z";
            if (c2CanNext) c2CompareParam = cursor2.getString(compareParam);
            else c2CompareParam = "Z";
            // The smaller value is taken, ignoring case; equal keys go to cursor1.
            if (c1CompareParam.compareToIgnoreCase(c2CompareParam) > 0) {
                c2HaveNew = true;
                c1HaveNew = false;
                if (!usedAddresses.contains(cursor2.getString(1))) {
                    rowTemp[0] = cursor2.getString(0);
                    rowTemp[1] = cursor2.getString(1);
                    rowTemp[2] = cursor2.getString(2);
                    rowTemp[3] = cursor2.getString(3);
                    rowTemp[4] = cursor2.getString(4);
                    usedAddresses.add(rowTemp[1]);
                    temp.addRow(rowTemp);
                }

            } else {
                c1HaveNew = true;
                c2HaveNew = false;
                if (!usedAddresses.contains(cursor1.getString(1))) {
                    rowTemp[0] = cursor1.getString(0);
                    rowTemp[1] = cursor1.getString(1);
                    rowTemp[2] = cursor1.getString(2);
                    rowTemp[3] = cursor1.getString(3);
                    rowTemp[4] = cursor1.getString(4);
                    usedAddresses.add(rowTemp[1]);
                    temp.addRow(rowTemp);
                }
            }
        }

        return temp;
    }

    /**
     * Mirror of mergeAndSort for descending inputs: each pass takes the larger value, and equal
     * keys again go to cursor1.
     */
    public static Cursor mergeAndSortDesc(Cursor cursor1, Cursor cursor2, int compareParam) {
        List<String> usedAddresses = new ArrayList<String>();
        MatrixCursor temp = new MatrixCursor(new String[] {"_id", "address", "body", "date", "type"});
        String[] rowTemp = new String[5];

        boolean c1CanNext = false;
        boolean c2CanNext = false;
        boolean c1HaveNew = true;
        boolean c2HaveNew = true;
        String c1CompareParam;
        String c2CompareParam;

        while (c1HaveNew || c2HaveNew) {
            if (c1HaveNew) {
                c1CanNext = cursor1.moveToNext();
            }
            if (c2HaveNew) {
                c2CanNext = cursor2.moveToNext();
            }
            if (!c1CanNext && !c2CanNext) {
                c1HaveNew = false;
                c2HaveNew = false;
                continue;
            }

            // An exhausted cursor compares as the empty string, which any non-empty value exceeds,
            // so the other cursor's row is taken.
            if (c1CanNext) c1CompareParam = cursor1.getString(compareParam);
            else c1CompareParam = "";
            if (c2CanNext) c2CompareParam = cursor2.getString(compareParam);
            else c2CompareParam = "";
            if (c1CompareParam.compareToIgnoreCase(c2CompareParam) < 0) {
                c2HaveNew = true;
                c1HaveNew = false;
                if (!usedAddresses.contains(cursor2.getString(1))) {
                    rowTemp[0] = cursor2.getString(0);
                    rowTemp[1] = cursor2.getString(1);
                    rowTemp[2] = cursor2.getString(2);
                    rowTemp[3] = cursor2.getString(3);
                    rowTemp[4] = cursor2.getString(4);
                    usedAddresses.add(rowTemp[1]);
                    temp.addRow(rowTemp);
                }

            } else {
                c1HaveNew = true;
                c2HaveNew = false;
                if (!usedAddresses.contains(cursor1.getString(1))) {
                    rowTemp[0] = cursor1.getString(0);
                    rowTemp[1] = cursor1.getString(1);
                    rowTemp[2] = cursor1.getString(2);
                    rowTemp[3] = cursor1.getString(3);
                    rowTemp[4] = cursor1.getString(4);
                    usedAddresses.add(rowTemp[1]);
                    temp.addRow(rowTemp);
                }
            }
        }

        return temp;
    }
}
