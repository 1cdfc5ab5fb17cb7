// Stand-in for the billing library's purchase observer (com.sysazo.billing), which no registry
// serves. Registered observers hear every purchase and restore result.
package com.sysazo.billing.helper;

public abstract class BasePurchaseObserver {

    /**
     * @param type 商品種別("subs" が定期購入)
     */
    protected abstract void onPurchaseResult(BillingEvent.Result state, String type);

    /**
     * @param type 商品種別("subs" が定期購入)
     */
    protected abstract void onRestoreResult(BillingEvent.Result state, String type);
}
