/*
 * Binds to the Google Play billing service and wraps its calls. startSetup binds and checks
 * billing support. queryInventoryAsync and consumeAsync make their remote call on a new thread and
 * post the answer to the main thread. launchPurchaseFlow opens the buy screen, whose answer must
 * come back through handleActivityResult. The service field is set only once the binding connects,
 * so the other calls need startSetup to have reported success first. Purchase data is accepted
 * only when its RSA signature checks against the given public key, and dispose unbinds and drops
 * the service and any waiting purchase callback.
 */
package com.solsatra.android2d.iap.billings.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service (API 3, type "inapp").
 * Error codes of its own: -1001 remote call failed, -1002 bad answer, -1003 bad signature,
 * -1004 the purchase screen could not be sent, -1005 user cancelled, -1006 unknown result.
 */
public class IabHelper {

    final Context context;
    final String packageName;
    final String publicKey;
    /**
     * Handler on the main looper. Worker threads post their results here so listeners run on the
     * UI thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    boolean debugLogging = false;
    boolean bound = false;
    IInAppBillingService service;
    ServiceConnection connection;
    /**
     * Request code and callback of the one purchase in flight; a new launch replaces both.
     */
    int purchaseRequestCode;
    PurchaseCallback purchaseCallback;

    public IabHelper(Activity act, String base64PublicKey) {
        context = act;
        packageName = act.getPackageName();
        publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(final SetupCallback listener) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Runs on the main thread once the bind completes, which is after bindService has
                // returned. The setup result is reported from here, not from startSetup.
                service = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    // 3 is the billing API version. The service's answer, 0 when in-app billing is
                    // supported, goes to the listener as it is.
                    response = service.isBillingSupported(3, packageName, "inapp");
                } catch (RemoteException e) {
                    response = -1001;
                }
                listener.onSetupResult(new IabResult(response));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the stub is dropped; bound stays true, so dispose still unbinds.
                service = null;
            }
        };
        // The explicit package limits the bind to the Play Store app's billing service, and
        // bindService needs an explicit intent on recent Android versions.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (!bound) {
            // Google's billing-unavailable code 3 is reported when nothing could be bound, so the
            // listener hears back in both branches.
            listener.onSetupResult(new IabResult(3));
        }
    }

    public void dispose() {
        if (bound) {
            context.unbindService(connection);
        }
        // Reset even when nothing was bound, so calling dispose twice does no harm.
        bound = false;
        service = null;
        purchaseCallback = null;
    }

    public void queryInventoryAsync(final InventoryCallback listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                int response;
                try {
                    // A null continuation token reads only the first page of owned purchases.
                    Bundle bundle = service.getPurchases(3, packageName, "inapp", null);
                    response = bundle.getInt("RESPONSE_CODE");
                    if (response == 0) {
                        ArrayList<String> dataList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatureList = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        // The data and signature lists are read at the same index, so the two
                        // lists must be of equal length.
                        for (int i = 0; i < dataList.size(); i++) {
                            // a purchase whose signature does not match the public key is left out
                            if (verifySignature(dataList.get(i), signatureList.get(i))) {
                                inventory.addPurchase(new PurchaseData(dataList.get(i), signatureList.get(i)));
                            }
                        }
                    }
                } catch (RemoteException e) {
                    // Failures still deliver an Inventory, which is empty or holds the purchases
                    // added before the error, together with the error code.
                    response = -1001;
                } catch (JSONException e) {
                    response = -1002;
                }
                final IabResult result = new IabResult(response);
                final Inventory inv = inventory;
                // Posted so that the listener runs on the main thread, as the other callbacks do.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInventoryResult(result, inv);
                    }
                });
            }
        }).start();
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseCallback listener, String extraData) {
        try {
            // extraData is sent as the developer payload, which comes back inside the purchase
            // data.
            Bundle bundle = service.getBuyIntent(3, packageName, sku, "inapp", extraData);
            int response = bundle.getInt("RESPONSE_CODE");
            if (response != 0) {
                // A refused buy intent is reported at once, before any callback is stored.
                listener.onPurchaseResult(new IabResult(response), null);
                return;
            }
            PendingIntent pendingIntent = (PendingIntent) bundle.getParcelable("BUY_INTENT");
            // Stored before the screen starts, because its answer arrives later through
            // handleActivityResult.
            purchaseRequestCode = requestCode;
            purchaseCallback = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException e) {
            purchaseCallback = null;
            listener.onPurchaseResult(new IabResult(-1001), null);
        } catch (IntentSender.SendIntentException e) {
            purchaseCallback = null;
            listener.onPurchaseResult(new IabResult(-1004), null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for another request code, or arriving when no purchase is waiting, are left to
        // the caller, and false tells it so.
        if (requestCode != purchaseRequestCode || purchaseCallback == null) {
            return false;
        }
        PurchaseCallback listener = purchaseCallback;
        // Cleared before reporting, so each purchase reports only once even if the same result
        // arrives again.
        purchaseCallback = null;
        // A cancelled screen reports -1005 before data is read.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseResult(new IabResult(-1005), null);
            return true;
        }
        int response = data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (resultCode != Activity.RESULT_OK || response != 0) {
            // A RESULT_OK with a nonzero response passes that response on; any other result code
            // becomes -1006.
            listener.onPurchaseResult(new IabResult(resultCode == Activity.RESULT_OK ? response : -1006), null);
        } else if (!verifySignature(purchaseData, signature)) {
            listener.onPurchaseResult(new IabResult(-1003), null);
        } else {
            try {
                listener.onPurchaseResult(new IabResult(0), new PurchaseData(purchaseData, signature));
            } catch (JSONException e) {
                listener.onPurchaseResult(new IabResult(-1002), null);
            }
        }
        return true;
    }

    public void consumeAsync(final PurchaseData purchase, final ConsumeCallback listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int response;
                try {
                    // Consumes by the value from getNotifyId. The posted result carries the same
                    // PurchaseData back to the caller.
                    response = service.consumePurchase(3, packageName, purchase.getNotifyId());
                } catch (RemoteException e) {
                    response = -1001;
                }
                final IabResult result = new IabResult(response);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeResult(purchase, result);
                    }
                });
            }
        }).start();
    }

    /** True when signature is the base64 SHA1withRSA signature of data by the key of publicKey (X.509, base64). */
    boolean verifySignature(String data, String signature) {
        // Missing data or an empty signature counts as unverified, without decoding the key.
        if (data == null || signature == null || signature.isEmpty()) {
            return false;
        }
        try {
            // The key is decoded on every call. A malformed key, like a bad signature, ends in
            // false through the catch.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The data is checked as its UTF-8 bytes.
            sig.update(data.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
