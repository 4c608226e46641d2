/*
 * Handles the accept button of the purchase confirmation dialog. When the dialog offered a billing
 * choice, it copies the checked radio button's billing type onto both the current item and its
 * BillingInfo. It then sends the purchase request for IAPLib.instance.packageId and packageType
 * with the parent thread's virtualAmount and cancels the dialog.
 */
package com.solsatra.android2d.iap;

import android.view.View;
import android.widget.RadioGroup;

import com.solsatra.android2d.iap.billings.BillingInfo;
import com.solsatra.android2d.iap.utils.ItemInfo;
import com.solsatra.android2d.iap.utils.SUtils;

class ConfirmClickListener implements View.OnClickListener
{
	final ConfirmDialogThread parent;
	final boolean useRadio;
	
	ConfirmClickListener(final ConfirmDialogThread parent, final boolean useRadio)
	{
		this.parent = parent;
		this.useRadio = useRadio;
	}
	
	@Override
	public void onClick(View arg0) 
	{
		// useRadio is the isPayPal value from ConfirmDialogThread, the case in which the radio
		// layout was put in place.
		if(useRadio)
        {
        	final ItemInfo info = IAPLib.instance.serverInfo.getShopProfile().getItemsByType(IAPLib.instance.packageType.toLowerCase()).get(IAPLib.instance.packageId);
    		final BillingInfo billing = info.getBilling();
    		
    		RadioGroup rg = IAPLib.instance.dialog.findViewById(R.id.paymentRadioGroup);
    		int id = rg.getCheckedRadioButtonId();
    		// With no button checked, getCheckedRadioButtonId returns -1, matches no branch and
    		// leaves the billing type as it was.
    		if(id == R.id.stdRadioButton)
    		{
    			billing.setBillingType(SUtils.getStringRS(R.string.std_billing));
    			info.setBillingType(SUtils.getStringRS(R.string.std_billing));
    		}
    		else if(id == R.id.paypalRadioButton)
    		{
    			billing.setBillingType(SUtils.getStringRS(R.string.paypal_billing));
    			info.setBillingType(SUtils.getStringRS(R.string.paypal_billing));
    		}
    		else if(id == R.id.amazonRadioButton)
    		{
    			billing.setBillingType(SUtils.getStringRS(R.string.amazon_billing));
    			info.setBillingType(SUtils.getStringRS(R.string.amazon_billing));
    		}
        }
		// The request reads the current item from IAPLib.instance, not from the parent's own
		// packIndex and packageType.
		IAPLib.SendRequestExec(IAPLib.instance.packageId, IAPLib.instance.packageType, parent.virtualAmount); 
		IAPLib.instance.dialog.cancel();
	}
}
