/*
 * Request callback for the test request screen. Its start, result and error hooks all do nothing,
 * so a request run with it has no visible effect.
 */
package renmelio.calvoto.ui.activity;

import com.calvoto.net.RequestCallback;
import com.calvoto.net.TaskResult;

final class TestRequestListener implements RequestCallback {
    private TestRequestActivity activity;

    TestRequestListener(TestRequestActivity context) {
        activity = context;
    }

    @Override
    public void onError() {
    }

    @Override
    public void onResult(TaskResult result) {
    }

    @Override
    public void onStart() {
    }

}
