package com.lorlenix.wygamesdk.utils;

import android.net.Uri;

public class UriUtil {
    /**
     * The query parameter's value, or "" when it is absent.
     */
    public static String getQueryParameter(Uri uri, String key) {
        String value = uri.getQueryParameter(key);
        return value == null ? "" : value;
    }
}
