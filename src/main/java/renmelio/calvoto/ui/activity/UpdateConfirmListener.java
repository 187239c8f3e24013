/*
 * On confirming the shelf's update dialog, hands the download address to the activity's file
 * worker only if it is an http or https URL. Any other address, including null, only shows an
 * invalid-address toast on the application context.
 */
package renmelio.calvoto.ui.activity;

import android.content.DialogInterface;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.calvoto.util.AppUtils;

final class UpdateConfirmListener implements DialogInterface.OnClickListener {
    private ShelvesActivity activity;
    private final String url;
    UpdateConfirmListener(ShelvesActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (!URLUtil.isNetworkUrl(this.url)) {
            AppUtils.showToastWithDuration(this.activity.getApplicationContext(), "更新地址非法！", Toast.LENGTH_LONG);
        } else {
            ShelvesActivity.startFileWorker(this.activity, this.url);
        }
    }
}
