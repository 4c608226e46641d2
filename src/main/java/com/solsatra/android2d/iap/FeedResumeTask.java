/*
 * Resumes the library's last module state after a feed refresh.
 */
package com.solsatra.android2d.iap;

final class FeedResumeTask implements Runnable {

    @Override
    public void run() {
        IAPLib.resumeLastModuleStateAfterRefreshFeed();
    }
}
