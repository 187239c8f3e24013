/*
 * Sends the feedback typed into the dialog's text field. On a confirm click it starts a
 * FeedbackRequest for the shelf activity, with a FeedbackCallback built on this listener.
 */
package renmelio.calvoto.ui.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.calvoto.net.FeedbackRequest;

/**
 * 功能：意见反馈
 * */
final class InputConfirmListener implements DialogInterface.OnClickListener {

    private final EditText input;

    final ShelvesActivity activity;

    InputConfirmListener(ShelvesActivity context, EditText input) {
        activity = context;
        this.input = input;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The text is read at click time, not when the listener was built.
        new FeedbackRequest(activity, new FeedbackCallback(this), input.getText().toString()).execute((Object[]) null);
    }
}
