/*
 * Requests online content for a book, sending a case value chosen by the caller, a chapters value
 * and a count. parseResponse returns a map with the download URL, the chapter count and a list of
 * chapter attribute maps.
 */
package com.calvoto.net;

import android.util.Xml;

import com.calvoto.util.AppPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OnlineContentRequest extends BaseRequest {
	private String bookId;
	private int chapters = 0;
	private int count = 0;
	/**
	 * Sent as the case attribute; the only constructor always replaces this default.
	 */
	private String contentType = "content";

	public OnlineContentRequest(RequestCallback listener, String bookId, String type, int chapters, int count) {
		super(listener);

		this.bookId = bookId;
		this.chapters = chapters;
		this.count = count;
		this.contentType = type;
	}
	@Override
	public final RequestSpec buildRequest() {
		return new RequestSpec("http://dl.readerhost.example/clientapi/getcontentonline.php", buildBody());
	}

	/**
	 * The content start tag must carry err_code "0000" or ErrCodeException is thrown, and its
	 * dlurl and chapter_count are stored as strings. chapters tags add to the list created at
	 * content, so they must lie inside it. The list is stored under "chapterslist" at the content
	 * end tag.
	 */
	@Override
	protected final Object parseResponse(InputStream inputStream)
			throws ErrCodeException, IOException, XmlPullParserException {
		Map resultMap = new HashMap();

		List chapterList = null;

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, "UTF-8");

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG: {
				String tagName = parser.getName();
				if ("content".equals(tagName)) {
					chapterList = new ArrayList();
					String respCode = parser.getAttributeValue(null,
							"err_code");
					if (!"0000".equals(respCode)) {
						throw new ErrCodeException("UNKNOWN ERROR");
					} else {
						resultMap.put("dlurl", parser.getAttributeValue(null, "dlurl"));
						resultMap.put("chaptercount", parser.getAttributeValue(null, "chapter_count"));
					}
				}
				// This check is separate from the content check above, but a tag name can match
				// only one of them.
				if ("chapters".equalsIgnoreCase(parser.getName())) {
					chapterList.add(parseAttributes(parser));
				}
				break;
			}
			case XmlPullParser.END_TAG: {
				if ("content".equalsIgnoreCase(parser.getName()))
					resultMap.put("chapterslist", chapterList);
				break;
			}
			}
			eventType = parser.next();
		}

		return resultMap;
	}

	/**
	 * Values are appended without escaping, e.g. bookId "b1", chapters 5 and count 10 end the
	 * request with bookid="b1" chapters="5" count="10" />.
	 */
	@Override
	public final String buildBody() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
				.append(new StringBuilder()
						.append("<getcontent><request userid=\"")
						.append(AppPreferences.userId == null ? "0"
								: AppPreferences.userId).append("\" ")
						.append("channelid=\"")
						.append("10000016")
						.append("\" ")
						.append("version=\"").append("1.0.2")
						.append("\" ")
						.append("protocol=\"")
						.append("1.0.1").append("\" ")
						.append("type=\"").append("android").append("\" ")
						.append("case=\"")
						.append(this.contentType)
						.append("\" ")
						.append("bookid=\"")
						.append(this.bookId)
						.append("\" ")
						.append("chapters=\"")
						.append(this.chapters)
						.append("\" ")
						.append("count=\"").append(this.count)
						.append("\" />  </getcontent>")
						.toString());

		return buffer.toString();
	}
}
