/*
 * Shows the bookshelf home screen. The stored display preference picks a list or a grid, and the
 * adapter is rebuilt on creation, on every resume and when the menu toggles the style. Tapping a
 * book starts or pauses its download through the application object. For a finished book it first
 * checks the book's files, then animates a cover bitmap from the cover's on-screen rectangle to
 * the whole shelf area, and ShelvesAnimationListener takes over afterwards. Long-press opens an
 * options dialog. Back must be pressed twice within 3 seconds to leave, and a Timer task clears
 * the first press. Creation also sends an update-info request.
 */
package renmelio.calvoto.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.calvoto.model.Book;
import com.calvoto.model.BookRepository;
import com.calvoto.model.BookStore;
import com.calvoto.net.UpdateInfoRequest;
import com.calvoto.ui.adapter.LocalBookCursorAdapter;
import com.calvoto.ui.widget.AnimView;
import com.calvoto.ui.widget.BookCoverView;
import com.calvoto.ui.widget.BookListView;
import com.calvoto.ui.widget.ShelvesGridView;
import com.calvoto.ui.widget.TitleBarSmall;
import com.calvoto.util.AppPreferences;
import com.calvoto.util.AppUtils;
import com.calvoto.util.BookResources;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import renmelio.calvoto.R;

public class ShelvesActivity extends AbsActivity
{
	
	ShelvesProgressDialog progressDialog;

	LocalBookCursorAdapter bookAdapter;
	BookListView bookList;
	ShelvesGridView shelvesGrid;

	private TitleBarSmall titleBar;

	private View allShelvesView;
	private View onlyShelvesView;

	AnimView animView;
	
	AlertDialog alertDialog;
	private String[] deleteOptionLabels;

	/**
	 * Equal to the literal 200 that startBookReading posts to the handler.
	 */
	private final int readingMessageId = 200;

	private int gridColumns = 2;

	private AdapterView.OnItemLongClickListener longClickListener = new ShelfItemLongClickListener(this);

	private AdapterView.OnItemClickListener clickListener = new ShelfItemClickListener(this);

	/**
	 * Set by markNeedsRefresh. onResume then plays the cover animation in reverse once and clears
	 * the flag.
	 */
	boolean needsRefresh = false;
	/**
	 * While true, dispatchTouchEvent swallows every touch, so no child view receives it.
	 */
	boolean blocksTouch = false;

	/**
	 * Both values start in dp. initViews overwrites them with pixels, e.g. at density 2.0 they
	 * become 30 and -32.
	 */
	private int paddingDp = 15;
	private int offsetDp = -16;

	Handler handler = new ShelvesHandler(this);

	/**
	 * Two-step back exit: the first press only arms the flag; the timer task clears it again.
	 */
	Boolean backPressed = false;
	Boolean exitScheduled = false;
	
	/**
	 * A single Timer thread runs every scheduled exit task. The task created with the field is
	 * replaced before anything is scheduled.
	 */
	private Timer timer = new Timer();
	private TimerTask exitTask = new ShelvesTimerTask(this);

	String fileExtension = "";
	String fileName = "";

	private String pendingBookId = "";

