package com.lorlenix.wygamesdk.result;

import com.lorlenix.wygamesdk.utils.LogUtil2;
import com.lorlenix.wygamesdk.utils.ResponseUtil;

import io.reactivex.Observer;
import okhttp3.ResponseBody;

/**
 * Observer of a server reply: onNext keeps the body so that getBody can read it as a bean.
 */
public abstract class WyObserver<T> implements Observer<T> {
    private T body;

    @Override
    public void onNext(T t) {
        body = t;
    }

    public <R> R getBody(Class<R> cls) {
        return LogUtil2.fromJson(ResponseUtil.bodyToString((ResponseBody) body), cls);
    }

    @Override
    public void onError(Throwable e) {
        LogUtil2.error(String.valueOf(e));
    }

    @Override
    public void onComplete() {
    }
}
