package com.calvoto.model;

public final class SearchFilter {
    public String keyword;
    public int hasAuthor;
    public Tag author;
    public int hasTag;
    public Tag tag;
    public int hasStatus;
    public Tag status;
    public int hasCategory;
    public Tag category;
    public String resultCount;

    /**
     * Empty only when no filter flag is set and there is no keyword.
     */
    public final boolean isEmpty() {
        if (hasAuthor == 0 && hasTag == 0 && hasStatus == 0 && hasCategory == 0 && keyword == null) {
            return true;
        }
        return false;
    }

    @Override
    public final String toString() {
        String filterText;
        if (keyword != null) {
            String authorText = hasAuthor != 0 ? author.name + "&" : "";
            String tagText = hasTag != 0 ? tag.name + "&" : "";
            String statusText = hasStatus != 0 ? status.name + "&" : "";
            String catText = hasCategory != 0 ? category.name : "";
            filterText = keyword + " " + authorText + tagText + statusText + catText;
        } else {
            String authorText = hasAuthor != 0 ? author.name + "&" : "";
            String tagText = hasTag != 0 ? tag.name + "&" : "";
            String statusText = hasStatus != 0 ? status.name + "&" : "";
            String catText = hasCategory != 0 ? category.name : "";
            filterText = authorText + tagText + statusText + catText;
        }
        // Trims a trailing "&", as when the last flagged field is not category; a flag set while
        // its Tag is null throws above.
        if (filterText.lastIndexOf("&") > 0 && filterText.lastIndexOf("&") == filterText.length() - 1) {
            filterText = filterText.substring(0, filterText.length() - 1);
        }
        if (keyword != null) {
            if (resultCount == null) {
                return "搜索热词：" + filterText;
            }
            // Adds the result-count suffix that findSearchResults splits on.
            return "搜索热词：" + filterText + "  共找到" + resultCount + "个结果";
        }
        return "筛选：" + filterText;
    }
}
