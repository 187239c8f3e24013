/*
 * Fetches an authorization URL off the main thread, then loads it in the activity's WebView.
 * onPreExecute shows a progress dialog that the user cannot cancel. doInBackground stores the URL
 * in a field and returns 0 when one came back or 1 when it was null. onPostExecute closes the
 * dialog, then loads the page on 0, or shows a failure toast and finishes the activity on 1.
 */
package renmelio.calvoto.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.calvoto.util.AppUtils;

import renmelio.calvoto.R;

/** 异步下载验证授权地址 */
final class AuthorizeLoadTask extends AsyncTask {

	private Dialog progressDialog;

	/**
	 * Written on the background thread and read later in onPostExecute on the main thread.
	 */
	private String url;

	private AuthorizeActivity activity;

	AuthorizeLoadTask(final AuthorizeActivity context) {
		this.activity = context;
	}

	@Override
	protected Object doInBackground(final Object... params) {
		int status;
		url = activity.requestAuthUrl(AuthorizeActivity.appKey,
				AuthorizeActivity.appSecret);
		if (url != null) {
			// The page itself is loaded in onPostExecute: a WebView is used on the main thread
			// only.
			status = 0;
		} else {
			status = 1;
		}
		return status;
	}

	@Override
	protected void onPostExecute(final Object result) {
		int status=(Integer)result;
		progressDialog.dismiss();
		if (status==0) {
			progressDialog.cancel();
			activity.webView.loadUrl(url);
		}
		if (status==1) {
			AppUtils.showToastWithDuration(activity, activity.getResources()
					.getString(R.string.fail), Toast.LENGTH_SHORT);
			activity.finish();
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(activity, null, activity
				.getResources().getString(R.string.now_download), true, false);
		super.onPreExecute();
	}
}
