/*
 * Turns a request answer into an IAPLib result: a "success" of 1 sets result 7, and anything else
 * sets result 3 with error -1.
 */
package com.solsatra.android2d.iap.billings.google;

import android.os.Bundle;

import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.utils.RequestCallback;

class LastPurchaseHandler extends RequestCallback {
    final GoogleBilling billing;

    LastPurchaseHandler(GoogleBilling googleBilling) {
        billing = googleBilling;
    }

    @Override
    public void onResponse(Bundle bundle) {
        // Bundle.getInt gives 0 for a missing key, so an answer without "success" takes the
        // failure branch.
        if (bundle.getInt("success") == 1) {
            IAPLib.setResult(7);
        } else {
            IAPLib.setResult(3);
            IAPLib.setError(-1);
        }
    }
}
