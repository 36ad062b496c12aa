package com.dallatro.adserving.report.core.constant;

/**
 * Local errors are negative. The report server answers its own codes: those below
 * ACCOUNT_REGISTERED may pass on a later try, so AdReporter caches such a send.
 */
public enum ErrorCode {
    REQUEST_ERROR(-1, "request error"),
    PARAM_ERROR(-2, "param error"),
    ACCOUNT_REGISTERED(100, "account registered"),
    SIGN_ERROR(101, "sign error");

    private final int code;
    private final String message;

    ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
