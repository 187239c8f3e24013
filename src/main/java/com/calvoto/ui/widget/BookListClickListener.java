/*
 * Handles a click on a book list by making its book adapter load and then refreshing the list
 * footer for that adapter.
 */
package com.calvoto.ui.widget;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.calvoto.ui.adapter.BaseBookAdapter;

final class BookListClickListener implements View.OnClickListener {

	private BookListView view;

	BookListClickListener(BookListView view) {
		this.view = view;
	}

	@Override
	public final void onClick(View v) {
		ListAdapter adapter = view.getAdapter();
		// Unwrapping one level lets a wrapped BaseBookAdapter match below; any other adapter type
		// makes the click do nothing.
		if (adapter instanceof WrapperListAdapter) {
			adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
		}

		if (adapter instanceof BaseBookAdapter) {
			((BaseBookAdapter) adapter).load();
			view.getContext();
			view.updateFooter((BaseBookAdapter) adapter);
		}
	}
}
