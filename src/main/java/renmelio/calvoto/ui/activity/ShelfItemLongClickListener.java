/*
 * Shows the book options for a long-pressed shelf grid item by passing its view and position to
 * ShelvesActivity.showBookOptions.
 */
package renmelio.calvoto.ui.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * 书架GRIDVIEW各项Item 长按监听
 */
final class ShelfItemLongClickListener implements AdapterView.OnItemLongClickListener {

    private ShelvesActivity activity;

    ShelfItemLongClickListener(ShelvesActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view,
                                   final int position, final long id) {

        ShelvesActivity.showBookOptions(activity, view, position);
        // Returning true consumes the long press, so no ordinary click fires after it.
        return true;
    }
}
