/*
 * Bridges the game SDK to the QuickSDK channel SDK. fusionOnCreate registers every QuickSDK
 * notifier and then initializes the SDK with appId and appKey. After that, login, logout, pay and
 * exit are started through QuickSDK calls, and their results come back asynchronously through
 * those notifiers. A successful channel login or account switch becomes a server login in xxLogin
 * through WyGame.fusionSdkLogin. xxLogin also loads or records a creation time for each user,
 * which fusionSendRoleInfo and fusionPayAction later send along with the role data. Results reach
 * the game through the static callbacks in CommonManager and WyGame, and the lifecycle methods
 * forward Activity events to QuickSDK's Sdk object.
 */
package com.lorlenix.wygamesdk.fusion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Process;
import android.text.TextUtils;

import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.CommonManager;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.subscribe.WyMqttService;
import com.lorlenix.wygamesdk.utils.LogUtil2;
import com.lorlenix.wygamesdk.utils.PreferenceUtil;
import com.lorlenix.wygamesdk.utils.ResourceUtil;
import com.lorlenix.wygamesdk.view.WyActivityManager;

import java.util.Map;

/**
 * 融合类
 */
public class FusionUtil {


    /**
     * Declared volatile so that the double-checked lock in getInstance publishes a fully
     * constructed instance.
     */
    private volatile static FusionUtil sInstance;

    /**
     * Creates the instance lazily. The second null check inside the lock stops two racing threads
     * from each creating one.
     */
    public static FusionUtil getInstance() {
        if (sInstance == null) {
            synchronized (FusionUtil.class) {
                if (sInstance == null) {
                    sInstance = new FusionUtil();
                }
            }
        }
        return sInstance;
    }

    public static String orderAmount = "";
    public String channelNum = "3"; //渠道编号
    /**
     * Passed with appKey to Sdk.init, and sent as the app id in the server login from xxLogin.
     * OtherUtils treats fusion as configured only when this is non-empty.
     */
    public String appId = "YOUR_APP_ID";//融合用的参数
    public String appKey = "YOUR_APP_KEY";//融合用的参数
    public String gameMainActivityPath = "com.valrovan.common.CommonActivity";//游戏主Activity
    /**
     * Holds the Activity given to the most recent fusionLogin(Activity) call.
     */
    private Activity mainActivity;
    /**
     * Channel tag sent with every server login made by xxLogin.
     */
    private String src = "quick";//融合的src
    /**
     * Set by the init notifier: true after QuickSDK reports success, false after it reports
     * failure.
     */
    private boolean isQuickSdkInit = false;


    public void fusionInit(Context context, String srcGameId, String appKey, String channelNum, String gameMainActivityPath, String zygameReport) {
    }

    public void fusionRegister(String src, String uid) {

    }

    public void fusionOnCreate(Activity context) {
        // Landscape mode and Sdk.onCreate come first. The notifiers are then registered before
        // init is called, so the init notifier is already in place when init reports its result.
        QuickSDK.getInstance().setIsLandScape(true);//设置横屏
        Sdk.getInstance().onCreate(context);
        setQuickNotifiers(context);
        Sdk.getInstance().init(context, appId, appKey);
    }

    public void fusionLogin() {
    }

    /**
     * This only starts the channel login. The result arrives through the LoginNotifier registered
     * in setQuickNotifiers.
     */
    public void fusionLogin(Activity activity) {
        mainActivity = activity;
        User.getInstance().login(activity);
    }

    public void fusionLogout(Activity activity) {
        User.getInstance().logout(activity);
    }

