/*
 * Handles a tap on the collection tab's header gallery. The entry comes from GalleryAdapter's
 * static lookup by position. A "book" entry opens the tab's DETAIL page and an "album" entry opens
 * its LIST page. Any other type does nothing. The ids are stored on the tab before the activity
 * reloads the page that reads them.
 */
package com.calvoto.ui.mall;

import android.view.View;
import android.widget.AdapterView;

import com.calvoto.model.BookEntry;
import com.calvoto.ui.adapter.GalleryAdapter;

import renmelio.calvoto.ui.activity.BookMallActivity;

final class AlbumItemClickListener implements AdapterView.OnItemClickListener {
	private final BookMallActivity activity;

	private CollectionTab collectionTab;

	AlbumItemClickListener(CollectionTab collectionTab,
			BookMallActivity activity) {
		this.collectionTab = collectionTab;
		this.activity = activity;
	}

	@Override
	public final  void onItemClick(AdapterView parent, View view,
			int position, long id) {
		BookEntry album = GalleryAdapter.getAlbum(position);
		if ("book".equals(album.type)) {
			collectionTab.bookId = String.valueOf(album.id);
			collectionTab.navigateTo(PageType.DETAIL);
			activity.loadCurrentPage();
		}
		if ("album".equals(album.type)) {
			collectionTab.albumId = String.valueOf(album.id);
			// The summary becomes the title that CollectionTab.getTitle shows in the LIST view
			// mode.
			collectionTab.albumName = album.summary;
			collectionTab.navigateTo(PageType.LIST);
			activity.loadCurrentPage();
		}
	}
}
