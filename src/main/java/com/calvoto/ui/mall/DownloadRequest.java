package com.calvoto.ui.mall;

import com.calvoto.net.ContentRequest;
import com.calvoto.net.RequestCallback;

/**
 * Content request that also keeps the download listener that started it.
 */
final class DownloadRequest extends ContentRequest
{
  private DownloadButtonListener listener;

  DownloadRequest(DownloadButtonListener paramDownloadButtonListener, RequestCallback paramRequestCallback, String paramString)
  {
    super(paramRequestCallback, paramString);
    this.listener = paramDownloadButtonListener;
  }
}
