/*
 * Keeps the application's downloadService in step with the bound service. It is set to the
 * interface wrapped around the binder on connect and reset to null when the connection drops, so
 * code using downloadService must handle null.
 */
package renmelio.calvoto.ui.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import renmelio.calvoto.service.DSInterfaceStub;

final class RenmelioServiceConnection implements ServiceConnection {
    private RenmelioApplication application;
    RenmelioServiceConnection(RenmelioApplication application) {
        this.application = application;
    }
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.application.downloadService = DSInterfaceStub.asInterface(service);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.application.downloadService = null;
    }
}
