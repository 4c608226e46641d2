/*
 * Receives the outcome of IabHelper.consumeAsync on the main thread.
 */
package com.solsatra.android2d.iap.billings.google;

public interface ConsumeCallback {
    void onConsumeResult(PurchaseData purchase, IabResult result);
}
