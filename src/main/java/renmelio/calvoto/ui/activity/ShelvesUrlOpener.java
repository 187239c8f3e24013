/*
 * Opens the given address with an ACTION_VIEW intent from the shelf screen. Any exception while
 * starting it, such as ActivityNotFoundException when nothing handles the URI, is caught and
 * reported with a download-failed toast on the application context.
 */
package renmelio.calvoto.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.calvoto.util.AppUtils;

final class ShelvesUrlOpener implements Runnable {
    private ShelvesActivity activity;
    private final String url;
    ShelvesUrlOpener(ShelvesActivity activity, String url) {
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
            AppUtils.showToastWithDuration(this.activity.getApplicationContext(), "下载失败！", Toast.LENGTH_LONG);
        }
    }
}
