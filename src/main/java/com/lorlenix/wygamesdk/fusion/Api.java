/*
 * Sends the fusion login and order-creation requests to the game server and turns each reply into
 * a call on the static result listeners held by WyGame. fusionLogin wraps the channel user's uid,
 * token and channel in a nested OAuth request and posts it through RetrofitUtils. On an "ok" reply
 * that carries a user, it stores the token in AppState and the user in UserStore, passes the reply
 * to WyMqttService, reports a LoginInfo and, for a newly created account, asks FusionUtil to
 * register it. fusionPay posts an order body built from PaymentInfo and reports either the server
 * order id or a failure message.
 */
package com.lorlenix.wygamesdk.fusion;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.config.AppState;
import com.lorlenix.wygamesdk.store.UserStore;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth.ReqLoginOauth;
import com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth.ReqLoginOauthApp;
import com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth.ReqLoginOauthUser;
import com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth.ReqLoginOauthUserExtend;
import com.lorlenix.wygamesdk.bean.result.ResultCreateOrder.ResultCreateOrderBody;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.subscribe.WyMqttService;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.LogUtil2;
import com.lorlenix.wygamesdk.utils.RequestBodyBuilder;
import com.lorlenix.wygamesdk.utils.ResourceUtil;

import okhttp3.ResponseBody;

/**
 * API请求
 */
public class Api {

    /**
     * Declared volatile so that the double-checked lock in getInstance hands other threads a fully
     * constructed instance.
     */
    private volatile static Api sInstance;

    /**
     * Creates the shared instance lazily. The outer null check skips the lock on later calls, and
     * the inner check inside the lock stops two threads that both saw null from creating two
     * objects.
     */
    public static Api getInstance() {
        if (sInstance == null) {
            synchronized (Api.class) {
                if (sInstance == null) {
                    sInstance = new Api();
                }
            }
        }
        return sInstance;
    }

