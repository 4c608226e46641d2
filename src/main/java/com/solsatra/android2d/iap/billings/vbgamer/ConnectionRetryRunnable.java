package com.solsatra.android2d.iap.billings.vbgamer;

/**
 * Retry after a failed status request (the server could not answer): a longer pause.
 */
class ConnectionRetryRunnable extends StatusRetryRunnable
{
    ConnectionRetryRunnable(OrderStatusHandler handler)
    {
        super(handler, 2000);
    }
}
