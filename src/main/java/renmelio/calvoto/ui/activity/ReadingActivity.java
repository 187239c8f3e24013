/*
 * Shows one book page by page in a PageView: a BookPager opened on the book file supplies text
 * from an offset (pageLimit), and a PageRenderer turns it into bitmaps that refreshPage hands to
 * the view. onCreate looks the book up in the shelf table, then in the online table, and opens the
 * pager at a start offset chosen from the intent. It then wires the renderer, the touch and
 * gesture listeners, the settings panels and the position slider. For online books each chapter is
 * its own file with id "00"+id+"00"+n. At a chapter edge, onPageTurn either starts a download of
 * the neighbouring chapter or reopens the pager through loadBook. onPause writes the offset and a
 * percent string back to BookStore. Several fields are static, so their values outlive any one
 * instance of the activity.
 */
package renmelio.calvoto.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calvoto.model.Book;
import com.calvoto.model.BookPager;
import com.calvoto.model.BookStore;
import com.calvoto.model.ChapterIndex;
import com.calvoto.model.PageRenderer;
import com.calvoto.net.UpdateInfoRequest;
import com.calvoto.ui.widget.PageView;
import com.calvoto.ui.widget.PageTurnListener;
import com.calvoto.util.AppPreferences;
import com.calvoto.util.AppUtils;
import com.calvoto.util.BookResources;

import dalvik.system.VMRuntime;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import renmelio.calvoto.R;
import renmelio.book.ChapterEntry;
import renmelio.book.Volume;

/**
 * 阅读界面Activity
 */
