/*
 * Turns a search request's events into status changes on its SearchResultAdapter, with a redraw
 * after each. A result first copies the total count into the adapter's query and then parses the
 * books under that query. It then counts one more page for the query's string form and asks
 * canLoadMore for that same key.
 */
package com.calvoto.ui.adapter;

import com.calvoto.model.BookRepository;
import com.calvoto.model.LoadState;
import com.calvoto.net.RequestCallback;
import com.calvoto.net.TaskResult;

import java.util.Map;

/**
 * Load callback for search results, which are held by a SearchResultAdapter.
 */
final class SearchLoadCallback implements RequestCallback {
    
    private SearchResultAdapter adapter;
    
    SearchLoadCallback(SearchResultAdapter adapter){
        this.adapter = adapter;
    }
    
    @Override
    public final void onStart() {
        adapter.setStatus(LoadState.ERROR);
        adapter.notifyDataSetChanged();
    }
    
    
    @Override
    public final void onResult(TaskResult result) {
        // The result data must be a Map whose total-count entry is a String, or the cast fails.
        // The count is stored before parsing, so parseFilteredBooks sees it on the query.
        String totalCount = (String) ((Map) result.data).get("booklist_totalbookcount");
        adapter.query.resultCount = totalCount;
        BookRepository.instance.parseFilteredBooks(result.data,adapter.query);
        BookRepository.instance.incrementClickCount(adapter.query.toString());
        if(BookRepository.instance.canLoadMore(adapter.query.toString())){
            adapter.setStatus(LoadState.MORE);
        }else{
            adapter.setStatus(LoadState.NO_MORE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onError() {
        adapter.setStatus(LoadState.MORE);
        adapter.notifyDataSetChanged();
    }

}
