package renmelio.calvoto.service;

import com.calvoto.net.OnlineContentRequest;
import com.calvoto.net.RequestCallback;

/**
 * Online content request for a book file; the last super argument is fixed at 1.
 */
final class FileRequest extends OnlineContentRequest
{

  private DownloadServiceBinder binder;

  FileRequest(DownloadServiceBinder binder, RequestCallback callback, String bookId, String contentType, int chapter)
  {
    super(callback, bookId, contentType, chapter, 1);
    this.binder = binder;
  }

}
