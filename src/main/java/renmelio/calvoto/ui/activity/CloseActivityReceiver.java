/*
 * Finishes its activity when a broadcast with the app's close action arrives, so one broadcast
 * closes each activity that registered such a receiver.
 */
package renmelio.calvoto.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvoto.util.AppUtils;

final class CloseActivityReceiver extends BroadcastReceiver {
    private AbsActivity activity;

    CloseActivityReceiver(AbsActivity context) {
        activity = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.CLOSE_RENMELIO")) {
            // A failure while finishing is caught and only logged, so the receiver itself does not
            // throw.
            try {
                AppUtils.logObject("CLOSE ACTIVITY:::" + context.getClass().getCanonicalName());
                activity.finish();
            } catch (Throwable e) {
                AppUtils.logObject(e.getMessage());
            }
        }

    }
}
