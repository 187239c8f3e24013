package renmelio.calvoto.service;

import com.calvoto.net.OnlineContentRequest;
import com.calvoto.net.RequestCallback;

/**
 * Online content request for a book; the last super argument is fixed at 1.
 */
final class DownloadRequest extends OnlineContentRequest
{

  private DownloadServiceBinder service;

  DownloadRequest(DownloadServiceBinder service, RequestCallback callback, String bookId, String clid, int type)
  {
    super(callback, bookId, clid, type, 1);
    this.service = service;
  }

}
