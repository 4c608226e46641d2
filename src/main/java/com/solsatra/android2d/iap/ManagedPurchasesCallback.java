package com.solsatra.android2d.iap;

import android.os.Bundle;

import com.solsatra.android2d.iap.utils.RequestCallback;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Answer of the entitlements request: a JSON array of skus, each added as a restored item before
 * the list goes to the game. A failed request reports no items.
 */
final class ManagedPurchasesCallback extends RequestCallback {

    @Override
    public void onResponse(Bundle bundle) {
        if (bundle.getInt("success") == 1) {
            try {
                JSONArray skus = new JSONArray(bundle.getString("response"));
                if (IAPLib.restoreItems == null) {
                    IAPLib.restoreItems = new HashSet<String>();
                }
                for (int i = 0; i < skus.length(); i++) {
                    IAPLib.addRestoreItem(skus.getString(i));
                }
                IAPLib.GetListItemsRestoreCB();
                return;
            } catch (JSONException ignored) {
            }
        }
        IAP_CallBack.IAP_GetListItemsRestoreCB(null);
    }
}
