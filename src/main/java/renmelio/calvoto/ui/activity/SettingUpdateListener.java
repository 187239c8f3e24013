/*
 * On the dialog's confirm click, hands the update address to the activity's file worker only if it
 * is an http or https URL. Any other address, including null or empty, only shows an
 * invalid-address toast.
 */
package renmelio.calvoto.ui.activity;

import android.content.DialogInterface;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.calvoto.util.AppUtils;

final class SettingUpdateListener implements DialogInterface.OnClickListener {
    private PreferenceSetting activity;
    private final String url;
    SettingUpdateListener(PreferenceSetting activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (!URLUtil.isNetworkUrl(this.url)) {
            AppUtils.showToastWithDuration(this.activity, "更新地址非法！", Toast.LENGTH_LONG);
        } else {
            PreferenceSetting.startFileWorker(this.activity, this.url);
        }
    }
}
