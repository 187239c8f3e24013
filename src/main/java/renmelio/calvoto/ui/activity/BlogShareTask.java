/*
 * Posts the text typed in BlogShareActivity as a status update, using the user key and secret kept
 * in AppPreferences, and reports the outcome as a toast. doInBackground returns 1 for an HTTP 200
 * reply and 0 otherwise. onPostExecute reads that number on the UI thread and closes the activity
 * only on success.
 */
package renmelio.calvoto.ui.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import renmelio.calvoto.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicNameValuePair;

import com.calvoto.util.AppPreferences;
import com.calvoto.util.AppUtils;

/**
 * 微博分享任务
 * 
 */
final class BlogShareTask extends AsyncTask {

    private BlogShareActivity activity;

    BlogShareTask(BlogShareActivity context) {
        this.activity = context;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        HttpResponse httpResponse = null;
        StatusLine statusLine = null;
        String url = "http://api.t.sina.com.cn/statuses/update.json";
        List<NameValuePair> formParams = new ArrayList<NameValuePair>();
        // The app key from AuthorizeActivity goes in the source field. The user's own key and
        // secret are read below and passed separately to postForm.
        formParams.add(new BasicNameValuePair("source", AuthorizeActivity.appKey));

        // The status is the typed text with the link appended directly after it, with no
        // separator, so the book id ends up as the aid query value.
        formParams.add(new BasicNameValuePair("status", activity.contentEdit.getText().toString()
                + "http://cl.bookshare.example/weibo.php?aid=" + activity.bookId));
        AppPreferences preferences = AppPreferences.getInstance();
        String key = preferences.getPreference(activity, "userKey");
        String secret = AppPreferences.getInstance().getPreference(activity, "userSecret");

        httpResponse = AuthorizeActivity.postForm(key, secret, url, formParams);
        statusLine = httpResponse.getStatusLine();
        // Only exactly 200 counts as success; any other status, including other 2xx codes, yields
        // 0.
        if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // doInBackground returns only 1 or 0 here. On 0 the activity stays open with the typed
        // text still in place.
        Integer status = (Integer) result;
        if (status == 1) {
            AppUtils.showToastWithDuration(activity, activity.getString(R.string.share_success),
                    Toast.LENGTH_LONG);
            activity.finish();
        } else if (status == 0) {
            AppUtils.showToastWithDuration(activity, activity.getString(R.string.share_fail),
                    Toast.LENGTH_LONG);
        } else {
            AppUtils.showToastWithDuration(activity, "erro", Toast.LENGTH_SHORT);
            activity.finish();
        }
        super.onPostExecute(result);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }
}
