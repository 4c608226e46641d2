/*
 * Opens the terms-and-conditions dialog once for each confirmation dialog. termsDialogShown blocks
 * repeat taps until ConfirmDialogThread resets it. The current item's visibility type picks the
 * fallback text: 0x11 uses the localized IAP message, and any other value uses the confirm string.
 * Arabic is replaced by English for both texts.
 */
package com.solsatra.android2d.iap;

import android.view.View;

import com.solsatra.android2d.iap.billings.BillingInfo;
import com.solsatra.android2d.iap.utils.ItemInfo;
import com.solsatra.android2d.iap.utils.SUtils;

class TermsClickListener implements View.OnClickListener
{
	final ConfirmDialogThread parent;
	
	TermsClickListener(final ConfirmDialogThread parent)
	{
		this.parent = parent;
	}
	
	@Override
	public void onClick(View arg0) 
	{
		if (!IAPLib.termsDialogShown)
		{
			IAPLib.termsDialogShown = true;
			
			final ItemInfo info = IAPLib.instance.serverInfo.getShopProfile().getItemsByType(IAPLib.instance.packageType.toLowerCase()).get(IAPLib.instance.packageId);
    		final BillingInfo billingInfo = info.getBilling();
    		final int visibilityType = billingInfo.getVisibilityType();
    		String language = IAPLib.getLanguage();
    		
    		// For example, "ar" or "AR" both become "EN" before the strings are looked up.
    		if (language.equalsIgnoreCase("AR"))
    			language = "EN";
    		
    		String confirmText = SUtils.getLocalizedString(R.string.confirm, language);
    		String fallbackText = visibilityType == 0x11 ? SUtils.getLocalizedString(R.string.iapMessage, language) : confirmText;
    		
			IAPLib.showTermAndConditionDialog(IAPLib.getShopProfile().getMoreInfoText(), IAPLib.GetTermsAndConditions(), fallbackText);
		}
	}
}
