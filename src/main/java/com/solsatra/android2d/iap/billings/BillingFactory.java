/*
 * Maps a billing-type string to a billing object. Three type strings select GoogleBilling, a
 * fourth selects VBGamerBilling, and any other value falls back to a plain BaseBilling, so the
 * result is never null.
 */
package com.solsatra.android2d.iap.billings;

import com.solsatra.android2d.iap.billings.google.GoogleBilling;
import com.solsatra.android2d.iap.billings.vbgamer.VBGamerBilling;
import com.solsatra.android2d.iap.utils.SUtils;

public class BillingFactory {
	
	public static BaseBilling CreateBilling(String billingType){
		
		BaseBilling billing=null;
		// Matching ignores case, and billingType must not be null, since equalsIgnoreCase is
		// called on it.
		if(billingType.equalsIgnoreCase(SUtils.getStringRS(2131099859))
				||billingType.equalsIgnoreCase(SUtils.getStringRS(2131099860))
				||billingType.equalsIgnoreCase(SUtils.getStringRS(2131099888))){
			billing = new GoogleBilling();
		}else if(billingType.equalsIgnoreCase(SUtils.getStringRS(2131099916))){
			billing = new VBGamerBilling();
		}
		return billing != null ? billing : new BaseBilling();
		
	}
}
