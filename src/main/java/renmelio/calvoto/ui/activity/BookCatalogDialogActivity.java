/*
 * Shows a book's chapter list on its own screen. The book is looked up on the shelf, then among
 * online books. A serialized online book lists the chapter names saved on the card and pages in
 * the rest from the server through CatalogCallback. A local book lists the chapters of
 * ReadingActivity.chapterIndex and parses them on CatalogLoadThread when that index is not loaded.
 * The dialogs and receiver set up in onCreate are released in finish.
 */
package renmelio.calvoto.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import com.calvoto.model.Book;
import com.calvoto.model.BookStore;
import com.calvoto.model.ChapterIndex;
import com.calvoto.model.ChapterParser;
import com.calvoto.ui.adapter.ChapterAdapter;
import com.calvoto.util.AppPreferences;
import com.calvoto.util.AppUtils;
import com.calvoto.util.BookResources;

import renmelio.book.Volume;
import renmelio.calvoto.R;

/**
 * 目录对话框：本地书籍显示解析出的章节（没有目录时当场解析），连载书籍显示服务器上的章节列表
 * 并标出已下载与未下载的章节。选中的章节经 setResult 交回阅读界面。
 */
public class BookCatalogDialogActivity extends Activity {
	/** Page size of one catalog request to the server. */
	private static final int PAGE_COUNT = 100;

	/**
	 * Static so listeners, threads and the handler can show or close them; each onCreate replaces
	 * both, and finish dismisses whichever is set.
	 */
	public static TaskProgressDialog loadingDialog;
	public static Dialog parseDialog;

	String bookId;
	String chapterId;
	Book book;
	int themeRes;
	List chapters = new ArrayList();
	ArrayList chapterList;
	int lastChapter;
	ChapterAdapter adapter;
	ListView listView;
	TextView progressView;
	boolean isParsing = false;
	ChapterParser catalogTask;
	Handler handler = new CatalogHandler(this);

	private BroadcastReceiver newChaptersReceiver = new NewChaptersReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("目录");

		this.bookId = getIntent().getStringExtra("BOOK_INTERNAL_ID");
		this.chapterId = getIntent().getStringExtra("BOOK_CHAPTER_ID");
		this.book = BookStore.queryShelfBook(getContentResolver(), this.bookId);
		if (this.book == null) {
			this.book = BookStore.queryOnlineBook(getContentResolver(), this.bookId);
		}
		this.themeRes = AppPreferences.getPageBackground(this);
		boolean nightTheme = this.themeRes == R.drawable.reading_night_mode;
		// The dialog belongs to this window; a chapter download started from the list shows it.
		loadingDialog = new TaskProgressDialog(this);
		// Cleared so finish does not dismiss a dialog left from an earlier catalog screen.
		parseDialog = null;

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		this.progressView = new TextView(this);
		layout.addView(this.progressView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		this.listView = new ListView(this);
		layout.addView(this.listView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0, 1.0F));
		Button closeButton = new Button(this);
		closeButton.setText("关闭");
		layout.addView(closeButton, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The rows' day colours (black, brown) are meant for a light page, the night ones for a dark one.
		if (!nightTheme) {
			layout.setBackgroundColor(0xFFF5F0E1);
		}
		setContentView(layout);

		this.listView.setOnItemClickListener(new CatalogItemClickListener(this));
		this.listView.setOnScrollListener(new CatalogScrollListener(this));
		closeButton.setOnClickListener(new CloseButtonClickListener(this));
		// Registered for every catalog screen and unregistered in finish.
		registerReceiver(this.newChaptersReceiver, new IntentFilter(
				"ACTION_DOWNLOAD_BOOK_NEW_CHAPTERS"));

		ChapterIndex index = ReadingActivity.chapterIndex;
		if (this.book != null && this.book.getSourceType() == Book.SOURCE_TYPE_ONLINE) {
			// 连载：先显示本地保存的章节列表，不完整时向服务器分页获取
			this.chapterList = loadChapterList();
			// Last chapter number: the reader's index position when above zero, otherwise the
			// book's chapter count; e.g. position 0 and 250 chapters gives 250.
			this.lastChapter = (index != null && index.position > 0) ? index.position
					: this.book.getChapters();
			// The adapter and the selection use this flag minus one: flag 5 marks and scrolls to
			// row 4, while a flag of 0 scrolls to row 0 through Math.max.
			int current = BookStore.getBookFlag(getContentResolver(), this.bookId);
			this.adapter = new ChapterAdapter(getApplicationContext(), this.chapters,
					this.chapterList, current - 1, nightTheme, true, this.bookId, this.chapterId);
			this.listView.setAdapter(this.adapter);
			this.listView.setSelection(Math.max(0, current - 1));
			// Fetches only when the saved list is missing or shorter than lastChapter - 1; e.g.
			// lastChapter 250 with 120 saved names asks the server from offset 120, while 249
			// saved names fetches nothing.
			if (this.chapterList == null || this.chapterList.size() < this.lastChapter - 1) {
				parseDialog = ProgressDialog.show(this, null, "正在获取目录,请稍后", true, true);
				fetchChapters(this.bookId, this.chapterList == null ? 0 : this.chapterList.size(),
						current);
			}
		} else {
			// 本地书籍：已有目录时直接显示，否则当场解析
			int current = 0;
			// current becomes the flat row of the reader's chapter: the sizes of all volumes
			// before volumeIndex plus chapterIndex, e.g. volumes of 10, 12 and 8 with volumeIndex
			// 2 and chapterIndex 3 gives 25.
			if (index != null && index.loaded && index.volumes != null) {
				for (int i = 0; i < index.volumes.size(); i++) {
					if (i < index.volumeIndex) {
						current += ((Volume) index.volumes.get(i)).chapters.size();
					}
					this.chapters.addAll(((Volume) index.volumes.get(i)).chapters);
				}
				current += index.chapterIndex;
			}
			this.adapter = new ChapterAdapter(getApplicationContext(), this.chapters, null,
					current, nightTheme, false, this.bookId, this.chapterId);
			this.listView.setAdapter(this.adapter);
			// With no loaded index the list starts empty; the parse runs on CatalogLoadThread
			// while isParsing, the progress text and the loading dialog mark it.
			if (index == null || !index.loaded) {
				this.isParsing = true;
				this.progressView.setText("正在解析目录 ");
				loadingDialog.setMessage("正在解析目录 ");
				loadingDialog.show();
				new CatalogLoadThread(this).start();
			} else {
				this.listView.setSelection(current);
			}
		}
	}

