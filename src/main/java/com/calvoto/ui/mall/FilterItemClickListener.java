package com.calvoto.ui.mall;

import android.view.View;
import android.widget.AdapterView;

import renmelio.calvoto.ui.activity.BookMallActivity;

/**
 * Applies the tapped filter option and then reloads the activity's current page, in that order so
 * the reload sees the new choice.
 */
final class FilterItemClickListener implements AdapterView.OnItemClickListener {
    
    private BookMallPage panel;
    private final BookMallActivity activity;

    FilterItemClickListener(BookMallPage panel, BookMallActivity activity) {
            this.panel = panel;
            this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            panel.handleItemClick(parent, view, position, id);
            activity.loadCurrentPage();
    }
}
