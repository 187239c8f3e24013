/*
 * Requests one page of a book album. buildBody serializes a getbookalbum request with the user id
 * ("0" when none is set), the album id, a page number and a page size of 20. parseResponse
 * collects the attributes of each book element found inside booklist into a result map.
 */
package com.calvoto.net;

import android.util.Xml;

import com.calvoto.model.BookRepository;
import com.calvoto.util.AppPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public final class BookAlbumRequest extends BaseRequest {
	private String albumId;

	public BookAlbumRequest(RequestCallback listener, String albumId) {
		super(listener);
		this.albumId = albumId;
	}

	@Override
	public final RequestSpec buildRequest() {
		return new RequestSpec("http://c2.bookstore.example/clientapi/getbookalbum.php", buildBody());
	}

	/**
	 * The result map holds "booklist_pagecount" as the raw attribute string, or null if absent,
	 * and "booklist", a list with one attribute map per book. Book tags must sit inside booklist,
	 * since the list is only created at the booklist start tag. The "booklist" key is only set
	 * when that tag's end is reached.
	 */
	@Override
	protected final Object parseResponse(InputStream inputStream)
			throws IOException, XmlPullParserException {
		Map resultMap = new HashMap();

		List bookList = null;

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, "UTF-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG: {
				if ("booklist".equals(parser.getName())) {
					bookList = new ArrayList();
					String pageCount = parser.getAttributeValue(
							"", "pagecount");
					resultMap.put("booklist_pagecount", pageCount);
				} else if ("book".equals(parser.getName())) {
					bookList.add(parseAttributes(parser));
				}
				break;
			}
			case XmlPullParser.END_TAG: {
				if ("booklist".equalsIgnoreCase(parser.getName()))
					resultMap.put("booklist", bookList);
				break;
			}

			}
			eventType = parser.next();
		}

		return resultMap;
	}

	@Override
	public final String buildBody() {
		Writer writer = new StringWriter();

		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "getbookalbum");
			serializer.startTag("", "request");
			serializer.attribute("", "userid",
					AppPreferences.userId == null ? "0"
							: AppPreferences.userId);
			serializer.attribute("", "albumid", this.albumId);
			// The page requested is one more than BookRepository's click count for this album,
			// e.g. a count of 2 asks for page 3.
			int pageNum = BookRepository.instance
					.getClickCount(this.albumId) + 1;

			serializer.attribute("", "page", String.valueOf(pageNum));
			serializer.attribute("", "pagelist", "20");
			serializer.endTag("", "request");
			serializer.endTag("", "getbookalbum");
			serializer.endDocument();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return writer.toString();
	}
}
