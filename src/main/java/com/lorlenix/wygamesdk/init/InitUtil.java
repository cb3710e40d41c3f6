/*
 * Sends the SDK's init request through RetrofitUtils and applies the reply. When the status is
 * "ok", it copies the env, float-ball, MQTT and wx_app_id values from the reply's "config" object
 * into AppState and CommonManager. It then saves wx_app_id to preferences and reports the raw
 * reply JSON to CommonManager.initCallBack. Any other reply, or a network error, reports a failure
 * message to the same callback. The singleton holds no state of its own; the static
 * isShowFloatBall flag is shared SDK-wide.
 */
package com.lorlenix.wygamesdk.init;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.lorlenix.wygamesdk.common.CommonManager;
import com.lorlenix.wygamesdk.config.AppState;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.PreferenceUtil;
import com.lorlenix.wygamesdk.utils.RequestBodyBuilder;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;

/**
 * Posts the init request and fills AppState from the reply's config, then reports through
 * CommonManager.initCallBack.
 */
public class InitUtil {
    /**
     * False while an SDK dialog covers the game, so the float ball stays hidden.
     */
    public static boolean isShowFloatBall = true;
    private static InitUtil sInstance;

    /**
     * Created on first use. synchronized makes concurrent first calls share a single instance.
     */
    public static synchronized InitUtil getsInstance() {
        if (sInstance == null) {
            sInstance = new InitUtil();
        }
        return sInstance;
    }

    public void onCreate(Activity activity, boolean initMode) {
        RetrofitUtils.getInstance().init(RequestBodyBuilder.getInstance().createInitBody(), new WyObserver<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody body) {
                super.onNext(body);
                // The reply is parsed into a Gson JsonObject. A null result counts as failure and
                // is reported with an empty message.
                JsonObject reply = getBody(JsonObject.class);
                if (reply == null || !"ok".equals(reply.get("status").getAsString())) {
                    CommonManager.initCallBack.onFail(reply == null ? "" : reply.get("errmsg").getAsString());
                    return;
                }
                JsonObject config = reply.getAsJsonObject("config");
                AppState.env = config.get("env").getAsString();
                // isTestEnv is true only when env is exactly "test"; for example, "prod" or ""
                // gives false.
                CommonManager.isTestEnv = "test".equals(AppState.env);
                // Both flags turn on only for "1"; any other value, such as "0", leaves them
                // false.
                AppState.floatBallDisabled = "1".equals(config.get("float_ball_disabled").getAsString());
                AppState.mqttEnabled = "1".equals(config.get("mqtt_enabled").getAsString());
                AppState.wxAppId = config.get("wx_app_id").getAsString();
                // The wx app id is also saved to preferences, so later preference reads find it.
                PreferenceUtil.getInstance().putString("wxAppId", AppState.wxAppId);
                // Success is reported only after AppState is filled, so the listener sees the new
                // values.
                CommonManager.initCallBack.onSuccess(reply.toString());
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // String.valueOf turns a null message into the text "null" instead of passing null
                // on.
                CommonManager.initCallBack.onFail(String.valueOf(e.getMessage()));
            }
        });
    }
}
