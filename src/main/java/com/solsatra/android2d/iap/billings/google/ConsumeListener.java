/*
 * When a consume fails, sets result 3 with Google's response code as the error. When it succeeds,
 * hands the purchase to GoogleBilling.handlePurchase with true.
 */
package com.solsatra.android2d.iap.billings.google;

import com.solsatra.android2d.iap.IAPLib;

class ConsumeListener implements ConsumeCallback {
    final GoogleBilling billing;

    ConsumeListener(GoogleBilling googleBilling) {
        billing = googleBilling;
    }

    @Override
    public void onConsumeResult(PurchaseData purchase, IabResult result) {
        if (result.isFailure()) {
            IAPLib.setResult(3);
            IAPLib.setError(result.getResponse());
            return;
        }
        billing.handlePurchase(purchase, true);
    }
}
