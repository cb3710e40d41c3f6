/*
 * Stand-in for the QuickSDK channel SDK (a sign-in and billing service that cannot be had here):
 * only the members FusionUtil and CommonManager call.
 */
package com.quicksdk.notifier;

public interface PayNotifier {
    void onSuccess(String cpOrderID, String orderID, String extrasParams);
    void onCancel(String cpOrderID);
    void onFailed(String cpOrderID, String error, String extrasParams);
}
