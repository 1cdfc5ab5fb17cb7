// Stand-in for the billing library's purchase/restore events (com.sysazo.billing), which no
// registry serves.
package com.sysazo.billing.helper;

public class BillingEvent {

    /** 購入・復元の結果. */
    public enum Result {
        BILLING_RESULT_OK,
        BILLING_RESULT_ERROR,
        BILLING_NO_ORDER
    }
}
