/*
 * Asks for a book's content by book id and chapter count, and returns only the download URL as the
 * result. buildBody concatenates a getcontent request with fixed version, protocol and type
 * values. parseResponse stops at the first content element it finds.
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

public class ContentRequest extends BaseRequest {
	private String bookId;
	/**
	 * chapters stays 0 when the two-argument constructor is used, and is then sent as
	 * chapters="0".
	 */
	private int chapters = 0;

	public ContentRequest(RequestCallback listener, String bookId) {
		super(listener);
		this.bookId = bookId;
	}

	public ContentRequest(RequestCallback listener, String bookId, int chapters) {
		super(listener);
		this.bookId = bookId;
		this.chapters = chapters;
	}

	@Override
	public final RequestSpec buildRequest() {
		return new RequestSpec("http://d.bookstore.example/clientapi/getcontent.php", buildBody());
	}

	/**
	 * Returns the dlurl attribute of the first content tag when its err_code is "0000", or null if
	 * dlurl is absent. Any other code, a missing err_code, or a document with no content tag
	 * throws ErrCodeException, which postRequest turns into its generic error result.
	 */
	@Override
	protected final Object parseResponse(InputStream inputStream)
			throws ErrCodeException, IOException, XmlPullParserException {
		List list = null;

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, "UTF-8");

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG: {
				String tagName = parser.getName();
				if ("content".equals(tagName)) {
					list = new ArrayList();
					String respCode = parser.getAttributeValue(null,
							"err_code");
					if (!"0000".equals(respCode)) {
						throw new ErrCodeException("UNKNOWN ERROR");
					}
					return parser.getAttributeValue(null, "dlurl");
				}
			}
			}
			eventType = parser.next();
		}

		throw new ErrCodeException("UNKNOWN ERROR");
	}

	@Override
	public final String buildBody() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(
				new StringBuilder()
						.append("<getcontent><request userid=\"")
						.append(AppPreferences.userId == null ? "0"
								: AppPreferences.userId).append("\" ")
						.append("version=\"")
						.append("1.0.2")
						.append("\" ")
						.append("protocol=\"")
						.append("1.0.1").append("\" ")
						.append("type=\"").append("android").append("\" ")
						.append("bookid=\"").append(this.bookId).append("\" ")
						.append("chapters=\"").append(this.chapters)
						.append("\" />  </getcontent>").toString());

		return buffer.toString();
	}
}
