/*
 * Keeps one lazily created instance whose platform field is filled only when the fusion server's
 * init reply arrives. Until then the lifecycle forwards do nothing, while login, logout,
 * setRoleData, pay and exit call the platform without a check and so need init to have completed.
 * Init runs in order: config values go into the shared FusionSdkContext and host list, the
 * protocol dialog is shown with any valid comment text, and only on agreement is the init request
 * posted. Its reply then picks the platform and starts it, handing it the game's init listener.
 */
package com.valrovan.sdk.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.HostList;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.logic.CommentManager;
import com.valrovan.sdk.logic.ProtocolManager;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.platform.PlatformCreater;
import com.valrovan.sdk.vo.GameRoleBean;

import java.util.Map;
import java.util.Properties;

/**
 * The game's entry to the fusion SDK. init reads the config (app_id, app_key, hosts: the fusion
 * server's URLs separated by commas, channel: absent for the default platform, and the channel's
 * own keys), shows the protocol, posts the fusion init and creates the platform; the other calls
 * hand on to the platform.
 */
public class ValroVanFusionSdk {
    /**
     * Created on the first getInstance call; the synchronized getter keeps two threads from making
     * two instances.
     */
    private static ValroVanFusionSdk sInstance;
    /**
     * Null until fusionInit's reply arrives, and replaced if init succeeds again.
     */
    private ThridPartyPlatform mPlatform;

    public static synchronized ValroVanFusionSdk getInstance() {
        if (sInstance == null) {
            sInstance = new ValroVanFusionSdk();
        }
        return sInstance;
    }

    public void init(final Activity activity, final Properties config, final CallbackHandler.OnInitListener onInitListener) {
        FusionSdkContext.appId = config.getProperty("app_id", "");
        FusionSdkContext.fusionAppKey = config.getProperty("app_key", "");
        // The host list is static and shared, so it is cleared first; otherwise a second init
        // would add to the hosts of the first.
        Constant.Api.getHosts().clear();
        // Each comma-separated entry becomes one trimmed host, passed with the number 10 and the
        // ln_host value. An absent hosts key gives "", which splits into one empty entry, so the
        // list then holds one host with an empty URL.
        for (String url : config.getProperty("hosts", "").split(",")) {
            Constant.Api.getHosts().add(new HostList.Host(url.trim(), 10, config.getProperty("ln_host")));
        }
        CommentManager comment = CommentManager.getsInstance(activity);
        // The comment text is used only when the manager reports it valid, otherwise an empty
        // string; the same value goes to the protocol dialog and to the init request.
        final String ad = comment.isValid() ? comment.getCommentContent() : "";
        // Init goes no further until the user acts on the protocol dialog. Closing it fails init
        // with code -1 and a message that the user agreement was not accepted; agreeing posts the
        // server init.
        ProtocolManager.getInstance().showProtocol(activity, FusionSdkContext.appId, ad, new ProtocolManager.OnCloseListener() {
            @Override
            public void onClose() {
                onInitListener.onFailure(-1, "未同意用户协议");
            }

            @Override
            public void onAgree() {
                fusionInit(activity, config, ad, onInitListener);
            }
        });
    }

    /**
     * Posts the init request built from the activity and the comment text. onStart does nothing,
     * and onError hands the exception's code and message to the game's init listener.
     */
    private void fusionInit(final Activity activity, final Properties config, String ad, final CallbackHandler.OnInitListener onInitListener) {
        new OkHttpAsyncTask<JsonObject>(new IResponse<JsonObject>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(JsonObject rsp) {
                // The reply's data member is parsed into the shared init result, which must be set
                // before the protocol version is saved from it.
                FusionSdkContext.initResult = new Gson().fromJson(rsp.get("data"), FusionSdkContext.InitResult.class);
                ProtocolManager.getInstance().saveRemoteVersion(activity, FusionSdkContext.initResult.protocol_version);
                // An empty or absent channel property picks the default platform; any other value
                // takes whatever createPlatform returns.
                mPlatform = TextUtils.isEmpty(config.getProperty("channel")) ? PlatformCreater.createDefaultPlatform() : PlatformCreater.createPlatform();
                // The new platform gets onCreate before init. Init receives the whole config and
                // the game's listener, so from here on success or failure is reported by the
                // platform.
                mPlatform.onCreate(activity);
                mPlatform.init(activity, config, onInitListener);
            }

            @Override
            public void onError(ValroVanFusionException ex) {
                onInitListener.onFailure(ex.getCode(), ex.getMessage());
            }
        }, JsonObject.class, activity).execute(NetMsgHandler.createInitRequest(activity, ad));
    }

    public void login(Activity activity, CallbackHandler.OnLoginListener onLoginListener) {
        // The listener is stored in CallbackHandler before login starts, so the platform's later
        // success, failure or logout reaches it; a later login call replaces it.
        CallbackHandler.setOnLoginListener(onLoginListener);
        mPlatform.login(activity);
    }

    public void logout(Activity activity) {
        mPlatform.logout(activity);
    }

    public void setRoleData(Context context, GameRoleBean gameRoleBean) {
        mPlatform.setRoleData(context, gameRoleBean);
    }

    /**
     * The game's order (its fields as the fusion server takes them) is posted, then paid through
     * the channel.
     */
    public void pay(Activity activity, Map<String, String> order, CallbackHandler.OnChargeListener onChargeListener) {
        mPlatform.pay(activity, order, onChargeListener);
    }

    public void exit(Activity activity, CallbackHandler.OnExitListener onExitListener) {
        mPlatform.exit(activity, onExitListener);
    }

    /**
     * Each lifecycle and result forward checks for a platform, so the activity may call them
     * before init has finished. Calls made then are not replayed later.
     */
    public void onStart(Activity activity) {
        if (mPlatform != null) {
            mPlatform.onStart(activity);
        }
    }

    public void onRestart(Activity activity) {
        if (mPlatform != null) {
            mPlatform.onRestart(activity);
        }
    }

    public void onResume(Activity activity) {
        if (mPlatform != null) {
            mPlatform.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        if (mPlatform != null) {
            mPlatform.onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        if (mPlatform != null) {
            mPlatform.onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        if (mPlatform != null) {
            mPlatform.onDestroy(activity);
        }
    }

    public void onNewIntent(Intent intent) {
        if (mPlatform != null) {
            mPlatform.onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPlatform != null) {
            mPlatform.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mPlatform != null) {
            mPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (mPlatform != null) {
            mPlatform.onConfigurationChanged(newConfig);
        }
    }
}
