/*
 * Base for the book mall's tab pages. Each subclass fills entries with PageType/ViewMode pairs,
 * and navigateTo moves between them, pushing the page being left onto history so goBack can return
 * to it. The activity calls setupTitleBar, refreshList and refreshPage to draw the current state.
 * refreshList binds the adapter that createAdapter builds and routes row clicks to
 * handleItemClick, which saves the scroll position and opens book detail. refreshPage fills the
 * detail view from BookRepository, fetching the book first when it is not loaded yet; pageType,
 * bookId and filter are the state these methods share.
 */
package com.calvoto.ui.mall;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvoto.model.Book;
import com.calvoto.model.BookRepository;
import com.calvoto.model.BookStore;
import com.calvoto.model.SearchFilter;
import com.calvoto.model.ListPosition;
import com.calvoto.ui.adapter.BaseBookAdapter;
import com.calvoto.ui.adapter.LocalBookCursorAdapter;
import com.calvoto.ui.widget.BookCoverView;
import com.calvoto.ui.widget.IndicatorTextView;
import com.calvoto.ui.widget.TitleBarSmall;
import com.calvoto.util.AppUtils;
import com.calvoto.util.BookResources;
import com.calvoto.util.CollectionJoiner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import renmelio.calvoto.R;
import renmelio.calvoto.ui.activity.BookMallActivity;
import renmelio.calvoto.ui.activity.ViewMode;

public abstract class BookMallPage {
	/**
	 * The ViewMode paired with pageType in entries; only navigateTo changes it.
	 */
	public ViewMode viewState;
	PageType pageType;
	private int titleImageId = -1;
	/**
	 * Flat list of pairs: a PageType at each even index and its ViewMode right after it.
	 * navigateTo depends on this layout.
	 */
	protected ArrayList entries = new ArrayList();
	/**
	 * Earlier PageTypes, newest on top. An empty stack means the page is at its root, and the back
	 * button leads to the shelves.
	 */
	public Stack history = new Stack();
	public SearchFilter filter;
	public String title;
	public String bookId;
	private TextView listHeader;
	BookMallActivity activity;
	private TextView topHeader;
	
	/**
	 * setupEntries runs before activity is assigned, and for subclasses before their own field
	 * initializers, so overrides may use only entries and navigateTo.
	 */
	public BookMallPage(BookMallActivity paramBookMallActivity) {
		setupEntries();
		this.activity = paramBookMallActivity;
		// Both headers share one id but sit in different containers, so each is found through its
		// own parent view.
		this.listHeader = ((TextView)this.activity.findViewById(R.id.page_list_book).findViewById(R.id.booklist_float_header));
		this.topHeader = ((TextView)this.activity.findViewById(R.id.page_top_type).findViewById(R.id.booklist_float_header));
	}
	
	/**
	 * Fills the filter list with the groups from getFilterItems; FilterGroupAdapter gets the page
	 * so it can call back into it.
	 */
	static void showFilterOptions(BookMallPage page) {
		((ListView) page.activity.findViewById(R.id.filter_listview)).setAdapter(new FilterGroupAdapter(page, page.getFilterItems()));
	}
	
	/**
	 * Deletes children depth first, then the folder itself. It returns true only when the path
	 * existed and the walk finished. It returns false when the path is absent, when anything
	 * throws, or when a subdirectory fails to delete; in that last case it stops at once and
	 * leaves later entries in place. The results of plain-file deletes and of the final delete are
	 * not checked.
	 */
	public static boolean deleteRecursive(File paramFile) {
		boolean flag = false;
		try {
			boolean flag2 = paramFile.exists();
			flag = false;
			if (flag2) {
				File[] arrayOfFile = paramFile.listFiles();
				int i = 0;
				while (i < arrayOfFile.length) {
					if (arrayOfFile[i].isDirectory()) {
						if (deleteRecursive(arrayOfFile[i]))
							++i;
						else
							return flag;
					} else {
						arrayOfFile[i].delete();
						++i;
					}
				}
				paramFile.delete();
				flag = true;
			}

			return flag;
		} catch (Exception e) {

		}
		return flag;
	}
	
	/**
	 * Default for pages with no list. Callers here invoke it again and again, sometimes only to
	 * test the type of the adapter it returns.
	 */
	public BaseAdapter createAdapter(BookMallActivity paramBookMallActivity) {
		return null;
	}
	
