/*
 * Lets a View click listener handle dialog button clicks.
 */
package com.calvoto.util;

import android.content.DialogInterface;
import android.view.View;

/**
 * {@link android.content.DialogInterface.OnClickListener} wrapper that proxy's a {@link android.view.View.OnClickListener} 
 */
final class ViewClickDialogListener implements DialogInterface.OnClickListener {

    private final View.OnClickListener clickListener;

    ViewClickDialogListener(final View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // No view exists here, so the wrapped listener receives null; the dialog and the button
        // index are dropped.
        this.clickListener.onClick(null);
    }
}
