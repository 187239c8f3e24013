/*
 * Click listener that closes the catalog activity by finishing it when its view is tapped.
 */
package renmelio.calvoto.ui.activity;

import android.view.View;

final class CloseButtonClickListener implements View.OnClickListener {
	private BookCatalogDialogActivity activity;

	CloseButtonClickListener(final BookCatalogDialogActivity context) {
		this.activity = context;
	}

	@Override
	public void onClick(final View view) {
		activity.finish();
	}
}
