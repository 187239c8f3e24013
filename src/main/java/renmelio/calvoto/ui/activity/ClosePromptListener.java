/*
 * Dialog button listener whose click does nothing, so a press only closes the dialog as
 * AlertDialog buttons do by default.
 */
package renmelio.calvoto.ui.activity;

import android.content.DialogInterface;

final class ClosePromptListener implements DialogInterface.OnClickListener {

	private BookOptionClickListener holder;

	ClosePromptListener(BookOptionClickListener context) {
		holder = context;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
	}

}