	/**
	 * history must not be empty, or pop throws EmptyStackException. Navigating with push off keeps
	 * the popped page from going back onto the stack.
	 */
	public final void goBack(BookMallActivity paramBookMallActivity) {
		PageType localPageType = (PageType) this.history.pop();
		navigateTo(localPageType, false);
		paramBookMallActivity.loadCurrentPage();
	}
	
	protected abstract void setupEntries() ;
	
	/**
	 * Ordinary forward navigation: the current page is recorded in history.
	 */
	public final void navigateTo(PageType paramPageType) {
		navigateTo(paramPageType, true);
	}
	
	/**
	 * Only even indices are scanned, because i grows twice per pass, and the scan stops before the
	 * last slot so that i + 1 stays in range. Example with SearchPage's eight entries and DETAIL:
	 * i = 0, then 2, then 4 matches, and viewState becomes entries[5], ViewMode.DETAIL. An unknown
	 * type leaves all state unchanged. The first navigation pushes nothing because pageType is
	 * still null.
	 */
	public final void navigateTo(PageType paramPageType, boolean paramBoolean) {
		for (int i = 0;; i++) {
			if (i >= -1 + this.entries.size())
				break;
			if (paramPageType == this.entries.get(i)) {
				if ((this.pageType != null) && (paramBoolean))
					this.history.push(this.pageType);
				this.pageType = paramPageType;
				this.viewState = ((ViewMode) this.entries.get(i + 1));
				break;
			}
			i++;
		}
	}
	
	/**
	 * Left button: back to the shelves at the root, otherwise ToolbarClickListener. Right button,
	 * by state: share on detail, filter on lists that use a BaseBookAdapter outside CollectionTab,
	 * and 完成 on the filter screen.
	 */
	public final void setupTitleBar(TitleBarSmall paramTitleBarSmall, BookMallActivity paramBookMallActivity) {
		paramTitleBarSmall.setLeftButtonBackground(R.drawable.arrow_button_drawable);
		paramTitleBarSmall.setLeftText(this.activity.getString(R.string.back));
		paramTitleBarSmall.setLeftClickListener((this.history.isEmpty()) ? new BackToShelvesListener(this, paramBookMallActivity) : new ToolbarClickListener(this, paramBookMallActivity));
		if (this.viewState == ViewMode.DETAIL) {
			paramTitleBarSmall.showRightButton();
			paramTitleBarSmall.setRightText(paramBookMallActivity.getString(R.string.book_share));
		}
		if ((!(this instanceof CollectionTab))
				&& ((this.viewState == ViewMode.LIST) || (this.viewState == ViewMode.LIST_TOP_TYPE))
				&& ((createAdapter(paramBookMallActivity) instanceof BaseBookAdapter))) {
			paramTitleBarSmall.showRightButton();
			paramTitleBarSmall.setRightText("筛选");
		}
		if (this.viewState == ViewMode.FILTER_MAIN) {
			paramTitleBarSmall.showRightButton();
			paramTitleBarSmall.setRightText("完成");
		}
		// Repeats the checks above so that each right-button label gets its matching listener; any
		// other state gets a null listener.
		paramTitleBarSmall.setRightClickListener(
						(this.viewState == ViewMode.DETAIL) ? new ShareClickListener(this) :
						

					(((this instanceof CollectionTab)) || (
						(this.viewState != ViewMode.LIST) &&
						(this.viewState != ViewMode.LIST_TOP_TYPE)) || (!(createAdapter(this.activity) instanceof BaseBookAdapter))) ?
						
						(this.viewState == ViewMode.FILTER_MAIN) ? new BackClickListener(this) : null :
							new FilterClickListener(this));
		String str = "" + getTitle();
		if (str.length() > 0)
			paramTitleBarSmall.setTitle(str, true);
		if (this.titleImageId != -1)
			paramTitleBarSmall.setTitleImage(this.titleImageId);
		// Runs last so that, at the root, the bookshelves label replaces the back text set at the
		// top.
		if (this.history.isEmpty()) {
			paramTitleBarSmall.setLeftButtonBackground(R.drawable.arrow_button_drawable);
			paramTitleBarSmall.setLeftText(paramBookMallActivity.getString(R.string.bookshelves_txt));
		}
	}
	
