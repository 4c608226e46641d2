package com.solsatra.android2d.iap.billings.google.util;

/**
 * Base64 (RFC 4648, with padding, no line breaks) of the purchase receipt sent to the CRM server.
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
