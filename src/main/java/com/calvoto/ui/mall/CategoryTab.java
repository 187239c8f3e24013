/*
 * Category tab. It opens on a list of category names. Tapping a name stores that Category, clears
 * the filter and switches to the LIST page, whose book list is filtered by that category and the
 * filter model. The detail and filter pages follow from there. getFilterItems supplies the grouped
 * options for the filter page and returns null until the category's items are cached.
 */
package com.calvoto.ui.mall;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import com.calvoto.model.BookRepository;
import com.calvoto.model.Category;
import com.calvoto.ui.adapter.BookListAdapter;
import com.calvoto.ui.adapter.CategoryNameAdapter;

import renmelio.calvoto.R;
import renmelio.calvoto.ui.activity.BookMallActivity;
import renmelio.calvoto.ui.activity.ViewMode;

public final class CategoryTab extends BookMallPage {

	 private Category selectedCategory;

	 public CategoryTab(BookMallActivity activity) {
		super(activity);
		this.title = activity.getString(R.string.tab_title_category);
	}

	@Override
	public final BaseAdapter createAdapter(BookMallActivity activity) {
		// Stays null for DETAIL and FILTER_MAIN, which this switch does not cover.
		BaseAdapter adapter = null;
		switch (getPageType()) {
		case LIST:// 列表适配器
			// selectedCategory must already be set by a name click before the LIST page is built.
			adapter = new BookListAdapter(activity,
					selectedCategory, getFilterModel());
			break;
		case LIST_CATEGORY_NAME:
		    adapter = new CategoryNameAdapter(activity);
		    break;
		}

		return adapter;
	}

	 /* 定义分类tab的页面列表，以及页面的切换后跳转的页面 */
	@Override
	protected final void setupEntries() {
		entries.clear();
		/* add时，必须按（pagetype，viewmode）成对加入，用于记录上一个多个子页面互相跳转/切换的时候找到正确的上一页 */
		entries.add(PageType.LIST_CATEGORY_NAME);
		entries.add(ViewMode.LIST);
		entries.add(PageType.LIST);
		entries.add(ViewMode.LIST);
		entries.add(PageType.DETAIL);
		entries.add(ViewMode.DETAIL);
		entries.add(PageType.FILTER_MAIN);
		entries.add(ViewMode.FILTER_MAIN);

		navigateTo(PageType.LIST_CATEGORY_NAME);
	}

	@Override
	final boolean handleItemClick(AdapterView parent, View view,
			int position, long id) {
		// The base class sees the click first, and the category name page is checked only when the
		// base class did not handle it.
		boolean handled = super.handleItemClick(parent, view, position, id);

		if (!handled) {
			switch (getPageType()) {
			// 分类列表页面点击，跳转
			case LIST_CATEGORY_NAME:
                // The clicked item is a Category: its name becomes the list title and its id is
                // the key for the category's filter items.
                selectedCategory = (Category) parent.getAdapter().getItem(position);
                // Drops any filter chosen under the previous category.
                filter = null;
				navigateTo(PageType.LIST);
				break;
			}
		}

		// Reports the click as handled in every case.
		return true;
	}

	/**
	 * The name page shows the tab title. The LIST view mode with a non-empty filter shows the
	 * results label. The LIST page otherwise shows the category name, and anything else uses the
	 * base title.
	 */
	@Override
	 protected final  String getTitle() {
		// 标题显示
		return (getPageType() == PageType.LIST_CATEGORY_NAME) ? activity.getString(R.string.tab_title_category)
		 		: (viewState == ViewMode.LIST && !getFilterModel().isEmpty() ? "筛选结果" 
					: getPageType() == PageType.LIST ? selectedCategory.name : super.getTitle());
	}

	@Override
	protected final  List getFilterItems() {
		List categoryItems = BookRepository.instance
				.getCategoryItems(selectedCategory.id);
		// A null from the repository means the category's items are not loaded yet, and
		// FilterClickListener then only shows a toast.
		if (categoryItems == null)
		{
			return null;
		} else {
			// Labels and option lists alternate, so group i's label is at index 2*i and its
			// options at 2*i+1. For example, the tags list sits at index 3.
			List items = new ArrayList();
			items.add("作品分类");
			items.add(categoryItems);
			items.add("作品标签");
			items.add(BookRepository.instance.getCachedList("tags"));
			items.add("作品字数");
			items.add(BookRepository.instance.getCachedList("wordcounts"));
			items.add("写作进度");
			items.add(BookRepository.instance.getCachedList("progress"));

			return items;
		}
	}

	@Override
	public final  void refreshList(BookMallActivity activity) {
		super.refreshList(activity);
	}
}
