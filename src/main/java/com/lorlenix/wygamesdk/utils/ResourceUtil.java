package com.lorlenix.wygamesdk.utils;

import android.content.Context;

/**
 * Looks the SDK's resources up by name, and keeps the application context (set by WyGame).
 */
public class ResourceUtil {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static int getId(String name, String type) {
        return sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
    }

    public static String getString(int id) {
        return sContext.getString(id);
    }

    /**
     * Gives a link without a scheme ("//host/a.png" or "host/a.png") the http scheme.
     */
    public static String formatUrl(String url) {
        url = url.trim();
        if (url.startsWith("//")) {
            return "http:" + url;
        }
        return url.contains("://") ? url : "http://" + url;
    }

    public static boolean isNumber(String s) {
        return s != null && s.matches("\\d+(\\.\\d+)?");
    }
}
