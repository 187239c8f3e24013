package com.calvoto.util;

import android.content.DialogInterface;

/**
 * DismissDialogListener
 * 
 */
final class DismissDialogListener implements DialogInterface.OnClickListener {

    /**
     * Dismiss the dialog
     * 
     * @param dialog the dialog
     * @param which the button being clicked.
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Any button closes the dialog; the which value is ignored.
        dialog.dismiss();
    }
}
