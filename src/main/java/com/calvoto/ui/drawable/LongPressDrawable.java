package com.calvoto.ui.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;

/**
 * Pressed look of the shelf grid's selector: fades from its first layer (pressed) to its second
 * (long-pressed) while the finger stays down. Inflated from XML as
 * {@code <drawable class="com.calvoto.ui.drawable.LongPressDrawable">} with two {@code <item>}s.
 */
public class LongPressDrawable extends TransitionDrawable {

	public LongPressDrawable() {
		// XML inflation by class name needs this no-argument constructor. The layers are added
		// while inflating.
		super(new Drawable[0]);
	}

	public LongPressDrawable(Drawable[] layers) {
		super(layers);
	}

	/**
	 * The resource cache makes every later copy of the selector from this state, so the copies are
	 * LongPressDrawables too (TransitionDrawable's own state would make plain TransitionDrawables).
	 */
	@Override
	public ConstantState getConstantState() {
		final ConstantState state = super.getConstantState();
		return state == null ? null : new ConstantState() {
			@Override
			public Drawable newDrawable() {
				return copy(state.newDrawable());
			}

			@Override
			public Drawable newDrawable(Resources res) {
				return copy(state.newDrawable(res));
			}

			@Override
			public int getChangingConfigurations() {
				return state.getChangingConfigurations();
			}
		};
	}

	private static LongPressDrawable copy(Drawable drawable) {
		// The cast holds because TransitionDrawable extends LayerDrawable.
		LayerDrawable layers = (LayerDrawable) drawable;
		Drawable[] items = new Drawable[layers.getNumberOfLayers()];
		for (int i = 0; i < items.length; i++)
			items[i] = layers.getDrawable(i);
		return new LongPressDrawable(items);
	}

	/**
	 * Starts the fade; it lasts the given time in milliseconds, the long-press timeout.
	 */
	public void startLongPress(int duration) {
		// The fade starts from the first layer, and calling again restarts it.
		startTransition(duration);
	}

	/**
	 * Shows the first layer again.
	 */
	public void stopLongPress() {
		resetTransition();
	}
}
