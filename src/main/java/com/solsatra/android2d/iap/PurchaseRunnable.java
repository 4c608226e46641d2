/*
 * Run on its own thread, it prepares a Looper, looks up the item by lowercased type and index, and
 * then records and starts the purchase. When limitation warnings or CRM mode are on, a CRM or
 * freemium check runs first and can stop the purchase. The item becomes current in IAPLib.instance
 * only when no check stops it. Its price, currency, virtual amount, flow type and related data are
 * then saved through RMS before the purchase starts, and the thread enters Looper.loop.
 */
package com.solsatra.android2d.iap;

import android.os.Looper;

import com.solsatra.android2d.iap.billings.BillingInfo;
import com.solsatra.android2d.iap.utils.ItemInfo;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.utils.SUtils;

final class PurchaseRunnable implements Runnable
{
	final String packageType;
	final int itemIndex;
	final long virtualAmount;

	PurchaseRunnable(final String key, final int index, final long amount)
	{
		packageType = key;
		itemIndex = index;
		virtualAmount = amount;
	}
	
	@Override
	public void run()
	{
		// A Looper lets handlers created while purchasing run on this thread; the early returns
		// below end the thread without ever calling loop.
		Looper.prepare();
		final ItemInfo pack = IAPLib.instance.serverInfo.getShopProfile().getItemsByType(packageType.toLowerCase()).get( itemIndex );
		final BillingInfo pack_info = pack.getBilling();
		
    	int flow_type = IAPLib.instance.serverInfo.getShopProfile().getFlowType();
		
		if ( !IAPLib.limitationWarningEnabled && !IAPLib.crmMode ) // limitation warning and crm mode are not enabled
		{	
			IAPLib.instance.packageId = itemIndex;
			IAPLib.instance.packageType = packageType;
			RMS_SaveInfo(IAPLib.instance.packageId, IAPLib.instance.packageType, pack, pack_info, flow_type);
		}
		else // limitation is enabled
		{
			int status;
			if ( IAPLib.crmMode ) // crm mode enabled
			{
				status = pack_info.checkCrmLimitation(pack);
				// In CRM mode a status of -1000 ends the attempt with no result or error set.
				if (status == -1000)
					return;
			}
			else // use classic limitation
			{
				status = IAPLib.CheckFreemiumLimitation(pack);
				// In the classic check, -1000 fails the purchase with result 3 and error -1,
				// except for Google billing, which goes on to the 403 and 429 check.
				if ( status == -1000 && !pack_info.getBillingType().equals(SUtils.getStringRS(R.string.google_billing)) )
				{
					IAPLib.setResult(3);
					IAPLib.setError(-1);
					return;
				}
			}
			
			// check limitation results
			if ( status == 403 || status == 429 )
			{
				// display warning dialog only
				IAPLib.showIAPLimitationWarning( IAPLib.GetLimitationMessage() );
				// A 403 or 429 status only shows the warning, leaving packageId and packageType
				// unchanged.
				return;
			}
		
	    	IAPLib.instance.packageId = itemIndex;
	    	IAPLib.instance.packageType = packageType;
			
    		RMS_SaveInfo(IAPLib.instance.packageId, IAPLib.instance.packageType, pack, pack_info, flow_type);
		}
		
		Looper.loop();
	}

	private void RMS_SaveInfo(int PackIndex, String PackType, ItemInfo pack, BillingInfo billing, int flowType)
	{
    	RMS.rmsSave(Constants.RMS_KEYS[2], String.valueOf(PackIndex));
    	RMS.rmsSave(Constants.RMS_KEYS[6], PackType);
	    RMS.saveLastPrice(billing.getPrice());
	    RMS.saveLastProfileID(billing.getProfileId());
	    RMS.saveLastCurrency(billing.getCurrency());
	    // A positive amount passed in wins; for 0 or less the stored value comes from
	    // IAPLib.getVirtualCurrency for this pack.
	    RMS.saveLastVirtualCurrency(virtualAmount > 0 ? String.valueOf(virtualAmount) : String.valueOf(IAPLib.getVirtualCurrency(PackIndex, PackType)));
	    RMS.saveLastOfflineItems(pack.getOfflineItems());
	    RMS.rms_SaveInfo(pack.getRmsInfo(), 50);
	    RMS.saveVerificationInformation(billing);
	    RMS.saveLastFlowType(flowType);
	    RMS.saveLastPackOrderPurchased(IAPLib.getPackOrderPurchased(PackIndex, PackType));
	    
	    // Set the purchased price
	    billing.setPurchasePrice(pack.getPrice());
	    // Both the purchase price and the price take the item's own price, replacing the billing
	    // price saved just above.
	    billing.setPrice(pack.getPrice());
	    // Runs last, after every RMS value and both prices are set.
	    IAPLib.instance.serverInfo.startPurchase(pack);
	}
	
}
