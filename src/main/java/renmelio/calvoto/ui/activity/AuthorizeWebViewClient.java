/*
 * Catches the OAuth callback address in the authorize WebView and passes it to AuthorizeActivity
 * without loading it; every other address loads normally.
 */
package renmelio.calvoto.ui.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the authorize pages inside the WebView and hands the callback address to the activity.
 */
final class AuthorizeWebViewClient extends WebViewClient {
	private AuthorizeActivity activity;

	AuthorizeWebViewClient(AuthorizeActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Both hooks can see the same callback; the activity's verifying flag makes only the first
		// one start the token exchange.
		if (url != null && url.startsWith(AuthorizeActivity.callbackUrl)) {
			activity.onAuthorizeCallback(url);
			return true;
		}
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (url != null && url.startsWith(AuthorizeActivity.callbackUrl)) {
			// Stops the WebView from going on to load the callback address itself.
			view.stopLoading();
			activity.onAuthorizeCallback(url);
			return;
		}
		super.onPageStarted(view, url, favicon);
	}
}
