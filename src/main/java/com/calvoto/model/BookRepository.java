/*
 * Holds the app's parsed catalogue in memory as one shared instance. Server response maps are
 * parsed into Book objects kept in a single id-keyed map, while each list screen is an ordered
 * list of book ids stored under a string key. Parse methods append each new page to the id list
 * for its key and record a has-more flag and page count. canLoadMore combines those with a per-key
 * counter to decide whether another page may be requested. Filter and category option lists are
 * cached by name, with fetch times for categories.
 */
package com.calvoto.model;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class BookRepository {
    /**
     * Created eagerly, and the constructor is private, so every caller shares the same maps and
     * lists.
     */
    public static BookRepository instance = new BookRepository();

    private List categories;
    /**
     * Every parsed Book keyed by its book id; the list keys hold ids that point into this map
     * rather than Book objects.
     */
    private Map books;
    private List topList;
    private List keywords;
    private List recentIds;
    /**
     * Ordered book ids per list key; parse methods append to the stored list, so successive pages
     * accumulate until clear().
     */
    private Map bookIdsByKey;
    private List collectionIds;
    private List recommendations;
    /**
     * Per-key flag set from whether the latest response had any books; canLoadMore treats an
     * absent flag as true.
     */
    private Map hasMoreFlags;
    /**
     * Per-key total page count from booklist_pagecount, used by canLoadMore as the page limit.
     */
    private Map pageCounts;
    /**
     * Option lists keyed "cat_" plus a category id, "tags", "wordcounts" and "progress".
     */
    private HashMap cachedLists;
    private HashMap cacheTimes;
    /**
     * Counter per key, stored under "cat_" plus the key even for keys that are not categories; see
     * incrementClickCount.
     */
    private HashMap clickCounts;
    public HashMap listPositions;

    public int position = 0;
    /**
     * Set by parseFilterInfo to the time the option lists were last parsed; clear() resets it to
     * 0.
     */
    public long lastLoadTime = 0;
    /**
     * Built lazily by getFilterOptions.
     */
    private List filterOptions;

    private BookRepository() {
        recentIds = new ArrayList();
        bookIdsByKey = new HashMap();
        categories = new ArrayList();
        books = new HashMap();
        collectionIds = new ArrayList();
        topList = new ArrayList();
        recommendations = new ArrayList();
        keywords = new ArrayList();
        hasMoreFlags = new HashMap();
        pageCounts = new HashMap();
        cachedLists = new HashMap();
        cacheTimes = new HashMap();
        clickCounts = new HashMap();
        listPositions = new HashMap();
    }

    /**
     * Reuses the Book already stored under the same id when there is one, so lists sharing a book
     * see the updated fields on the same object. dlcount must be a decimal string; otherwise
     * Integer.valueOf throws NumberFormatException and the caller's whole parse stops there. Only
     * summary fields are set, so detail fields from parseBookDetail stay as they were. Callers
     * store the result in books themselves.
     */
    private Book parseBook(HashMap map) {
        Book book = (Book) books.get(map.get("id"));
        if (book == null) {
            Book local = new Book();
            local.setInternalId((String) map.get("id"));
            book = local;
        }
        book.setAuthor((String) map.get("author"));
        book.setTitle((String) map.get("name"));
        book.setReadCount(Integer.valueOf((String) map.get("dlcount")).intValue());
        if (TextUtils.isEmpty((CharSequence) map.get("tags"))) {
            // A missing or empty tags value gets the placeholder "无", so tag is never null or
            // blank.
            book.tag = "无";
        } else {
            book.tag = (String) map.get("tags");
        }
        book.coverUrl = (String) map.get("icon");
        return book;
    }

    /**
     * Builds the category's option list from the filterinfo "categorys" entries and caches it
     * under "cat_" plus the id, the key getCategoryItems reads; it replaces any earlier list.
     */
    private void parseCategories(int categoryId, Map map) {
        List items = new ArrayList();
        List source = (List) map.get("categorys");
        int i = 0;
        while (i < source.size()) {
            Tag tag = new Tag();
            Map item = (Map) source.get(i);
            tag.id = Integer.valueOf((String) item.get("id"));
            tag.name = (String) item.get("name");
            items.add(tag);
            i += 1;
        }
        cachedLists.put("cat_" + categoryId, items);
    }

    private void setHasMore(String key, boolean hasMore) {
        hasMoreFlags.put(key, hasMore);
    }

    /**
     * Replaces the three shared option lists from one filterinfo map. Each of tags, wordcounts and
     * progress must be present, or size() throws on null, and every entry id must be a decimal
     * string.
     */
    private void parseFilterInfo(Map map) {
        List items = new ArrayList();
        List source = (List) map.get("tags");
        int i = 0;
        while (i < source.size()) {
            Tag tag = new Tag();
            Map item = (Map) source.get(i);
            tag.id = Integer.valueOf((String) item.get("id"));
            tag.name = (String) item.get("name");
            items.add(tag);
            i += 1;
        }
        cachedLists.put("tags", items);

        List counts = new ArrayList();
        List countSource = (List) map.get("wordcounts");
        int j = 0;
        while (j < countSource.size()) {
            Tag tag = new Tag();
            Map item = (Map) countSource.get(j);
            tag.id = Integer.valueOf((String) item.get("id"));
            tag.name = (String) item.get("name");
            counts.add(tag);
            j += 1;
        }
        cachedLists.put("wordcounts", counts);

        List progress = new ArrayList();
        List progressSource = (List) map.get("progress");
        int k = 0;
        while (k < progressSource.size()) {
            Tag tag = new Tag();
            Map item = (Map) progressSource.get(k);
            tag.id = Integer.valueOf((String) item.get("id"));
            tag.name = (String) item.get("name");
            progress.add(tag);
            k += 1;
        }
        cachedLists.put("progress", progress);

        lastLoadTime = System.currentTimeMillis();
    }

    /**
     * Returns null until parseCategoryBooks has cached options for this category.
     */
    public final List getCategoryItems(int categoryId) {
        return (List) cachedLists.get("cat_" + categoryId);
    }

    /**
     * Drops books, id lists, page counts, flags, click counts, fetch times and positions.
     * categories, topList, keywords, cachedLists and filterOptions are kept. After this,
     * getCategoryTime returns 0 for every category.
     */
    public final void clear() {
        recentIds.clear();
        bookIdsByKey.clear();
        collectionIds.clear();
        position = 0;
        recommendations.clear();
        hasMoreFlags.clear();
        pageCounts.clear();
        cacheTimes.clear();
        clickCounts.clear();
        lastLoadTime = 0;
        books.clear();
        listPositions.clear();
    }

    /**
     * Only the id "15619" is rewritten, to "015619", through setInternalId; the book is then
     * stored under getBookId() as read after that change.
     */
    public final void saveBook(Book book) {
        if (book.getBookId().equals("15619")) {
            book.setInternalId("015619");
        }
        books.put(book.getBookId(), book);
    }

    /**
     * Expects booklist to hold the detailed book first; an empty booklist changes nothing. A
     * missing booklist, desc or dlcount throws.
     */
    public final void parseBookDetail(Object o) {
        HashMap map = (HashMap) o;
        List bookList = (ArrayList) map.get("booklist");
        if (bookList.size() > 0) {
            HashMap item = (HashMap) bookList.get(0);
            Book book = (Book) books.get(item.get("id"));
            if (book == null) {
                Book local = new Book();
                local.setInternalId((String) item.get("id"));
                book = local;
            }
            book.setAuthor((String) item.get("author"));
            book.setTitle((String) item.get("name"));
            book.setReadCount(Integer.valueOf((String) item.get("dlcount")).intValue());
            book.wordCount = (String) item.get("wordcount");
            book.coverUrl = (String) item.get("icon");
            book.lastChapter = (String) item.get("lastchapter");
            // The regex strips leading spaces, commas and ideographic spaces (U+3000), so two
            // ideographic spaces followed by "Once" becomes "Once".
            book.description = ((String) item.get("desc")).replaceAll("^[ ,\u3000]*", "");
            book.remark = (String) item.get("comment");
            Object fullFlag = item.get("fullflag");
            // Only the exact string "no" marks the book as unfinished (0); any other value,
            // including a missing key, gives 1.
            if ("no".equals(fullFlag)) {
                book.fullFlag = 0;
            } else {
                book.fullFlag = 1;
            }
            book.category = (String) item.get("category");
            // Stored before the similar books are parsed, so a similar entry with the same id
            // would be merged into this same object by parseBook.
            books.put(book.getBookId(), book);

            // Similar books are stored as summaries, and their ids are attached to the main book
            // in response order. An empty list still replaces attachments with an empty list.
            List similar = (ArrayList) map.get("similarbook");
            List similarIds = new ArrayList();
            if (similar.size() > 0) {
                int i = 0;
                while (i < similar.size()) {
                    HashMap similarItem = (HashMap) similar.get(i);
                    Book similarBook = parseBook(similarItem);
                    books.put(similarBook.getBookId(), similarBook);
                    similarIds.add(similarBook.getBookId());
                    i += 1;
                }
            }
            book.attachments = similarIds;
            book.selected = true;
            books.put(book.getBookId(), book);
        }
    }

    /**
     * Flags and page counts are keyed by rankItem.id + period + filterText, but the id list by
     * rankItem.name + period + filterText. canLoadMore must therefore be asked with the id-based
     * key and getBookIds with the name-based one. With id 3, period "week" and empty filter text,
     * the flag sits under "3week" while the ids sit under the name followed by "week".
     */
    public final void parseRankBooks(Object o, RankItem rankItem, String period, String filterText) {
        HashMap map = (HashMap) o;
        List bookList = (ArrayList) map.get("booklist");
        // A null or empty booklist marks the key as exhausted; any non-empty page keeps it open.
        if (bookList != null && bookList.size() != 0) {
            setHasMore(rankItem.id + period + filterText, true);
        } else {
            setHasMore(rankItem.id + period + filterText, false);
        }
        String pageCount = (String) map.get("booklist_pagecount");
        // The page count is updated only when the field is present, so an earlier count survives a
        // response without it.
        if (!TextUtils.isEmpty(pageCount)) {
            pageCounts.put(rankItem.id + period + filterText, Integer.valueOf(pageCount));
        }
        List ids = getBookIds(rankItem.name + period + filterText);
        int i = 0;
        while (bookList != null && i < bookList.size()) {
            HashMap item = (HashMap) bookList.get(i);
            Book book = parseBook(item);
            books.put(book.getBookId(), book);
            ids.add(book.getBookId());
            i += 1;
        }
        bookIdsByKey.put(rankItem.name + period + filterText, ids);
        // has_filterinfo must be present; unboxing a missing value throws NullPointerException
        // after the books were already stored.
        if ((Boolean) map.get("has_filterinfo")) {
            parseFilterInfo((Map) map.get("filterinfo"));
        }
    }

    /**
     * Uses filter.toString() as the one key for flag, page count and ids, so two filters that
     * render to the same text share one list.
     */
    public final void parseFilteredBooks(Object o, SearchFilter filter) {
        HashMap map = (HashMap) o;
        List bookList = (ArrayList) map.get("booklist");
        String filterKey = filter.toString();
        String pageCount = (String) map.get("booklist_pagecount");
        if (!TextUtils.isEmpty(pageCount)) {
            pageCounts.put(filterKey, Integer.valueOf(pageCount));
        }
        if (bookList == null || bookList.size() == 0) {
            setHasMore(filterKey, false);
        } else {
            setHasMore(filterKey, true);
        }

        List ids = getBookIds(filterKey);
        int i = 0;
        // Stops once the stored list reaches resultCount, which must be a decimal string. With
        // resultCount "20" and 15 ids already stored, at most 5 books from this page are added;
        // the books it skips are not stored in books either.
        while (bookList != null && i < bookList.size() && ids.size() < Integer.valueOf(filter.resultCount).intValue()) {
            HashMap item = (HashMap) bookList.get(i);
            Book book = parseBook(item);
            books.put(book.getBookId(), book);
            ids.add(book.getBookId());
            i++;
        }
        bookIdsByKey.put(filterKey, ids);

        if ((Boolean) map.get("has_filterinfo")) {
            parseFilterInfo((Map) map.get("filterinfo"));
        }
    }

    /**
     * Like parseRankBooks, the flags are keyed by category.id plus filterText while ids use
     * category.name plus filterText.
     */
    public final void parseCategoryBooks(Object o, Category category, String filterText) {
        HashMap map = (HashMap) o;
        List bookList = (ArrayList) map.get("booklist");
        if (bookList != null && bookList.size() != 0) {
            setHasMore(category.id + filterText, true);
        } else {
            setHasMore(category.id + filterText, false);
        }
        String pageCount = (String) map.get("booklist_pagecount");
        if (!TextUtils.isEmpty(pageCount)) {
            pageCounts.put(category.id + filterText, Integer.valueOf(pageCount));
        }
        List ids = getBookIds(category.name + filterText);
        int i = 0;
        while (bookList != null && i < bookList.size()) {
            HashMap item = (HashMap) bookList.get(i);
            Book book = parseBook(item);
            books.put(book.getBookId(), book);
            ids.add(book.getBookId());
            i++;
        }
        bookIdsByKey.put(category.name + filterText, ids);

        // Category pages also refresh this category's option list and record when it was fetched,
        // which getCategoryTime reports; the shared tag, word-count and progress lists are
        // replaced too.
        if ((Boolean) map.get("has_filterinfo")) {
            Map filterInfo = (Map) map.get("filterinfo");
            parseCategories(category.id, filterInfo);
            parseFilterInfo(filterInfo);
            int categoryId = category.id;
            long now = System.currentTimeMillis();
            cacheTimes.put("cat_" + categoryId, now);
        }
    }

    /**
     * Paged list under a key chosen by the caller, where flag, page count and ids all share that
     * key, unlike the rank and category parsers.
     */
    public final void parseBookList(Object o, String key) {
        HashMap map = (HashMap) o;
        List bookList = (ArrayList) map.get("booklist");
        if (bookList != null && bookList.size() != 0) {
            setHasMore(key, true);
        } else {
            setHasMore(key, false);
        }
        String pageCount = (String) map.get("booklist_pagecount");
        if (!TextUtils.isEmpty(pageCount)) {
            pageCounts.put(key, Integer.valueOf(pageCount));
        }
        List ids = getBookIds(key);
        int i = 0;
        while (bookList != null && i < bookList.size()) {
            HashMap item = (HashMap) bookList.get(i);
            Book book = parseBook(item);
            books.put(book.getBookId(), book);
            ids.add(book.getBookId());
            i++;
        }
        bookIdsByKey.put(key, ids);
    }

    /**
     * The key's counter must be below the server page count, or below 10 when no count was
     * received; then the latest has-more flag decides, defaulting to true before any response.
     * Page count 3 after three increments gives false; no count, two increments and a non-empty
     * last page gives true.
     */
    public final boolean canLoadMore(String key) {
        if (pageCounts.get(key) != null) {
            if (getClickCount(key) >= ((Integer) pageCounts.get(key)).intValue()) {
                return false;
            }
        } else if (getClickCount(key) >= 10) {
            return false;
        }
        if (hasMoreFlags.get(key) != null) {
            return ((Boolean) hasMoreFlags.get(key)).booleanValue();
        }
        return true;
    }

    /**
     * Returns 0 when no fetch time was recorded for the category or after clear().
     */
    public final long getCategoryTime(int categoryId) {
        if (cacheTimes.get("cat_" + categoryId) == null) {
            return 0;
        }
        return (Long) cacheTimes.get("cat_" + categoryId);
    }

    public final List getRecommendations() {
        return recommendations;
    }

    /**
     * An unknown key yields a fresh empty list that is not stored; the parse methods put it back
     * themselves. A known key returns the stored list itself, so adding to it changes the
     * repository.
     */
    public final List getBookIds(String key) {
        List ids = (List) bookIdsByKey.get(key);
        if (ids == null) {
            return new ArrayList();
        }
        return ids;
    }

    /**
     * categorylist, toplist and keywordlist must be present. categories and topList are replaced
     * only when the new lists are non-empty, while keywords are always replaced.
     */
    public final void parseHomeData(Object o) {
        HashMap map = (HashMap) o;

        List categoryList = (ArrayList) map.get("categorylist");
        if (categoryList.size() > 0) {
            categories.clear();
            int i = 0;
            while (i < categoryList.size()) {
                HashMap item = (HashMap) categoryList.get(i);
                categories.add(new Category(Integer.valueOf((String) item.get("id")).intValue(),
                        (String) item.get("name"),
                        Integer.valueOf((String) item.get("count")).intValue()));
                i++;
            }
        }

        List topList = (ArrayList) map.get("toplist");
        if (topList.size() > 0) {
            this.topList.clear();
            int j = 0;
            while (j < topList.size()) {
                HashMap item = (HashMap) topList.get(j);
                this.topList.add(new RankItem(Integer.valueOf((String) item.get("id")).intValue(),
                        (String) item.get("name")));
                j++;
            }
        }

        // Chosen books are appended to collectionIds, which only clear() empties; the page count
        // and flag use the fixed key "collections".
        List bookList = (ArrayList) map.get("chosenbook");
        String pageCount = (String) map.get("booklist_pagecount");
        if (!TextUtils.isEmpty(pageCount)) {
            pageCounts.put("collections", Integer.valueOf(pageCount));
        }
        if (bookList == null || bookList.size() == 0) {
            setHasMore("collections", false);
        } else {
            setHasMore("collections", true);
            int k = 0;
            while (k < bookList.size()) {
                HashMap item = (HashMap) bookList.get(k);
                Book book = parseBook(item);
                books.put(book.getBookId(), book);
                collectionIds.add(book.getBookId());
                k++;
            }
        }

        List keywordList = (ArrayList) map.get("keywordlist");
        keywords.clear();
        int m = 0;
        while (m < keywordList.size()) {
            HashMap item = (HashMap) keywordList.get(m);
            String fontSizeStr = (String) item.get("fontsize");
            // fontsize is expected in a form like "14px". The number before px is scaled by 1.5
            // and truncated, so 14px gives 21 and 15px gives 22.
            int fontSize = Integer.valueOf(fontSizeStr.substring(0, fontSizeStr.indexOf("px")));
            // fontcolor is "#rrggbb"
            String colorStr = (String) item.get("fontcolor");
            // Each channel is two hex digits after '#', so "#ff8000" gives r 255, g 128 and b 0.
            int r = Integer.valueOf(colorStr.substring(1, 3), 16);
            int g = Integer.valueOf(colorStr.substring(3, 5), 16);
            int b = Integer.valueOf(colorStr.substring(5, 7), 16);
            int color = Color.rgb(r, g, b);
            // strong is true only for the exact string "1".
            keywords.add(new Keyword((String) item.get("name"), (int) (1.5F * (float) fontSize),
                    color, "1".equals((String) item.get("strong"))));
            m++;
        }

        // A missing or empty recommend list returns early and keeps the previous recommendations.
        List recommendList = (List) map.get("recommend");
        if (recommendList == null || recommendList.size() <= 0) {
            return;
        }
        recommendations.clear();
        int n = 0;
        while (n < recommendList.size()) {
            Map item = (HashMap) recommendList.get(n);
            BookEntry entry = new BookEntry(this);
            entry.type = (String) item.get("type");
            entry.summary = (String) item.get("text");
            entry.id = Integer.valueOf((String) item.get("id"));
            entry.url = (String) item.get("icon");
            recommendations.add(entry);
            n++;
        }
    }

    public final List getCollectionIds() {
        return collectionIds;
    }

    /**
     * Keys from SearchFilter.toString start with "搜索热词". When such a key has a "  共找到" suffix and
     * its text before that equals keyword, the lookup switches to that full key, so "搜索热词：abc"
     * finds ids stored under "搜索热词：abc  共找到12个结果". If several keys match, the last one met in
     * HashMap order wins. With no match, keyword is looked up as given.
     */
    public final List findSearchResults(String keyword) {
        // search keys carry a result-count suffix; match on the part before it
        Iterator keys = bookIdsByKey.keySet().iterator();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            if (!key.startsWith("搜索热词")) {
                continue;
            }
            int pos = key.indexOf("  共找到");
            if (pos < 0) {
                continue;
            }
            if (key.substring(0, pos).equals(keyword)) {
                keyword = key;
            }
        }
        List result = (List) bookIdsByKey.get(keyword);
        if (result == null) {
            return new ArrayList();
        }
        return result;
    }

    public final Book getBook(String id) {
        return (Book) books.get(id);
    }

    public final List getKeywords() {
        return keywords;
    }

    /**
     * Every key is prefixed "cat_" inside clickCounts, so getClickCount("5") reads "cat_5"; an
     * absent key counts as 0.
     */
    public final int getClickCount(String key) {
        if (clickCounts.get("cat_" + key) == null) {
            return 0;
        }
        return (Integer) clickCounts.get("cat_" + key);
    }

    public final List getCategories() {
        return categories;
    }

    /**
     * Built once, on the first call: a "全部" entry with id 0, followed by the categories as they
     * stand then. Later parseHomeData calls do not change the cached list.
     */
    public final List getFilterOptions() {
        if (filterOptions == null) {
            filterOptions = new ArrayList();
            filterOptions.add(new Tag(0, "全部"));
            Iterator iterator = categories.iterator();
            while (iterator.hasNext()) {
                Category category = (Category) iterator.next();
                filterOptions.add(new Tag(category.id, category.name));
            }
        }
        return filterOptions;
    }

    /**
     * Each call raises the key's counter by one, starting from 0; canLoadMore compares this count
     * with the page limit.
     */
    public final void incrementClickCount(String key) {
        int count = getClickCount(key);
        clickCounts.put("cat_" + key, count + 1);
    }

    public final List getTopList() {
        return topList;
    }

    /**
     * Returns null for a key that was never cached, unlike getBookIds.
     */
    public final List getCachedList(String key) {
        return (List) cachedLists.get(key);
    }
}
