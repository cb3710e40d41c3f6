package com.lorlenix.wygamesdk.utils;

import io.reactivex.disposables.Disposable;

import com.lorlenix.wygamesdk.result.WyObserver;

import okhttp3.ResponseBody;

public class ReportUtil {
    /**
     * Posts a game event to the server.
     */
    public static void reportEvent(String eventName, String eventTime, String ext1, String ext2, String ext3) {
        RetrofitUtils.getInstance().reportEvent(
                RequestBodyBuilder.getInstance().createEventBody(eventName, eventTime, ext1, ext2, ext3),
                new WyObserver<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                });
    }

    /**
     * Keeps a value (such as the exit time) in preferences under "record" plus the key.
     */
    public static void record(String key, String value) {
        PreferenceUtil.getInstance().putString("record" + key, value);
    }

    public static int dp2px(int dp) {
        return (int) (dp * ResourceUtil.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
