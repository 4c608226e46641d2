package com.solsatra.android2d.iap.billings.google;

// IAPLib keeps a slot for it (IAPLib.broadcastReceiver); nothing registers one.
public class IabBroadcastReceiver {
}
