/*
 * Progress dialog for the local file scan. When dismissed, it also asks the AsyncTask stored in
 * its task field to cancel, and logs whether that request took effect.
 */
package renmelio.calvoto.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.calvoto.util.AppUtils;

/**
 * 扫描进度条
 * 
 */
final class OpenFileProgressDialog extends ProgressDialog {
    /**
     * Set by package code after construction; when it is null, dismiss has nothing to cancel.
     */
    AsyncTask task;
    private OpenLocalFileActivity activity;

    /**
     * 构造函数
     * @param openFilesActivity
     * @param context
     */
    public OpenFileProgressDialog(OpenLocalFileActivity openFilesActivity, Context context) {
        super(context);
        this.activity = openFilesActivity;
    }

    /**
     * 取消操作
     */
    @Override
    public final void cancel() {
        super.cancel();
        AppUtils.logObject("PROGRESS DIALOG CANCEL");

    }

    /**
     * 关闭对话框并尝试取消任务
     */
    @Override
    public final void dismiss() {
        super.dismiss();
        // cancel(true) returns false once the task has finished or was already cancelled, and the
        // else branch then logs the failure.
        if (task != null && task.cancel(true)) {
            task.cancel(true);
            AppUtils.logObject("PROGRESS DIALOG CANCEL TASK");
        } else {
            AppUtils.logObject("PROGRESS DIALOG FAILED FOR CANCEL TASK");
        }
        AppUtils.logObject("PROGRESS DIALOG DISMISS");
    }
}
