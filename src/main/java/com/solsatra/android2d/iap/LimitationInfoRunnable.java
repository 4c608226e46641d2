/*
 * Shows text in a plain alert whose OK button only closes it. It creates and shows a dialog on
 * SUtils.getContext(), so it must run on the UI thread.
 */
package com.solsatra.android2d.iap;

import android.app.AlertDialog;

import com.solsatra.android2d.iap.utils.SUtils;

final class LimitationInfoRunnable implements Runnable {
    final String text;

    LimitationInfoRunnable(String text) {
        this.text = text;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SUtils.getContext());
        builder.setMessage(text);
        builder.setPositiveButton("OK", null);
        builder.show();
    }
}
