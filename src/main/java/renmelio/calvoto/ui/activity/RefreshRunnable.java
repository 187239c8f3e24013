package renmelio.calvoto.ui.activity;

import com.calvoto.ui.mall.CollectionTab;

final class RefreshRunnable implements Runnable {
	
	private FutureWaiter holder;

	RefreshRunnable(final FutureWaiter context) {
		holder = context;
	}

	@Override
	public void run() {
		BookMallActivity.dismissDialogs();

		// Both branches refresh the current page; when cancelled, a page with empty history (such
		// as the collection tab) only refreshes again, and any other page goes back.
		if (!holder.cancelled) {
			holder.activity.currentPage.refreshPage(holder.activity);
		} else {

			holder.activity.currentPage.refreshPage(holder.activity);
			
			if (holder.activity.currentPage.history.isEmpty()) {
				holder.activity.currentPage.refreshPage(holder.activity);
			} else {
				holder.activity.currentPage.goBack(holder.activity);
			}
		}

	}
}
