package com.calvoto.ui.mall;

import com.calvoto.net.OnlineContentRequest;
import com.calvoto.net.RequestCallback;

/**
 * Content request fixed to the trailing arguments 0 and 1, built for a BookOpenListener.
 */
final class DownloadRequest2 extends OnlineContentRequest {

    private BookOpenListener owner;

    DownloadRequest2(BookOpenListener owner, RequestCallback callback, String id, String authCode) {
        super(callback, id, authCode, 0, 1);
        this.owner = owner;
    }

}
