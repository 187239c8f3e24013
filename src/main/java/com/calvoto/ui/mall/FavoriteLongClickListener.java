/*
 * On a long press while the favorite tab is the activity's current page, a type-2 Book row opens a
 * dialog offering to delete it or all favorites. Other pages, non-Book items and other types get
 * no dialog.
 */
package com.calvoto.ui.mall;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.calvoto.model.Book;

import renmelio.calvoto.ui.activity.BookMallActivity;

final class FavoriteLongClickListener implements AdapterView.OnItemLongClickListener {
	private FavoriteTab favoriteTab;
	private final BookMallActivity activity;

	FavoriteLongClickListener(FavoriteTab favoriteTab,
			BookMallActivity activity) {
		this.favoriteTab = favoriteTab;
		this.activity = activity;
	}

	@Override
	public final  boolean onItemLongClick(AdapterView parent,
			View view, int position, long id) {
		if (activity.currentPage == favoriteTab) {
			// The item is read from a freshly created adapter at the pressed position, not from
			// the list's own adapter.
			BaseAdapter adapter = favoriteTab.createAdapter(activity);
			Object object = adapter.getItem(position);
			if (object instanceof Book) {
				Book book = (Book) object;
				if (book.getType() == 2) {
					CharSequence[] items = new CharSequence[] { "删除收藏",
							"删除全部收藏" };
					AlertDialog.Builder builder = new AlertDialog.Builder(
							favoriteTab.activity);
					builder.setTitle(book.getTitle());
					builder.setItems(items, new FavoriteMenuListener(favoriteTab, book))
							.show();
				}
			}
		}
		// Returning true consumes every long press, so no ordinary click follows it.
		return true;
	}
}
