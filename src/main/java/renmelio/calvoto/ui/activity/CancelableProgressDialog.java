/*
 * Book mall progress dialog that cancels the AsyncTask attached through setTask when it is
 * dismissed. Dialog.cancel also ends in dismiss, so cancelling reaches the same task handling
 * after its extra log line.
 */
package renmelio.calvoto.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.calvoto.util.AppUtils;

/**
 * 书城进度对话框,关闭时取消绑定的任务
 */
public final class CancelableProgressDialog extends ProgressDialog {

	AsyncTask task = null;

	private BookMallActivity activity;

	public CancelableProgressDialog(final BookMallActivity ctx,
			final Context context) {
		super(context);
		activity = ctx;
	}

	public void setTask(final AsyncTask task) {
		this.task = task;
	}

	@Override
	public void cancel() {
		super.cancel();
		AppUtils.logObject("PROGRESS DIALOG CANCEL");
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The null check comes first, so a dialog with no task only logs; cancel(true) returns
		// false when the task has already finished or been cancelled.
		if (task != null && task.cancel(true)) {
			AppUtils.logObject("PROGRESS DIALOG CANCEL TASK");
		} else {
			AppUtils.logObject("PROGRESS DIALOG FAILED FOR CANCEL TASK");
		}
		AppUtils.logObject("PROGRESS DIALOG DISMISS");
	}

}
