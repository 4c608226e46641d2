/*
 * Uses one shared instance. Every public send method funnels into execute, and they differ only in
 * HTTP method, where the body goes and which JSON supplies the headers. sendRequest always issues
 * a GET with the body moved into the query string. post, sendInfoRequest and postWithExtras send
 * the body as a POST payload. The callback runs on the worker thread, so work that needs the main
 * thread must be posted from it.
 */
package com.solsatra.android2d.iap.utils;

import android.os.Bundle;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Runs each request on a new worker thread and hands the answer to the callback: "success" is 1 for
 * HTTP 200/201 else 0, "response" the response body (error body too, may be null), "status" the
 * HTTP status or -2 when the server can't be reached. The JSON argument's entries are sent as
 * request headers.
 */
public class IABRequestHandler {
    private static final IABRequestHandler instance = new IABRequestHandler();

    private IABRequestHandler() {
    }

    public static IABRequestHandler getInstance() {
        return instance;
    }

    public void sendRequest(String url, String body, String headersJson, RequestCallback callback) {
        if (body != null && body.length() > 0) {
            url = url + (url.indexOf('?') == -1 ? "?" : "&") + body.replace("|", "%7C");
        }
        // A GET carries no payload, so the body passed on is null.
        execute("GET", url, null, headersJson, callback);
    }

    public void sendRequest(String url, String body, RequestCallback callback) {
        sendRequest(url, body, null, callback);
    }

    /**
     * post sends no extra headers.
     */
    public void post(String url, String body, RequestCallback callback) {
        execute("POST", url, body, null, callback);
    }

    public void sendInfoRequest(String url, String body, String deviceInfoJson, RequestCallback callback) {
        execute("POST", url, body, deviceInfoJson, callback);
    }

    public void postWithExtras(String url, String body, String extrasJson, RequestCallback callback) {
        execute("POST", url, body, extrasJson, callback);
    }

    /**
     * Form encoding: a space becomes + rather than %20, unlike CRMUtils.EncodeUrlRFC3986.
     */
    public String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    private void execute(final String method, final String url, final String body, final String headersJson, final RequestCallback callback) {
        // Each call starts its own thread with no pool or queue, so answers to several requests
        // can arrive in any order.
        new Thread() {
            public void run() {
                Bundle bundle = new Bundle();
                // Stays -2 unless a response code is read. A bad URL, invalid header JSON or an
                // unreachable server all end as status -2 with a null response.
                int status = -2;
                String answer = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    // Header values are read with optString, so non-string values are sent in
                    // their string form.
                    if (headersJson != null && headersJson.length() > 0) {
                        JSONObject headers = new JSONObject(headersJson);
                        Iterator<String> keys = headers.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            connection.setRequestProperty(key, headers.optString(key));
                        }
                    }
                    // Only a non-null body turns on output. An empty body still opens the stream
                    // and writes zero bytes.
                    if (body != null) {
                        connection.setDoOutput(true);
                        OutputStream output = connection.getOutputStream();
                        output.write(body.getBytes(StandardCharsets.UTF_8));
                        output.close();
                    }
                    status = connection.getResponseCode();
                    // Codes below 400 are read from the normal stream and others from the error
                    // stream. An exception while reading lands in the catch, which resets the
                    // status to -2.
                    answer = SUtils.convertInputStreamToString(status < 400 ? connection.getInputStream() : connection.getErrorStream());
                    connection.disconnect();
                } catch (Exception e) {
                    status = -2;
                }
                // Only 200 and 201 count as success. A 204 or 3xx answer still has its body read
                // from the normal stream but gets success 0.
                bundle.putInt("success", status == 200 || status == 201 ? 1 : 0);
                bundle.putString("response", answer);
                bundle.putInt("status", status);
                // Reached exactly once per request, on this worker thread, whether or not the
                // request failed.
                callback.onResponse(bundle);
            }
        }.start();
    }
}
