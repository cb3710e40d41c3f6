package com.valrovan.sdk.common;

import com.valrovan.sdk.exception.ValroVanFusionException;

public interface IResponse<T> {
    /**
     * Called on the main thread before the request is sent.
     */
    void onStart();

    void onComplete(T rsp);

    void onError(ValroVanFusionException ex);
}
