/*
 * Passes the id and content of the final entry of a push-message list to PushMSGService for a
 * notification; onError and onStart do nothing.
 */
package renmelio.calvoto.service;

import com.calvoto.net.RequestCallback;
import com.calvoto.net.TaskResult;

import java.util.ArrayList;
import java.util.Map;

final class PushMessageCallback implements RequestCallback
{

  private PushMSGService service;

  PushMessageCallback(PushMSGService service)
  {
    this.service = service;
  }

  public void onError()
  {
  }

  public void onResult(TaskResult result)
  {
    @SuppressWarnings("unchecked")
    ArrayList<Map<String, String>> pushMSG = (ArrayList<Map<String, String>>) result.data;
    // A null or empty list shows nothing; with three messages the entry at index 2 is shown.
    if (pushMSG != null && pushMSG.size() > 0)
    {
      //只显示最新的推送信息
      Map<String, String> lastMSG = pushMSG.get(pushMSG.size() - 1);
      String id = lastMSG.get("id");
      String content = lastMSG.get("content");
      service.showPushNotification(id, content);
    }
  }

  public void onStart()
  {
  }

}
