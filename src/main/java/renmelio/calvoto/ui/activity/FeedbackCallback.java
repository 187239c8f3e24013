/*
 * Reports the outcome of a feedback submission through long toasts on the owning listener's
 * activity. onResult counts it as a success only when the data's string form is exactly "true".
 * onStart shows the same failure toast, and onError does nothing.
 */
package renmelio.calvoto.ui.activity;

import android.widget.Toast;

import com.calvoto.net.RequestCallback;
import com.calvoto.net.TaskResult;
import com.calvoto.util.AppUtils;

final class FeedbackCallback implements RequestCallback {
    private InputConfirmListener owner;
    FeedbackCallback(InputConfirmListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onError() {
    }

    @Override
    public final void onResult(TaskResult result) {
        if (result.data.toString().equals("true")) {
            AppUtils.showToastWithDuration(this.owner.activity, "意见反馈提交成功", Toast.LENGTH_LONG);
        } else {
            AppUtils.showToastWithDuration(this.owner.activity, "意见反馈提交失败，请重试!", Toast.LENGTH_LONG);
        }
    }

    @Override
    public final void onStart() {
        AppUtils.showToastWithDuration(this.owner.activity, "意见反馈提交失败，请重试!", Toast.LENGTH_LONG);
    }
}
