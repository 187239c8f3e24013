/*
 * Holds search or filter choices and renders them into the text BookRepository uses as a list key,
 * with a result-count suffix that findSearchResults matches on.
 */
package com.calvoto.model;

public final class SearchFilter {
    public String keyword;
    public int categoryIndex;
    public Tag category;
    public int tagIndex;
    public Tag tag;
    public int wordCountIndex;
    public Tag wordCount;
    public int progressIndex;
    public Tag progress;
    /**
     * Count kept as text; parseFilteredBooks parses it to cap the list, and toString appends it
     * for keyword searches.
     */
    public String resultCount;

    /**
     * Empty only when no filter option is chosen (every index 0) and there is no keyword.
     */
    public final boolean isEmpty() {
        if (categoryIndex == 0 && tagIndex == 0 && wordCountIndex == 0 && progressIndex == 0 && keyword == null) {
            return true;
        }
        return false;
    }

    @Override
    public final String toString() {
        // Each chosen option adds its Tag name plus "&", except progress, which adds no "&"; a
        // keyword is followed by a space. With keyword "abc", only category "X" chosen and
        // resultCount "5", "abc X&" is trimmed to "abc X", giving "搜索热词：abc X  共找到5个结果".
        String filterText;
        if (keyword != null) {
            String categoryText = categoryIndex != 0 ? category.name + "&" : "";
            String tagText = tagIndex != 0 ? tag.name + "&" : "";
            String wordCountText = wordCountIndex != 0 ? wordCount.name + "&" : "";
            String progressText = progressIndex != 0 ? progress.name : "";
            filterText = keyword + " " + categoryText + tagText + wordCountText + progressText;
        } else {
            String categoryText = categoryIndex != 0 ? category.name + "&" : "";
            String tagText = tagIndex != 0 ? tag.name + "&" : "";
            String wordCountText = wordCountIndex != 0 ? wordCount.name + "&" : "";
            String progressText = progressIndex != 0 ? progress.name : "";
            filterText = categoryText + tagText + wordCountText + progressText;
        }
        // Trims a trailing "&", as when no progress option is chosen; an index set while its Tag is
        // null throws above.
        if (filterText.lastIndexOf("&") > 0 && filterText.lastIndexOf("&") == filterText.length() - 1) {
            filterText = filterText.substring(0, filterText.length() - 1);
        }
        // Without a keyword, resultCount is ignored and the text is prefixed "筛选：".
        if (keyword != null) {
            if (resultCount == null) {
                return "搜索热词：" + filterText;
            }
            return "搜索热词：" + filterText + "  共找到" + resultCount + "个结果";
        }
        return "筛选：" + filterText;
    }
}
