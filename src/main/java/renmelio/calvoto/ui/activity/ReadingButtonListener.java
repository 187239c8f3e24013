/*
 * Click handler for the reading screen. A click on its own button while the menu is visible raises
 * the reader's page limit to the page count and redraws; any click hides the menus.
 */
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
        if (view == button) {
            if (this.activity.menuVisible
                    && this.activity.bookReader.pageLimit != this.activity.bookReader.pageCount) {
                this.activity.bookReader.pageLimit = this.activity.bookReader.pageCount;
                this.activity.refreshPage();
            }
        }
        this.activity.hideMenus();
    }
}
