/*
 * Click listener that hands the tap to the shelf activity's openBookMall, where all the work is
 * done.
 */
package renmelio.calvoto.ui.activity;

import android.view.View;

final class OpenBookMallClickListener implements View.OnClickListener {

	private ShelvesActivity activity;

	OpenBookMallClickListener(final ShelvesActivity context) {
		activity = context;
	}

	@Override
	public void onClick(final View v) {

		activity.openBookMall();

	}

}
