/*
 * Search tab of the book mall. It starts on a SEARCH_BOOK screen with an input box and a keyword
 * grid, moves to a results LIST when a search runs, and from there goes to book detail or the
 * filter screen through the base navigation. search stores the keyword, drops the old filter and
 * navigates to LIST. getFilterModel then builds a new filter carrying that keyword, and
 * createAdapter hands it to SearchResultAdapter. refreshPage wires the input views only on the
 * search screen and always lets the base class draw the page.
 */
package com.calvoto.ui.mall;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calvoto.model.BookRepository;
import com.calvoto.model.SearchFilter;
import com.calvoto.ui.adapter.SearchResultAdapter;
import com.calvoto.ui.adapter.KeywordAdapter;

import java.util.ArrayList;
import java.util.List;

import renmelio.calvoto.R;
import renmelio.calvoto.ui.activity.BookMallActivity;
import renmelio.calvoto.ui.activity.ViewMode;

public final class SearchPage extends BookMallPage
{
  private KeywordAdapter resultAdapter;
  private GridView resultGrid;
  private SearchTextWatcher searchWatcher;
  private LinearLayout resultLayout;
  /**
   * Eight fixed suggestion keywords. tagColors below has the same length and holds one packed ARGB
   * colour int per index.
   */
  private String[] suggestions = { "穿越", "三国", "扮猪吃虎", "玉蒲团", "铁血军事", "炼丹", "医生", "卿卿我我卿卿我我" };

  private int[] tagColors = { -16776961, -16777216, -16777216, -65536, -16777216, -65536, -16777216, -16776961 };
  /**
   * Starts empty. search sets it, and each newly built filter copies it.
   */
  String keyword = "";
  EditText searchInput;
  Button searchButton;
  private BookMallActivity activity2;

  public SearchPage(BookMallActivity paramBookMallActivity)
  {
    super(paramBookMallActivity);
    this.activity2 = paramBookMallActivity;
    this.title = paramBookMallActivity.getString(R.string.tab_title_search);
  }

  /**
   * Only LIST gets an adapter. Every other type yields null, which also keeps the filter button
   * and filter header off those screens.
   */
  public final BaseAdapter createAdapter(BookMallActivity paramBookMallActivity)
  {
    SearchResultAdapter adapter = null;
    switch (super.getPageType())
    {
    default:
      break;
    case LIST:
      adapter = new SearchResultAdapter(paramBookMallActivity, getFilterModel());
    }
    return adapter;
  }

  /**
   * Four pairs: search screen, results list, detail and filter screen, starting on SEARCH_BOOK.
   * This runs from the base constructor, so it touches only entries.
   */
  protected final void setupEntries()
  {
	  entries.clear();
	  entries.add(PageType.SEARCH_BOOK);
	  entries.add(ViewMode.SEARCH_BOOK);
	  entries.add(PageType.LIST);
	  entries.add(ViewMode.LIST);
	  entries.add(PageType.DETAIL);
	  entries.add(ViewMode.DETAIL);
	  entries.add(PageType.FILTER_MAIN);
	  entries.add(ViewMode.FILTER_MAIN);
	  navigateTo(PageType.SEARCH_BOOK);
  }

  /**
   * Returns true whatever the base method returns; the base call still runs to save the scroll
   * position and open detail.
   */
  final boolean handleItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    if (super.handleItemClick(paramAdapterView, paramView, paramInt, paramLong));
    
