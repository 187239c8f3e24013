/*
 * Handles the reply to a version check started from the settings screen. onResult reads the
 * "newversion" list from the result map, dismisses the progress dialog, and either says the app is
 * current or shows an update dialog. That dialog's confirm button passes the download URL to
 * SettingUpdateListener. onStart also dismisses the dialog but shows a failure toast, and onError
 * does nothing.
 */
package renmelio.calvoto.ui.activity;

import android.app.AlertDialog;
import android.widget.Toast;

import com.calvoto.net.RequestCallback;
import com.calvoto.net.TaskResult;
import com.calvoto.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class SettingVersionCallback implements RequestCallback {
    private PreferenceSetting activity;
    SettingVersionCallback(PreferenceSetting activity) {
        this.activity = activity;
    }

    @Override
    public final void onError() {
    }

    @Override
    public final void onResult(TaskResult result) {
        @SuppressWarnings("unchecked")
        ArrayList<Map<String, String>> versions = (ArrayList<Map<String, String>>)((HashMap<String, Object>)result.data).get("newversion");
        PreferenceSetting activity = this.activity;
        // Only the first entry is read; an empty list is read as an entry without "versionid".
        Map<String, String> data = versions.isEmpty() ? new HashMap<String, String>() : versions.get(0);

        PreferenceSetting.dismissDialog(activity.progressDialog);
        // The app counts as current only when the entry has no versionid or the versionid equals
        // the installed version name exactly; "2.1" against "2.1.0" is offered as an update.
        if (!data.containsKey("versionid")
                || activity.getVersionName().equals(data.get("versionid"))) {
            AppUtils.showToastWithDuration(activity, "当前版本为最新版本", Toast.LENGTH_LONG);
        } else {
            String version = data.get("versionid");
                String desc = data.get("desc");
                String url = data.get("dlurl");
                new AlertDialog.Builder(activity)
                .setTitle("版本更新")
                .setMessage("发现最新版本 " + version + ",是否进行升级？")
                .setPositiveButton("是", new SettingUpdateListener(activity, url))
                .setNegativeButton("否", new SettingCancelListener(activity))
                .show();
        }
    }

    @Override
    public final void onStart() {
        PreferenceSetting.dismissDialog(activity.progressDialog);
        AppUtils.showToastWithDuration(activity, "检测新版本失败，请重试！", Toast.LENGTH_LONG);
    }
}
