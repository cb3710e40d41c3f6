/*
 * Fills the platform hooks for the no-channel case. Init reports success at once, and login passes
 * this device's Android ID to the base class's fusion login. Logout and exit report straight back,
 * role data is ignored, and every order is answered with a payment failure.
 */
package com.valrovan.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.vo.GameRoleBean;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The default platform, for a game with no channel SDK: it signs in to the fusion server as this
 * device, and has no channel to pay through.
 */
public class ValroVanPlatform extends ThridPartyPlatform {

    @Override
    public void init(Activity activity, Properties thirdConfigs, CallbackHandler.OnInitListener initListener) {
        initListener.onSuccess();
    }

    @Override
    public void login(Activity activity) {
        // The Android ID is the only element of the params array, which getLoginParam reads as
        // params[0] to build the device field.
        doFusionSdkLogin(activity, new String[]{Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID)});
    }

    @Override
    public void logout(Activity activity) {
        CallbackHandler.onLogoutSuccess();
    }

    @Override
    public void exit(Activity activity, CallbackHandler.OnExitListener onExitListener) {
        onExitListener.onGameExit();
    }

    @Override
    public void setRoleData(Context context, GameRoleBean gameRoleBean) {
    }

    @Override
    protected JSONObject getLoginParam(String... params) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("device", params[0]);
        return obj;
    }

    @Override
    protected void parseOrderAndPay(Context context, JsonObject data, CallbackHandler.OnChargeListener onChargeListener) {
        // Fails every order with code -203 and a message that no payment channel is available.
        onChargeListener.onFailure(-203, "没有可用的支付渠道");
    }
}
