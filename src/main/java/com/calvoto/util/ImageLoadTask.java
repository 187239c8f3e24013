/*
 * Downloads one image URL into a file on a background thread, then refreshes a gallery adapter.
 * doInBackground sends a GET through HttpClientHelper, copies a 200 response body into the file,
 * deletes the file if copying fails, and always removes the URL from ImageLoader.pendingUrls;
 * onPostExecute then calls notifyDataSetChanged on the UI thread.
 */
package com.calvoto.util;

import android.os.AsyncTask;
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

import com.calvoto.ui.adapter.GalleryAdapter;

final class ImageLoadTask extends AsyncTask {
	private final String url;
	private final String cookie;
	private final File targetFile;
	private final GalleryAdapter adapter;

	ImageLoadTask(String imageUrl, File outputFile, GalleryAdapter galleryAdapter) {
		this.url = imageUrl;
		this.cookie = null;
		this.targetFile = outputFile;
		this.adapter = galleryAdapter;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		HttpGet httpGet = new HttpGet(this.url);
		if (this.cookie != null) {
			httpGet.setHeader("cookie", this.cookie);
		}

		HttpEntity httpEntity = null;

		Log.e("RENMELIO_IMG", "doInBackground " + this.url);
		try {
			HttpResponse response = HttpClientHelper.execute(httpGet);
			// Any other status writes nothing and leaves httpEntity null, so finally only releases
			// the URL.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				httpEntity = response.getEntity();
				InputStream inputStream = null;

				try {
					inputStream = httpEntity.getContent();
					OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(this.targetFile));
					AppUtils.copyStream(inputStream, outputStream, false);
					Log.e("RENMELIO_IMG", "load image from " + this.url);
					// Flushes the buffered stream before closing so its last buffered bytes reach
					// the file.
					outputStream.flush();
					AppUtils.closeQuietly(inputStream);
					AppUtils.closeQuietly(outputStream);
				} catch (Exception exception) {
					Log.e("RENMELIO_IMG", "Could not load image from " + this.url, exception);
					// No truncated file is kept, so loadImage fetches it again.
					this.targetFile.delete();
				}
			}
		} catch (Exception exception) {
			Log.e("RENMELIO_IMG", "Could not load image from " + this.url, exception);
		} finally {
			// The url is released under the lock ImageLoader adds it with, even on failure, so it
			// can be requested again.
			synchronized (ImageLoader.pendingUrls) {
				ImageLoader.pendingUrls.remove(this.url);
			}

			// Consuming the entity releases the rest of the body and the connection, whether the
			// copy succeeded or failed.
			if (httpEntity != null) {
				try {
					httpEntity.consumeContent();
				} catch (IOException exception) {
					Log.e("RENMELIO_IMG", "Could not load image from " + this.url, exception);
				}
			}
			Log.e("RENMELIO_IMG", "finally:::Could not load image from " + this.url);
		}

		return null;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		// The URL has already left the pending set in doInBackground, whether or not the
		// download succeeded.
		Log.e("RENMELIO_IMG", "onPostExecute" + this.url);
		// Runs on the UI thread after doInBackground, even when the download failed, so the
		// adapter redraws with whatever files now exist.
		this.adapter.notifyDataSetChanged();

  }
}
