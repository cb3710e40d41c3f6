/*
 * Adapts the WyGame SDK to the ThridPartyPlatform contract by forwarding calls to WyGame's static
 * methods and translating its callbacks into CallbackHandler listeners, with codes -201, -202 and
 * -203 for init, login and payment failures. State is passed between calls through instance
 * fields. The uid stored at login is reused for role reports and payments, and the role stored by
 * setRoleData fills each payment request, so login and setRoleData must both run before
 * parseOrderAndPay. The Activity kept from onCreate is handed to WyGame for intents, activity
 * results and configuration changes.
 */
package com.valrovan.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.google.gson.JsonObject;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.result.OnExitListener;
import com.lorlenix.wygamesdk.result.SwitchAccountListener;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

class XxPlatform extends ThridPartyPlatform {
    private static final String TAG = XxPlatform.class.getSimpleName();

    private GameRoleBean mGameRoleBean;
    private String mUid;
    private Activity mActivity;

    /**
     * Set when WyGame reports a logout through the switch-account listener and cleared after the
     * next successful login.
     */
    private boolean mIsSwitchAccount;

    @Override
    public void init(final Activity activity, Properties thirdConfigs, final CallbackHandler.OnInitListener initListener) {
        // Missing "xx_app_id" or "xx_app_secret" properties are passed to WyGame as empty strings.
        WyGame.init(thirdConfigs.getProperty("xx_app_id", ""), thirdConfigs.getProperty("xx_app_secret", ""),
                activity, new IResult<String>() {
                    @Override
                    public void onSuccess(String s) {
                        if (initListener != null) {
                            initListener.onSuccess();
                        }
                    }

                    @Override
                    public void onFail(String s) {
                        if (initListener != null) {
                            initListener.onFailure(-201, s);
                        }
                    }
                });
        // logout() only calls WyGame.switchAccount and reports nothing itself; the game is told of
        // a logout only when WyGame fires this listener.
        WyGame.setSwitchAccountListener(new SwitchAccountListener() {
            @Override
            public void onLogout() {
                mIsSwitchAccount = true;
                CallbackHandler.onLogoutSuccess();
            }
        });
    }

    @Override
    public void login(final Activity activity) {
        WyGame.login(activity, new IResult<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                // The uid is kept for setRoleData and parseOrderAndPay; until a login succeeds it
                // stays null.
                mUid = loginInfo.getUid();
                String token = loginInfo.getToken();
                // Index 0 holds the uid and index 1 the token, matching the positions
                // getLoginParam reads.
                doFusionSdkLogin(activity, new String[]{mUid, token});
                mIsSwitchAccount = false;
            }

            @Override
            public void onFail(String s) {
                CallbackHandler.onLoginFailure(-202, s);
            }
        });
    }

    @Override
    public void logout(Activity activity) {
        WyGame.switchAccount();
    }

    @Override
    public void exit(Activity activity, final CallbackHandler.OnExitListener onExitListener) {
        WyGame.exit(activity, new OnExitListener() {
            @Override
            public void onExit() {
                onExitListener.onGameExit();
            }
        });
    }

    @Override
    public void setRoleData(Context context, GameRoleBean gameRoleBean) {
        // Kept for parseOrderAndPay, which reads the role id, level and name from it.
        mGameRoleBean = gameRoleBean;
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setUid(mUid);
        roleInfo.setGameServerId(gameRoleBean.getServer_id());
        roleInfo.setRoleLev(gameRoleBean.getLevel());
        roleInfo.setRoleName(gameRoleBean.getRolename());
        roleInfo.setRoleId(gameRoleBean.getRoleid());
        WyGame.commitRoleInfo(roleInfo);
    }

    @Override
    public void onCreate(Activity activity) {
        // The only place mActivity is set, so onNewIntent, onActivityResult and
        // onConfigurationChanged pass null to WyGame until onCreate has run.
        mActivity = activity;
        WyGame.onCreate(activity);
    }

    @Override
    public void onStop(Activity activity) {
        WyGame.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        WyGame.onDestroy(activity);
    }

    @Override
    public void onResume(Activity activity) {
        WyGame.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        WyGame.onPause(activity);
    }

    @Override
    public void onStart(Activity activity) {
        WyGame.onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        WyGame.onRestart(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        WyGame.onNewIntent(mActivity, intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        WyGame.onActivityResult(mActivity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        WyGame.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        WyGame.onConfigurationChanged(mActivity, newConfig);
    }

    @Override
    protected JSONObject getLoginParam(String... params) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("uid", params[0]);
        obj.put("token", params[1]);
        return obj;
    }

    @Override
    protected void parseOrderAndPay(Context context, JsonObject data, final CallbackHandler.OnChargeListener onChargeListener) {
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setServerId(data.get("cp_serverNo").getAsString());
        paymentInfo.setSubject(data.get("cp_goodName").getAsString());
        paymentInfo.setSubjectId(data.get("config").getAsJsonObject().get("sku").getAsString());
        paymentInfo.setRoleId(mGameRoleBean.getRoleid());
        paymentInfo.setRoleLevel(mGameRoleBean.getLevel());
        paymentInfo.setRoleName(mGameRoleBean.getRolename());
        paymentInfo.setCpBillNo(data.get("ext").getAsString());
        paymentInfo.setOrderAmount(data.get("gold").getAsString());
        paymentInfo.setUid(mUid);
        paymentInfo.setExtraInfo(data.get("cp_orderId").getAsString());
        WyGame.pay((Activity) context, paymentInfo, new IResult<String>() {

            @Override
            public void onSuccess(String s) {
                if (onChargeListener != null) {
                    // The PayResult is empty, because nothing from WyGame's success string is
                    // copied into it.
                    onChargeListener.onSuccess(new PayResult());
                }
            }

            @Override
            public void onFail(String s) {
                if (onChargeListener != null) {
                    onChargeListener.onFailure(-203, s);
                }
            }
        });
    }
}
