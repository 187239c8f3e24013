/*
 * Asks the server for updates to the user's books. buildBody writes a login document holding the
 * user id and client details, followed by one book element for each book in the list that is not
 * local. parseResponse checks err_code on the loginresponse element, collects newversion and book
 * entries into two lists, and stores both when loginresponse closes.
 */
package com.calvoto.net;

import android.util.Log;
import android.util.Xml;

import com.calvoto.model.Book;
import com.calvoto.util.AppPreferences;
import com.calvoto.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 新书籍更新
 */

public final class UpdateInfoRequest extends BaseRequest {

	/**
	 * Raw list whose elements are cast to Book while the body is built.
	 */
	private ArrayList books;

	public UpdateInfoRequest(RequestCallback callback, ArrayList books) {
		super(callback);
		this.books = books;
	}

	@Override
	public final RequestSpec buildRequest() {
		return new RequestSpec(
				"http://c1.reader-api.example/clientapi/getupdateinfo.php",
				buildBody());
	}

	@Override
	public final String buildBody() {
		StringWriter writer = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		try {
			// 设置输出
			serializer.setOutput(writer);
			// 开始一个xml文档头,第一个参数为文档编码,第二个参数表示该文档是不是独立的.
			serializer.startDocument("UTF-8", true);
			// 开始编写根节点<login>
			serializer.startTag("", "login");
			// 编写一个节点<request>
			serializer.startTag("", "request");

			// 在<request>写入属性值
			serializer
					.attribute("", "userid",
							AppPreferences.userId == null ? "0"
									: AppPreferences.userId);
			serializer.attribute("", "version", "1.0.2");
			serializer.attribute("", "protocol", "1.0.1");
			serializer.attribute("", "type", "android");

			// 节点结束
			serializer.endTag("", "request");
			// An element that is not a Book throws ClassCastException, which the catch below logs,
			// so the returned body stops at that point.
			for (Object object : books) {
					Book book = (Book) object;
					// Local books are left out; for example, three books with one local give two
					// book elements.
					if(book.getSourceType() != Book.SOURCE_TYPE_LOCAL){
						serializer.startTag("", "book");
						serializer.attribute("", "id", book.getBookId());
						// The chapter count is turned into text by concatenating it with an empty
						// string.
						serializer.attribute("", "chapters",book.getChapters() + "");
						serializer.endTag("", "book");
					}
			}

			serializer.endTag("", "login");
			// 写完了,结束文档
			serializer.endDocument();

		} catch (Exception e) {
			AppUtils.logObject(e.getMessage());
		}
		AppUtils.logObject(writer.toString());
		Log.i("sent update info request: ", writer.toString());
		Log.i("updateinfo", "xml----->" + writer.toString());
		return writer.toString();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final Object parseResponse(InputStream is) throws ErrCodeException,
			IOException, XmlPullParserException {
		Map<String, Object> all_data = new HashMap<String, Object>();

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		int event_type = parser.getEventType();

		// Both lists are created only when loginresponse opens, so newversion and book elements
		// must appear inside it.
		List<Map<String, String>> newversion_list = null;
		List<Map<String, String>> book_list = null;
		while (event_type != XmlPullParser.END_DOCUMENT) {
			switch (event_type) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String name = parser.getName();
				if ("loginresponse".equals(name)) {
					book_list = new ArrayList<Map<String, String>>();
					newversion_list = new ArrayList<Map<String, String>>();
					String errcode = parser.getAttributeValue(null,"err_code");
					parser.getAttributeValue(null,"logintime");
					// The reply is rejected before any entries are read unless err_code is one of
					// the two accepted codes; a missing code gives "Err_code=null".
					if (!"0000".equals(errcode) && !"0100".equals(errcode)) {
						throw new ErrCodeException("Err_code=" + errcode);
					}
					break;
				} 
				 else if ("newversion".equalsIgnoreCase(name)) {
					// Each newversion element adds one map to the newversion list.
					newversion_list.add(parseAttributes(parser));
					break;
				} 
				 else if ("book".equalsIgnoreCase(name)) {
					book_list.add(parseAttributes(parser));
					break;
				}
				// 其余开始标签继续走下面的loginresponse检查
			case XmlPullParser.END_TAG:
				name = parser.getName();
					// On the closing loginresponse, the lists are stored under "newversion" and
					// "book"; with no such closing tag, the result map stays empty.
					if ("loginresponse".equalsIgnoreCase(name)) {
						all_data.put("newversion", newversion_list);
						Log.i("updateinfo", "newversion----->"+ newversion_list.size());
						all_data.put("book", book_list);
						Log.i("updateinfo", "newversion----->"+ book_list.size());
					}
					break;

			}
			event_type = parser.next();
		}
		// The stream is closed after END_DOCUMENT, and the map is returned even when it holds no
		// keys.
		is.close();
		return all_data;
	}

}
