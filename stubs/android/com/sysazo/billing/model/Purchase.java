// Stand-in for the billing library's purchase record (com.sysazo.billing), which no registry
// serves. The app only logs it.
package com.sysazo.billing.model;

public class Purchase {

    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    @Override
    public String toString() {
        return "Purchase: " + sku;
    }
}
