/*
 * Shows the collection books, which come from the repository's collection ID list instead of
 * getBooks. The requested page is one past the repository's shared position, which the callback
 * advances after each result. Every redraw also redraws an attached gallery adapter.
 */
package com.calvoto.ui.adapter;

import android.content.Context;

import com.calvoto.model.Book;
import com.calvoto.model.BookRepository;
import com.calvoto.net.BaseRequest;
import com.calvoto.net.ChosenBookRequest;
import com.calvoto.net.RequestSpec;

public final class CollectionAdapter extends BaseBookAdapter {
    
    private GalleryAdapter galleryAdapter;
    
    public CollectionAdapter(Context context) {
        super(context);
    }

    @Override
    public final Book getItem(int pos) {
        // getItem and getCount both use the collection list, so the base getBooks is not used for
        // rows here.
        return BookRepository.instance.getBook((String) BookRepository.instance.getCollectionIds().get(pos));
    }

    @Override
    public final BaseRequest createLoader() {
        // With position 0 this asks for page 1; after a result moves position to 1, the next load
        // asks for page 2.
        return new ChosenBookRequest(new CollectionLoadCallback(this),BookRepository.instance.position + 1);
    }

    public final void setGalleryAdapter(GalleryAdapter galleryAdapter){
        this.galleryAdapter = galleryAdapter;
    }
    
    @Override
    public final String getCacheKey() {
        return "collection";
    }
    
    
    @Override
    public final void load() {
        super.load();
        createLoader().execute(new RequestSpec[0]);
    }

    @Override
    public final int getCount() {
        return BookRepository.instance.getCollectionIds().size();
    }

    @Override
    public final long getItemId(int pos) {
        return pos;
    }
    
    @Override
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if(null != galleryAdapter){
            galleryAdapter.notifyDataSetChanged();
        }
    }
    
}
