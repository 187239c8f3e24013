/*
 * Turns the category request's events into adapter status changes, with a redraw after each. A
 * result is parsed into the repository with the category and the filter's string form, and one
 * more page is counted under the id-based key. The repository's canLoadMore for that key then
 * chooses MORE or NO_MORE.
 */
package com.calvoto.ui.adapter;

import com.calvoto.model.BookRepository;
import com.calvoto.model.LoadState;
import com.calvoto.net.RequestCallback;
import com.calvoto.net.TaskResult;
import com.calvoto.util.AppUtils;

final class BookListLoadCallback implements RequestCallback {

    private BookListAdapter adapter;
    
    BookListLoadCallback(BookListAdapter adapter){
        this.adapter = adapter;
    }
    
    @Override
    public final void onStart() {
        adapter.setStatus(LoadState.ERROR);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onResult(TaskResult result) {
        // Parsing runs first so the new books are in the repository before the list is redrawn at
        // the end.
        BookRepository.instance.parseCategoryBooks(result.data,adapter.category,adapter.filter.toString());
        // The key is category.id plus the filter, matching the BookListAdapter constructor.
        BookRepository.instance.incrementClickCount(adapter.category.id+adapter.filter.toString());
        if(BookRepository.instance.canLoadMore(adapter.category.id
                +adapter.filter.toString())){
            adapter.setStatus(LoadState.MORE);
        }else{
            adapter.setStatus(LoadState.NO_MORE);
        }
        AppUtils.logInfo("notifyDataSetChanged", "--------------------------------------------------notifyDataSetChanged---------");
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public final void onError() {
        adapter.setStatus(LoadState.MORE);
        adapter.notifyDataSetChanged();
    }

}
