/*
 * A book-info request for one book id that also keeps the page that created it, with no behavior
 * of its own.
 */
package com.calvoto.ui.mall;

import com.calvoto.net.BookInfoRequest;
import com.calvoto.net.RequestCallback;

final class BookDetailRequest extends BookInfoRequest {
	private BookMallPage page;

	BookDetailRequest(BookMallPage page, RequestCallback callback, String bookId) {
		super(callback, bookId);
		this.page = page;
	}
}
