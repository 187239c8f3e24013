/*
 * Bookshelf progress dialog. Its dismiss also asks the AsyncTask in its task field to cancel and
 * logs whether that worked. Its cancel only logs, though cancelling a dialog also dismisses it.
 */
package renmelio.calvoto.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.calvoto.util.AppUtils;

/**
 * 书架专用进度条
 * 
 */
final class ShelvesProgressDialog extends ProgressDialog {
    AsyncTask task;
    private ShelvesActivity activity;

    /**
     * 构造函数
     * @param shelvesActivity
     * @param context 上下文
     */
    public ShelvesProgressDialog(ShelvesActivity shelvesActivity, Context context) {
        super(context);
        this.activity = shelvesActivity;
    }

    /**
     * 取消操作调用
     */
    @Override
    public final void cancel() {
        super.cancel();
        AppUtils.logObject("PROGRESS DIALOG CANCEL");

    }

    /**
     * 关闭操作调用
     */
    @Override
    public final void dismiss() {
        super.dismiss();
        // The cancel(true) in the condition already makes the request, interrupting a running
        // task. The condition is false for a null, finished or already cancelled task.
        if (task != null && task.cancel(true)) {
            task.cancel(true);
            AppUtils.logObject("PROGRESS DIALOG CANCEL TASK");
        } else {
            AppUtils.logObject("PROGRESS DIALOG FAILED FOR CANCEL TASK");
        }
        AppUtils.logObject("PROGRESS DIALOG DISMISS");
    }
}
