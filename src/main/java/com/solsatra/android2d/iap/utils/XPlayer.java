/*
 * Wraps one HTTP object and turns its callbacks into polled state. Each send method resets the
 * answer fields and starts a request; HTTP later calls handleErrorCode and/or handleResponse, and
 * callers poll a done method until HTTP is no longer busy before reading the error code and
 * response. The answer fields are volatile because HTTP's callbacks write them while the polling
 * thread reads them. The device and the token are static, so the most recently built XPlayer sets
 * the device for all of them.
 */
package com.solsatra.android2d.iap.utils;

import com.solsatra.android2d.iap.IAPLib;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends one request through HTTP and keeps its answer. The error code is -1 until an answer
 * arrives, then 0 for a body or the HTTP status HTTP reports (or -2 when the server can't be
 * reached). A request is complete when HTTP is no longer busy.
 */
public class XPlayer {
    public static boolean purchaseInProgress = false;
    public static String responseFormat = "";
    private static Device device;
    private static String token = "";
    long lastRequestTime = 0;
    private HTTP http;
    private String nonce = null;
    private boolean nonceRequest = false;
    private boolean hkRequest = false;
    /**
     * -1 means no answer yet; start resets it before each request.
     */
    private volatile int errorCode = -1;
    /**
     * Once handleErrorCode has run, a later body no longer resets errorCode to 0, so the HTTP
     * status stays even when a body also arrives.
     */
    private volatile boolean errorStored = false;
    private volatile String response = null;
    private volatile String responseNonce = null;
    private volatile String responseHash = null;

    public XPlayer(Device device, boolean wrapBody) {
        XPlayer.device = device;
        this.http = new HTTP(this, wrapBody, "");
    }

    public static Device getDevice() {
        return device;
    }

    public static Carrier getCarrier() {
        return new Carrier(device.proxyServer, device.proxyPort);
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    /**
     * A nonce set with setNonce is sent as "&nonce=" and the answer is then read as three lines:
     * response, nonce, hash. The request's tag (params before the first '&') is what callers pass
     * to isRequestComplete.
     */
    public void sendRequest(String url, String params, int mode) {
        if (nonce != null) {
            params = params + "&nonce=" + nonce;
        }
        start(url, params, mode, nonce != null, false);
    }

    private void start(String url, String data, int mode, boolean nonceAnswer, boolean hkAnswer) {
        // Every field describing the previous answer is cleared before the request is sent, so a
        // poll cannot read a stale response; lastRequestTime is stamped after the request call.
        nonceRequest = nonceAnswer;
        hkRequest = hkAnswer;
        errorCode = -1;
        errorStored = false;
        response = null;
        responseNonce = null;
        responseHash = null;
        http.setMode(mode);
        http.request(url, data);
        lastRequestTime = System.currentTimeMillis();
    }

    public boolean isRequestComplete(String tag) {
        return !http.isBusy();
    }

    public void sendLimitationRequest(String url, String data) {
        start(url, data, 1, false, false);
    }

    public boolean isLimitationRequestDone() {
        return !http.isBusy();
    }

    public void downloadHKServices(String url) {
        start(url, "", 0, false, true);
    }

    public boolean isHKServicesDone() {
        return !http.isBusy();
    }

    public void downloadManagedContents(String url) {
        start(url, "demo=" + IAPLib.encodeString(IAPLib.getDemoCode()), 0, false, false);
    }

    public boolean isManagedContentsDone() {
        return !http.isBusy();
    }

    public void handleErrorCode(int code) {
        errorCode = code;
        errorStored = true;
    }

    public void handleResponse(String body) {
        if (nonceRequest && body != null) {
            // For example, "OK\nabc\nf00" gives response "OK", nonce "abc" and hash "f00"; missing
            // lines give "".
            String[] lines = body.split("\n");
            response = lines[0];
            responseNonce = lines.length > 1 ? lines[1] : "";
            responseHash = lines.length > 2 ? lines[2] : "";
        } else {
            response = body;
        }
        if (!errorStored) {
            // For a services download, a body that parses as a JSON array replaces the contents of
            // IAPLib.hkServices; if it does not parse, the old list stays, and errorCode still
            // becomes 0.
            if (hkRequest) {
                try {
                    JSONArray services = new JSONArray(body);
                    IAPLib.hkServices.clear();
                    for (int i = 0; i < services.length(); i++) {
                        IAPLib.hkServices.add(services.getString(i));
                    }
                } catch (Exception ignored) {
                }
            }
            errorCode = 0;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getResponseCode() {
        return errorCode;
    }

    public String getResponse() {
        return response;
    }

    public String getResponseNonce() {
        return responseNonce;
    }

    public String getResponseHash() {
        return responseHash;
    }

    public String getResponseValue(String key) {
        try {
            // Gives null when there is no response, when it is not a JSON object, or when the key
            // is absent.
            return new JSONObject(response).optString(key, null);
        } catch (Exception e) {
            return null;
        }
    }

    public String getClientToken() {
        return token;
    }

    public void setServerToken(String serverToken) {
        // A null server token keeps the previous one; the token is static, so every instance
        // shares it.
        if (serverToken != null) {
            token = serverToken;
        }
    }
}
