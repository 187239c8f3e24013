package com.calvoto.ui.mall;

import android.content.DialogInterface;

import com.calvoto.model.Book;
import com.calvoto.model.BookStore;
import com.calvoto.ui.adapter.LocalBookCursorAdapter;

/**
 * Long-press menu actions for one favorite.
 */
final class FavoriteMenuListener implements DialogInterface.OnClickListener {
	private final Book book;
	private FavoriteTab favoriteTab;

	FavoriteMenuListener(FavoriteTab favoriteTab, Book book) {
		this.favoriteTab = favoriteTab;
		this.book = book;
	}

	@Override
	public final  void onClick(DialogInterface dialog, int which) {
		// 0 removes this book, 1 removes every type-2 book; both then recreate the tab's adapter.
		switch (which) {
		case 0:
			BookStore.deleteOnlineBookAndFiles(
					favoriteTab.activity.getContentResolver(),
					book.getBookId());
			favoriteTab.adapter = new LocalBookCursorAdapter(favoriteTab.activity,
					2);
			favoriteTab.adapter.notifyDataSetChanged();
			break;
		case 1:
			BookStore.deleteBooksOfType(
					favoriteTab.activity.getContentResolver(), 2);

			favoriteTab.adapter = new LocalBookCursorAdapter(favoriteTab.activity,
					2);

			favoriteTab.adapter.notifyDataSetChanged();
			break;
		}
	}
}
