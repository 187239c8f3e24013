package com.calvoto.util;

import android.util.Log;

import com.calvoto.ui.adapter.GalleryAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * Simple utility class to download an image into a file.
 * Urls currently being downloaded are kept in a pending list so each is fetched only once at a time.
 */
public final class ImageLoader {

    /**
     * Guarded by its own monitor; ImageDownloadTask removes each url when the download finishes.
     */
    static List pendingUrls = new ArrayList();

    /**
     * Downloads the image in the background if the file doesn't already exist.
     *
     * @param url          The url.
     * @param file         The {@link File} into which to store the image.
     */
    public static void downloadIfMissing(final String url, final File file) {
        // The existence check is outside the lock, so a file still being written counts as
        // present.
        if (!file.exists()) {
            synchronized (pendingUrls) {
                if (pendingUrls.contains(url)) {
                    return;
                }
                // Checking and adding inside one lock keeps two callers from both starting the
                // same url.
                pendingUrls.add(url);
            }
            // One new thread per download, with no limit on how many run at once.
            new Thread(new ImageDownloadTask(url, file)).start();
        }
    }

    /**
     * Refreshes the adapter if the file already exists, otherwise starts loading the image.
     *
     * @param url          The url.
     * @param file         The {@link File} into which to store the image.
     * @param galleryAdapter An {@link android.widget.Adapter}, used for refreshing the gui.
     */
    public static void loadImage(final String url, final File file, final GalleryAdapter galleryAdapter) {
        if (file.exists()) {
            try {
                Log.e("RENMELIO_IMG", "file.exists()load image from " + file.getCanonicalPath() + url);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // An existing file only triggers a redraw; nothing is downloaded.
            galleryAdapter.notifyDataSetChanged();
        } else {
            synchronized (pendingUrls) {
                if (pendingUrls.contains(url)) {
                    return;
                }
                // The url is claimed before the task runs, so repeated calls while loading return
                // early.
                pendingUrls.add(url);
            }
            (new ImageLoadTask(url, file, galleryAdapter)).execute();
        }
    }
}
