/*
 * Runs a search from the search button. The input text is stored as the page's keyword, and an
 * empty keyword gets a hint toast instead of a search.
 */
package com.calvoto.ui.mall;

import android.view.View;
import android.widget.Toast;

import renmelio.calvoto.R;
import renmelio.calvoto.ui.activity.BookMallActivity;

import com.calvoto.util.AppUtils;

final class SearchClickListener implements View.OnClickListener {
	private final BookMallActivity activity;
	private SearchPage searchPage;

	SearchClickListener(SearchPage searchPage, BookMallActivity activity) {
		this.searchPage = searchPage;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// The keyword is stored even when it is empty.
		searchPage.keyword = searchPage.searchInput.getText().toString();
		if (searchPage.keyword.length() <= 0) {
			AppUtils.showToastWithDuration(activity, activity.getString(R.string.search_book_notxt_hint),
					Toast.LENGTH_SHORT);
		} else
			searchPage.search(searchPage.keyword);
	}
}
