package com.solsatra.android2d.iap;

/**
 * Names shared by the library: the RMS keys of the purchase state and the price format types that
 * need pre-formatting.
 */
public interface Constants {
    String[] rmsKeys = {"sms_sent", "unlock_code", "package_id", "pending_sms", "redeem_unlocked", "status", "package_type"};
    String[] RMS_KEYS = rmsKeys;
    String[] preFormationTypes = {"preformatted"};
}
