package com.calvoto.ui.mall;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Keeps the search button enabled only while the input is non-empty, and runs a search on Enter.
 */
final class SearchTextWatcher implements TextWatcher, View.OnFocusChangeListener,
		TextView.OnEditorActionListener {
	private SearchPage page;

	SearchTextWatcher(SearchPage page) {
		this.page = page;
	}

	@Override
	public final  void afterTextChanged(Editable s) {
	}

	@Override
	public final  void beforeTextChanged(CharSequence s, int start,
			int count, int after) {
	}

	@Override
	public final  void onFocusChange(View v, boolean hasFocus) {
	}

	@Override
	public final  void onTextChanged(CharSequence s, int start,
			int before, int count) {
		// An empty input disables the button so an empty search cannot be started.
		page.searchButton.setEnabled(s.length() > 0);
	}

	// The second parameter of this callback is an integer, which was defined in
	// the IME kit.
	@Override
	public final  boolean onEditorAction(TextView view, int actionId,
			KeyEvent event) {
		/* 此处的处理，是为了在点击enter键，就能实现查询书籍 */
		if (view.getText().toString().length() <= 0) {
			page.searchButton.setEnabled(false);
		} else {
			page.searchButton.setEnabled(true);
			// The event is null for IME action buttons that send no key event; only the Enter key's
			// down runs the search.
			if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
				page.keyword = view.getText().toString();
				page.search(page.keyword);
			}
		}
		// Returning true consumes every editor action, including the empty-input case.
		return true;
	}
}