    return true;
  }

  /**
   * Hides the keyboard first, using flag 2, InputMethodManager.HIDE_NOT_ALWAYS.
   */
  public final boolean search(String paramString)
  {
    View localView = this.activity2.getCurrentFocus();
    if (localView != null)
    {
      InputMethodManager localInputMethodManager = (InputMethodManager)this.activity2.getSystemService("input_method");
      localInputMethodManager.hideSoftInputFromWindow(localView.getWindowToken(), 2);
    }
    // The keyword is set before the filter is cleared, because getFilterModel copies it only when
    // it builds a new filter. Navigating to LIST pushes the search screen, so back returns to it.
    this.keyword = paramString;
    super.filter = null;
    super.navigateTo(PageType.LIST);
    this.activity2.loadCurrentPage();
    return true;
  }

  public final ListView getListView(BookMallActivity paramBookMallActivity)
  {
    return paramBookMallActivity.pageList;
  }

  /**
   * List titles show the keyword: searching 三国 gives 搜索：三国. The detail and filter screens fall
   * back to the base rules.
   */
  protected final String getTitle()
  {
    String str = null;
    if (getPageType() == PageType.LIST)
      str = "搜索：" + this.keyword;
    else if (getPageType() == PageType.SEARCH_BOOK)
      str = title;
    else
      str = super.getTitle();
    return str;
  }

  /**
   * Returns null until the repository has at least two filter options and a cached tags list.
   * After that it returns a group heading followed by its option list, four times over;
   * showFilterOptions hands this to FilterGroupAdapter.
   */
  protected final List getFilterItems()
  {
    List localList1 = BookRepository.instance.getFilterOptions();
    List localObject = null;
    if ((localList1 != null) && (localList1.size() >= 2))
    {
      ArrayList localArrayList = new ArrayList();
      if (BookRepository.instance.getCachedList("tags") != null)
      {
        localArrayList.add("作品分类");
        localArrayList.add(localList1);
        localArrayList.add("作品标签");
        localArrayList.add(BookRepository.instance.getCachedList("tags"));
        localArrayList.add("作品字数");
        localArrayList.add(BookRepository.instance.getCachedList("wordcounts"));
        localArrayList.add("写作进度");
        localArrayList.add(BookRepository.instance.getCachedList("progress"));
        localObject = localArrayList;
      }
    }
    return localObject;
  }

  /**
   * On SEARCH_BOOK the search-screen views are looked up and wired again on every refresh; other
   * types go straight to the base.
   */
  public final void refreshPage(BookMallActivity paramBookMallActivity)
  {
    switch (super.getPageType())
    {
    case SEARCH_BOOK:
      this.searchButton = ((Button)paramBookMallActivity.findViewById(R.id.search_book_bt));
      this.searchButton.setOnClickListener(new SearchClickListener(this, paramBookMallActivity));
      this.searchInput = ((EditText)paramBookMallActivity.findViewById(R.id.search_book_input));
      this.searchWatcher = new SearchTextWatcher(this);
      // The same watcher receives both editor actions and text changes from the input.
      this.searchInput.setOnEditorActionListener(this.searchWatcher);
      this.searchInput.addTextChangedListener(this.searchWatcher);
      this.searchInput.setNextFocusRightId(this.searchButton.getId());
      this.searchInput.setImeOptions(1);
      this.resultGrid = ((GridView)paramBookMallActivity.findViewById(R.id.seach_book_result_gv));
      this.resultGrid.setOnItemClickListener(new ItemSelectListener(this));
      this.resultAdapter = new KeywordAdapter(paramBookMallActivity);
      this.resultGrid.setAdapter(this.resultAdapter);
      this.resultLayout = ((LinearLayout)paramBookMallActivity.findViewById(R.id.seach_book_result_Layout));
      this.resultLayout.setVisibility(0);
      // The search button is enabled only while the input holds text.
      if (this.searchInput.getText().toString().length() <= 0)
        this.searchButton.setEnabled(false);
      else
        this.searchButton.setEnabled(true);
      View localView = this.activity2.getCurrentFocus();
      if (localView != null)
      {
        InputMethodManager localInputMethodManager = (InputMethodManager)this.activity2.getSystemService("input_method");
        localInputMethodManager.hideSoftInputFromWindow(localView.getWindowToken(), 2);
      }
    }
    // Runs for every page type; it fills detail when needed and shows the current view.
    super.refreshPage(paramBookMallActivity);
  }

  /**
   * Unlike the base version, a new filter starts with the current keyword, so the results list is
   * searched by it.
   */
  public final SearchFilter getFilterModel()
  {
    if (super.filter == null)
    {
      super.filter = new SearchFilter();
      super.filter.keyword = this.keyword;
    }
    return super.filter;
  }
}
