/*
 * Content request for one book id whose result goes to the given callback; it also keeps the
 * download-button listener that created it.
 */
package com.calvoto.ui.mall;

import com.calvoto.net.ContentRequest;
import com.calvoto.net.RequestCallback;

final class DownloadRequest extends ContentRequest
{
  private DownloadButtonListener listener;

  DownloadRequest(DownloadButtonListener listener, RequestCallback callback, String bookId)
  {
    super(callback, bookId);
    this.listener = listener;
  }
}
