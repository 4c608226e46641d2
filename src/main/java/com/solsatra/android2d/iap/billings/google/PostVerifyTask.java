/*
 * Picks the next step by IAPLib.crmMode. In CRM mode it finishes the transaction with true;
 * otherwise it sends the last-purchase request instead.
 */
package com.solsatra.android2d.iap.billings.google;

import com.solsatra.android2d.iap.IAPLib;

class PostVerifyTask implements Runnable {
    final GoogleBilling billing;

    PostVerifyTask(GoogleBilling googleBilling) {
        billing = googleBilling;
    }

    @Override
    public void run() {
        if (IAPLib.crmMode) {
            billing.finishTransaction(true);
        } else {
            billing.sendLastPurchaseRequest();
        }
    }
}
