/*
 * Checked exception that carries a numeric error code beside its message.
 */
package com.valrovan.sdk.exception;

public class ValroVanFusionException extends Exception {
    private final int code;

    public ValroVanFusionException(int code, String msg) {
        this(code, msg, null, null);
    }

    public ValroVanFusionException(int code, String msg, String detail, Throwable cause) {
        // A detail is appended in parentheses, e.g. msg "bad" with detail "x" gives "bad (x)"; the
        // code is kept separately.
        super(detail == null ? msg : msg + " (" + detail + ")", cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
