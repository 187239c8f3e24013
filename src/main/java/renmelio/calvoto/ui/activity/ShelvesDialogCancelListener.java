/*
 * Dialog button listener whose click does nothing, so a press only closes the dialog as
 * AlertDialog buttons do by default.
 */
package renmelio.calvoto.ui.activity;

import android.content.DialogInterface;

final class ShelvesDialogCancelListener implements DialogInterface.OnClickListener {

	private ShelvesActivity activity;
	
	ShelvesDialogCancelListener(final ShelvesActivity context) {
		activity = context;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
	}  
}
