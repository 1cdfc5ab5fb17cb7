// Stand-in for the billing library's in-app billing helper (com.sysazo.billing, shaped like
// Google's in-app billing sample helper), which no registry serves. Like every billing stand-in
// it answers unpaid: setup fails, subscriptions are not supported (only a test's own call to
// setSubscriptionsSupported says otherwise), and a query or purchase that is asked for anyway
// fails and reports BILLING_RESULT_ERROR to the registered observers.
package com.sysazo.billing.helper;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sysazo.billing.model.BillingResult;
import com.sysazo.billing.model.Inventory;
import com.sysazo.billing.model.Purchase;

public class BillingHelper {

    private static final String TAG = "BillingHelper";

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    private static boolean subscriptionsSupported;

    private boolean debugLogging;
    private boolean disposed;

    public BillingHelper(Activity activity) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(SetupListener listener) {
        log("startSetup");
        if (listener != null) {
            listener.onSetupFinished(unavailable());
        }
    }

    public boolean subscriptionsSupported() {
        return subscriptionsSupported;
    }

    /**
     * Test use only: a device that supports subscriptions, whose queries and purchases still fail.
     */
    public static void setSubscriptionsSupported(boolean supported) {
        subscriptionsSupported = supported;
    }

    public void queryInventoryAsync(InventoryListener listener) {
        log("queryInventoryAsync");
        if (disposed) {
            return;
        }
        if (listener != null) {
            listener.onQueryInventoryFinished(unavailable(), null);
        }
        PurchaseObserverRegistry.notifyRestoreResult(BillingEvent.Result.BILLING_RESULT_ERROR, "subs");
    }

    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
            PurchaseListener listener, String extraData) {
        log("launchPurchaseFlow " + sku);
        if (disposed) {
            return;
        }
        if (listener != null) {
            listener.onPurchaseFinished(unavailable(), null);
        }
        PurchaseObserverRegistry.notifyPurchaseResult(BillingEvent.Result.BILLING_RESULT_ERROR, itemType);
    }

    /**
     * @return 結果をこのヘルパーが処理した場合true(購入画面を開かないので常にfalse)
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
    }

    private BillingResult unavailable() {
        return new BillingResult(BillingResult.RESPONSE_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
    }

    private void log(String message) {
        if (debugLogging) {
            Log.d(TAG, message);
        }
    }
}
