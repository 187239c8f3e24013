/*
 * Forwards a tap on one of TopTypeView's buttons: a valid index is highlighted, and the type
 * listener, if one is set, receives the id.
 */
package com.calvoto.ui.widget;

import android.view.View;
import android.widget.ImageButton;

final class TopTypeClickListener implements View.OnClickListener {

	private TopTypeView owner;

	TopTypeClickListener(TopTypeView owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		if (v instanceof ImageButton) {
			int btnId = ((ImageButton) v).getId();
			for (int i = 0; i < owner.buttons.length; i++) {
				// Because ids equal indexes, this acts as a range check; the listener is still
				// notified for an id outside the array.
				if (btnId == i) {
					owner.resetBackgrounds(btnId);
					owner.highlight(btnId);
					break;
				}
			}
			if (owner.listener != null) {
				owner.listener.onTypeSelected(btnId);
			}
		}
	}
}