	/**
	 * The chapter names the server sent earlier, kept in kscn_&lt;bookId&gt; beside the chapters.
	 */
	private ArrayList loadChapterList() {
		File file = AppUtils.resolveFile(".renmelio" + File.separator
				+ BookResources.bookContentDir + File.separator + this.bookId
				+ File.separator + "kscn_" + this.bookId);
		// A missing file or any read or cast failure gives null, which onCreate treats as nothing
		// saved and fetches from offset 0.
		if (!file.exists()) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
			ArrayList list = (ArrayList) ois.readObject();
			ois.close();
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Asks the server for the chapter names from offset on; CatalogCallback adds them and asks for
	 * the next page until the list is complete.
	 */
	final void fetchChapters(String bookId, int offset, int chapterIndex) {
		new CatalogPageRequest(this, new CatalogCallback(this, bookId, chapterIndex), bookId,
				"content", offset, PAGE_COUNT).execute((Object[]) null);
	}

	/**
	 * Quietly fetches the chapter after the given one when it is not on the card yet, as the reader does.
	 */
	final void downloadChapter(int chapter) {
		// The next chapter's file and online record share the name 00<bookId>00<next>; e.g. book
		// 123 at chapter 4 looks for 00123005.
		int next = chapter + 1;
		File file = AppUtils.resolveFile(".renmelio" + File.separator
				+ BookResources.bookContentDir + File.separator + this.bookId
				+ File.separator + "00" + this.bookId + "00" + next);
		// A lastChapter of 0 or less sets no upper bound; otherwise nothing past the last chapter
		// is requested, and a chapter is fetched when either its record or its file is missing.
		if ((this.lastChapter <= 0 || next <= this.lastChapter)
				&& (BookStore.queryOnlineBook(getContentResolver(), "00" + this.bookId + "00" + next) == null
				|| !file.exists())) {
			((RenmelioApplication) getApplication()).startDownload(this.bookId, next, false);
		}
	}

	@Override
	public void finish() {
		if (this.catalogTask != null) {
			this.catalogTask.cancelled = true;
		}
		if (parseDialog != null) {
			parseDialog.dismiss();
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		// unregisterReceiver throws IllegalArgumentException for a receiver no longer registered,
		// so a repeated finish only logs.
		try {
			unregisterReceiver(this.newChaptersReceiver);
		} catch (Throwable e) {
			AppUtils.logInfo("unregisterReceiver:@", "catalog");
		}
		super.finish();
	}
}
