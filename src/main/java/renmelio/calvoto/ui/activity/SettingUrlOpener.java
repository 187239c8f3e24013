/*
 * Opens the given address with an ACTION_VIEW intent. Any exception while starting it is caught,
 * for example ActivityNotFoundException when no app can handle the URI, and is reported with a
 * download-failed toast.
 */
package renmelio.calvoto.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.calvoto.util.AppUtils;

final class SettingUrlOpener implements Runnable {
    private PreferenceSetting activity;
    private final String url;
    SettingUrlOpener(PreferenceSetting activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void run() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(this.url));
            activity.startActivity(intent);
        } catch (Exception e) {
            AppUtils.showToastWithDuration(this.activity, "下载失败！", Toast.LENGTH_LONG);
        }
    }
}
