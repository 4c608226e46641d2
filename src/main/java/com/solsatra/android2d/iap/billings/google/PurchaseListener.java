/*
 * Routes a finished purchase. A failure reports result 3 with the response code as the error and
 * stops. A consumable SKU is consumed first through the shared helper, and billing.consumeListener
 * receives that outcome. Any other purchase goes straight to handlePurchase with true.
 */
package com.solsatra.android2d.iap.billings.google;

import com.solsatra.android2d.iap.IAPLib;

class PurchaseListener implements PurchaseCallback {
    final GoogleBilling billing;

    PurchaseListener(GoogleBilling googleBilling) {
        billing = googleBilling;
    }

    @Override
    public void onPurchaseResult(IabResult result, PurchaseData purchase) {
        if (result.isFailure()) {
            IAPLib.setResult(3);
            IAPLib.setError(result.getResponse());
            return;
        }
        if (billing.isItemConsumable(purchase.getSku())) {
            GoogleBilling.iabHelper.consumeAsync(purchase, billing.consumeListener);
        } else {
            billing.handlePurchase(purchase, true);
        }
    }
}
