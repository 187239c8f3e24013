/*
 * Turns a fast horizontal fling into animated scrolling on the owning ScrollController. Slow
 * flings return false, so when the finger lifts, the controller justifies the position itself
 * through finishScroll.
 */
package com.calvoto.ui.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.calvoto.util.AppUtils;

final class FlingListener extends GestureDetector.SimpleOnGestureListener {

	/**
	 * These are fixed speeds for the open-ended fling, and each is opposite in sign to the fling
	 * direction that triggers it.
	 */
	private int negativeVelocity;
	private int positiveVelocity;
	private ScrollController owner;

	FlingListener(ScrollController owner) {
		this.negativeVelocity = -2200;
		this.positiveVelocity = 1700;
		this.owner = owner;
	}

	// Message 0 is the controller's scroll message
	@Override
	public final boolean onFling(MotionEvent event1, MotionEvent event2,
			float vX, float vY) {
		boolean flag2 = false;

		owner.startX = 0;
		AppUtils.logObject((Object) ("Fling vx==="+vX));
		
		// Only speeds beyond 200 pixels per second in either direction count; a vX of 150 leaves
		// flag2 false and starts nothing.
		if (vX > 200F) {
			// When a drag offset is already present, the controller animates by that offset
			// instead of starting a fling.
			if (owner.scrollX < 0) {
				owner.scrollBy(owner.scrollX);
				owner.postMessage(0);
			} else {
				// Bounds near the int limits keep the fling from being clamped horizontally.
				owner.scroller.fling(owner.startX, 0, negativeVelocity, 0,
						-2147483647, 0x7fffffff, 0, 0);
				owner.postMessage(0);
			}
			flag2 = true;
		} else if (vX < -200F) {
			if( owner.scrollX > 0 ){
				owner.scrollBy(owner.scrollX );
				owner.postMessage(0);
			} else {
				owner.scroller.fling(owner.startX, 0, positiveVelocity, 0,
						-2147483647, 0x7fffffff, 0, 0);
				owner.postMessage(0);
			}
			flag2 = true;
		}
		return flag2;
	}

	@Override
	public final boolean onScroll(MotionEvent event1, MotionEvent event2,
			float f, float f1) {
		return true;
	}
}
