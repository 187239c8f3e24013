/*
 * Opens the filter page only when getFilterItems returns a list, otherwise it shows a "still
 * retrieving" toast. On success it moves to FILTER_MAIN, shows the filter options for the page,
 * and then reloads.
 */
package com.calvoto.ui.mall;

import android.view.View;
import android.widget.Toast;

import com.calvoto.util.AppUtils;

final class FilterClickListener implements View.OnClickListener {

	private BookMallPage page;

	FilterClickListener(BookMallPage page) {
		this.page = page;
	}

	@Override
	public final void onClick(View v) {
		if (page.getFilterItems() == null) {
			AppUtils.showToastWithDuration(
					page.activity, "正在检索筛选数据...",
					Toast.LENGTH_SHORT);
		}else {
			page.navigateTo(PageType.FILTER_MAIN, true);
			BookMallPage.showFilterOptions(page);
			page.activity.loadCurrentPage();
		}
	}
}
