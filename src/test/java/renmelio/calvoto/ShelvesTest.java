/*
 * Exercises the bookshelf screen under Robolectric: grid and list styles, cover drawing, opening
 * and deleting books, the title bar, the options menu, back-to-exit, forced updates and the
 * long-press fade. Books are put on the shelf by importing a small UTF-8 text through
 * AppHost.importTxt, whose result intent names the book in its BOOK_INTERNAL_ID extra. The helpers
 * find a book's cell by id, tap or long-press it through the grid's own listeners, build the real
 * options menu, and press the latest dialog's positive button. Most of them end with AppHost.idle
 * so posted work settles before the checks. Tests confirm deletions through BookStore rows in the
 * content provider and through files on storage.
 */
package renmelio.calvoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.EditText;
import android.widget.PopupMenu;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.calvoto.model.Book;
import com.calvoto.model.BookRepository;
import com.calvoto.model.BookStore;
import com.calvoto.ui.drawable.LongPressDrawable;
import com.calvoto.util.AppPreferences;
import com.calvoto.util.AppUtils;
import com.calvoto.util.BookResources;

import renmelio.calvoto.ui.activity.BookMallActivity;
import renmelio.calvoto.ui.activity.OpenLocalFileActivity;
import renmelio.calvoto.ui.activity.PreferenceSetting;
import renmelio.calvoto.ui.activity.ReadingActivity;
import renmelio.calvoto.ui.activity.ShelvesActivity;