    public void fusionPayAction(final Activity activity, final PaymentInfo paymentInfo) {
        // First has WyGame.fusionSdkPayInit create the server order. On success, the returned
        // string becomes the CP order id handed to Payment.pay, and the final outcome arrives
        // through the PayNotifier. On failure, the message goes straight to
        // CommonManager.payCallBack.
        WyGame.fusionSdkPayInit(paymentInfo, new IResult<String>() {
            @Override
            public void onSuccess(String orderId) {
                // Scales the decimal amount string by 100, so "6.50" becomes 650. parseDouble
                // throws NumberFormatException on a non-numeric amount before Payment.pay is
                // reached.
                int amount = (int) (Double.parseDouble(paymentInfo.getOrderAmount()) * 100);
                GameRoleInfo gameRoleInfo = new GameRoleInfo();
                gameRoleInfo.setServerID(paymentInfo.getServerId());
                // The server name reuses the server id.
                gameRoleInfo.setServerName(paymentInfo.getServerId());
                gameRoleInfo.setGameRoleName(paymentInfo.getRoleName());
                gameRoleInfo.setGameRoleID(paymentInfo.getRoleId());
                gameRoleInfo.setGameUserLevel(paymentInfo.getRoleLevel());
                // Holds the creation time recorded by the last successful xxLogin, or an empty
                // string if no login has completed yet.
                gameRoleInfo.setRoleCreateTime(mQuickCreateRoleTime);
                gameRoleInfo.setVipLevel("0");
                gameRoleInfo.setGameBalance("0");
                gameRoleInfo.setPartyName("无");
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.setCpOrderID(orderId);
                orderInfo.setGoodsName(paymentInfo.getSubject());
                // Count is fixed at 1, so amount and price both take the full order amount.
                orderInfo.setCount(1);
                orderInfo.setAmount(Double.parseDouble(paymentInfo.getOrderAmount()));
                orderInfo.setGoodsID(paymentInfo.getSubjectId());
                orderInfo.setGoodsDesc(paymentInfo.getSubject());
                orderInfo.setPrice(Double.parseDouble(paymentInfo.getOrderAmount()));
                orderInfo.setExtrasParams(paymentInfo.getExtraInfo());
                Payment.getInstance().pay(activity, orderInfo, gameRoleInfo);
            }

            @Override
            public void onFail(String msg) {
                if (CommonManager.payCallBack != null) {
                    CommonManager.payCallBack.onFail(msg);
                }
            }
        });
    }

    public void fusionPayAction(String orderResult) {
    }

    private static String fusionGetQuickChannelType() {
        // String.valueOf on an int always yields digits, so a channel type of 12 is returned as
        // "12".
        String quickChannelType = String.valueOf(Extend.getInstance().getChannelType());
        if (TextUtils.isEmpty(quickChannelType)) {
            quickChannelType = "";
        }
        return quickChannelType;
    }

    public void fusionOnStart(Activity activity) {
        // This and the following lifecycle methods forward the Activity event unchanged to the
        // matching Sdk callback.
        Sdk.getInstance().onStart(activity);
    }

    public void fusionOnStop(Activity activity) {
        Sdk.getInstance().onStop(activity);
    }

    public void fusionOnResume(Activity activity) {
        Sdk.getInstance().onResume(activity);
    }

    public void fusionOnDestroy(Activity activity) {
        Sdk.getInstance().onDestroy(activity);
    }

    public void fusionOnRestart(Activity activity) {
        Sdk.getInstance().onRestart(activity);
    }

    public void fusionOnPause(Activity activity) {
        Sdk.getInstance().onPause(activity);
    }

    public void fusionOnNewIntent(Activity activity, Intent intent) {
        // Only the intent reaches Sdk.onNewIntent.
        Sdk.getInstance().onNewIntent(intent);

    }