public class ReadingActivity extends Activity implements
		SeekBar.OnSeekBarChangeListener, PageTurnListener {
	/**
	 * onResume posts message 0 at the front of the queue and message 100 after 10 ms. onPause
	 * removes pending message 0.
	 */
	private Handler uiHandler = new ReadingSettingsHandler(this);
	/**
	 * Registered with batteryFilter in onResume and unregistered in onPause, with a second attempt
	 * in finish.
	 */
	private BroadcastReceiver batteryReceiver = new BatteryLevelReceiver(this);
	private IntentFilter batteryFilter = new IntentFilter(
			Intent.ACTION_BATTERY_CHANGED);

	ImageView batteryIcon;
	private TextView timerText;

	PageView pageView;
	/**
	 * Id used for the saved offset and BookStore lookups. It equals bookInternalId for local
	 * books. For an online book whose flag is above 1, it is the chapter-file id
	 * "00"+id+"00"+flag.
	 */
	String chapterId;
	String bookInternalId;
	BookPager bookReader;
	private PageRenderer pageRenderer;

	/**
	 * Reset to null in onCreate and filled just before the catalog activity is started from the
	 * menu.
	 */
	public static ChapterIndex chapterIndex;

	public static WindowManager.LayoutParams windowParams;
	private static boolean isPaused = false;
	public static boolean isEnabled = true;
	public static boolean isVisible = true;

	public static SimpleProgressDialog progressDialog;
	private static UpdateInfoRequest updateRequest = null;

	/**
	 * Copied from the renderer's width once the renderer exists.
	 */
	private static int pageWidth;
	/**
	 * onPause stores this as the reading brightness preference only when it is at most 0.9999, so
	 * full brightness is never written.
	 */
	public static float screenBrightness = 1.0F;
	public static float brightnessStep = 0.1F;
	public static int brightnessChangeCount = -1;
	/**
	 * -1 means no system brightness mode was saved. Any other value is written back to
	 * "screen_brightness_mode" in onPause.
	 */
	int savedScreenBrightnessMode = -1;
	private LinearLayout fontSizeMenu;
	private LinearLayout brightnessMenu;
	private LinearLayout paperMenu;
	private LinearLayout turnModeMenu;
	private LinearLayout navigationMenu;
	private SeekBar bookPositionSlider;
	TextView positionText;
	private SeekBar progressSeekBar;
	/**
	 * Start position code: 0 opens the chapter at its start, 2 opens it 150 characters before the
	 * end, and any other value uses the saved offset.
	 */
	private int preChapter = -1;
	public boolean isChanged = false;
	double progressValue = 0.0D;

	/**
	 * Registered in onCreate and unregistered only in finish.
	 */
	private BroadcastReceiver downloadReceiver = new DownloadChaptersReceiver(this);

	private IntentFilter downloadFilter = new IntentFilter(
			"ACTION_DOWNLOAD_BOOK_NEW_CHAPTERS");

	public static Map cache = new HashMap();
	boolean menuVisible = false;
	/**
	 * Fed from dispatchTouchEvent, and only while no settings panel is open.
	 */
	private GestureDetector gestureDetector = new GestureDetector(
			new ReadingGestureListener(this));
	/**
	 * True while a settings or navigation panel is shown. hideMenus clears it, and
	 * dispatchTouchEvent and onKeyDown both branch on it.
	 */
	private boolean isMenuOpen = false;

	private int menuState = 0;
	public static Book currentBook;
    private Context activityContext =null;
    private Toast toast=null;

	/**
	 * Reuses one Toast, so a new message replaces the one on screen instead of queueing behind it.
	 * The context argument is used only when the Toast is first created.
	 */
	public final void showToast(Context context, String message) {
		if (toast!= null) {
			toast.cancel();
			toast.setText(message);
		}else {
			toast =Toast.makeText(context, message, Toast.LENGTH_SHORT);
		}
		
		toast.show();
	}

	/**
	 * Adds the clock actions so one receiver gets battery changes, the once-a-minute time tick,
	 * and clock or time-zone changes.
	 */
	public ReadingActivity() {
		this.batteryFilter.addAction(Intent.ACTION_TIME_TICK);
		this.batteryFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		this.batteryFilter.addAction(Intent.ACTION_TIME_CHANGED);
	}

	/**
	 * Maps a character offset to 0..10000 hundredths of a percent of the file. Multiplying as a
	 * long first avoids int overflow on large offsets. Example: offset 2500 in a 10000-character
	 * file gives 2500. Offset 0 returns 0 without dividing.
	 */
	private int toProgress(int offset) {
		if (offset == 0)
			return 0;
		return (int) (10000L * offset / this.bookReader.fileLength);
	}

	/**
	 * Starts a background download of the chapter next to index (index+1 when forward, index-1
	 * otherwise) if its record or file is missing. Chapters numbered 1 or lower are never fetched
	 * here. Example: bookInternalId "123", index 4, forward looks for a file and record named
	 * "00123005".
	 */
	private void preloadChapter(int index, boolean forward) {
		// With no external storage there is nowhere to read or save chapters, so the activity
		// closes.
		if (!AppUtils.isExternalStorageMounted()) {
			AppUtils.showToastWithDuration(this,
					getString(R.string.check_sdcard), Toast.LENGTH_SHORT);
			finish();
			return;
		}
		int chapter = 0;
		if (forward) {
			chapter = index + 1;
		} else {
			chapter = index - 1;
		}
		if (chapter > 1) {
			File file = AppUtils.resolveFile(".renmelio" + File.separator
					+ BookResources.bookContentDir + File.separator
					+ this.bookInternalId + File.separator + "00"
					+ this.bookInternalId + "00" + chapter);
			Book chapterRecord = BookStore.queryOnlineBook(
					this.getContentResolver(), ("00" + this.bookInternalId
							+ "00" + chapter));
			// 章节尚未下载时预加载
			if (chapterRecord == null || !file.exists()) {
				((RenmelioApplication) getApplication()).startDownload(
						this.bookInternalId, chapter, false);
			}
		}
	}

	/**
	 * Takes hundredths of a percent (0..10000) and returns a percent with two decimals. Example:
	 * 2537 gives 25.37. A US locale keeps the decimal point, so the formatted string parses back
	 * with Double.
	 */
	private static double roundPercent(int percent) {
		DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
		return new Double(df.format(percent * 0.01D)).doubleValue();
	}

	private void setFullScreen() {
		// Clearing FLAG_FORCE_NOT_FULLSCREEN and adding FLAG_FULLSCREEN hides the status bar;
		// onPrepareOptionsMenu adds FLAG_FORCE_NOT_FULLSCREEN back while the menu shows.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Rebuilds the pages from the pager's current pageLimit, gives the new bitmaps to the view and
	 * redraws it. Call it after any change to pageLimit, or the screen keeps showing the old
	 * offset.
	 */
	public final void refreshPage() {
		this.pageView.book.refreshPages();
		this.pageView.setBitmaps(PageRenderer.getBitmaps());
		this.pageView.invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// While a panel is open, gestures are skipped so taps reach the panel controls.
		// super.dispatchTouchEvent runs in every case, so views still get the event.
		if (!this.isMenuOpen) {
			// 按下屏幕中间区域时记录事件
			if ((event.getAction() == MotionEvent.ACTION_DOWN)
					&& (event.getX() * 3.0F > this.pageView.getWidth())
					&& (event.getX() * 3.0F < 2 * this.pageView.getWidth())) {
				AppUtils.logObject(event.toString());
				this.gestureDetector.onTouchEvent(event);
			} else {
				this.gestureDetector.onTouchEvent(event);
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * super.finish runs first. Each unregister is wrapped separately because a receiver may never
	 * have been registered, for example when onCreate returned early without storage.
	 * Unregistering such a receiver throws.
	 */
	@Override
	public void finish() {
		AppUtils.logInfo("reading finish:@", "aaaa");
		super.finish();
		try {
			this.unregisterReceiver(this.downloadReceiver);
		} catch (Throwable e) {
			AppUtils.logInfo("unregisterReceiver:@", "aaaa");
		}
		try {
			this.unregisterReceiver(this.mediaMountReceiver);
		} catch (Throwable e) {
			AppUtils.logInfo("unregisterReceiver:@", "media");
		}
		// onPause returns early once the card is gone, before it unregisters this receiver.
		try {
			this.unregisterReceiver(this.batteryReceiver);
		} catch (Throwable e) {
			AppUtils.logInfo("unregisterReceiver:@", "battery");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 6235 is the request code used when the catalog activity is started from the options
		// menu.
		if ((resultCode == RESULT_OK) && (requestCode == 6235)) {
			boolean isCloud = data
					.getBooleanExtra("current_onlineread", false);

			// A cloud result reopens the current chapter from its start.
			if (isCloud) {
				loadBook(true);
				return;
			} else {
				// Without a chapter list the result is ignored. A selection that is -1 keeps the
				// current volume and chapter, and the pager then jumps to that chapter's text
				// offset.
				ChapterIndex chapters = this.bookReader.loadChapters();

				if (chapters != null) {
					int selectVolume = data.getIntExtra("current_select_vol", -1);
					int selectChapter = data.getIntExtra(
							"current_select_chapter", -1);
					if ((selectVolume != -1) && (selectChapter != -1)) {
						chapters.volumeIndex = selectVolume;
						chapters.chapterIndex = selectChapter;
					}
					this.bookReader.pageLimit = ((ChapterEntry) ((Volume) chapters.volumes
							.get(chapters.volumeIndex)).chapters.get(
							chapters.chapterIndex)).offsetTxt;
					refreshPage();
				}
			}
		}
	}

	/**
	 * fromStart true opens the chapter at offset 0; false opens it 150 characters before the end. For
	 * a 5000-character file that is 4850, so turning back lands near the previous chapter's last
	 * page.
	 */
	public final void loadBook(boolean fromStart) {

		chapterId = bookInternalId;
		preChapter = getIntent().getIntExtra("BOOK_PRECHAPTER", -1);
		preChapter = 0;
		// Re-reads the book record on every load, so a changed chapter flag is picked up.
		currentBook = BookStore.queryShelfBook(this.getContentResolver(),chapterId);
		// A book read online has its record in the online table only.
		if (currentBook == null) {
			currentBook = BookStore.queryOnlineBook(this.getContentResolver(), chapterId);
		}
		int bookFlag = 0;

		// For an online book the flag is the current chapter number. Above 1 the pager opens that
		// chapter's own file, and the next or previous chapter is preloaded in the reading
		// direction.
		if (currentBook.getSourceType() == Book.SOURCE_TYPE_ONLINE) {
			bookFlag = BookStore.getBookFlag(
					this.getContentResolver(), bookInternalId);
			if (BookStore.getBookFlag(this.getContentResolver(),
					bookInternalId) > 1) {
				chapterId = "00"
						+ bookInternalId
						+ "00"
						+ BookStore.getBookFlag(this.getContentResolver(),
						bookInternalId);
			}
			// 预加载相邻章节
			preloadChapter(BookStore.getBookFlag(this.getContentResolver(),
					bookInternalId), fromStart);
		}
		// A value below -5 for an online book is reported as a load error.
		long localVersion = BookStore.getLastModified(
				this.getContentResolver(), chapterId);
		if ((currentBook.getSourceType() == Book.SOURCE_TYPE_ONLINE) && (localVersion < -5L)) {
			showToast(this, "加载错误");
			finish();
		}
		BookStore.getBookName(this.getContentResolver(),chapterId);
		try {
			// Reopens the pager on chapterId. If that fails, the stack trace is printed and
			// refreshPage still runs on the pager's previous state.
			bookReader.open(this.bookInternalId, chapterId, currentBook,bookFlag);
			if (fromStart) {
				bookReader.pageLimit = 0;
			} else {
				bookReader.pageLimit = ((int) this.bookReader.fileLength) - 150;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		refreshPage();
	}

	/**
	 * For a book that is not online and has a chapter list, calls checkLegacyPreferences once 10
	 * or fewer chapters remain. Example: 50 chapters at index 42 leaves 8, which triggers it.
	 */
	@Override
	public final void onChapterEnd() {
		// 剩余章节不超过10章时
		if (this.bookReader.loadChapters() != null
				&& BookStore.getBookSourceType(this.getContentResolver(),
						this.bookInternalId) != Book.SOURCE_TYPE_ONLINE
				&& this.bookReader.loadChapters().totalChapters
						- this.bookReader.loadChapters().chapterIndex <= 10) {
			AppPreferences.getInstance().checkLegacyPreferences(
					getApplicationContext());
		}
	}

	/**
	 * isLast true means the reader turned back past the first page. The previous chapter is then
	 * opened near its end, because loadBook receives !isLast, which is false.
	 */
	@Override
	public final void onPageTurn(boolean isLast) {
		// Chapter turns apply only to online books. Going back needs a current chapter above 1.
		// Going forward proceeds when the chapter count is unknown (0 or less) or the current
		// chapter is below it.
		if (BookStore.getBookSourceType(this.getContentResolver(),
				this.bookInternalId) == Book.SOURCE_TYPE_ONLINE) {
			boolean isDownload = true;
			if (isLast == true)
				isDownload = BookStore.getBookFlag(this.getContentResolver(),
						bookInternalId) > 1;
			else
				isDownload = (bookReader.loadChapters().position <= 0 || BookStore
						.getBookFlag(this.getContentResolver(), bookInternalId) < bookReader
						.loadChapters().position);
			if (isDownload) {
				if (progressDialog == null) {
					progressDialog = new SimpleProgressDialog(this);
				}
				progressDialog.setMessage("正在加载,请稍后");
				progressDialog.show();

				// Target chapter is the stored flag minus one when going back and plus one when
				// going forward.
				int newIndex = 0;
				if (isLast == true) {
					// 上一页
					int currentIndex = BookStore.getBookFlag(
							this.getContentResolver(), bookInternalId);
					// 前1个章节
					newIndex = currentIndex - 1;
				} else {
					int currentIndex = BookStore.getBookFlag(
							this.getContentResolver(), bookInternalId);
					newIndex = currentIndex + 1;
				}
				File file = AppUtils.resolveFile(".renmelio" + File.separator
						+ BookResources.bookContentDir + File.separator
						+ this.bookInternalId + File.separator + "00"
						+ this.bookInternalId + "00" + newIndex);
				Book chapterRecord = BookStore.queryOnlineBook(
						this.getContentResolver(), ("00" + this.bookInternalId
								+ "00" + newIndex));
				// 预加载
				if ((chapterRecord == null || !file.exists()) && newIndex != 1) {
					((RenmelioApplication) getApplication()).startDownload(
							this.bookInternalId, newIndex, true);
				} else {

					BookStore.updateChapterCountViaChapters(
							this.getContentResolver(), this.bookInternalId,
							newIndex);
					loadBook(!isLast);
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			}
		}
	}

	@Override
	public final void onPageSizeChanged(int width, int height) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without storage nothing is laid out or registered. The activity stays open with no
		// content.
		if (!AppUtils.isExternalStorageMounted()) {
			AppUtils.showToastWithDuration(this,
					getString(R.string.check_sdcard), Toast.LENGTH_SHORT);
			return;
		}

		setFullScreen();

		// Replaces any dialog left in the static field by an earlier instance.
		progressDialog = new SimpleProgressDialog(this);
		chapterIndex = null;

		IntentFilter sdCardFilter = new IntentFilter(
				Intent.ACTION_MEDIA_MOUNTED);
		sdCardFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		sdCardFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		sdCardFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		sdCardFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		sdCardFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);

		// Media broadcasts carry a file URI. Without a data scheme the filter would match none of
		// them.
		sdCardFilter.addDataScheme("file");

		registerReceiver(this.mediaMountReceiver, sdCardFilter);

		// The intent's book id starts as both chapterId and bookInternalId. chapterId may be
		// switched to a chapter-file id below.
		this.chapterId = getIntent().getStringExtra("BOOK_INTERNAL_ID");
		this.preChapter = getIntent().getIntExtra("BOOK_PRECHAPTER", -1);
		this.bookInternalId = this.chapterId;
		Book book = BookStore.queryShelfBook(this.getContentResolver(),
				this.chapterId);
		// A book read online has its record in the online table only.
		if (book == null) {
			book = BookStore.queryOnlineBook(this.getContentResolver(),
					this.chapterId);
		}
		this.currentBook = book;
		int bookFlag = 0;

		// bookFlag is passed to the BookPager constructor. For local books it stays 0.
		if (book.getSourceType() == Book.SOURCE_TYPE_ONLINE) {
			bookFlag = BookStore.getBookFlag(this.getContentResolver(),
					this.bookInternalId);
			if (BookStore.getBookFlag(this.getContentResolver(),
					this.bookInternalId) > 1) {
				this.chapterId = ("00"
						+ this.bookInternalId
						+ "00" + BookStore.getBookFlag(
						this.getContentResolver(), this.bookInternalId));
				preloadChapter(BookStore.getBookFlag(this.getContentResolver(),
						this.bookInternalId), true);
			}

			preloadChapter(BookStore.getBookFlag(this.getContentResolver(),
					this.bookInternalId), true);
		}

		// This value becomes the start offset when preChapter is neither 0 nor 2. Below -1 it is
		// reported as an error, and other negative values are clamped to 0.
		long localVersion = BookStore.getLastModified(
				this.getContentResolver(), this.chapterId);

		if (localVersion < -1L) {
			showToast(this, "加载错误");

			finish();
		}
		BookStore.getBookName(this.getContentResolver(),
				this.chapterId);
		if (localVersion < 0L)
			localVersion = 0L;
		Log.i("pages", String.valueOf(localVersion));
		setContentView(R.layout.reading);

		// Battery icon and clock start hidden.
		this.batteryIcon = ((ImageView) findViewById(R.id.battery));

		this.batteryIcon.setVisibility(View.GONE);
		this.timerText = ((TextView) findViewById(R.id.timer));
		this.timerText.setTextColor(Color.BLACK);

		this.timerText.setTypeface(Typeface.DEFAULT_BOLD);
		this.timerText.setVisibility(View.GONE);
		this.pageView = ((PageView) findViewById(R.id.page_reading));
		try {
			this.bookReader = new BookPager(this.bookInternalId, this.chapterId,
					this.currentBook, bookFlag);

			// Chooses the first offset. Example: preChapter 2 with a 5000-character file gives
			// 4850, but only when a chapter list loads. Otherwise pageLimit is left unchanged.
			if (preChapter == 0) {
				// 从第一页开始读
				this.bookReader.pageLimit = 0;
			} else if (preChapter == 2) {
				// 从最后一页开始读
				if (bookReader.loadChapters() != null) {
					this.bookReader.pageLimit = ((int) this.bookReader.fileLength) - 150;
				}
			} else {
				this.bookReader.pageLimit = ((int) localVersion);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A book file that is missing or unreadable leaves no reader to show.
		if (this.bookReader == null) {
			showToast(this, "加载错误");
			finish();
			return;
		}
		this.pageRenderer = new PageRenderer(this.bookReader, this);
		// A background preference of -1 means none was chosen, so the default paper theme is
		// applied.
		if (AppPreferences.getInstance().getPageBackground(this) == -1) {
			this.pageRenderer.applyTheme(R.drawable.book_paper_bg, this);
		}

		pageWidth = this.pageRenderer.width;
		// The renderer receives view size changes, and this activity receives page-turn and
		// chapter-end callbacks. The view draws from the renderer.
		this.pageView.sizeListener = this.pageRenderer;
		this.pageView.pageListener = this;
		this.pageView.book = this.pageRenderer;

		this.pageView.setOnTouchListener(new ReadingTouchListener(this));

		windowParams = getWindow().getAttributes();

		new Thread(new ChapterRefreshTask(this)).start();

		this.progressSeekBar = ((SeekBar) findViewById(R.id.seekbar_reading_postion_change));

		this.progressSeekBar.setOnSeekBarChangeListener(this);

		// A followed local book has any running download under chapterId cancelled.
		if ((this.bookReader.book.getFollowStatus() > 0)
				&& (this.currentBook.getSourceType() != Book.SOURCE_TYPE_ONLINE)) {

			((RenmelioApplication) getApplication())
					.cancelDownload(this.chapterId);
		}
		VMRuntime.getRuntime().setTargetHeapUtilization(0.75F);

		registerReceiver(downloadReceiver, downloadFilter);
		fontSizeMenu = ((LinearLayout) findViewById(R.id.menu_change_reading_setting_text));
		ImageButton minusTextBtn = (ImageButton) findViewById(R.id.txt_small_button);
		// One listener serves every button in the font, brightness, paper and turn-mode panels. It
		// is branched by view id.
		View.OnClickListener listener = new ReadingToolbarListener(this);
		minusTextBtn.setOnClickListener(listener);
		ImageButton plusTextBtn = (ImageButton) findViewById(R.id.txt_bigger_button);
		plusTextBtn.setOnClickListener(listener);
		brightnessMenu = ((LinearLayout) findViewById(R.id.menu_change_reading_setting_light));
		ImageButton darkBtn = (ImageButton) findViewById(R.id.light_dark_button);
		darkBtn.setOnClickListener(listener);
		ImageButton lightBtn = (ImageButton) findViewById(R.id.light_lighter_button);
		lightBtn.setOnClickListener(listener);
		paperMenu = ((LinearLayout) findViewById(R.id.menu_change_paper_setting));
		ImageButton yellowPaperBtn = (ImageButton) findViewById(R.id.paper_settting_yellow);
		yellowPaperBtn.setOnClickListener(listener);
		ImageButton bluePaperBtn = (ImageButton) findViewById(R.id.paper_settting_blue);
		bluePaperBtn.setOnClickListener(listener);
		ImageButton whitePaperBtn = (ImageButton) findViewById(R.id.paper_settting_white);
		whitePaperBtn.setOnClickListener(listener);
		this.turnModeMenu = ((LinearLayout) findViewById(R.id.menu_change_turn_model));
		ImageButton slipBtn = (ImageButton) findViewById(R.id.turn_left_right_slip);
		slipBtn.setOnClickListener(listener);
		ImageButton clickBtn = (ImageButton) findViewById(R.id.turn_left_right_click);
		clickBtn.setOnClickListener(listener);
		this.navigationMenu = ((LinearLayout) findViewById(R.id.menu_navigation));

		this.bookPositionSlider = ((SeekBar) findViewById(R.id.book_position_slider));
		this.positionText = ((TextView) findViewById(R.id.book_position_text));
		Button previousChapterButton = (Button) findViewById(android.R.id.button1);
		Button nextChapterButton = (Button) findViewById(android.R.id.button3);
		// Position as hundredths of a percent, used by the local-book slider and text.
		int sliderProgress = toProgress(this.bookReader.pageLimit);
		if (this.bookReader.book.getSourceType() == Book.SOURCE_TYPE_ONLINE) {
			this.positionText.setText(getProgressText());
		} else {
			// Example: offset 2537 in 10000 characters shows "25.37% ".
			this.positionText.setText(new StringBuilder().append(
					roundPercent(sliderProgress)).append("% ").toString());
		}
		this.menuVisible = false;
		// The previous-chapter and next-chapter buttons share one listener, which is also given
		// the next button.
		listener = new ReadingButtonListener(this, nextChapterButton);
		previousChapterButton.setOnClickListener(listener);
		nextChapterButton.setOnClickListener(listener);

		if (this.bookReader.book.getSourceType() == Book.SOURCE_TYPE_ONLINE) {
			// For chapter-based books the slider counts chapters: its range is 0..position-1 and
			// its progress is bookPosition-1.
			this.bookPositionSlider.setMax(this.bookReader.chapterIndex.position - 1);

			// Completed chapters as a percent, using long integer division first: bookPosition 3
			// of 10 chapters gives 2*10000/10 = 2000, then 20.0. Without a chapter count yet it is 0,
			// as in getProgressText.
			double percent = this.bookReader.chapterIndex.position > 0 ? (this.bookReader.bookPosition - 1) * 10000L
					/ this.bookReader.chapterIndex.position / 100.0D : 0;
			DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
			double roundedPercent = new Double(df.format(percent)).doubleValue();
			this.bookPositionSlider.setProgress(this.bookReader.bookPosition - 1);

			// Percent of the book per chapter. Example: 10 chapters give 10.0.
			float progress = 100.0F / this.bookReader.chapterIndex.position;
			this.bookPositionSlider
					.setOnSeekBarChangeListener(new ProgressSeekListener(this,
							progress));
		} else {
			// For local books the slider works in hundredths of a percent, matching toProgress.
			this.bookPositionSlider.setMax(10000);
			this.bookPositionSlider.setProgress(sliderProgress);
			this.bookPositionSlider
					.setOnSeekBarChangeListener(new ReadingSeekBarListener(this));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_reading, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With a panel open, any key just closes the panels and super.onKeyDown is not called.
		// Only the other branch passes the key to super. false is returned in every case.
		if (this.isMenuOpen) {
			if (!AppUtils.isExternalStorageMounted()) {
				AppUtils.showToastWithDuration(this,
						getString(R.string.check_sdcard), Toast.LENGTH_SHORT);
				return false;
			}
			hideMenus();
		} else {
			super.onKeyDown(keyCode, event);
			if (!AppUtils.isExternalStorageMounted()) {
				AppUtils.showToastWithDuration(this,
						getString(R.string.check_sdcard), Toast.LENGTH_SHORT);
				return false;
			}
			if (KeyEvent.KEYCODE_BACK == event.getKeyCode())
				this.pageView.stopAnimation();
		}
		return false;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		// Builds the static chapterIndex before starting the catalog for result 6235. With no
		// chapter list, an empty index marked not loaded is used. Either way the index is
		// positioned at the current offset.
		case R.id.menu_reading_index:

			Intent intent = new Intent();
			intent.putExtra("BOOK_CHAPTER_ID", this.chapterId);
			intent.putExtra("BOOK_INTERNAL_ID", this.bookInternalId);
			intent.setClass(this, BookCatalogDialogActivity.class);

			if (BookStore.getBookSourceType(this.getContentResolver(),
					this.bookInternalId) == Book.SOURCE_TYPE_ONLINE) {
				this.isChanged = false;
			}

			this.chapterIndex = this.bookReader.loadChapters();
			if (this.chapterIndex == null) {
				this.chapterIndex = new ChapterIndex();
				this.chapterIndex.volumes = new ArrayList();
				this.chapterIndex.locateChapter(0);
				this.chapterIndex.loaded = false;
			}
			this.chapterIndex.locateChapter(this.bookReader.pageLimit);
			startActivityForResult(intent, 6235);
			break;
		// Opens the navigation panel. The offset at opening is copied into pageCount, and the
		// slider and text are set to the current position in the same units used in onCreate.
		case R.id.menu_reading_navigate:
			if (this.navigationMenu != null) {
				this.isMenuOpen = true;
				this.bookReader.pageCount = this.bookReader.pageLimit;
				this.navigationMenu.setVisibility(View.VISIBLE);
				int sliderProgress = toProgress(this.bookReader.pageLimit);
				if (this.bookReader.book.getSourceType() == Book.SOURCE_TYPE_ONLINE) {
					Log.w("pppppppp", "r9======================================"
							+ getProgressText());
					double percent = this.bookReader.chapterIndex.position > 0 ? (this.bookReader.bookPosition - 1) * 10000L
							/ this.bookReader.chapterIndex.position
							/ 100.0D : 0;
					DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
					double roundedPercent = new Double(df.format(percent)).doubleValue();
					Log.w("pppppppp", "r0000=====================================" + roundedPercent);
					// The slider counts from 0, the chapter number from 1.
					this.bookPositionSlider
							.setProgress(this.bookReader.bookPosition - 1);
					Log.w("pppppppp", "r0000=====================================" + roundedPercent * 100);
					this.positionText.setText(getProgressText());
				} else {
					this.positionText.setText(new StringBuilder().append(
							roundPercent(sliderProgress)).append("% ")
							.toString());
					this.bookPositionSlider.setProgress(sliderProgress);
				}
			}
			break;
		// Night mode toggles on the item's current title. Leaving night mode restores the stored
		// day background.
		case R.id.menu_reading_night_mode:
			if (item.getTitle().equals(
					getString(R.string.menu_reading_night_mode_night))) {
				this.pageView.book.applyTheme(R.drawable.reading_night_mode,
						this);
				item.setTitle(getString(R.string.menu_reading_night_mode_day));
				item.setIcon(R.drawable.menu_reading_day_mode);

			} else {
				this.pageView.book.applyTheme(
						AppPreferences.getInstance().getOldDayMode(
								getApplicationContext()), this);
				item.setTitle(getString(R.string.menu_reading_night_mode_night));
				item.setIcon(R.drawable.menu_reading_night_mode);

			}
			break;

		case R.id.menu_reading_fontsize:
			if (this.fontSizeMenu != null) {
				this.isMenuOpen = true;
				this.fontSizeMenu.setVisibility(View.VISIBLE);
			}

			break;
		case R.id.menu_reading_brightness:
			if (this.brightnessMenu != null) {
				this.isMenuOpen = true;
				this.brightnessMenu.setVisibility(View.VISIBLE);
			}

			break;
		case R.id.menu_reading_reading_mode:
			if (this.paperMenu != null) {
				this.isMenuOpen = true;
				this.paperMenu.setVisibility(View.VISIBLE);
			}

			break;

		}

		// Runs after every item, including ones not matched above.
		refreshPage();
		return true;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
		this.setFullScreen();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Without storage nothing is saved and the battery receiver stays registered. finish
		// unregisters it later.
		if (!AppUtils.isExternalStorageMounted()) {
			AppUtils.showToastWithDuration(this,
					getString(R.string.check_sdcard), Toast.LENGTH_SHORT);
			return;
		}
		isPaused = true;
		this.uiHandler.removeMessages(0);
		// Saves the current offset under chapterId, so reopening resumes at the same place.
		BookStore.updateCurrentReadingPages(this.getContentResolver(),
				this.chapterId, this.bookReader.pageLimit);

		Book book = BookStore.queryShelfBook(getContentResolver(),
				this.bookInternalId);
		if ((book != null) && (book.getSourceType() == Book.SOURCE_TYPE_ONLINE)) {
			BookStore.touchLastModify(this.getContentResolver(),
					this.bookInternalId);
		}

		String decimals = "";
		String positionString = "0.00%";
		// 阅读百分比
		if (this.bookReader.pageLimit != 0) {
			float percent = 0.0F;
			percent = this.bookReader.pageLimit * 10000L
					/ this.bookReader.fileLength / 100.0F;
			decimals = "" + percent;
			decimals = decimals.substring(decimals.indexOf("."), decimals.length());
			if (decimals.length() <= 2)
				positionString = new StringBuilder().append(percent).append("0%")
						.toString();
			else {
				positionString = new StringBuilder().append(percent).append("%")
						.toString();
			}
		} else {
			positionString = "0.00%";
		}

		BookStore.updateCoverDesc(getContentResolver(), this.bookInternalId,
				positionString);
		if (this.savedScreenBrightnessMode != -1) {
			Settings.System.putInt(getContentResolver(),
					"screen_brightness_mode", this.savedScreenBrightnessMode);
		}
		if (screenBrightness <= 0.9999F) {
			AppPreferences.getInstance().setReadingScreenBrightness(
					getApplicationContext(), screenBrightness);
		}

		AppPreferences.getInstance().setUseSettingMenuTimes(
				getApplicationContext(), brightnessChangeCount);
		try {
			unregisterReceiver(this.batteryReceiver);
		} catch (Exception e) {
			AppUtils.logInfo("ReadingActivity::unregisterReceiver",
					"find no register");
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Shows the status bar while the menu is up. onOptionsMenuClosed restores full screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		hideMenus();
		// The night-mode item is labelled from the stored background, so it offers day mode only
		// when night mode is active.
		if (AppPreferences.getInstance().getPageBackground(
				this.getApplicationContext()) == R.drawable.reading_night_mode) {
			menu.findItem(R.id.menu_reading_night_mode).setTitle(
					getString(R.string.menu_reading_night_mode_day));
			menu.findItem(R.id.menu_reading_night_mode).setIcon(
					R.drawable.menu_reading_day_mode);

		} else {
			menu.findItem(R.id.menu_reading_night_mode).setTitle(
					getString(R.string.menu_reading_night_mode_night));
			menu.findItem(R.id.menu_reading_night_mode).setIcon(
					R.drawable.menu_reading_night_mode);

		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only logs. This listener is set on progressSeekBar alone, because bookPositionSlider
		// gets its own listener in onCreate.
		Log.i("p", progress / 100.0F + "%");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!AppUtils.isExternalStorageMounted()) {
			AppUtils.showToastWithDuration(this,
					getString(R.string.check_sdcard), Toast.LENGTH_SHORT);
			return;
		}

		isPaused = false;
		// Message 0 goes to the front of the queue so it runs before anything already pending.
		// onPause removes it again.
		Message msg = this.uiHandler.obtainMessage();
		msg.what = 0;
		this.uiHandler.sendMessageAtFrontOfQueue(msg);
		// Paired with the unregister in onPause.
		registerReceiver(this.batteryReceiver, this.batteryFilter);
		this.uiHandler.sendEmptyMessageDelayed(100, 10L);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
		// The progress is shown as hundredths of a percent. Example: 2537 shows "调节进度25.37%".
		float value = progress / 100.0F;
		AppUtils.showToastWithDuration(this.getApplicationContext(),
				"调节进度" + value + "%", Toast.LENGTH_SHORT);
	}

	/**
	 * Clears both menu flags and hides every panel. Each panel is null-checked because onCreate
	 * may return before the layout is set.
	 */
	public final void hideMenus() {
		this.isMenuOpen = false;
		this.menuVisible = false;

		if (this.fontSizeMenu != null)
			this.fontSizeMenu.setVisibility(View.GONE);
		if (this.brightnessMenu != null)
			this.brightnessMenu.setVisibility(View.GONE);
		if (this.paperMenu != null)
			this.paperMenu.setVisibility(View.GONE);
		if (this.turnModeMenu != null)
			this.turnModeMenu.setVisibility(View.GONE);
		if (this.navigationMenu != null)
			this.navigationMenu.setVisibility(View.GONE);
	}

	/**
	 * Returns the whole-book percent for an online book with a known chapter count, and "" in any
	 * other case.
	 */
	private String getProgressText() {
		float percent = 0.0F;
		float chapterShare = 0.0F;
		float chapterPercent = 0.0F;

		Log.w("pppppppp", "r======================================"
				+ this.bookReader.bookPosition);
		if ((this.bookReader.book.getSourceType() == Book.SOURCE_TYPE_ONLINE)
				&& (this.bookReader.chapterIndex != null)) {
			Log.w("pppppppp", "r2======================================"
					+ this.bookReader.bookPosition);
			if (this.bookReader.chapterIndex.position > 0) {
				// Overall percent is the completed chapters plus the current chapter's share. With
				// 10 chapters, bookPosition 3 and offset 5000 of 10000: chapterShare 0.1,
				// chapterPercent 50.0, percent 5.0, plus 20.0 gives "25.00%".
				chapterShare = 1.0F / this.bookReader.chapterIndex.position;
				chapterPercent = this.bookReader.pageLimit * 10000L
						/ this.bookReader.fileLength / 100.0F;
				percent = chapterShare * chapterPercent;

				if (this.bookReader.bookPosition > 1) {
					Log.w("pppppppp", "r4======================================"
							+ this.bookReader.bookPosition);
					float totalPercent = 1.0F;
					totalPercent = (this.bookReader.bookPosition - 1) * 10000L
							/ this.bookReader.chapterIndex.position / 100.0F;
					totalPercent = totalPercent + percent;
					// Truncates to two decimals. Example: 25.378 becomes 25.37.
					totalPercent = (int) (100.0F * totalPercent) / 100.0F;
					String decimals = "" + totalPercent;
					// 阅读百分比
					decimals = decimals.substring(decimals.indexOf("."), decimals.length());
					String percentText;
					if (decimals.length() <= 2) {
						percentText = new StringBuilder().append(totalPercent).append("0%")
								.toString();
					} else {
						percentText = new StringBuilder().append(totalPercent).append("%")
								.toString();
					}
					Log.w("pppppppp", "r5======================================"
							+ percentText);
					// Same string as percentText, with "0" added when only one decimal digit was
					// printed.
					return decimals.length() <= 2 ? new StringBuilder().append(totalPercent)
							.append("0%").toString() : new StringBuilder()
							.append(totalPercent).append("%").toString();
				} else {
					Log.w("pppppppp", "r3======================================"
							+ this.bookReader.bookPosition);

					// 阅读百分比
					if (this.bookReader.pageLimit == 0) {
						return "0.00%";
					} else {
						int truncated = (int) (percent * 100);
						percent = (float) truncated / 100;
					}
					String decimals = "" + percent;
					decimals = decimals.substring(decimals.indexOf("."), decimals.length());
					String percentageString = "";
					// 阅读百分比
					if (decimals.length() <= 2) {
						percentageString = new StringBuilder().append(percent)
								.append("0%").toString();
					} else {
						percentageString = new StringBuilder().append(percent)
								.append("%").toString();
					}
					return percentageString;
				}
			}
		}

		return "";
	}

	/**
	 * A field initializer, so it exists when onCreate registers it, even though it is declared
	 * last.
	 */
	private final BroadcastReceiver mediaMountReceiver = new MediaStateReceiver(this);
}
