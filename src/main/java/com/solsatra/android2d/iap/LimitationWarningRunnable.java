/*
 * Shows text in an alert titled with the hardCurrencyLimitationWarning string, with an OK button
 * that only closes it. It creates and shows a dialog, so it must run on the UI thread.
 */
package com.solsatra.android2d.iap;

import android.app.AlertDialog;

import com.solsatra.android2d.iap.utils.SUtils;

final class LimitationWarningRunnable implements Runnable {
    final String text;

    LimitationWarningRunnable(String text) {
        this.text = text;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SUtils.getContext());
        builder.setTitle(SUtils.getContext().getString(R.string.hardCurrencyLimitationWarning));
        builder.setMessage(text);
        builder.setPositiveButton("OK", null);
        builder.show();
    }
}
