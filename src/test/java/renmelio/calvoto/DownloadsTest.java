package renmelio.calvoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import com.calvoto.model.Book;
import com.calvoto.model.BookStore;
import com.calvoto.util.AppUtils;
import com.calvoto.util.BookResources;

import renmelio.calvoto.service.DSInterface;
import renmelio.calvoto.service.DSInterfaceStub;
import renmelio.calvoto.service.DownloadService;
import renmelio.calvoto.service.PushMSGService;
import renmelio.calvoto.ui.activity.BookMallActivity;
import renmelio.calvoto.ui.activity.ReadingActivity;

/** Whole-book and chapter downloads from the mall, the shelf's download states, push messages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadsTest {

	/**
	 * DownloadResultReceiver registers once (a static) until its mall activity is destroyed; each test here
	 * has a new application, as a new process would.
	 */
	@Before
	public void newProcess() throws Exception {
		// The field is looked up by name because the receiver class is not imported here. It is
		// static, so set() takes no target object.
		Field instance = Class.forName("com.calvoto.ui.mall.DownloadResultReceiver").getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void job1_detailDownloadShowsProgressThenFinishedBookAndQueueGoesOn() throws Exception {
		Activity shelf = AppHost.start();
		BookMallActivity mall = detail(shelf, "1002"); // served slowly: stays downloading for a while
		mall.findViewById(R.id.btn_book_download).performClick();
		// Status 1 means downloading. Waiting for it makes sure the first piece is under way
		// before the next steps.
		AppHost.waitFor(() -> status(mall, "1002") == 1, 10000);
		mall.findViewById(R.id.btn_book_online_read).performClick(); // not yet: its file is still coming
		assertEquals("该书在下载中，暂无法在线阅读", ShadowToast.getTextOfLatestToast());
		back(mall);
		AppHost.openMallBook(mall, "1005").findViewById(R.id.btn_book_download).performClick();
		// ">= 0" only means the book is on the shelf in any state; status() gives -1 while it is
		// absent.
		AppHost.waitFor(() -> status(mall, "1005") >= 0, 5000);
		assertEquals(1, status(mall, "1002")); // 1005 waits for 1002
		Activity shelf2 = backToShelf(mall);
		AppHost.screenshot(shelf2, "dl-shelf-downloading");
		// Captured while 1002 downloads and 1005 queues, to be compared with the finished covers
		// later.
		android.graphics.Bitmap downloading = cover(shelf2, "1002"), queued = cover(shelf2, "1005");
		AppHost.waitFor(() -> status(mall, "1002") == 4 && status(mall, "1005") == 4, 15000);
		assertTrue(content("1002").isFile() && content("1005").isFile()); // KsBook exported the whole text
		// the update check sends the unfinished 1005 with all the chapters it holds
		Book checked = (Book) BookStore.getBooksNeedingCheck(mall.getContentResolver()).get(0);
		assertEquals("1005", checked.getBookId());
		assertEquals(4, checked.getChapters());
		// The finished toast can come after the status turns 4, so it is awaited on its own.
		AppHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("已经下载完成！"), 2000);
		Activity shelf3 = backToShelf(mall);
		AppHost.screenshot(shelf3, "dl-shelf-finished");
		// The shelf holds exactly the two downloaded books.
		assertEquals(2, AppHost.shelfGrid(shelf3).getAdapter().getCount());
		// sameAs compares pixels. A match would mean the cover looked the same downloading or
		// queued as when finished.
		assertFalse("download state not drawn", downloading.sameAs(cover(shelf3, "1002")) || queued.sameAs(cover(shelf3, "1005")));
		// the finished book opens at its start and pages on to its end, each chapter once, no chapter fetched
		Activity reader = AppHost.open(fromShelf(shelf3, "1005"));
		AppHost.screenshot(reader, "dl-reader-whole-book");
		StringBuilder pages = new StringBuilder();
		// Each pass adds the page, then turns. A turn past the last page leaves the page as it
		// was, and that ends the loop.
		for (String last = null; !page(reader).equals(last);) {
			pages.append(last = page(reader));
			android.view.View v = reader.findViewById(R.id.page_reading); // a drag to the left turns on
			float w = v.getWidth(), y = v.getHeight() / 2;
			// The drag runs from 80% to 20% of the width at mid height. On a 480 px view it
			// touches 384, 288, 192 and 96.
			AppHost.touch(reader, new float[][] { { w * 0.8F, y }, { w * 0.6F, y }, { w * 0.4F, y }, { w * 0.2F, y } });
		}
		// Each header from chapter 1 to chapter 4 appears in order. The lookahead forbids any
		// other single-digit chapter header between them, so no chapter repeats.
		assertTrue(pages.toString(), pages.toString().matches("第1章 雪夜来客((?!第\\d章).)*第2章((?!第\\d章).)*第3章((?!第\\d章).)*第4章((?!第\\d章).)*"));
		// The last, unmoving turn shows this toast.
		assertEquals("已到尾页", ShadowToast.getTextOfLatestToast());
		// 在线阅读 opens the downloaded book too, at its start
		Activity online = AppHost.open(readOnline(detail(shelf3, "1002")));
		// 在线阅读 on a downloaded book opens it at chapter 1, not at a fetched chapter.
		assertTrue(page(online), page(online).startsWith("第1章 断剑叶舟在师父的床下"));
	}

	@Test
	public void job2_shelfTapPausesAndResumesWithRangeAndRebindKeepsStoppedBook() throws Exception {
		Activity shelf = AppHost.start();
		BookMallActivity mall = detail(shelf, "1002");
		mall.findViewById(R.id.btn_book_download).performClick();
		AppHost.waitFor(() -> status(mall, "1002") == 1, 10000);
		Activity s = backToShelf(mall);
		tap(s, "1002"); // downloading → paused
		AppHost.waitFor(() -> status(mall, "1002") == 3, 5000);
		// 512 bytes: the pause came after the first piece of the ".ks" file, and nothing was added
		// after it.
		assertEquals(512, new java.io.File(content("1002") + ".ks").length()); // the first piece only
		// A rebind (the service started again) queues the stopped book without running it.
		Intent bind = new Intent(s, DownloadService.class);
		// This service is built apart from the one the application is bound to, as after a
		// restart.
		DSInterface fresh = DSInterfaceStub.asInterface(
				Robolectric.buildService(DownloadService.class, bind).create().get().onBind(bind));
		assertEquals(0, fresh.getActiveCount());
		assertEquals(1, fresh.getStatus(0));
		Activity s2 = backToShelf(mall);
		tap(s2, "1002"); // paused → goes on from the bytes it has (Range)
		AppHost.waitFor(() -> status(mall, "1002") == 4, 10000);
		// The stored flag agrees with the finished status.
		assertEquals(4, BookStore.getBookFlag(mall.getContentResolver(), "1002"));
		String text = new String(java.nio.file.Files.readAllBytes(content("1002").toPath()), "UTF-8");
		// "KS01" left in the text would mean a piece was joined with its header still in it.
		assertTrue(text.startsWith("第1章") && text.contains("第4章") && !text.contains("KS01")); // one whole file
	}

	@Test
	public void job3_onlineReadDownloadsFirstChapterAndOpensReader() throws Exception {
		BookMallActivity mall = detail(AppHost.start(), "1003");
		Intent read = readOnline(mall);
		assertEquals("1003", read.getStringExtra("BOOK_INTERNAL_ID"));
		// The count file and chapter 1's file sit inside the book's content folder.
		assertTrue(new java.io.File(content("1003"), "kscount_1003").isFile());
		assertTrue(new java.io.File(content("1003"), "1003").isFile()); // chapter 1, exported one folder deeper
		Activity reader = AppHost.open(read);
		AppHost.screenshot(reader, "dl-reader-online-chapter");
		assertEquals(6, BookStore.getBookSourceType(mall.getContentResolver(), "1003"));
		// the app left (back twice on the shelf closes every screen) and started again in the same process
		Activity shelf = backToShelf(mall);
		AppHost.key(shelf, KeyEvent.KEYCODE_BACK);
		AppHost.key(shelf, KeyEvent.KEYCODE_BACK);
		assertTrue(mall.isFinishing());
		// Destroying the mall unregisters its DownloadResultReceiver. Without that, the static
		// instance would stay set in this process.
		AppHost.destroy(mall); // its receiver goes with it, and the next mall's 在线阅读 works again
		assertTrue(shadowOf(mall.getApplication()).getRegisteredReceivers().stream()
				.noneMatch(r -> r.getBroadcastReceiver().getClass().getSimpleName().equals("DownloadResultReceiver")));
		// readOnline waits for the reader intent, so a stale receiver shows up as a timeout here.
		assertEquals("1005", readOnline(detail(AppHost.start(), "1005")).getStringExtra("BOOK_INTERNAL_ID"));
	}

	@Test
	public void job4_readerAtChapterEndGetsNextChapterAndIgnoresOtherBooks() throws Exception {
		BookMallActivity mall = detail(AppHost.start(), "1003");
		ReadingActivity reader = (ReadingActivity) AppHost.open(readOnline(mall));
		// false turns forward.
		reader.onPageTurn(false); // turning on past chapter 1's last page
		// Flag 2 appears once the second chapter is stored.
		AppHost.waitFor(() -> BookStore.getBookFlag(reader.getContentResolver(), "1003") == 2, 10000);
		assertTrue(new java.io.File(content("1003"), "001003002").isFile());
		assertNotNull(BookStore.queryOnlineBook(reader.getContentResolver(), "001003002"));
		// The dialog is static and may never have been created, so null also passes.
		assertTrue(ReadingActivity.progressDialog == null || !ReadingActivity.progressDialog.isShowing());
		AppHost.screenshot(reader, "dl-reader-chapter2");
		// An update broadcast for book 1001 must leave 1003's flag unchanged.
		Intent other = new Intent("ACTION_DOWNLOAD_BOOK_NEW_CHAPTERS").putExtra("bookid", "1001").putExtra("chapters", 3);
		reader.sendBroadcast(other);
		AppHost.idle();
		assertEquals(2, BookStore.getBookFlag(reader.getContentResolver(), "1003"));
	}

	@Test
	public void job6_alarmsStartPushServiceWhichPostsLastMessageOnce() throws Exception {
		Activity shelf = AppHost.start();
		AlarmManager am = (AlarmManager) shelf.getSystemService(Context.ALARM_SERVICE);
		// The alarm scheduled at start carries the intent that starts PushMSGService.
		Intent fired = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent(); // the splash's
		NotificationManager nm = (NotificationManager) shelf.getSystemService(Context.NOTIFICATION_SERVICE);
		Robolectric.buildService(PushMSGService.class, fired).create().startCommand(0, 1);
		AppHost.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1, 5000);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertNotNull(n.contentView);
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(BookMallActivity.class.getName(), tap.getComponent().getClassName());
		// Message 2 is the newest in the stub catalog.
		assertEquals("2", tap.getStringExtra("id"));
		// Cleared so the later count of 0 shows that the second poll posts nothing.
		nm.cancelAll();
		// After boot: AutoStartUpReceiver sets a repeating alarm for the same service.
		shadowOf(am).getScheduledAlarms().clear();
		shelf.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppHost.idle();
		ShadowAlarmManager.ScheduledAlarm repeating = shadowOf(am).getNextScheduledAlarm();
		// 30 * 60 * 1000 = 1,800,000 ms, or 30 minutes.
		assertEquals(30 * 60 * 1000, repeating.interval);
		Intent again = shadowOf(repeating.operation).getSavedIntent();
		assertEquals(PushMSGService.class.getName(), again.getComponent().getClassName());
		Robolectric.buildService(PushMSGService.class, again).create().startCommand(0, 2); // same message id
		// An absence cannot be awaited, so the test waits a fixed 1.5 s, within the 3 s limit.
		long until = System.currentTimeMillis() + 1500; // the poll's answer is in by then
		AppHost.waitFor(() -> System.currentTimeMillis() > until, 3000);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		// a newer message: its notification opens that one
		java.nio.file.Path catalog = java.nio.file.Files.createTempFile("push-catalog", ".txt");
		// '.' stops at the line end, so "$1\n" keeps message 2's line and inserts message 3 right
		// after it.
		java.nio.file.Files.write(catalog, new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(System.getProperty(
				"stubs.dir", "stubs"), "catalog.txt")), "UTF-8").replaceFirst("(message 2 .*)", "$1\nmessage 3 新书上架").getBytes("UTF-8"));
		AppHost.startServer(catalog);
		Robolectric.buildService(PushMSGService.class, again).create().startCommand(0, 3);
		AppHost.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1, 5000);
		assertEquals("3", shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent().getStringExtra("id"));
		// Back to the default catalog, so later runs see only message 2.
		AppHost.startServer();
	}

	@Test
	public void job7_missingFileShowsStalledBookAndTheQueueGoesOn() throws Exception {
		Activity shelf = AppHost.start();
		BookMallActivity mall = detail(shelf, "1002"); // slow: runs while the others queue
		mall.findViewById(R.id.btn_book_download).performClick();
		AppHost.waitFor(() -> status(mall, "1002") == 1, 10000);
		back(mall);
		AppHost.openMallBook(mall, "1004").findViewById(R.id.btn_book_download).performClick(); // its file answers 404
		AppHost.waitFor(() -> status(mall, "1004") >= 0, 5000);
		back(mall);
		AppHost.openMallBook(mall, "1005").findViewById(R.id.btn_book_download).performClick();
		// The 404 leaves 1004 at 3 while 1002 and 1005 still finish, so one failure does not stop
		// the queue.
		AppHost.waitFor(() -> status(mall, "1002") == 4 && status(mall, "1004") == 3 && status(mall, "1005") == 4, 15000);
		Activity s = backToShelf(mall);
		assertTrue(((Book) AppHost.shelfGrid(s).getAdapter().getItem(AppHost.shelfPosition(s, "1004"))).isStatusThree());
		AppHost.screenshot(s, "dl-shelf-failed");
	}

	// ---------------------------------------------------------------- helpers

	/** 在线阅读 on the open detail page; returns the reader intent the app starts once chapter 1 is in. */
	private static Intent readOnline(BookMallActivity mall) {
		mall.findViewById(R.id.btn_book_online_read).performClick();
		// An array, because the lambda cannot assign a local variable.
		Intent[] read = new Intent[1];
		// Other started activities are skipped until the reader's intent comes up.
		AppHost.waitFor(() -> (read[0] = shadowOf(mall).getNextStartedActivity()) != null
				&& ReadingActivity.class.getName().equals(read[0].getComponent().getClassName()), 10000);
		return read[0];
	}

	/** Shelf → 书城 → the book in the 精选 list → its detail page. */
	private static BookMallActivity detail(Activity shelf, String bookId) {
		shelf.findViewById(R.id.title_bar_right_button).performClick();
		BookMallActivity mall = (BookMallActivity) AppHost.next(shelf, 5000);
		return AppHost.openMallBook(mall, bookId);
	}

	/** The title bar's 返回 on the detail page: back to the list. */
	private static void back(BookMallActivity mall) {
		mall.findViewById(R.id.title_bar_left_button).performClick();
		AppHost.idle();
	}

	/** The title bar's left button until the mall brings the shelf to the front. */
	private static Activity backToShelf(BookMallActivity mall) {
		// Cleared first, so an activity started earlier is not taken for the shelf.
		shadowOf(mall).clearNextStartedActivities();
		// At most three presses; the loop stops as soon as an activity is started.
		for (int i = 0; i < 3 && shadowOf(mall).peekNextStartedActivity() == null; i++)
			back(mall); // 返回, then 书架
		return AppHost.open(shadowOf(mall).getNextStartedActivity());
	}

	private static int status(Activity a, String id) {
		Book b = BookStore.queryShelfBook(a.getContentResolver(), id);
		// -1 for a book not on the shelf.
		return b == null ? -1 : b.getStatusIndicator();
	}

	private static java.io.File content(String id) {
		return AppUtils.resolveFile(".renmelio/" + BookResources.bookContentDir + "/" + id);
	}

	/** The lines of the reader's page on screen (its BookPager's current page), without the indents. */
	private static String page(Activity reader) throws Exception {
		Field pager = ReadingActivity.class.getDeclaredField("bookReader"), items = Class
				.forName("com.calvoto.model.Page").getDeclaredField("items");
		pager.setAccessible(true);
		items.setAccessible(true);
		Object page = ((com.calvoto.model.BookPager) pager.get(reader)).currentPage();
		// U+3000 ideographic spaces are the paragraph indents; they are removed so text can be
		// matched across lines.
		return String.join("", (java.util.List<String>) items.get(page)).replace("\u3000", "");
	}

	/** Taps the book on the shelf; returns the reader intent the app starts once the opening cover has moved. */
	private static Intent fromShelf(Activity shelf, String id) {
		tap(shelf, id);
		android.view.View decor = shelf.getWindow().getDecorView();
		// An off-screen canvas as big as the window, so each draw advances the animation.
		android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
				decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
		Intent[] read = new Intent[1];
		AppHost.waitFor(() -> {
			decor.draw(screen); // AnimView moves the cover on each frame until the reader starts
			return (read[0] = shadowOf(shelf).getNextStartedActivity()) != null;
		}, 5000);
		assertEquals(id, read[0].getStringExtra("BOOK_INTERNAL_ID"));
		return read[0];
	}

	/** The book's cover on the shelf as drawn on screen. */
	private static android.graphics.Bitmap cover(Activity shelf, String id) {
		int p = AppHost.shelfPosition(shelf, id);
		AppHost.idle();
		// getChildAt indexes visible children only, so the first visible position is subtracted.
		android.view.View v = AppHost.shelfGrid(shelf).getChildAt(p - AppHost.shelfGrid(shelf).getFirstVisiblePosition()).findViewById(R.id.book_cover);
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		v.draw(new android.graphics.Canvas(b));
		return b;
	}

	private static void tap(Activity a, String id) {
		int p = AppHost.shelfPosition(a, id);
		AppHost.idle();
		AppHost.shelfGrid(a).performItemClick(AppHost.shelfGrid(a).getChildAt(p - AppHost.shelfGrid(a).getFirstVisiblePosition()), p, p);
		AppHost.idle();
	}
}
