/*
 * Reads and writes boolean flags in one private preferences file, so a value stored by saveData is
 * read back by either restore method under the same key.
 */
package pl.welravex.android.kontakt24.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    public final static String PREFERENCES_NOTIFICATION_FIELD = "acceptanceNotificationField";
    private final static String PREFERENCES_TVN24 = "tvn24Preferences";

    public static void saveData(Context context, String field, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_TVN24, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(field, value);
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // read right after already sees the new value.
        editor.apply();
    }

    public static boolean restoreBooleanData(Context context, String field) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_TVN24, Context.MODE_PRIVATE);
        // A key that was never saved yields false.
        return sharedPreferences.getBoolean(field, false);
    }

    public static boolean restoreBooleanDataWithDefaultValue(Context context, String field, boolean defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_TVN24, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(field, defaultValue);
    }
}
