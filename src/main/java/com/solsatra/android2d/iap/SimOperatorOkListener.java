/*
 * OK button handler that passes the edit field's text to Device.setSimOperator. The text is read
 * at click time, not when the listener is created.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;
import android.widget.EditText;

import com.solsatra.android2d.iap.utils.Device;

final class SimOperatorOkListener implements DialogInterface.OnClickListener {
    final EditText editText;

    SimOperatorOkListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Device.setSimOperator(editText.getText().toString());
    }
}
