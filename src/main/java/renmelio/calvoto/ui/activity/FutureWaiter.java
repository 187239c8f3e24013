/*
 * Waits off the UI thread for a BookMallActivity request to end, then always posts a
 * RefreshRunnable built from this waiter to the UI thread. Before that, cancelled is set if the
 * request was cancelled.
 */
package renmelio.calvoto.ui.activity;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import com.calvoto.net.BaseRequest;

final class FutureWaiter implements Runnable {

	private final BaseRequest future;
	final BookMallActivity activity;
	boolean cancelled;

	FutureWaiter(BookMallActivity activity, BaseRequest future) {
        this.activity = activity;
		this.future = future;
        this.cancelled = false;
	}

    @Override
    public final void run() {
        try {
            // Blocks until the request completes; an interruption here skips the 100 ms pause.
            this.future.get();
            Thread.sleep(100L);

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (CancellationException e) {
            this.cancelled = true;
        }
        finally {
            this.activity
                    .runOnUiThread(new RefreshRunnable(this));
        }
    }
}
