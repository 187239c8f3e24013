/*
 * Drives the app under Robolectric from the shelf's start screen into settings, the filter screen,
 * the debug screens and the share flow, then checks preferences, dialogs, toasts, logs and started
 * intents. The helpers reach each screen the way a user does: through the shelf's real options
 * menu, by walking into the mall's detail page, by searching view trees, and by picking one
 * activity's alert dialog out of every dialog shown. Background work such as downloads, version
 * checks and requests finishes on its own schedule, so each assertion that follows such a click
 * sits behind an AppHost.waitFor with a timeout. Sharing needs the detail page loaded first,
 * because the title bar's right button there shares the book being shown.
 */
package renmelio.calvoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.calvoto.model.Book;
import com.calvoto.model.BookRepository;
import com.calvoto.util.AppPreferences;
import com.calvoto.util.BookResources;

import renmelio.calvoto.ui.activity.AuthorizeActivity;
import renmelio.calvoto.ui.activity.BlogShareActivity;
import renmelio.calvoto.ui.activity.BookMallActivity;
import renmelio.calvoto.ui.activity.DebugActivity;
import renmelio.calvoto.ui.activity.FilterActivity;
import renmelio.calvoto.ui.activity.PreferenceSetting;
import renmelio.calvoto.ui.activity.TestRequestActivity;

