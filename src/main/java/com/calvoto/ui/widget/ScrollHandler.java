package com.calvoto.ui.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Steps the ScrollController's scroller: each message reports the distance moved since the last
 * step to the listener and posts itself again until the scroller is finished. The scroll message
 * then lets the listener justify the position; the finish message ends the scroll.
 */
final class ScrollHandler extends Handler {

	private ScrollController owner;

	ScrollHandler(ScrollController owner) {
		// Running on the main looper keeps listener callbacks on the UI thread, whichever thread
		// builds the handler.
		super(Looper.getMainLooper());
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		// This advances the scroller by the time elapsed since it started.
		owner.scroller.computeScrollOffset();
		int currX = owner.scroller.getCurrX();
		// The scroller runs opposite to the page: a scroll by dx reports -dx in total.
		int delta = owner.startX - currX;
		// The reported delta is per step. For example, with startX 0 and currX -30, onScroll gets
		// 30 and startX becomes -30.
		owner.startX = currX;
		if (delta != 0) {
			owner.listener.onScroll(delta);
		}
		// The scroller may stop short of its final position by a pixel; finish it there.
		if (Math.abs(currX - owner.scroller.getFinalX()) < 1) {
			owner.scroller.forceFinished(true);
		}
		if (!owner.scroller.isFinished()) {
			// The next step comes a frame later; the scroller itself keeps time.
			sendEmptyMessageDelayed(msg.what, 10);
		} else if (msg.what == owner.scrollMessage) {
			owner.finishScroll();
		} else {
			owner.endScroll();
		}
	}
}
