/*
 * Provides two helpers: a check that the configuration values a numbered feature needs are
 * present, and an order-status poll against the server. checkOrderStateForChannel posts a check
 * request. While the server reports the order unpaid, it schedules itself again one second later
 * and counts that order's attempts in checkTotal. A paid order is handed to
 * FusionUtil.fusionPayAction(String).
 */
package com.lorlenix.wygamesdk.fusion;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.config.AppState;
import com.lorlenix.wygamesdk.bean.result.ResultCheckOrder.ResultCheckOrderBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.LogUtil2;
import com.lorlenix.wygamesdk.utils.RequestBodyBuilder;

import okhttp3.ResponseBody;

/**
 * 其他公用静态参数类
 */
public class OtherUtils {

    /**
     * Declared volatile so that getInstance's double-checked lock publishes a fully constructed
     * instance.
     */
    private volatile static OtherUtils sInstance;

    public static OtherUtils getInstance() {
        if (sInstance == null) {
            synchronized (OtherUtils.class) {
                if (sInstance == null) {
                    sInstance = new OtherUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * Counts each order's consecutive unpaid replies across polling rounds. An order is kept here
     * only while its next round is scheduled, so each reply takes it out and a retry puts it back.
     */
    private final Map<String, Integer> checkTotal = new HashMap<>();

    /**
     * Maps a feature code "1" to "6" to the settings it needs. The result is false when a required
     * value is empty or, for codes "1" and "2", equal to "0". Any other code, such as "7", gives
     * false, and a null code throws NullPointerException from the string switch.
     */
    public boolean checkFunsionParameter(String function) {
        boolean isHave = true;
        switch (function) {
            case "1"://facebook
                if (TextUtils.isEmpty(AppState.faceBookAppId) || AppState.faceBookAppId.equals("0") || TextUtils.isEmpty(AppState.faceBookClientToken) || AppState.faceBookClientToken.equals("0")) {
                    isHave = false;
                }
                break;
            case "2"://google
                if (TextUtils.isEmpty(AppState.googleLoginWebClientId) || AppState.googleLoginWebClientId.equals("0") || TextUtils.isEmpty(AppState.googleTag) || AppState.googleTag.equals("0")) {
                    isHave = false;
                }
                break;
            case "3"://融合
                // Fusion counts as configured when FusionUtil.appId is non-empty; appKey is not
                // checked.
                if (TextUtils.isEmpty(FusionUtil.getInstance().appId)) {
                    isHave = false;
                }
                break;
            case "4"://谷歌广告id
                if (TextUtils.isEmpty(AppState.adConfigGoogleAdId)) {
                    isHave = false;
                }
                break;
            case "5"://AppsFlyer注册id
                if (TextUtils.isEmpty(AppState.adConfigRegisterId)) {
                    isHave = false;
                }
                break;
            case "6"://AppsFlyer支付id
                if (TextUtils.isEmpty(AppState.adConfigRechargeId)) {
                    isHave = false;
                }
                break;
            default:
                isHave = false;
                break;
        }
        return isHave;
    }

    /**
     * 检查订单状态，未支付时每秒重查，最多三次
     *
     * @param order 订单号
     */
    public void checkOrderStateForChannel(final String order) {
        // Posts the order id in a check-order request. Each call issues one request, and later
        // rounds come only from the delayed retry below.
        RetrofitUtils.getInstance().checkOrderState(
                RequestBodyBuilder.getInstance().createCheckOrderBody(order), new WyObserver<ResponseBody>() {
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
                        checkTotal.remove(order);
                        // A transport error ends polling, and no retry is scheduled.
                        Log.e("DDDD", "订单查询错误，请检查");
                    }

                    @Override
                    public void onNext(@NonNull ResponseBody responseBody) {
                        super.onNext(responseBody);
                        Integer total = checkTotal.remove(order);
                        try {
                            ResultCheckOrderBody resultCheckOrderBody = getBody(ResultCheckOrderBody.class);
                            if (resultCheckOrderBody != null) {
                                LogUtil2.debug(resultCheckOrderBody.getStatus());
                                if (resultCheckOrderBody.getStatus().equals("ok")) {
                                    String orderId = resultCheckOrderBody.getOrder().getId();
                                    String payStatus = resultCheckOrderBody.getOrder().getPay_status();
                                    // A pay_status of "1" hands the order on, while "0" may
                                    // retry. Any other value stops polling.
                                    if (payStatus.equals("1")) {
                                        FusionUtil.getInstance().fusionPayAction(orderId);
                                    } else if (payStatus.equals("0")) {
                                        // Traced from none: the first unpaid reply makes the
                                        // order's count 1 and schedules a retry, and the second
                                        // makes it 2 and retries again. The third makes it 3,
                                        // which meets the limit, so polling stops after three
                                        // requests in all.
                                        total = total == null ? 1 : total + 1;
                                        if (total < 3) {
                                            checkTotal.put(order, total);
                                            // The no-argument Handler binds to the current
                                            // thread's Looper and throws if that thread has none,
                                            // so onNext has to run on a Looper thread such as the
                                            // main one.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    checkOrderStateForChannel(order);
                                                }
                                            }, 1000);

                                        }
                                    }
                                } else {
                                    // A status other than "ok" is only logged, and polling stops.
                                    LogUtil2.debug(resultCheckOrderBody.getErrmsg());
                                }
                            }
                        } catch (Exception e) {
                            // A failure while reading the reply, such as a missing order object,
                            // is only printed, and no retry follows.
                            e.printStackTrace();
                        }


                    }
                });
    }
}
