// Stand-in for the app maker's "commons" library (com.lid.android.commons), which is not
// available from any registry. Written from the app's callers.
package com.lid.android.commons.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings kept in the "settings" shared preferences of the application.
 */
public class PreferenceSettings {

    private static final String NAME = "settings";

    private final SharedPreferences preferences;

    public PreferenceSettings(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void set(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** The value, or "" when the key was never set. */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public int getInt(String key, int def) {
        String value = preferences.getString(key, null);
        if (value == null) {
            return def;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
