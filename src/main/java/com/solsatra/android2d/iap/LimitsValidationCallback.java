/*
 * Stores the status field of a successful limits answer in IAPLib.limitationStatus. A failed
 * request or an unparsable body leaves the previous status unchanged.
 */
package com.solsatra.android2d.iap;

import android.os.Bundle;

import com.solsatra.android2d.iap.utils.RequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class LimitsValidationCallback extends RequestCallback {

    @Override
    public void onResponse(Bundle bundle) {
        if (bundle.getInt("success") == 1) {
            try {
                IAPLib.limitationStatus = new JSONObject(bundle.getString("response")).getString("status");
            } catch (JSONException ignored) {
            }
        }
    }
}
