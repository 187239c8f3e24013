/*
 * Fetches the user's messages. buildBody sends a getmessage request with the user id and fixed
 * channel, version, protocol and type values. parseResponse returns a list with one attribute map
 * per message element.
 */
package com.calvoto.net;

import android.util.Xml;

import com.calvoto.util.AppPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class MessageListRequest extends BaseRequest {
	public MessageListRequest(RequestCallback listener) {
		super(listener);
	}

	@Override
	public final RequestSpec buildRequest() {
		return new RequestSpec("http://c1.bookstore.example/clientapi/getmessage.php", buildBody());
	}

	/**
	 * err_code values "0000" and "0100" are both accepted; any other value, including a missing
	 * one, throws ErrCodeException. With no responsemessages element the returned list is null,
	 * and message tags must follow that element since the list is created there.
	 */
	@Override
	protected final Object parseResponse(InputStream inputStream)
			throws ErrCodeException, IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, "UTF-8");
		int eventType = parser.getEventType();
		List list = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG: {
				String tagName = parser.getName();
				if ("responsemessages".equals(tagName)) {
					list = new ArrayList();
					String respCode = parser.getAttributeValue(null, "err_code");
					if (!"0000".equals(respCode) && !"0100".equals(respCode))
						throw new ErrCodeException("Err_code=" + respCode);
				} else if ("message".equalsIgnoreCase(tagName)) {
					list.add(parseAttributes(parser));
				}
				break;
			}
			case XmlPullParser.END_TAG: {
				String tagName = parser.getName();
				if ("responsemessages".equalsIgnoreCase(tagName))
					break;
				break;
			}
			}
			eventType = parser.next();
		}
		inputStream.close();
		return list;
	}

	@Override
	public final String buildBody() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
				.append("<getmessage> ")
				.append("<request userid=\"")
				.append(AppPreferences.userId == null ? "0"
						: AppPreferences.userId)
				.append("\" channel=\"")
				.append("10000016")
				.append("\" version=\"")
				.append("1.0.2")
				.append("\"  protocol=\"")
				.append("1.0.1")
				.append("\"  type=\"")
				.append("android").append("\" />  </getmessage>");

		return stringBuffer.toString();
	}
}
