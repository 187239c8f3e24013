/*
 * Caches a book row's child views so a recycled row need not look them up again.
 */
package com.calvoto.ui.adapter;

import android.widget.TextView;

import com.calvoto.ui.widget.BookCoverView;

final class BookViewHolder {
    TextView authorView;
    TextView titleView;
    TextView descView;
    BookCoverView coverView;
    TextView tagsView;
    TextView downloadCountView;
}