	/**
	 * REORDER_TO_FRONT brings an existing BookMallActivity forward instead of stacking a new copy.
	 */
	final void openBookMall() {
		Intent intent = new Intent();
		intent.setClass(this, BookMallActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	static void markNeedsRefresh(ShelvesActivity activity) {
		activity.needsRefresh = true;
	}

	/** 长按书籍时弹出操作选项。 **/
	static void showBookOptions(ShelvesActivity activity, View itemView, int itemPosition) {
		// Only the second label changes with the chapter count. The dialog reports the tapped item
		// by its index, 0 to 2, in this order, along with the book, view and position held by the
		// listener.
		Book book = activity.bookAdapter.getItem(itemPosition);
		CharSequence[] options = book.getChapters() > 0
				? new CharSequence[] { "开始阅读", "删除该本书", "删除全部书籍" }
				: new CharSequence[] { "开始阅读", "删除书籍", "删除全部书籍" };
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(book.getTitle());
		builder.setItems(options, new BookOptionClickListener(activity, book, itemView, itemPosition)).show();
	}

	/**
	 * The shelf views are hidden right after the reader starts. Message 200 (readingMessageId)
	 * reaches the handler 500 ms later.
	 */
	static void startBookReading(ShelvesActivity activity, String bookId) {
		Intent intent = new Intent(activity, ReadingActivity.class);
		intent.putExtra("BOOK_INTERNAL_ID", bookId);
		activity.startActivity(intent);
		activity.shelvesGrid.setVisibility(View.GONE);
		activity.bookList.setVisibility(View.GONE);
		activity.handler.sendEmptyMessageDelayed(200, 500L);
	}

	final void openLocalFile() {
		// Without mounted external storage, only a toast is shown and no activity is started.
		if (!AppUtils.isExternalStorageMounted()) {
			AppUtils.showToastWithDuration(ShelvesActivity.this,
					getString(R.string.check_sdcard), Toast.LENGTH_SHORT);
		} else {
			Intent intent = new Intent();
			intent.setClass(ShelvesActivity.this, OpenLocalFileActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	}

	/** 记录文件的格式和名称，并在新线程中处理该文件。 **/
	static void startFileWorker(ShelvesActivity activity, String path) {
		// Example: "/mnt/sdcard/a/Story.Epub" gives "epub" and "Story". A path without a '.' after
		// its last '/' makes the next line throw outside the try.
		activity.fileExtension = path.substring(path.lastIndexOf(".") + 1, path.length()).toLowerCase();
		activity.fileName = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
		try {
			new Thread(new ShelvesFileWorker(activity, path)).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new adapter on every call. A true preference means list, with display mode 1; false
	 * means grid, with mode 2. The hidden view's adapter is set to null, so only the visible view
	 * holds the adapter.
	 */
	void refreshBookView() {
		boolean isList = AppPreferences.getInstance().isShelvesShowStyle(this);
		int displayMode = isList ? 1 : 2;

		bookAdapter = new LocalBookCursorAdapter(this, 1);
		bookAdapter.setDisplayMode(displayMode);

		if (isList) {
			// refresh list
			bookList.setAdapter(bookAdapter);

			bookList.setVisibility(View.VISIBLE);
			shelvesGrid.setVisibility(View.GONE);
			shelvesGrid.setAdapter(null);
		} else {
			// refresh grid
			shelvesGrid.setAdapter(bookAdapter);

			shelvesGrid.setVisibility(View.VISIBLE);
			bookList.setVisibility(View.GONE);
			bookList.setAdapter(null);
		}
	}

	/** 对指定书籍进行处理的处理。 **/
	public final void onBookClicked(final View itemView, int itemPosition) {
		// SD卡不可用
		if (!AppUtils.isExternalStorageMounted()) {
			AppUtils.showToastWithDuration(ShelvesActivity.this,
					getString(R.string.check_sdcard), Toast.LENGTH_SHORT);
			return;
		}

		// The branches are checked in order. Status two or three starts a download, a download in
		// progress is removed, and reading is reached only when none of these match and the book
		// is not isNotArchived. Any other book does nothing.
		final Book book = bookAdapter.getItem(itemPosition);
		// 进入上架等待状态 -> 下载
		if (book.isStatusTwo()) {
			((RenmelioApplication) getApplication()).downloadBook(book);
		}
		// 暂停下载 -> 下载
		else if (book.isStatusThree()) {
			((RenmelioApplication) getApplication()).downloadBook(book);
		}
		// 下载中 -> 暂停
		else if (book.isDownloading()) {
			((RenmelioApplication) getApplication()).removeDownload(book);
		}
		// 下载完成 -> 阅读
		else if (!book.isNotArchived()) {
			// Online books with a flag above 1 are checked by chapter file and online record.
			// Other online books are checked by their cover file, and local books by their
			// directory.
			if (book.getSourceType() == Book.SOURCE_TYPE_ONLINE) {
				final String bookId = book.getBookId();
				if (BookStore.getBookFlag(getContentResolver(), bookId) > 1) {
					// 组合用于查询的ID
					String onlineId = "00" + book.getBookId() + "00" + BookStore
							.getBookFlag(getContentResolver(), bookId);
					// The delete prompt appears only when both the chapter file for this flag and
					// the online record are missing. Either one alone lets reading go on.
					if (!book.hasChapterFile(BookStore.getBookFlag(getContentResolver(), bookId))
							&& BookStore.queryOnlineBook(getContentResolver(), onlineId) == null) {
						AppUtils.showConfirmDialog(ShelvesActivity.this,
								"<<" + book.getTitle() + ">>" + "书籍数据丢失，将要被删除，请重新下载！",
								new ConfirmDeleteClickListener(ShelvesActivity.this,
										bookId, book));
						return;
					}
				} else {
					if (!book.hasCoverFile()) {
						AppUtils.showConfirmDialog(ShelvesActivity.this,
								"<<" + book.getTitle() + ">>" + "数据下载时被损坏，将要被删除，请重新下载！",
								new BookDeleteClickListener(this, bookId, book));
						return;
					}
				}
			} else {
				if (!book.hasDirectory()) {
					final String bookId = book.getBookId();
					AppUtils.showConfirmDialog(ShelvesActivity.this,
							"<<" + book.getTitle() + ">>" + "数据下载时被损坏，将要被删除，请重新下载！",
							new ShelvesDeleteListener(ShelvesActivity.this, bookId));
					return;
				}
			}

			// 得到这本书被点击的那个控件view
			final View clickedItemView = itemView.findViewById(R.id.book_cover);
			final String bookId = book.getBookId();
			Bitmap bitmapFrame = book.loadCoverBitmap(this, 0, 0);

			// Without a cover, a bitmap the size of the default cover is made. The item's cover
			// view is drawn into it, then the default cover, then the title on one or two lines.
			if (bitmapFrame == null) {
				// 无封面
				bitmapFrame = Bitmap.createBitmap(
						Book.defaultCoverBitmap(this, 0, 0).getWidth(),
						Book.defaultCoverBitmap(this, 0, 0).getHeight(),
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmapFrame);
				clickedItemView.draw(canvas);
				canvas.drawBitmap(Book.defaultCoverBitmap(this, 0, 0), 0, 0,
						null);
				// The x argument reduces to coverWidth / 2 in integer math, e.g. 100 / 2 + 8 - 8 =
				// 50. The text width is limited to half the cover.
				final int availableLine1 = BookCoverView.drawFittedText(0, canvas,
						(BookResources.coverWidth / 2 + BookResources.coverLeft) - BookResources.coverLeft,
						BookResources.coverHeight - BookResources.bottomPadding, BookResources.titlePaint, book
								.getTitle(), BookResources.coverWidth * 0.5f);
				float text10Size = TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_SP, 10, getResources()
								.getDisplayMetrics());
				float text16Size = TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_SP, 16, getResources()
								.getDisplayMetrics());
				// 绘制剩余文字
				if (availableLine1 >= 0 && availableLine1 < book.getTitle().length()) {
					BookCoverView.drawFittedText(1, canvas, (BookResources.coverWidth / 2 + BookResources.coverLeft)
							- BookResources.coverLeft, ((int) (BookResources.coverHeight - BookResources.titlePaint.ascent()
							+ BookResources.titlePaint.descent() + BookResources.coverLeft))
							- BookResources.textPadding, BookResources.titlePaint, book.getTitle().substring(
							availableLine1), BookResources.coverWidth * 0.5f);
				}
				// titlePaint is a static shared through BookResources, so this leaves its size at
				// 16 sp for any later drawing.
				BookResources.titlePaint.setTextSize((int) text16Size);
			} else {
				// With a cover, the default spine bitmap is drawn over its left edge at (0, 0).
				// The result keeps the cover's own width and height.
				final Bitmap overlay = Book.defaultSpineBitmap(this, BookResources.iconOffsetX, BookResources.iconOffsetX);
				if (bitmapFrame != null) {
					if (overlay != null) {
						int width = bitmapFrame.getWidth();
						int height = bitmapFrame.getHeight();

						Bitmap img = overlay;
						// The overlay is scaled only when its height differs from the frame; its
						// width becomes BookResources.iconOffsetX.
						if (height != overlay.getHeight())
							img = AppUtils.resizeBitmap(overlay,
									BookResources.iconOffsetX, height);

						Bitmap result = Bitmap.createBitmap(width, height,
								Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(result);

						canvas.drawBitmap(bitmapFrame, 0, 0, null);
						canvas.drawBitmap(img, 0, 0, null);

						canvas.save(Canvas.ALL_SAVE_FLAG);
						canvas.restore();
						bitmapFrame = result;
					}
				}
			}

			animView.setBitmap(bitmapFrame);

			int[] frameLoc = new int[2];
			int[] coverLoc = new int[2];

			// The destination is the whole shelf area, at its own origin.
			final Rect rectDst = new Rect(0, 0, 0 + allShelvesView.getWidth(), 0
					+ allShelvesView.getHeight());
			allShelvesView.getLocationInWindow(frameLoc);
			clickedItemView.getLocationInWindow(coverLoc);

			// Places the cover relative to allShelvesView using window coordinates plus the cover
			// offsets. Example: cover at x 120, shelf at x 0, coverLeft 8 gives left 128, and the
			// rectangle is coverWidth wide.
			int left = coverLoc[0] - frameLoc[0] + BookResources.coverLeft;
			int top = coverLoc[1] - frameLoc[1] + BookResources.coverTop + BookResources.coverPaddingTop;

			final Rect rectSrc = new Rect(left, top,
					left + BookResources.coverWidth, top + BookResources.coverHeight);

			// The listener is given the book id, so it can open this book when the animation
			// finishes.
			animView.setAnimationListener(new ShelvesAnimationListener(this, bookId));

			animView.startAnimation(rectSrc, rectDst);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (blocksTouch)
			return true;
		else
			return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both back-press flags are reset on every creation. initViews must run after
		// setContentView, because it looks up views from that layout.
		super.onCreate(savedInstanceState);
		backPressed = false;
		exitScheduled = false;

		progressDialog = new ShelvesProgressDialog(this,this);
		
		deleteOptionLabels = new String[] { getResources().getString(R.string.delete_choose_book),getResources().getString(R.string.delete_all_book)};
		setContentView(R.layout.screen_shelves);
		getWindow().setBackgroundDrawable(null);

		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_shelves, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both the event's key code and the passed code must be BACK. Any other key goes to the
		// superclass.
		if ((KeyEvent.KEYCODE_BACK == event.getKeyCode())
				&& (KeyEvent.KEYCODE_BACK == keyCode)) {
			if (!backPressed) {
				backPressed = true;
				Toast.makeText(ShelvesActivity.this, "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				// A TimerTask can be scheduled only once, so every first press schedules a new one
				// that clears the flag again after 3 seconds.
				exitTask = new ShelvesTimerTask(this);
				timer.schedule(exitTask, 3000);
			} else {
				// On the second press the repository is cleared, the task moves to the background
				// instead of finishing, and a broadcast with a custom close action is sent.
				BookRepository.instance.clear();
				moveTaskToBack(true);
				Intent intent = new Intent();
				intent.setAction("android.intent.action.CLOSE_RENMELIO");
				sendBroadcast(intent);
			}
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == R.id.localfile)
			openLocalFile();
		else if (item.getItemId() == R.id.onlinebook)
			openBookMall();
		else if (item.getItemId() == R.id.show) {
			// Flips the stored style. refreshBookView then builds a new adapter in the new mode
			// and swaps which view is shown.
			boolean isList = AppPreferences.getInstance().isShelvesShowStyle(this);
			AppPreferences.getInstance().setShelvesShowStyle(this, !isList);
			bookAdapter.setDisplayMode(!isList ? 1 : 2);
			refreshBookView();
			onlyShelvesView.invalidate();
		} else if (item.getItemId() == R.id.setting) {
			Intent intent = new Intent();
			intent.setClass(this, PreferenceSetting.class);
			startActivity(intent);
		}
		if (item.getItemId() == R.id.about) {
			AppUtils.showAlertDialog(this, getString(R.string.about),
					getString(R.string.aboutdiscribe));
		}
		if (item.getItemId() == R.id.option) {
			AlertDialog.Builder feedbackAlert = new AlertDialog.Builder(this);
			feedbackAlert.setTitle(getString(R.string.option));

			// The feedback field has 6 lines and accepts at most 200 characters. The positive
			// button's listener receives the field so it can read the text.
			final EditText feedbackEt = new EditText(this);
			feedbackEt.setGravity(Gravity.LEFT | Gravity.TOP);
			feedbackEt.setLines(6);
			feedbackEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					200) });
			feedbackEt.setTextScaleX(1);
			feedbackEt.setHint(getString(R.string.abouthint));

			feedbackAlert.setView(feedbackEt);
			feedbackAlert.setPositiveButton(getString(R.string.refer),
					new InputConfirmListener(this,feedbackEt));
			feedbackAlert.setNegativeButton(getString(R.string.cancel),
					new ShelvesDialogCancelListener(this));
			feedbackAlert.create().show();
		}
		// Returns true for every item, including ids that no branch handles.
		return true;
	}

	private void initViews() {
		AppUtils.logInfo("setupViews", "Nothing");

		allShelvesView = findViewById(R.id.all_shelves);
		onlyShelvesView = findViewById(R.id.only_shelves);

		shelvesGrid = (ShelvesGridView) findViewById(R.id.grid_shelves);
		// The grid and the list share the same two listeners. refreshBookView below needs both
		// views assigned first, because it touches both.
		shelvesGrid.setOnItemLongClickListener(longClickListener);
		shelvesGrid.setOnItemClickListener(clickListener);

		bookList = (BookListView) findViewById(R.id.list_shelves);
		bookList.setVerticalScrollBarEnabled(false);
		bookList.setOnItemLongClickListener(longClickListener);
		bookList.setOnItemClickListener(clickListener);

		animView = (AnimView) findViewById(R.id.animation_img);

		refreshBookView();

		// title bar
		titleBar = (TitleBarSmall) findViewById(R.id.shelves_title_bar);
		titleBar.setTitleImage(R.drawable.title_shelves);
		titleBar.showRightButton();
		titleBar.setRightText(getString(R.string.shelves_btn_bookmall));
		titleBar.setRightClickListener(new OpenBookMallClickListener(this));

		titleBar.setLeftButtonBackground(R.drawable.title_button);
		titleBar.setLeftText(getString(R.string.shelves_btn_localfile));

		titleBar.setLeftClickListener(new OpenLocalFileClickListener(this));

		// Converts the dp values to pixels once. Calling this again would convert pixel values a
		// second time.
		paddingDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				paddingDp, getResources().getDisplayMetrics());
		offsetDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				offsetDp, getResources().getDisplayMetrics());

		// 提交请求
		ArrayList books = (ArrayList) BookStore.getBooksNeedingCheck(getContentResolver());
		// Sent on every creation. ShelvesVersionCallback handles the reply.
		new UpdateInfoRequest(new ShelvesVersionCallback(this), books).execute();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem showMode = menu.findItem(R.id.show);
		// The icon follows the current style: the list icon when list mode is on, the grid icon
		// otherwise.
		if (AppPreferences.getInstance().isShelvesShowStyle(this))
			showMode.setIcon(R.drawable.icon_show_list);
		else
			showMode.setIcon(R.drawable.icon_show_grid);

		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the adapter on every resume, so the shelf shows changes made in other screens.
		refreshBookView();
		if (needsRefresh) {
			animView.startReverse();
			needsRefresh = false;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Drops pending messages with what 100. Message 200 from startBookReading stays queued.
		handler.removeMessages(100);
	}
}
