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
 * Fetches the update file for the shelf's "现在更新" button into .renmelio/<name>.<format> and
 * opens it; if the fetch fails, the address itself is opened so another app can fetch it.
 */
final class ShelvesFileWorker implements Runnable {
    private ShelvesActivity activity;
    private final String url;
    private final URL address;

    /**
     * A malformed url throws here, so run only ever works on a parsed address.
     */
    ShelvesFileWorker(ShelvesActivity activity, String url) throws Exception {
        this.activity = activity;
        this.url = url;
        this.address = new URL(url);
    }

    @Override
    public final void run() {
        try {
            AppUtils.getOrCreateDir(".renmelio");
            // A file with the same name is overwritten, because FileOutputStream truncates it.
            File file = AppUtils.resolveFile(".renmelio" + File.separator + activity.fileName + "." + activity.fileExtension);
            fetch(this.address, file);
            // Opening is posted to the UI thread because run is not on it.
            activity.runOnUiThread(new ShelvesUrlOpener(activity, Uri.fromFile(file).toString()));
        } catch (Exception e) {
            e.printStackTrace();
            activity.runOnUiThread(new ShelvesUrlOpener(activity, this.url));
        }
    }

    /** Saves what the address answers into the file; anything but 200 throws. Also used by SettingFileWorker. */
    static void fetch(URL address, File file) throws Exception {
        InputStream in = null;
        OutputStream out = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) address.openConnection();
            // getResponseCode sends the request. Any status but 200 throws, including other 2xx
            // codes.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("update file not fetched: " + connection.getResponseCode());
            }
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            AppUtils.copyStream(in, out, false);
            // Both streams are closed in the finally block even if the copy throws. A partly
            // written file stays on disk.
            out.flush();
        } finally {
            AppUtils.closeQuietly(in);
            AppUtils.closeQuietly(out);
        }
    }
}
