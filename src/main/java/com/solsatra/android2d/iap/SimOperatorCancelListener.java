/*
 * Dialog button handler that only cancels the dialog, leaving the SIM operator unchanged.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;

final class SimOperatorCancelListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
