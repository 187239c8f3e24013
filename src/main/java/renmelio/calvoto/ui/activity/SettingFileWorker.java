package renmelio.calvoto.ui.activity;

import android.net.Uri;

import com.calvoto.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the update file for the settings screen's "是" button into .renmelio/<name>.<extension>,
 * reports success through SettingHandler and opens it; if the fetch fails, the address itself is opened so another app can fetch it.
 */
final class SettingFileWorker implements Runnable {
    private PreferenceSetting activity;
    private final String url;
    private final URL address;

    SettingFileWorker(PreferenceSetting activity, String url) throws Exception {
        this.activity = activity;
        this.url = url;
        this.address = new URL(url);
    }

    @Override
    public final void run() {
        InputStream in = null;
        OutputStream out = null;
        try {
            AppUtils.getOrCreateDir(".renmelio");
            File file = AppUtils.resolveFile(".renmelio" + File.separator + activity.fileName + "." + activity.fileExtension);
            HttpURLConnection connection = (HttpURLConnection) this.address.openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("update file not fetched: " + connection.getResponseCode());
            }
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            AppUtils.copyStream(in, out, false);
            out.flush();
            // What 0 closes the progress dialog and reports success.
            activity.handler.sendEmptyMessage(0);
            activity.runOnUiThread(new SettingUrlOpener(activity, Uri.fromFile(file).toString()));
        } catch (Exception e) {
            e.printStackTrace();
            activity.runOnUiThread(new SettingUrlOpener(activity, this.url));
        } finally {
            AppUtils.closeQuietly(in);
            AppUtils.closeQuietly(out);
        }
    }
}
