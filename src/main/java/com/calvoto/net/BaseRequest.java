/*
 * Runs each XML-over-HTTP request as an AsyncTask. doInBackground takes the URL from buildRequest,
 * and postRequest POSTs that spec's body as text/xml. postRequest reads the whole response into a
 * string, hands a byte copy of it to parseResponse, and wraps the outcome in a TaskResult.
 * Subclasses override buildRequest and parseResponse, and usually buildBody. The defaults here
 * return null, so buildRequest must be overridden because doInBackground reads its url field.
 * onPostExecute then reports the result to the callback on the UI thread.
 */
package com.calvoto.net;

import android.os.AsyncTask;

import com.calvoto.util.AppUtils;
import com.calvoto.util.HttpClientHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BaseRequest extends AsyncTask {
	private RequestCallback listener;

	public BaseRequest(RequestCallback listener) {
		this.listener = listener;
	}

	/**
	 * A non-200 status becomes an error TaskResult carrying the code, e.g. 404 gives "HTTP status
	 * code: 404 != 200". Any exception, including one thrown by parseResponse, is printed and
	 * becomes the generic error result at the end. buildRequest is called again here for the body,
	 * so each call builds a fresh spec.
	 */
	private TaskResult postRequest(String requestUrl) {
		AppUtils.logInfo("BOOK_MALL_REQUEST_TASK", buildRequest().body);
		HttpPost post = new HttpPost(requestUrl);
		post.addHeader("Content-Type", "text/xml");
		try {
			post.setEntity(new StringEntity(buildRequest().body, "utf8"));
			HttpResponse resp = HttpClientHelper.execute(post);

			int resultCode = resp.getStatusLine().getStatusCode();
			if (resultCode != 200) {
				return new TaskResult(new StringBuilder()
						.append("HTTP status code: ").append(resultCode)
						.append(" != 200").toString());
			}
			HttpEntity entity = resp.getEntity();
			InputStream inputstream = entity.getContent();

			StringBuffer buffer = new StringBuffer();
			InputStreamReader input = new InputStreamReader(inputstream);

			BufferedReader reader = new BufferedReader(input);
			// readLine strips line terminators, so the buffered text is all the lines joined with
			// no newlines between them.
			for (String line = reader.readLine(); line != null; line = reader
					.readLine()) {
				AppUtils.logObject(line);
				buffer.append(line);
			}
			AppUtils.logInfo("BOOK_MALL_REQUEST_TASK", buffer.toString());
			// The buffered text is turned back into bytes with the default charset, giving
			// parseResponse an in-memory stream that no longer depends on the network connection.
			InputStream is = new ByteArrayInputStream(buffer.toString()
					.getBytes());
			return new TaskResult(parseResponse(is));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new TaskResult("unknow error");
	}

	/**
	 * Copies every attribute of the parser's current tag into a name-to-value map, so a later
	 * duplicate name overwrites an earlier one. On a tag with no attributes, or when the parser is
	 * not on a start tag, the count is not positive and the map stays empty.
	 */
	public static Map parseAttributes(XmlPullParser parser) {
		Map attrMap = new HashMap();
		int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			String key = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			attrMap.put(key, value);
		}
		return attrMap;
	}

	/**
	 * Subclasses return the endpoint URL and the request body here; this default returns null.
	 */
	public RequestSpec buildRequest() {
		return null;
	}

	/**
	 * Subclasses parse the XML response here and may throw ErrCodeException for server error
	 * codes; postRequest turns that into its generic error result.
	 */
	protected Object parseResponse(InputStream inputStream)
			throws ErrCodeException, IOException, XmlPullParserException {
		return null;
	}

	public String buildBody() {
		return getClass().getSimpleName();
	}

	/**
	 * Runs on the background thread, and the Object it returns is always a TaskResult, which
	 * onPostExecute casts back.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		return postRequest(buildRequest().url);
	}

	/**
	 * Cancellation is reported to the listener through onError, but only if a listener was given.
	 */
	@Override
	protected void onCancelled() {
		AppUtils.logInfo("BOOK_MALL_REQUEST_TASK", new StringBuilder()
				.append("Canceled::").append(toString()).toString());

		super.onCancelled();

		if (this.listener != null)
			this.listener.onError();
	}

	/**
	 * Runs on the UI thread after doInBackground. A success result is passed whole to onResult, so
	 * callers read the parsed value from its data field.
	 */
	@Override
	protected void onPostExecute(Object result) {
		TaskResult res = (TaskResult) result;
		if (this.listener != null)
			if (res.isError) {
				new ErrCodeException(res.message);
				this.listener.onStart();
			} else {
				AppUtils.logInfo("BOOK_MALL_REQUEST_TASK", new StringBuilder()
						.append("SUCCESSFUL").append(
								buildRequest().url).toString());
				this.listener.onResult(res);
			}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
}
