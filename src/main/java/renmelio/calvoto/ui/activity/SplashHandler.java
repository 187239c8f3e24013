/*
 * Opens the shelves from the splash screen on message 1; any other message only queries the
 * thread's interrupt status, which leaves the flag unchanged.
 */
package renmelio.calvoto.ui.activity;

import android.os.Handler;
import android.os.Message;

final class SplashHandler extends Handler {
    private SplashActivity activity;
    SplashHandler(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            super.handleMessage(msg);
            SplashActivity.openShelves(this.activity);
        } else {
            Thread.currentThread().isInterrupted();
        }
    }
}
