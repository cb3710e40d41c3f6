/*
 * Stand-in for the QuickSDK channel SDK (a sign-in and billing service that cannot be had here):
 * only the members FusionUtil and CommonManager call.
 */
package com.quicksdk.notifier;

public interface InitNotifier {
    void onSuccess();
    void onFailed(String code, String error);
}
