package renmelio.calvoto.ui.activity;

import android.view.View;
import android.widget.Button;

final class ReadingButtonListener implements View.OnClickListener {
    private final Button button;
    private ReadingActivity activity;

    ReadingButtonListener(ReadingActivity activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        // Only the given button restores the position, and only if a seek has happened and it
        // actually moved; any click hides the menu.
        if (view == button) {
            if (this.activity.seekReady
                    && this.activity.bookReader.position != this.activity.bookReader.savedPosition) {
                this.activity.bookReader.position = this.activity.bookReader.savedPosition;
                this.activity.reloadPage();
            }
        }
        this.activity.hideMenu();
    }
}
