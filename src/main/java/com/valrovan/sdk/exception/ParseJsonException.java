/*
 * ValroVanFusionException subtype for replies that cannot be parsed as JSON.
 */
package com.valrovan.sdk.exception;

public class ParseJsonException extends ValroVanFusionException {
    public ParseJsonException(int code, String msg, String detail, Throwable cause) {
        super(code, msg, detail, cause);
    }
}
