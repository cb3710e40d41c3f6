/*
 * Runnable that logs a debug line and calls CommonManager.retryInit when run; it keeps the login
 * callback passed to its constructor.
 */
package com.lorlenix.wygamesdk.common;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.result.ICallBack;
import com.lorlenix.wygamesdk.utils.LogUtil2;

class InitRetryRunnable implements Runnable{
    final ICallBack<LoginInfo> callBack;

    InitRetryRunnable(ICallBack<LoginInfo> callBack) {
        this.callBack = callBack;
    }

    @Override
    public void run() {
        LogUtil2.debug("fast login init:重试次");
        CommonManager.retryInit();
    }
}
