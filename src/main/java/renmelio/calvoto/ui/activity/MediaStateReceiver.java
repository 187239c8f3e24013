package renmelio.calvoto.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.calvoto.util.AppUtils;

import renmelio.calvoto.R;

/**
 * Watches the SD card while the reader is open. The book is read straight from the card, so when
 * the card goes away the user is told and the reader closes.
 */
final class MediaStateReceiver extends BroadcastReceiver {
	Activity activity;

	MediaStateReceiver(Activity context) {
		activity = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_MEDIA_REMOVED.equals(action)
				|| Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
				|| Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
			AppUtils.showToastWithDuration(activity,
					activity.getString(R.string.check_sdcard), Toast.LENGTH_SHORT);
			activity.finish();
		}
	}
}
