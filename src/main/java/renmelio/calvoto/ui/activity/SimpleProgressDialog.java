/*
 * Progress dialog that tries to cancel its AsyncTask when dismissed and logs the outcome.
 * Dialog.cancel also ends in dismiss, so cancelling reaches the same task handling after its own
 * log line.
 */
package renmelio.calvoto.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.calvoto.util.AppUtils;

/**
 * 进度对话框,关闭时尝试取消任务
 */
public final class SimpleProgressDialog extends ProgressDialog {

	private AsyncTask task = null;

	public SimpleProgressDialog(final Context context) {
		super(context);
	}

	@Override
	public void cancel() {
		super.cancel();
		AppUtils.logObject("PROGRESS DIALOG CANCEL");
	}

	@Override
	public void dismiss() {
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
