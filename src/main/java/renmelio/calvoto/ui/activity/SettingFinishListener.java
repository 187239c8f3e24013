/*
 * Closes the settings screen by finishing the activity it was built with whenever its view is
 * clicked.
 */
package renmelio.calvoto.ui.activity;

import android.view.View;

final class SettingFinishListener implements View.OnClickListener {
    private PreferenceSetting activity;
    SettingFinishListener(PreferenceSetting activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
