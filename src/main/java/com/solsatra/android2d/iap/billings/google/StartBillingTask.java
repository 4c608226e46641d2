/*
 * Run on a new thread by GoogleBilling.onFeedLoaded. It gets a new GoogleBilling from
 * BillingFactory and calls startPurchase, which runs setup in demo mode.
 */
package com.solsatra.android2d.iap.billings.google;

import com.solsatra.android2d.iap.billings.BaseBilling;
import com.solsatra.android2d.iap.billings.BillingFactory;
import com.solsatra.android2d.iap.utils.SUtils;

public class StartBillingTask implements Startable {

	@Override
	public void run() {
		BaseBilling billing = BillingFactory.CreateBilling(SUtils.getStringRS(2131099859));
        billing.startPurchase();
	}

}
