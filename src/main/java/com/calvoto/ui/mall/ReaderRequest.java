package com.calvoto.ui.mall;

import com.calvoto.net.OnlineContentRequest;
import com.calvoto.net.RequestCallback;

/**
 * Online-content request for a book that also keeps the listener that issued it.
 */
final class ReaderRequest extends OnlineContentRequest {
	private BookOpenListener listener;

	ReaderRequest(BookOpenListener listener, RequestCallback callback, String bookId, String contentType) {
		super(callback, bookId, contentType, 0, 1);
		this.listener = listener;
	}
}
