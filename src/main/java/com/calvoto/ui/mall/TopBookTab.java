/*
 * Ranking tab of the book mall. It opens on a list of ranking names; choosing one stores it and
 * moves to that ranking's book list, built from the selection, the current time-span tab name and
 * the filter. Choosing a book moves to the detail page. Title, list view, filter options and the
 * time-span bar are all chosen from the current page type and filter state.
 */
package com.calvoto.ui.mall;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.calvoto.model.BookRepository;
import com.calvoto.model.RankItem;
import com.calvoto.ui.adapter.RankAdapter;
import com.calvoto.ui.adapter.RankNameAdapter;
import com.calvoto.ui.widget.BookListView;

import java.util.ArrayList;
import java.util.List;

import renmelio.calvoto.R;
import renmelio.calvoto.ui.activity.BookMallActivity;
import renmelio.calvoto.ui.activity.ViewMode;

public final class TopBookTab extends BookMallPage {

    private RankItem selection;

    /**
     * Indexed by tabIndex, so tabIndex must stay between 0 and 3, matching the four buttons set in
     * refreshPage.
     */
    private String[] tabNames = {"今日", "本周", "本月", "全部"};

    int tabIndex = 0;

    public TopBookTab(BookMallActivity activity) {
        super(activity);
        navigateTo(PageType.LIST_TOP_NAME);
        title = activity.getString(R.string.tab_title_top);
        ((BookListView) activity.findViewById(R.id.list_top_type).findViewById(R.id.list_shelves))
                .addHeaderView(LayoutInflater.from(activity).inflate(R.layout.list_book_header_top, null));
    }

    @Override
    public BaseAdapter createAdapter(BookMallActivity activity) {
        BaseAdapter adapter = null;
        // Page types other than LIST and LIST_TOP_NAME get a null adapter.
        switch (getPageType()) {
            case LIST:
                adapter = new RankAdapter(activity, selection, tabNames[tabIndex], getFilterModel());
                break;
            case LIST_TOP_NAME:
                adapter = new RankNameAdapter(activity);
                break;
        }
        return adapter;
    }

    @Override
    protected void setupEntries() {
        entries.clear();
        // Entries go in as pairs, each page type followed by a view mode, in this order.
        entries.add(PageType.LIST_TOP_NAME);
        entries.add(ViewMode.LIST);
        entries.add(PageType.LIST);
        entries.add(ViewMode.LIST_TOP_TYPE);
        entries.add(PageType.DETAIL);
        entries.add(ViewMode.DETAIL);
        entries.add(PageType.FILTER_MAIN);
        entries.add(ViewMode.FILTER_MAIN);
    }

    @Override
    boolean handleItemClick(AdapterView parent, View view, int position, long id) {
        // The base class gets the click first; this tab only acts when it did not handle it, and
        // always reports the click as consumed.
        if (!super.handleItemClick(parent, view, position, id)) {
            switch (getPageType()) {
                case LIST:
                    navigateTo(PageType.DETAIL);
                    break;
                case LIST_TOP_NAME:
                    selection = (RankItem) parent.getAdapter().getItem(position);
                    // Clearing the filter makes a newly chosen ranking open unfiltered; selection
                    // is set before the move so getTitle can read its name.
                    filter = null;
                    navigateTo(PageType.LIST);
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    @Override
    public ListView getListView(BookMallActivity activity) {
        switch (getPageType()) {
            case LIST:
                // Book lists of a ranking use the ranking-type list; every other page type falls
                // back to the page list.
                return activity.topTypeList;
            case LIST_TOP_NAME:
                return activity.pageList;
        }
        return activity.pageList;
    }

    @Override
    protected String getTitle() {
        // A non-empty filter in the ranking-type view takes the title before the page-type checks.
        if (viewState == ViewMode.LIST_TOP_TYPE && !getFilterModel().isEmpty()) {
            return "筛选结果";
        }
        if (getPageType() == PageType.LIST_TOP_NAME) {
            return activity.getString(R.string.tab_title_top);
        } else if (getPageType() == PageType.LIST) {
            return selection.name;
        } else {
            return super.getTitle();
        }
    }

    @Override
    protected List getFilterItems() {
        List options = BookRepository.instance.getFilterOptions();
        // Fewer than two category options means no filter dialog is offered.
        if (options == null || options.size() < 2) {
            return null;
        }
        List list = new ArrayList();
        // Cached tags gate the whole result; when present the list holds four label, option list
        // pairs in a fixed order, eight items in all.
        if (BookRepository.instance.getCachedList("tags") != null) {
            list.add("作品分类");
            list.add(options);
            list.add("作品标签");
            list.add(BookRepository.instance.getCachedList("tags"));
            list.add("作品字数");
            list.add(BookRepository.instance.getCachedList("wordcounts"));
            list.add("写作进度");
            list.add(BookRepository.instance.getCachedList("progress"));
            return list;
        }
        return null;
    }

    @Override
    public void refreshPage(BookMallActivity activity) {
        switch (getPageType()) {
            case LIST:
                // Only the ranking book list resets the four time-span buttons, selects tabIndex
                // and attaches a fresh listener.
                activity.topTypeView.setButtons(new int[]{R.drawable.market_jp_bt_1, R.drawable.market_jp_bt_2,
                        R.drawable.market_jp_bt_3, R.drawable.market_jp_bt_4});
                activity.topTypeView.select(tabIndex);
                activity.topTypeView.setListener(new ChoiceListener(this, activity));
                break;
        }
        // The time-span bar is hidden whenever a filter is applied, on every page type, before the
        // base refresh runs.
        if (getFilterModel().isEmpty()) {
            activity.topTypeView.setVisibility(View.VISIBLE);
        } else {
            activity.topTypeView.setVisibility(View.GONE);
        }
        super.refreshPage(activity);
    }

}
