/*
 * When an animation ends, hides the view and clears its visible flag, so the flag keeps matching
 * what is on screen.
 */
package com.calvoto.ui.widget;

import android.view.View;
import android.view.animation.Animation;

final class HideAfterAnimation implements Animation.AnimationListener {

	private AnimView view;

	HideAfterAnimation(AnimView view) {
		this.view = view;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		view.setVisibility(View.INVISIBLE);
		view.visible = false;
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
