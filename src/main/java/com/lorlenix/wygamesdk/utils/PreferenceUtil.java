/*
 * Reads and writes strings in the app-private preferences file "wy_game_sdk". It goes through the
 * application context kept by ResourceUtil, which must be set before any call.
 */
package com.lorlenix.wygamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
    private static PreferenceUtil sInstance;

    public static synchronized PreferenceUtil getInstance() {
        if (sInstance == null) {
            sInstance = new PreferenceUtil();
        }
        return sInstance;
    }

    private SharedPreferences preferences() {
        return ResourceUtil.getContext().getSharedPreferences("wy_game_sdk", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // apply saves to disk in the background; the new value can be read at once.
        preferences().edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String def) {
        return preferences().getString(key, def);
    }
}
