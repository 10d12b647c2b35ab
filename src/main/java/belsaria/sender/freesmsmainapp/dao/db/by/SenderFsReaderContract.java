/*
 * Holds the SQLite table and column names shared by SenderFsSQLHelper, which builds the tables,
 * and the DAO code that queries them. Each nested class stands for one table and holds only
 * constants. The _ID column comes from BaseColumns.
 */
package belsaria.sender.freesmsmainapp.dao.db.by;

import android.provider.BaseColumns;

public class SenderFsReaderContract {

    /* Inner class that defines the table contents */
    public static abstract class CaptchaStatisticsEntry implements BaseColumns {
        /**
         * The helper creates tables only with CREATE TABLE IF NOT EXISTS, so changing a name here
         * leaves an existing table under its old name and creates a new empty one.
         */
        public static final String TABLE_NAME = "captcha_resolved";
        public static final String COLUMN_NAME_OPERATOR_ID = "operator_id";
        public static final String COLUMN_NAME_RESOLVED_OK = "resolved";
        public static final String COLUMN_NAME_FAIL_TO_RESOLVE = "failed";
    }

    public static abstract class OperatorsEntry implements BaseColumns {
        public static final String TABLE_NAME = "operators";
        public static final String COLUMN_NAME_OPERATOR_ID = "operator_id";
        public static final String COLUMN_NAME_OPERATOR_NAME = "name";
    }

    public static abstract class SmsCounterStatisticsEntry implements BaseColumns {
        public static final String TABLE_NAME = "sms_counter";
        public static final String COLUMN_NAME_OPERATOR_ID = "operator_id";
        public static final String COLUMN_NAME_UPDATED = "updated";
    }

    public static abstract class SolvedCaptchaEntry implements BaseColumns {
        public static final String TABLE_NAME = "life_by_solved_captchas";
        public static final String COLUMN_CAPTCHA_TEXT = "captcha_text";
        public static final String COLUMN_CAPTCHA_DETEXT = "captcha_detext";
    }
}
