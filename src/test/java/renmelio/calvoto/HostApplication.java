package renmelio.calvoto;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import org.robolectric.Robolectric;

import renmelio.calvoto.service.DownloadService;
import renmelio.calvoto.ui.activity.RenmelioApplication;

/**
 * The host's part that Robolectric leaves out: Android would create DownloadService and hand its binder to the
 * application's bindService; here it is created and registered before the app's own onCreate binds it.
 */
public class HostApplication extends RenmelioApplication {
	@Override
	public void onCreate() {
		Intent intent = new Intent(this, DownloadService.class);
		// Created and bound here, because Robolectric does not start services for bindService.
		IBinder binder = Robolectric.buildService(DownloadService.class, intent).create().get().onBind(intent);
		// Registered for this intent, so the application's own bind receives this binder.
		shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(this, DownloadService.class), binder);
		// Must run after the registration, because the application's onCreate binds.
		super.onCreate();
	}
}
