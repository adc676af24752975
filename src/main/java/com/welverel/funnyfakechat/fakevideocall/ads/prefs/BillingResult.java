package com.welverel.funnyfakechat.fakevideocall.ads.prefs;

/**
 * The outcome of a billing call: a response code (0 is success) and its message.
 */
public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /**
     * Only code 0 counts as success, and every other code, negative ones included, is a failure.
     */
    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }
}
