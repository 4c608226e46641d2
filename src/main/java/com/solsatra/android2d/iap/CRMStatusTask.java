/*
 * Marks the feed load as started, then starts the CRM service on this thread.
 */
package com.solsatra.android2d.iap;

final class CRMStatusTask extends Thread {

    @Override
    public void run() {
        IAPLib.feedLoadStarted = true;
        Links.IAP_StartCRMService(IAPLib.crmMode);
    }
}
