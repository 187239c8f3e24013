/*
 * Robolectric tests that drive the online book mall through its own views and listeners, against
 * the stub server started with a chosen catalog. Each test first calls openMall, which starts the
 * server, empties the BookRepository singleton, opens the shelf, clicks its right title button and
 * keeps the next activity as the mall. loaded() is the sync point after every navigation step: it
 * waits until no dialog is showing and the current page either has a non-list view mode or a
 * filled adapter. The row helpers read mall.currentPage each time, so after a tab or page change
 * they follow the new list, and they match rows by book title or by the text of the row's views.
 */
package renmelio.calvoto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.calvoto.model.Book;
import com.calvoto.model.BookStore;
import com.calvoto.model.BookRepository;

import renmelio.calvoto.ui.activity.BookMallActivity;
import renmelio.calvoto.ui.activity.ShelvesActivity;
import renmelio.calvoto.ui.activity.ViewMode;

/**
 * The online book mall against the stand-in server (stubs/catalog.txt), reached from the shelf's right
 * title button; tabs, lists, filter and detail page driven through the app's own views and listeners.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookMallTest {
	/**
	 * Set by openMall and read by every helper, so each test must call openMall before anything
	 * else.
	 */
	private BookMallActivity mall;

	/** The shipped catalog with 22 more books in 历史/历史传奇, so that the collections list and 历史 have a second page. */
	private static java.nio.file.Path largerCatalog() throws Exception {
		// The stubs.dir system property picks the stub folder, with the relative path "stubs" as
		// the default.
		java.nio.file.Path dir = java.nio.file.Paths.get(System.getProperty("stubs.dir", "stubs"));
		StringBuilder s = new StringBuilder(new String(java.nio.file.Files.readAllBytes(dir.resolve("catalog.txt")), "UTF-8"));
		// Appends 22 records with ids 3001 to 3022, named 旧书1 to 旧书22, each with the same author
		// and sub line.
		for (int i = 1; i <= 22; i++)
			s.append("\nbook ").append(3000 + i).append("\nname 旧书").append(i).append("\nauthor 佚名\nsub 32\n");
		// A new temp file is written on each call, so the shipped catalog itself is never changed.
		java.nio.file.Path file = java.nio.file.Files.createTempFile("mall-catalog", ".txt");
		java.nio.file.Files.write(file, s.toString().getBytes("UTF-8"));
		return file;
	}

	private void openMall() throws Exception {
		openMall(java.nio.file.Paths.get(System.getProperty("stubs.dir", "stubs"), "catalog.txt"));
	}

	private void openMall(java.nio.file.Path catalog) throws Exception {
		// The server gets the catalog before the shelf starts, so the mall's first load already
		// reads it.
		AppHost.startServer(catalog);
		BookRepository.instance.clear(); // the repository is a process-wide singleton: a fresh process per test
		Activity shelf = AppHost.start();
		shelf.findViewById(R.id.shelves_title_bar).findViewById(R.id.title_bar_right_button).performClick();
		// Waits up to 5000 ms for the activity the shelf button starts.
		mall = (BookMallActivity) AppHost.next(shelf, 5000);
		// Returning only once loaded means every test begins on a filled 精选 list.
		loaded();
	}

	private ListView list() {
		// currentPage is looked up on each call, so this always returns the list of whichever page
		// is showing now.
		return mall.currentPage.getListView(mall);
	}

	/** Waits until the mall's loading dialog is gone and, on a list page, the list is filled. */
	private void loaded() {
		AppHost.waitFor(() -> {
			android.app.Dialog d = ShadowDialog.getLatestDialog();
			// A showing dialog counts as still loading.
			if (d != null && d.isShowing())
				return false;
			// These modes show no list, so there is no adapter count to wait for.
			if (mall.currentPage.viewState == ViewMode.DETAIL || mall.currentPage.viewState == ViewMode.SEARCH_BOOK
					|| mall.currentPage.viewState == ViewMode.FILTER_MAIN)
				return true;
			Adapter a = list().getAdapter();
			// An adapter that is missing or empty means the page's data has not arrived yet.
			return a != null && a.getCount() > 0;
		}, 10000);
	}

	private void tab(int id) {
		mall.findViewById(id).performClick();
		// Idles the main looper so the click's work runs before loaded starts polling.
		AppHost.idle();
		loaded();
	}

	/** The rows' titles of the current list (books or names). */
	private String rows() {
		ListView lv = list();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			// Rows whose item is null add nothing, so only real entries appear in the string.
			if (o != null)
				sb.append(o instanceof Book ? ((Book) o).getTitle() : texts(lv.getAdapter().getView(i, null, lv))).append(';');
		}
		return sb.toString();
	}

	private int position(String text) {
		ListView lv = list();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			// Uses the same text rule as rows(). The first row that contains the text wins, so
			// "历史" also matches a row such as "历史 共N本".
			String t = o instanceof Book ? ((Book) o).getTitle() : o == null ? "" : texts(lv.getAdapter().getView(i, null, lv));
			if (t.contains(text))
				return i;
		}
		// The message lists every row, so a failure shows what the list did hold.
		throw new AssertionError(text + " not in " + rows());
	}

	private void click(String text) {
		ListView lv = list();
		int i = position(text);
		// Clicks with a view freshly built by getView, so a row works even when it is not laid out
		// on screen.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getAdapter().getItemId(i));
		AppHost.idle();
		loaded();
	}

	private static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + " ";
		StringBuilder sb = new StringBuilder();
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	private View titleButton(int id) {
		// Searches inside the mall's title bar only, since other bars use the same button ids.
		return mall.findViewById(R.id.mall_title_bar).findViewById(id);
	}

	private String title() {
		return ((TextView) titleButton(R.id.title_bar_txt)).getText().toString();
	}

	private String detail(int id) {
		return ((TextView) mall.bookDetailPage.findViewById(id)).getText().toString();
	}

	private void openDetail(String book) {
		click(book);
		// Also checks the name, because the previous book's details can still be on screen while
		// the new one loads.
		AppHost.waitFor(() -> mall.currentPage.viewState == ViewMode.DETAIL && book.equals(detail(R.id.bookdetail_book_name)), 10000);
	}

	private int favourites() {
		// Counts the rows of type 2 in the book provider; try-with-resources closes the cursor.
		try (Cursor c = mall.getContentResolver().query(Book.CONTENT_URI, new String[] { "title" }, "type=?",
				new String[] { "2" }, null)) {
			return c.getCount();
		}
	}

	@Test
	public void collectionsTabShowsBooksGalleryAndLists() throws Exception {
		openMall();
		assertEquals("精选", title());
		// the shipped catalog's books, all on the first page, which is the last: no "more"
		assertEquals("青云问道;星河剑歌;小城灯火;写字楼的春天;长安客栈;烽火少年行;雨巷书店;", rows());
		// The footer's "more" is gone when the first page is also the last.
		assertEquals(View.GONE, list().findViewById(R.id.book_list_footer_more).getVisibility());
		AdapterView gallery = (AdapterView) list().findViewById(R.id.gallery_books_info);
		assertEquals(4, gallery.getAdapter().getCount());
		assertTrue(AppHost.texts(mall), AppHost.texts(mall).contains("暖心小说精选"));
		assertEquals(3, BookRepository.instance.getCategories().size());
		AppHost.screenshot(mall, "mall-collections");
	}

	@Test
	public void collectionsListPagesOnTheFooter() throws Exception {
		openMall(largerCatalog());
		// footer: a full page of 20 offers "more", which loads page 2, the last
		View more = list().findViewById(R.id.book_list_footer_more);
		// The adapter holds two rows beyond the books, so a count of 22 means a full page of 20.
		assertEquals(20, list().getAdapter().getCount() - 2);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// Waits until the second page has been appended.
		AppHost.waitFor(() -> list().getAdapter().getCount() - 2 > 20, 10000);
		assertTrue(rows(), rows().contains("旧书22;"));
		assertEquals(View.GONE, more.getVisibility());
		// another tab and back: the list is where it was left
		list().setSelection(position("旧书20"));
		AppHost.idle();
		int first = list().getFirstVisiblePosition();
		// A first position above zero shows the scroll took effect; at zero the restore check
		// would prove nothing.
		assertTrue(first > 0);
		tab(R.id.menubar_cate);
		tab(R.id.menubar_jingxuan);
		assertEquals(first, list().getFirstVisiblePosition());
		// a book without a comment hides the comment part; the next book with one shows it again
		openDetail("旧书22");
		assertEquals(View.GONE, mall.bookDetailPage.findViewById(R.id.txt_b_book_comment).getVisibility());
		back();
		openDetail("青云问道");
		assertEquals(View.VISIBLE, mall.bookDetailPage.findViewById(R.id.txt_b_book_comment).getVisibility());
		assertEquals(View.VISIBLE, mall.bookDetailPage.findViewById(R.id.bookdetail_book_comment_txt).getVisibility());
	}

	@Test
	public void galleryOpensAlbumListAndBookDetail() throws Exception {
		openMall();
		AdapterView gallery = (AdapterView) list().findViewById(R.id.gallery_books_info);
		// A null view is enough, since the gallery's listener is keyed on position.
		gallery.performItemClick(null, 0, 0);
		AppHost.idle();
		loaded();
		assertEquals("暖心小说精选", title());
		assertEquals("小城灯火;长安客栈;雨巷书店;", rows());
		back();
		gallery.performItemClick(null, 1, 1);
		AppHost.waitFor(() -> "星河剑歌".equals(detail(R.id.bookdetail_book_name)), 10000);
		assertEquals(ViewMode.DETAIL, mall.currentPage.viewState);
	}

	@Test
	public void categoryTabListsCategoriesWithCountsAndTheirPagedBooks() throws Exception {
		openMall(largerCatalog());
		tab(R.id.menubar_cate);
		assertEquals("分类", title());
		// Captures the total book count the 历史 row shows, used later to check paging reaches all
		// of them.
		java.util.regex.Matcher count = java.util.regex.Pattern.compile("历史 共(\\d+)本").matcher(rows());
		assertTrue(rows(), count.find());
		click("历史");
		assertEquals("历史", title());
		assertTrue(rows(), rows().startsWith("长安客栈;烽火少年行;"));
		assertFalse(rows(), rows().contains("青云问道"));
		// The category list has one extra row, not two as on the collections page.
		assertEquals(20, list().getAdapter().getCount() - 1);
		list().findViewById(R.id.book_list_footer_more).performClick();
		AppHost.waitFor(() -> list().getAdapter().getCount() - 1 > 20, 10000);
		// After "more", the list holds exactly the number of books the category row announced.
		assertEquals(Integer.parseInt(count.group(1)), list().getAdapter().getCount() - 1);
	}

	@Test
	public void rankTabListsRanksAndPeriods() throws Exception {
		openMall();
		tab(R.id.menubar_rank);
		assertTrue(rows(), rows().contains("人气榜") && rows().contains("新书榜"));
		click("新书榜");
		assertEquals("新书榜", title());
		assertEquals(View.VISIBLE, mall.topTypeView.getVisibility());
		// On the 新书榜 the default period lists these two in this order; the month period below
		// reverses them.
		assertEquals("雨巷书店;写字楼的春天;", rows());
		AppHost.screenshot(mall, "mall-rank");
		mall.topTypeView.getChildAt(2).performClick(); // 本月
		AppHost.idle();
		loaded();
		assertEquals("写字楼的春天;雨巷书店;", rows());
	}

	@Test
	public void favoritesTabListsAndDeletesFavourites() throws Exception {
		openMall();
		for (String book : new String[] { "青云问道", "星河剑歌" }) {
			openDetail(book);
			mall.bookDetailPage.findViewById(R.id.btn_book_favorite).performClick();
			back();
		}
		tab(R.id.menubar_favor);
		// Two four-character titles plus two ';' make 10 characters, so exactly these two
		// favourites are listed.
		assertTrue(rows(), rows().contains("青云问道;") && rows().contains("星河剑歌;") && rows().length() == 10);
		for (int which = 0; which < 2; which++) {
			// The long-click listener is called directly on row 0. The first pass picks item 0,
			// which deletes one favourite and leaves 1; the second picks item 1, which deletes all
			// and leaves 0.
			list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(which == 0 ? "删除收藏" : "删除全部收藏", dialog.getListView().getAdapter().getItem(which));
			shadowOf(dialog).clickOnItem(which);
			AppHost.idle();
			assertEquals(1 - which, favourites());
		}
	}

	@Test
	public void searchTabFindsBooksByKeywordAndHotWord() throws Exception {
		openMall();
		tab(R.id.menubar_search);
		mall.findViewById(R.id.search_book_bt).performClick();
		// An empty input only shows the hint toast and runs no search.
		assertEquals(mall.getString(R.string.search_book_notxt_hint), ShadowToast.getTextOfLatestToast());
		((TextView) mall.findViewById(R.id.search_book_input)).setText("周晴");
		mall.findViewById(R.id.search_book_bt).performClick();
		AppHost.idle();
		loaded();
		assertEquals("搜索：周晴", title());
		assertEquals("小城灯火;雨巷书店;", rows());
		back();
		TextView input = (TextView) mall.findViewById(R.id.search_book_input);
		input.setText("长安");
		input.requestFocus();
		AppHost.key(mall, KeyEvent.KEYCODE_ENTER); // a down and an up: one search
		loaded();
		assertEquals("长安客栈;", rows());
		back();
		assertEquals(ViewMode.SEARCH_BOOK, mall.currentPage.viewState);
		AdapterView hot = (AdapterView) mall.findViewById(R.id.seach_book_result_gv);
		// trim drops the trailing space that texts adds.
		assertEquals("剑", texts(hot.getAdapter().getView(0, null, hot)).trim());
		hot.performItemClick(null, 0, 0);
		AppHost.idle();
		loaded();
		assertEquals("星河剑歌;", rows());
	}

	@Test
	public void filterRequeriesTheListWithTheChosenOption() throws Exception {
		openMall();
		tab(R.id.menubar_cate);
		click("都市");
		assertEquals("筛选", ((TextView) titleButton(R.id.title_bar_right_button)).getText().toString());
		titleButton(R.id.title_bar_right_button).performClick();
		AppHost.idle();
		ListView groups = (ListView) mall.findViewById(R.id.filter_listview);
		assertEquals(ViewMode.FILTER_MAIN, mall.currentPage.viewState);
		// The filter page offers four option groups, the first being 作品分类.
		assertEquals(4, groups.getAdapter().getCount());
		View row = groups.getAdapter().getView(0, null, groups);
		assertTrue(texts(row), texts(row).startsWith("作品分类"));
		row.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		int option = -1;
		// Finds the dialog index of 职场商战, keeping the last match.
		for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++)
			if ("职场商战".equals(dialog.getListView().getAdapter().getItem(i)))
				option = i;
		shadowOf(dialog).clickOnItem(option);
		// Choosing an option turns the right button from 筛选 into 完成.
		assertEquals("完成", ((TextView) titleButton(R.id.title_bar_right_button)).getText().toString());
		titleButton(R.id.title_bar_right_button).performClick();
		AppHost.idle();
		loaded();
		assertEquals("筛选结果", title());
		assertEquals("写字楼的春天;", rows());
		AppHost.screenshot(mall, "mall-filtered-list");
		backKey(); // drops the filter first
		assertEquals("都市", title());
		assertTrue(rows(), rows().contains("雨巷书店;"));
		backKey();
		assertEquals("分类", title());
	}

	@Test
	public void detailPageShowsTheBookAndItsSimilarBooks() throws Exception {
		openMall();
		openDetail("青云问道");
		assertEquals("林川", detail(R.id.bookdetail_author));
		// The five fields are joined with '|' so one assertion checks them all.
		assertEquals("玄幻·仙侠修真|52万字|15,230次|连载|第3章 夜半灯火", detail(R.id.bookdetail_book_category) + "|"
				+ detail(R.id.bookdetail_book_size) + "|" + detail(R.id.bookdetail_book_download) + "|"
				+ detail(R.id.bookdetail_book_status) + "|" + detail(R.id.bookdetail_book_new));
		assertTrue(detail(R.id.bookdetail_book_simple_desc_txt).contains("山村少年陈远"));
		assertTrue(detail(R.id.bookdetail_book_comment_txt).length() > 0);
		// the fetched cover stands in place of the title on the default cover
		AppHost.waitFor(() -> mall.bookDetailPage.findViewById(R.id.bookdetail_cover_name).getVisibility() == View.GONE, 5000);
		AppHost.screenshot(mall, "mall-detail");
		android.view.ViewGroup similar = (android.view.ViewGroup) mall.bookDetailPage.findViewById(R.id.similarbooks);
		// The similar-books strip shows between one and three books.
		assertTrue(similar.getChildCount() > 0 && similar.getChildCount() <= 3);
		similar.getChildAt(0).performClick();
		// Clicking a similar book loads another detail page, so the name changes.
		AppHost.waitFor(() -> !"青云问道".equals(detail(R.id.bookdetail_book_name)), 10000);
	}

	@Test
	public void detailButtonsFavouriteDownloadReadAndShare() throws Exception {
		openMall();
		openDetail("青云问道");
		View favourite = mall.bookDetailPage.findViewById(R.id.btn_book_favorite);
		favourite.performClick();
		assertEquals(mall.getString(R.string.book_favorite_result_add), ShadowToast.getTextOfLatestToast());
		try (Cursor c = mall.getContentResolver().query(Book.CONTENT_URI, new String[] { "title" }, "type=?",
				new String[] { "2" }, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("青云问道", c.getString(0));
		}
		favourite.performClick();
		assertEquals(mall.getString(R.string.book_favorite_result_remove), ShadowToast.getTextOfLatestToast());
		assertEquals(0, favourites());

		mall.bookDetailPage.findViewById(R.id.btn_book_download).performClick();
		// Waits until the provider holds book 1001 with type 1.
		AppHost.waitFor(() -> BookStore.hasBookOfType(mall.getContentResolver(), "1001", 1), 10000);
		AppHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).equals("青云问道已经下载完成！"), 20000);
		// Takes any activity queued by the download, so the next read gives the reader intent.
		shadowOf(mall).getNextStartedActivity();
		// the downloaded book opens at once (no delete and new download first), its content left in place
		mall.bookDetailPage.findViewById(R.id.btn_book_online_read).performClick();
		Intent read = shadowOf(mall).getNextStartedActivity();
		// The downloaded content file is still there after opening.
		assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(), ".renmelio/books/bookcontent/1001").isFile());
		assertEquals("renmelio.calvoto.ui.activity.ReadingActivity", read.getComponent().getClassName());
		assertEquals("1001", read.getStringExtra("BOOK_INTERNAL_ID"));

		titleButton(R.id.title_bar_right_button).performClick();
		// On the detail page the right title button starts the authorize screen.
		assertTrue(shadowOf(mall).getNextStartedActivity().getComponent().getClassName().endsWith("AuthorizeActivity"));
	}

	@Test
	public void titleBarStepsBackToTheShelfAndRefreshReloads() throws Exception {
		openMall();
		tab(R.id.menubar_cate);
		click("都市");
		openDetail("雨巷书店");
		back();
		assertEquals("都市", title());
		back();
		assertEquals("分类", title());
		assertEquals(mall.getString(R.string.bookshelves_txt), ((TextView) titleButton(R.id.title_bar_left_button)).getText().toString());
		titleButton(R.id.title_bar_left_button).performClick();
		Intent shelf = shadowOf(mall).getNextStartedActivity();
		assertEquals(ShelvesActivity.class.getName(), shelf.getComponent().getClassName());
		// The shelf is brought to the front instead of being created again.
		assertTrue((shelf.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

		tab(R.id.menubar_jingxuan);
		// Book 1007 is selected before the refresh and not after it, so the refresh reloads the
		// repository.
		assertTrue(BookRepository.instance.getBook("1007").selected);
		// A Robolectric menu is filled by the mall's own onCreateOptionsMenu, then its refresh
		// item is selected.
		android.view.Menu menu = new org.robolectric.fakes.RoboMenu(mall);
		mall.onCreateOptionsMenu(menu);
		mall.onMenuItemSelected(0, menu.findItem(R.id.bookmall_opt_menu_refresh));
		AppHost.idle();
		loaded();
		assertFalse(BookRepository.instance.getBook("1007").selected);
		assertTrue(rows(), rows().startsWith("青云问道;星河剑歌;"));
	}

	@Test
	public void backKeyStepsBackOnePageToTheShelf() throws Exception {
		openMall();
		openDetail("星河剑歌");
		backKey();
		assertEquals("精选", title());
		tab(R.id.menubar_cate);
		click("都市");
		openDetail("雨巷书店");
		backKey();
		assertEquals("都市", title());
		backKey();
		assertEquals("分类", title());
		// Steps back inside the mall start no activity.
		assertNull(shadowOf(mall).getNextStartedActivity());
		backKey();
		// Only the back key on the top tab page starts the shelf.
		assertEquals(ShelvesActivity.class.getName(), shadowOf(mall).getNextStartedActivity().getComponent().getClassName());
	}

	private void backKey() {
		// Goes through AppHost.key, so the back key reaches the mall's key handling before loaded
		// waits for the page.
		AppHost.key(mall, KeyEvent.KEYCODE_BACK);
		loaded();
	}

	private void back() {
		// Uses the title bar's left button, which steps back one page like the back key.
		titleButton(R.id.title_bar_left_button).performClick();
		AppHost.idle();
		loaded();
	}
}
