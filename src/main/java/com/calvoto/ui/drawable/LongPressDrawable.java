package com.calvoto.ui.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

/**
 * Pressed look of the shelf grid's selector: fades from its first layer (pressed) to its second
 * (long-pressed) while the finger stays down. Inflated from XML as
 * {@code <drawable class="com.calvoto.ui.drawable.LongPressDrawable">} with two {@code <item>}s.
 */
public class LongPressDrawable extends TransitionDrawable {

	public LongPressDrawable() {
		super(new Drawable[0]);
	}

	public LongPressDrawable(Drawable[] layers) {
		super(layers);
	}

	/**
	 * Starts the fade; it lasts the given time in milliseconds, the long-press timeout.
	 */
	public void startLongPress(int duration) {
		startTransition(duration);
	}

	/**
	 * Shows the first layer again.
	 */
	public void stopLongPress() {
		resetTransition();
	}
}