/** Settings, the filter and debug screens, and sharing a book, each reached from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsShareTest {

	/** The shelf's option menu (the real one), choosing the item with the given id; returns the screen it opens. */
	private static Activity menu(Activity shelf, int itemId) {
		// RoboMenu gives the activity a menu to inflate into without showing any panel. Passing
		// FEATURE_OPTIONS_PANEL routes the item as if it were picked from the options panel, and
		// AppHost.next waits up to 5000 ms for the activity that the choice starts.
		RoboMenu menu = new RoboMenu(shelf);
		shelf.onCreateOptionsMenu(menu);
		shelf.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(itemId));
		return AppHost.next(shelf, 5000);
	}

	/** Shelf → mall → the collection list's book at the position → its detail page, loaded. */
	private static BookMallActivity detail(Activity shelf, int position) {
		BookMallActivity mall = (BookMallActivity) menu(shelf, R.id.onlinebook);
		// The list belongs to the mall's current page, and the click below has no effect until its
		// adapter holds the row.
		ListView list = mall.currentPage.getListView(mall);
		// The count must exceed position, so position 2 needs at least three rows loaded before
		// the click.
		AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position, 10000);
		list.performItemClick(null, position, position);
		// The detail page counts as loaded once its text shows the author label, which appears
		// only after the book's details arrive.
		AppHost.waitFor(() -> AppHost.texts(mall).contains("作者："), 10000);
		return mall;
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> type) {
		// Depth-first: the view itself is checked before its children, children are checked in
		// index order, the first match wins, and null means no match.
		if (type.isInstance(v))
			return (T) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null)
					return t;
			}
		return null;
	}

	/** The latest alert (not progress) dialog the activity showed; the shelf may show its own update dialog meanwhile. */
	private static AlertDialog dialogOf(Activity owner) {
		AlertDialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context c = d.getContext();
			// A dialog's context can be a wrapper around the activity, such as a theme wrapper, so
			// it is unwrapped down to the Activity before it is compared with owner.
			while (c instanceof ContextWrapper && !(c instanceof Activity))
				c = ((ContextWrapper) c).getBaseContext();
			// ProgressDialog is a subclass of AlertDialog and has to be excluded explicitly. The
			// loop keeps overwriting found, so the last matching dialog shown wins.
			if (c == owner && d instanceof AlertDialog && !(d instanceof ProgressDialog))
				found = (AlertDialog) d;
		}
		// Null when the owner has shown no alert dialog.
		return found;
	}

	private static void clickPreference(Activity settings, int position) {
		((PreferenceActivity) settings).getListView().performItemClick(null, position, position);
		// Idling lets the preference's click handler and any posted main-looper work run before
		// the caller reads the state.
		AppHost.idle();
	}

	@Test
	public void settingsSwitchCoversAndFetchTheUpdate() throws Exception {
		Activity shelf = AppHost.start();
		Activity settings = menu(shelf, R.id.setting);
		assertTrue(settings instanceof PreferenceSetting);
		String texts = AppHost.texts(settings);
		assertTrue(texts, texts.contains("设置") && texts.contains("显示封面") && texts.contains("检查更新"));
		AppHost.screenshot(settings, "settings");

		// Showface starts switched on, so this first click turns it off, and the later click on
		// the same row turns it back on.
		clickPreference(settings, 0); // showface off
		assertFalse(AppPreferences.isShowFace(settings));

		clickPreference(settings, 1); // update: the stand-in offers 1.0.3 to the installed 1.0
		// The dialog appears only after the version check answers, hence the wait.
		AppHost.waitFor(() -> dialogOf(settings) != null, 10000);
		AlertDialog ask = dialogOf(settings);
		assertTrue(shadowOf(ask).getMessage().toString().contains("1.0.3"));
		// Accepting starts the download. Success is signalled by the toast, after which the screen
		// launches an ACTION_VIEW intent on the downloaded file's URI.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File apk = new File(Environment.getExternalStorageDirectory(), ".renmelio/calvoto-1.0.3.apk");
		AppHost.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertTrue(apk.length() > 0);
		// peek only looks at the intent, and the getNextStartedActivity call below then consumes
		// it.
		AppHost.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null, 5000);
		Intent view = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(apk), view.getData());

		// The title bar's left button closes the settings screen.
		settings.findViewById(R.id.title_bar_left_button).performClick();
		assertTrue(settings.isFinishing());

		// With showface off the detail page leaves the book's cover unfetched; switched on, it fetches it.
		BookMallActivity mall = detail(shelf, 2);
		// The cache file for the cover is named by the book id, so it can be checked without the
		// image itself.
		String bookId = mall.currentPage.bookId;
		File cover = new File(BookResources.cacheDirPath, bookId);
		AppHost.waitFor(() -> true, 300); // a fetch would have begun in refreshPage
		assertFalse(cover.exists());
		// Settings is reopened through the shelf menu and row 0 is clicked again, which switches
		// showface back on. The second visit to the same detail row then fetches the cover.
		clickPreference(menu(shelf, R.id.setting), 0);
		assertTrue(AppPreferences.isShowFace(shelf));
		detail(shelf, 2);
		AppHost.waitFor(cover::exists, 10000);
	}

	@Test
	public void filterRowsOpenTheirOptionsAndKeepEachChoice() throws Exception {
		Activity shelf = AppHost.start();
		// Keys are row labels and values are each row's options, with index 0 being the default.
		// The final text shows that rows appear in the order 作品分类, 作品标签, 作品字数, 写作进度, which is what
		// the row indexes below count from.
		HashMap<String, String[]> options = new HashMap<>();
		options.put("作品分类", new String[] { "全部", "玄幻", "都市" });
		options.put("作品标签", new String[] { "全部", "热血" });
		options.put("作品字数", new String[] { "全部", "50万字以下" });
		options.put("写作进度", new String[] { "全部", "连载", "完结" });
		ArrayList<HashMap<String, String[]>> extra = new ArrayList<>();
		extra.add(options);
		// The map travels wrapped in an ArrayList, which is serializable, as the filter extra.
		Intent intent = new Intent(shelf, FilterActivity.class).putExtra("filter", extra);

		// setup runs create, start and resume. Keeping the controller lets the test pause, stop
		// and destroy the screen itself afterwards.
		ActivityController<FilterActivity> first = Robolectric.buildActivity(FilterActivity.class, intent).setup();
		Activity filter = first.get();
		choose(filter, 3, 2); // 写作进度 → 完结
		choose(filter, 0, 1); // 作品分类 → 玄幻
		// Mode 0 is MODE_PRIVATE. Each choice is written as soon as it is picked, keyed by its row
		// label.
		android.content.SharedPreferences prefs = filter.getSharedPreferences("filter", 0);
		assertEquals("完结", prefs.getString("写作进度", null));
		assertEquals("玄幻", prefs.getString("作品分类", null));

		first.pause().stop().destroy(); // leaving the screen saves every row (saveFilters)
		Activity again = AppHost.open(intent);
		String texts = AppHost.texts(again);
		// The two rows left untouched read back as their option 0.
		assertTrue(texts, texts.contains("作品分类 | 玄幻 | 作品标签 | 全部 | 作品字数 | 全部 | 写作进度 | 完结"));
		AppHost.screenshot(again, "filter");
	}

	/** Clicks a filter row, then the option in the list it opens. */
	private static void choose(Activity filter, int row, int option) {
		((ListView) filter.findViewById(R.id.listview)).performItemClick(null, row, row);
		// The row's click opens a list dialog owned by the filter screen, and picking an option
		// must dismiss it.
		AlertDialog dialog = dialogOf(filter);
		assertTrue(dialog.isShowing());
		ListView list = (ListView) dialog.findViewById(R.id.listview1);
		list.performItemClick(null, option, option);
		assertFalse(dialog.isShowing());
		AppHost.idle();
	}

	@Test
	public void debugScreensStoreTestValuesAndSendClientData() throws Exception {
		Activity shelf = AppHost.start();
		Activity debug = AppHost.open(new Intent(shelf, DebugActivity.class));
		assertFalse(debug.isFinishing());
		Activity test = AppHost.open(new Intent(shelf, TestRequestActivity.class));
		// The test screen's buttons carry plain ids 1 to 7. Ids 1 and 3 to 7 store test values,
		// and id 2 is clicked later to send them.
		for (int id : new int[] { 1, 3, 4, 5, 6, 7 })
			test.findViewById(id).performClick();
		assertNotNull(AppPreferences.getShareId(test));
		assertNotNull(AppPreferences.getPreference(test, "msgId"));
		assertNotNull(AppPreferences.getPreference(test, "downloadId"));
		// readingStyle is captured without checking its value because the request body must echo
		// it.
		String style = AppPreferences.getPreference(test, "readingStyle");
		assertEquals("false", AppPreferences.getPreference(test, "downLoadCover"));
		assertEquals("false", AppPreferences.getPreference(test, "continueReading"));
		AppHost.screenshot(test, "debug-test-request");

		// Clearing the log makes entry 0 under the tag come from this request.
		ShadowLog.clear();
		test.findViewById(2).performClick();
		// The request task logs a line that starts with SUCCESSFUL and ends with the endpoint
		// path. The first log line under the tag carries the stored values as attributes.
		AppHost.waitFor(() -> ShadowLog.getLogsForTag("BOOK_MALL_REQUEST_TASK").stream()
				.anyMatch(l -> l.msg.startsWith("SUCCESSFUL") && l.msg.endsWith("/clientapi/clientdata.php")), 10000);
		assertTrue(ShadowLog.getLogsForTag("BOOK_MALL_REQUEST_TASK").get(0).msg
				.contains("reading_style=\"" + style + "\" download_bookcover=\"false\" continue_reading=\"false\""));
	}

	@Test
	public void shareSignsInThroughOAuthThenPostsTheStatus() throws Exception {
		Activity shelf = AppHost.start();
		BookMallActivity mall = detail(shelf, 1);
		String bookId = mall.currentPage.bookId;
		Book book = BookRepository.instance.getBook(bookId);
		// Sharing first records the book id in preferences. Because no credentials are stored yet,
		// it then starts the authorization screen.
		mall.findViewById(R.id.title_bar_right_button).performClick();
		assertEquals(bookId, AppPreferences.getPreference(mall, "share_book_id"));
		Activity auth = AppHost.next(mall, 5000);
		assertTrue(auth instanceof AuthorizeActivity);

		// The request token comes from the stand-in; the authorize page is loaded in the WebView.
		WebView web = find(auth.getWindow().getDecorView(), WebView.class);
		// The request token is fetched before the page loads, so the loaded URL only appears after
		// that round trip.
		AppHost.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 10000);
		String authorize = shadowOf(web).getLastLoadedUrl();
		assertTrue(authorize, authorize.startsWith("http://api.t.sina.com.cn/oauth/authorize?oauth_token="));
		AppHost.screenshot(auth, "share-authorize");
		// The host's part: the page (at the stand-in) sends the browser back to the callback.
		HttpURLConnection page = (HttpURLConnection) new URL(authorize).openConnection();
		page.setInstanceFollowRedirects(false);
		String back = page.getHeaderField("Location");
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back));

		Activity share = AppHost.next(auth, 10000);
		assertTrue(share instanceof BlogShareActivity);
		// The key, secret and user name are stored after the token exchange that follows the
		// callback.
		assertNotNull(AppPreferences.getPreference(share, "userKey"));
		assertNotNull(AppPreferences.getPreference(share, "userSecret"));
		assertEquals("书城读者", AppPreferences.getPreference(share, "userName"));
		EditText edit = find(share.getWindow().getDecorView(), EditText.class);
		assertTrue(edit.getText().toString().contains(book.getTitle()));
		// The counter reads 144 minus the current length, so a 40-character draft shows 剩余104字.
		assertTrue(AppHost.texts(share).contains("剩余" + (144 - edit.length()) + "字"));
		// "input_method" is the value of Context.INPUT_METHOD_SERVICE.
		InputMethodManager imm = (InputMethodManager) share.getSystemService("input_method");
		AppHost.waitFor(() -> shadowOf(imm).isSoftInputVisible(), 3000);
		AppHost.screenshot(share, "share-compose");

		// Typing past 144 characters drops the extra one and says so.
		while (edit.length() < 144)
			edit.getText().append("好");
		assertTrue(AppHost.texts(share).contains("剩余0字"));
		// This makes 145 characters; the field trims back to 144 and shows the over-limit toast.
		edit.getText().append("书");
		assertEquals(144, edit.length());
		assertEquals("已超出字数限制", ShadowToast.getTextOfLatestToast());

		// The first Button in the tree is taken as the send button.
		find(share.getWindow().getDecorView(), android.widget.Button.class).performClick();
		AppHost.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertTrue(share.isFinishing());

		// Signed in: 分享 goes straight to the compose screen.
		mall.findViewById(R.id.title_bar_right_button).performClick();
		assertTrue(AppHost.next(mall, 5000) instanceof BlogShareActivity);
	}
}
