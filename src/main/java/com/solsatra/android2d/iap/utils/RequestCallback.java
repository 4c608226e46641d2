package com.solsatra.android2d.iap.utils;

import android.os.Bundle;

/**
 * Answer of an IABRequestHandler request: "a5" is 1 for HTTP 200/201 else 0, "a4" the response
 * body, "a6" the HTTP status (-2 when the server can't be reached).
 */
public abstract class RequestCallback {
    public abstract void onResponse(Bundle bundle);
}
