/*
 * Fetches the shop feed for the game's demo code and language, then builds a ShopProfile from the
 * answer. refreshProfile blocks its caller, polling every 50 ms until the request is no longer
 * busy. A failed request produces a profile whose hasError() is true. startPurchase writes into
 * that profile, so refreshProfile must have run first.
 */
package com.solsatra.android2d.iap.utils;

import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.R;
import com.solsatra.android2d.iap.billings.BaseBilling;

/**
 * Loads the shop feed of the game's demo code and keeps the profile made from it. The legacy and
 * the CRM profile are the same ShopProfile.
 */
public class ServerInfo {
    private ShopProfile profile = null;

    public ServerInfo() {
    }

    public void refreshProfile() {
        String params = "demo=" + IAPLib.encodeString(IAPLib.getDemoCode()) + "&lang=" + IAPLib.encodeString(IAPLib.getLanguage());
        // The tag is the "demo=..." part before the first '&'; isRequestComplete does not use it.
        String tag = params.substring(0, params.indexOf('&'));
        XPlayer xPlayer = new XPlayer(new Device(), false);
        xPlayer.sendRequest(SUtils.getStringRS(R.string.iap_feed_url), params, 0);
        while (!xPlayer.isRequestComplete(tag)) {
            try {
                Thread.sleep(50);
            } catch (Exception ignored) {
            }
        }
        // A non-zero error code passes null, which makes the ShopProfile constructor fall into its
        // error state.
        profile = new ShopProfile(xPlayer.getErrorCode() == 0 ? xPlayer.getResponse() : null);
    }

    public ShopProfile getProfile() {
        return profile;
    }

    public ShopProfile getShopProfile() {
        return getProfile();
    }

    public ShopProfile getLegacyProfile() {
        return getProfile();
    }

    public ShopProfile getCRMProfile() {
        return getProfile();
    }

    public String getCountryISO() {
        return profile == null ? null : profile.getCountry();
    }

    public void startPurchase(ItemInfo pack) {
        BaseBilling billing = pack.getBilling();
        // In CRM mode the pack's billing is stored in crmBilling, otherwise in activeBilling, and
        // then the purchase starts.
        if (IAPLib.crmMode) {
            profile.crmBilling = billing;
        } else {
            profile.activeBilling = billing;
        }
        billing.purchaseItem(pack.getSku());
    }
}
