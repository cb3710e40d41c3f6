/*
 * The SDK's static entry point. Most calls store the game's listener in a public static field and
 * hand the work to CommonManager. The activity lifecycle hooks go straight to the FusionUtil
 * singleton. Each listener field holds a single listener, so a later call of the same kind
 * replaces the earlier one. init and onCreate also give ResourceUtil the activity, and onCreate
 * and onDestroy keep WyActivityManager's activity list in step.
 */
package com.lorlenix.wygamesdk.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.result.OnExitListener;
import com.lorlenix.wygamesdk.result.SwitchAccountListener;
import com.lorlenix.wygamesdk.utils.ResourceUtil;
import com.lorlenix.wygamesdk.view.WyActivityManager;

/**
 * The WyGame SDK's public calls. Each keeps the game's listener and hands on to CommonManager or
 * FusionUtil.
 */
public class WyGame {
    /**
     * Set by init and overwritten by every later init call. The other listener fields below work
     * the same way for their own call.
     */
    public static IResult<String> sIResultInit;
    public static IResult<LoginInfo> sIResultLoginInfo;
    public static IResult<String> sIResultPay;
    public static IResult<String> sIResultCoinPay;
    public static IResult<LoginInfo> sIResultFusionSdkLogin;
    public static IResult<String> sIResultFusionPay;
    public static IResult<String> sShowAdsListener;
    public static OnExitListener sOnExitListener;
    public static SwitchAccountListener sSwitchAccountListener;
    public static int sLoginSuccessTimes = 0;

    public static void init(String appId, String appSecret, Activity activity, IResult<String> result) {
        // ResourceUtil gets the activity before CommonManager.init runs, because the SDK finds its
        // strings, ids and layouts by name through it.
        ResourceUtil.setContext(activity);
        // The listener is stored before init starts, so a result reported during the call already
        // has somewhere to go.
        sIResultInit = result;
        CommonManager.init(appId, appSecret, activity, true);
    }

    public static void login(Activity activity, IResult<LoginInfo> result) {
        // The listener is stored before the login flow starts, which can show the SDK's own login
        // dialog.
        sIResultLoginInfo = result;
        CommonManager.login(activity, false);
    }

    public static void logout() {
        CommonManager.logout();
    }

    public static void switchAccount() {
        CommonManager.switchAccount();
    }

    /**
     * Only stores the listener; no request is made.
     */
    public static void setSwitchAccountListener(SwitchAccountListener listener) {
        sSwitchAccountListener = listener;
    }

    public static void pay(Activity activity, PaymentInfo paymentInfo, IResult<String> result) {
        sIResultPay = result;
        CommonManager.pay(activity, paymentInfo, false);
    }

    public static void commitRoleInfo(RoleInfo roleInfo) {
        CommonManager.commitRoleInfo(roleInfo);
    }

    public static void reportEvent(String eventName, String eventTime, String ext1, String ext2, String ext3) {
        CommonManager.reportEvent(eventName, eventTime, ext1, ext2, ext3);
    }

    public static void exit(Activity activity, OnExitListener listener) {
        // The exit listener is stored before exitGame starts the exit flow.
        sOnExitListener = listener;
        CommonManager.exitGame(activity);
    }

    /**
     * The server login of a channel account (FusionUtil.xxLogin).
     */
    public static void fusionSdkLogin(String src, String appId, String uid, String token, String channel, IResult<LoginInfo> result) {
        // A channel login result goes to its own field, apart from sIResultLoginInfo, so the SDK's
        // own login and a channel login do not overwrite each other's listener.
        sIResultFusionSdkLogin = result;
        CommonManager.fusionLogin(src, appId, uid, token, channel);
    }

    /**
     * Creates the server order of a channel payment (FusionUtil.fusionPayAction).
     */
    public static void fusionSdkPayInit(PaymentInfo paymentInfo, IResult<String> result) {
        // Likewise kept apart from sIResultPay, which the SDK's own pay uses.
        sIResultFusionPay = result;
        CommonManager.fusionPay(paymentInfo);
    }

    public static void onCreate(Activity activity) {
        // The context is set here as well as in init, so lookups use the activity being created.
        ResourceUtil.setContext(activity);
        // Registered here and removed in onDestroy. The two calls must stay paired for the
        // manager's list to match the live activities.
        WyActivityManager.getInstance().addActivity(activity);
        FusionUtil.getInstance().fusionOnCreate(activity);
    }

    public static void onStart(Activity activity) {
        FusionUtil.getInstance().fusionOnStart(activity);
    }

    public static void onRestart(Activity activity) {
        FusionUtil.getInstance().fusionOnRestart(activity);
    }

    public static void onResume(Activity activity) {
        FusionUtil.getInstance().fusionOnResume(activity);
    }

    public static void onPause(Activity activity) {
        FusionUtil.getInstance().fusionOnPause(activity);
    }

    public static void onStop(Activity activity) {
        FusionUtil.getInstance().fusionOnStop(activity);
    }

    public static void onDestroy(Activity activity) {
        // The activity is removed from WyActivityManager before FusionUtil's destroy hook runs.
        WyActivityManager.getInstance().removeActivity(activity);
        FusionUtil.getInstance().fusionOnDestroy(activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        FusionUtil.getInstance().fusionOnNewIntent(activity, intent);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        FusionUtil.getInstance().fusionOnActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * This hook takes no activity, so FusionUtil receives only the codes and arrays.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        FusionUtil.getInstance().fusionOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onConfigurationChanged(Activity activity, Configuration configuration) {
        FusionUtil.getInstance().fusionOnConfigurationChanged(activity, configuration);
    }
}
