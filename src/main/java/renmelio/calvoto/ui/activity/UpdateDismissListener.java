/*
 * Serves as the update dialog's later button; its click does nothing, so the dialog just closes
 * without starting a download.
 */
package renmelio.calvoto.ui.activity;

import android.content.DialogInterface;

final class UpdateDismissListener implements DialogInterface.OnClickListener {
    private ShelvesActivity activity;
    UpdateDismissListener(ShelvesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
