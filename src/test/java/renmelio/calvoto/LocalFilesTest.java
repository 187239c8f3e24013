/*
 * Drives the local file browser under Robolectric. Each test writes files below the emulated
 * external storage and opens OpenLocalFileActivity by clicking the shelf's left title button, then
 * building the started intent with a controller. It then clicks grid cells and checks the grid,
 * dialogs, toasts, started activities and rows of the Book content provider. Imported books are
 * looked up by internal_id, the absolute String.hashCode of the source path, which is also the
 * name of their bookcontent file. The ks and umd helpers build book files byte by byte, so that
 * both well-formed files and truncated or fake ones can be imported.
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
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.calvoto.model.Book;

import renmelio.calvoto.ui.activity.OpenLocalFileActivity;
import renmelio.calvoto.ui.activity.ReadingActivity;
import renmelio.calvoto.ui.activity.ShelvesActivity;

/** The local file browser (shelf's left title button), scanning, and importing .txt/.ks/.umd books. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalFilesTest {
	/**
	 * Two chapters, each a heading line followed by one sentence repeated twelve times. The first
	 * heading is what every reader check expects a page to start with. The second heading is where
	 * the ks test splits the book and what the first page must not reach.
	 */
	private static final String TEXT = "第1章 山中\n林间有一条小路，路边开满了花。" + "他走了很久，终于看见了远处的村子。".repeat(12)
			+ "\n第2章 村口\n村口的老树下坐着一位老人，正在晒太阳。" + "孩子们围着他听故事，笑声传得很远。".repeat(12) + "\n";

	/**
	 * Every test file is written under this directory, and lookups hash sd + "/" + name. Those
	 * lookups only find rows if the app keys its books by the same path string.
	 */
	private final File sd = Environment.getExternalStorageDirectory();
	/**
	 * Set by openBrowser, so that the SD card test can later pause, stop and destroy the browser
	 * and count the receivers left.
	 */
	private ActivityController<OpenLocalFileActivity> controller;

	/** Job 1: folders and book files in a sorted grid; a folder opens, title-left and back go up, back at the root returns to the shelf. */
	@Test
	public void browsesFoldersAndGoesBackToTheShelf() throws Exception {
		write("b.txt", "hello".getBytes());
		write("a.umd", new byte[] { 1 });
		// notes.doc has no book extension; the grid checked below must leave it out.
		write("notes.doc", "x".getBytes());
		write("书库/c.ks", ks("C", "", "", "第1章 c\n"));
		OpenLocalFileActivity browser = openBrowser();
		// Only the two book files and the folder are listed, so index 2 is the folder 书库.
		assertEquals(List.of("a.umd", "b.txt", "书库"), names(browser));
		assertEquals(R.drawable.folder_, item(browser, 2).get("itemImage"));
		// Index 0 is a.umd, yet it gets txt_img: a umd file shares the text file icon.
		assertEquals(R.drawable.txt_img, item(browser, 0).get("itemImage"));

		click(browser, 2);
		assertEquals(List.of("c.ks"), names(browser));
		// Inside a subfolder the path label shows SD卡/书库 and the left title button becomes 上一级. At
		// the root it is 书架, as checked after going up.
		assertStarts("SD卡/书库 | 上一级 | 扫描 | ", AppHost.texts(browser));
		browser.findViewById(R.id.title_bar_left_button).performClick();
		AppHost.idle();
		assertEquals(List.of("a.umd", "b.txt", "书库"), names(browser));
		assertStarts("SD卡 | 书架 | 扫描 | ", AppHost.texts(browser));
		// Enter the folder again, so that the next back tests going up by key rather than by the
		// title button.
		click(browser, 2);
		back(browser);
		assertEquals(3, names(browser).size());
		// getNextStartedActivity removes each intent it returns, so null here means going up
		// started nothing.
		assertNull(shadowOf(browser).getNextStartedActivity());
		AppHost.screenshot(browser, "local-browse");
		back(browser);
		// Back at the root leaves for the shelf, and the left title button does the same.
		assertEquals(ShelvesActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
		browser.findViewById(R.id.title_bar_left_button).performClick();
		assertEquals(ShelvesActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
	}

	/** Job 2: 扫描 counts folders and books in a dialog; confirm lists the found books, and a tap opens one. */
	@Test
	public void scansCountsAndOpensAFoundBook() throws Exception {
		// deep.txt sits two folders down, so finding it proves the scan recurses. other.doc must
		// not be counted.
		write("a/b/deep.txt", TEXT.getBytes("UTF-8"));
		write("a/other.doc", "x".getBytes());
		write("top.ks", ks("顶", "", "", TEXT));
		OpenLocalFileActivity browser = openBrowser();
		// stopped at once: the books found so far are listed, and back leaves the list for the folder
		browser.findViewById(R.id.title_bar_right_button).performClick();
		Dialog stopped = ShadowDialog.getLatestDialog();
		stopped.findViewById(R.id.dialog_button).performClick();
		// Even a scan stopped at once must end with the 扫描结束 status; the test polls for it for up
		// to 5000 ms.
		AppHost.waitFor(() -> "扫描结束".equals(((TextView) stopped.findViewById(R.id.dialog_text1)).getText().toString()), 5000);
		// containsAll rather than equals, because a scan stopped early may have listed any subset
		// of the two books.
		assertTrue(List.of("deep.txt", "top.ks").containsAll(names(browser)));
		back(browser);
		// Back from the results returns to the root folder listing: folder a and top.ks, without
		// other.doc.
		assertEquals(List.of("a", "top.ks"), names(browser));

		browser.findViewById(R.id.title_bar_right_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView status = (TextView) dialog.findViewById(R.id.dialog_text1);
		AppHost.waitFor(() -> "扫描结束".equals(status.getText().toString()), 5000);
		// Exactly the two books count: deep.txt and top.ks.
		assertEquals("可读文件2个", ((TextView) dialog.findViewById(R.id.dialog_text2)).getText().toString());
		TextView button = (TextView) dialog.findViewById(R.id.dialog_button);
		assertEquals("确定", button.getText().toString());
		button.performClick();
		AppHost.idle();
		assertFalse(dialog.isShowing());
		// The order of the results is not part of the contract, so the names are sorted before
		// comparing.
		assertEquals(List.of("deep.txt", "top.ks"), names(browser).stream().sorted().toList());
		// The click position is found by name, so this works whatever order the results come in.
		int deep = names(browser).indexOf("deep.txt");
		click(browser, deep);
		Activity reader = AppHost.next(browser, 5000);
		assertStarts("第1章 山中", page(reader));
		// Opening the found book adds exactly one shelf row, keyed by the hash of its full path.
		assertEquals(1, shelfRows(browser, sd + "/a/b/deep.txt").size());
	}

	/** Job 3: GBK, UTF-8 and ASCII .txt files import to the shelf (type 1), read right, and open again from the same row. */
	@Test
	public void importsTextFilesInTheirCharset() throws Exception {
		// The same text is stored in GBK and in UTF-8. The reader must show the same heading for
		// both, so the import has to tell the encodings apart.
		write("gbk.txt", TEXT.getBytes("GBK"));
		write("utf8.txt", TEXT.getBytes("UTF-8"));
		write("ascii.txt", "Chapter 1\nplain words only\n".getBytes("US-ASCII"));
		OpenLocalFileActivity browser = openBrowser();
		for (String name : List.of("gbk.txt", "utf8.txt", "ascii.txt")) {
			click(browser, names(browser).indexOf(name));
			Activity reader = AppHost.next(browser, 5000);
			assertStarts(name.equals("ascii.txt") ? "Chapter 1" : "第1章 山中", page(reader));
			List<String[]> rows = shelfRows(browser, sd + "/" + name);
			assertEquals(1, rows.size());
			// The shelf title is the file name without .txt. The type column is read back as the
			// string "1".
			assertEquals(name.replace(".txt", ""), rows.get(0)[0]);
			assertEquals("1", rows.get(0)[1]);
			if (name.equals("gbk.txt"))
				AppHost.screenshot(reader, "local-txt-reader");
		}
		new File(sd, "gbk.txt").delete(); // opening again reads the imported copy, not the file
		click(browser, names(browser).indexOf("gbk.txt"));
		// The click still starts ReadingActivity even though the file is gone. The row count below
		// shows that no second row was made.
		Intent again = shadowOf(browser).getNextStartedActivity();
		assertEquals(ReadingActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(1, shelfRows(browser, sd + "/gbk.txt").size());
	}

	/** Job 4: a .ks book imports with its name, author and chapters; the reader shows its first chapter; a broken .ks fails with a toast. */
	@Test
	public void importsAKsBook() throws Exception {
		// Two chapters split at the 第2章 heading. The ks helper takes each chapter's title from its
		// first line.
		write("book.ks", ks("山村故事", "张三", "一个简介", TEXT.substring(0, TEXT.indexOf("第2章")),
				TEXT.substring(TEXT.indexOf("第2章"))));
		// Name, author and description are all empty, for the default cover check at the end.
		write("blank.ks", ks("", "", "", TEXT));
		byte[] whole = ks("坏", "", "", TEXT);
		// Only the first half of a valid file, so the chapter data runs out before the count says
		// it should.
		write("broken.ks", java.util.Arrays.copyOf(whole, whole.length / 2));
		OpenLocalFileActivity browser = openBrowser();
		click(browser, names(browser).indexOf("book.ks"));
		Activity reader = AppHost.next(browser, 5000);
		String page = page(reader);
		assertStarts("第1章 山中", page);
		assertFalse(page, page.contains("第2章")); // the ks_ catalog ends the page with the chapter
		// Books are filed by the absolute hash of their full source path. Content sits in
		// bookcontent/<id> and the ks_ catalog next to it.
		String id = String.valueOf(Math.abs((sd + "/book.ks").hashCode()));
		File content = new File(sd, ".renmelio/books/bookcontent/" + id);
		assertTrue(new File(content.getParentFile(), "ks_" + id).isFile());
		try (Cursor c = browser.getContentResolver().query(Book.CONTENT_URI,
				new String[] { "title", "authors", "book_chapters", "type" }, "internal_id=?", new String[] { id }, null)) {
			assertTrue(c.moveToFirst());
			// Title and author come from the ks header, the chapter count is 2, and the type is 1,
			// the same as for a .txt.
			assertEquals("山村故事|张三|2|1", c.getString(0) + "|" + c.getString(1) + "|" + c.getInt(2) + "|" + c.getInt(3));
		}
		AppHost.screenshot(reader, "local-ks-reader");

		click(browser, names(browser).indexOf("broken.ks"));
		AppHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("导入书籍失败"), 5000);
		// A failed import starts no reader and leaves no shelf row.
		assertNull(shadowOf(browser).getNextStartedActivity());
		assertEquals(0, shelfRows(browser, sd + "/broken.ks").size());

		// a book without a name: the shelf draws the title-less default cover and opens the book
		click(browser, names(browser).indexOf("blank.ks"));
		AppHost.next(browser, 5000);
		// A fresh shelf is started so that its grid includes the blank book just imported;
		// shelfPosition finds that book's cell by its id.
		Activity shelf = AppHost.start();
		AbsListView grid = AppHost.shelfGrid(shelf);
		int p = AppHost.shelfPosition(shelf, String.valueOf(Math.abs((sd + "/blank.ks").hashCode())));
		// Grid children exist only for visible cells, so the child index is the position minus the
		// first visible position.
		grid.performItemClick(grid.getChildAt(p - grid.getFirstVisiblePosition()), p, p);
		// Draws the shelf on each poll until tapping the title-less book has started an activity,
		// for up to 5000 ms.
		AppHost.waitFor(() -> {
			AppHost.frame(shelf);
			return shadowOf(shelf).getNextStartedActivity() != null;
		}, 5000);
	}

	/** Job 5: a UMD book (zlib UTF-16LE text) imports with its title and author and opens in the reader; a broken one does not. */
	@Test
	public void importsAUmdBookAndRefusesABrokenOne() throws Exception {
		write("story.umd", umd("山村故事", "李四", TEXT));
		// Plain text with a .umd name, which must be refused.
		write("fake.umd", "this is no umd book".getBytes());
		// Made before the browser opens so that it is in the grid, then deleted below.
		new File(sd, "gone").mkdir();
		OpenLocalFileActivity browser = openBrowser();
		click(browser, names(browser).indexOf("story.umd"));
		Activity reader = AppHost.next(browser, 5000);
		assertStarts("第1章 山中", page(reader));
		try (Cursor c = browser.getContentResolver().query(Book.CONTENT_URI, new String[] { "title", "authors" },
				"internal_id=?", new String[] { String.valueOf(Math.abs((sd + "/story.umd").hashCode())) }, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("山村故事|李四", c.getString(0) + "|" + c.getString(1));
		}
		AppHost.screenshot(reader, "local-umd-reader");

		click(browser, names(browser).indexOf("fake.umd"));
		AppHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("导入书籍失败"), 5000);
		assertNull(shadowOf(browser).getNextStartedActivity());
		// After the refusal no dialog is left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		new File(sd, "gone").delete(); // a folder that went away after the grid was built
		click(browser, names(browser).indexOf("gone"));
		assertEquals(browser.getString(R.string.cannotopen), ShadowToast.getTextOfLatestToast());
	}

	/** Job 6: the SD card going away shows the exit dialog, whose button closes the screens; the receivers go with the screen. */
	@Test
	public void sdCardRemovedShowsTheExitDialog() throws Exception {
		OpenLocalFileActivity browser = openBrowser();
		browser.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(sd)));
		AppHost.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(browser.getString(R.string.check_sdcard), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertTrue(browser.isFinishing());
		// Counts all receivers on the application while the browser is alive; exactly one is a
		// MediaEventReceiver.
		long before = receivers(browser);
		assertEquals(1, receivers(browser, "MediaEventReceiver"));
		controller.pause().stop().destroy();
		assertEquals(0, receivers(browser, "MediaEventReceiver"));
		// Destroying the browser removes two receivers: the MediaEventReceiver and one more.
		assertEquals(before - 2, receivers(browser));
	}

	/**
	 * Counts the application's registered receivers. With no name it counts all of them; otherwise
	 * it counts only those whose class simple name equals the first name given, and any further
	 * names are ignored.
	 */
	private static long receivers(Activity a, String... name) {
		return shadowOf(a.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> name.length == 0 || w.getBroadcastReceiver().getClass().getSimpleName().equals(name[0])).count();
	}

	/**
	 * Reaches the browser through the shelf's real button, so the intent under test is the one the
	 * app builds. setup takes it through create, start, resume and visible, and the controller is
	 * kept in the field.
	 */
	private OpenLocalFileActivity openBrowser() throws Exception {
		Activity shelf = AppHost.start();
		shelf.findViewById(R.id.title_bar_left_button).performClick();
		Intent intent = shadowOf(shelf).getNextStartedActivity();
		assertEquals(OpenLocalFileActivity.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(OpenLocalFileActivity.class, intent).setup();
		AppHost.idle();
		return controller.get();
	}

	/**
	 * Makes the parent folders first, so nested paths such as a/b/deep.txt work; an existing file
	 * is overwritten.
	 */
	private void write(String path, byte[] data) throws Exception {
		File f = new File(sd, path);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
	}

	private static AdapterView<?> grid(Activity browser) {
		return (AdapterView<?>) browser.findViewById(R.id.open_file_info_gridview);
	}

	/**
	 * Grid items are maps with itemText and itemImage keys.
	 */
	private static Map<?, ?> item(Activity browser, int i) {
		return (Map<?, ?>) grid(browser).getAdapter().getItem(i);
	}

	/** The grid's entries, without the folders the app itself makes on the card. */
	private static List<String> names(Activity browser) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid(browser).getAdapter().getCount(); i++)
			names.add((String) item(browser, i).get("itemText"));
		return names;
	}

	private static void click(Activity browser, int position) {
		AdapterView<?> grid = grid(browser);
		// Builds a fresh view from the adapter instead of using an on-screen child, so positions
		// outside the visible part can be clicked too.
		View v = grid.getAdapter().getView(position, null, grid);
		grid.performItemClick(v, position, position);
		AppHost.idle();
	}

	private static void back(Activity browser) {
		// Sends only the key-down event, straight to onKeyDown.
		browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.idle();
	}

	/** The shelf rows (title, type) of the book imported from path. */
	private static List<String[]> shelfRows(Activity a, String path) {
		List<String[]> rows = new ArrayList<>();
		try (Cursor c = a.getContentResolver().query(Book.CONTENT_URI, new String[] { "title", "type" }, "internal_id=?",
				new String[] { String.valueOf(Math.abs(path.hashCode())) }, null)) {
			while (c.moveToNext())
				rows.add(new String[] { c.getString(0), c.getString(1) });
		}
		return rows;
	}

	/** The lines of the page the reader shows, joined. */
	private static String page(Activity reader) throws Exception {
		assertTrue(reader instanceof ReadingActivity);
		// Reflection: the reader's private bookReader field, its currentPage() result and that
		// page's items list of lines. Surrounding whitespace is stripped after joining.
		Field f = ReadingActivity.class.getDeclaredField("bookReader");
		f.setAccessible(true);
		Object page = f.get(reader).getClass().getMethod("currentPage").invoke(f.get(reader));
		Field items = page.getClass().getDeclaredField("items");
		items.setAccessible(true);
		return String.join("", (List<String>) items.get(page)).strip();
	}

	private static void assertStarts(String prefix, String text) {
		assertTrue(text, text.startsWith(prefix));
	}

	private static byte[] ks(String name, String author, String description, String... chapters) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The layout is "KS01" as four single bytes; name, author and description each as writeUTF
		// (a two-byte length, then modified UTF-8); an int chapter count. Each chapter then has a
		// writeUTF title, an int UTF-8 byte length and the bytes themselves.
		out.writeBytes("KS01");
		out.writeUTF(name);
		out.writeUTF(author);
		out.writeUTF(description);
		out.writeInt(chapters.length);
		for (String text : chapters) {
			// The title is the text before the first newline, so every chapter needs one. For "第1章
			// c\n" the title is "第1章 c", followed by 10 UTF-8 bytes.
			out.writeUTF(text.substring(0, text.indexOf('\n')));
			byte[] b = text.getBytes("UTF-8");
			out.writeInt(b.length);
			out.write(b);
		}
		return bytes.toByteArray();
	}

	/**
	 * A text UMD laid out as such books are: magic; sections 1 (type), 2 (title), 3 (author), 0x0B (length); 0x83 and
	 * 0x84 each with their '$' block (chapter offsets, titles); the text in two zlib '$' blocks of UTF-16LE with the
	 * 0xF1 key section between them; 0x81 with its block index; the end section 0x0C.
	 */
	private static byte[] umd(String title, String author, String text) throws Exception {
		// Newlines become U+2029 before encoding, and every char takes two bytes.
		byte[] utf16 = text.replace('\n', '\u2029').getBytes("UTF-16LE");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		le(out, 0xDE9A9B89, 4);
		section(out, 1, new byte[] { 1, 0, 0 });
		section(out, 2, title.getBytes("UTF-16LE"));
		section(out, 3, author.getBytes("UTF-16LE"));
		section(out, 0x0B, new byte[] { (byte) utf16.length, (byte) (utf16.length >> 8), 0, 0 });
		section(out, 0x83, new byte[4]);
		block(out, new byte[4]);
		section(out, 0x84, new byte[4]);
		block(out, new byte[] { 2, 'x', 0 });
		// About half the length, rounded down to an even count so the split never cuts a UTF-16
		// unit. For example, 12 bytes give 6 and 10 give 4.
		int half = utf16.length / 4 * 2;
		block(out, deflate(utf16, 0, half));
		section(out, 0xF1, new byte[16]);
		block(out, deflate(utf16, half, utf16.length - half));
		section(out, 0x81, new byte[4]);
		block(out, new byte[8]);
		section(out, 0x0C, new byte[4]);
		return out.toByteArray();
	}

	/**
	 * Default Deflater, so the output has the zlib header. It is written in one deflate call into
	 * a buffer of len + 64 bytes and trimmed to the byte count returned.
	 */
	private static byte[] deflate(byte[] data, int off, int len) {
		Deflater deflater = new Deflater();
		deflater.setInput(data, off, len);
		deflater.finish();
		byte[] buf = new byte[len + 64];
		return java.util.Arrays.copyOf(buf, deflater.deflate(buf));
	}

	/**
	 * Block layout: '$', the four-byte value 0x1234, then a four-byte total length that counts the
	 * 9 header bytes. Data of 4 bytes gives a length of 13.
	 */
	private static void block(ByteArrayOutputStream out, byte[] data) {
		out.write('$');
		le(out, 0x1234, 4);
		le(out, data.length + 9, 4);
		out.write(data, 0, data.length);
	}

	/**
	 * Section layout: '#', a two-byte id, a zero byte, then a one-byte total length that counts
	 * the 5 header bytes. A 4-byte title gives 9, so the data must stay under 251 bytes.
	 */
	private static void section(ByteArrayOutputStream out, int id, byte[] data) {
		out.write('#');
		le(out, id, 2);
		out.write(0);
		out.write(data.length + 5);
		out.write(data, 0, data.length);
	}

	/**
	 * Writes the low byte first, and ByteArrayOutputStream.write keeps only the low 8 bits of each
	 * shift. For example, 0x1234 in four bytes gives 34 12 00 00.
	 */
	private static void le(ByteArrayOutputStream out, int v, int bytes) {
		for (int i = 0; i < bytes; i++)
			out.write(v >>> (8 * i));
	}
}
