/*
 * Mixes static lookups through SUtils.getContext() with per-instance values given to a
 * constructor. keptValue is the persistence rule: a slot is loaded from RMS and filled with the
 * offered new value only when it comes back empty, so each id is made once and reused afterwards.
 * InitDeviceValues fills the kept values up front. The instance getters call the same static
 * paths, so they return the same stored ids. The static simOperator, when valid, overrides both
 * carrier lookups for every instance.
 */
package com.solsatra.android2d.iap.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.UUID;

/**
 * What the requests tell the server about the device: ids, locale, OS and operator. The ids that
 * the system does not give are made once and kept in RMS slots 60 to 63.
 */
public class Device {
    private static final int SLOT_HDID = 60;
    private static final int SLOT_HDIDFV = 61;
    private static final int SLOT_UUID = 62;
    private static final int SLOT_COOKIES = 63;
    /**
     * Static, so one call to setSimOperator changes the answer of every Device.
     */
    private static String simOperator = null;
    /**
     * Set only by the two-string constructor, and used only when both mcc and mnc are non-null.
     */
    private String mcc = null;
    private String mnc = null;
    /**
     * Set only by the string-and-int constructor.
     */
    String proxyServer = null;
    int proxyPort = 0;

    public Device() {
    }

    public Device(String mcc, String mnc) {
        this.mcc = mcc;
        this.mnc = mnc;
    }

    public Device(String proxyServer, int proxyPort) {
        this.proxyServer = proxyServer;
        this.proxyPort = proxyPort;
    }

    /**
     * A value that SUtils.isValidString rejects lets the telephony lookups apply again.
     */
    public static void setSimOperator(String operator) {
        simOperator = operator;
    }

    public static void InitDeviceValues() {
        // Slot 60 is written only when ANDROID_ID is missing, so it may stay empty.
        getDeviceId();
        getDeviceId("HDIDFV");
        // A new UUID is built on each call but dropped when the slot already holds one.
        keptValue(SLOT_UUID, UUID.randomUUID().toString());
        keptValue(SLOT_COOKIES, CRMUtils.NounceGenerator());
    }

    private static String keptValue(int slot, String newValue) {
        String value = RMS.rms_LoadInfo(slot);
        // An empty loaded value counts as unset, so the new value is saved and returned. A
        // non-empty one is returned, and the new value is discarded.
        if (value.length() == 0) {
            value = newValue;
            RMS.rms_SaveInfo(value, slot);
        }
        return value;
    }

    public static String getDeviceId() {
        String androidId = Settings.Secure.getString(SUtils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID is read fresh each call and never stored. Only when it is null or empty does
        // the kept UUID in slot 60 take its place.
        if (androidId != null && androidId.length() > 0) {
            return androidId;
        }
        return keptValue(SLOT_HDID, UUID.randomUUID().toString());
    }

    public static String getDeviceId(String type) {
        // Any type other than "HDIDFV" falls back to the plain device id. A null type throws
        // NullPointerException here.
        if (type.equals("HDIDFV")) {
            return keptValue(SLOT_HDIDFV, UUID.randomUUID().toString());
        }
        return getDeviceId();
    }

    public static String getLineNumber() {
        // Reading the line number can need a permission. A SecurityException and a null number
        // both give an empty string.
        try {
            String number = telephony().getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getUserAgent() {
        // The VM's http.agent property, or an empty string when it is unset.
        return System.getProperty("http.agent", "");
    }

    public static boolean hasConnectivity() {
        ConnectivityManager manager = (ConnectivityManager) SUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as offline.
        return info != null && info.isConnected();
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) SUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getHdid() {
        return getDeviceId();
    }

    public String getIdfv() {
        return getDeviceId("HDIDFV");
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getLocale() {
        return Locale.getDefault().toString();
    }

    public String getCarrierName() {
        if (SUtils.isValidString(simOperator)) {
            return simOperator;
        }
        return telephony().getNetworkOperatorName();
    }

    public String getNetworkOperator() {
        if (SUtils.isValidString(simOperator)) {
            return simOperator;
        }
        // mcc and mnc are used only together. For example, "123" and "45" give "12345"; if either
        // is missing, the live telephony value is used.
        if (mcc != null && mnc != null) {
            return mcc + mnc;
        }
        return telephony().getNetworkOperator();
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public String getUuid() {
        // Uses the same slot and rule as InitDeviceValues, so whichever runs first decides the
        // stored UUID.
        return keptValue(SLOT_UUID, UUID.randomUUID().toString());
    }

    public String getCookies() {
        // Same rule as the UUID: the first nonce saved to slot 63 is returned from then on.
        return keptValue(SLOT_COOKIES, CRMUtils.NounceGenerator());
    }
}
