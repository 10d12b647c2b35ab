/*
 * Shows the settings screen built from the preferences resource and offers static getters that
 * read the same default SharedPreferences from any Context. Each getter supplies its own fallback
 * for a key that has not been stored. The one setter only ever writes false to the synch flag.
 */
package belsaria.sender.freesmsmainapp.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import belsaria.sender.freesmsmainapp.R;

public class Preferences extends PreferenceActivity {

    private static final String LANG_STR = "lang";
    public static final String LANG_DEFAULT = "default";
    private static final String SYNCH_W_DB_STR = "smsSynchDB";
    private static final String SHOW_HELP_ICON = "showHelpIcon";
    private static final String SHOW_BIG_NEW_MESSAGE_BUTTON = "showBigNewMessageButton";
    private static final String USER_SIGNATURE = "prefsSignature";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With readAgain false, the resource's defaults are written only if they were never
        // applied before, so later user choices are not overwritten; once stored, those values
        // take precedence over the getters' fallbacks.
        PreferenceManager.setDefaultValues(this, R.layout.preferences, false);
        addPreferencesFromResource(R.layout.preferences);
    }

    public static Boolean getPrefsSmsSynchDB (Context context) {

        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Until the flag has been stored, synchronisation counts as on.
        return prefs.getBoolean(SYNCH_W_DB_STR, true);

    }

    /**
     * Clears the synch flag: after this commit getPrefsSmsSynchDB returns false until something
     * stores true again. commit writes synchronously and its boolean result is ignored.
     */
    public static void setPrefsSmsSynchDB(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SYNCH_W_DB_STR, false);
        editor.commit();
    }

    public static String getPrefsLang (Context context) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Returns LANG_DEFAULT when no language has been chosen.
        return prefs.getString(LANG_STR, LANG_DEFAULT);
    }

    public static Boolean getPrefsShowHelpIcon(Context context) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(SHOW_HELP_ICON, true);
    }

    public static Boolean getPrefsShowBigNewMessageButton(Context context) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(SHOW_BIG_NEW_MESSAGE_BUTTON, false);
    }

    public static String getPrefsSignature(Context context) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(USER_SIGNATURE, "");
    }
}
