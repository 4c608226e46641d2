// Stand-in for Google Play's billing service. It answers unpaid (user cancelled, 1) unless a test
// calls payWith(key): then a purchase is signed with that key, kept as owned and its data handed
// back in the BUY_INTENT's intent (the test gives that intent to IAPLib.handleActivityResult).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class BillingServiceStandIn extends Service {

    static PrivateKey payKey;
    static int count = 0;
    // owned purchases: {sku, purchase json, signature, token}
    static final List<String[]> owned = new CopyOnWriteArrayList<String[]>();

    public static void payWith(PrivateKey key) {
        payKey = key;
    }

    public static void reset() {
        payKey = null;
        count = 0;
        owned.clear();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new BillingBinder();
    }

    class BillingBinder extends Binder implements IInAppBillingService {

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle bundle = new Bundle();
            if (payKey == null) {
                bundle.putInt("RESPONSE_CODE", 1);
                return bundle;
            }
            try {
                count++;
                JSONObject o = new JSONObject();
                o.put("orderId", "GPA." + count);
                o.put("packageName", packageName);
                o.put("productId", sku);
                o.put("purchaseTime", System.currentTimeMillis());
                o.put("purchaseState", 0);
                o.put("developerPayload", developerPayload);
                o.put("purchaseToken", "token." + count);
                String json = o.toString();
                Signature s = Signature.getInstance("SHA1withRSA");
                s.initSign(payKey);
                s.update(json.getBytes(StandardCharsets.UTF_8));
                String signature = Base64.getEncoder().encodeToString(s.sign());
                owned.add(new String[] {sku, json, signature, "token." + count});
                Intent intent = new Intent();
                intent.putExtra("RESPONSE_CODE", 0);
                intent.putExtra("INAPP_PURCHASE_DATA", json);
                intent.putExtra("INAPP_DATA_SIGNATURE", signature);
                bundle.putInt("RESPONSE_CODE", 0);
                bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingServiceStandIn.this, count, intent, PendingIntent.FLAG_IMMUTABLE));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<String>();
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            for (String[] p : owned) {
                skus.add(p[0]);
                data.add(p[1]);
                signatures.add(p[2]);
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            for (String[] p : owned) {
                if (p[3].equals(purchaseToken)) {
                    owned.remove(p);
                    return 0;
                }
            }
            return 8;
        }
    }
}
