/*
 * Builds and decodes the topic listing request: buildRequest pairs a fixed endpoint with the XML
 * body from buildBody, and parseResponse maps the reply into book rows and filter choices. The
 * body sends the topic id and time cycle. It takes the page number from a BookRepository click
 * counter keyed by topic, cycle and filter text, and sends the shared lastLoadTime as filtertime.
 * Parsing keeps one list per container element, filled by its child elements and stored in the
 * result when the container's end tag is read.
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

public final class BookByTopicRequest extends BaseRequest {

    /**
     * Sent as topid and used as the first part of the click-count key.
     */
    private int topId;
    /**
     * Sent as the timecycle attribute exactly as given, and also part of the click-count key.
     */
    private String timeCycle;
    private SearchFilter filter;

    public BookByTopicRequest(RequestCallback callback, int topId,
            String timeCycle, SearchFilter filter) {
        super(callback);
        this.topId = topId;
        this.timeCycle = timeCycle;
        this.filter = filter;
    }

    @Override
    public final RequestSpec buildRequest() {
        return new RequestSpec(
                "http://c5.reader-api.example/clientapi/getbookbytopid.php",
                buildBody());
    }

    @Override
    protected final Object parseResponse(InputStream is) throws IOException,
            XmlPullParserException {
        // Keys are "booklist_pagecount", "booklist" and, after a filterinfo element closes,
        // "has_filterinfo" and "filterinfo" holding the tags, wordcounts and progress lists.
        Map<String, Object> all_data = new HashMap<String, Object>();
        XmlPullParser parser = Xml.newPullParser();
        // 给文件解析器输入解析内容
        parser.setInput(is, "UTF-8");
        // 第一次读取
        int event_type = parser.getEventType();
        // These stay null until their container opens; a filterinfo without one of the containers
        // stores null for that list.
        List<Map<String, String>> tag_list = null;
        List<Map<String, String>> wordcount_list = null;
        List<Map<String, String>> progress_list = null;
        List<Map<String, String>> book_list = null;
        while (event_type != XmlPullParser.END_DOCUMENT) {
            switch (event_type) {
            case XmlPullParser.START_DOCUMENT:
                break;
            case XmlPullParser.START_TAG:
                // Start tags are compared case-sensitively, end tags below case-insensitively.
                if ("booklist".equals(parser.getName())) {
                    book_list = new ArrayList<Map<String, String>>();
                    String pagecount = parser.getAttributeValue("", "pagecount");
                    all_data.put("booklist_pagecount", pagecount);
                } else if ("tags".equals(parser.getName())) {
                    tag_list = new ArrayList<Map<String, String>>();
                } else if ("wordcounts".equals(parser.getName())) {
                    wordcount_list = new ArrayList<Map<String, String>>();
                } else if ("progress".equals(parser.getName())) {
                    progress_list = new ArrayList<Map<String, String>>();
                } else if ("book".equals(parser.getName())) {
                    // Book rows need an open booklist, since only its start tag creates the list.
                    book_list.add(parseAttributes(parser));
                } else if ("tag".equals(parser.getName())) {
                    tag_list.add(parseAttributes(parser));
                } else if ("wordcount".equals(parser.getName())) {
                    wordcount_list.add(parseAttributes(parser));
                } else if ("option".equals(parser.getName())) {
                    // The option elements are the entries of the progress container.
                    progress_list.add(parseAttributes(parser));
                }
                break;
            case XmlPullParser.TEXT:
                break;
            case XmlPullParser.END_TAG:
                String name = parser.getName();
                if ("booklist".equalsIgnoreCase(name)) {
                    // Stored on the closing tag, so a later booklist overwrites this entry.
                    all_data.put("booklist", book_list);
                }
                if ("filterinfo".equalsIgnoreCase(name)) {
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
        StringWriter writer = new StringWriter();
        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "getbookbytopid");
            serializer.startTag("", "request");
            serializer.attribute(
                    "",
                    "userid",
                    AppPreferences.userId == null ? "0"
                            : AppPreferences.userId);
            serializer.attribute("", "topid", String.valueOf(topId));
            serializer.attribute("", "timecycle", timeCycle);
            // The int and String parts join as text from left to right; for example, topic 5,
            // cycle "week" and filter text "X" give "5weekX". If the repository holds 4 for that
            // key, page 5 is requested.
            String counterKey = topId + timeCycle + filter.toString();
            int next_page = BookRepository.instance.getClickCount(counterKey) + 1;
            serializer.attribute("", "page", String.valueOf(next_page));
            // Page size is fixed at 20 entries.
            serializer.attribute("", "pagelist", "20");
            // Unlike the keyword request, tag, word count and progress are read with no null check,
            // so each must be set once the filter is non-empty.
            if (filter != null && !filter.isEmpty()) {
                // The category id is sent only when set and nonzero.
                if (filter.category != null && filter.category.id != 0) {
                    serializer.attribute("", "categoryid",
                            String.valueOf(filter.category.id));
                }
                serializer.attribute("", "tagid", String.valueOf(filter.tag.id));
                serializer.attribute("", "wordcount",
                        String.valueOf(filter.wordCount.id));
                serializer.attribute("", "progress",
                        String.valueOf(filter.progress.id));
            }

            // The repository-wide lastLoadTime is sent even without a filter.
            serializer.attribute("", "filtertime",
                    String.valueOf(BookRepository.instance.lastLoadTime));
            serializer.endTag("", "request");
            serializer.endTag("", "getbookbytopid");
            serializer.endDocument();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        AppUtils.logObject(writer.toString());
        return writer.toString();
    }

}
