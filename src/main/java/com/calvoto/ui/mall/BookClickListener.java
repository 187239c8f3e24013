/*
 * Handles a tap on a book by storing that book's id on the owning page, then having the activity
 * reload its current page.
 */
package com.calvoto.ui.mall;

import android.view.View;

import com.calvoto.model.Book;

final class BookClickListener implements View.OnClickListener {
	private final Book book;
	private BookMallPage page;

	BookClickListener(BookMallPage page, Book book) {
		this.page = page;
		this.book = book;
	}

	@Override
	public final  void onClick(View v) {
		page.bookId = book.getBookId();
		page.activity.loadCurrentPage();
	}
}
