// Stand-in for the billing library's observer registry (com.sysazo.billing), which no registry
// serves: the helpers report purchase and restore results to every registered observer.
package com.sysazo.billing.helper;

import java.util.ArrayList;
import java.util.List;

public final class PurchaseObserverRegistry {

    private static final List<BasePurchaseObserver> observers = new ArrayList<>();

    private PurchaseObserverRegistry() {
    }

    public static synchronized void register(BasePurchaseObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public static synchronized void unregister(BasePurchaseObserver observer) {
        observers.remove(observer);
    }

    static synchronized void notifyPurchaseResult(BillingEvent.Result state, String type) {
        for (BasePurchaseObserver observer : new ArrayList<>(observers)) {
            observer.onPurchaseResult(state, type);
        }
    }

    static synchronized void notifyRestoreResult(BillingEvent.Result state, String type) {
        for (BasePurchaseObserver observer : new ArrayList<>(observers)) {
            observer.onRestoreResult(state, type);
        }
    }
}
