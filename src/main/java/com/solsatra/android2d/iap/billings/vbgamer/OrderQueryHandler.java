package com.solsatra.android2d.iap.billings.vbgamer;

import android.os.Bundle;

import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.utils.RequestCallback;
import com.solsatra.android2d.iap.utils.SUtils;

/**
 * Answer of the order-status query: a paid order becomes the pending WAP purchase and is fetched
 * through checkPendingPurchase (OrderStatusHandler); any other answer fails the purchase.
 */
class OrderQueryHandler extends RequestCallback
{
    final VBGamerBilling billing;

    OrderQueryHandler(VBGamerBilling billing)
    {
        this.billing = billing;
    }

    @Override
    public void onResponse(Bundle bundle)
    {
        if (bundle.getInt("success") == 1)
        {
            String status = SUtils.getJSONValue(bundle.getString("response"), SUtils.getStringRS(2131099917));
            if ("paid".equals(status))
            {
                RMS.saveWAPPurchaseID(RMS.getOrderID());
                this.billing.retryCheck(System.currentTimeMillis());
                return;
            }
        }

        IAPLib.setResult(3);
        IAPLib.setError(-1);
    }
}
