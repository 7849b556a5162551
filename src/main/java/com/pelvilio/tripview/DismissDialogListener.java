/*
 * Click listener for dialog buttons that closes the dialog whichever button was pressed.
 */
package com.pelvilio.tripview;

import android.content.DialogInterface;

public class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
