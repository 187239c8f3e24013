/*
 * Favorite tab: a list page backed by a cursor adapter over type-2 books, followed by a detail
 * page. Its list view gets a long-press handler for deleting favorites.
 */
package com.calvoto.ui.mall;

import android.widget.BaseAdapter;
import android.widget.ListView;

import renmelio.calvoto.R;
import renmelio.calvoto.ui.activity.BookMallActivity;
import renmelio.calvoto.ui.activity.ViewMode;

import com.calvoto.ui.adapter.LocalBookCursorAdapter;

public final class FavoriteTab extends BookMallPage {

	LocalBookCursorAdapter adapter;

	public FavoriteTab(BookMallActivity activity) {
		super(activity);
		title = activity.getString(R.string.tab_title_favorite);
	}

	@Override
	public final BaseAdapter createAdapter(BookMallActivity activity) {
		// A new adapter is built on every call and also kept in the field, so the field holds the
		// most recent one.
		adapter = new LocalBookCursorAdapter(activity,
				2);
		adapter.setDisplayMode(3);
		return adapter;
	}

	/* 定义收藏tab的页面列表，以及页面的切换后跳转的页面设置 */
	@Override
	protected final void setupEntries() {
		entries.clear();
		/* add时，必须按（pagetype，viewmode）成对加入，用于记录上一个多个子页面互相跳转/切换的时候找到正确的上一页 */
		entries.add(PageType.LIST);
		entries.add(ViewMode.LIST);
		entries.add(PageType.DETAIL);
		entries.add(ViewMode.DETAIL);

		navigateTo(PageType.LIST);
	}

	@Override
	public final ListView getListView(BookMallActivity activity) {
		ListView lstView = super.getListView(activity);
		// The long-press listener is set again each time the list view is requested.
		lstView.setOnItemLongClickListener(new FavoriteLongClickListener(this,
				activity));
		return lstView;
	}

	@Override
	public final  void refreshList(BookMallActivity activity) {
		super.refreshList(activity);
	}
}
