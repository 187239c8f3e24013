package renmelio.calvoto.ui.activity;

import android.os.AsyncTask;

import java.util.concurrent.ExecutionException;

import com.calvoto.model.BookStore;
import com.calvoto.util.AppUtils;

/**
 * 闪屏页面加载任务
 * 
 */
final class SplashLoadTask extends AsyncTask {
    private SplashActivity activity;

    SplashLoadTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // Back is blocked while loading; onPostExecute re-enables it.
        this.activity.backDisabled = true;
        AppUtils.logInfo("register:handler", "test_user");
        // Queries a title that should never match, so the store lookup runs on the background
        // thread before the splash moves on.
        BookStore.hasBook(activity.getContentResolver(), "a book never exist");

        return null;
    }

    @Override
    protected final void onProgressUpdate(Object... values) {
    }

    @Override
    protected final void onPostExecute(Object result) {
        try {
            // Waits for the registration request, so the user id is stored before the splash moves
            // on; message 1 is sent even if get fails.
            this.activity.requestTask.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        this.activity.handler.sendEmptyMessage(1);
        this.activity.backDisabled = false;
    }
}
