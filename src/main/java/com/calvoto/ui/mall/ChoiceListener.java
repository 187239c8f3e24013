/*
 * Applies a type choice on the top-book tab by storing the chosen index as its tabIndex, then
 * reloading the activity's current page.
 */
package com.calvoto.ui.mall;

import renmelio.calvoto.ui.activity.BookMallActivity;
import com.calvoto.ui.widget.OnTypeSelectedListener;

final class ChoiceListener implements OnTypeSelectedListener {
	private TopBookTab tab;

	private final BookMallActivity activity;

	ChoiceListener(TopBookTab tab, BookMallActivity activity) {
		this.tab = tab;
		this.activity = activity;
	}

	@Override
	public final  void onTypeSelected(int index) {
		tab.tabIndex = index;
		activity.loadCurrentPage();
	}
}
