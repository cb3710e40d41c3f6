/*
 * Wraps one private SharedPreferences file, chosen by name, with string and boolean getters that
 * return the given default when the key is missing.
 */
package com.valrovan.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {
    private final SharedPreferences preferences;

    public PreferencesHelper(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public void setString(String key, String value) {
        // apply writes to disk in the background, so the next get sees the value at once, though
        // it may not yet be on disk.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