    public void fusionOnActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        // The request code and result code are passed through unchanged.
        Sdk.getInstance().onActivityResult(activity, requestCode, resultCode, intent);
    }

    public void exitGame(Activity exitActivity) {
        // The outcome arrives through the ExitNotifier, which may end the process.
        Sdk.getInstance().exit(exitActivity);
    }

    public void fusionOnConfigurationChanged(Activity activity, Configuration configuration) {
    }

    public void fusionOnWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    public void fusionOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


    }

    public String getOtherChannelId(Context context) {
        String id = "";
        String result = "";
        if (!TextUtils.isEmpty(result)) {
        }
        return id;
    }

    public void setOaid(String oaid) {

    }

    public boolean isChannelSdk(String className) {
        // Tries to load the fixed class name com.org.MainActivity. The result is true when the
        // class loads and false on ClassNotFoundException.
        boolean isChannelSdk = true;
        try {
            Class.forName("com.org.MainActivity");
        } catch (ClassNotFoundException e) {
            isChannelSdk = false;
        }
        return isChannelSdk;
    }

    public boolean isSupportFunction(String methodName) {
        // Reports whether this class has a public method with the given name, first taking a
        // single Map and otherwise taking no parameters. getMethod also finds inherited public
        // methods. For example, "fusionLogin" gives true through the no-argument overload, while
        // "fusionOnStart" gives false because its only form takes an Activity.
        boolean hasMethod = true;
        try {
            this.getClass().getMethod(methodName, Map.class);
        } catch (NoSuchMethodException e) {
            try {
                this.getClass().getMethod(methodName);
            } catch (NoSuchMethodException e2) {
                hasMethod = false;
            }
        }
        return hasMethod;
    }


    /**
     * Creation time in milliseconds as a string, loaded or created for each uid by xxLogin.
     */
    private String mQuickCreateRoleTime = "";
    /**
     * Set to true only after a login that had to create the creation time. The next
     * fusionSendRoleInfo consumes it and clears it.
     */
    private boolean isCreateRole = false;

    public void fusionSendRoleInfo(RoleInfo roleInfo) {
        // Role fields that RoleInfo does not supply are filled with "0" or "无", and the server
        // name reuses the server id.
        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        gameRoleInfo.setServerID(roleInfo.getGameServerId());
        gameRoleInfo.setServerName(roleInfo.getGameServerId());
        gameRoleInfo.setGameRoleName(roleInfo.getRoleName());
        gameRoleInfo.setGameRoleID(roleInfo.getRoleId());
        gameRoleInfo.setGameBalance("0");
        gameRoleInfo.setVipLevel("0");
        gameRoleInfo.setGameUserLevel(roleInfo.getRoleLev());
        gameRoleInfo.setPartyName("无");
        gameRoleInfo.setRoleCreateTime(mQuickCreateRoleTime);
        gameRoleInfo.setPartyId("0");
        gameRoleInfo.setGameRoleGender("0");
        gameRoleInfo.setGameRolePower("0");
        gameRoleInfo.setPartyRoleId("0");
        gameRoleInfo.setPartyRoleName("无");
        gameRoleInfo.setProfessionId("0");
        gameRoleInfo.setProfession("无");
        gameRoleInfo.setFriendlist("无");

        // Uses CommonManager.currentActivity first and falls back to WyActivityManager's top
        // Activity. When neither exists, the role info is not sent at all.
        Activity activity = null;
        if (CommonManager.currentActivity != null) {
            activity = CommonManager.currentActivity;
        } else {
            if (WyActivityManager.getInstance().getTopActivity() != null) {
                activity = WyActivityManager.getInstance().getTopActivity();
            }
        }
        if (activity != null) {
            // The third argument to setGameRoleInfo is true only for the first report after a
            // login that created the role time. Clearing the flag makes every later report pass
            // false.
            if (isCreateRole) {
                User.getInstance().setGameRoleInfo(activity, gameRoleInfo, true);
                isCreateRole = false;
            } else {
                User.getInstance().setGameRoleInfo(activity, gameRoleInfo, false);
            }
        }


    }

    public void fusionShowAds(Activity activity, String type, String gold) {


    }

    private void xxLogin(String sdkUid, String sdkToken, String sdkChannel) {
        // Sends the channel credentials to the server login along with src and appId, then relays
        // the outcome to CommonManager.loginCallBack.
        WyGame.fusionSdkLogin(src, appId, sdkUid, sdkToken, sdkChannel, new IResult<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                LogUtil2.debug("登录成功");
                // The time is stored under "roleCreateTime" plus the uid. For uid 1001, the first
                // login stores the current millis as roleCreateTime1001 and sets isCreateRole.
                // Later logins reuse the stored value and clear the flag.
                mQuickCreateRoleTime = PreferenceUtil.getInstance().getString("roleCreateTime" + loginInfo.getUid(), "");
                if (TextUtils.isEmpty(mQuickCreateRoleTime)) {
                    mQuickCreateRoleTime = System.currentTimeMillis() + "";
                    PreferenceUtil.getInstance().putString("roleCreateTime" + loginInfo.getUid(), mQuickCreateRoleTime);
                    isCreateRole = true;
                } else {
                    isCreateRole = false;
                }
                if (CommonManager.loginCallBack != null) {
                    // The game's callback fires after the creation time is loaded above, so a
                    // role report sent synchronously inside it carries this user's value.
                    CommonManager.loginCallBack.onSuccess(loginInfo);
                }
            }

            @Override
            public void onFail(String msg) {
                if (CommonManager.loginCallBack != null) {
                    CommonManager.loginCallBack.onFail(msg);
                }
                LogUtil2.error(msg);
            }
        });
    }

    //quick的回调
    public void setQuickNotifiers(final Activity activity) {
        //初始化回调
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            // Registers one handler for each QuickSDK event. The logout handler keeps the activity
            // passed in here so that it can start a new login on it.
            @Override
            public void onSuccess() {
                isQuickSdkInit = true;
            }

            @Override
            public void onFailed(String code, String error) {
                isQuickSdkInit = false;
            }
        });

        //登录回调
        QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
            @Override
            public void onFailed(String code, String error) {
                if (CommonManager.loginCallBack != null) {
                    // Only the error code reaches the game, not the error text.
                    CommonManager.loginCallBack.onFail(code);
                }
            }

            @Override
            public void onCancel() {
                if (CommonManager.loginCallBack != null) {
                    CommonManager.loginCallBack.onFail("取消登录");
                }
            }

            @Override
            public void onSuccess(UserInfo userInfo) {
                // The game's login callback is not called here. It fires only after the server
                // login in xxLogin completes.
                String sdkUid = userInfo.getUID();
                String sdkToken = userInfo.getToken();
                String sdkChannel = fusionGetQuickChannelType();
                xxLogin(sdkUid, sdkToken, sdkChannel);
            }
        });

        //登出回调
        QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                // On logout, the game's switch-account listener is told, and a new channel login
                // is started on the registered activity. With no listener set, nothing happens,
                // not even the re-login.
                if (WyGame.sSwitchAccountListener != null) {
                    WyGame.sSwitchAccountListener.onLogout();
                    if (activity != null) {
                        fusionLogin(activity);
                    }
                }
            }

            @Override
            public void onFailed(String code, String error) {

            }
        });

        //切换回调
        QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {

            @Override
            public void onSuccess(UserInfo userInfo) {
                // The game is told of the logout first. The new account's credentials then go
                // through xxLogin exactly like a fresh login.
                if (WyGame.sSwitchAccountListener != null) {
                    WyGame.sSwitchAccountListener.onLogout();
                }
                String sdkUid = userInfo.getUID();
                String sdkToken = userInfo.getToken();
                String sdkChannel = fusionGetQuickChannelType();
                xxLogin(sdkUid, sdkToken, sdkChannel);
            }

            @Override
            public void onFailed(String code, String error) {
                if (CommonManager.loginCallBack != null) {
                    CommonManager.loginCallBack.onFail(code);
                }
            }

            @Override
            public void onCancel() {
                if (CommonManager.loginCallBack != null) {
                    CommonManager.loginCallBack.onFail("取消登录");
                }
            }
        });

        //支付回调
        QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String cpOrderID, String orderID, String extrasParams) {
                if (CommonManager.payCallBack != null) {
                    // The game receives a fixed message, and neither order id is passed on.
                    CommonManager.payCallBack.onSuccess("支付成功");
                }
            }

            @Override
            public void onFailed(String cpOrderID, String error, String extrasParams) {
                if (CommonManager.payCallBack != null) {
                    CommonManager.payCallBack.onFail(error);
                }

            }

            @Override
            public void onCancel(String cpOrderID) {
                if (CommonManager.payCallBack != null) {
                    CommonManager.payCallBack.onFail("取消购买");
                }
            }
        });

        //退出回调
        QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                // All of this runs only when sOnExitListener is set. The game hears onExit first,
                // then the MQTT connection is closed, all activities are finished and the process
                // is killed, so nothing after killProcess runs.
                if (WyGame.sOnExitListener != null) {
                    WyGame.sOnExitListener.onExit();
                    WyMqttService.getInstance().disconnect();
                    WyActivityManager.getInstance().appExit(ResourceUtil.getContext());
                    Process.killProcess(Process.myPid());
                }

            }

            @Override
            public void onFailed(String code, String error) {

            }
        });
    }


}
