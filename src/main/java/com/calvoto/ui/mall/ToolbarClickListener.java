/*
 * Decides what the toolbar back button does for a mall page: leave a detail view, drop a keyword
 * or empty filter and go back, or clear a non-keyword filter and reload the current page in place.
 */
package com.calvoto.ui.mall;

import android.view.View;

import renmelio.calvoto.ui.activity.BookMallActivity;

final class ToolbarClickListener implements View.OnClickListener {

    private final BookMallActivity activity;
    private BookMallPage tab;

    ToolbarClickListener(BookMallPage tab, BookMallActivity activity) {
        this.tab = tab;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A detail page always goes back and keeps its filter for the page it returns to.
        if (tab.pageType == PageType.DETAIL) {
            tab.goBack(activity);
        } else if (tab.filter == null || tab.filter.isEmpty() || tab.filter.keyword != null) {
            tab.filter = null;
            tab.goBack(activity);
        } else {
            // A non-empty filter without a keyword is cleared and the same page reloaded instead
            // of navigating away.
            tab.filter = null;
            activity.loadCurrentPage();
        }
    }
}
