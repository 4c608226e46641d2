package com.solsatra.android.ANMP.GloftANCN.GLUtils;

import android.content.Context;

/**
 * The game's side: keeps the game's activity for IAPLib.Init().
 */
public class SUtils {
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static Context getApplicationContext() {
        return context;
    }
}
