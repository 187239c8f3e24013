/*
 * Shows the books of one album. Each load marks the list as loading and starts a request whose
 * callback fills the shared book repository under the album id, and the rows are read back under
 * that same id.
 */
package com.calvoto.ui.adapter;

import android.content.Context;

import com.calvoto.model.BookRepository;
import com.calvoto.net.BaseRequest;
import com.calvoto.net.BookAlbumRequest;
import com.calvoto.net.RequestSpec;

import java.util.List;

public final class AlbumAdapter extends BaseBookAdapter {
    
    String albumId;
    public AlbumAdapter(Context context, String albumId) {
        super(context);
        this.albumId = albumId;
    }

    @Override
    public final BaseRequest createLoader() {
        return new BookAlbumRequest(new AlbumLoadCallback(this),albumId);
    }

    @Override
    public final String getCacheKey() {
        // For album id "42" the key is "album42", while getBooks reads the repository list keyed
        // by the bare id.
        return "album"+albumId;
    }
    

    @Override
    public final void load() {
        super.load();
        createLoader().execute(new RequestSpec[0]);
    }

    @Override
    public final List getBooks() {
        return BookRepository.instance.getBookIds(albumId);
    }
    
}
