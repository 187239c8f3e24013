/*
 * Passes every dialog button click, with the same dialog and button index, to the listener fixed
 * at construction.
 */
package com.calvoto.util;

import android.content.DialogInterface;

/**
 * DialogClickForwarder passes clicks on to a wrapped {@link DialogInterface.OnClickListener}.
 */
final class DialogClickForwarder implements DialogInterface.OnClickListener {
    private final DialogInterface.OnClickListener target;

    DialogClickForwarder(final DialogInterface.OnClickListener target) {
        this.target = target;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        this.target.onClick(dialog, which);
    }
}
