/*
 * Sends tab clicks and touch releases to TabController, whose updateTabState decides whether the
 * tab becomes selected and is dispatched.
 */
package com.calvoto.ui.widget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

final class TabClickListener implements View.OnClickListener,
		View.OnTouchListener {

	private TabController controller;

	TabClickListener(TabController controller) {
		this.controller = controller;
	}

	@Override
	public final void onClick(View v) {
		int currentTabId = ((ImageButton) v).getId();
		if (controller.updateTabState(TabEvent.CLICK, currentTabId)) {
			controller.selectedTabId = currentTabId;
			controller.dispatchTabClick(controller.selectedTabId);
		}
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		int currentTabId = ((ImageButton) v).getId();
		// A press only reports TOUCH to the controller, and its result changes nothing here.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (!controller.updateTabState(TabEvent.TOUCH, currentTabId)) {
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// A release is handled the same way as onClick, as a CLICK event.
			if (controller.updateTabState(TabEvent.CLICK, currentTabId)) {
				controller.selectedTabId = currentTabId;
				controller.dispatchTabClick(controller.selectedTabId);
			}
		}

		// Returning false leaves the event to the view, so its own click handling can still run
		// afterwards.
		return false;
	}
}
