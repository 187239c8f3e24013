/*
 * Returns to the page type popped from the page's history and reloads the activity's current page.
 */
package com.calvoto.ui.mall;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

	private BookMallPage page;

	BackClickListener(BookMallPage page) {
		this.page = page;
	}

	@Override
	public final void onClick(View v) {
		page.navigateTo((PageType) page.history.pop(), false);
		page.activity.loadCurrentPage();
	}
}
