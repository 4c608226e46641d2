/*
 * Accept button of the terms dialog: clears IAPLib.termsDialogShown, then dismisses the dialog.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;

final class TermsAcceptListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        IAPLib.termsDialogShown = false;
        dialog.dismiss();
    }
}
