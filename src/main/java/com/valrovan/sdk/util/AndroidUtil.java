/*
 * Reads device and environment details from Android's Build, Locale, connectivity service and
 * application info, for callers that report them.
 */
package com.valrovan.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Locale;

public class AndroidUtil {
    public static String getDeviceProduct(Context context) {
        // Manufacturer and model joined by one space: manufacturer "Maker" and model "X1" give
        // "Maker X1". The context is not used.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getLanguage() {
        // A BCP 47 tag of the default locale, such as en-US.
        return Locale.getDefault().toLanguageTag();
    }

    /**
     * The active network's type name (e.g. WIFI, MOBILE), or "NONE".
     */
    public static String getNetWorkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null ? "NONE" : info.getTypeName();
    }

    /**
     * Path of the installed APK.
     */
    public static String getSourceDir(Context context) {
        return context.getApplicationInfo().sourceDir;
    }
}
