package renmelio.calvoto.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * Base of the app's screens. Each one keeps a CloseActivityReceiver registered while it exists, so
 * the close broadcast sent on exit finishes every screen.
 */
public abstract class AbsActivity extends Activity {

	private BroadcastReceiver closeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		closeReceiver = new CloseActivityReceiver(this);
		// The action must match the one in the close broadcast, or this screen is not finished on
		// exit.
		registerReceiver(closeReceiver, new IntentFilter("android.intent.action.CLOSE_RENMELIO"));
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate. Skipping it leaks the receiver past the screen.
		unregisterReceiver(closeReceiver);
		super.onDestroy();
	}
}
