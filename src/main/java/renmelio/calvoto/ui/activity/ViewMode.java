/*
 * Lists the display modes; the constants carry no data or behaviour beyond their names and order.
 */
package renmelio.calvoto.ui.activity;

/** 当前显示模式 */
public enum ViewMode {

    COLLECTION_LIST,

    /** 列表浏览 */
    LIST,

    /** 详细页 */
    DETAIL,

    LIST_TOP_TYPE,

    /** 搜索书籍 */
    SEARCH_BOOK,

    FILTER_MAIN
}
