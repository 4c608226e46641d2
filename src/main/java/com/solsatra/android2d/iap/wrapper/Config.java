/*
 * Keeps the game's IAP settings as static fields shared by every reader in the process; each
 * starts at false, zero or null, so code that reads them before anything assigns them sees those
 * defaults, and a value once set stays until it is overwritten.
 */
package com.solsatra.android2d.iap.wrapper;

/**
 * The game's settings that IAPLib.Init() hands to IAPLib.Init(Activity, ...).
 */
public class Config {
    public static boolean supportOEMProfiles = false;
    public static String gameId = null;
    public static boolean disableSMSProfiles = false;
    public static boolean disableHTTPProfiles = false;
    public static int samsungDevFlag = 0;
    public static boolean limitationWarningEnabled = false;
    public static String limitationStatus = null;
    public static boolean disableProfiles = false;
    public static boolean creditCardDisabled = false;
    public static boolean wapEnabled = false;
    public static boolean debug = false;
    public static int hdidfvUpdate = 0;
    public static boolean wpIAPEnabled = false;
    public static boolean smsEnabled = false;
    public static boolean umpEnabled = false;
    public static boolean useOEMBilling = false;
    public static boolean autoLoadFeed = false;
    public static boolean crmMode = false;
}
