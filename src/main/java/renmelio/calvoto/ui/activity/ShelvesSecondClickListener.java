package renmelio.calvoto.ui.activity;

import android.view.View;

/**
 * Opens the book mall.
 */
final class ShelvesSecondClickListener implements View.OnClickListener {

	private ShelvesActivity activity;

	ShelvesSecondClickListener(final ShelvesActivity context) {
		activity = context;
	}

	@Override
	public void onClick(final View v) {

		activity.openBookMall();

	}

}
