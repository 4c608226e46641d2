/*
 * Wraps a billing response code: zero counts as success, and any other value, negative ones
 * included, counts as failure.
 */
package com.solsatra.android2d.iap.billings.google;

public class IabResult {
    final int response;

    public IabResult(int response) {
        this.response = response;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return response != 0;
    }
}
