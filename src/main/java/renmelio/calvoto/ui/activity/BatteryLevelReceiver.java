/*
 * Turns battery broadcasts into a percentage for the reading screen. It sets the level of the
 * battery icon's drawable and, once a page view with a book exists, publishes that drawable and
 * the percentage through static PageRenderer fields.
 */
package renmelio.calvoto.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvoto.model.PageRenderer;
import com.calvoto.util.AppUtils;

final class BatteryLevelReceiver extends BroadcastReceiver {

    private ReadingActivity activity;

    BatteryLevelReceiver(ReadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            int rawlevel = intent.getIntExtra("level", -1);
            int scale = intent.getIntExtra("scale", -1);
            int level = -1;
            // Missing extras default to -1, so a broadcast without a usable level, or with a zero
            // scale, changes nothing. Example: level 45 of scale 50 gives 45*100/50 = 90.
            if (rawlevel >= 0 && scale > 0) {
                level = rawlevel * 100 / scale;
                activity.batteryIcon.getDrawable().setLevel(level);
                if (activity.pageView != null && activity.pageView.book != null) {
                    PageRenderer.backgroundDrawable = activity.batteryIcon.getDrawable();
                    PageRenderer.scrollProgress = level;
                }
                AppUtils.logObject("rawLevel:" + rawlevel + " scale:" + scale);
            }
        }
    }
}
