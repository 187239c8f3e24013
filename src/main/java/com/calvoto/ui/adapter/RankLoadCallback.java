/*
 * Turns the ranking request's events into adapter status changes, with a redraw after each. A
 * result is parsed into the repository with the category, period and order string, and one more
 * page is counted under the id-based key. canLoadMore for that same key then chooses MORE or
 * NO_MORE.
 */
package com.calvoto.ui.adapter;

import com.calvoto.model.BookRepository;
import com.calvoto.model.LoadState;
import com.calvoto.net.RequestCallback;
import com.calvoto.net.TaskResult;
import com.calvoto.util.AppUtils;

final class RankLoadCallback implements RequestCallback {

    private RankAdapter adapter;
    
    RankLoadCallback(RankAdapter adapter){
        this.adapter = adapter;
    }
    
    @Override
    public final void onStart() {
        adapter.setStatus(LoadState.ERROR);
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public final void onResult(TaskResult result) {
        BookRepository.instance.parseRankBooks(result.data,adapter.category,adapter.period,adapter.order.toString());
        // This key must match the one built in the RankAdapter constructor, so that the paging
        // state carries over between adapters.
        BookRepository.instance.incrementClickCount(adapter.category.id+adapter.period+adapter.order.toString());
        if(BookRepository.instance.canLoadMore(adapter.category.id
                +adapter.period+adapter.order.toString())){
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
