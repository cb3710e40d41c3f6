/*
 * Stand-in for the QuickSDK channel SDK (a sign-in and billing service that cannot be had here):
 * only the members FusionUtil and CommonManager call.
 */
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Init answers success; exit answers through the ExitNotifier; the lifecycle calls do nothing.
 */
public class Sdk {
    private static final Sdk INSTANCE = new Sdk();

    public static Sdk getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, String productCode, String productKey) {
        if (QuickSDK.getInstance().initNotifier != null) {
            QuickSDK.getInstance().initNotifier.onSuccess();
        }
    }

    public void exit(Activity activity) {
        if (QuickSDK.getInstance().exitNotifier != null) {
            QuickSDK.getInstance().exitNotifier.onSuccess();
        }
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
