package renmelio.calvoto.service;

import android.content.Context;

import com.calvoto.util.AppUtils;

/**
 * Shows one toast of the download service; posted to the main thread, which has a Looper.
 */
final class DownloadToast implements Runnable {

	private Context context;
	private String text;
	private int duration;

	DownloadToast(Context context, String text, int duration) {
		this.context = context;
		this.text = text;
		this.duration = duration;
	}

	public final void run() {
		// Must run on a thread with a Looper for the toast to show.
		AppUtils.showToastWithDuration(context, text, duration);
	}
}
