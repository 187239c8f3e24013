package com.calvoto.ui.mall;

import com.calvoto.net.OnlineContentRequest;
import com.calvoto.net.RequestCallback;

/**
 * Content request fixed to the trailing arguments 0 and 1, built for a BookOpenListener that fetches
 * again a stored book whose content is missing.
 */
final class RedownloadRequest extends OnlineContentRequest {

    private BookOpenListener owner;

    RedownloadRequest(BookOpenListener owner, RequestCallback callback, String bookId, String contentType) {
        // The owner is only kept. The arguments 0 and 1 go to the base request unchanged.
        super(callback, bookId, contentType, 0, 1);
        this.owner = owner;
    }

}
