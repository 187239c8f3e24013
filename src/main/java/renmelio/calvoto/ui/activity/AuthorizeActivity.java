package renmelio.calvoto.ui.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.List;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import com.calvoto.util.HttpClientHelper;

/**
 * 新浪微博授权 (OAuth 1.0a)：取得请求令牌后在 WebView 中打开授权页，授权页回到 callbackUrl 时
 * 用其中的 oauth_verifier 换取访问令牌。
 */
public class AuthorizeActivity extends Activity {
	/** The application's key and secret at the microblog; this build's values. */
	static String appKey = "renmelio_share_app_key";
	static String appSecret = "renmelio_share_app_secret";

	/** The authorize page sends the browser here, with oauth_token and oauth_verifier. */
	static final String callbackUrl = "renmelio://AuthorizeActivity";

	private static final String requestTokenUrl = "http://api.t.sina.com.cn/oauth/request_token";
	private static final String accessTokenUrl = "http://api.t.sina.com.cn/oauth/access_token";
	private static final String authorizeUrl = "http://api.t.sina.com.cn/oauth/authorize";
	private static final String userShowUrl = "http://api.t.sina.com.cn/users/show.json";

	/**
	 * Replaced on every requestAuthUrl call. consumer holds the request token between the
	 * authorize page and the verifier exchange.
	 */
	static CommonsHttpOAuthConsumer consumer;
	static DefaultOAuthProvider provider;

	WebView webView;
	String userId;
	String userName;
	/**
	 * Both WebView callbacks can report the same callback address, so this flag lets only the
	 * first one through.
	 */
	private boolean verifying = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("新浪微博授权");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		Button backButton = new Button(this);
		backButton.setText("返回");
		backButton.setOnClickListener(new FinishClickListener(this));
		layout.addView(backButton, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		this.webView = new WebView(this);
		this.webView.setWebViewClient(new AuthorizeWebViewClient(this));
		layout.addView(this.webView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0, 1.0F));
		setContentView(layout);

		new AuthorizeLoadTask(this).execute();
	}

	/**
	 * Gets a request token and returns the address of the authorize page, or null on failure.
	 */
	final String requestAuthUrl(String key, String secret) {
		consumer = new CommonsHttpOAuthConsumer(key, secret);
		// HttpURLConnection follows the JVM proxy settings, as every other request of the app does.
		provider = new DefaultOAuthProvider(requestTokenUrl, accessTokenUrl, authorizeUrl);
		try {
			// retrieveRequestToken sends callbackUrl and returns the authorize address carrying
			// the request token. Any failure comes back as null.
			return provider.retrieveRequestToken(consumer, callbackUrl);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Called by the WebView's client when the authorize page returns to callbackUrl; the
	 * verifier is exchanged once.
	 */
	final void onAuthorizeCallback(String url) {
		if (!this.verifying) {
			// Never cleared here, so only the first callback per activity instance is exchanged.
			this.verifying = true;
			new OAuthVerifyTask(this).execute(Uri.parse(url));
		}
	}

	/**
	 * The signed-in user's screen name, or null.
	 */
	final String fetchUserName(String token, String secret) {
		try {
			// Signs with appKey and appSecret, not with the key and secret given to
			// requestAuthUrl.
			CommonsHttpOAuthConsumer userConsumer = new CommonsHttpOAuthConsumer(appKey, appSecret);
			userConsumer.setTokenWithSecret(token, secret);
			HttpGet get = new HttpGet(userShowUrl + "?user_id=" + Uri.encode(this.userId));
			userConsumer.sign(get);
			HttpResponse response = HttpClientHelper.execute(get);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			JSONObject user = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
			// A reply without screen_name gives null.
			return user.optString("screen_name", null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Posts the form signed with the user's token and secret. A request that cannot be sent comes
	 * back as a 503 response, never as null.
	 */
	static HttpResponse postForm(String token, String secret, String url,
			List<NameValuePair> params) {
		try {
			CommonsHttpOAuthConsumer postConsumer = new CommonsHttpOAuthConsumer(appKey, appSecret);
			postConsumer.setTokenWithSecret(token, secret);
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			postConsumer.sign(post);
			return HttpClientHelper.execute(post);
		} catch (Exception e) {
			e.printStackTrace();
			// The reason phrase is the exception text, and the response has no entity. Callers
			// check the status code, not null.
			return new BasicHttpResponse(HttpVersion.HTTP_1_1,
					HttpStatus.SC_SERVICE_UNAVAILABLE, e.toString());
		}
	}
}
