/*
 * Static hub behind the SDK's entry points, keeping init state, login and switching flags, the
 * current activity and on-screen overlays in static fields shared by every method. Init moves
 * initState from 0 to 1, and initCallBack then sets it to 2 or back to 0. Login, pay, ads and
 * reports check that state or isLoggedIn before acting. Login and pay go to the SDK's own dialogs
 * when channelNum is non-empty and not "3", and to FusionUtil otherwise. Results return through
 * initCallBack, loginCallBack and payCallBack, which update the flags and forward to listeners
 * held on WyGame.
 */
package com.lorlenix.wygamesdk.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.quicksdk.QuickSDK;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.config.AppState;
import com.lorlenix.wygamesdk.ball.FloatingView;
import com.lorlenix.wygamesdk.ball.TestEnv.TestFrameView;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.bean.result.ResultSendRoleInfo.ResultSendRoleInfoBody;
import com.lorlenix.wygamesdk.fusion.Api;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.init.InitUtil;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.pay.PayDialogFrame;
import com.lorlenix.wygamesdk.result.ICallBack;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.subscribe.Marquee.MarqueeFrameView;
import com.lorlenix.wygamesdk.subscribe.MqttPopup.PopupFrameView;
import com.lorlenix.wygamesdk.subscribe.MqttPopup.dialog.PopupDialogFrame;
import com.lorlenix.wygamesdk.subscribe.WyMqttService;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.ReportUtil;
import com.lorlenix.wygamesdk.utils.LogUtil2;
import com.lorlenix.wygamesdk.utils.RequestBodyBuilder;
import com.lorlenix.wygamesdk.utils.PreferenceUtil;
import com.lorlenix.wygamesdk.utils.ToastUtil;
import com.lorlenix.wygamesdk.utils.UriUtil;
import com.lorlenix.wygamesdk.utils.ResourceUtil;
import com.lorlenix.wygamesdk.view.CommonDialog;
import com.lorlenix.wygamesdk.view.WyActivityManager;

import okhttp3.ResponseBody;

public final class CommonManager {

    /**
     * Last activity handed to init or login; the login dialog, switchAccount's fusion login and
     * the test-env alerts all use it, so it must be set before those run.
     */
    public static Activity currentActivity;

    // 0: 未初始化, 1: 初始化中, 2: 初始化完成
    public static int initState = 0;
    /**
     * Held so showPayDialog and dismissPay can close an open pay dialog before another one
     * replaces it.
     */
    private static PayDialogFrame payDialog;
    /**
     * Set by showLoginDialog; handleLoginResult dismisses and clears it for every login result.
     */
    private static LoginViewDialogFrame loginDialog;
    /**
     * Created only by createFloatBall after a successful login on the own channel; until then it
     * is null, so show, hide and notify calls do nothing.
     */
    @SuppressLint("StaticFieldLeak")
    private static FloatingView floatingView;
    /**
     * Test panel shown after login when AppState.env is "test"; kept so showTestView re-adds the
     * same view instead of building another.
     */
    @SuppressLint("StaticFieldLeak")
    private static TestFrameView testFrameView;
    /**
     * Kept across removeMarquee(false) so the next showMarquee reuses it through add.
     */
    @SuppressLint("StaticFieldLeak")
    private static MarqueeFrameView marqueeView;
    /**
     * Kept across removePopup(false) so the next showPopup reuses it through add.
     */
    @SuppressLint("StaticFieldLeak")
    private static PopupFrameView popupView;
    private static PopupDialogFrame popupDialog;

    /**
     * Last mode passed to init; login reuses it when it has to start initialization itself from
     * state 0.
     */
    private static boolean initMode = true;

    /**
     * Set only by loginCallBack.onSuccess; cleared by logout, switchAccount and
     * loginCallBack.onFail. Pay, ads, role reports and events all require it.
     */
    private static boolean isLoggedIn = false;
    /**
     * Set by logout so that the game's next login call runs switchAccount instead of the normal
     * login route.
     */
    private static boolean isAccountSwitching = false;

    public static boolean isTestEnv = false;
    /**
     * This class only reads it: pay refuses a new order while it is true, and reopenPayDialog acts
     * only while it is true.
     */
    public static boolean isPaying = false;
    /**
     * Passed to the pay dialog; reopenPayDialog requires it to be non-empty because it reopens
     * with no PaymentInfo.
     */
    public static String gameCode = "";

