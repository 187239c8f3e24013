/*
 * Cancels the dialog whose button was clicked, which also fires any cancel listener set on that
 * dialog.
 */
package renmelio.calvoto.ui.activity;

import android.content.DialogInterface;

final class SettingCancelListener implements DialogInterface.OnClickListener {
    private PreferenceSetting activity;
    SettingCancelListener(PreferenceSetting activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
