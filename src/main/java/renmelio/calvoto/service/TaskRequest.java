package renmelio.calvoto.service;

import com.calvoto.net.ContentRequest;
import com.calvoto.net.RequestCallback;

/**
 * Content request keyed by book id and chapter count.
 */
final class TaskRequest extends ContentRequest
{

  private DownloadServiceBinder binder;
  
  TaskRequest(DownloadServiceBinder binder, RequestCallback callback, String bookId, int chapters)
  {
    super(callback, bookId, chapters);
    this.binder = binder;
  }

}
