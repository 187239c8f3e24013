/*
 * Click listener that closes the AuthorizeActivity it was built with, whatever view was clicked.
 */
package renmelio.calvoto.ui.activity;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {

    private AuthorizeActivity activity;

    FinishClickListener(AuthorizeActivity authActivity) {
        activity = authActivity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