	/**
	 * Only list page types react. A null item counts as handled. A Book saves the list's scroll
	 * spot, stores the book id and opens DETAIL with a history push. Any other item, or any other
	 * page type, returns false.
	 */
	boolean handleItemClick(AdapterView paramAdapterView, View paramView,
			int paramInt, long paramLong) {
		boolean flag = false;
		int i = 0;
		switch (pageType) {
		case LIST:
		case COLLECTION_LIST:
			Object localObject = paramAdapterView.getAdapter().getItem(
					paramInt);
			if (localObject == null) {
				flag = true;
			} else if (localObject instanceof Book) {
				Book localBook = (Book) localObject;
				int j = 0;
				int k = 0;
				BaseAdapter localBaseAdapter = createAdapter(activity);
				if ((localBaseAdapter != null)
						&& ((localBaseAdapter instanceof BaseBookAdapter))) {
					// The position is the first visible row plus its top offset in pixels, the
					// pair setSelectionFromTop needs to restore the same scroll.
					j = getListView(activity).getFirstVisiblePosition();
					View localView = getListView(activity).getChildAt(0);
					i = 0;
					if (localView != null)
						i = localView.getTop();
					((BaseBookAdapter) localBaseAdapter).putPageInfo(j, i);
				}

				// Cursor adapters get no putPageInfo call, so their position goes to the
				// repository's shared map instead.
				if ((localBaseAdapter != null)
						&& ((localBaseAdapter instanceof LocalBookCursorAdapter))) {
					k = getListView(activity).getFirstVisiblePosition();
					View localView2 = getListView(activity).getChildAt(0);
					int m = 0;
					if (localView2 != null)
						m = localView2.getTop();
					// Cached under the "favorite" key; refreshList reads it back for cursor
					// adapters.
					BookRepository.instance.listPositions.put("favorite",
							new ListPosition(k, m));
				}
				// bookId must be set before navigating, because refreshPage and getTitle read it
				// for DETAIL.
				this.bookId = localBook.getBookId();
				navigateTo(PageType.DETAIL, true);
				flag = true;
			}
			break;
		default:
			break;
		}
		return flag;
	}
	
	/**
	 * Subclasses may override this to use another list; the base uses the activity's shared page
	 * list.
	 */
	public ListView getListView(BookMallActivity paramBookMallActivity) {
		return paramBookMallActivity.pageList;
	}
	
	/**
	 * Detail shows the book's title, so the book must already be in BookRepository. A LIST with a
	 * non-empty filter reads 筛选结果, the filter page reads 筛选条件, and anything else uses the title
	 * field.
	 */
	protected String getTitle() {
		String str = (this.viewState == ViewMode.DETAIL) ? BookRepository.instance
				.getBook(this.bookId).getTitle() : this.viewState == ViewMode.LIST
				&& !getFilterModel().isEmpty() ? "筛选结果"
				: this.pageType == PageType.FILTER_MAIN ? "筛选条件" : this.title;

				return str;
	}
	
	protected List getFilterItems() {
		return null;
	}
	
	/**
	 * Builds a new adapter on each call and attaches it, then restores the scroll position and
	 * click handling.
	 */
	public void refreshList(BookMallActivity paramBookMallActivity) {
		BaseAdapter localBaseAdapter = createAdapter(paramBookMallActivity);
		// getFilterModel runs first, so filter is never null when isEmpty is called on the field.
		if (((localBaseAdapter instanceof BaseBookAdapter))
				&& (getFilterModel() != null) && (!this.filter.isEmpty())) {
			// 0 is View.VISIBLE. Both headers show the filter's string form, and a toast appears
			// when the filter matches no rows.
			this.listHeader.setVisibility(0);
			this.listHeader.setText(this.filter.toString());
			this.topHeader.setVisibility(0);
			this.topHeader.setText(this.filter.toString());
			if (localBaseAdapter.getCount() == 0)
				AppUtils.showToastWithDuration(paramBookMallActivity,
						"未找到符合条件的小说", 0);
		}

		else {
			this.listHeader.setVisibility(View.GONE);
			this.topHeader.setVisibility(View.GONE);
		}

		getListView(paramBookMallActivity).setAdapter(localBaseAdapter);
		// Only cursor adapters restore scroll here, from the position handleItemClick saved.
		if ((localBaseAdapter != null)
				&& ((localBaseAdapter instanceof LocalBookCursorAdapter))) {
			ListPosition savedPosition = (ListPosition) BookRepository.instance.listPositions
					.get("favorite");
			if (savedPosition != null)
				getListView(paramBookMallActivity).setSelectionFromTop(
						savedPosition.position, savedPosition.top);
		}
		getListView(paramBookMallActivity).setOnItemClickListener(
				new PageItemClickListener(this, paramBookMallActivity));
	}
	