    /**
     * Makes login open the own login dialog even when a fast-login key is present.
     */
    public static boolean forceLogin = false;
    public static boolean loginRetry = false;//登录是否是重试的

    /**
     * Chooses which WyGame pay listener payCallBack reports to.
     */
    public static boolean isCoinPay = false;

    /**
     * 显示测试UI
     */
    public static void showTestView() {
        if (testFrameView == null) {
            testFrameView = TestFrameView.get().add();
        } else {
            testFrameView.add();
        }
    }

    /**
     * 移除测试UI
     */
    public static void removeTestView() {
        if (testFrameView != null) {
            // Dropping the reference makes the next showTestView build a new panel.
            testFrameView.remove();
            testFrameView = null;
        }
    }

    /**
     * 创建浮球
     */
    private static void createFloatBall() {
        // With the float ball disabled nothing is created, so later show and notify calls find
        // null and do nothing.
        if (!AppState.floatBallDisabled) {
            if (floatingView == null) {
                floatingView = FloatingView.get().add();
            } else {
                floatingView.add();
            }
        }
    }

    /**
     * 显示浮球
     */
    public static void showFloatBall() {
        // Only changes visibility of an existing ball and never creates one, so before login this
        // has no effect.
        if (!AppState.floatBallDisabled) {
            if (floatingView != null) {
                floatingView.setVisibility(true);
            }
        }
    }

    /**
     * 隐藏浮球
     */
    public static void hideFloatBall() {
        if (floatingView != null) {
            floatingView.setVisibility(false);
        }
    }

    /**
     * 浮球通知
     *
     * @param title
     * @param desc
     */
    public static void notifyFloatBall(String title, String desc) {
        if (floatingView != null) {
            floatingView.floatBallNotification(title, desc);
        }
    }

    /**
     * 移除浮球
     */
    public static void removeFloatBall() {
        if (floatingView != null) {
            floatingView.remove();
            floatingView = null;
        }
    }

    /**
     * 显示跑马灯
     *
     * @param context
     * @param id
     * @param title
     * @param content
     * @param jumpUrl
     * @param transType
     * @param textSize
     * @param textColor
     * @param imgUrl
     * @param isShow
     * @param bgColor
     * @param fontReverse
     */
    public static void showMarquee(Context context, String id, String title, String content, String jumpUrl, String transType,
                                   String textSize, String textColor, String imgUrl,
                                   boolean isShow, String bgColor, String fontReverse) {
        if (marqueeView == null) {
            marqueeView = MarqueeFrameView.get().add(context, id, title, content, jumpUrl, transType, textSize, textColor, imgUrl, isShow, bgColor, fontReverse);
        } else {
            marqueeView.add(context, id, title, content, jumpUrl, transType, textSize, textColor, imgUrl, isShow, bgColor, fontReverse);
        }
    }

    /**
     * 移除跑马灯
     */
    public static void removeMarquee(boolean isRemove) {
        // The view always leaves the screen; isRemove decides whether the instance is dropped too.
        // For example, removeMarquee(false) keeps it and the next showMarquee calls add on the
        // same object.
        if (marqueeView != null) {
            marqueeView.remove();
            if (isRemove) {
                marqueeView = null;
            }
        }
    }

    /**
     * 显示Popup窗口
     *
     * @param width
     * @param height
     * @param imgUrl
     * @param isShade
     * @param shadeAlpha
     * @param isClose
     * @param jumpUrl
     */
    public static void showPopup(final int width, final int height, String imgUrl, final boolean isShade,
                                 final boolean shadeAlpha, final boolean isClose, final String jumpUrl, boolean close_docker) {
        // An empty image URL shows nothing and leaves any current popup unchanged.
        if (!TextUtils.isEmpty(imgUrl)) {
            if (popupView == null) {
                popupView = PopupFrameView.get().add(width, height, imgUrl, isShade, shadeAlpha, isClose, jumpUrl, close_docker);
            } else {
                popupView.add(width, height, imgUrl, isShade, shadeAlpha, isClose, jumpUrl, close_docker);
            }
        }
    }

