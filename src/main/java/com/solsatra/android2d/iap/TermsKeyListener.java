/*
 * The back key closes the terms dialog the same way accepting does, clearing termsDialogShown.
 * Returning true consumes the key; other keys pass through.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class TermsKeyListener implements DialogInterface.OnKeyListener {

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            IAPLib.termsDialogShown = false;
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
