/*
 * Page kinds that mall tabs pair with a ViewMode in their entries.
 */
package com.calvoto.ui.mall;

public enum PageType
{
  COLLECTION_LIST, LIST, DETAIL, LIST_CATEGORY_NAME, LIST_TOP_NAME, SEARCH_BOOK, FILTER_MAIN;
}
