/*
 * Moves on by asking the billing to send the last-purchase request when the answer is successful.
 * Otherwise it reports result 3 with error -1 to IAPLib.
 */
package com.solsatra.android2d.iap.billings.google;

import android.os.Bundle;

import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.utils.RequestCallback;

class OrderStatusHandler extends RequestCallback {
    final GoogleBilling billing;

    OrderStatusHandler(GoogleBilling googleBilling) {
        billing = googleBilling;
    }

    @Override
    public void onResponse(Bundle bundle) {
        // A missing "success" key reads as 0 and so counts as failure.
        if (bundle.getInt("success") == 1) {
            billing.sendLastPurchaseRequest();
        } else {
            IAPLib.setResult(3);
            IAPLib.setError(-1);
        }
    }
}
