package com.solsatra.android2d.iap;

/**
 * Loads the feed on a worker thread: result 11 with error -1 when it fails, else the library
 * resumes as after a refresh (result 10).
 */
final class FeedLoadTask implements Runnable {
    final IAPLib lib;

    FeedLoadTask(IAPLib lib) {
        this.lib = lib;
    }

    @Override
    public void run() {
        lib.serverInfo.refreshProfile();
        if (lib.serverInfo.getProfile().hasError()) {
            IAPLib.setResult(11);
            IAPLib.setError(-1);
        } else {
            IAPLib.resumeLastModuleStateAfterRefreshFeed();
        }
    }
}
