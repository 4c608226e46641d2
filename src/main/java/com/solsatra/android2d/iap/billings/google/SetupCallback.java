/*
 * Receives the result of a billing setup attempt.
 */
package com.solsatra.android2d.iap.billings.google;

public interface SetupCallback {
    void onSetupResult(IabResult result);
}
