package renmelio.calvoto.service;

import com.calvoto.net.ContentRequest;
import com.calvoto.net.RequestCallback;

/**
 * Content request keyed by contentId and taskId.
 */
final class TaskRequest extends ContentRequest
{

  private DownloadServiceBinder service;
  
  TaskRequest(DownloadServiceBinder service, RequestCallback callback, String contentId, int taskId)
  {
    super(callback, contentId, taskId);
    this.service = service;
  }

}
