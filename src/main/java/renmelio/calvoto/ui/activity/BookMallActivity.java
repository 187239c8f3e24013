/*
 * Runs the book store screen: the tab bar selects one of the five BookMallPage objects in pageMap,
 * and that page becomes currentPage. loadCurrentPage asks the page for an adapter. If it is a
 * BaseBookAdapter that is empty or still loading, its loader runs behind the shared loading
 * dialog; otherwise the page is redrawn at once. showPage refreshes list views and flips
 * pageFlipper to the child for a ViewMode. The dialogs are static so other classes reach them
 * through dismissDialogs and attachTask, and loadingDialog exists only after onCreate.
 */
package renmelio.calvoto.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.calvoto.model.BookRepository;
import com.calvoto.model.LoadState;
import com.calvoto.net.BaseRequest;
import com.calvoto.net.RequestSpec;
import com.calvoto.ui.adapter.BaseBookAdapter;
import com.calvoto.ui.mall.BookMallPage;
import com.calvoto.ui.mall.CategoryTab;
import com.calvoto.ui.mall.CollectionTab;
import com.calvoto.ui.mall.DownloadResultReceiver;
import com.calvoto.ui.mall.FavoriteTab;
import com.calvoto.ui.mall.SearchPage;
import com.calvoto.ui.mall.TopBookTab;
import com.calvoto.ui.widget.Section;
import com.calvoto.ui.widget.SectionListener;
import com.calvoto.ui.widget.TabController;
import com.calvoto.ui.widget.TitleBarSmall;
import com.calvoto.ui.widget.TopTypeView;
import com.calvoto.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import renmelio.calvoto.R;

public class BookMallActivity extends AbsActivity implements SectionListener {
	/**
	 * Static so pages and tasks can reach it without an instance; each onCreate replaces it.
	 */
	public static CancelableProgressDialog progressDialog;
	private static CancelableProgressDialog loadingDialog;

	public BookMallPage currentPage;
	public TopTypeView topTypeView;
	public ListView pageList, topTypeList;
	public View bookDetailPage;
	private ViewFlipper pageFlipper;
	private TabController tabController;
	private TitleBarSmall titleBar;
	private View searchPage;
	private Map pageMap = new HashMap();

	/**
	 * The null checks let this run even before any instance has created the dialogs.
	 */
	public static void dismissDialogs() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	/**
	 * Stores the task on the loading dialog and shows it. loadingDialog is set only in onCreate,
	 * so an instance must have been created first.
	 */
	public static void attachTask(AsyncTask task) {
		loadingDialog.task = task;
		loadingDialog.show();
	}

	/**
	 * Creates the dialog lazily. Once it exists, it is returned unchanged and the context argument is
	 * ignored.
	 */
	public final CancelableProgressDialog getProgressDialog(Activity context) {
		if (progressDialog == null) {
			progressDialog = new CancelableProgressDialog(this, context);
			return progressDialog;
		} else
			return progressDialog;
	}

	@Override
	public final void onSectionSelected(Section tab) {
		AppUtils.logObject("Tab selected");
		// Only the five sections put into pageMap in onCreate map to a page, and currentPage keeps
		// that page until the next tab change.
		this.currentPage = ((BookMallPage) pageMap.get(tab));
		loadCurrentPage();
	}

	/**
	 * The list refresh is chosen from the page's own viewState, not from state. The argument only
	 * picks the flipper child by its ordinal, so the ViewMode constants must stay in the same
	 * order as the flipper's children.
	 */
	public final void showPage(ViewMode state) {
		switch (currentPage.viewState) {
		case COLLECTION_LIST:
		case LIST:
		case LIST_TOP_TYPE:
			currentPage.refreshList(this);
			break;
		default:
			break;
		}
		currentPage.setupTitleBar(titleBar, this);
		pageFlipper.setDisplayedChild(state.ordinal());
	}

	public final void loadCurrentPage() {
		// The adapter decides the path. An empty book adapter with a loader shows the loading
		// dialog and runs the loader, while a filled one, one without a loader, or any non-book
		// adapter goes straight to refreshPage.
		BaseAdapter adapter = currentPage.createAdapter(this);

		// if there's no data, load it first, then refresh.
		if (adapter != null && adapter instanceof BaseBookAdapter
				&& (adapter.getCount() == 0 || ((BaseBookAdapter) adapter).getDisplayStatus() == LoadState.LOADING)) {

			BaseRequest loader = ((BaseBookAdapter) adapter).createLoader();

			if (loader != null) {
				BookMallActivity.attachTask(loader);
				// Runs with an empty request array, and a separate thread is given the activity
				// and the running loader.
				loader.execute(new RequestSpec[0]);
				new Thread(new FutureWaiter(this, loader)).start();
			} else {
				currentPage.refreshPage(this);
			}
		} else {
			currentPage.refreshPage(this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both dialogs are created before the layout, so attachTask and dismissDialogs work from
		// the first load on.
		BookMallActivity.loadingDialog = new CancelableProgressDialog(this, this);
		BookMallActivity.progressDialog = new CancelableProgressDialog(this, this);
		loadingDialog.setProgressStyle(CancelableProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage("正在加载，请稍后");
		loadingDialog.setCancelable(true);
		setContentView(R.layout.book_mall);

		tabController = (TabController) findViewById(R.id.menubar_book_mall);
		tabController.setSelectedTab(Section.COLLECTIONS);
		tabController.setListener(this);

		pageFlipper = (ViewFlipper) findViewById(R.id.book_mall);

		// The map must be filled before the selection at the end of onCreate looks up the page.
		pageMap.put(Section.COLLECTIONS, new CollectionTab(this));
		pageMap.put(Section.CATEGORY, new CategoryTab(this));
		pageMap.put(Section.TOP, new TopBookTab(this));
		pageMap.put(Section.FAVORITE, new FavoriteTab(this));
		pageMap.put(Section.SEARCH, new SearchPage(this));

		pageList = ((ListView) findViewById(R.id.page_list_book).findViewById(R.id.list_shelves));
		topTypeList = ((ListView) findViewById(R.id.list_top_type).findViewById(R.id.list_shelves));
		bookDetailPage = findViewById(R.id.page_book_detail);
		topTypeView = (TopTypeView) findViewById(R.id.top_type_choice);
		titleBar = (TitleBarSmall) findViewById(R.id.mall_title_bar);
		searchPage = findViewById(R.id.page_search_book);

		// Runs last, after the map and all views are in place, and loads the collections page.
		onSectionSelected(Section.COLLECTIONS);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_bookmall, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean success = true;

		// Back first drops a filter set without a search keyword, then steps back through page
		// history, and only then returns to the shelves.
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
			if (currentPage.filter != null && !currentPage.filter.isEmpty() && currentPage.filter.keyword == null) {
				currentPage.filter = null;
				loadCurrentPage();
			} else if (!this.currentPage.history.isEmpty()) {
				currentPage.goBack(this);
			} else {
				Intent intent = new Intent(this, ShelvesActivity.class);
				// Brings an existing shelves activity forward instead of stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		} else {
			success = super.onKeyDown(keyCode, event);
		}

		return success;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == R.id.bookmall_opt_menu_refresh) {
			BookRepository.instance.clear();
			loadCurrentPage();
			return true;
		} else {
			return super.onMenuItemSelected(featureId, item);
		}
	}

	@Override
	protected void onDestroy() {
		DownloadResultReceiver.unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Each new intent delivered to this running activity resets both the page and the tab bar
		// to collections.
		this.onSectionSelected(Section.COLLECTIONS);
		tabController.setSelectedTab(Section.COLLECTIONS);
	}
}
