package renmelio.calvoto.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvoto.util.AppUtils;

import renmelio.calvoto.R;

/**
 * Watches the SD card while the reader is open: when the card is removed, unmounted or pulled
 * out, a dialog tells the user and its button exits the program (ReaderExitClickListener).
 */
final class MediaStateReceiver extends BroadcastReceiver {
	/**
	 * Package-visible because ReaderExitClickListener reaches the activity through host.activity.
	 */
	Activity activity;

	MediaStateReceiver(Activity context) {
		activity = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Any action other than these three is ignored.
		if (Intent.ACTION_MEDIA_REMOVED.equals(action)
				|| Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
				|| Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
			AppUtils.showConfirmDialog(activity, activity.getString(R.string.check_sdcard), new ReaderExitClickListener(this));
		}
	}
}
