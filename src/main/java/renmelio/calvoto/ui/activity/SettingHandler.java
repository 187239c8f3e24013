/*
 * Handles messages for the settings screen. Message 0 cancels the activity's progress dialog and
 * shows a short success toast. Every message then goes to the base Handler's handleMessage, which
 * does nothing by default.
 */
package renmelio.calvoto.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.calvoto.util.AppUtils;

import renmelio.calvoto.R;

final class SettingHandler extends Handler {
    private PreferenceSetting activity;
    SettingHandler(PreferenceSetting activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            activity.progressDialog.cancel();
            AppUtils.showToastWithDuration
                (activity, this.activity.getString(R.string.success), Toast.LENGTH_SHORT);
        }
        super.handleMessage(msg);
    }
}
