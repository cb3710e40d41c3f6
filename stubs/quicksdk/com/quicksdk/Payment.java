/*
 * Stand-in for the QuickSDK channel SDK (a sign-in and billing service that cannot be had here):
 * only the members FusionUtil and CommonManager call.
 */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

/**
 * Billing stand-in: every payment answers unpaid through PayNotifier.onFailed.
 */
public class Payment {
    private static final Payment INSTANCE = new Payment();

    public static Payment getInstance() {
        return INSTANCE;
    }

    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
        if (QuickSDK.getInstance().payNotifier != null) {
            QuickSDK.getInstance().payNotifier.onFailed(orderInfo.getCpOrderID(),
                    "未支付: " + orderInfo.getGoodsName() + " " + orderInfo.getAmount(), orderInfo.getExtrasParams());
        }
    }
}
