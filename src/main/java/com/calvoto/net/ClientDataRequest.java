/*
 * Builds a clientdata report from client state held in AppPreferences. Only buildRequest and
 * buildBody are overridden, so the TaskResult data is the base parseResponse's null. buildBody
 * reloads each field from AppPreferences on every call. It then serializes a clientdata element
 * with a reqid attribute and optional favorite, share, msg_view, download and setting children.
 */
package com.calvoto.net;

import android.content.Context;
import android.util.Xml;

import com.calvoto.util.AppPreferences;
import com.calvoto.util.AppUtils;

import java.io.StringWriter;
import java.util.Random;

import org.xmlpull.v1.XmlSerializer;

public final class ClientDataRequest extends BaseRequest {
	private String continueReading;
	private Context context;
	private String downloadCover;
	private String downloadIds;
	private String errorCode = "0000";
	private String favoriteBookIds;
	private String messageIds;
	private String readingStyle;
	private int requestId;
	private String shareBookIds;
	private String timestamp;

	public ClientDataRequest(RequestCallback listener, Context context) {
		super(listener);
		this.context = context;
	}

	@Override
	public final RequestSpec buildRequest() {
		return new RequestSpec("http://c1.reader-api.example/clientapi/clientdata.php", buildBody());
	}

	/**
	 * Fields are refreshed before serializing, so every buildRequest call, and postRequest makes
	 * several, rebuilds them from current preferences.
	 */
	@Override
	public final String buildBody() {
		this.timestamp = String.valueOf(System.currentTimeMillis());
		Random random = new Random();
		int first = random.nextInt(100);
		int second = random.nextInt(100);

		this.favoriteBookIds = new StringBuffer()
				.append(String.valueOf(first)).append(",")
				.append(String.valueOf(second)).toString();
		this.shareBookIds = AppPreferences.getInstance().getShareId(context);
		this.requestId = AppPreferences.getInstance().getRequestId(context);
		this.messageIds = AppPreferences.getInstance().getPreference(context,
				"msgId");
		this.downloadIds = AppPreferences.getInstance().getPreference(context,
				"downloadId");
		this.readingStyle = AppPreferences.getInstance().getPreference(context,
				"readingStyle");
		this.downloadCover = AppPreferences.getInstance().getPreference(
				context, "downLoadCover");
		this.continueReading = AppPreferences.getInstance().getPreference(
				context, "continueReading");
		StringWriter writer = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "clientdata");

			serializer.attribute("", "reqid", String.valueOf(requestId));

			// Each child element is written only when its value is non-null, so a missing
			// preference simply drops that element.
			if (this.favoriteBookIds != null) {
				serializer.startTag("", "favorite");
				serializer.attribute("", "bookids", this.favoriteBookIds);
				serializer.endTag("", "favorite");
			}

			if (this.shareBookIds != null) {
				serializer.startTag("", "share");
				serializer.attribute("", "bookids", this.shareBookIds);
				serializer.endTag("", "share");
			}

			if (this.messageIds != null) {
				serializer.startTag("", "msg_view");
				serializer.attribute("", "msg_ids", this.messageIds);
				serializer.endTag("", "msg_view");
			}

			if (this.downloadIds != null) {
				serializer.startTag("", "download");
				serializer.attribute("", "ids", this.downloadIds);
				serializer.endTag("", "download");
			}

			// The setting element needs all three preferences; if any one is null, none of the
			// three is sent.
			if ((this.readingStyle != null) && (this.downloadCover != null)
					&& (this.continueReading != null)) {
				serializer.startTag("", "setting");
				serializer.attribute("", "reading_style", this.readingStyle);
				serializer.attribute("", "download_bookcover",
						this.downloadCover);
				serializer.attribute("", "continue_reading",
						this.continueReading);
				serializer.endTag("", "setting");
			}

			serializer.endTag("", "clientdata");
			serializer.endDocument();
			AppUtils.logObject(writer.toString());
		} catch (Exception e) {
		}
		// Serializer errors are swallowed, so the returned text may stop partway through the
		// document.
		return writer.toString();
	}
}
