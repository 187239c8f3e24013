/*
 * Serves keyword search results as a book list, using the filter's string form as the key. That
 * key selects the cached book ids in BookRepository, sets the initial more/no-more state and
 * serves as the cache key. load runs the base load and then a BookByKeywordRequest whose callback
 * wraps this adapter.
 */
package com.calvoto.ui.adapter;

import android.content.Context;

import com.calvoto.model.BookRepository;
import com.calvoto.model.LoadState;
import com.calvoto.model.SearchFilter;
import com.calvoto.net.BaseRequest;
import com.calvoto.net.BookByKeywordRequest;
import com.calvoto.net.RequestSpec;

import java.util.List;

public final class SearchResultAdapter extends BaseBookAdapter {
	
    public SearchFilter query;

	public SearchResultAdapter(Context context, SearchFilter filter) {
		super(context);
		this.query = filter;
		// The starting state depends on whether the repository reports more pages for this exact
		// query string.
		if (BookRepository.instance.canLoadMore(this.query.toString())) {
			setStatus(LoadState.MORE);
		} else {
			setStatus(LoadState.NO_MORE);
		}
	}

	@Override
	public final BaseRequest createLoader() {
		return new BookByKeywordRequest(new SearchLoadCallback(this),
				this.query);
	}

	@Override
	public final String getCacheKey() {
		return this.query.toString();
	}

	@Override
	public final void load() {
		super.load();
		createLoader().execute(new RequestSpec[0]);
	}

	@Override
	public final List getBooks() {
		return BookRepository.instance.getBookIds(this.query.toString());
	}
}
