package com.solsatra.android2d.iap.billings.vbgamer;

/**
 * Asks for the order status again after a pause. The original request time is kept, so the
 * 60 s window checked by OrderStatusHandler ends the retries.
 */
class StatusRetryRunnable implements Runnable
{
    final OrderStatusHandler handler;
    final long delay;

    StatusRetryRunnable(OrderStatusHandler handler)
    {
        this(handler, 1000);
    }

    StatusRetryRunnable(OrderStatusHandler handler, long delay)
    {
        this.handler = handler;
        this.delay = delay;
    }

    @Override
    public void run()
    {
        try
        {
            Thread.sleep(this.delay);
        }
        catch (InterruptedException e)
        {
        }
        this.handler.billing.retryCheck(this.handler.billing.lastRequestTime);
    }
}
