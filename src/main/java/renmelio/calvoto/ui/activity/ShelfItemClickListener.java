/*
 * Forwards a tap on a shelf grid item, with its view and position, to the shelf activity's
 * onBookClicked, which decides what the tap does.
 */
package renmelio.calvoto.ui.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * 书架GRIDVIEW各项Item 单击监听
 */
final class ShelfItemClickListener implements AdapterView.OnItemClickListener {

    private ShelvesActivity activity;

    ShelfItemClickListener(ShelvesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, int position,
                            long id) {

        activity.onBookClicked(view, position);
    }
}
