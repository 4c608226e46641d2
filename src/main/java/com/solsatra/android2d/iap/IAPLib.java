/*
 * Runs an in-app purchase module as a static facade. One private instance plus static fields hold
 * the configuration, the shop feed state and the current transaction state, and every method is
 * static and reads or writes that shared state. Init must run first: it stores the activity,
 * flags, decrypted keys, locale and unlock code, creates a fresh ServerInfo and sets initialized,
 * which GetFeed checks before it starts a background feed load. Item queries look up the
 * ShopProfile by lower-cased package type and index, and turn any exception into a null, -1 or 0
 * default. A purchase goes from SendRequest through an optional UI-thread confirmation to
 * SendRequestExec, which marks a transaction in progress and starts a PurchaseRunnable thread; the
 * host then polls Update, which returns the result code and does the cleanup tied to it.
 */
package com.solsatra.android2d.iap;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.EditText;

import com.solsatra.android2d.iap.billings.BaseBilling;
import com.solsatra.android2d.iap.billings.BillingFactory;
import com.solsatra.android2d.iap.billings.google.GoogleBilling;
import com.solsatra.android2d.iap.billings.google.IabBroadcastReceiver;
import com.solsatra.android2d.iap.utils.Device;
import com.solsatra.android2d.iap.utils.IABRequestHandler;
import com.solsatra.android2d.iap.utils.ItemInfo;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.utils.SUtils;
import com.solsatra.android2d.iap.utils.ServerInfo;
import com.solsatra.android2d.iap.utils.ShopProfile;
import com.solsatra.android2d.iap.utils.XPlayer;
import com.solsatra.android2d.iap.utils.XXTEA;
import com.solsatra.android2d.iap.wrapper.Config;
import com.solsatra.android2d.iap.wrapper.Image;
import com.solsatra.android2d.iap.wrapper.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * rmsKeys and preFormationTypes are used unqualified and are not declared in this class, so they
 * come from the Constants interface, the only supertype named here.
 */
public class IAPLib implements Constants {
    /**
     * Filled by InitIAPKeys with decrypted values and read by GetIAPKey; until InitIAPKeys runs it
     * is null, and GetIAPKey then returns null through its catch block.
     */
    public static JSONObject iapKeys;
    /**
     * Collects package types for a restore query: GetListItemsRestore replaces it with an empty
     * set, addRestoreItem adds to it, and GetListItemsRestoreCB reports it to the callback.
     */
    public static Set<String> restoreItems;
    private static String userName = null;
    private static String clientID = null;
    private static String userCredential = null;
    private static String datacenter = null;
    /**
     * Created eagerly when the class loads, so the instance != null checks in Get_HDIDFV_Update
     * and IsDebug are true whenever those methods run.
     */
    static final IAPLib instance = new IAPLib();
    static int sequence = 0;
    private static String version = "IAP.Version: 1.2.0";
    public static String gameId = null;
    public static String lastMessage = null;
    public static boolean limitationWarningEnabled = false;
    public static String limitationStatus = null;
    public static boolean disableProfiles = false;
    public static boolean creditCardDisabled = false;
    public static boolean feedLoaded = false;
    /**
     * Guards against overlapping purchases: SendRequestExec and SendVBGamerRequest do nothing
     * while it is true. It is set by markTransactionInProgressStatus and cleared by
     * clearTransactionInProgressStatus, by setResult with 2 or 10, by Update and by cleanStatus.
     */
    public static boolean transactionInProgress = false;
    public static boolean feedRefreshing = false;
    public static boolean verboseLogging = false;
    public static boolean initPending = false;
    public static boolean reservedOption = false;
    private static String anonymousCredential = null;
    /**
     * With countDownStartTime 0, UpdatePromoCountDownTime gives -2000 - elapsed + 2000 = -elapsed.
     * This value is never positive, so no AllowLoadFeedAgain fires until GetUpdateProfileInfo sets
     * a real countdown.
     */
    static long promoCountDown = -2000;
    static long countDownStartTime = 0;
    private static long lastCountDownMs = 0;
    public static boolean wapEnabled = false;
    public static boolean smsEnabled = false;
    public static boolean umpEnabled = false;
    private static boolean debug = false;
    /**
     * Chooses which device identifiers downloadManagedPurchedItems sends: 0 sends only the hdid
     * value, 2 sends only the hdidfv value, and any other value sends both. Init forces 2 above
     * Android API level 22.
     */
    private static int hdidfvUpdate = 0;
    public static boolean useOEMBilling = false;
    public static boolean autoLoadFeed = false;
    public static boolean feedLoadStarted = false;
    public static boolean demoMode = false;
    public static boolean feedLoadStarted2 = false;
    private static boolean smsEncryptionEnabled = false;
    static boolean useWPIAP = false;
    public static long feedRequestTime = 0;
    public static boolean reloadFeedPending = false;
    public static String pendingFeedKey = "";
    public static String limitationMessage = "";
    public static String limitationNextTransactionTime = "";
    public static String limitationSecondsBeforeNextTransaction = "";
    /**
     * Default content types for feed and form requests; Init replaces both with the CRM variants
     * when crmMode is on.
     */
    public static String feedContentType = "application/com.solsatra.ecomm.android.iap-v1.1+plain";
    public static String formContentType = "text/html";
    public static boolean crmMode = false;
    public static boolean disableLegacyFlow = false;
    public static int defaultPricepoint = -1;
    private static boolean legacyBeta = false;
    private static int retryCount = 0;
    private static int sendCount = 0;
    private static int errorCount = 0;
    private static int ageUser = 0;
    private static String gameType = null;
    static IabBroadcastReceiver broadcastReceiver = null;
    /**
     * Makes the result-10 branch of Update call onFeedLoaded once per process; the flag is never
     * set back to true here.
     */
    private static boolean firstUpdate = true;
    /**
     * Holds hashes that checkHKServices compares with SHA-256 hashes of running service class
     * names salted with hkKey; an empty list makes checkHKServices download instead of compare.
     */
    public static ArrayList<String> hkServices = new ArrayList<>();
    private static String hkKey = null;
    /**
     * Written by checkHKServices: 1 on a hash match, with no running services, on any exception,
     * or right after a download; 0 when services were listed and none matched.
     */
    public static int hkServiceStatus = 0;
    public static String portalUrl = null;
    public static String secondaryUrl = null;
    public static boolean termsDialogShown = false;
    ServerInfo serverInfo;
    Activity mainActivity;
    Dialog dialog;
    private boolean available = true;
    private boolean airPlaneMode = false;
    private String versionNumber = "";
    /**
     * Current state code of the module. Callers poll it through Update or getResult. Writes
     * normally go through setResult for its side effects, but Update resets it to 0 directly.
     */
    int result = 0;
    private String downloadCode = "";
    /**
     * -1 marks "not loaded yet": GetPackageIDPurchased then reads the stored value from RMS once
     * and caches it here.
     */
    int packageId = -1;
    /**
     * Empty string plays the same lazy-load role for GetPackageTypePurchased that -1 plays for
     * packageId.
     */
    String packageType = "";
    /**
     * Mirror of the stored unlock code. getUnlockCode reloads it from RMS on each call, and
     * cleanStatus replaces it with a new SUtils.getUniqueCode(1000, 9999) value and persists that
     * under rmsKeys[1].
     */
    private String unlockCode = "";
    private int error = 0;
    /**
     * Set only by Init; GetFeed refuses with result 11 and error -8 while it is false, and Update
     * skips all its work.
     */
    private boolean initialized = false;
    String channelId = "";
    private boolean supportOEMProfiles = false;
    private boolean disableSMSProfiles = false;
    private boolean disableHTTPProfiles = false;
    private int samsungDevFlag = 0;
    String language = "";
    private String locale = "";
    private boolean sendSMSStarted = false;
    private boolean smsBeingSent = false;
    private boolean smsSent = false;
    private boolean redeemUnlocked = false;

    private IAPLib() {
    }

    /**
     * Lets the next GetFeed start a full reload; UpdatePromoCountDownTime calls it when a
     * promotion countdown reaches zero.
     */
    public static void AllowLoadFeedAgain() {
        feedLoaded = false;
        pendingFeedKey = "";
    }

    public static boolean CheckAvailable() {
        boolean demoBuild = RMS.isDemoBuild();
        return instance.available && !demoBuild;
    }

    /**
     * Asks the limitation server whether a purchase of this item may go ahead and blocks the
     * calling thread until the request finishes. A 403 or 429 reply is returned as is, after its
     * code goes to the limit callback and its message and timing fields are stored for the
     * GetLimitation getters. Any other non-zero code comes back as -1000, and 0 stays 0.
     */
    public static int CheckFreemiumLimitation(ItemInfo itemInfo) {
        String url = instance.serverInfo.getProfile().getLimitationUrl();
        // The legacy-beta URL replaces the profile's limitation URL and carries the portal name
        // plus the URL-encoded download code as a query parameter.
        if (isLegacyBetaStatus()) {
            url = SUtils.getStringRS(R.string.limitation_engine_server_url) + SUtils.getPortalName() + "&" + SUtils.getStringRS(R.string.IAPLIB_DEMO) + "=" + encodeString(getDownloadCode());
        }
        BaseBilling baseBilling = itemInfo.getBilling();
        // The language is lower-cased first, so "ar" is the value that gets swapped for "EN" while
        // every other language is sent in lower case.
        String language = getLanguage().toLowerCase(Locale.US);
        if (language.equalsIgnoreCase("AR")) {
            language = "EN";
        }
        // Pipe-separated payload with a leading pipe; for example content "c1", price "0.99",
        // currency "USD", language "en" and unlock code "1234" give "|c1|0.99|USD|en|1234".
        String requestData = "|" + itemInfo.getContentId() + "|" + baseBilling.getPriceValue() + "|" + baseBilling.getCurrencyCode() + "|" + language + "|" + getUnlockCode();
        Device device = new Device(baseBilling.getMcc(), baseBilling.getMnc());
        XPlayer xPlayer = new XPlayer(device, true);
        xPlayer.sendLimitationRequest(url, requestData);
        // Polls every 50 ms with no time limit, so this method must not run on the UI thread; an
        // interrupted sleep is ignored and polling continues.
        while (true) {
            if (xPlayer.isLimitationRequestDone()) {
                break;
            }
            try {
                Thread.sleep(50L);
            } catch (Exception ignored) {
            }
        }
        if (xPlayer.getResponseCode() != 403 && xPlayer.getResponseCode() != 429) {
            return xPlayer.getResponseCode() != 0 ? -1000 : 0;
        }
        IAP_CallBack.IAP_OnLimitRequestCallback(xPlayer.getResponseValue("code"));
        SetLimitationMessage(xPlayer.getResponseValue("message"));
        SetLimitationNextTransactionTime(xPlayer.getResponseValue("next_transaction_time"));
        SetLimitationSecondsBeforeNextTransaction(xPlayer.getResponseValue("seconds_before_next_transaction"));
        return xPlayer.getResponseCode();
    }

