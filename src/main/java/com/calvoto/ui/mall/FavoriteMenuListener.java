/*
 * Acts on the choice made in the favorite long-press dialog, whose item order matches these cases.
 */
package com.calvoto.ui.mall;

import android.content.DialogInterface;

import com.calvoto.model.Book;
import com.calvoto.model.BookStore;

final class FavoriteMenuListener implements DialogInterface.OnClickListener {
	private final Book book;
	private FavoriteTab favoriteTab;

	FavoriteMenuListener(FavoriteTab favoriteTab, Book book) {
		this.favoriteTab = favoriteTab;
		this.book = book;
	}

	@Override
	public final  void onClick(DialogInterface dialog, int which) {
		// 0 removes this book, 1 removes every type-2 book; both then rebuild the tab's list.
		switch (which) {
		case 0:
			BookStore.deleteOnlineBookAndFiles(
					favoriteTab.activity.getContentResolver(),
					book.getBookId());
			// The refresh runs after the delete, so the rebuilt list reflects the removal.
			favoriteTab.refreshList(favoriteTab.activity);
			break;
		// Indexes other than 0 and 1 do nothing.
		case 1:
			BookStore.deleteBooksOfType(
					favoriteTab.activity.getContentResolver(), 2);

			favoriteTab.refreshList(favoriteTab.activity);
			break;
		}
	}
}
