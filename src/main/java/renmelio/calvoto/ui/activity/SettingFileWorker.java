package renmelio.calvoto.ui.activity;

import android.net.Uri;

import com.calvoto.util.AppUtils;

import java.io.File;
import java.net.URL;

/**
 * Fetches the update file for the settings screen's "是" button into .renmelio/<name>.<extension>,
 * reports success through SettingHandler and opens it; if the fetch fails, the address itself is opened so another app can fetch it.
 */
final class SettingFileWorker implements Runnable {
    private PreferenceSetting activity;
    private final String url;
    private final URL address;

    /**
     * A malformed url throws here in the constructor, so run only ever works on a parsed address.
     */
    SettingFileWorker(PreferenceSetting activity, String url) throws Exception {
        this.activity = activity;
        this.url = url;
        this.address = new URL(url);
    }

    @Override
    public final void run() {
        try {
            // The directory must exist before the file under it is written.
            AppUtils.getOrCreateDir(".renmelio");
            File file = AppUtils.resolveFile(".renmelio" + File.separator + activity.fileName + "." + activity.fileExtension);
            ShelvesFileWorker.fetch(this.address, file);
            // What 0 closes the progress dialog and reports success.
            activity.handler.sendEmptyMessage(0);
            // Opening is posted to the UI thread because run is not on it.
            activity.runOnUiThread(new SettingUrlOpener(activity, Uri.fromFile(file).toString()));
        } catch (Exception e) {
            e.printStackTrace();
            // On failure, message 0 is not sent; only the raw address is opened.
            activity.runOnUiThread(new SettingUrlOpener(activity, this.url));
        }
    }
}
