package com.solsatra.android2d.iap;

import android.os.Bundle;

import com.solsatra.android2d.iap.utils.RequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of CheckWPLimitation: keeps the limitation message and times of the answer's JSON and
 * reports its code to the game.
 */
final class WPLimitCallback extends RequestCallback {

    @Override
    public void onResponse(Bundle bundle) {
        String body = bundle.getString("response");
        if (body == null || body.equals("")) {
            return;
        }
        try {
            JSONObject json = new JSONObject(body);
            IAPLib.SetLimitationMessage(json.optString("message", null));
            IAPLib.SetLimitationNextTransactionTime(json.optString("next_transaction_time", null));
            IAPLib.SetLimitationSecondsBeforeNextTransaction(json.optString("seconds_before_next_transaction", null));
            IAP_CallBack.IAP_OnLimitRequestCallback(json.optString("code", null));
        } catch (JSONException ignored) {
        }
    }
}
