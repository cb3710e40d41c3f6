/*
 * Sends network log lines straight to Android's info log under the caller's tag.
 */
package com.valrovan.sdk.util;

import android.util.Log;

public class LogUtil {
    public static class Network {
        public static void i(String tag, String msg) {
            Log.i(tag, msg);
        }
    }
}
