package com.lorlenix.wygamesdk.utils;

import java.io.IOException;

import okhttp3.ResponseBody;

public class ResponseUtil {
    /**
     * Reads the whole body as text; null when there is none or it cannot be read.
     */
    public static String bodyToString(ResponseBody body) {
        if (body == null) {
            return null;
        }
        try {
            return body.string();
        } catch (IOException e) {
            LogUtil2.error(e.toString());
            return null;
        }
    }
}
