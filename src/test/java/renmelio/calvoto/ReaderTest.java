/*
 * Tests the reader and its chapter catalog with two kinds of book: a GBK .txt generated and
 * imported through the shelf, and a serial opened from the mall's detail page. Each opener stores
 * the intent the app sent in readIntent. reopen builds a new ReadingActivity from it and keeps the
 * controller, so a test can leave and reopen to check saved position, brightness and night mode.
 * Reflection reads the reader's private BookPager, page view and the current page's lines. Taps,
 * drags, menu picks and slider moves go through the app's own handlers.
 */
package renmelio.calvoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.calvoto.model.BookPager;
import com.calvoto.model.PageRenderer;
import com.calvoto.util.AppPreferences;

import renmelio.calvoto.ui.activity.BookCatalogDialogActivity;
import renmelio.calvoto.ui.activity.BookMallActivity;
import renmelio.calvoto.ui.activity.ReadingActivity;

/** The reader and its chapter catalog, on a .txt imported through the shelf's local file browser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {
	/**
	 * The intent that last started the reader. reopen reuses it, and the missing-file test reads
	 * its BOOK_INTERNAL_ID extra.
	 */
	private Intent readIntent;
	private ActivityController<ReadingActivity> controller;

	/** Writes a multi-chapter .txt to the SD card, imports it from the shelf's file browser; returns the reader. */
	private ReadingActivity openImported(String name, int chapters, int paragraphs) throws Exception {
		Activity shelf = AppHost.start();
		StringBuilder sb = new StringBuilder();
		for (int c = 1; c <= chapters; c++) {
			// Heading "第c章 山中第c日". Each paragraph is tagged (c.p), so with 8 paragraphs, (1.7)
			// marks the last one of chapter 1. Its leading full-width spaces are the indents that
			// page() removes.
			sb.append("第").append(c).append("章 山中第").append(c).append("日\n");
			for (int p = 0; p < paragraphs; p++)
				sb.append("　　山路弯弯，溪水长流（").append(c).append('.').append(p).append("），行人慢慢走过石桥，远处传来钟声，山风吹过竹林，鸟儿在枝头歌唱。\n");
		}
		// Encoded as GBK, so the import has to read that charset for the headings to match.
		readIntent = AppHost.importTxt(shelf, name, sb.toString().getBytes("GBK"));
		return reopen();
	}

	/** A serial from the mall: shelf → 书城 → the book in the first list → detail page → 在线阅读; returns the reader. */
	private ReadingActivity openSerial(String bookId) throws Exception {
		// a new process as on Android: the mall's once-per-process receiver static goes with the previous test's app
		Field once = Class.forName("com.calvoto.ui.mall.DownloadResultReceiver").getDeclaredField("instance");
		once.setAccessible(true);
		// A static field is set through null as the target object.
		once.set(null, null);
		Activity shelf = AppHost.start();
		// The right title button opens the mall. AppHost.next waits up to 5000 ms for the activity
		// it started.
		shelf.findViewById(R.id.title_bar_right_button).performClick();
		BookMallActivity mall = (BookMallActivity) AppHost.next(shelf, 5000);
		AppHost.openMallBook(mall, bookId);
		mall.findViewById(R.id.btn_book_online_read).performClick();
		// An array lets the lambda keep the intent it finds while polling for up to 20000 ms.
		Intent[] started = new Intent[1];
		AppHost.waitFor(() -> (started[0] = shadowOf(mall).getNextStartedActivity()) != null, 20000);
		readIntent = started[0];
		return reopen();
	}

	/** The back key leaves the reader; Android then stops and destroys it. */
	private void leave(ReadingActivity reader) {
		AppHost.key(reader, KeyEvent.KEYCODE_BACK);
		assertTrue(reader.isFinishing());
		// Drives the finished reader through pause, stop and destroy, so its lifecycle callbacks
		// have run before any reopen.
		controller.pause().stop().destroy();
	}

	/** Opens the reader from the intent the app sent, keeping its lifecycle controller. */
	private ReadingActivity reopen() {
		// Replaces the previous controller, so later lifecycle calls act on this reader.
		controller = Robolectric.buildActivity(ReadingActivity.class, readIntent).setup();
		AppHost.idle();
		return controller.get();
	}

	private static Object field(Object o, String name) throws Exception {
		// Walks from the object's class up through its superclasses and returns the first declared
		// field of that name. It throws NoSuchFieldException once Object has been passed.
		for (Class c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			}
		throw new NoSuchFieldException(name);
	}

	private static BookPager pager(ReadingActivity reader) throws Exception {
		return (BookPager) field(reader, "bookReader");
	}

	/** The lines of the page on screen, without the indents. */
	private static String page(ReadingActivity reader) {
		try {
			// Removes every full-width space, not only indents. Reflection failures are wrapped in
			// AssertionError so the method can be called inside waitFor lambdas.
			return String.join("", (List<String>) field(pager(reader).currentPage(), "items")).replace("　", "");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static void tap(ReadingActivity reader, float xPart) throws Exception {
		View v = (View) field(reader, "pageView");
		// Two identical points: a touch down and up with no movement, at xPart of the width and
		// half the height. 0.9 is the right side and 0.1 the left.
		AppHost.touch(reader, new float[][] { { v.getWidth() * xPart, v.getHeight() / 2 }, { v.getWidth() * xPart, v.getHeight() / 2 } });
	}

	/** A horizontal drag across the middle of the page, from and to parts of its width. */
	private static void drag(ReadingActivity reader, float from, float to) throws Exception {
		View v = (View) field(reader, "pageView");
		float[][] points = new float[5][];
		for (int i = 0; i < 5; i++)
			points[i] = new float[] { v.getWidth() * (from + (to - from) * i / 4), v.getHeight() / 2 };
		AppHost.touch(reader, points);
	}

	/** Opens the navigation menu and moves its slider to the progress, as a drag of its thumb does. */
	private static SeekBar slide(ReadingActivity reader, int progress) {
		select(reader, menu(reader), R.id.menu_reading_navigate);
		SeekBar slider = (SeekBar) reader.findViewById(R.id.book_position_slider);
		SeekBar.OnSeekBarChangeListener l = shadowOf(slider).getOnSeekBarChangeListener();
		// The tracking calls surround setProgress as a real thumb drag would, since the listener's
		// start and stop handlers only run that way.
		l.onStartTrackingTouch(slider);
		slider.setProgress(progress);
		l.onStopTrackingTouch(slider);
		AppHost.idle();
		return slider;
	}

	/** The reader's options menu as the app inflates and prepares it. */
	private static Menu menu(ReadingActivity reader) {
		// The PopupMenu, with a null anchor, only supplies an empty Menu for the reader to inflate
		// into.
		Menu menu = new PopupMenu(reader, null).getMenu();
		reader.onCreateOptionsMenu(menu);
		return menu;
	}

	/** Opens the menu (prepared again, as each time it shows) and picks the item. */
	private static void select(ReadingActivity reader, Menu menu, int id) {
		// Prepared again on each pick so item titles reflect the current state, such as the night
		// mode title.
		reader.onPrepareOptionsMenu(menu);
		reader.onMenuItemSelected(0, menu.findItem(id));
		AppHost.idle();
	}

	@Test
	public void job1_opensAndRendersTheImportedBook() throws Exception {
		ReadingActivity reader = openImported("山中一", 5, 40);
		assertTrue(page(reader), page(reader).startsWith("第1章 山中第1日"));
		// Level 45 of scale 50 is 90 percent. Both the battery drawable level and
		// PageRenderer.scrollProgress must show 90.
		reader.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
		AppHost.idle();
		ImageView battery = (ImageView) reader.findViewById(R.id.battery);
		assertEquals(90, battery.getDrawable().getLevel());
		assertEquals(90, PageRenderer.scrollProgress);
		AppHost.screenshot(reader, "reader-page-day");
		// on a screen of another size (the display size changed) the pages are drawn at that size
		leave(reader);
		// Changes the device size before reopening; the static page bitmaps must then match the
		// new page view's size.
		RuntimeEnvironment.setQualifiers("w400dp-h700dp");
		reader = reopen();
		View page = (View) field(reader, "pageView");
		assertEquals(page.getWidth(), PageRenderer.getBitmaps()[0].getWidth());
		assertEquals(page.getHeight(), PageRenderer.getBitmaps()[0].getHeight());
	}

	@Test
	public void job2_reopensWhereItWasLeft() throws Exception {
		ReadingActivity reader = openImported("山中二", 5, 40);
		tap(reader, 0.9F);
		tap(reader, 0.9F);
		// Two forward taps leave a positive offset, which must come back unchanged together with
		// the same text after reopening.
		int offset = pager(reader).pageLimit;
		String shown = page(reader);
		assertTrue(offset > 0);
		leave(reader);
		reader = reopen();
		assertEquals(offset, pager(reader).pageLimit);
		assertEquals(shown, page(reader));
	}

	@Test
	public void job3_turnsPagesByTapAndDrag() throws Exception {
		// One chapter of 8 paragraphs, so the last page is reached in a few taps.
		ReadingActivity reader = openImported("山中三", 1, 8);
		String first = page(reader);
		tap(reader, 0.9F);
		int second = pager(reader).pageLimit;
		assertTrue(second > 0);
		assertNotEquals(first, page(reader));
		tap(reader, 0.1F);
		// A tap on the left side goes back to offset 0 and the first page's text.
		assertEquals(0, pager(reader).pageLimit);
		assertEquals(first, page(reader));
		// a drag from right to left turns forward, one from left to right turns back
		drag(reader, 0.8F, 0.2F);
		// A forward drag reaches the same offset as a forward tap did.
		assertEquals(second, pager(reader).pageLimit);
		drag(reader, 0.2F, 0.8F);
		assertEquals(0, pager(reader).pageLimit);
		// dragging back on the first page stays there and says so during that drag only, not on later redraws
		ShadowToast.reset();
		drag(reader, 0.2F, 0.8F);
		assertEquals(0, pager(reader).pageLimit);
		assertEquals("已到首页", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		AppHost.frame(reader);
		assertEquals(0, ShadowToast.shownToastCount());
		// the same on the last page, going forward
		int last;
		// Taps forward until the offset stops changing, which is the last page; it must hold the
		// last paragraph (1.7).
		do {
			last = pager(reader).pageLimit;
			tap(reader, 0.9F);
		} while (pager(reader).pageLimit != last);
		assertTrue(page(reader).contains("（1.7）"));
		ShadowToast.reset();
		drag(reader, 0.8F, 0.2F);
		assertEquals(last, pager(reader).pageLimit);
		assertEquals("已到尾页", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void job4_menuChangesFontBrightnessPaperAndNightMode() throws Exception {
		ReadingActivity reader = openImported("山中四", 5, 40);
		Menu menu = menu(reader);
		int size = AppPreferences.getInstance().getReadingFontSize(reader);
		select(reader, menu, R.id.menu_reading_fontsize);
		assertEquals(View.VISIBLE, reader.findViewById(R.id.menu_change_reading_setting_text).getVisibility());
		reader.findViewById(R.id.txt_bigger_button).performClick();
		// The bigger button adds 2 to the font size, capped at 24.
		assertEquals(Math.min(size + 2, 24), AppPreferences.getInstance().getReadingFontSize(reader));
		select(reader, menu, R.id.menu_reading_brightness);
		float before = ReadingActivity.screenBrightness;
		reader.findViewById(R.id.light_dark_button).performClick();
		float darker = reader.getWindow().getAttributes().screenBrightness;
		// The darker button lowers the window brightness by 0.1 from the static value read before.
		assertEquals(before - 0.1F, darker, 0.001F);
		// the vertical drag in the middle of the page lightens
		View v = (View) field(reader, "pageView");
		int w = v.getWidth(), h = v.getHeight();
		// Four points moving up from 0.6 to 0.5 of the height, with a 1-pixel sideways shift, must
		// raise the brightness.
		AppHost.touch(reader, new float[][] { { w / 2, h * 0.6F }, { w / 2 + 1, h * 0.55F }, { w / 2 + 1, h * 0.5F }, { w / 2 + 1, h * 0.5F } });
		assertTrue(reader.getWindow().getAttributes().screenBrightness > darker);
		float chosen = reader.getWindow().getAttributes().screenBrightness;
		select(reader, menu, R.id.menu_reading_reading_mode);
		reader.findViewById(R.id.paper_settting_blue).performClick();
		// Choosing blue paper stores default_book_cover as the page background.
		assertEquals(R.drawable.default_book_cover, AppPreferences.getInstance().getPageBackground(reader));
		MenuItem night = menu.findItem(R.id.menu_reading_night_mode);
		// Before night mode the item offers the night title. Picking it switches the title to the
		// day one and the background to reading_night_mode.
		reader.onPrepareOptionsMenu(menu);
		assertEquals(reader.getString(R.string.menu_reading_night_mode_night), night.getTitle());
		select(reader, menu, R.id.menu_reading_night_mode);
		assertEquals(reader.getString(R.string.menu_reading_night_mode_day), night.getTitle());
		assertEquals(R.drawable.reading_night_mode, AppPreferences.getInstance().getPageBackground(reader));
		AppHost.screenshot(reader, "reader-page-night");
		// reopened: brightness and night theme come back
		leave(reader);
		reader = reopen();
		// After reopening, the chosen brightness is back and night mode is still on, so picking
		// the item again restores the default background.
		assertEquals(chosen, reader.getWindow().getAttributes().screenBrightness, 0.001F);
		menu = menu(reader);
		reader.onPrepareOptionsMenu(menu);
		assertEquals(reader.getString(R.string.menu_reading_night_mode_day), menu.findItem(R.id.menu_reading_night_mode).getTitle());
		select(reader, menu, R.id.menu_reading_night_mode);
		assertEquals(R.drawable.default_book_cover, AppPreferences.getInstance().getPageBackground(reader));
	}

	/** On a device whose numbers use a decimal comma. */
	@Test
	@Config(qualifiers = "de")
	public void job5_sliderJumpsAndRestoreGoesBack() throws Exception {
		ReadingActivity reader = openImported("山中五", 5, 40);
		tap(reader, 0.9F);
		int start = pager(reader).pageLimit;
		slide(reader, 5000);
		assertEquals(View.VISIBLE, reader.findViewById(R.id.menu_navigation).getVisibility());
		// Even under the de locale, the text uses a dot, as in "50.0% ", with a trailing space.
		// 5000 is half of the 10000 used for the end of the book.
		assertEquals("50.0% ", ((TextView) reader.findViewById(R.id.book_position_text)).getText().toString());
		long half = pager(reader).fileLength / 2;
		// The jump lands within 200 of half the file length.
		assertTrue(Math.abs(pager(reader).pageLimit - half) < 200);
		// button3 returns to the offset before the jump and hides the navigation panel.
		reader.findViewById(android.R.id.button3).performClick();
		assertEquals(start, pager(reader).pageLimit);
		assertEquals(View.GONE, reader.findViewById(R.id.menu_navigation).getVisibility());
	}

	@Test
	public void sliderAtTheEndOfABookShorterThanItsBackStepStaysInTheBook() throws Exception {
		readIntent = AppHost.importTxt(AppHost.start(), "短", "第1章 短\n一句。\n".getBytes("GBK"));
		ReadingActivity reader = reopen();
		// The slider end on a one-line book must leave the offset at 0.
		slide(reader, 10000);
		assertEquals(0, pager(reader).pageLimit);
		controller.pause().stop().destroy();
		assertFalse(reopen().isFinishing()); // no 加载错误: the saved position is in the book
	}

	@Test
	public void missingBookFileSaysLoadErrorAndLeaves() throws Exception {
		openImported("山中缺", 1, 3);
		controller.pause().stop().destroy();
		String id = readIntent.getStringExtra("BOOK_INTERNAL_ID");
		// The content file is named by the book's internal id. Once it is deleted, opening must
		// finish the reader with a toast.
		assertTrue(new File(Environment.getExternalStorageDirectory(), ".renmelio/books/bookcontent/" + id).delete());
		ReadingActivity reader = (ReadingActivity) AppHost.open(readIntent);
		assertTrue(reader.isFinishing());
		assertEquals("加载错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void job6_catalogParsesAndJumpsToTheChapter() throws Exception {
		ReadingActivity reader = openImported("山中六", 5, 40);
		select(reader, menu(reader), R.id.menu_reading_index);
		// The catalog is started for a result, so the test builds it by hand from that intent.
		Intent intent = shadowOf(reader).getNextStartedActivityForResult().intent;
		BookCatalogDialogActivity catalog = Robolectric.buildActivity(BookCatalogDialogActivity.class, intent).setup().get();
		ListView list = (ListView) field(catalog, "listView");
		AppHost.waitFor(() -> list.getAdapter().getCount() == 5 && !BookCatalogDialogActivity.loadingDialog.isShowing(), 10000);
		assertTrue(AppHost.texts(catalog).contains("目录保存成功！ | 第1章 山中第1日 | 第2章 山中第2日"));
		String bookId = (String) field(catalog, "bookId");
		File ks = new File(Environment.getExternalStorageDirectory(), ".renmelio/books/bookcontent/ks_" + bookId);
		assertTrue(ks.exists());
		AppHost.screenshot(catalog, "reader-catalog");
		// Row 2 is the third chapter. Robolectric does not deliver the result itself, so
		// receiveResult passes the catalog's code and intent to the reader.
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertTrue(catalog.isFinishing());
		shadowOf(reader).receiveResult(intent, shadowOf(catalog).getResultCode(), shadowOf(catalog).getResultIntent());
		AppHost.idle();
		assertTrue(page(reader), page(reader).startsWith("第3章 山中第3日"));
	}

	/** On a device whose numbers use a decimal comma. */
	@Test
	@Config(qualifiers = "de")
	public void job5_serialSliderJumpsByChapter() throws Exception {
		ReadingActivity reader = openSerial("1005");
		// On a serial the slider counts chapters: progress 2 leads to bookPosition 3, the third
		// chapter.
		SeekBar slider = slide(reader, 2);
		SeekBar.OnSeekBarChangeListener l = shadowOf(slider).getOnSeekBarChangeListener();
		AppHost.waitFor(() -> page(reader).startsWith("第3章"), 20000);
		assertEquals(3, pager(reader).bookPosition);
		// touched and released without a move: stays on chapter 3
		select(reader, menu(reader), R.id.menu_reading_navigate);
		// Start and stop tracking with no progress change must not move away from chapter 3.
		l.onStartTrackingTouch(slider);
		l.onStopTrackingTouch(slider);
		AppHost.idle();
		assertEquals(3, pager(reader).bookPosition);
	}

	@Test
	public void job6_serialCatalogFromTheServerDownloadsTheChosenChapter() throws Exception {
		ReadingActivity reader = openSerial("1005");
		select(reader, menu(reader), R.id.menu_reading_index);
		Intent intent = shadowOf(reader).getNextStartedActivityForResult().intent;
		BookCatalogDialogActivity catalog = Robolectric.buildActivity(BookCatalogDialogActivity.class, intent).setup().get();
		ListView list = (ListView) field(catalog, "listView");
		AppHost.waitFor(() -> list.getAdapter().getCount() == 4, 10000);
		AppHost.waitFor(() -> AppHost.texts(catalog).contains("第2章"), 10000);
		String rows = AppHost.texts(catalog);
		// The first chapter is marked downloaded and at least one other row is not.
		assertTrue(rows, rows.contains("第1章 雪夜来客 | 已下载") && rows.contains("未下载"));
		AppHost.screenshot(catalog, "reader-serial-catalog");
		// While open, the catalog holds one NewChaptersReceiver, which is gone once choosing row 3
		// (chapter 4) has finished it.
		assertEquals(1, receivers("NewChaptersReceiver"));
		list.performItemClick(list.getChildAt(3), 3, 3);
		AppHost.waitFor(catalog::isFinishing, 20000);
		assertEquals(0, receivers("NewChaptersReceiver"));
		shadowOf(reader).receiveResult(intent, shadowOf(catalog).getResultCode(), shadowOf(catalog).getResultIntent());
		AppHost.waitFor(() -> page(reader).startsWith("第4章"), 10000);
		// the close button closes a reopened catalog
		select(reader, menu(reader), R.id.menu_reading_index);
		BookCatalogDialogActivity again = Robolectric.buildActivity(BookCatalogDialogActivity.class,
				shadowOf(reader).getNextStartedActivityForResult().intent).setup().get();
		AppHost.idle();
		assertTrue(AppHost.texts(again).contains("已下载"));
		// The close button is found by its text, 关闭.
		find(again.getWindow().getDecorView(), "关闭").performClick();
		assertTrue(again.isFinishing());
	}

	/** How many registered receivers are of the named classes. */
	private static int receivers(String names) {
		int n = 0;
		for (ShadowApplication.Wrapper r : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (names.contains(r.getBroadcastReceiver().getClass().getSimpleName()))
				n++;
		return n;
	}

	private static View find(View v, String text) {
		// Depth first: returns the first TextView whose text equals text, or null if none does.
		View f = v instanceof TextView && text.contentEquals(((TextView) v).getText()) ? v : null;
		for (int i = 0; f == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			f = find(((ViewGroup) v).getChildAt(i), text);
		return f;
	}

	@Test
	public void job7_sdCardRemovedShowsTheExitDialog() throws Exception {
		ReadingActivity reader = openImported("山中七", 5, 40);
		// One receiver each of the three named classes is registered while reading.
		assertEquals(3, receivers("MediaStateReceiver DownloadChaptersReceiver BatteryLevelReceiver"));
		// The storage state is set to removed as well, so the reader sees it as gone when the
		// broadcast arrives.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		reader.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(Environment.getExternalStorageDirectory())));
		AppHost.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(reader.getString(R.string.check_sdcard), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // exits: the other screens get the close action
		AppHost.idle();
		// Exiting sends the CLOSE_RENMELIO broadcast for the other screens.
		assertTrue(shadowOf(reader.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "android.intent.action.CLOSE_RENMELIO".equals(i.getAction())));
	}

	@Test
	public void job8_serialReadsChapterByChapter() throws Exception {
		ReadingActivity reader = openSerial("1005");
		// A serial book has source type 6.
		assertEquals(6, pager(reader).book.getSourceType());
		assertTrue(page(reader).startsWith("第1章 雪夜来客"));
		AppHost.screenshot(reader, "reader-serial");
		// past chapter 1's last page: chapter 2 is downloaded and shown from its start
		tap(reader, 0.9F);
		AppHost.waitFor(() -> page(reader).startsWith("第2章"), 20000);
		assertEquals(2, pager(reader).bookPosition);
		AppHost.screenshot(reader, "reader-serial-chapter2");
		// before chapter 2's first page: chapter 1 again, at its end
		tap(reader, 0.1F);
		AppHost.waitFor(() -> page(reader).contains("最里面的客房"), 10000);
		assertEquals(1, pager(reader).bookPosition);
	}

	@Test
	public void serialWithoutItsChapterCountStillOpens() throws Exception {
		ReadingActivity reader = openSerial("1005");
		leave(reader);
		// Deletes the serial's kscount_1005 file; reopening must still show chapter 1.
		assertTrue(new File(Environment.getExternalStorageDirectory(), ".renmelio/books/bookcontent/1005/kscount_1005").delete());
		reader = reopen();
		assertTrue(page(reader), page(reader).startsWith("第1章 雪夜来客"));
	}
}