/** Every job of the bookshelf, from the app's start, with books put on the shelf as the app puts them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShelvesTest {

	private static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** A .txt imported through the shelf's local file browser, as a user does; returns its book id. */
	private static String importTxt(String title) throws Exception {
		byte[] text = "第1章 雨夜\n巷口的书店亮着灯。\n第2章 旧书\n她翻开一本旧书。\n".getBytes(StandardCharsets.UTF_8);
		// Each import goes through a freshly started shelf, so the id comes back before the test
		// opens its own shelf.
		return AppHost.importTxt(AppHost.start(), title, text).getStringExtra("BOOK_INTERNAL_ID");
	}

	private static ShelvesActivity shelf() throws Exception {
		return (ShelvesActivity) AppHost.start();
	}

	private static View item(Activity a, int pos) {
		AppHost.idle();
		// getChildAt counts only visible children, so the adapter position is offset by the first
		// visible one: position 5 with first visible 3 is child 2.
		return AppHost.shelfGrid(a).getChildAt(pos - AppHost.shelfGrid(a).getFirstVisiblePosition());
	}

	private static void tap(Activity a, String id) {
		int p = AppHost.shelfPosition(a, id);
		// The cell view and the adapter's row id are passed as a real click would pass them to the
		// item listener.
		AppHost.shelfGrid(a).performItemClick(item(a, p), p, AppHost.shelfGrid(a).getItemIdAtPosition(p));
		AppHost.idle();
	}

	private static AlertDialog longPress(Activity a, String id) {
		int p = AppHost.shelfPosition(a, id);
		// The listener is called directly rather than through a touch sequence. The latest alert
		// dialog is then the book's item menu.
		AppHost.shelfGrid(a).getOnItemLongClickListener().onItemLongClick(AppHost.shelfGrid(a), item(a, p), p, p);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The real options menu, created and prepared by the activity. */
	private static Menu menu(Activity a) {
		// PopupMenu only supplies an empty Menu. onPrepareOptionsMenu then sets per-state details,
		// such as the icon on the show item.
		Menu m = new PopupMenu(a, AppHost.shelfGrid(a)).getMenu();
		a.onCreateOptionsMenu(m);
		a.onPrepareOptionsMenu(m);
		return m;
	}

	private static void choose(Activity a, int itemId) {
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(a).findItem(itemId));
		AppHost.idle();
	}

	private static Intent started(Activity a) {
		// getNextStartedActivity consumes the intent, so each call sees only the next new start.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull("nothing started", i);
		return i;
	}

	private static Bitmap draw(View v) {
		// The view must already be laid out, because createBitmap rejects a width or height of
		// zero.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	private static void clickPositive() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	@Test
	public void job1_gridAndListToggleByShowMenu() throws Exception {
		importTxt("雨巷书店");
		ShelvesActivity s = shelf();
		View list = s.findViewById(R.id.list_shelves);
		assertEquals(View.VISIBLE, AppHost.shelfGrid(s).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(1, AppHost.shelfGrid(s).getAdapter().getCount());
		assertNotNull(item(s, 0).findViewById(R.id.book_cover));
		// The show item's icon names the current style, and the activity chooses it in
		// onPrepareOptionsMenu.
		assertEquals(R.drawable.icon_show_grid, shadowOf(menu(s).findItem(R.id.show).getIcon()).getCreatedFromResId());
		AppHost.screenshot(s, "shelf-grid");

		choose(s, R.id.show);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, AppHost.shelfGrid(s).getVisibility());
		assertTrue(AppHost.texts(s).contains("雨巷书店"));
		assertEquals(R.drawable.icon_show_list, shadowOf(menu(s).findItem(R.id.show).getIcon()).getCreatedFromResId());
		AppHost.screenshot(s, "shelf-list");

		// A new shelf reads the stored style. Toggling once more brings back the grid and stores
		// false.
		ShelvesActivity again = shelf(); // the style is kept
		assertEquals(View.VISIBLE, again.findViewById(R.id.list_shelves).getVisibility());
		choose(again, R.id.show);
		assertEquals(View.VISIBLE, AppHost.shelfGrid(again).getVisibility());
		assertFalse(AppPreferences.isShelvesShowStyle(again));
	}

	@Test
	public void job2_coverShowsTitleOnDefaultCover() throws Exception {
		String local = importTxt("雨巷书店");
		ShelvesActivity s = shelf();
		AppHost.screenshot(s, "shelf-covers");
		Bitmap titled = draw(item(s, AppHost.shelfPosition(s, local)).findViewById(R.id.book_cover));
		Bitmap plain = Book.defaultCoverBitmap(s, BookResources.coverWidth, BookResources.coverHeight);
		// Pixel (x, y) of the plain cover is matched with (coverLeft + x, coverTop +
		// coverPaddingTop + y) in the drawn cell, and only the lower half is scanned.
		int x0 = BookResources.coverLeft, y0 = BookResources.coverTop + BookResources.coverPaddingTop, text = 0;
		for (int y = plain.getHeight() / 2; y < plain.getHeight(); y++)
			for (int x = 0; x < plain.getWidth(); x++)
				if (plain.getPixel(x, y) >>> 24 == 255 && titled.getPixel(x0 + x, y0 + y) != plain.getPixel(x, y))
					text++;
		assertTrue("no title drawn on the default cover", text > 20);
	}

	@Test
	public void job3_tapOpensFinishedBookAndOffersDeleteForBrokenOne() throws Exception {
		String good = importTxt("雨巷书店"), broken = importTxt("旧书");
		// Removing the book's content directory leaves its shelf row pointing at missing data.
		assertTrue(AppUtils.resolveFile(".renmelio/" + BookResources.bookContentDir + "/" + broken).delete());
		ShelvesActivity s = shelf();
		tap(s, broken);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("数据下载时被损坏"));
		clickPositive();
		// Confirming the deletion removes the book both from the grid and from the provider.
		AppHost.waitFor(() -> AppHost.shelfGrid(s).getAdapter().getCount() == 1, 5000);
		assertNull(BookStore.queryShelfBook(resolver(), broken));

		tap(s, good);
		// The display's part: frames are drawn (AnimView moves the cover on each onDraw) until the reader starts.
		View decor = s.getWindow().getDecorView();
		// Drawing into an offscreen canvas on each poll runs onDraw, which advances the opening
		// animation until the reader intent is started.
		Canvas screen = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		Intent[] read = new Intent[1];
		AppHost.waitFor(() -> {
			decor.draw(screen);
			return (read[0] = shadowOf(s).getNextStartedActivity()) != null;
		}, 5000);
		assertEquals(ReadingActivity.class.getName(), read[0].getComponent().getClassName());
		assertEquals(good, read[0].getStringExtra("BOOK_INTERNAL_ID"));
		// back from the reader the cover shrinks back; opened again it grows to the full shelf, not faded out
		AppHost.controller(s).pause().stop();
		long reading = System.currentTimeMillis() + 1000;
		AppHost.waitFor(() -> System.currentTimeMillis() > reading, 3000);
		AppHost.controller(s).restart().resume();
		long back = System.currentTimeMillis() + 1500;
		AppHost.waitFor(() -> {
			decor.draw(screen);
			return System.currentTimeMillis() > back;
		}, 3000);
		tap(s, good);
		AppHost.waitFor(() -> {
			decor.draw(screen);
			return shadowOf(s).getNextStartedActivity() != null;
		}, 5000);
		View anim = s.findViewById(R.id.animation_img);
		// A non-zero alpha at the animation image's centre shows that the cover is still drawn,
		// not faded to transparent.
		assertTrue(draw(anim).getPixel(anim.getWidth() / 2, anim.getHeight() / 2) >>> 24 > 0);
	}

	@Test
	public void job4_longPressMenuDeletesOneBookThenAll() throws Exception {
		String a = importTxt("雨巷书店"), b = importTxt("旧书");
		ShelvesActivity s = shelf();
		AlertDialog menu = longPress(s, a);
		// Items are, in order: read, delete this book, and delete every book.
		assertEquals("开始阅读", shadowOf(menu).getItems()[0].toString());
		assertEquals("删除全部书籍", shadowOf(menu).getItems()[2].toString());
		// Item 1 asks for confirmation, with the book's title in the message.
		shadowOf(menu).clickOnItem(1);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("雨巷书店"));
		clickPositive();
		AppHost.waitFor(() -> AppHost.shelfGrid(s).getAdapter().getCount() == 1, 5000);
		// Deleting one book also removes its content directory, while the other book's row stays.
		assertFalse(AppUtils.resolveFile(".renmelio/" + BookResources.bookContentDir + "/" + a).exists());
		assertNotNull(BookStore.queryShelfBook(resolver(), b));

		shadowOf(longPress(s, b)).clickOnItem(2);
		clickPositive();
		AppHost.waitFor(() -> AppHost.shelfGrid(s).getAdapter().getCount() == 0, 5000);
		assertNull(BookStore.queryShelfBook(resolver(), b));
	}

	@Test
	public void job5_titleBarOpensLocalFilesOrMall() throws Exception {
		String id = importTxt("雨巷书店");
		ShelvesActivity s = shelf();
		s.findViewById(R.id.title_bar_left_button).performClick();
		assertEquals(OpenLocalFileActivity.class.getName(), started(s).getComponent().getClassName());
		s.findViewById(R.id.title_bar_right_button).performClick();
		assertEquals(BookMallActivity.class.getName(), started(s).getComponent().getClassName());

		// With storage removed, the file browser is not started and a toast is shown instead. The
		// toast is reset so that the next check comes from the tap.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		s.findViewById(R.id.title_bar_left_button).performClick();
		assertNull(shadowOf(s).getNextStartedActivity());
		assertEquals(s.getString(R.string.check_sdcard), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		tap(s, id); // a book can't be opened either
		assertEquals(s.getString(R.string.check_sdcard), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void job6_optionsMenu() throws Exception {
		ShelvesActivity s = shelf();
		choose(s, R.id.localfile);
		assertEquals(OpenLocalFileActivity.class.getName(), started(s).getComponent().getClassName());
		choose(s, R.id.onlinebook);
		assertEquals(BookMallActivity.class.getName(), started(s).getComponent().getClassName());
		choose(s, R.id.setting);
		assertEquals(PreferenceSetting.class.getName(), started(s).getComponent().getClassName());
		choose(s, R.id.about);
		assertEquals(s.getString(R.string.aboutdiscribe),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		choose(s, R.id.option);
		// The feedback dialog's view is the EditText itself.
		EditText feedback = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		clickPositive(); // empty text: the server refuses it
		AppHost.waitFor(() -> "意见反馈提交失败，请重试!".equals(ShadowToast.getTextOfLatestToast()), 5000);
		choose(s, R.id.option);
		feedback = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// Setting 250 characters shows that the field caps its text at 200.
		feedback.setText(new String(new char[250]).replace('\0', '好'));
		assertEquals(200, feedback.getText().length());
		clickPositive();
		AppHost.waitFor(() -> "意见反馈提交成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	@Test
	public void job7_backTwiceExitsAndClosesEveryScreen() throws Exception {
		ShelvesActivity s = shelf();
		choose(s, R.id.localfile);
		Activity files = AppHost.open(started(s));
		// A book saved only in the repository, under id 777, shows whether exiting clears the
		// in-memory repository.
		Book kept = new Book();
		kept.setInternalId("777");
		BookRepository.instance.saveBook(kept);
		AppHost.key(s, KeyEvent.KEYCODE_BACK);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// The timer clears the first press after 3 s; a press after that asks again, every time.
		long end = System.currentTimeMillis() + 3300;
		// Waiting 3.3 s goes past the 3 s window, so the next press counts as a first press again.
		AppHost.waitFor(() -> System.currentTimeMillis() > end, 5000);
		ShadowToast.reset();
		AppHost.key(s, KeyEvent.KEYCODE_BACK);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(s.isFinishing());

		// A second press inside the window exits, which finishes the shelf and the file screen
		// opened earlier.
		AppHost.key(s, KeyEvent.KEYCODE_BACK);
		assertNull(BookRepository.instance.getBook("777"));
		assertTrue(s.isFinishing());
		assertTrue(files.isFinishing());
	}

	@Test
	public void job8_forcedUpdateFetchesTheFile() throws Exception {
		AppPreferences.setUserId(RuntimeEnvironment.getApplication(), "9999"); // the catalog forces 1.0.3 for this user
		ShelvesActivity s = shelf();
		// The update dialog appears on start with no user action, after the version check returns.
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本更新", shadowOf(d).getTitle().toString());
		assertTrue(shadowOf(d).getMessage().toString().contains("1.0.3"));
		clickPositive();
		Intent[] view = new Intent[1];
		AppHost.waitFor(() -> (view[0] = shadowOf(s).getNextStartedActivity()) != null, 5000);
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		// The ACTION_VIEW data path is the downloaded file, whose bytes must match the served
		// package exactly.
		File apk = new File(view[0].getData().getPath());
		assertEquals("calvoto-1.0.3.apk", apk.getName());
		assertEquals("stand-in update package 1.0.3\n", new String(Files.readAllBytes(apk.toPath())));
	}

	@Test
	public void job9_pressedBookFadesDuringLongPress() throws Exception {
		importTxt("雨巷书店");
		shelf();
		ShelvesActivity s = shelf(); // a second shelf gets the drawable from the resource cache
		View book = item(s, 0);
		long t = SystemClock.uptimeMillis();
		// ACTION_DOWN lands 10 px inside the cell. Idling just past the tap timeout puts the grid
		// in its pressed state, so its selector's current drawable is the LongPressDrawable.
		AppHost.shelfGrid(s).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, book.getLeft() + 10, book.getTop() + 10, 0));
		ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout() + 1, java.util.concurrent.TimeUnit.MILLISECONDS);
		Drawable pressed = AppHost.shelfGrid(s).getSelector().getCurrent();
		assertTrue(pressed instanceof LongPressDrawable);
		// 4 by 4 bounds are enough to sample the drawable's colour over time.
		pressed.setBounds(0, 0, 4, 4);
		Bitmap start = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		pressed.draw(new Canvas(start));
		// At half the long-press timeout the drawing must already differ from the start, which
		// shows the fade is under way.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() / 2));
		Bitmap half = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		pressed.draw(new Canvas(half));
		assertFalse("no fade", start.sameAs(half));
		t = SystemClock.uptimeMillis();
		// Lifting before the long press fires must reset the drawable, so the released drawing
		// matches the starting one.
		AppHost.shelfGrid(s).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, book.getLeft() + 10, book.getTop() + 10, 0));
		Bitmap released = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		pressed.draw(new Canvas(released));
		assertTrue(start.sameAs(released));
	}
}
