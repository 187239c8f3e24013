/*
 * Fetches a page of the chosen-book listing along with its related sections. buildBody writes a
 * getgoodbook request by string concatenation. parseResponse walks the XML once, building separate
 * lists for recommend, categorylist, toplist, keywordlist and chosenbook. Book elements appear in
 * both recommend and chosenbook, so two flags track which section a book tag sits in. Each list is
 * stored under its section name when that section's end tag is reached.
 */
package com.calvoto.net;

import android.util.Xml;

import com.calvoto.util.AppPreferences;
import com.calvoto.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ChosenBookRequest extends BaseRequest {
	private int page = 1;

	public ChosenBookRequest(RequestCallback listener, int page) {
		super(listener);
		this.page = page;
	}

	@Override
	public final RequestSpec buildRequest() {
		return new RequestSpec("http://c2.bookstore.example/clientapi/getchosenbook.php", buildBody());
	}

	@Override
	protected final Object parseResponse(InputStream inputStream)
			throws IOException, XmlPullParserException {
		// Tag names are matched case-insensitively, and each list entry is an attribute map from
		// parseAttributes.
		Map resultMap = new HashMap();

		boolean isRecommend = false;
		boolean isChosenBook = false;

		List recommendList = null;
		List chosenBookList = null;
		List categoryList = null;

		List topList = null;
		List keywordList = null;

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, "UTF-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG: {
				String tag = parser.getName();
				if ("recommend".equalsIgnoreCase(tag)) {
					recommendList = new ArrayList();
					isRecommend = true;
				} else if ("categorylist".equalsIgnoreCase(tag)) {
					categoryList = new ArrayList();
				} else if ("toplist".equalsIgnoreCase(tag)) {
					topList = new ArrayList();
				} else if ("keywordlist".equalsIgnoreCase(tag)) {
					keywordList = new ArrayList();
				} else if ("chosenbook".equalsIgnoreCase(tag)) {
					String pageCount = parser.getAttributeValue(null,
							"pagecount");
					// When pagecount is "0", no list is created and booklist_pagecount is not
					// stored, so the "chosenbook" key ends up mapped to null. Otherwise the count
					// is stored as the raw attribute string.
					if (!"0".equals(pageCount)) {
						resultMap.put("booklist_pagecount",
								parser.getAttributeValue("",
										"pagecount"));
						chosenBookList = new ArrayList();
					}
					isChosenBook = true;
				} else if ("category".equalsIgnoreCase(tag)) {
					categoryList.add(parseAttributes(parser));
				} else if ("top".equalsIgnoreCase(tag)) {
					topList.add(parseAttributes(parser));
				} else if ("keyword".equalsIgnoreCase(tag)) {
					keywordList.add(parseAttributes(parser));
				} else if ("book".equalsIgnoreCase(tag)) {
					// recommend takes precedence if both flags are set, and a book outside both
					// sections is ignored.
					if (isRecommend)
						recommendList.add(parseAttributes(parser));
					else if (isChosenBook)
						chosenBookList.add(parseAttributes(parser));
				}
				break;
			}
			case XmlPullParser.END_TAG: {
				String tag = parser.getName();
				if ("recommend".equalsIgnoreCase(tag)) {
					resultMap.put("recommend", recommendList);
					isRecommend = false;
				} else if ("categorylist".equalsIgnoreCase(tag)) {
					resultMap.put("categorylist", categoryList);
					AppUtils.logObject(categoryList.toString());
				}
				// These checks are separate ifs rather than else-if, but a tag can match only one
				// name, so the effect is the same.
				if ("toplist".equalsIgnoreCase(tag)) {
					resultMap.put("toplist", topList);
					AppUtils.logObject(topList.toString());
				}
				if ("keywordlist".equalsIgnoreCase(tag)) {
					resultMap.put("keywordlist", keywordList);
					AppUtils.logObject(keywordList.toString());
				}
				if ("chosenbook".equalsIgnoreCase(tag)) {
					resultMap.put("chosenbook", chosenBookList);
					isChosenBook = false;
				}
				break;
			}
			}
			eventType = parser.next();
		}
		// The stream is closed here after parsing; postRequest passes an in-memory stream.
		inputStream.close();
		return resultMap;
	}

	/**
	 * userid falls back to "0", and values are appended without escaping, e.g. page 3 with no user
	 * gives <request userid="0" page="3" pagelist="20" />.
	 */
	@Override
	public final String buildBody() {
		StringBuilder builder = new StringBuilder();
		builder
				.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
				.append("<getgoodbook><request userid=\"")
				.append(
						AppPreferences.userId == null ? "0"
								: AppPreferences.userId).append("\" page=\"")
				.append(this.page).append("\" pagelist=\"")
				.append("20").append("\" />")
				.append("</getgoodbook>");

		return builder.toString();
	}
}
