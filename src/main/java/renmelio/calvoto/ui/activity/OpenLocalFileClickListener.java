/*
 * Click listener that hands the tap to the shelf activity's openLocalFile, where all the work is
 * done.
 */
package renmelio.calvoto.ui.activity;

import android.view.View;

final class OpenLocalFileClickListener implements View.OnClickListener {

    private ShelvesActivity activity;

    OpenLocalFileClickListener(ShelvesActivity context) {
        activity = context;
    }

    @Override
    public void onClick(View v) {

        activity.openLocalFile();

    }

}
