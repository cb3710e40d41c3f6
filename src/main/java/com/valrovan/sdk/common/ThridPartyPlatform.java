/*
 * Base for channel adapters. A subclass supplies init, login, logout, exit and role reporting,
 * builds the channel's login params, and pays server-made orders. Its login is expected to end in
 * doFusionSdkLogin, which posts those params to the fusion server through OkHttpAsyncTask and
 * reports the returned uid and token, or the failure, through CallbackHandler. pay posts the
 * game's order, hands the reply's data to parseOrderAndPay, and reports errors straight to the
 * given charge listener. The lifecycle hooks do nothing unless overridden.
 */
package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.google.gson.JsonObject;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.vo.GameRoleBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.Properties;

/**
 * A channel adapter. Its login ends in doFusionSdkLogin, which signs the channel's account in to
 * the fusion server; pay posts the game's order to the fusion server and pays it through
 * parseOrderAndPay.
 */
public abstract class ThridPartyPlatform {

    public abstract void init(Activity activity, Properties thirdConfigs, CallbackHandler.OnInitListener initListener);

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void exit(Activity activity, CallbackHandler.OnExitListener onExitListener);

    public abstract void setRoleData(Context context, GameRoleBean gameRoleBean);

    /**
     * The channel's login params that the fusion server checks.
     */
    protected abstract JSONObject getLoginParam(String... params) throws JSONException;

    /**
     * Pays the order that the fusion server made (its reply's data) through the channel.
     */
    protected abstract void parseOrderAndPay(Context context, JsonObject data, CallbackHandler.OnChargeListener onChargeListener);

    /**
     * A JSONException while building the params reports login failure with code -101, and no
     * request is sent.
     */
    public void doFusionSdkLogin(Activity activity, String[] params) {
        String param;
        try {
            param = getLoginParam(params).toString();
        } catch (JSONException e) {
            CallbackHandler.onLoginFailure(-101, e.toString());
            return;
        }
        // The activity is the task's context, and the task is cancelable by default, so if the
        // activity is finishing when the reply arrives neither success nor failure is reported.
        new OkHttpAsyncTask<JsonObject>(new IResponse<JsonObject>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(JsonObject rsp) {
                JsonObject data = rsp.getAsJsonObject("data");
                // The reply's data object must hold uid and token; they go to CallbackHandler as
                // strings.
                CallbackHandler.onLoginSuccess(data.get("uid").getAsString(), data.get("token").getAsString());
            }

            @Override
            public void onError(ValroVanFusionException ex) {
                // Non-zero ret codes from the server and network or parse failures all arrive here
                // with their own code and message.
                CallbackHandler.onLoginFailure(ex.getCode(), ex.getMessage());
            }
        }, JsonObject.class, activity).execute(NetMsgHandler.createLoginRequest(activity, param));
    }

    /**
     * The order map's fields are posted as they are; on success the reply's data object is passed
     * to the channel's parseOrderAndPay with the same listener.
     */
    public void pay(final Activity activity, Map<String, String> order, final CallbackHandler.OnChargeListener onChargeListener) {
        new OkHttpAsyncTask<JsonObject>(new IResponse<JsonObject>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(JsonObject rsp) {
                parseOrderAndPay(activity, rsp.getAsJsonObject("data"), onChargeListener);
            }

            @Override
            public void onError(ValroVanFusionException ex) {
                // Errors skip CallbackHandler and go only to the caller's charge listener.
                onChargeListener.onFailure(ex.getCode(), ex.getMessage());
            }
        }, JsonObject.class, activity).execute(NetMsgHandler.createPayRequest(activity, order));
    }

    /**
     * This and the hooks below are no-ops here; a channel overrides only those it needs to forward
     * to its SDK.
     */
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

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