    /**
     * Reports an item as hidden when it is missing or when any lookup step throws; otherwise
     * Boolean.valueOf yields true only for the attribute text "true" in any case, and false for
     * null or anything else.
     */
    public static boolean CheckItemIsHidden(int index, String pt) {
        boolean hidden = true;
        try {
            ItemInfo info = instance.serverInfo.getProfile().getItems(pt.toLowerCase()).get(index);
            if (info == null) return true;
            hidden = Boolean.valueOf(info.getAttribute("hidden"));
        } catch (Exception ignored) {
        }
        return hidden;
    }

    /**
     * Resumes verification of a purchase left pending, for example by a restart. It needs a stored
     * package id of at least 0 and a stored package type, and rebuilds the billing object from the
     * last saved billing type. Verification starts only when the billing reports a pending
     * purchase and none is already in progress. CRM mode uses the CRM verification path, and every
     * exception is dropped silently.
     */
    public static void CheckPendingVerification() {
        try {
            int packageId = GetPackageIDPurchased();
            String packageType = GetPackageTypePurchased();
            if (packageId >= 0 && packageType != null) {
                String lastBillingType = RMS.getLastBillingType();
                if (SUtils.isValidString(lastBillingType)) {
                    BaseBilling billing = BillingFactory.CreateBilling(lastBillingType);
                    if (!billing.isVerificationInProgress() && billing.hasPendingPurchase()) {
                        if (!crmMode) {
                            billing.verifyPendingPurchase();
                        } else {
                            billing.verifyPendingCRMPurchase(false);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    public static boolean CheckVBGamerAvailable() {
        // feedLoaded is tested first so the profile is not touched before a feed exists; the
        // profile id is compared ignoring case.
        return feedLoaded && instance.serverInfo.getProfile().getProfileId().equalsIgnoreCase("209");
    }

    /**
     * Sends the limitation request with the headers turned into a JSON string; if that conversion
     * throws, an empty header string is sent. The reply is handled asynchronously by
     * WPLimitCallback.
     */
    public static void CheckWPLimitation(String url, HashMap<String, String> headers) {
        IABRequestHandler requestHandler = IABRequestHandler.getInstance();
        String headersJson = "";
        try {
            headersJson = new JSONObject(headers).toString();
        } catch (Exception ignored) {
        }
        requestHandler.sendRequest(url, "", headersJson, new WPLimitCallback());
    }

    /**
     * Erases the stored identifiers of the last transaction by overwriting each with an empty
     * string; Update calls this after a finished or failed purchase.
     */
    public static void Clear() {
        RMS.saveNotifyID("");
        RMS.savePendingTransactionResult("");
        RMS.saveUserID("");
        RMS.saveOrderID("");
        RMS.saveSku("");
        RMS.savePurchaseTicket("");
        RMS.saveWAPPurchaseID("");
    }

    public static void EShowRegionOperatorSelection() {
    }

    public static String GetBillingType(int index) {
        return GetBillingType(index, SUtils.getStringRS(R.string.iap_items));
    }

    /**
     * Returns null when the package type or index has no item, or when any step throws.
     */
    public static String GetBillingType(int index, String pt) {
        String billingType = null;
        try {
            ItemInfo itemInfo = instance.serverInfo.getProfile().getItems(pt.toLowerCase()).get(index);
            if (itemInfo != null) {
                billingType = itemInfo.getBilling().getType();
            }
        } catch (Exception ignored) {
        }
        return billingType;
    }

    /**
     * Chooses the CRM endpoint from the CRMServer property, matching the PROD or STAGE resource
     * text ignoring case; any other value gives an empty string.
     */
    public static String GetCRMUrl() {
        String crmUrl = "";
        if (SUtils.getJADProperty(SUtils.getStringRS(R.string.CRMServer)).equalsIgnoreCase(SUtils.getStringRS(R.string.PROD))) {
            crmUrl = SUtils.getStringRS(R.string.CRMLive);
        } else if (SUtils.getJADProperty(SUtils.getStringRS(R.string.CRMServer)).equalsIgnoreCase(SUtils.getStringRS(R.string.STAGE))) {
            crmUrl = SUtils.getStringRS(R.string.CRMStage);
        }
        return crmUrl;
    }

    public static String GetCountryISO() {
        return instance.serverInfo.getCountryISO();
    }

    /**
     * Starts a feed load on a background thread and returns at once; the host learns the outcome
     * through the result code. Without Init it sets result 11 with error -8, and without a demo id
     * it sets result 11 with error -15.
     */
    public static void GetFeed() {
        if (!instance.initialized) {
            setResult(11);
            setError(-8);
            return;
        }
        if (getDemoCode() == null || getDemoCode().equals("")) {
            setResult(11);
            setError(-15);
            return;
        }
        // Clearing feedLoaded here means the following test takes the load branch on every call.
        feedLoaded = false;
        if (feedLoaded) {
            setResult(10);
            setError(0);
            if (checkMessageSent()) {
                setResult(2);
            }
            new Thread(new FeedResumeTask()).start();
        } else {
            pendingFeedKey = "";
            // Records when this load began, before the loader thread starts.
            feedRequestTime = System.currentTimeMillis();
            new Thread(new FeedLoadTask(instance)).start();
            // The CRM status task starts only when auto loading is configured and feedLoadStarted
            // is still false; Init resets that flag to false.
            if (autoLoadFeed && !feedLoadStarted) {
                new CRMStatusTask().start();
            }
            // Result 9 is written after the loader thread is started, so the thread's own result
            // updates can race with this write.
            setResult(9);
        }
    }

    /**
     * Counts items whose "hidden" attribute parses as true, over every key of the package type's
     * table; any exception, such as an unknown package type, gives 0.
     */
    public static int GetHiddenItemNumber(String pt) {
        int hiddenItemNumber = 0;
        try {
            Hashtable<Integer, ItemInfo> items = instance.serverInfo.getProfile().getItems(pt.toLowerCase());
            Enumeration<Integer> keys = items.keys();
            int hiddenItemsCount = 0;
            while (keys.hasMoreElements()) {
                if (Boolean.valueOf(items.get(keys.nextElement()).getAttribute("hidden")))
                    hiddenItemsCount++;
            }
            hiddenItemNumber = hiddenItemsCount;
        } catch (Exception ignored) {
        }
        return hiddenItemNumber;
    }

    /**
     * Looks up a decrypted key by name; a missing name or an iapKeys that was never filled returns
     * null instead of throwing.
     */
    public static String GetIAPKey(String encryptedKey) {
        String key = null;
        try {
            key = iapKeys.getString(encryptedKey);
        } catch (Exception ignored) {
        }
        return key;
    }

    /**
     * Each per-item getter below follows one pattern: look up the profile's table for the
     * lower-cased package type, read the entry at the index, and return null (or the stated
     * default) when the entry is absent or anything throws.
     */
    public static String GetItemContentID(int index, String packageType) {
        String contentID = null;
        try {
            ItemInfo itemInfo = instance.serverInfo.getProfile().getItems(packageType.toLowerCase()).get(index);
            if (itemInfo != null) {
                contentID = itemInfo.getContentId();
            }
        } catch (Exception ignored) {
        }
        return contentID;
    }

    public static Image GetItemImage(int index, String pt) {
        Image image = null;
        try {
            ItemInfo itemInfo = instance.serverInfo.getProfile().getItems(pt.toLowerCase()).get(index);
            if (itemInfo != null) {
                image = itemInfo.getImage();
            }
        } catch (Exception ignored) {
        }
        return image;
    }

    public static String GetItemName(int index, String pt) {
        String itemName = null;
        try {
            ItemInfo itemInfo = instance.serverInfo.getProfile().getItems(pt.toLowerCase()).get(index);
            if (itemInfo != null) {
                itemName = itemInfo.getName();
            }
        } catch (Exception ignored) {
        }
        return itemName;
    }

    public static String GetItemName(int index) {
        return GetItemName(index, SUtils.getStringRS(R.string.iap_items));
    }

    /**
     * Counts the entries of the package type's table; an unknown type or a missing profile gives
     * 0.
     */
    public static int GetItemNumber(String packageType) {
        int itemNumber = 0;
        try {
            itemNumber = instance.serverInfo.getProfile().getItems(packageType.toLowerCase()).size();
        } catch (Exception ignored) {
        }
        return itemNumber;
    }

    public static int GetItemNumber() {
        return GetItemNumber(SUtils.getStringRS(R.string.iap_items));
    }

    public static String GetItemTrackingUID(int index, String pt) {
        String trackingUID = null;
        try {
            ItemInfo itemInfo = instance.serverInfo.getProfile().getItems(pt.toLowerCase()).get(index);
            if (itemInfo != null) {
                trackingUID = itemInfo.getTrackingUID();
            }
        } catch (Exception ignored) {
        }
        return trackingUID;
    }

    public static String GetLastBillingType() {
        return RMS.getLastBillingType();
    }

    public static String GetLastContentIdPurchased() {
        return RMS.getLastContentID();
    }

    public static String GetLastFormattedPricePurchased() {
        return RMS.getLastFormattedPrice();
    }

    public static String GetLastItemTrackingUIDPurchased() {
        return RMS.getLastItemTrackingUID();
    }

    public static String[] GetLastOfflineItemsPurchased() {
        return RMS.getLastOfflineItems();
    }

    /**
     * The stored last price is a string, parsed with SUtils.parseFloatNumber.
     */
    public static float GetLastPriceValuePurchased() {
        return SUtils.parseFloatNumber(RMS.getLastPrice());
    }

    public static long GetLastVirtualCurrencyPurchased() {
        return RMS.getLastVirtualCurrency();
    }

    public static String GetLimitationMessage() {
        return limitationMessage;
    }

    public static String GetLimitationNextTransactionTime() {
        return limitationNextTransactionTime;
    }

    public static String GetLimitationSecondsBeforeNextTransaction() {
        return limitationSecondsBeforeNextTransaction;
    }

    /**
     * Asks the limits service for this shop. The base URL depends on the legacy-beta flag, and the
     * demo id goes in a JSON header under the proxy-target key. A JSONException while building the
     * header is ignored and the header object is sent as it stands; the reply goes to
     * LimitsValidationCallback.
     */
    public static void GetLimitsValidation() {
        String url = (isLegacyBetaStatus() ? SUtils.getStringRS(R.string.iap_limit_request_legacy) : SUtils.getStringRS(R.string.iap_grandcentral_url)) + SUtils.getShopName();
        JSONObject requestHeadersForSession = new JSONObject();
        try {
            requestHeadersForSession.put(SUtils.getStringRS(R.string.iap_proxy_target_url), getDemoCode());
        } catch (JSONException e1) {
        }
        IABRequestHandler.getInstance().sendRequest(url, "", requestHeadersForSession.toString(), new LimitsValidationCallback());
    }

    /**
     * With no usable profile the callback gets null at once. Otherwise the collected set is reset
     * before RestoreItemsTask is posted to the UI thread, so a late addRestoreItem from an earlier
     * query cannot leak into this one.
     */
    public static void GetListItemsRestore() {
        if (instance.serverInfo.getProfile() == null || instance.serverInfo.getProfile().hasError()) {
            IAP_CallBack.IAP_GetListItemsRestoreCB(null);
        } else {
            restoreItems = new HashSet();
            instance.mainActivity.runOnUiThread(new RestoreItemsTask());
        }
    }

    /**
     * An empty set is reported as null instead of an empty array; if no query was ever started,
     * restoreItems is null and no callback fires.
     */
    public static void GetListItemsRestoreCB() {
        if (restoreItems != null) {
            IAP_CallBack.IAP_GetListItemsRestoreCB(restoreItems.isEmpty() ? null : restoreItems.toArray(new String[restoreItems.size()]));
        }
    }

    public static String[] GetOfflineItems(int itemIndex, String packageType) {
        String[] offlineItems = null;
        try {
            ItemInfo itemInfo = instance.serverInfo.getProfile().getItems(packageType.toLowerCase()).get(itemIndex);
            if (itemInfo != null) {
                offlineItems = itemInfo.getOfflineItems();
            }
        } catch (Exception ignored) {
        }
        return offlineItems;
    }

    public static String[] GetOfflineItems(int itemIndex) {
        return GetOfflineItems(itemIndex, SUtils.getStringRS(R.string.iap_items));
    }

    /**
     * Reads the stored package id only while the cached value is -1, so after a purchase request
     * sets packageId the stored copy is no longer read.
     */
    public static int GetPackageIDPurchased() {
        if (instance.packageId == -1) {
            instance.packageId = RMS.getPackageId();
        }
        return instance.packageId;
    }

    /**
     * Passes the stored package id to getIndexOfPricepoint as the price point to look for.
     */
    public static int GetPackageIDPurchasedNTier() {
        return getIndexOfPricepoint(GetPackageIDPurchased(), GetPackageTypePurchased());
    }

    public static String GetPackageTypePurchased() {
        if (instance.packageType.equals("")) {
            instance.packageType = RMS.getPackageType();
        }
        return instance.packageType;
    }

    public static String GetPrice(int index) {
        return GetPrice(index, SUtils.getStringRS(R.string.iap_items));
    }

    public static String GetPrice(int index, String packageType) {
        String price = null;
        try {
            ItemInfo itemInfo = instance.serverInfo.getProfile().getItems(packageType.toLowerCase()).get(index);
            if (itemInfo != null) {
                price = itemInfo.getBilling().getFormattedPrice();
            }
        } catch (Exception ignored) {
        }
        return price;
    }

    public static int GetPricePoint(int index) {
        return GetPricePoint(index, SUtils.getStringRS(R.string.iap_items));
    }

    /**
     * Chooses the lookup by package type: the default items resource and the discount items
     * resource each have their own price point table, any other type known to the profile uses the
     * generic lookup, and an unknown type leaves -1. Comparisons ignore case.
     */
    public static int GetPricePoint(int index, String packageType) {
        int pricePoint = -1;
        try {
            if (packageType.equalsIgnoreCase(SUtils.getStringRS(R.string.iap_items))) {
                pricePoint = instance.serverInfo.getProfile().getItemPricePoint(index);
            } else if (packageType.equalsIgnoreCase(SUtils.getStringRS(R.string.iap_discount_items))) {
                pricePoint = instance.serverInfo.getProfile().getDiscountPricePoint(index);
            } else if (instance.serverInfo.getProfile().hasPackageType(packageType)) {
                pricePoint = instance.serverInfo.getProfile().getPricePoint(packageType, index);
            }
        } catch (Exception ignored) {
        }
        return pricePoint;
    }

    /**
     * Returns -1.0f when the item is missing or lookup or parsing throws; otherwise the parsed
     * billing price.
     */
    public static float GetPriceValue(int index, String pt) {
        float priceValue = -1.0f;
        try {
            ItemInfo itemInfo = instance.serverInfo.getProfile().getItems(pt.toLowerCase()).get(index);
            if (itemInfo == null) return priceValue;
            priceValue = SUtils.parseFloatNumber(itemInfo.getBilling().getPriceValue());
        } catch (Exception ignored) {
        }
        return priceValue;
    }

    /**
     * Slot 44 of the stored info; an empty or missing value reads as "0".
     */
    public static String GetProfilesStatus() {
        String str = RMS.rms_LoadInfo(44);
        if (str == null || str.equals("")) {
            return "0";
        }
        return str;
    }

    public static String GetPromoDescription() {
        return instance.serverInfo.getProfile().getPromoDescription();
    }

    /**
     * Parses the "effective_discount" attribute; a missing item, a null attribute or non-numeric
     * text leaves 0.
     */
    public static int GetPromoEffectiveDiscount(int index, String pt) {
        int discount = 0;
        try {
            ItemInfo itemInfo = instance.serverInfo.getProfile().getItems(pt.toLowerCase()).get(index);
            if (itemInfo != null) {
                discount = Integer.parseInt(itemInfo.getAttribute("effective_discount"));
            }
        } catch (Exception ignored) {
        }
        return discount;
    }

    public static String GetPromoEndTime() {
        return instance.serverInfo.getProfile().getPromoEndTime();
    }

    public static String GetPromoOldPrice(int index) {
        return GetPromoOldPrice(index, SUtils.getStringRS(R.string.iap_items));
    }

    public static String GetPromoOldPrice(int index, String pt) {
        String oldPrice = null;
        try {
            ItemInfo itemInfo = instance.serverInfo.getProfile().getItems(pt.toLowerCase()).get(index);
            if (itemInfo != null) {
                oldPrice = itemInfo.getOldPrice();
            }
        } catch (Exception ignored) {
        }
        return oldPrice;
    }

    /**
     * Returns -1.0f for a missing item and also when the old price text is null or empty; only a
     * non-empty value is parsed.
     */
    public static float GetPromoOldPriceValue(int index, String pt) {
        float value = -1.0f;
        try {
            ItemInfo itemInfo = instance.serverInfo.getProfile().getItems(pt.toLowerCase()).get(index);
            if (itemInfo == null) {
                value = -1.0f;
            } else {
                String oldPriceValue = itemInfo.getOldPriceValue();
                if (oldPriceValue != null && !oldPriceValue.equals("")) {
                    value = SUtils.parseFloatNumber(oldPriceValue);
                }
            }
        } catch (Exception ignored) {
        }
        return value;
    }

    public static String GetPurchaseReceipts() {
        return RMS.rms_LoadInfo(47);
    }

    public static String GetServerTime() {
        return instance.serverInfo.getProfile().getServerTime();
    }

    /**
     * Passes the profile's flow type through only when it is 16 or 17; every other type, or a
     * lookup failure, gives 0.
     */
    public static int GetSpecialFlow() {
        int specialFlow = 0;
        try {
            int flowType = instance.serverInfo.getProfile().getFlowType();
            if (flowType == 17 || flowType == 16) {
                specialFlow = flowType;
            }
        } catch (Exception ignored) {
        }
        return specialFlow;
    }

    public static int GetSpecialPackageRequirement(int index) {
        return GetSpecialPackageRequirement(index, SUtils.getStringRS(R.string.iap_items));
    }

    /**
     * Both arguments are ignored; the result is 0 for every item.
     */
    public static int GetSpecialPackageRequirement(int index, String pt) {
        return 0;
    }

    /**
     * Returns the terms of the first item found while walking package types in the Hashtable's
     * enumeration order, which is unspecified. Empty type names are skipped, and a type whose
     * first element is null moves the search on to the next type.
     */
    public static String GetTermsAndConditions() {
        String termsAndConditions = null;
        try {
            Hashtable<String, Hashtable<Integer, ItemInfo>> allItems = instance.serverInfo.getProfile().getAllItems();
            Enumeration<String> keys = allItems.keys();
            if (keys != null) {
                while (keys.hasMoreElements()) {
                    String packageType = keys.nextElement();
                    if (packageType != null && !packageType.equals("")) {
                        Enumeration<ItemInfo> items = allItems.get(packageType).elements();
                        if (items.hasMoreElements()) {
                            ItemInfo itemInfo = items.nextElement();
                            if (itemInfo == null) continue;
                            termsAndConditions = itemInfo.getBilling().getTermsAndConditions();
                            break;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return termsAndConditions;
    }

    public static String GetTermsAndConditions(int index) {
        return GetTermsAndConditions(index, SUtils.getStringRS(R.string.iap_items));
    }

    public static String GetTermsAndConditions(int index, String packageType) {
        String toc = null;
        try {
            ItemInfo itemInfo = instance.serverInfo.getProfile().getItems(packageType.toLowerCase()).get(index);
            if (itemInfo != null) {
                toc = itemInfo.getBilling().getTermsAndConditions();
            }
        } catch (Exception ignored) {
        }
        return toc;
    }

    public static String GetTransactionID() {
        return RMS.getTransactionID();
    }

    /**
     * Refreshes the profile and, on success, restarts the promotion countdown from now; a profile
     * error sets result 11 with error -7 and leaves the countdown untouched.
     */
    public static void GetUpdateProfileInfo() {
        instance.serverInfo.refreshProfile();
        if (instance.serverInfo.getProfile().hasError()) {
            setResult(11);
            setError(-7);
            return;
        }
        // The start time is taken from elapsedRealtime so UpdatePromoCountDownTime measures with
        // the same monotonic clock.
        countDownStartTime = SystemClock.elapsedRealtime();
        promoCountDown = SUtils.computeCountDownTime(GetPromoEndTime(), GetServerTime());
    }

    public static int Get_HDIDFV_Update() {
        int update;
        if (instance != null) {
            update = hdidfvUpdate;
        } else {
            update = 0;
        }
        return update;
    }

    /**
     * Convenience entry point: sets the Utils context from the application context, then forwards
     * every setting from Config to the full Init.
     */
    public static void Init() {
        Utils.setContext(com.solsatra.android.ANMP.GloftANCN.GLUtils.SUtils.getApplicationContext());
        Init(Utils.getActivity(), Config.supportOEMProfiles, Config.gameId, Config.disableSMSProfiles, Config.disableHTTPProfiles, Config.samsungDevFlag, Config.limitationWarningEnabled, Config.limitationStatus, Config.disableProfiles, Config.creditCardDisabled, Config.wapEnabled, Config.debug, Config.hdidfvUpdate, Config.wpIAPEnabled, Config.smsEnabled, Config.umpEnabled, Config.useOEMBilling, Config.autoLoadFeed, Config.crmMode);
    }

    /**
     * Must run before any other call. The SUtils context is set before InitIAPKeys and the JAD
     * property reads that follow it, and serverInfo is only created near the end. Calling Init
     * again discards the loaded profile and marks the feed as not loaded.
     */
    public static void Init(Activity activity, boolean supportOEMProfiles, String gameid, boolean disableSMSProfiles, boolean disableHTTPProfiles, int devFlag, boolean limitationWarningEnabled, String limitStatus, boolean disableProfiles, boolean disableCreditCard, boolean wapEnabled, boolean debugEnabled, int updatedHDIDFV, boolean wpIAPEnabled, boolean smsEnabled, boolean umpEnabled, boolean useOEMBilling, boolean autoLoadFeed, boolean crmMode) {
        debug = debugEnabled;
        hdidfvUpdate = updatedHDIDFV;
        // LOLLIPOP_MR1 is API level 22, so on 23 and above the caller's value is replaced by 2 and
        // only the hdidfv identifier is sent with entitlement requests.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            hdidfvUpdate = 2;
        }
        SUtils.setContext(activity);
        instance.mainActivity = (Activity) SUtils.getContext();
        instance.supportOEMProfiles = supportOEMProfiles;
        instance.disableSMSProfiles = disableSMSProfiles;
        instance.disableHTTPProfiles = disableHTTPProfiles;
        instance.samsungDevFlag = devFlag;
        InitIAPKeys();
        checkMessageSent();
        Locale locale = Locale.getDefault();
        instance.language = locale.getLanguage().toLowerCase(Locale.US);
        instance.locale = locale.toString().toLowerCase(Locale.US);
        instance.channelId = SUtils.getJADProperty(SUtils.getStringRS(R.string.ChannelID));
        instance.downloadCode = SUtils.GetSerialKey();
        instance.versionNumber = SUtils.GetVersionNumber();
        // A stored unlock code is reused across launches; only when none exists is a new one
        // generated and persisted.
        instance.unlockCode = getUnlockCode();
        if (instance.unlockCode.equals("")) {
            instance.unlockCode = SUtils.getUniqueCode(1000, 9999);
            RMS.rmsSave(rmsKeys[1], instance.unlockCode);
        }
        gameId = gameid;
        IAPLib.useOEMBilling = useOEMBilling;
        IAPLib.autoLoadFeed = autoLoadFeed;
        feedLoadStarted = false;
        IAPLib.limitationWarningEnabled = limitationWarningEnabled;
        limitationStatus = limitStatus;
        IAPLib.disableProfiles = disableProfiles;
        creditCardDisabled = disableCreditCard;
        IAPLib.wapEnabled = wapEnabled;
        IAPLib.smsEnabled = smsEnabled;
        IAPLib.umpEnabled = umpEnabled;
        // When the credit_card_enabled property is not "1", cards, WAP, SMS and UMP are all
        // switched off whatever the arguments said.
        if (!isCreditCardEnabled()) {
            creditCardDisabled = true;
            IAPLib.wapEnabled = false;
            IAPLib.smsEnabled = false;
            IAPLib.umpEnabled = false;
        }
        String legacyBetaProperty = SUtils.getJADProperty(SUtils.getStringRS(R.string.legacy_beta));
        // Legacy beta mode needs the property to be exactly "1"; it later switches URLs in
        // CheckFreemiumLimitation and GetLimitsValidation.
        legacyBeta = legacyBetaProperty != null && legacyBetaProperty.equals("1");
        if (wpIAPEnabled) {
            smsEncryptionEnabled = true;
            useWPIAP = true;
        }
        instance.initialized = true;
        feedLoaded = false;
        if (version != null) {
            version = "" + version;
        }
        IAPLib.crmMode = crmMode;
        instance.serverInfo = new ServerInfo();
        if (crmMode) {
            feedContentType = "application/com.solsatra.ecomm.crm-v1.1+json";
            formContentType = "application/x-www-form-urlencoded";
        }
        Device.InitDeviceValues();
        initPending = false;
    }

    /**
     * Decrypts the key table in two stages: the config asset is decrypted with a key from
     * SUtils.KeyGenerator in mode 2 and parsed as JSON, then each value is decrypted again with
     * the mode 1 key. iapKeys is replaced first, so a failure leaves it empty or holding the keys
     * decrypted before the error.
     */
    public static void InitIAPKeys() {
        try {
            iapKeys = new JSONObject();
            String decryptedKey = XXTEA.DecryptString(new String(SUtils.readAsset(SUtils.getStringRS(R.string.configJson), false)), SUtils.KeyGenerator(SUtils.getJADProperty(SUtils.getStringRS(R.string.appKey)), 2));
            JSONObject encryptedKeys = new JSONObject(decryptedKey);
            Iterator<?> keys = encryptedKeys.keys();
            while (keys.hasNext()) {
                String keyName = keys.next().toString();
                String value = XXTEA.DecryptString(encryptedKeys.getString(keyName), SUtils.KeyGenerator(SUtils.getJADProperty(SUtils.getStringRS(R.string.appKey)), 1));
                iapKeys.put(keyName, value);
            }
        } catch (Exception ignored) {
        }
    }

    public static boolean IsDebug() {
        boolean debugEnabled;
        if (instance != null) {
            debugEnabled = debug;
        } else {
            debugEnabled = false;
        }
        return debugEnabled;
    }

    public static boolean IsEnableSMSEncryption() {
        return smsEncryptionEnabled;
    }

    public static boolean IsUseWPIAP() {
        return useWPIAP;
    }

    /**
     * The overloads below default to the items resource as package type and 0 as price point.
     */
    public static void SendRequest(int index) {
        SendRequest(index, SUtils.getStringRS(R.string.iap_items), 0);
    }

    public static void SendRequest(int index, long pricepoint) {
        SendRequest(index, SUtils.getStringRS(R.string.iap_items), pricepoint);

    }

    public static void SendRequest(int index, String packageType) {
        SendRequest(index, packageType, 0);
    }

    /**
     * Records the requested package before looking it up, then either executes at once or asks for
     * confirmation on the UI thread. A missing item throws inside the try, which sets result 3.
     * isCCBilling throws on a null billing type, which also ends in result 3.
     */
    public static void SendRequest(int index, String packageType, long pricepoint) {
        try {
            setResult(1);
            instance.packageId = index;
            instance.packageType = packageType;
            ItemInfo itemInfo = instance.serverInfo.getProfile().getItems(instance.packageType.toLowerCase()).get(instance.packageId);
            int flowType = itemInfo.getBilling().getFlowType();
            String billingType = GetBillingType(index, packageType);
            // Direct execution happens when the billing is none of crypto, shopcard or the carrier
            // types, when flow 255 is paired with a non-carrier type, when a redeem is unlocked,
            // or when a carrier type has confirmation flag 1. For example, shopcard with flow 255
            // goes straight through, while shopcard with any other flow gets the dialog.
            if (!SUtils.getStringRS(R.string.CryptoBilling).equals(billingType) && !SUtils.getStringRS(R.string.ShopcardBilling).equals(billingType) && !isCCBilling(billingType)
                    || flowType == 255 && !isCCBilling(billingType) || RMS.isRedeemUnlocked()
                    || isCCBilling(billingType) && itemInfo.getConfirmationFlag() == 1) {
                SendRequestExec(instance.packageId, instance.packageType, pricepoint);
            } else {
                instance.mainActivity.runOnUiThread(new ConfirmDialogThread(index, packageType, pricepoint));
                instance.mainActivity.runOnUiThread(new PurchaseStatusRunnable());
            }
        } catch (Exception e1) {
            setResult(3);
        }
    }

    /**
     * Buys by SKU. When the feed is not loaded, it starts GetFeed unless CRM status check 1
     * passes, then spins without sleeping until check 2 passes, so the calling thread is held. If
     * the feed is still missing it sets result 3 and error -5 but still tries the lookup. An
     * unknown SKU returns without changing the result.
     */
    public static void SendRequest(String sku, long pricepoint) {
        try {
            if (!feedLoaded) {
                if (!Links.IAP_CheckCRMStatus(1)) {
                    GetFeed();
                }
                long lastCheckTime = 0;
                while (!Links.IAP_CheckCRMStatus(2)) {
                    if (System.currentTimeMillis() - lastCheckTime > 1500) {
                        lastCheckTime = System.currentTimeMillis();
                    }
                }
            }
            if (!feedLoaded) {
                setResult(3);
                setError(-5);
            }
            ItemInfo itemInfo = instance.serverInfo.getProfile().findItem(sku);
            if (itemInfo == null) {
                return;
            }
            // The SKU is turned into the item's billing index and package type so the index-based
            // SendRequest does the rest.
            SendRequest(itemInfo.getBilling().getItemIndex(), itemInfo.getPackageType(), pricepoint);
        } catch (Exception e) {
            setResult(3);
            setError(-5);
        }
    }

    /**
     * Starts the purchase thread unless a transaction is already in progress, in which case the
     * call does nothing. The request-sent callback is skipped while a redeem is unlocked. The
     * in-progress flag is set before the thread starts, so a second call cannot slip in.
     */
    public static void SendRequestExec(int index, String packageType, long pricepoint) {
        try {
            if (!isTransactionInProgress()) {
                if (!RMS.isRedeemUnlocked()) {
                    IAP_CallBack.IAP_OnPurchaseRequestSentCallback();
                }
                markTransactionInProgressStatus();
                String billingType = GetBillingType(index, packageType);
                // For shopcard and crypto billing, stored slot 44 (the value GetProfilesStatus
                // reads) is reset to "0" before the purchase starts.
                if (SUtils.getStringRS(R.string.ShopcardBilling).equals(billingType) || SUtils.getStringRS(R.string.CryptoBilling).equals(billingType)) {
                    RMS.rms_SaveInfo("0", 44);
                }
                setResult(1);
                new Thread(new PurchaseRunnable(packageType, index, pricepoint)).start();
            }
        } catch (Exception e1) {
            setResult(3);
        }
    }

    /**
     * Starts a purchase through the billing made by BillingFactory for "vbgamer", using index 0
     * and the SKU as package type. Both are persisted under rmsKeys[2] and rmsKeys[6] and the
     * billing type in slot 20, so the pending-verification path can find them later. Unlike
     * SendRequestExec, the result code is left unchanged.
     */
    public static void SendVBGamerRequest(String sku) {
        if (!isTransactionInProgress()) {
            BaseBilling vbGamerBilling = BillingFactory.CreateBilling("vbgamer");
            vbGamerBilling.setPackage(sku);
            instance.packageId = 0;
            instance.packageType = sku;
            RMS.rmsSave(rmsKeys[2], String.valueOf(instance.packageId));
            RMS.rmsSave(rmsKeys[6], instance.packageType);
            RMS.rms_SaveInfo(vbGamerBilling.getType(), 20);
            markTransactionInProgressStatus();
            vbGamerBilling.startPurchase(getDemoCode());
        }
    }

    public static void SetLimitationMessage(String message) {
        limitationMessage = message;
    }

    public static void SetLimitationNextTransactionTime(String time) {
        limitationNextTransactionTime = time;
    }

    public static void SetLimitationSecondsBeforeNextTransaction(String seconds) {
        limitationSecondsBeforeNextTransaction = seconds;
    }

    /**
     * Stores the receipt data in slot 47, the same slot GetPurchaseReceipts reads.
     */
    public static void SetPurchaseReceipts(String data) {
        RMS.rms_SaveInfo(data, 47);
    }

    /**
     * Polled by the host; it returns the result as it was on entry and then does the cleanup that
     * result needs. Results 3 and 7 end the transaction: the code goes back to 0 directly, the
     * rmsKeys[5] flag to "0" and the in-progress flag is cleared. Result 7 also adds to money
     * spent and confirms delivery. Clear runs for 7 and for 3 unless the error is -1. Result 11
     * goes back to 0, and the first result 10 seen notifies the billing made from the
     * GoogleBilling resource name that the feed is loaded.
     */
    public static int Update() {
        int currentResult = instance.result;
        if (instance.initialized) {
            checkMessageSent();
            if (currentResult == 3 || currentResult == 7) {
                // Writing the field directly skips setResult, so leaving result 7 here does not
                // run setResult's clearing of slot 39.
                instance.result = 0;
                RMS.rmsSave(rmsKeys[5], "0");
                clearTransactionInProgressStatus();
                if (currentResult == 7) {
                    saveMoneySpentInfo();
                    sendItemDeliveryConfirmation();
                }
                // Example: result 3 with error -1 keeps the stored transaction identifiers, while
                // result 3 with any other error, or result 7, erases them through Clear.
                if (currentResult != 3 || getError() != -1) {
                    Clear();
                }
            } else if (currentResult == 11) {
                instance.result = 0;
            } else if (currentResult == 0) {
                RMS.rmsSave(rmsKeys[5], "0");
            } else if (currentResult == 10 && firstUpdate) {
                firstUpdate = false;
                BillingFactory.CreateBilling(SUtils.getStringRS(R.string.GoogleBilling)).onFeedLoaded();
            }
        }
        return currentResult;
    }

    /**
     * Remaining promotion time is promoCountDown minus the time since countDownStartTime, plus
     * 2000 ms. For example, a 60000 ms countdown read 10000 ms after it started gives 52000. The
     * first call that sees the value drop to zero or below after a positive reading calls
     * AllowLoadFeedAgain. Later non-positive readings do not repeat it, because lastCountDownMs is
     * then no longer positive.
     */
    public static long UpdatePromoCountDownTime() {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long countDownMs = promoCountDown - (elapsedRealtime - countDownStartTime) + 2000;
        if (lastCountDownMs > 0 && countDownMs <= 0) {
            AllowLoadFeedAgain();
        }
        lastCountDownMs = countDownMs;
        return countDownMs;
    }

    /**
     * Adds the package type of the restore item matching the SKU. An unknown SKU yields a null
     * item, and a query never started leaves restoreItems null; both throw inside the try and are
     * ignored.
     */
    public static void addRestoreItem(String sku) {
        try {
            if (instance.serverInfo.getProfile() != null && !instance.serverInfo.getProfile().hasError()) {
                ItemInfo itemInfo = instance.serverInfo.getProfile().findRestoreItem(sku);
                restoreItems.add(itemInfo.getPackageType());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * With an empty hash list it downloads the list, blocking, and reports status 1 without
     * checking. Otherwise it starts from status 0 and looks for a running service whose class name
     * plus hkKey hashes to a listed value. A match, an empty running-service list or any exception
     * sets 1.
     */
    public static void checkHKServices() {
        if (hkServices.isEmpty()) {
            downloadHKServices();
            hkServiceStatus = 1;
            return;
        }
        try {
            ActivityManager activityManager = (ActivityManager) SUtils.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            hkServiceStatus = 0;
            if (!activityManager.getRunningServices(Integer.MAX_VALUE).isEmpty()) {
                // getRunningServices is queried a second time here, so the list walked can differ
                // from the one just tested for emptiness.
                for (ActivityManager.RunningServiceInfo runningService : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                    if (hkServices.contains(SUtils.SHA256(runningService.service.getClassName() + hkKey))) {
                        hkServiceStatus = 1;
                        return;
                    }
                }
                return;
            }
            hkServiceStatus = 1;
        } catch (Exception e) {
            hkServiceStatus = 1;
        }
    }

    /**
     * Reloads both flags from RMS into the instance, so the in-memory copies match storage after
     * every call.
     */
    public static boolean checkMessageSent() {
        instance.smsSent = RMS.isSMSSent();
        instance.redeemUnlocked = RMS.isRedeemUnlocked();
        return instance.smsSent || instance.redeemUnlocked;
    }

    /**
     * Resets the SMS and redeem state after a purchase ends. A new unlock code is generated and
     * saved, so a code that was already accepted no longer matches the stored one in
     * verifyRequest. The stored flags under rmsKeys[0], rmsKeys[4] and rmsKeys[5] are set back to
     * "0".
     */
    private static void cleanStatus() {
        instance.smsBeingSent = false;
        instance.sendSMSStarted = false;
        instance.unlockCode = SUtils.getUniqueCode(1000, 9999);
        RMS.rmsSave(rmsKeys[1], instance.unlockCode);
        instance.smsSent = false;
        RMS.rmsSave(rmsKeys[0], "0");
        instance.redeemUnlocked = false;
        RMS.rmsSave(rmsKeys[4], "0");
        RMS.rmsSave(rmsKeys[5], "0");
        clearTransactionInProgressStatus();
    }

    public static void clearTransactionInProgressStatus() {
        transactionInProgress = false;
    }

    /**
     * Loads hkKey from the decrypted key table on every call but only fetches the service list
     * when it is empty, polling every 20 ms with no time limit on the calling thread.
     */
    static void downloadHKServices() {
        try {
            hkKey = GetIAPKey(SUtils.getStringRS(R.string.hk_key));
            if (hkServices.isEmpty()) {
                XPlayer xPlayer = new XPlayer(new Device(), true);
                xPlayer.downloadHKServices(SUtils.getStringRS(R.string.hk_iap_server));
                while (!xPlayer.isHKServicesDone()) {
                    try {
                        Thread.sleep(20);
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Blocks until the managed-contents download finishes and returns its HTTP response code; -2
     * means an exception was thrown before any code was read.
     */
    public static int downloadManagedContentsList() {
        int responseCode = -2;
        try {
            XPlayer xPlayer = new XPlayer(new Device(), true);
            xPlayer.downloadManagedContents(SUtils.getStringRS(R.string.iap_grandcentral_persisted_entitlements));
            while (!xPlayer.isManagedContentsDone()) {
                try {
                    Thread.sleep(20);
                } catch (Exception ignored) {
                }
            }
            responseCode = xPlayer.getResponseCode();
        } catch (Exception ignored) {
        }
        return responseCode;
    }

    /**
     * Builds the entitlement query string and matching JSON headers and sends them asynchronously
     * to ManagedPurchasesCallback. Identifiers depend on Get_HDIDFV_Update: mode 0 sends only
     * hdid, mode 2 sends only hdidfv, and other modes send both.
     */
    static void downloadManagedPurchedItems() {
        IABRequestHandler requestHandler = IABRequestHandler.getInstance();
        StringBuffer stringBuffer = new StringBuffer();
        String deviceId = Device.getDeviceId();
        String hdidfv = Device.getDeviceId("HDIDFV");
        stringBuffer.append(SUtils.getStringRS(R.string.iap_grandcentral_demo_param) + "=" + encodeString(getDemoCode()));
        if (Get_HDIDFV_Update() != 2) {
            stringBuffer.append("&" + SUtils.getStringRS(R.string.param_hdid) + "=" + encodeString(deviceId));
        }
        if (Get_HDIDFV_Update() != 0) {
            stringBuffer.append("&" + SUtils.getStringRS(R.string.param_hdidfv) + "=" + encodeString(hdidfv));
        }
        String credential = Links.IAP_GetUserCredential();
        // An empty credential or the literal "null:null" is sent as an empty string, in both the
        // query and the header.
        if (TextUtils.isEmpty(credential) || credential.equalsIgnoreCase("null:null")) {
            credential = "";
        }
        stringBuffer.append("&" + SUtils.getStringRS(R.string.iap_grandcentral_user_credential) + "=" + encodeString(credential));
        String params = stringBuffer.toString();
        JSONObject headers = new JSONObject();
        try {
            headers.put(SUtils.getStringRS(R.string.x_user_credential), credential);
            if (Get_HDIDFV_Update() != 2) {
                headers.put(SUtils.getStringRS(R.string.iap_param_hdid), Device.getDeviceId());
            }
            if (Get_HDIDFV_Update() != 0) {
                headers.put(SUtils.getStringRS(R.string.iap_param_hdidfv), Device.getDeviceId("HDIDFV"));
            }
        } catch (JSONException e) {
        }
        requestHandler.sendRequest(SUtils.getStringRS(R.string.iap_grandcentral_persisted_entitlements), params, headers.toString(), new ManagedPurchasesCallback());
    }

    /**
     * URL-encodes as UTF-8. On any failure the input comes back unchanged, so a null input returns
     * null, because URLEncoder throws on null and the catch returns the argument.
     */
    public static String encodeString(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (Exception ignored) {
            return str;
        }
    }

    public static int getAgeUser() {
        // Negative or zero ages read as 0.
        return ageUser > 0 ? ageUser : 0;
    }

    public static String getAnonymousCredential() {
        return anonymousCredential;
    }

    public static String getChannelID() {
        return SUtils.getJADProperty(SUtils.getStringRS(R.string.flow_adaptation_str));
    }

    public static String getClientID() {
        return clientID;
    }

    /**
     * Appends tracking parameters to the given URL. Money spent is XXTEA-encrypted with the iap
     * key and hex-encoded, then followed by either the stored profile id in plain text or, when
     * there is none, the last currency encrypted the same way. Nothing is appended when money
     * spent is null. An exception keeps whatever was appended before it.
     */
    public static String getCustomerURL(String urlString) {
        if (urlString == null || urlString.equals("")) {
            return null;
        }
        try {
            String moneySpentInfo = getMoneySpentInfo();
            if (moneySpentInfo != null) {
                urlString = urlString + "&" + SUtils.getStringRS(R.string.iap_u) + XXTEA.GetHexString(XXTEA.XXTEA_Encrypt(moneySpentInfo.getBytes(), GetIAPKey(SUtils.getStringRS(R.string.iap_key_name))));
                String profileId = RMS.getProfileID();
                if (profileId == null || profileId.equals("")) {
                    urlString = urlString + "&" + SUtils.getStringRS(R.string.iap_c) + XXTEA.GetHexString(XXTEA.XXTEA_Encrypt(RMS.getLastCurrency().getBytes(), GetIAPKey(SUtils.getStringRS(R.string.iap_key_name))));
                } else {
                    urlString = urlString + "&" + SUtils.getStringRS(R.string.iap_p) + profileId;
                }
            }
        } catch (Exception e) {
        }
        return urlString;
    }

    public static String getDatacenter() {
        return datacenter;
    }

    public static String getDemoCode() {
        return SUtils.getJADProperty(SUtils.getStringRS(R.string.grandcentral_demo_id));
    }

    public static String getDownloadCode() {
        return instance.downloadCode;
    }

    public static int getError() {
        return instance.error;
    }

    /**
     * Chooses a text by flow: 0 gives the terms title, 5 the shop text, and 1, 2 and 3 the item's
     * confirm, success and error texts. Any other flow, a missing profile or any exception gives
     * null. Flows 0 and 5 return before the item lookup, so they need no valid item index.
     */
    public static String getFlowText(int itemIndex, String packageType, int flow) {
        String text = null;
        try {
            ShopProfile shopProfile = instance.serverInfo.getProfile();
            if (shopProfile == null) {
                return null;
            }
            if (flow == 0) {
                // For Arabic the shop's "tnc_title_shop" custom text is preferred, falling back to
                // the ordinary terms title when that text is empty.
                if (!getLanguage().equalsIgnoreCase("ar")) {
                    return shopProfile.getTermsTitle();
                }
                text = shopProfile.getCustomText("tnc_title_shop");
                if (text != null && !text.equals("")) {
                    return text;
                }
                return shopProfile.getTermsTitle();
            }
            if (flow == 5) {
                return shopProfile.getShopText();
            }
            BaseBilling billing = shopProfile.getItems(packageType.toLowerCase()).get(itemIndex).getBilling();
            if (billing == null) {
                return null;
            }
            if (flow == 1) {
                return billing.getConfirmText();
            }
            if (flow == 2) {
                return billing.getSuccessText();
            }
            if (flow != 3) {
                return text;
            }
            return billing.getErrorText();
        } catch (Exception ignored) {
            return null;
        }
    }

    public static String getGameType() {
        return gameType != null ? gameType.toLowerCase() : "";
    }

    public static String getGoogleDevKey() {
        return GetIAPKey(SUtils.getStringRS(R.string.google_dev_key));
    }

    public static String getIAPCRMKey() {
        return GetIAPKey(SUtils.getStringRS(R.string.g_key));
    }

    /**
     * Returns localized limitation help text, or null when warnings are off. It changes the
     * process default locale and the resources configuration to the given language as a side
     * effect, which later resource lookups also see. limitationStatus must be non-null here,
     * because equals is called on it.
     */
    public static String getIAPLimitationHelp(String gameName, String softCurrencyName, String hardCurrencyName, String language) {
        if (!limitationWarningEnabled) {
            return null;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        SUtils.getContext().getResources().updateConfiguration(configuration, SUtils.getContext().getResources().getDisplayMetrics());
        if (limitationStatus.equals(SUtils.getStringRS(R.string.limitation_status_blocked))) {
            String hardCurrencyLimitationBlockedMessage = SUtils.getContext().getString(R.string.hardCurrencyLimitationBlockedMessage);
            if (hardCurrencyLimitationBlockedMessage != null && !hardCurrencyLimitationBlockedMessage.equals("")) {
                return hardCurrencyLimitationBlockedMessage;
            }
            return "Load text is error!";
        } else if (limitationStatus.equals(SUtils.getStringRS(R.string.limitation_status_available))) {
            String hardCurrencyLimitationAvailableMessage = SUtils.getContext().getString(R.string.hardCurrencyLimitationAvailableMessage);
            if (hardCurrencyLimitationAvailableMessage != null && !hardCurrencyLimitationAvailableMessage.equals("")) {
                return hardCurrencyLimitationAvailableMessage;
            }
            return "Load text is error!";
        } else {
            String hardCurrencyLimitationHelpMessage;
            if (softCurrencyName == null || softCurrencyName.equals("")) {
                hardCurrencyLimitationHelpMessage = SUtils.getContext().getString(R.string.hardCurrencyLimitationHelpMessage);
            } else {
                hardCurrencyLimitationHelpMessage = SUtils.getContext().getString(R.string.hardCurrencyLimitationHelpMessageWithSoft);
            }
            if (hardCurrencyLimitationHelpMessage != null && !hardCurrencyLimitationHelpMessage.equals("")) {
                return getIAPLimitationTextFormated(hardCurrencyLimitationHelpMessage, gameName, softCurrencyName, hardCurrencyName);
            }
            return "Load text is error!";
        }
    }

    /**
     * Fills the NameOfTheGame, NameOfTheHardCurrency and NameOfTheSoftCurrency placeholders. For
     * example, "Buy NameOfTheHardCurrency in NameOfTheGame" with "Gems" and "Quest" becomes "Buy
     * Gems in Quest". replaceAll treats "$" and "\" in the names as replacement syntax. A missing
     * game or hard currency name returns the fixed error sentence instead.
     */
    private static String getIAPLimitationTextFormated(String text, String gameName, String softCurrencyName, String hardCurrencyName) {
        String formattedText = "gameName and hardCurrencyName must be inputed!";
        if (gameName == null || gameName.equals("") || hardCurrencyName == null || hardCurrencyName.equals("")) {
            return formattedText;
        }
        formattedText = text.replaceAll("NameOfTheGame", gameName).replaceAll("NameOfTheHardCurrency", hardCurrencyName);
        if (softCurrencyName == null || softCurrencyName.equals("")) {
            return formattedText;
        }
        return formattedText.replaceAll("NameOfTheSoftCurrency", softCurrencyName);
    }

    /**
     * Like getIAPLimitationHelp, this switches the default locale and resources configuration
     * before reading the warning string.
     */
    public static String getIAPLimitationWarning(String language) {
        if (!limitationWarningEnabled) {
            return null;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        SUtils.getContext().getResources().updateConfiguration(configuration, SUtils.getContext().getResources().getDisplayMetrics());
        return SUtils.getContext().getString(R.string.hardCurrencyLimitationWarning);
    }

    /**
     * Finds the table index whose price point equals the given one. For example, item price points
     * 100, 200 and 300 and input 200 give 1. Discount items are searched the same way, other
     * package types known to the profile return the input unchanged, and -1 input or no match
     * gives -1.
     */
    public static int getIndexOfPricepoint(int pricepoint, String packageType) {
        int index = -1;
        if (pricepoint == -1) {
            return index;
        }
        int itemNumber = GetItemNumber(packageType);
        if (packageType.equalsIgnoreCase(SUtils.getStringRS(R.string.iap_items))) {
            for (int i = 0; i < itemNumber; i++) {
                if (instance.serverInfo.getProfile().getItemPricePoint(i) == pricepoint) {
                    return i;
                }
            }
            return -1;
        } else if (packageType.equalsIgnoreCase(SUtils.getStringRS(R.string.iap_discount_items))) {
            int i = 0;
            while (true) {
                if (i >= itemNumber) {
                    index = -1;
                    break;
                } else if (instance.serverInfo.getProfile().getDiscountPricePoint(i) == pricepoint) {
                    return i;
                } else {
                    i++;
                }
            }
            return index;
        } else if (instance.serverInfo.getProfile().hasPackageType(packageType)) {
            return pricepoint;
        } else {
            return index;
        }
    }

    public static IAPLib getInstance() {
        return instance;
    }

    public static String getItemCurrencyISOCode(int itemIndex, String packageType) {
        String currencyCode = null;
        try {
            ItemInfo itemInfo = instance.serverInfo.getProfile().getItems(packageType.toLowerCase()).get(itemIndex);
            if (itemInfo != null) {
                currencyCode = itemInfo.getBilling().getCurrencyCode();
            }
        } catch (Exception ignored) {
        }
        return currencyCode;
    }

    public static String getLanguage() {
        return instance.language;
    }

    public static String getLastCurrencyISOCode() {
        return RMS.getLastCurrency();
    }

    public static String getLastPackOrderPurchased() {
        String lastPackOrderPurchased = RMS.getLastPackOrderPurchased();
        return (lastPackOrderPurchased == null || lastPackOrderPurchased.equals("")) ? "0" : lastPackOrderPurchased;
    }

    public static String getLocale() {
        return instance.locale;
    }

    public static Activity getMainActivity() {
        return instance.mainActivity;
    }

    public static String getMoneySpentInfo() {
        return RMS.getMoneySpent();
    }

    /**
     * Picks a confirmation layout resource id. A layout flag other than null or "0" switches from
     * the default. Flow types 2 and 5 override that choice, and flow 17 overrides it when the
     * billing has extra text. A null item keeps the default.
     */
    static int getOSConfirmationLayout(ItemInfo itemInfo) {
        boolean hasLayoutFlag = true;
        int layoutId = 2130903043;
        if (itemInfo != null) {
            BaseBilling billing = itemInfo.getBilling();
            int flowType = billing.getFlowType();
            String layoutFlag = itemInfo.getLayoutFlag();
            if (layoutFlag == null || layoutFlag.equals("0")) {
                hasLayoutFlag = false;
            }
            if (hasLayoutFlag) {
                layoutId = 2130903044;
            }
            if (flowType == 2 || flowType == 5) {
                layoutId = 2130903048;
            } else if (flowType == 17 && SUtils.isValidString(billing.getExtraText())) {
                layoutId = 2130903045;
            }
        }
        return layoutId;
    }

    public static long getOldVirtualCurrency(int index) {
        return getOldVirtualCurrency(index, SUtils.getStringRS(R.string.iap_items));
    }

    /**
     * Returns -1 when lookup throws and 0 when the index has no item, so callers can tell the two
     * cases apart.
     */
    public static long getOldVirtualCurrency(int index, String packageType) {
        long virtualCurrency = -1;
        try {
            ItemInfo itemInfo = instance.serverInfo.getProfile().getItems(packageType.toLowerCase()).get(index);
            if (itemInfo != null) {
                virtualCurrency = itemInfo.getOldVirtualCurrency();
            } else {
                virtualCurrency = 0;
            }
        } catch (Exception ignored) {
        }
        return virtualCurrency;
    }

    /**
     * Outside CRM mode, or for package types other than items and discount items, the answer is
     * "0". Otherwise the item index is searched as a price point and the result is made 1-based,
     * so a match at index 0 gives "1" and no match gives "0".
     */
    public static String getPackOrderPurchased(int itemIndex, String pt) {
        if (!crmMode || (!pt.equalsIgnoreCase(SUtils.getStringRS(R.string.iap_items)) && !pt.equalsIgnoreCase(SUtils.getStringRS(R.string.iap_discount_items)))) {
            return "0";
        }
        return "" + (getIndexOfPricepoint(itemIndex, pt) + 1);
    }

    public static int getResult() {
        return instance.result;
    }

    public static int getSamsungDevFlag() {
        return instance.samsungDevFlag;
    }

    public static ServerInfo getServerInfo() {
        return instance.serverInfo;
    }

    public static ShopProfile getShopProfile() {
        return instance.serverInfo.getProfile();
    }

    public static String getSupportNumber(int itemIndex) {
        return getSupportNumber(itemIndex, SUtils.getStringRS(R.string.iap_items));
    }

    public static String getSupportNumber(int itemIndex, String packageType) {
        String supportNumber = null;
        try {
            ItemInfo itemInfo = instance.serverInfo.getProfile().getItems(packageType.toLowerCase()).get(itemIndex);
            if (itemInfo != null) {
                supportNumber = itemInfo.getBilling().getSupportNumber();
            }
        } catch (Exception ignored) {
        }
        return supportNumber;
    }

    /**
     * Reloads from storage on every call, so the in-memory code follows changes written to RMS
     * elsewhere.
     */
    public static String getUnlockCode() {
        instance.unlockCode = RMS.getUnlockCodeStored();
        return instance.unlockCode;
    }

    public static String getUserCredential() {
        return userCredential;
    }

    public static String getUserName() {
        return userName;
    }

    public static String getVersionNumber() {
        return instance.versionNumber;
    }

    public static long getVirtualCurrency(int index) {
        return getVirtualCurrency(index, SUtils.getStringRS(R.string.iap_items));
    }

    public static long getVirtualCurrency(int index, String packageType) {
        long virtualCurrency = -1;
        try {
            ItemInfo itemInfo = instance.serverInfo.getProfile().getItems(packageType.toLowerCase()).get(index);
            if (itemInfo != null) {
                virtualCurrency = itemInfo.getVirtualCurrency();
            } else {
                virtualCurrency = 0;
            }
        } catch (Exception ignored) {
        }
        return virtualCurrency;
    }

    /**
     * Forwards an activity result to GoogleBilling only when WP IAP is off and the active billing
     * (CRM or legacy, chosen by crmMode) is a GoogleBilling. Every other case, and any exception
     * such as a missing profile, returns false so the host handles the result itself.
     */
    public static boolean handleActivityResult(int reqCode, int resCode, Intent data) {
        try {
            if (!useWPIAP) {
                if (crmMode) {
                    if (instance.serverInfo.getCRMProfile().crmBilling instanceof GoogleBilling) {
                        return GoogleBilling.handleActivityResult(reqCode, resCode, data);
                    }
                } else if (instance.serverInfo.getLegacyProfile().activeBilling instanceof GoogleBilling) {
                    return GoogleBilling.handleActivityResult(reqCode, resCode, data);
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static void handleDestroyEvent() {
    }

    public static void handlePauseEvent() {
    }

    public static void handleRestartEvent() {
    }

    public static void handleResumeEvent() {
    }

    public static void handleStopEvent() {
    }

    /**
     * The three carrier billing names decide confirmation handling in SendRequest; a null billing
     * type throws here.
     */
    public static boolean isCCBilling(String billingType) {
        return billingType.equals(SUtils.getStringRS(R.string.operator_name)) || billingType.equals(SUtils.getStringRS(R.string.fence_sms)) || billingType.equals(SUtils.getStringRS(R.string.operator_sms));
    }

    /**
     * Reads the property twice; only the exact text "1" enables cards, and a missing property
     * counts as disabled.
     */
    public static boolean isCreditCardEnabled() {
        return SUtils.getJADProperty(SUtils.getStringRS(R.string.credit_card_enabled)) != null && SUtils.getJADProperty(SUtils.getStringRS(R.string.credit_card_enabled)).equals("1");
    }

    public static boolean isDisableHTTPProfiles() {
        return instance.disableHTTPProfiles;
    }

    public static boolean isDisableSMSProfiles() {
        return instance.disableSMSProfiles;
    }

    public static boolean isInitializeDone() {
        return instance.initialized;
    }

    public static boolean isLegacyBetaStatus() {
        return legacyBeta;
    }

    public static boolean isNeedPreFormation(int index) {
        return isNeedPreFormation(index, SUtils.getStringRS(R.string.iap_items));
    }

    /**
     * True when the item's billing format type equals one of preFormationTypes; a missing item,
     * null format type or exception gives false.
     */
    public static boolean isNeedPreFormation(int index, String packageType) {
        try {
            ItemInfo itemInfo = instance.serverInfo.getProfile().getItems(packageType.toLowerCase()).get(index);
            if (itemInfo == null) {
                return false;
            }
            String formatType = itemInfo.getBilling().getFormatType();
            for (int i = 0; i < preFormationTypes.length; i++) {
                if (formatType != null && formatType.equals(preFormationTypes[i])) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isRedeemUnlocked() {
        return instance.redeemUnlocked;
    }

    public static boolean isSMSBeingSent() {
        return instance.smsBeingSent;
    }

    public static boolean isSMSSent() {
        return instance.smsSent;
    }

    public static boolean isSendSMSStarted() {
        return instance.sendSMSStarted;
    }

    public static boolean isShenzhoufuBillingEnabled() {
        return SUtils.getJADProperty(SUtils.getStringRS(R.string.shenzhoufu_enabled)) != null && SUtils.getJADProperty(SUtils.getStringRS(R.string.shenzhoufu_enabled)).equals("1");
    }

    public static boolean isSupportOEMProfiles() {
        return instance.supportOEMProfiles;
    }

    public static boolean isTransactionInProgress() {
        return transactionInProgress;
    }

    public static boolean isUmpBillingEnabled() {
        return SUtils.getJADProperty(SUtils.getStringRS(R.string.ump_enabled)) != null && SUtils.getJADProperty(SUtils.getStringRS(R.string.ump_enabled)).equals("1");
    }

    /**
     * When RMS reports the item unlocked, the purchase is marked successful with result 7 and the
     * SMS and redeem state is reset.
     */
    public static boolean itemUnlockedSilent() {
        boolean itemUnlocked = RMS.itemUnlocked();
        if (itemUnlocked) {
            setResult(7);
            cleanStatus();
        }
        return itemUnlocked;
    }

    public static void markTransactionInProgressStatus() {
        transactionInProgress = true;
    }

    /**
     * Uses the same routing test as handleActivityResult, so only a GoogleBilling that is actually
     * in use receives the destroy call.
     */
    public static void onDestroy() {
        try {
            if (!useWPIAP) {
                if (crmMode) {
                    if (instance.serverInfo.getCRMProfile().crmBilling instanceof GoogleBilling) {
                        GoogleBilling.onDestroy();
                    }
                } else if (instance.serverInfo.getLegacyProfile().activeBilling instanceof GoogleBilling) {
                    GoogleBilling.onDestroy();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Marks the redeem as unlocked in memory and storage before the billing runs. For any last
     * flow type other than 7 the billing's redeem data is processed at once. Flow 7 sets result 1
     * and shows an error dialog plus a redeem confirmation on the UI thread.
     */
    public static void redeemCode() {
        instance.redeemUnlocked = true;
        RMS.rmsSave(rmsKeys[4], "1");
        BaseBilling billing = BillingFactory.CreateBilling(RMS.getLastBillingType());
        if (RMS.getLastFlowType() != 7) {
            billing.processRedeem(billing.getRedeemData());
            return;
        }
        setResult(1);
        instance.mainActivity.runOnUiThread(new ErrorDialogThread(billing));
        instance.mainActivity.runOnUiThread(new RedeemConfirmRunnable());
    }

    /**
     * Clears the stored package id, package type and the rmsKeys[3] value. It then sets result 10
     * if a feed is loaded and 0 if not, before cleanStatus wipes the SMS and redeem state.
     */
    public static void reset() {
        RMS.rmsSave(rmsKeys[2], "");
        RMS.rmsSave(rmsKeys[6], "");
        RMS.rmsSave(rmsKeys[3], "");
        if (feedLoaded) {
            setResult(10);
        } else {
            setResult(0);
        }
        cleanStatus();
    }

    /**
     * Restores the ready state after a feed refresh. Setting result 10 clears the transaction flag
     * through setResult, the reload callback fires once if it was requested, and result 2 replaces
     * 10 when an SMS or redeem is still recorded. Pending purchases are then verified.
     */
    public static void resumeLastModuleStateAfterRefreshFeed() {
        feedLoaded = true;
        setResult(10);
        setError(0);
        if (reloadFeedPending) {
            IAP_CallBack.IAP_OnReLoadFeedCallback();
            reloadFeedPending = false;
        }
        if (checkMessageSent()) {
            setResult(2);
        }
        CheckPendingVerification();
    }

    /**
     * Adds the last purchase price to the stored running total, keeping the last profile id with
     * it. For example, a stored "5" plus last price "1" stores "6.0". An empty last price or
     * measured billing skips the update, and any exception leaves storage unchanged.
     */
    public static void saveMoneySpentInfo() {
        try {
            String lastPrice = RMS.getLastPrice();
            if (lastPrice == null || lastPrice.equals("") || RMS.getLastBillingType().equals(SUtils.getStringRS(R.string.measured_billing))) {
                return;
            }
            float price = SUtils.parseFloatNumber(lastPrice);
            String moneySpentInfo = getMoneySpentInfo();
            float moneySpent = 0.0f;
            if (moneySpentInfo != null) {
                moneySpent = SUtils.parseFloatNumber(moneySpentInfo);
            }
            RMS.saveMoneySpentAndProfileID(String.valueOf(moneySpent + price), RMS.getLastProfileID());
        } catch (Exception ignored) {
        }
    }

    /**
     * Confirms delivery through the billing rebuilt from the last billing type; an empty type does
     * nothing and exceptions are dropped.
     */
    public static void sendItemDeliveryConfirmation() {
        try {
            String lastBillingType = RMS.getLastBillingType();
            if (!TextUtils.isEmpty(lastBillingType)) {
                BillingFactory.CreateBilling(lastBillingType).sendDeliveryConfirmation();
            }
        } catch (Exception e) {
        }
    }

    public static void setAgeUser(int ageUser) {
        IAPLib.ageUser = ageUser;
    }

    public static void setAirPlainMode(boolean airPlaneMode) {
        instance.airPlaneMode = airPlaneMode;
    }

    /**
     * The credential is stored as given, including null or an anonymous one.
     */
    public static void setAnonymousCredential(String credential) {
        anonymousCredential = credential;
        if (credential == null || credential.indexOf("anonymous") != -1) {
            return;
        }
    }

    public static void setClientID(String clientIDString) {
        clientID = clientIDString;
    }

    public static void setDatacenter(String datacenterString) {
        datacenter = datacenterString;
    }

    public static void setError(int error) {
        instance.error = error;
    }

    public static void setGameType(String gameTypeString) {
        gameType = gameTypeString;
    }

    /**
     * Changing to a different language, compared ignoring case, marks the feed as not loaded and
     * resets the result to 0 so the feed is fetched again. The first call, while the language is
     * still null, only stores the value.
     */
    public static void setLanguage(String language) {
        if (!(instance.language == null || instance.language.equalsIgnoreCase(language))) {
            feedLoaded = false;
            setResult(0);
        }
        instance.language = language;
    }

    public static void setRedeemUnlocked(boolean unlocked) {
        instance.redeemUnlocked = unlocked;
    }

    /**
     * Every state change should go through here because of the side effects. Results 2 and 10
     * clear the in-progress flag. Result 11 drops any pending feed key and reload request. Leaving
     * result 7, even for 7 again, clears stored slot 39.
     */
    public static void setResult(int result) {
        int previousResult = instance.result;
        instance.result = result;
        if (instance.result == 2 || instance.result == 10) {
            clearTransactionInProgressStatus();
        }
        if (instance.result == 11) {
            pendingFeedKey = "";
            reloadFeedPending = false;
        }
        if (previousResult == 7) {
            RMS.rms_SaveInfo("", 39);
        }
    }

    public static void setSMSBeingSent(boolean isBeingSent) {
        instance.smsBeingSent = isBeingSent;
    }

    public static void setSMSSent(boolean sent) {
        instance.smsSent = sent;
    }

    public static void setSendSMSStarted(boolean sendSMSStarted) {
        instance.sendSMSStarted = sendSMSStarted;
    }

    public static void setTextForConfirmationScreenWP8(String str, String str2) {
    }

    public static void setUserCredential(String userCredentialString) {
        userCredential = userCredentialString;
    }

    public static void setUserName(String userNameString) {
        userName = userNameString;
    }

    /**
     * Shows the informing dialog at most once per stored flag. The flag is saved before the dialog
     * is posted, so the message is not repeated even if the dialog never appears. The
     * soft-currency variant is used only when a soft currency name is given.
     */
    public static void showIAPLimitationInforming(String gameName, String softCurrencyName, String hardCurrencyName) {
        String hardCurrencyLimitationInformingMessage;
        if (limitationWarningEnabled && !Boolean.valueOf(RMS.getIAPLimtation())) {
            if (softCurrencyName == null || softCurrencyName.equals("")) {
                hardCurrencyLimitationInformingMessage = SUtils.getContext().getString(R.string.hardCurrencyLimitationInformingMessage);
            } else {
                hardCurrencyLimitationInformingMessage = SUtils.getContext().getString(R.string.hardCurrencyLimitationInformingMessageWithSoft);
            }
            String formattedText = (hardCurrencyLimitationInformingMessage == null || hardCurrencyLimitationInformingMessage.equals("")) ? "Load text is error!" : getIAPLimitationTextFormated(hardCurrencyLimitationInformingMessage, gameName, softCurrencyName, hardCurrencyName);
            RMS.saveIAPLimtation(String.valueOf(true));
            instance.mainActivity.runOnUiThread(new LimitationInfoRunnable(formattedText));
        }
    }

    public static void showIAPLimitationWarning(String timeLeft) {
        instance.mainActivity.runOnUiThread(new LimitationWarningRunnable(timeLeft));
    }

    /**
     * Prompts for a numeric value on a dialog built with SUtils's context; the entered text is
     * handled by SimOperatorOkListener.
     */
    public static void showInputSimOperatorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SUtils.getContext());
        builder.setTitle("Input Fake Sim Operator");
        EditText editText = new EditText(SUtils.getContext());
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(editText);
        builder.setPositiveButton("OK", new SimOperatorOkListener(editText));
        builder.setNegativeButton("Cancel", new SimOperatorCancelListener());
        builder.show();
    }

    /**
     * A null terms text just records that no dialog is shown; title and buttonText must be
     * non-null. Pipe characters are stripped and literal backslash-n sequences become real line
     * breaks. The full-size layout is applied after show, once the dialog's window is displayed,
     * and the window is also made fullscreen.
     */
    public static void showTermAndConditionDialog(String title, String terms, String buttonText) {
        if (terms == null) {
            termsDialogShown = false;
            return;
        }
        String dialogTitle = title.replace("|", "");
        String button = buttonText.replace("|", "");
        String message = terms.replace("|", "").replace("\\n", System.getProperty("line.separator"));
        AlertDialog.Builder builder = new AlertDialog.Builder(SUtils.getContext());
        builder.setTitle(dialogTitle);
        builder.setMessage(message);
        builder.setPositiveButton(button, new TermsAcceptListener());
        builder.setOnKeyListener(new TermsKeyListener());
        AlertDialog termsDialog = builder.create();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(termsDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        termsDialog.show();
        termsDialog.getWindow().setAttributes(layoutParams);
        termsDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Checks a numeric unlock code against the stored one by turning it into a string. On success
     * during result 2 with shopcard billing, the transaction id found in the inbox is saved to
     * slot 39 before setResult(7), which leaves that slot alone unless the previous result was
     * already 7. cleanStatus then issues a new code.
     */
    public static boolean verifyRequest(int unlockCodeToVerify) {
        boolean isValid = false;
        instance.unlockCode = getUnlockCode();
        if (instance.unlockCode != null && instance.unlockCode.length() > 0) {
            isValid = SUtils.isValidUnlockCode(String.valueOf(unlockCodeToVerify), instance.unlockCode);
        }
        if (isValid) {
            if (instance.result == 2 && SUtils.getStringRS(R.string.ShopcardBilling).equals(RMS.getLastBillingType())) {
                RMS.rms_SaveInfo(SUtils.searchForTrxIDFromInbox("" + unlockCodeToVerify), 39);
            }
            setResult(7);
            cleanStatus();
        }
        return isValid;
    }

    /**
     * Same flow as the int overload, but the code is passed through as text, so leading zeros or
     * non-digits reach SUtils.isValidUnlockCode unchanged.
     */
    public static boolean verifyRequest(String unlockCodeToVerify) {
        boolean isValidUnlockCode = false;
        instance.unlockCode = getUnlockCode();
        if (instance.unlockCode != null && instance.unlockCode.length() > 0) {
            isValidUnlockCode = SUtils.isValidUnlockCode(unlockCodeToVerify, instance.unlockCode);
        }
        if (isValidUnlockCode) {
            if (instance.result == 2 && SUtils.getStringRS(R.string.ShopcardBilling).equals(RMS.getLastBillingType())) {
                RMS.rms_SaveInfo(SUtils.searchForTrxIDFromInbox("" + unlockCodeToVerify), 39);
            }
            setResult(7);
            cleanStatus();
        }
        return isValidUnlockCode;
    }
}