    /**
     * 融合登录接口
     *
     * @param src 渠道
     */
    public void fusionLogin(final String src, final String appId, final String uid,
                            final String oauthToken, final String thirdChannel) {
        // ReqLoginOauth nests the app, user and extend objects together with src. The extend
        // fields are all sent as empty strings.
        ReqLoginOauthApp reqLoginOauthApp = new ReqLoginOauthApp(appId);
        ReqLoginOauthUserExtend reqLoginOauthUserExtend = new ReqLoginOauthUserExtend("", "", "", "");
        ReqLoginOauthUser reqLoginOauthUser = new ReqLoginOauthUser(uid, oauthToken, thirdChannel, reqLoginOauthUserExtend);
        ReqLoginOauth reqLoginOauth = new ReqLoginOauth(reqLoginOauthApp, reqLoginOauthUser, src);
        // Every other field of the login body is empty or "0", so only the OAuth part carries the
        // channel credentials. The trailing "0" argument goes to RetrofitUtils.login as it stands.
        RetrofitUtils.getInstance().login(
                RequestBodyBuilder.getInstance().createLoginBody("",
                        "", "", "",
                        "0", "", "",
                        "", "", reqLoginOauth),
                "0",
                new WyObserver<ResponseBody>() {

                    // The Disposable is not kept, so this request cannot be cancelled from here.
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A transport failure is reported as the localized wy_login_fail text, and
                        // only if a fusion login listener is set.
                        super.onError(e);
                        e.printStackTrace();
                        if (WyGame.sIResultFusionSdkLogin != null) {
                            WyGame.sIResultFusionSdkLogin.onFail(ResourceUtil.getString(ResourceUtil.getId("wy_login_fail", "string")));
                        }
                    }

                    @Override
                    public void onNext(@NonNull ResponseBody responseBody) {
                        super.onNext(responseBody);
                        try {
                            // The response is read as ResultLoginBody. A null body, a status other
                            // than "ok", a missing user or any exception each end in onFail rather
                            // than onSuccess.
                            ResultLoginBody resultLoginBody = getBody(ResultLoginBody.class);
                            if (resultLoginBody != null) {
                                if (resultLoginBody.getStatus().equals("ok")) {
                                    if (resultLoginBody.getUser() != null) {
                                        LoginInfo loginInfo = new LoginInfo(
                                                resultLoginBody.getUser().getId(),
                                                resultLoginBody.getUser().getToken());
                                        // The token is written to AppState before the listener
                                        // fires, so code that reacts to onSuccess already sees it.
                                        AppState.token = resultLoginBody.getUser().getToken();
                                        // The user is saved with the wy_login_type_visitor text as
                                        // its login type and an empty final field.
                                        UserStore.saveUser(resultLoginBody.getUser().getId(),
                                                resultLoginBody.getUser().getName(),
                                                resultLoginBody.getUser().getPassword(),
                                                resultLoginBody.getUser().getToken(),
                                                ResourceUtil.getString(ResourceUtil.getId("wy_login_type_visitor", "string")), "");
                                        WyMqttService.isSub(resultLoginBody);
                                        if (WyGame.sIResultFusionSdkLogin != null) {
                                            WyGame.sIResultFusionSdkLogin.onSuccess(loginInfo);
                                        }
                                        // A created value of "1" calls FusionUtil.fusionRegister
                                        // with this request's src and the new user id. This
                                        // happens after onSuccess has already been delivered.
                                        if (resultLoginBody.getUser().getCreated().equals("1")) {
                                            FusionUtil.getInstance().fusionRegister(src,
                                                    resultLoginBody.getUser().getId());
                                        }
                                    } else {
                                        if (WyGame.sIResultFusionSdkLogin != null) {
                                            WyGame.sIResultFusionSdkLogin.onFail(ResourceUtil.getString(ResourceUtil.getId("wy_login_fail", "string")));
                                        }
                                    }
                                } else {
                                    if (WyGame.sIResultFusionSdkLogin != null) {
                                        // The server's errmsg is passed to the caller unchanged
                                        // and is also logged.
                                        WyGame.sIResultFusionSdkLogin.onFail(resultLoginBody.getErrmsg());
                                    }
                                    LogUtil2.debug(resultLoginBody.getErrmsg());
                                }
                            } else {
                                if (WyGame.sIResultFusionSdkLogin != null) {
                                    WyGame.sIResultFusionSdkLogin.onFail(ResourceUtil.getString(ResourceUtil.getId("wy_login_fail", "string")));
                                }
                            }
                        } catch (Exception e) {
                            // Any exception from the steps above lands here and is reported as
                            // wy_login_fail. That includes an exception thrown inside a listener's
                            // onSuccess, so a listener can receive onSuccess and then onFail.
                            e.printStackTrace();
                            if (WyGame.sIResultFusionSdkLogin != null) {
                                WyGame.sIResultFusionSdkLogin.onFail(ResourceUtil.getString(ResourceUtil.getId("wy_login_fail", "string")));
                            }
                        }
                    }
                });
    }


    /**
     * 融合支付接口
     *
     * @param paymentInfo 订单参数
     */
    public void fusionPay(final PaymentInfo paymentInfo) {
        // The whole order body is built by RequestBodyBuilder from paymentInfo. The reply is
        // reported to WyGame.sIResultFusionPay.
        RetrofitUtils.getInstance().createOrder(RequestBodyBuilder.getInstance().
                createOrderBody(paymentInfo), new WyObserver<ResponseBody>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                // A transport failure is reported as the localized wy_pay_fail text.
                WyGame.sIResultFusionPay.onFail(ResourceUtil.getString(ResourceUtil.getId("wy_pay_fail", "string")));
            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    // Success needs status "ok", an order object and a non-null order id. The
                    // server's order id is the value onSuccess receives.
                    ResultCreateOrderBody resultCreateOrderBody = getBody(ResultCreateOrderBody.class);
                    if (resultCreateOrderBody != null) {
                        if (resultCreateOrderBody.getStatus().equals("ok")) {
                            if (resultCreateOrderBody.getOrder() != null) {
                                if (resultCreateOrderBody.getOrder().getId() != null) {
                                    String orderId = resultCreateOrderBody.getOrder().getId();
                                    WyGame.sIResultFusionPay.onSuccess(orderId);
                                } else {
                                    WyGame.sIResultFusionPay.onFail(ResourceUtil.getString(ResourceUtil.getId("wy_pay_fail", "string")));
                                }
                            } else {
                                WyGame.sIResultFusionPay.onFail(ResourceUtil.getString(ResourceUtil.getId("wy_pay_fail", "string")));
                            }
                        } else {
                            // For a status other than "ok", the server's errmsg is logged and
                            // passed to onFail unchanged.
                            LogUtil2.debug(resultCreateOrderBody.getErrmsg());
                            WyGame.sIResultFusionPay.onFail(resultCreateOrderBody.getErrmsg());
                        }
                    } else {
                        WyGame.sIResultFusionPay.onFail(ResourceUtil.getString(ResourceUtil.getId("wy_pay_fail", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure while reading the reply is reported as the generic wy_pay_fail
                    // text.
                    WyGame.sIResultFusionPay.onFail(ResourceUtil.getString(ResourceUtil.getId("wy_pay_fail", "string")));
                }
            }
        });
    }


}
