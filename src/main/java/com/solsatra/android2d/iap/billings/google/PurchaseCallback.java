/*
 * Receives the outcome of a purchase flow together with the purchase's parsed data.
 */
package com.solsatra.android2d.iap.billings.google;

public interface PurchaseCallback {
    void onPurchaseResult(IabResult result, PurchaseData purchase);
}
