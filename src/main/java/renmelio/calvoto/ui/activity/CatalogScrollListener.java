package renmelio.calvoto.ui.activity;

import android.widget.AbsListView;

import com.calvoto.model.Book;
import com.calvoto.util.AppPreferences;

final class CatalogScrollListener implements AbsListView.OnScrollListener {
	private BookCatalogDialogActivity activity;

	CatalogScrollListener(final BookCatalogDialogActivity context) {
		this.activity = context;
	}

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {
		if (activity.book.getSourceType() != Book.SOURCE_TYPE_ONLINE) {
			// Near the end of the list, fewer than 10 rows below the visible ones, the preferences
			// check runs; it is skipped for books of source type 6.
			if (totalItemCount - (firstVisibleItem + visibleItemCount) < 10) {
				AppPreferences.getInstance().checkLegacyPreferences(activity.getApplicationContext());
			}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
}
