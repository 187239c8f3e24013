/*
 * Keeps PushMSGService running on a schedule: whatever broadcast arrives, it drops any alarm
 * already set for the service and sets a repeating wakeup alarm on elapsed time that starts the
 * service at once and then every half hour.
 */
package renmelio.calvoto.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class AutoStartUpReceiver extends BroadcastReceiver {
	
	private PendingIntent alarmIntent;

	// Action指明当前的行为；data是一个URI，表示要处理的数据和MIME类型；extra中包含的额外信息
	@Override
	public void onReceive(Context context, Intent intent) {

		Intent serviceIntent = new Intent(context, PushMSGService.class);
		// The same intent with request code 0 gives back the same pending intent each time, so the
		// cancel below matches an alarm set earlier.
		alarmIntent = PendingIntent.getService(context, 0, serviceIntent, 0);
		// The first alarm fires at once, then repeats every half hour.
		long firstTime = SystemClock.elapsedRealtime();
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(alarmIntent);

		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				firstTime, AlarmManager.INTERVAL_HALF_HOUR, alarmIntent);

	}
}
