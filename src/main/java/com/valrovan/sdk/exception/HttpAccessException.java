/*
 * ValroVanFusionException subtype for HTTP access failures, with the same code, message and detail
 * handling.
 */
package com.valrovan.sdk.exception;

public class HttpAccessException extends ValroVanFusionException {
    public HttpAccessException(int code, String msg) {
        super(code, msg);
    }

    public HttpAccessException(int code, String msg, String detail, Throwable cause) {
        super(code, msg, detail, cause);
    }
}
