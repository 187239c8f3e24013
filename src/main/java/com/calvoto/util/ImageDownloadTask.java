/*
 * Runs on a worker thread started by ImageLoader, fetches one url over HTTP and writes the
 * response body to a file. Only a 200 response is written, and any other status leaves the file
 * untouched. Whatever the outcome, the url is removed from ImageLoader.pendingUrls, which lets a
 * later downloadIfMissing call for the same url start a new download.
 */
package com.calvoto.util;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * Helper class that downloads an image into a file
 */
final class ImageDownloadTask implements Runnable {

    private final String url;
    private final String cookie;
    private final File file;

    ImageDownloadTask(final String url, final File file) {
        this.url = url;
        this.cookie = null;
        this.file = file;
    }

    /**
     * If a cookie was passed, a cookie header is included.
     * The url is always removed from the pending list when done.
     */
    @Override
    public void run() {
        final HttpGet httpGet = new HttpGet(this.url);
        if (this.cookie != null) {
            httpGet.setHeader("cookie", this.cookie);
        }
        HttpEntity httpEntity = null;
        try {
            final HttpResponse httpResponse = HttpClientHelper.execute(httpGet);
            final int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                httpEntity = httpResponse.getEntity();
                InputStream is = null;
                OutputStream os = null;
                try {
                    is = httpEntity.getContent();
                    os = new BufferedOutputStream(new FileOutputStream(this.file));
                    AppUtils.copyStream(is, os, false);
                    // flush pushes the buffered bytes into the file before the stream is closed in
                    // finally.
                    os.flush();
                } catch (final IOException e) {
                    // A failed copy leaves no partial file, so a later call downloads again.
                    Log.e("RENMELIO_IMG", "Could not load image from " + this.url, e);
                    this.file.delete();
                } finally {
                    AppUtils.closeQuietly(is);
                    AppUtils.closeQuietly(os);
                }
            }
        } catch (final Exception e) {
            Log.e("RENMELIO_IMG", "Could not load image from " + this.url, e);
        } finally {
            // Removal uses the same lock as ImageLoader's contains-then-add check, so that check
            // always sees the list either before or after this removal.
            synchronized (ImageLoader.pendingUrls) {
                ImageLoader.pendingUrls.remove(this.url);
            }
            if (httpEntity != null) {
                try {
                    // consumeContent releases whatever content remains on the connection; a
                    // failure here is only logged, because the file has already been written or
                    // deleted.
                    httpEntity.consumeContent();
                } catch (final IOException e) {
                    Log.e("RENMELIO_IMG", "Could not load image from " + this.url, e);
                }
            }
        }
    }
}
