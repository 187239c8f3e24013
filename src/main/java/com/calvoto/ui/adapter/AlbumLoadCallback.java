/*
 * Turns the album request's events into adapter status changes, with a redraw after each. A result
 * stores the parsed books under the album id and counts one more loaded page for that id. The
 * repository's canLoadMore for the same id then chooses MORE or NO_MORE.
 */
package com.calvoto.ui.adapter;

import com.calvoto.model.BookRepository;
import com.calvoto.model.LoadState;
import com.calvoto.net.RequestCallback;
import com.calvoto.net.TaskResult;
import com.calvoto.util.AppUtils;

final class AlbumLoadCallback implements RequestCallback {

    private AlbumAdapter adapter;
    
    AlbumLoadCallback(AlbumAdapter adapter){
        this.adapter = adapter;
    }
    
    @Override
    public final void onStart() {
        adapter.setStatus(LoadState.ERROR);
        adapter.notifyDataSetChanged();
    }


    @Override
    public final void onResult(TaskResult result) {
        BookRepository.instance.parseBookList(result.data,adapter.albumId);
        // This count comes before the canLoadMore check below, and both use the album id as key.
        BookRepository.instance.incrementClickCount(adapter.albumId);
        if(BookRepository.instance.canLoadMore(adapter.albumId)){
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
