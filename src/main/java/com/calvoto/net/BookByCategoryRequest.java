/*
 * Builds and decodes the category page request: buildRequest pairs a fixed endpoint with the XML
 * body from buildBody, and parseResponse turns the XML reply into a map of book rows and filter
 * choices. The body reads shared state at build time: the user id from AppPreferences, and from
 * BookRepository.instance a click count that sets the page number plus a time value kept per
 * category. The parser walks the pull events once. It opens a list when a container element
 * starts, fills it from the container's child elements, and publishes it into the result when the
 * closing tag arrives.
 */
package com.calvoto.net;

import android.util.Xml;

import com.calvoto.model.BookRepository;
import com.calvoto.model.SearchFilter;
import com.calvoto.util.AppPreferences;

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
 * 书籍分类页面请求
 */
public final class BookByCategoryRequest extends BaseRequest {

    /**
     * Sent as categoryid, and also the first part of the click-count key that picks the page.
     */
    private int categoryId;
    /**
     * buildBody calls toString on this without a null test, so it must be non-null there; when it
     * is non-empty the four filter attributes are added.
     */
    private SearchFilter filter;

    public BookByCategoryRequest(RequestCallback callback, int categoryId,
            SearchFilter filter) {
        super(callback);
        this.categoryId = categoryId;
        this.filter = filter;
    }

    @Override
    public final RequestSpec buildRequest() {
        // buildBody runs on every call, so the page number and filter time reflect repository
        // state when the request is built, not when this object was constructed.
        return new RequestSpec(
                "http://c3.reader-api.example/clientapi/getbookbycategory.php",
                buildBody());
    }

    @Override
    protected final Object parseResponse(InputStream is) throws IOException,
            XmlPullParserException {
        // Result keys are "booklist_pagecount" (a String, null if the attribute is absent) and
        // "booklist" (a list of maps). Once a filterinfo element closes, "has_filterinfo" is set
        // to true and "filterinfo" holds the four filter lists.
        Map<String, Object> all_data = new HashMap<String, Object>();
        XmlPullParser parser = Xml.newPullParser();
        // 给文件解析器输入解析内容
        parser.setInput(is, "UTF-8");
        // 第一次读取
        int event_type = parser.getEventType();
        // Each list stays null until its container's start tag is seen, so item elements are
        // collected only after their container has opened; a list whose container never appears is
        // stored as null.
        List<Map<String, String>> tag_list = null;
        List<Map<String, String>> wordcount_list = null;
        List<Map<String, String>> progress_list = null;
        List<Map<String, String>> book_list = null;
        List<Map<String, String>> category_list = null;
        while (event_type != XmlPullParser.END_DOCUMENT) {
            switch (event_type) {
            case XmlPullParser.START_DOCUMENT:
                break;
            case XmlPullParser.START_TAG:
                // Start tags are matched case-sensitively here, while the end tags below use
                // equalsIgnoreCase.
                if ("booklist".equals(parser.getName())) {
                    // A second booklist element starts a fresh list, and its end tag replaces the
                    // earlier "booklist" entry.
                    book_list = new ArrayList<Map<String, String>>();
                    String pagecount = parser.getAttributeValue("", "pagecount");
                    all_data.put("booklist_pagecount", pagecount);
                } else if ("categorys".equals(parser.getName())) {
                    category_list = new ArrayList<Map<String, String>>();
                } else if ("tags".equals(parser.getName())) {
                    tag_list = new ArrayList<Map<String, String>>();
                } else if ("wordcounts".equals(parser.getName())) {
                    wordcount_list = new ArrayList<Map<String, String>>();
                } else if ("progress".equals(parser.getName())) {
                    progress_list = new ArrayList<Map<String, String>>();
                } else if ("book".equals(parser.getName())) {
                    book_list.add(parseAttributes(parser));
                } else if ("category".equals(parser.getName())) {
                    category_list.add(parseAttributes(parser));
                } else if ("tag".equals(parser.getName())) {
                    tag_list.add(parseAttributes(parser));
                } else if ("wordcount".equals(parser.getName())) {
                    wordcount_list.add(parseAttributes(parser));
                } else if ("option".equals(parser.getName())) {
                    progress_list.add(parseAttributes(parser));
                }
                break;
            case XmlPullParser.TEXT:
                break;
            case XmlPullParser.END_TAG:
                String name = parser.getName();
                // The book list is published only on its closing tag, so a reply that stops before
                // </booklist> has no "booklist" key.
                if ("booklist".equalsIgnoreCase(name)) {
                    all_data.put("booklist", book_list);
                }
                if ("filterinfo".equalsIgnoreCase(name)) {
                    all_data.put("has_filterinfo", true);
                    HashMap<String, Object> filterinfo = new HashMap<String, Object>();
                    filterinfo.put("categorys", category_list);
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
        StringWriter writer = new StringWriter();
        XmlSerializer serializer = Xml.newSerializer();
        try {
            // 设置输出
            serializer.setOutput(writer);
            // 开始一个xml文档头,第一个参数为文档编码,第二个参数表示该文档是不是独立的.
            serializer.startDocument("UTF-8", true);
            // 开始编写根节点<getbookbycategory>
            serializer.startTag("", "getbookbycategory");
            // 编写一个节点<request>
            serializer.startTag("", "request");

            // 在<request>写入属性值
            serializer.attribute("", "userid",
                    AppPreferences.userId == null ? "0"
                            : AppPreferences.userId);
            serializer.attribute("", "categoryid",
                    String.valueOf(categoryId));
            // The counter key is the category id followed by the filter's string; for example, id
            // 12 and filter text "X" give "12X". If the repository holds 2 for that key, page 3 is
            // requested.
            int next_page = BookRepository.instance.getClickCount(categoryId + filter.toString()) + 1;
            serializer.attribute("", "page", String.valueOf(next_page));
            // Page size is fixed at 20 entries per request.
            serializer.attribute("", "pagelist", "20");
            // All four parts are read with no null check and sent even when 0; the category id goes
            // as subcategoryid here.
            if (filter != null && !filter.isEmpty()) {
                serializer.attribute("", "subcategoryid",
                        String.valueOf(filter.category.id));
                serializer.attribute("", "tagid",
                        String.valueOf(filter.tag.id));
                serializer.attribute("", "wordcount",
                        String.valueOf(filter.wordCount.id));
                serializer.attribute("", "progress",
                        String.valueOf(filter.progress.id));
            }
            // filtertime is sent whether or not a filter is set.
            serializer.attribute("", "filtertime",
                    String.valueOf(BookRepository.instance.getCategoryTime(categoryId)));

            // 节点结束
            serializer.endTag("", "request");
            serializer.endTag("", "getbookbycategory");
            // 写完了,结束文档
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
