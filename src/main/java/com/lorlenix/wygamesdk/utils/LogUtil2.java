/*
 * Logs under one tag, and reads and writes JSON through one shared Gson.
 */
package com.lorlenix.wygamesdk.utils;

import android.util.Log;

import com.google.gson.Gson;

/**
 * The SDK's log and JSON helper.
 */
public class LogUtil2 {
    private static final String TAG = "WyGameSdk";
    private static final Gson GSON = new Gson();

    public static void debug(String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        // Gson returns null for null or empty input.
        return GSON.fromJson(json, cls);
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }
}
