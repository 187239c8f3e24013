/*
 * Saves the string form of a registration reply's data as the user id in the app preferences;
 * onStart and onError do nothing.
 */
package renmelio.calvoto.ui.activity;

import com.calvoto.net.RequestCallback;
import com.calvoto.net.TaskResult;
import com.calvoto.util.AppPreferences;

final class SplashRegisterCallback implements RequestCallback {
    private SplashActivity activity;
    SplashRegisterCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError() {
    }

    @Override
    public final void onResult(TaskResult result) {
        AppPreferences.getInstance().setUserId(this.activity, result.data.toString());
    }

    @Override
    public final void onStart() {
    }
}
