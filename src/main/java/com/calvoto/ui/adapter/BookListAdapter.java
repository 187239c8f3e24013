/*
 * Shows the books of one category under one search filter. The constructor sets the initial status
 * from the repository's paging state, so a list whose pages are used up starts as NO_MORE. Load
 * then marks the list as loading and starts a category request whose callback stores the books.
 */
package com.calvoto.ui.adapter;

import android.content.Context;

import com.calvoto.model.BookRepository;
import com.calvoto.model.LoadState;
import com.calvoto.model.SearchFilter;
import com.calvoto.model.Category;
import com.calvoto.net.BaseRequest;
import com.calvoto.net.BookByCategoryRequest;
import com.calvoto.net.RequestSpec;

import java.util.List;

public final class BookListAdapter extends BaseBookAdapter {
    
   Category category;
   SearchFilter filter;
   
    public BookListAdapter(Context context, Category category,
            SearchFilter filter) {
        super(context);
        this.category = category;
        this.filter = filter;
        // The paging key here is category.id plus the filter, while getCacheKey and getBooks
        // use category.name plus the filter. Both spellings must stay matched with
        // BookListLoadCallback.
        if(BookRepository.instance.canLoadMore(category.id+filter.toString())){
            setStatus(LoadState.MORE);
        }else{
            setStatus(LoadState.NO_MORE);
        }
    }


    @Override
    public final BaseRequest createLoader() {
        // The request gets category.id and the filter object, and the callback gets this adapter
        // so it can read them back.
        return new BookByCategoryRequest(new BookListLoadCallback(this),category.id,filter);
    }
    
    @Override
    public final String getCacheKey() {
        return category.name + filter.toString();
    }
    
    
    @Override
    public final void load() {
        super.load();
        createLoader().execute(new RequestSpec[0]);
    }

    @Override
    public final List getBooks() {
        // This is the same string as getCacheKey, so the saved page info and the ID list share one
        // key.
        return BookRepository.instance.getBookIds(category.name + filter.toString());
    }

}