	public final PageType getPageType() {
		return this.pageType;
	}
	
	/**
	 * On detail, a book that is missing or whose detail is not loaded yet (selected unset) is
	 * fetched first and the method returns early; the callback is expected to refresh again once
	 * data arrives.
	 */
	public void refreshPage(BookMallActivity paramBookMallActivity) {
		BookMallActivity.dismissDialogs();
		if (this.viewState == ViewMode.DETAIL) {
			// Scrolls back to the top so a newly opened book starts at its header.
			paramBookMallActivity.bookDetailPage.scrollTo(0, 0);
			Book localBook1 = BookRepository.instance.getBook(this.bookId);
			if ((localBook1 == null) || (!localBook1.selected)) {
				AsyncTask localBookDetailRequest = new BookDetailRequest(this,
						new BookDetailCallback(this, paramBookMallActivity),
						this.bookId);
				localBookDetailRequest.execute((Object[]) null);
				BookMallActivity.attachTask(localBookDetailRequest);
				return;
			} else {
				Book localBook2 = BookRepository.instance.getBook(this.bookId);
				View localView = paramBookMallActivity.bookDetailPage;
				TextView localTextView1 = (TextView) localView
						.findViewById(R.id.bookdetail_author);
				TextView localTextView2 = (TextView) localView
						.findViewById(R.id.bookdetail_book_name);
				TextView localTextView3 = (TextView) localView
						.findViewById(R.id.bookdetail_book_category);
				TextView localTextView4 = (TextView) localView
						.findViewById(R.id.bookdetail_book_size);
				TextView localTextView5 = (TextView) localView
						.findViewById(R.id.bookdetail_book_download);
				TextView localTextView6 = (TextView) localView
						.findViewById(R.id.bookdetail_book_status);
				TextView localTextView7 = (TextView) localView
						.findViewById(R.id.bookdetail_book_new);
				IndicatorTextView localIndicatorTextView1 = (IndicatorTextView) localView
						.findViewById(R.id.bookdetail_book_simple_desc_txt);
				IndicatorTextView localIndicatorTextView2 = (IndicatorTextView) localView
						.findViewById(R.id.bookdetail_book_comment_txt);
				ImageView localImageView1 = (ImageView) localView
						.findViewById(R.id.bookdetail_cover);
				ImageView localImageView2 = (ImageView) localView
						.findViewById(R.id.bookdetail_line);
				TextView localTextView8 = (TextView) localView
						.findViewById(R.id.bookdetail_cover_name);
				// Authors are joined with a comma and a space, so two authors appear as "A, B".
				String str1 = CollectionJoiner.join(localBook2.getAuthors(), ", ");
				localTextView1.setText(str1);
				String str2 = localBook2.getDescription();
				// The description is placed into the book_desc string resource, and the result is
				// parsed as HTML further down.
				String str3 = paramBookMallActivity.getResources().getString(R.string.book_desc, str2);
				String str4 = localBook2.category;
				String str5 = localBook2.wordCount;
				String str6 = localBook2.formatReadCount();
				String str7 = localBook2.lastChapter;
				String str8 = localBook2.getRemark();
				localTextView3.setText(str4);
				localTextView4.setText(str5);
				localTextView5.setText(str6);
				localTextView7.setText(str7);
				localTextView2.setText(localBook2.getTitle());
				localTextView6.setText(localBook2.getFullFlagLabel());
				// The comment text, its heading and its divider show only for a non-empty remark.
				if ((str8 != null) && (str8.length() > 0)) {
					localIndicatorTextView2.setText(str8);
					localIndicatorTextView2.setVisibility(View.VISIBLE);
					localView.findViewById(R.id.txt_b_book_comment).setVisibility(View.VISIBLE);
					localView.findViewById(R.id.line_b_book_comment).setVisibility(View.VISIBLE);
				} else {
					localIndicatorTextView2.setVisibility(View.GONE);
					localView.findViewById(R.id.txt_b_book_comment).setVisibility(View.GONE);
					localView.findViewById(R.id.line_b_book_comment).setVisibility(View.GONE);
				}
				localIndicatorTextView2.setTextColor(Color.BLACK);
				paramBookMallActivity.getResources().getString(R.string.book_desc);
				localIndicatorTextView1.setVisibility(View.VISIBLE);
				localView.findViewById(R.id.linearlayout_book_desc).setVisibility(View.VISIBLE);
				// The whole description area is hidden when the book has no description text.
				if ((str2 != null) && (str2.length() > 0)) {
					localIndicatorTextView1.setText(Html.fromHtml(str3));
				}else {
					localIndicatorTextView1.setVisibility(View.GONE);
					localView.findViewById(R.id.linearlayout_book_desc).setVisibility(View.GONE);
				}
				localIndicatorTextView1.setTextColor(Color.BLACK);
				Log.i("msg", str3);
				String str10 = localBook2.getBookId();
				if (str10.equals("15619"))
					localBook2.setInternalId("015619");

				// The cover is decoded at the image view's current size. When no bitmap comes
				// back, the placeholder shows with the title text over it and the divider line
				// hidden.
				Bitmap localBitmap = localBook2.loadCoverBitmap(paramBookMallActivity,
						localImageView1.getWidth(), localImageView1.getHeight());
				localTextView8.setText(localBook2.getTitle());
				if (localBitmap != null) {
					localImageView1.setImageBitmap(localBitmap);
					localImageView2.setVisibility(View.VISIBLE);
					localTextView8.setVisibility(View.GONE);
				} else {
					localImageView1
							.setImageBitmap(BookResources.placeholderBitmap);
					localTextView8.setVisibility(View.VISIBLE);
					localImageView2.setVisibility(View.GONE);
				}
				
				LinearLayout localLinearLayout = (LinearLayout) localView
						.findViewById(R.id.similarbooks);
				// Cleared first so that repeated refreshes do not stack old covers.
				localLinearLayout.removeAllViews();
				List localList = localBook2.attachments;
				// At most three similar books are shown, from attachments at i = 0, 1 and 2. Each
				// id is looked up in the repository, and a click on a cover opens that book.
				for (int i = 0; (i < localList.size()) && (i <= 2); i++) {
					String str11 = (String) localList.get(i);
					Book localBook3 = BookRepository.instance.getBook(str11);
					View localView1 = LayoutInflater.from(paramBookMallActivity).inflate(R.layout.similar_book, null);
					BookCoverView localBookCoverView = (BookCoverView) localView1.findViewById(R.id.similar_book);
					localBookCoverView.setBook(localBook3);
					localView1.setClickable(true);
					localView1.setOnClickListener(new BookClickListener(this, localBook3));
					localLinearLayout.addView(localView1);
				}
				ImageButton localImageButton1 = (ImageButton) localView.findViewById(R.id.btn_book_download);
				// The download button is disabled when BookStore holds this book under type 1 and
				// its source type is not 6; otherwise it is enabled.
				if ((BookStore.hasBookOfType(paramBookMallActivity.getContentResolver(), localBook2.getBookId(), 1)) && (BookStore.getBookSourceType(paramBookMallActivity.getContentResolver(), localBook2.getBookId()) != 6)) {
					localImageButton1.setImageResource(R.drawable.bt_download);
					localImageButton1.setEnabled(false);
				}else {
					localImageButton1.setImageResource(R.drawable.bt_download_f);
					localImageButton1.setEnabled(true);
				}
				ImageButton localImageButton2 = (ImageButton) localView.findViewById(R.id.btn_book_favorite);
				// The favourite icon shows the filled state when the store holds the book under
				// type 2.
				if (BookStore.hasBookOfType(paramBookMallActivity.getContentResolver(), localBook2.getBookId(), 2)) {
					localImageButton2.setImageResource(R.drawable.bt_favorite);
				}else {
					localImageButton2.setImageResource(R.drawable.bt_favorite_f);
				}
				ImageButton localImageButton3 = (ImageButton) localView.findViewById(R.id.btn_book_online_read);
				// Listeners are rebuilt on each refresh so they act on the book now shown.
				localImageButton3.setOnClickListener(new BookOpenListener(this,paramBookMallActivity, localBook2));
				localImageButton1.setOnClickListener(new DownloadButtonListener(
						this, paramBookMallActivity, localBook2));
				localImageButton2.setOnClickListener(new FavoriteButtonListener(
						this, paramBookMallActivity, localBook2));
			}
		}
		// Reached in every state except a detail that is still being fetched.
		paramBookMallActivity.showPage(this.viewState);
	}
	
	/**
	 * Built on first use, so callers never get null.
	 */
	public SearchFilter getFilterModel() {
		if (this.filter == null)
			this.filter = new SearchFilter();
		return this.filter;
	}
}
