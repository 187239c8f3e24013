package renmelio.calvoto.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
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
		IntentFilter closeFilter = new IntentFilter("android.intent.action.CLOSE_RENMELIO");
		// From API 33 a runtime receiver must declare whether it is exported; the close broadcast
		// comes only from this app.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(closeReceiver, closeFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(closeReceiver, closeFilter);
		}
	}

	@Override
	protected void onDestroy() {
		if (closeReceiver != null) {
			unregisterReceiver(closeReceiver);
			closeReceiver = null;
		}
		super.onDestroy();
	}
}
