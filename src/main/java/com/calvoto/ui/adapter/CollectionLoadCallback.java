/*
 * Handles the collection request's events. A result is parsed as home data into the repository,
 * one more page is counted under the fixed paging key, the status is set from canLoadMore, and the
 * shared page position is advanced. Every event ends with a redraw, which also reaches an attached
 * gallery.
 */
package com.calvoto.ui.adapter;

import com.calvoto.model.BookRepository;
import com.calvoto.model.LoadState;
import com.calvoto.net.RequestCallback;
import com.calvoto.net.TaskResult;
import com.calvoto.util.AppUtils;

final class CollectionLoadCallback implements RequestCallback {
    
    private CollectionAdapter adapter;
    
    CollectionLoadCallback(CollectionAdapter adapter){
        this.adapter = adapter;
    }
    
    @Override
    public final void onStart() {
        adapter.setStatus(LoadState.ERROR);
        adapter.notifyDataSetChanged();
    }
    
    
    @Override
    public final void onResult(TaskResult result) {
        BookRepository.instance.parseHomeData(result.data);
        // Paging for collections uses the fixed key "collections"; each loaded page is counted.
        BookRepository.instance.incrementClickCount("collections");
        if(BookRepository.instance.canLoadMore("collections")){
            adapter.setStatus(LoadState.MORE);
        }else{
            adapter.setStatus(LoadState.NO_MORE);
        }
        // Advanced only on a result, so after an error the next load asks for the same page again.
        BookRepository.instance.position++;
        AppUtils.logInfo("notifyDataSetChanged", "--------------------------------------------------notifyDataSetChanged---------");
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onError() {
        adapter.setStatus(LoadState.MORE);
        adapter.notifyDataSetChanged();
    }

}
