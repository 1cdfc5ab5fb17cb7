// Stand-in for the billing library's result of one billing call (com.sysazo.billing), which no
// registry serves: a response code (0 = OK) and a message.
package com.sysazo.billing.model;

public class BillingResult {

    public static final int RESPONSE_OK = 0;
    /** 課金サービスを利用できない. */
    public static final int RESPONSE_BILLING_UNAVAILABLE = 3;

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response: " + response + ")";
    }
}
