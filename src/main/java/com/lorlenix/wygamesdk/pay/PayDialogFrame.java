/*
 * Handles the SDK's own payment in two modes, chosen by whether show() gets a PaymentInfo. With
 * one, it sends a create-order request, shows a dialog with the subject and amount, and on the pay
 * button builds a WeChat PayReq from the order's "wx" block. It then records the server order id
 * in CommonManager as the payment in progress and sends the request. With null, it checks the
 * state of the order named by gameCode, and finish() clears the paying state, closes the pay UI
 * and reports the result. Every outcome, including a failure at any step, goes to
 * CommonManager.payCallBack.
 */
package com.lorlenix.wygamesdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.result.ResultCheckOrder.ResultCheckOrderBody;
import com.lorlenix.wygamesdk.common.CommonManager;
import com.lorlenix.wygamesdk.config.AppState;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.RequestBodyBuilder;
import com.lorlenix.wygamesdk.utils.ResourceUtil;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;

/**
 * The SDK's own pay dialog. With a PaymentInfo it creates the order and offers WeChat pay; with
 * none (reopenPayDialog) it checks the order in progress and reports its state.
 */
public class PayDialogFrame {
    private static PayDialogFrame sInstance;
    /**
     * Holds the latest order dialog only; each showOrder replaces it.
     */
    private Dialog dialog;

    public static synchronized PayDialogFrame getInstance() {
        if (sInstance == null) {
            sInstance = new PayDialogFrame();
        }
        return sInstance;
    }

    /**
     * Looked up on every call rather than cached, so it follows ResourceUtil's current context.
     */
    private static String payFail() {
        return ResourceUtil.getString(ResourceUtil.getId("wy_pay_fail", "string"));
    }

    public void show(final Activity activity, final PaymentInfo paymentInfo, String gameCode, boolean isVest) {
        // A null PaymentInfo selects the check path, and gameCode is then the id of the order to
        // check.
        if (paymentInfo == null) {
            checkOrder(gameCode);
            return;
        }
        RetrofitUtils.getInstance().createOrder(RequestBodyBuilder.getInstance().createOrderBody(paymentInfo), new WyObserver<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody body) {
                super.onNext(body);
                JsonObject reply = getBody(JsonObject.class);
                // The dialog opens only for "ok", and the reply's "order" object is passed on
                // whole.
                if (reply != null && "ok".equals(reply.get("status").getAsString())) {
                    showOrder(activity, paymentInfo, reply.getAsJsonObject("order"));
                } else {
                    // A reply that could not be parsed gets the localized text; otherwise the
                    // server's errmsg is reported.
                    CommonManager.payCallBack.onFail(reply == null ? payFail() : reply.get("errmsg").getAsString());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                CommonManager.payCallBack.onFail(payFail());
            }
        });
    }

    private void showOrder(Activity activity, PaymentInfo paymentInfo, final JsonObject order) {
        // A new dialog is built for each order. Unlike the login dialog, it keeps Dialog's default
        // of being cancelable.
        dialog = new Dialog(activity, ResourceUtil.getId("wy_my_dialog", "style"));
        dialog.setContentView(ResourceUtil.getId("wy_pay_dialog", "layout"));
        ((TextView) dialog.findViewById(ResourceUtil.getId("wy_pay_subject", "id"))).setText(paymentInfo.getSubject());
        ((TextView) dialog.findViewById(ResourceUtil.getId("wy_pay_amount", "id"))).setText(paymentInfo.getOrderAmount());
        dialog.findViewById(ResourceUtil.getId("wy_pay_button", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All checks run at click time. A missing API, WeChat not being installed or a
                // missing "wx" block each close the pay UI and report failure without sending
                // anything.
                IWXAPI api = CommonManager.createWxApi();
                JsonObject wx = order.getAsJsonObject("wx");
                if (api == null || !api.isWXAppInstalled() || wx == null) {
                    CommonManager.dismissPay();
                    CommonManager.payCallBack.onFail(payFail());
                    return;
                }
                PayReq req = new PayReq();
                // appId comes from AppState, where init stored wx_app_id, not from the order
                // reply. The remaining fields come from the order's "wx" block.
                req.appId = AppState.wxAppId;
                req.partnerId = wx.get("partner_id").getAsString();
                req.prepayId = wx.get("prepay_id").getAsString();
                req.nonceStr = wx.get("nonce_str").getAsString();
                req.timeStamp = wx.get("timestamp").getAsString();
                // A fixed value, unlike the other fields, which all come from the server.
                req.packageValue = "Sign=WXPay";
                req.sign = wx.get("sign").getAsString();
                // Set before sendReq so the paying state and the server order id are already
                // recorded when control comes back. gameCode takes the same kind of id that
                // checkOrder later sends.
                CommonManager.isPaying = true;
                CommonManager.gameCode = order.get("id").getAsString();
                api.sendReq(req);
            }
        });
        dialog.show();
    }

    private void checkOrder(final String orderId) {
        RetrofitUtils.getInstance().checkOrderState(RequestBodyBuilder.getInstance().createCheckOrderBody(orderId), new WyObserver<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody body) {
                super.onNext(body);
                ResultCheckOrderBody result = getBody(ResultCheckOrderBody.class);
                // Paid only when the reply parses, its status is "ok" and pay_status is "1"; for
                // example, pay_status "0" reports failure.
                finish(result != null && "ok".equals(result.getStatus()) && "1".equals(result.getOrder().getPay_status()), orderId);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A network error during the check counts as unpaid.
                finish(false, orderId);
            }
        });
    }

    private void finish(boolean paid, String orderId) {
        // The paying state is cleared before the callback runs, so the listener sees no payment in
        // progress.
        CommonManager.isPaying = false;
        CommonManager.gameCode = "";
        CommonManager.dismissPay();
        if (paid) {
            // Success returns the order id exactly as it was passed to checkOrder.
            CommonManager.payCallBack.onSuccess(orderId);
        } else {
            CommonManager.payCallBack.onFail(payFail());
        }
    }

    public void dismiss() {
        // dialog is null until the first order is shown, and then this call does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
