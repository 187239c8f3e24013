/*
 * Builds and decodes the book detail request. buildBody writes a one-element XML body with the
 * user id and book id, and buildRequest sends it to a fixed endpoint. parseResponse sorts each
 * book element into either the main book list or the similar-book list, depending on which
 * container was most recently opened, and returns both under fixed keys.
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

/**
 * 书籍信息
 */
public class BookInfoRequest extends BaseRequest {

    /**
     * Written into the bookid attribute as given, with no escaping.
     */
    private String bookId;

    public BookInfoRequest(RequestCallback callback, String bookId) {
        super(callback);
        this.bookId = bookId;
    }

    @Override
    public final RequestSpec buildRequest() {
        return new RequestSpec(
                "http://c2.reader-api.example/clientapi/getbookinfo.php", buildBody());
    }

    @Override
    protected final Object parseResponse(InputStream is) throws IOException,
            XmlPullParserException {
        // Result keys are "booklist" and "similarbook", each a list of maps, and each is stored
        // only when its container element closes.
        Map<String, Object> all_data = new HashMap<String, Object>();
        XmlPullParser parser = Xml.newPullParser();
        // 给文件解析器输入解析内容
        parser.setInput(is, "UTF-8");
        // 第一次读取
        List<Map<String, String>> book_list = null;
        List<Map<String, String>> similar_book_list = null;
        int event_type = parser.getEventType();
        // 是当前解析处于booklist还是similarbook
        int inBookList = 0;
        while (event_type != XmlPullParser.END_DOCUMENT) {
            switch (event_type) {
            case XmlPullParser.START_DOCUMENT:
                break;
            case XmlPullParser.START_TAG:
                String name = parser.getName();
                // All element names here are matched case-insensitively.
                if ("similarbook".equalsIgnoreCase(name)) {
                    similar_book_list = new ArrayList<Map<String, String>>();
                    inBookList = 0;
                } else if ("booklist".equalsIgnoreCase(name)) {
                    book_list = new ArrayList<Map<String, String>>();
                    inBookList = 1;
                } else if ("book".equalsIgnoreCase(name)) {
                    Map<String, String> book = parseAttributes(parser);
                    // The flag picks the target list. For example, <booklist><book
                    // a/></booklist><similarbook><book b/><book c/></similarbook> yields booklist
                    // [a] and similarbook [b, c].
                    if (inBookList == 1) {
                        book_list.add(book);
                    } else {
                        similar_book_list.add(book);
                    }
                }

                break;
            case XmlPullParser.END_TAG:
                name = parser.getName();
                if ("booklist".equalsIgnoreCase(name)) {
                    all_data.put("booklist", book_list);
                    // Resetting the flag sends any later book elements outside a booklist to the
                    // similar list.
                    inBookList = 0;
                }
                if ("similarbook".equalsIgnoreCase(name)) {
                    all_data.put("similarbook", similar_book_list);
                }
                break;
            }
            event_type = parser.next();
        }
        // The stream is closed once the parser reaches the end of the document.
        is.close();
        return all_data;
    }

    @Override
    public final String buildBody() {
        StringBuilder sb = new StringBuilder();
        // The body is assembled by hand as a single self-closing request element, with userid "0"
        // when no user id is stored.
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append("<request userid=\"")
                .append(AppPreferences.userId == null ? "0"
                        : AppPreferences.userId).append("\" bookid=\"")
                .append(bookId).append("\" />");
        return sb.toString();
    }
}
