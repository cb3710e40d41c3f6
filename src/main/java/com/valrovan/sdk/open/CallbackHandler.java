/*
 * Holds one process-wide login listener in a static field and relays login success, login failure
 * and logout to it. The other listener interfaces are only declared here and are passed straight
 * to the calls that take them. A notification sent before any listener is set, or after it is set
 * to null, is dropped silently.
 */
package com.valrovan.sdk.open;

import com.valrovan.sdk.vo.PayResult;

/**
 * The game's listeners, and the calls that tell the game's login listener.
 */
public class CallbackHandler {
    private static OnLoginListener sLoginListener;

    public interface OnInitListener {
        void onSuccess();

        void onFailure(int code, String msg);
    }

    public interface OnLoginListener {
        /**
         * The fusion account: its uid and token.
         */
        void onLoginSuccess(String uid, String token);

        void onLoginFailure(int code, String msg);

        void onLogoutSuccess();
    }

    public interface OnExitListener {
        void onGameExit();
    }

    public interface OnChargeListener {
        void onSuccess(PayResult payResult);

        void onFailure(int code, String msg);
    }

    /**
     * Replaces any earlier listener, so only the latest one hears later events.
     */
    public static void setOnLoginListener(OnLoginListener listener) {
        sLoginListener = listener;
    }

    public static void onLoginSuccess(String uid, String token) {
        if (sLoginListener != null) {
            sLoginListener.onLoginSuccess(uid, token);
        }
    }

    public static void onLoginFailure(int code, String msg) {
        if (sLoginListener != null) {
            sLoginListener.onLoginFailure(code, msg);
        }
    }

    public static void onLogoutSuccess() {
        if (sLoginListener != null) {
            sLoginListener.onLogoutSuccess();
        }
    }
}