    /**
     * 移除Popup
     *
     * @param isRemove
     */
    public static void removePopup(boolean isRemove) {
        if (popupView != null) {
            // The popup gets the flag itself; the reference is dropped only when isRemove is true.
            popupView.remove(isRemove);
            if (isRemove) {
                popupView = null;
            }
        }
    }

    /**
     * 初始化SDK
     *
     * @param appId     appId
     * @param appSecret appSecret
     * @param activity  activity
     * @param initMode  initMode
     */
    protected static void init(String appId, String appSecret, Activity activity, boolean initMode) {
        // Activity and mode are stored before the state check, so a call ignored during state 1
        // still updates them for the pending login.
        CommonManager.currentActivity = activity;
        CommonManager.initMode = initMode;

        // A second init while one is running is ignored; states 0 and 2 both allow a new run.
        if (CommonManager.initState == 1) {
            LogUtil2.debug("init loading");
            return;
        }

        // Both keys must be non-empty; they go to AppState and preferences before InitUtil starts,
        // and the result arrives through initCallBack.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSecret)) {
            CommonManager.initState = 1;
            AppState.appId = appId;
            PreferenceUtil.getInstance().putString("WY_APP_ID", appId);
            AppState.appSecret = appSecret;
            PreferenceUtil.getInstance().putString("WY_APP_SECRET", appSecret);
            InitUtil.getsInstance().onCreate(activity, initMode);
            LogUtil2.debug("WyGameHandler", "init: startActivity");
        } else {
            // The toast and log show which key was present; for example, an empty secret yields
            // ":true  false" after the message. initState stays 0.
            ToastUtil.showLong(ResourceUtil.getString(ResourceUtil.getId("wy_init_parameter_error", "string")) + ":" +
                    (!TextUtils.isEmpty(appId)) + "  " + (!TextUtils.isEmpty(appSecret)));
            LogUtil2.error("Failed init, passed parameter exception:appId is " + (!TextUtils.isEmpty(appId)) + "  appSecret is " + (!TextUtils.isEmpty(appSecret)));
        }
    }

    static void retryInit() {
    }

    /**
     * 调用SDK登录接口
     *
     * @param activity
     */
    protected static void login(Activity activity, boolean isRetry) {
        // loginRetry is read by handleLoginResult, which does not notify the game for a retried
        // login.
        CommonManager.currentActivity = activity;
        CommonManager.loginRetry = isRetry;

        if (CommonManager.initState == 2) {
            // isAccountSwitching comes from logout; switchAccount clears it and opens the login,
            // and the reset after the call clears it a second time.
            if (isAccountSwitching) {
                switchAccount();
                isAccountSwitching = false;
            } else {
                // Own channel (non-empty and not "3"): the dialog opens only without a fast-login
                // key or when forceLogin is set, and otherwise nothing happens here. An empty or
                // "3" channel goes to FusionUtil's login.
                if (!TextUtils.isEmpty(FusionUtil.getInstance().channelNum) && !FusionUtil.getInstance().channelNum.equals("3")) {
                    if (TextUtils.isEmpty(AppState.fastLoginKey) || CommonManager.forceLogin) {
                        showLoginDialog("0");
                    }
                } else {
                    FusionUtil.getInstance().fusionLogin(activity);
                }
            }
        } else if (CommonManager.initState == 1) {
            // Marking the login pending lets initCallBack.onSuccess replay it once init reaches
            // state 2.
            LoginViewDialogFrame.loginPending = true;
            LogUtil2.debug("wait for initialization to complete");
        } else if (CommonManager.initState == 0) {
            // Not initialized: the login is queued and init is started with the stored initMode,
            // without passing keys again.
            LoginViewDialogFrame.loginPending = true;
            CommonManager.initState = 1;
            InitUtil.getsInstance().onCreate(activity, CommonManager.initMode);
        } else {
            // Reached only for initState values other than 0, 1 and 2.
            ToastUtil.showLong(ResourceUtil.getString(ResourceUtil.getId("wy_un_init", "string")));
        }
    }

    /**
     * 显示登录对话框
     */
    private static void showLoginDialog(String scene) {
        // loginPending stops a second dialog while a login is in flight, and handleLoginResult
        // clears it. The float ball stays hidden until handleLoginResult restores it.
        if (!LoginViewDialogFrame.loginPending) {
            LoginViewDialogFrame.loginPending = true;
            if (loginDialog != null) {
                loginDialog = null;
            }
            loginDialog = LoginViewDialogFrame.getInstance();
            loginDialog.show(currentActivity, scene);
            InitUtil.isShowFloatBall = false;
            hideFloatBall();
        } else {
            ToastUtil.show(ResourceUtil.getString(ResourceUtil.getId("wy_logging_please_retry", "string")));
        }
    }

    /**
     * 以场景1打开登录对话框
     */
    private static void loginType1() {
        showLoginDialog("1");
    }

    /**
     * 以场景2打开登录对话框
     */
    public static void loginType2() {
        showLoginDialog("2");
    }

    /**
     * 以场景3打开登录对话框
     */
    public static void loginType3() {
        showLoginDialog("3");
    }

    /**
     * 以场景4打开登录对话框
     */
    public static void loginType4() {
        showLoginDialog("4");
    }

    /**
     * 退出登录
     */
    protected static void logout() {
        // Logout clears the session and sets isAccountSwitching, so the next login call goes
        // through switchAccount and opens the scene-1 dialog.
        if (isLoggedIn) {
            isLoggedIn = false;
            isAccountSwitching = true;
            clearLoginInfo();

            //订阅通道消息关闭
            WyMqttService.getInstance().disconnect();

            hideFloatBall();

            ToastUtil.show(ResourceUtil.getString(ResourceUtil.getId("wy_please_login_exit", "string")));
        } else {
            ToastUtil.show(ResourceUtil.getString(ResourceUtil.getId("wy_please_login_first", "string")));
        }
    }

    /**
     * 切换账号
     */
    protected static void switchAccount() {
        // Auto login is turned off on every path, including the one that only shows a toast.
        AppState.autoLogin = false;
        // Coming from logout, the session is already cleared, so only the flag, the MQTT link and
        // the new login remain. Otherwise a logged-in session is cleared here first, and a
        // logged-out user only gets a toast.
        if (isAccountSwitching) {
            isAccountSwitching = false;
            WyMqttService.getInstance().disconnect();
            if (!TextUtils.isEmpty(FusionUtil.getInstance().channelNum) && !FusionUtil.getInstance().channelNum.equals("3")) {
                // Same routing as login: a scene-1 dialog for the own channel, the channel login
                // otherwise.
                loginType1();
            } else {
                FusionUtil.getInstance().fusionLogin(currentActivity);
            }
            if (!TextUtils.isEmpty(AppState.fastLoginKey)) {
            }
        } else {
            if (isLoggedIn) {
                isLoggedIn = false;

                clearLoginInfo();

                //订阅通道消息关闭
                WyMqttService.getInstance().disconnect();

                if (!TextUtils.isEmpty(FusionUtil.getInstance().channelNum) && !FusionUtil.getInstance().channelNum.equals("3")) {
                    loginType1();
                } else {
                    FusionUtil.getInstance().fusionLogin(currentActivity);
                }
                if (!TextUtils.isEmpty(AppState.fastLoginKey)) {
                }
            } else {
                ToastUtil.show(ResourceUtil.getString(ResourceUtil.getId("wy_please_login_first", "string")));
            }
        }
    }

    /**
     * 清理登录回调信息
     */
    private static void clearLoginInfo() {
        // Only token, login name and uid are blanked; other AppState values such as fastLoginKey
        // stay.
        AppState.token = "";
        AppState.loginName = "";
        AppState.uid = "";
    }

    /**
     * 支付
     *
     * @param activity
     * @param paymentInfo
     */
    protected static void pay(Activity activity, PaymentInfo paymentInfo, boolean isVest) {
        // A non-numeric amount fails at once through payCallBack, before the login and in-progress
        // checks.
        if (!ResourceUtil.isNumber(paymentInfo.getOrderAmount())) {
            if (CommonManager.payCallBack != null) {
                CommonManager.payCallBack.onFail(ResourceUtil.getString(ResourceUtil.getId("wy_fill_in_completely", "string")));
                LogUtil2.debug("pay fail:The amount is not a number");
            }
            return;
        }

        // Routing matches login: the own pay dialog for a non-empty channel other than "3", the
        // channel pay otherwise.
        if (isLoggedIn && !isPaying) {
            if (!TextUtils.isEmpty(FusionUtil.getInstance().channelNum) && !FusionUtil.getInstance().channelNum.equals("3")) {
                showPayDialog(activity, paymentInfo, isVest);
            } else {
                FusionUtil.getInstance().fusionPayAction(activity, paymentInfo);
            }
        } else {
            // When a payment is running, the in-progress message is shown even if the user is also
            // logged out.
            if (isPaying)
                ToastUtil.show(ResourceUtil.getString(ResourceUtil.getId("wy_paying_please_retry", "string")));
            else
                ToastUtil.show(ResourceUtil.getString(ResourceUtil.getId("wy_please_login_first", "string")));
        }
    }

    static void showPayDialog(Activity activity, PaymentInfo paymentInfo, boolean isVest) {
        // Any open dialog is dismissed first; dismissPay shows the float ball, which is hidden
        // again below.
        if (payDialog != null) {
            dismissPay();
            payDialog = null;
        }
        payDialog = PayDialogFrame.getInstance();
        payDialog.show(activity, paymentInfo, CommonManager.gameCode, isVest);
        InitUtil.isShowFloatBall = false;
        hideFloatBall();
    }

    /**
     * 延迟重新展示支付view
     */
    public static void reopenPayDialog(final Activity activity, final boolean isVest) {
        if (isPaying && !TextUtils.isEmpty(gameCode)) {
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one. After 700 ms the dialog reopens with null PaymentInfo and relies on
            // gameCode, which the guard has checked.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPayDialog(activity, null, isVest);
                }
            }, 700L);
        }
    }

    /**
     * 隐藏订单支付view
     */
    public static void dismissPay() {
        // The float ball is restored even when no dialog was open.
        if (payDialog != null) {
            payDialog.dismiss();
            payDialog = null;
        }
        InitUtil.isShowFloatBall = true;
        showFloatBall();
    }

    public static void showPopupDialog(Activity activity, int width, int height, String imgUrl,
                                       final boolean isShade, final boolean shadeAlpha, final boolean isClose, String jumpUrl, String gameId, IResult<String> callback) {
        // Each call builds a new dialog with close_docker fixed to false; the float ball stays
        // hidden until dismissPopupDialog.
        popupDialog = new PopupDialogFrame();
        popupDialog.showPopupDialog(activity, width, height, imgUrl, isShade, shadeAlpha, isClose, jumpUrl, false, gameId, callback);

        InitUtil.isShowFloatBall = false;
        hideFloatBall();
    }

    public static void dismissPopupDialog() {
        if (popupDialog != null) {
            popupDialog.onRemove();
            popupDialog = null;
        }
        InitUtil.isShowFloatBall = true;
        showFloatBall();
    }

    /**
     * 展示广告
     */
    public static void showAds(Activity activity, String adId, String extra) {
        // When not logged in, no ad is shown, and the ads listener (if set) gets the please-login
        // message.
        if (isLoggedIn) {
            FusionUtil.getInstance().fusionShowAds(activity, adId, extra);
        } else if (WyGame.sShowAdsListener != null) {
            WyGame.sShowAdsListener.onFail(ResourceUtil.getString(ResourceUtil.getId("wy_please_login_first", "string")));
        }
    }


    /**
     * 获取IWXAPI
     *
     * @return
     */
    public static IWXAPI createWxApi() {
        // Uses AppState.wxAppId, else the id saved under "wxAppId" in preferences, which is then
        // cached in AppState. Returns null when neither exists, so callers must check.
        IWXAPI iwxapi = null;
        if (!TextUtils.isEmpty(AppState.wxAppId)) {
            iwxapi = WXAPIFactory.createWXAPI(ResourceUtil.getContext(), AppState.wxAppId, false);
            iwxapi.registerApp(AppState.wxAppId);
        } else if (!TextUtils.isEmpty(PreferenceUtil.getInstance().getString("wxAppId"))) {
            AppState.wxAppId = PreferenceUtil.getInstance().getString("wxAppId");
            iwxapi = WXAPIFactory.createWXAPI(ResourceUtil.getContext(), AppState.wxAppId, false);
            iwxapi.registerApp(AppState.wxAppId);
        }
        return iwxapi;
    }

    /**
     * 提交角色信息
     *
     * @param roleInfo
     */
    protected static void commitRoleInfo(final RoleInfo roleInfo) {
        // Missing or "0" values for server, level, uid or role id, or a missing name, are only
        // logged; the report still goes out.
        if (TextUtils.isEmpty(roleInfo.getGameServerId()) || TextUtils.isEmpty(roleInfo.getRoleLev()) || TextUtils.isEmpty(roleInfo.getRoleName())
                || TextUtils.isEmpty(roleInfo.getUid()) || TextUtils.isEmpty(roleInfo.getRoleId())
                || roleInfo.getGameServerId().equals("0")
                || roleInfo.getRoleLev().equals("0")
                || roleInfo.getUid().equals("0")
                || roleInfo.getRoleId().equals("0")) {
            LogUtil2.debug("角色上报接口参数异常");
        }
        if (roleInfo.getIsCreateRole() != null) {
            if (roleInfo.getIsCreateRole().equals("1")) {
                LogUtil2.debug("创角");
            }
        }
        // The request is made only when logged in; getBody, from WyObserver, reads the response.
        if (isLoggedIn) {
            RetrofitUtils.getInstance().sendRoleInfo(
                    RequestBodyBuilder.getInstance().build(roleInfo), new WyObserver<ResponseBody>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ResponseBody body) {
                            super.onNext(body);
                            try {
                                ResultSendRoleInfoBody result = getBody(ResultSendRoleInfoBody.class);
                                // On status "ok" the role goes to the channel whenever channelNum
                                // is non-empty, "3" included, unlike the login and pay routing.
                                if (result != null && result.getStatus().equals("ok")) {
                                    if (!TextUtils.isEmpty(FusionUtil.getInstance().channelNum)) {
                                        FusionUtil.getInstance().fusionSendRoleInfo(roleInfo);
                                    }
                                    // In the test env a summary such as "name:Hero; id:42; Lev:10"
                                    // is kept in AppState.roleInfoText.
                                    if (AppState.env.equals("test")) {
                                        AppState.roleInfoText = "name:" + roleInfo.getRoleName() + "; id:" + roleInfo.getRoleId() + "; Lev:" + roleInfo.getRoleLev();
                                    }
                                }
                            } catch (Exception e) {
                                // Parse or forwarding errors are printed and not rethrown, so the
                                // observer is not ended by them.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                        }
                    });
        } else {
            ToastUtil.show(ResourceUtil.getString(ResourceUtil.getId("wy_please_login_first", "string")));
        }
    }

    /**
     * 上报事件
     *
     * @param eventName
     * @param eventTime
     * @param ext1
     * @param ext2
     * @param ext3
     */
    protected static void reportEvent(String eventName, String eventTime, String ext1, String ext2, String ext3) {
        // Events raised before login are dropped without notice.
        if (isLoggedIn) {
            ReportUtil.reportEvent(eventName, eventTime, ext1, ext2, ext3);
        }
    }

    /**
     * 处理弹框链接
     *
     * @param url
     */
    public static void handlePopupUrl(String url) {
        // Reads popup settings from the URL's query. For example, action=close removes the popup
        // but keeps the view for reuse.
        Uri uri = Uri.parse(url);
        String img_url = UriUtil.getQueryParameter(uri, "url");
        String action = UriUtil.getQueryParameter(uri, "action");
        String jumpUrl = UriUtil.getQueryParameter(uri, "landscape");
        // is_alpha and close_button count as on only when exactly "1".
        boolean isShade = UriUtil.getQueryParameter(uri, "is_alpha").equals("1");
        boolean isClose = UriUtil.getQueryParameter(uri, "close_button").equals("1");
        if (action.equals("close")) {
            CommonManager.removePopup(false);
        } else {
            // Sizes are dp converted to px, and a missing size stays 0. A non-numeric value throws
            // and is logged, and whatever was not yet parsed stays 0: width=300&height=abc keeps
            // the px for 300 and leaves height 0.
            int width = 0, height = 0;
            try {
                if (!TextUtils.isEmpty(UriUtil.getQueryParameter(uri, "width"))) {
                    width = ReportUtil.dp2px(Integer.parseInt(UriUtil.getQueryParameter(uri, "width")));
                }
                if (!TextUtils.isEmpty(UriUtil.getQueryParameter(uri, "height"))) {
                    height = ReportUtil.dp2px(Integer.parseInt(UriUtil.getQueryParameter(uri, "height")));
                }
            } catch (Exception e) {
                LogUtil2.error("popup宽度异常，重置为0");
            }
            // shade_close and close_docker default to false when absent.
            boolean isShadeClose = false, close_docker = false;
            if (!TextUtils.isEmpty(UriUtil.getQueryParameter(uri, "shade_close"))) {
                isShadeClose = UriUtil.getQueryParameter(uri, "shade_close").equals("1");
            }
            if (!TextUtils.isEmpty(UriUtil.getQueryParameter(uri, "close_docker"))) {
                close_docker = UriUtil.getQueryParameter(uri, "close_docker").equals("1");
            }
            if (!TextUtils.isEmpty(img_url)) {
                // shade_close is passed as showPopup's isShade and is_alpha as its shadeAlpha; the
                // image URL goes through ResourceUtil.formatUrl first.
                CommonManager.showPopup(width, height, ResourceUtil.formatUrl(img_url), isShadeClose, isShade, isClose, jumpUrl, close_docker);
            }
        }
    }

    protected static void exitGame(Activity activity) {
        // When QuickSDK reports that it shows its own exit dialog, exit goes to the channel;
        // otherwise the SDK's confirm dialog appears.
        if (QuickSDK.getInstance().isShowExitDialog()) {
            FusionUtil.getInstance().exitGame(activity);
        } else {
            new CommonDialog(activity, true, ResourceUtil.getId("wy_my_dialog", "style"), ResourceUtil.getString(ResourceUtil.getId("wy_are_you_sure_quit_game", "string")), new CommonDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean isConfirm) {
                    // Exit runs only on confirm and only with an exit listener registered;
                    // otherwise the dialog just closes.
                    if (isConfirm) {
                        ReportUtil.record("", String.valueOf(System.currentTimeMillis()));
                        if (WyGame.sOnExitListener != null) {
                            WyGame.sOnExitListener.onExit();
                            // The game is told first, then the float ball, MQTT link and
                            // activities are torn down; killProcess comes last because nothing
                            // after it runs.
                            removeFloatBall();
                            WyMqttService.getInstance().disconnect();
                            WyActivityManager.getInstance().appExit(ResourceUtil.getContext());
                            Process.killProcess(Process.myPid());
                        }
                    }
                    dialog.dismiss();
                }
            })
                    .setPositiveButton(ResourceUtil.getString(ResourceUtil.getId("wy_game_confirm", "string")))
                    .setNegativeButton(ResourceUtil.getString(ResourceUtil.getId("wy_game_cancel", "string")))
                    .setTitle(ResourceUtil.getString(ResourceUtil.getId("wy_warm_prompt", "string"))).show();
        }
    }

    protected static void fusionLogin(String src, String appId, String uid, String token, String channel) {
        Api.getInstance().fusionLogin(src, appId, uid, token, channel);
    }

    protected static void fusionPay(PaymentInfo paymentInfo) {
        Api.getInstance().fusionPay(paymentInfo);
    }

    public static void handleLoginResult(boolean isSuccess, AccountInfo loginInfo, String error) {
        // For every result the login dialog closes and the float ball is restored.
        if (loginDialog != null) {
            loginDialog.dismiss();
            loginDialog = null;
        }
        InitUtil.isShowFloatBall = true;
        showFloatBall();

        // The game is told only when dialogAlive is set, the login is not a retry and a login is
        // pending; a failure with an empty error is not reported. When this does not hold, the
        // result is skipped and dialogAlive is set for the next one.
        if (LoginViewDialogFrame.dialogAlive && !CommonManager.loginRetry) {
            if (LoginViewDialogFrame.loginPending) {
                if (isSuccess) {
                    notifyLoginSuccess(loginInfo);
                } else {
                    if (!TextUtils.isEmpty(error)) {
                        if (CommonManager.loginCallBack != null)
                            CommonManager.loginCallBack.onFail(error);
                    }
                }
            }
        } else {
            LoginViewDialogFrame.dialogAlive = true;
        }
        // Cleared on every path so showLoginDialog can open a dialog again.
        LoginViewDialogFrame.loginPending = false;
    }

    private static void notifyLoginSuccess(AccountInfo loginInfo) {
        // Only uid and token reach the game; a null account is dropped.
        if (CommonManager.loginCallBack != null && loginInfo != null) {
            LoginInfo info = new LoginInfo(loginInfo.getUid(), loginInfo.getToken());
            CommonManager.loginCallBack.onSuccess(info);
        }
    }

    public static ICallBack<String> initCallBack = new ICallBack<String>() {
        @Override
        public void onSuccess(String s) {
            // State 2 lets login proceed directly; a later init is still accepted, since init only
            // rejects state 1.
            CommonManager.initState = 2;
            if (WyGame.sIResultInit != null)
                WyGame.sIResultInit.onSuccess(s);
            if (isTestEnv) {
                new AlertDialog.Builder(currentActivity).setTitle(ResourceUtil.getString(ResourceUtil.getId("wy_env_test", "string")))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();
            }

            if (AppState.fastLoginEnabled && !TextUtils.isEmpty(AppState.fastLoginKey)) {
                retryInit();
            }
            // A login queued during init is replayed. loginPending is cleared first because
            // showLoginDialog treats a set flag as a login already running and would only show a
            // toast.
            if (LoginViewDialogFrame.loginPending) {
                LoginViewDialogFrame.loginPending = false;
                if (currentActivity != null) {
                    login(currentActivity, loginRetry);
                }
            }

            LogUtil2.debug("初始化成功");
        }

        @Override
        public void onFail(String info) {
            // Back to 0 so the next init or login starts initialization again.
            CommonManager.initState = 0;
            ToastUtil.showLong(info);
            LogUtil2.debug(info);
            if (WyGame.sIResultInit != null)
                WyGame.sIResultInit.onFail(info);
            if (isTestEnv) {
                new AlertDialog.Builder(currentActivity).setTitle(ResourceUtil.getString(ResourceUtil.getId("wy_env_test", "string")))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();
            }
        }
    };

    public static ICallBack<LoginInfo> loginCallBack = new ICallBack<LoginInfo>() {
        @Override
        public void onSuccess(final LoginInfo loginInfo) {
            // Marks the session active; the float ball is created only on the own channel.
            AppState.uid = loginInfo.getUid();
            isLoggedIn = true;
            if (!TextUtils.isEmpty(FusionUtil.getInstance().channelNum) && !FusionUtil.getInstance().channelNum.equals("3"))
                createFloatBall();

            FusionUtil.getInstance().fusionLogin();

            // The MQTT subscription uses the new uid and token and runs only when mqttEnabled.
            if (AppState.mqttEnabled)
                WyMqttService.subscribe(loginInfo.getUid(), loginInfo.getToken());
            if (WyGame.sIResultLoginInfo != null)
                WyGame.sIResultLoginInfo.onSuccess(loginInfo);

            // Counts successful logins for the life of the process.
            WyGame.sLoginSuccessTimes++;
            Log.i("WkGameTimes", "登录成功次数: " + WyGame.sLoginSuccessTimes);

            if (currentActivity != null) {
                // 启动测试
                if (AppState.env.equals("test"))
                    CommonManager.showTestView();
            }
        }

        @Override
        public void onFail(String info) {
            // A failed login leaves isLoggedIn false, so pay, ads, role reports and events stay
            // blocked.
            CommonManager.isLoggedIn = false;
            LogUtil2.debug(info);
            if (WyGame.sIResultLoginInfo != null) {
                WyGame.sIResultLoginInfo.onFail(info);
            }
        }
    };

    public static ICallBack<String> payCallBack = new ICallBack<String>() {
        @Override
        public void onSuccess(String info) {
            // isCoinPay picks the coin-pay or normal pay listener; if that listener is null the
            // result is dropped.
            if (isCoinPay) {
                if (WyGame.sIResultCoinPay != null) {
                    WyGame.sIResultCoinPay.onSuccess(info);
                }
            } else {
                if (WyGame.sIResultPay != null) {
                    WyGame.sIResultPay.onSuccess(info);
                }
            }
        }

        @Override
        public void onFail(String info) {
            if (isCoinPay) {
                if (WyGame.sIResultCoinPay != null) {
                    WyGame.sIResultCoinPay.onFail(info);
                }
            } else {
                if (WyGame.sIResultPay != null) {
                    WyGame.sIResultPay.onFail(info);
                }
            }
        }
    };
}
