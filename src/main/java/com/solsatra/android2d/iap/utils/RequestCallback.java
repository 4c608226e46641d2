package com.solsatra.android2d.iap.utils;

import android.os.Bundle;

/**
 * Answer of an IABRequestHandler request: "success" is 1 for HTTP 200/201 else 0, "response" the
 * response body, "status" the HTTP status (-2 when the server can't be reached).
 */
public abstract class RequestCallback {
    public abstract void onResponse(Bundle bundle);
}
