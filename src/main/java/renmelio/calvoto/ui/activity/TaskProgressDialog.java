/*
 * Progress dialog tied to an AsyncTask. Both cancel and dismiss ask the task in its task field to
 * stop, so closing the dialog either way requests cancellation.
 */
package renmelio.calvoto.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.calvoto.util.AppUtils;

/**
 * 关联后台任务的进度对话框
 * 
 */
public final class TaskProgressDialog extends ProgressDialog {
    AsyncTask task;

    /**
     * 构造函数
     * @param context 上下文
     */
    public TaskProgressDialog(Context context) {
        super(context);
    }

    @Override
    public final void cancel() {
        super.cancel();
        // The cancel in the condition is the actual request; a true result means it took effect.
        if (task != null && task.cancel(true)) {
            task.cancel(true);
        }
        AppUtils.logObject("PROGRESS DIALOG CANCEL");
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        if (task != null && task.cancel(true)) {
            task.cancel(true);
            AppUtils.logObject("PROGRESS DIALOG CANCEL TASK");
        } else {
            AppUtils.logObject("PROGRESS DIALOG FAILED FOR CANCEL TASK");
        }
        AppUtils.logObject("PROGRESS DIALOG DISMISS");
    }
}
