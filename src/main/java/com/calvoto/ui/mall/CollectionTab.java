/*
 * Collection tab. The constructor builds one collection adapter tied to a gallery adapter and puts
 * the gallery in a header of the shelf list. A tapped gallery entry, handled by
 * AlbumItemClickListener, fills albumId or bookId and moves to the LIST or DETAIL page. The
 * collection page reuses its list and adapter, while the album page gets a new AlbumAdapter each
 * time.
 */
package com.calvoto.ui.mall;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.calvoto.ui.adapter.AlbumAdapter;
import com.calvoto.ui.adapter.CollectionAdapter;
import com.calvoto.ui.adapter.GalleryAdapter;
import com.calvoto.ui.widget.BookListView;
import com.calvoto.ui.widget.DetailGallery;

import renmelio.calvoto.R;
import renmelio.calvoto.ui.activity.BookMallActivity;
import renmelio.calvoto.ui.activity.ViewMode;

public final class CollectionTab extends BookMallPage {
	private BookListView collectionList;

	private GalleryAdapter galleryAdapter;

	private DetailGallery gallery;

	private BaseAdapter collectionAdapter;

	/**
	 * Set by AlbumItemClickListener before the LIST page loads, and passed to the AlbumAdapter
	 * that page uses.
	 */
	String albumId;

	/**
	 * Title of the LIST view mode, taken from the tapped album's summary.
	 */
	String albumName;

	public CollectionTab(BookMallActivity activity) {
		super(activity);
		// Created once, so createAdapter returns this same instance each time the collection page
		// is shown.
		collectionAdapter = new CollectionAdapter(activity);
		galleryAdapter = new GalleryAdapter(activity);
		((CollectionAdapter) collectionAdapter)
				.setGalleryAdapter(galleryAdapter);
		this.title = activity.getString(R.string.tab_title_collections);
		View view = activity.findViewById(R.id.page_collection_book);
		collectionList = (BookListView) view.findViewById(R.id.list_shelves);

		// initialize gallery header to show books and albums
		view = LayoutInflater.from(activity).inflate(R.layout.list_book_header,
				null);
		gallery = (DetailGallery) view
				.findViewById(R.id.gallery_books_info);
		gallery.setAdapter(galleryAdapter);
		gallery.setOnItemClickListener(new AlbumItemClickListener(this, activity));
		// As a list header, the gallery scrolls with the shelf rows.
		collectionList.addHeaderView(view);
	}

	@Override
	public final BaseAdapter createAdapter(BookMallActivity activity) {
		// The collection page reuses its adapter, an album page gets a fresh adapter for the
		// current albumId, and other pages fall back to the base class.
		if (PageType.COLLECTION_LIST == getPageType())
			return collectionAdapter;
		else if (PageType.LIST == getPageType())
			return new AlbumAdapter(this.activity, albumId);
		else
			return super.createAdapter(activity);
	}

	/* 定义专辑tab的页面列表，以及页面的切换后跳转的页面 */
	@Override
	protected final void setupEntries() {
		entries.clear();
		/* add时，必须按（pagetype，viewmode）成对加入，用于记录上一个多个子页面互相跳转/切换的时候找到正确的上一页 */
		entries.add(PageType.COLLECTION_LIST);
		entries.add(ViewMode.COLLECTION_LIST);
		
		entries.add(PageType.LIST);
		entries.add(ViewMode.LIST);
		
		entries.add(PageType.DETAIL);
		entries.add(ViewMode.DETAIL);
		
		navigateTo(PageType.COLLECTION_LIST);
	}

	@Override
	public final ListView getListView(BookMallActivity activity) {
		// Only the collection page uses the list that carries the gallery header.
		if (PageType.COLLECTION_LIST == getPageType())
			return collectionList;
		else
			return super.getListView(activity);
	}

	@Override
	protected final  String getTitle() {
		return viewState == ViewMode.LIST ? albumName : super.getTitle();
	}

	@Override
	public final  void refreshList(BookMallActivity activity) {
		super.refreshList(activity);
		// With a single gallery item, scrolling is turned off (known once the home data is loaded).
		if (galleryAdapter.getCount() == 1)
			gallery.disableScroll();
	}
}
