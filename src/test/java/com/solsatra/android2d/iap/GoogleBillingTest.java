/*
 * Tests IAPLib's Google billing path end to end. BillingServiceStandIn is bound in place of the
 * store's billing service and signs purchase data with a chosen RSA key. The library must check
 * that signature against the public key in iapKeys, and check the developer payload, before the
 * server confirms. The helpers start a purchase as a game does, send the purchase screen's intent
 * and pass its answer back through handleActivityResult with request code 10001.
 */
package com.solsatra.android2d.iap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.BillingServiceStandIn;
import com.solsatra.android2d.iap.billings.google.GoogleBilling;
import com.solsatra.stubs.IapServerStandIn;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;

public class GoogleBillingTest extends IapTestBase {
    /**
     * Purchases signed with keys are accepted; otherKeys gives a foreign signature.
     */
    static KeyPair keys, otherKeys;

    @BeforeClass
    public static void makeKeys() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        keys = g.generateKeyPair();
        otherKeys = g.generateKeyPair();
    }

    @Before
    public void startBilling() throws Exception {
        // Ends any billing connection left from a previous test before the billing service is
        // reset.
        GoogleBilling.onDestroy();
        BillingServiceStandIn.reset();
        BillingServiceStandIn.payWith(keys.getPrivate());
        IAPLib.hkServices.clear();
        // The hack-service list must not be empty; clearing it stops the purchase early.
        IAPLib.hkServices.add("x");
        // One running service whose class is not on the list, so the check finds nothing.
        RunningServiceInfo s = new RunningServiceInfo();
        s.service = new ComponentName("a", "a.Harmless");
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(s));
        // Binding to the store's billing component returns BillingServiceStandIn's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), Robolectric.setupService(BillingServiceStandIn.class).onBind(null));
        setGoogleKey();
    }

    void setGoogleKey() throws Exception {
        // Stores the Base64 of the X.509-encoded public key under the google_dev_key name.
        IAPLib.iapKeys.put(activity.getString(R.string.google_dev_key), Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
    }

    /** Starts the purchase as a game does and returns the purchase screen's answer. */
    Intent buy(String sku) throws Exception {
        // Keeps the last request so the wait can spot a new one by reference.
        IntentSenderRequest last = shadowOf(activity).getLastIntentSenderRequest();
        IAPLib.SendRequest(sku, 0);
        waitFor(() -> shadowOf(activity).getLastIntentSenderRequest() != last);
        shadowOf(activity).getLastIntentSenderRequest().send();
        // Sending the request starts the purchase screen, and the intent that started it is
        // returned as its answer.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    void pay(String sku, int result) throws Exception {
        assertTrue(IAPLib.handleActivityResult(10001, Activity.RESULT_OK, buy(sku)));
        waitForResult(result);
        IAPLib.Update();
    }

    /** Starts a purchase that must end cancelled before the purchase screen; returns the error. */
    int refused(String sku) throws Exception {
        IntentSenderRequest last = shadowOf(activity).getLastIntentSenderRequest();
        IAPLib.SendRequest(sku, 0);
        waitForResult(3);
        // The last request is unchanged, so no purchase screen was started.
        assertTrue(shadowOf(activity).getLastIntentSenderRequest() == last);
        int error = IAPLib.getError();
        IAPLib.Update();
        return error;
    }

    @Test
    public void paidConsumablePurchaseIsConfirmedByTheServer() throws Exception {
        loadFeed();
        assertTrue(IAPLib.handleActivityResult(10001, Activity.RESULT_OK, buy("coins_100")));
        // Result 7 marks the purchase as confirmed.
        waitForResult(7);
    }

    @Test
    public void crmModeVerifiesAndFinishesWithTheCrmServer() throws Exception {
        init(false, true);
        setGoogleKey();
        // The CRM key goes both to the server and into iapKeys; setGoogleKey runs again after the
        // second init.
        IapServerStandIn.crmKey = "crm-secret";
        IAPLib.iapKeys.put(activity.getString(R.string.g_key), "crm-secret");
        loadFeed();
        IAPLib.handleActivityResult(10001, Activity.RESULT_OK, buy("coins_100"));
        // The CRM server's transaction ID starts with TRX-; the result is read only after that ID
        // appears.
        waitFor(() -> IAPLib.GetTransactionID().startsWith("TRX-"));
        assertEquals(7, IAPLib.getResult());
    }

    @Test
    public void purchaseStopsBeforeThePurchaseScreenWithoutKeyOrHkListOrPayment() throws Exception {
        loadFeed();
        IAPLib.iapKeys.remove(activity.getString(R.string.google_dev_key));
        refused("coins_100");
        setGoogleKey();
        IAPLib.hkServices.clear();
        refused("coins_100");
        IAPLib.hkServices.add("x");
        BillingServiceStandIn.payWith(null);
        // With no paying key, the billing service refuses the payment and the error is 1.
        assertEquals(1, refused("coins_100"));
    }

    @Test
    public void purchaseWithForeignSignatureOrForgedPayloadIsRefused() throws Exception {
        loadFeed();
        BillingServiceStandIn.payWith(otherKeys.getPrivate());
        // A signature from the other key ends in result 3.
        pay("coins_100", 3);
        BillingServiceStandIn.payWith(keys.getPrivate());
        Intent data = buy("gems_50");
        // Replaces only the payload value with forged, then signs the changed JSON with the right
        // key, so the signature holds and only the payload check can refuse it.
        String json = data.getStringExtra("INAPP_PURCHASE_DATA").replaceFirst("developerPayload\":\"[^\"]*", "developerPayload\":\"forged");
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(keys.getPrivate());
        s.update(json.getBytes(StandardCharsets.UTF_8));
        data.putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", Base64.getEncoder().encodeToString(s.sign()));
        IAPLib.handleActivityResult(10001, Activity.RESULT_OK, data);
        waitForResult(3);
    }

    @Test
    public void restoreAfterOnDestroyListsOnlyTheUnconsumedItem() throws Exception {
        loadFeed();
        // Two items are paid for, but only the unconsumed one comes back in the restore.
        pay("coins_100_promo", 7);
        pay("gems_50", 7);
        IAPLib.onDestroy();
        List<Object> restored = new ArrayList<>();
        // A proxy listener keeps the first argument of the restore callback and ignores every
        // other callback.
        IAP_CallBack.setListener((IAP_CallBack.Listener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IAP_CallBack.Listener.class},
                (p, m, a) -> m.getName().equals("IAP_GetListItemsRestoreCB") && restored.add(a[0])));
        IAPLib.GetListItemsRestore();
        waitFor(() -> !restored.isEmpty());
        // Removes the listener so it cannot reach later tests.
        IAP_CallBack.setListener(null);
        assertArrayEquals(new String[] {"iap_items"}, (String[]) restored.get(0));
    }
}
