package com.calvoto.ui.mall;

import android.view.View;
import android.widget.AdapterView;

import renmelio.calvoto.ui.activity.BookMallActivity;

/**
 * Hands the tapped list item to the page and then reloads the activity's current page, in that
 * order so the reload sees the new choice.
 */
final class PageItemClickListener implements AdapterView.OnItemClickListener {
    
    private BookMallPage panel;
    /**
     * This activity is fixed at construction, and it is always the one reloaded after a click.
     */
    private final BookMallActivity activity;

    PageItemClickListener(BookMallPage panel, BookMallActivity activity) {
            this.panel = panel;
            this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            panel.handleItemClick(parent, view, position, id);
            activity.loadCurrentPage();
    }
}
