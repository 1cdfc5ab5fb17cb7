// Stand-in for the billing library's helper set up for this app (com.sysazo.billing), which no
// registry serves. It answers unpaid like BillingHelper.
package com.sysazo.billing.helper;

import android.app.Activity;

public class TransferBillingHelper extends BillingHelper {

    public TransferBillingHelper(Activity activity) {
        super(activity);
    }
}
