/*
 * Shows the splash screen and registers users who have no stored id. onCreate sets an alarm to
 * start PushMSGService one minute later and shows the progress bar. If no user id is stored, it
 * starts a SplashLoadTask and the RegisterRequest; otherwise it posts handler message 1 after one
 * second. openShelves removes any pending message 1 and, guarded by hasNavigated, finishes the
 * splash and opens ShelvesActivity at most once per instance. onCreate also resets
 * ReadingActivity's static flags and clears its cache.
 */
package renmelio.calvoto.ui.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.calvoto.net.RegisterRequest;
import com.calvoto.util.AppPreferences;
import com.calvoto.util.AppUtils;

import java.util.Calendar;

import renmelio.calvoto.R;
import renmelio.calvoto.service.PushMSGService;

/**
 * 进入应用后的一个闪频界面，并在这个界面上对用户进行注册
 */
public class SplashActivity extends AbsActivity
{
	/**
	 * Guards openShelves, so repeated calls open the shelf a single time.
	 */
	boolean hasNavigated = false;
	/**
	 * While true, the back key returns false without reaching the superclass.
	 */
	boolean backDisabled = false;
	/**
	 * onCreate resets it. When it is true, onResume shows the progress bar again and restarts the
	 * one-second delay.
	 */
	private boolean needRetry = false;

	Handler handler = new SplashHandler(this);

	/**
	 * Created with each activity instance, so every onCreate has a fresh task that has not been
	 * executed.
	 */
	RegisterRequest requestTask = new RegisterRequest(
			new SplashRegisterCallback(this));
	private String userId = "";
	private String channel = "";
	private String pendingText = "";

	private int retryDelay = 0;

	private void scheduleSplashDelay() {
		// Posts message 1 after 1000 ms. openShelves removes that same message id.
		handler.sendEmptyMessageDelayed(1, 1000);
	}

	/** 关闭闪屏并进入书架界面（只执行一次）。 */
	static void openShelves(SplashActivity activity) {
		// The pending message is removed before the guard, so a delayed message 1 cannot fire
		// again after navigation.
		activity.handler.removeMessages(1);
		if (!activity.hasNavigated) {
			activity.hasNavigated = true;
			activity.finish();
			activity.startActivity(new Intent(activity, ShelvesActivity.class));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtils.initDeviceToken(this);
		AppUtils.logObject("SPLASH:::ONCREAT");
		setContentView(R.layout.splash);
		/* 一分钟后启动PushMSGService */
		Intent alarmIntent = new Intent(this, PushMSGService.class);
		// Request code 0 with no flags returns the existing PendingIntent for an equal intent.
		// AlarmManager.set then replaces any earlier alarm for it instead of adding a second one.
		PendingIntent alarmOperation = PendingIntent.getService(
				getApplicationContext(), 0, alarmIntent, 0);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Example: created at 10:00:30, the alarm fires at 10:01:30. RTC_WAKEUP wakes the device
		// if it is asleep.
		calendar.add(Calendar.MINUTE, 1);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmOperation);

		needRetry = false;
		findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
		String userId = AppPreferences.getInstance().getUserId(
				this);
		AppUtils.logInfo("newUser", "userid = "
				+ userId);
		// A null or empty stored id takes the new-user path; any other value only waits one
		// second.
		if ((userId == null) || (userId.length() == 0)) {
			SplashLoadTask loadTask = new SplashLoadTask(this);
			// The load task was just created, so its status is PENDING and it executes.
			if (loadTask.getStatus() != AsyncTask.Status.RUNNING) {
				loadTask.execute(null, null, null);
			}
			if (requestTask.getStatus() != AsyncTask.Status.RUNNING)
				requestTask.execute();

		} else {
			scheduleSplashDelay();
		}
		// These run on every splash creation, whichever branch was taken above.
		ReadingActivity.isEnabled = true;
		ReadingActivity.isVisible = true;
		if (ReadingActivity.cache != null)
			ReadingActivity.cache.clear();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is affected, and only while backDisabled is true.
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
			if (backDisabled)
				return false;
			else
				return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only when needRetry is set are the progress bar and the one-second delay restarted.
		if (needRetry) {
			findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
			scheduleSplashDelay();
		}
	}

}
