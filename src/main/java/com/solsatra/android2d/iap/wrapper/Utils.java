package com.solsatra.android2d.iap.wrapper;

import android.app.Activity;
import android.content.Context;

/**
 * The game's context as IAPLib.Init() finds it.
 */
public class Utils {
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static Activity getActivity() {
        return (Activity) context;
    }
}
