/*
 * Handles the reply to a version check started from the shelf screen. It offers an update only
 * when the first "newversion" entry has a versionid that differs from the installed version name
 * and its enforce value is "1"; otherwise it returns silently. The dialog is kept in the
 * activity's alertDialog field, and its confirm button passes the download URL to
 * UpdateConfirmListener. onStart and onError do nothing.
 */
package renmelio.calvoto.ui.activity;

import android.app.AlertDialog;

import com.calvoto.net.RequestCallback;
import com.calvoto.net.TaskResult;
import com.calvoto.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class ShelvesVersionCallback implements RequestCallback {
    private ShelvesActivity activity;
    ShelvesVersionCallback(ShelvesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onResult(TaskResult result) {
        ArrayList<Map<String, String>> versions = (ArrayList<Map<String, String>>)((HashMap<String, Object>)result.data).get("newversion");
        ShelvesActivity activity = this.activity;
        String version;
        String url;

        // An empty list becomes an empty map, which the containsKey check below turns into a
        // silent return.
        Map<String, String> data = versions.isEmpty() ? new HashMap<String, String>() : versions.get(0);
        if (!data.containsKey("versionid")
                || AppUtils.getVersionName(activity).equals(data.get("versionid"))) {
            return;
        }
        // only forced updates are offered from the shelf
        if ("1".equals(data.get("enforce"))) {
            version = data.get("versionid");
            data.get("desc");
            url = data.get("dlurl");
        } else {
            return;
        }
            activity.alertDialog = new AlertDialog.Builder(activity)
                  .setTitle("版本更新")
                  .setMessage("发现最新版本 " + version + ",是否进行升级？")
                  .setPositiveButton("现在更新", new UpdateConfirmListener(activity, url))
                  .setNegativeButton("稍后更新", new UpdateDismissListener(activity))
                  .show();
    }

    @Override
    public final void onStart() {
    }
}
