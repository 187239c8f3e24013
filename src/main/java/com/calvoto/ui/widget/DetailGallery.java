/*
 * A Gallery that moves exactly one item per fling and can have drag scrolling switched off.
 */
package com.calvoto.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class DetailGallery extends Gallery {
	
	
	private boolean scrollEnabled = true;
	
	public DetailGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final void disableScroll(){
		scrollEnabled = false;
	}
	
	@Override
	//fling 只按方向键翻动一项
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A finger moving right sends DPAD_LEFT and one moving left sends DPAD_RIGHT, so each
		// fling steps one item whatever its speed.
		boolean left = e2.getX() > e1.getX();
		onKeyDown( left
						? KeyEvent.KEYCODE_DPAD_LEFT
						: KeyEvent.KEYCODE_DPAD_RIGHT
					, null);
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Once disabled, move events are dropped, while down and up events still reach the
		// Gallery.
		if ( event.getAction() == MotionEvent.ACTION_MOVE && scrollEnabled == false) {
			return false;	
		}

		return super.onTouchEvent(event);
	}


}
