/*
 * Builds and decodes the keyword search request: buildRequest pairs a fixed endpoint with the XML
 * body from buildBody, and parseResponse turns the reply into a map of book rows, counts and
 * filter choices. The body takes the keyword and any set filter ids from the SearchFilter. It
 * takes the page number from a click counter in BookRepository.instance keyed by the filter's
 * string, and the shared lastLoadTime as filtertime. Parsing opens a list at each container's
 * start tag, fills it from the child elements, and stores it when the container closes.
 */
package com.calvoto.net;

import android.util.Xml;

import com.calvoto.model.BookRepository;
import com.calvoto.model.SearchFilter;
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
 * 关键字搜索书籍请求
 */
public final class BookByKeywordRequest extends BaseRequest {
    /**
     * Source of the keyword, the optional filter ids and the click-count key; buildBody reads it
     * before any null test.
     */
    private SearchFilter filter;

    public BookByKeywordRequest(RequestCallback callback, SearchFilter filter) {
        super(callback);
        this.filter = filter;
    }

    @Override
    public final RequestSpec buildRequest() {
        return new RequestSpec(
                "http://c4.reader-api.example/clientapi/getbookbykeyword.php",
                buildBody());
    }

    @Override
    protected final Object parseResponse(InputStream is) throws IOException,
            XmlPullParserException {
        // Keys match the category reply, plus "booklist_totalbookcount" taken from the recordcount
        // attribute; "filterinfo" here holds only the tags, wordcounts and progress lists.
        Map<String, Object> all_data = new HashMap<String, Object>();
        XmlPullParser parser = Xml.newPullParser();
        // 给文件解析器输入解析内容
        parser.setInput(is, "UTF-8");
        // 第一次读取
        int event_type = parser.getEventType();
        List<Map<String, String>> tag_list = null;
        List<Map<String, String>> wordcount_list = null;
        List<Map<String, String>> progress_list = null;
        List<Map<String, String>> book_list = null;
        String node_name = "";
        while (event_type != XmlPullParser.END_DOCUMENT) {
            switch (event_type) {
            case XmlPullParser.START_DOCUMENT:
                break;
            case XmlPullParser.START_TAG:
                node_name = parser.getName();
                if ("booklist".equals(node_name)) {
                    book_list = new ArrayList<Map<String, String>>();
                    // getAttributeValue gives null for a missing attribute, so either count entry
                    // may be null.
                    String pagecount = parser.getAttributeValue("", "pagecount");
                    String totalbook = parser.getAttributeValue("",
                            "recordcount");
                    all_data.put("booklist_pagecount", pagecount);
                    all_data.put("booklist_totalbookcount", totalbook);
                } else if ("tags".equals(parser.getName())) {
                    tag_list = new ArrayList<Map<String, String>>();
                } else if ("wordcounts".equals(parser.getName())) {
                    wordcount_list = new ArrayList<Map<String, String>>();
                } else if ("progress".equals(parser.getName())) {
                    progress_list = new ArrayList<Map<String, String>>();
                } else if ("tag".equals(parser.getName())) {

                    // A tag element before its tags container has no list to join, so the
                    // container must come first.
                    tag_list.add(parseAttributes(parser));
                } else if ("wordcount".equals(parser.getName())) {
                    wordcount_list.add(parseAttributes(parser));
                } else if ("option".equals(parser.getName())) {
                    progress_list.add(parseAttributes(parser));
                } else if ("book".equals(parser.getName())) {
                    // Book rows are collected only after a booklist start tag has created the
                    // list.
                    book_list.add(parseAttributes(parser));
                }
                break;
            case XmlPullParser.TEXT:
                break;
            case XmlPullParser.END_TAG:
                String name = parser.getName();
                // Publishing on the end tag means a second booklist replaces the first in the
                // result.
                if ("booklist".equalsIgnoreCase(name)) {
                    all_data.put("booklist", book_list);
                }
                if ("filterinfo".equalsIgnoreCase(name)) {
                    // "has_filterinfo" is present only when a filterinfo element closes; otherwise
                    // the key is absent.
                    all_data.put("has_filterinfo", true);
                    HashMap<String, Object> filterinfo = new HashMap<String, Object>();
                    filterinfo.put("tags", tag_list);
                    filterinfo.put("wordcounts", wordcount_list);
                    filterinfo.put("progress", progress_list);
                    all_data.put("filterinfo", filterinfo);
                }
                break;
            }
            event_type = parser.next();
        }
        return all_data;
    }

    @Override
    public final String buildBody() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            // 设置输出
            serializer.setOutput(writer);
            // 开始一个xml文档头,第一个参数为文档编码,第二个参数表示该文档是不是独立的.
            serializer.startDocument("UTF-8", true);
            // 开始编写根节点<getbookbykeyword>
            serializer.startTag("", "getbookbykeyword");
            serializer.startTag("", "request");
            serializer.attribute(
                    "",
                    "userid",
                    AppPreferences.userId == null ? "0"
                            : AppPreferences.userId);
            // The keyword and the toString call below need a non-null filter; the later null test
            // guards only the optional parts.
            serializer.attribute("", "keyword", filter.keyword);
            // The counter key is the filter's string alone, so a stored count of n requests page n
            // + 1.
            int next_page = BookRepository.instance.getClickCount(filter
                    .toString()) + 1;
            serializer.attribute("", "page", String.valueOf(next_page));
            serializer.attribute("", "pagelist", "20");
            // Each optional part is sent only when it is set and its id is nonzero; for example, a
            // filter with just a tag of id 7 adds only tagid="7".
            if (filter != null && !filter.isEmpty()) {
                if (filter.category != null && filter.category.id != 0) {
                    serializer.attribute("", "categoryid",
                            String.valueOf(filter.category.id));
                }
                if (filter.tag != null && filter.tag.id != 0) {
                    serializer.attribute("", "tagid",
                            String.valueOf(filter.tag.id));
                }
                if (filter.wordCount != null && filter.wordCount.id != 0) {
                    serializer.attribute("", "wordcount",
                            String.valueOf(filter.wordCount.id));
                }
                if (filter.progress != null && filter.progress.id != 0) {
                    serializer.attribute("", "progress",
                            String.valueOf(filter.progress.id));
                }
            }
            // Uses the repository-wide lastLoadTime, whereas the category request uses a time kept
            // per category.
            serializer.attribute("", "filtertime",
                    String.valueOf(BookRepository.instance.lastLoadTime));
            serializer.endTag("", "request");
            serializer.endTag("", "getbookbykeyword");
            // 写完了,结束文档
            serializer.endDocument();
        } catch (Exception e) {
            AppUtils.logObject(e.getMessage());
        }
        AppUtils.logObject(writer.toString());
        return writer.toString();
    }
}
