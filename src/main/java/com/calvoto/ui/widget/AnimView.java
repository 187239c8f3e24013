/*
 * Moves a bitmap from one rectangle to another by recomputing its destination rect in each onDraw,
 * from the wall-clock time since the start, and it keeps invalidating until the duration is over.
 * startAnimation records the start rect and per-edge deltas and eases out. startReverse needs a
 * prior startAnimation; it eases in toward fixed coordinates while fading the bitmap out.
 * setBitmap must be called before drawing, and the listener hears the start and end.
 */
package com.calvoto.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import com.calvoto.util.AppUtils;

public class AnimView extends View {
	private Bitmap bitmap;
	/**
	 * Animation length in milliseconds, used in both directions.
	 */
	private int duration = 850;
	private long startTime;
	private boolean running = false;
	boolean reversing = false;
	boolean visible = true;
	private AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
	private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
	private Rect srcRect;
	private Rect dstRect;
	private int deltaLeft;
	private int deltaRight;
	private int deltaTop;
	private int deltaBottom;
	private Paint paint = new Paint();
	private Animation.AnimationListener listener;
	private Rect startRect;

	public AnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Folds the old deltas into startRect, which is the caller's Rect held by reference, so that
	 * it holds the reached end position. It then aims each edge at fixed coordinates and replaces
	 * the listener.
	 */
	public final void startReverse(){
		running = true;
		reversing = true;
		startRect.left += deltaLeft;
		startRect.right += deltaRight;
		startRect.top+=deltaTop;
		startRect.bottom+=deltaBottom;
		
		deltaLeft = 33-startRect.left;
		deltaRight = 103-startRect.right;
		deltaTop = 33-startRect.top;
		deltaBottom = 133-startRect.bottom;
		
		
		startTime = System.currentTimeMillis();
		listener = new HideAfterAnimation(this);
		invalidate();
	}

	public final void setBitmap(Bitmap bmp) {
		bitmap = bmp;
		srcRect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
	}

	public final void startAnimation(Rect startRect, Rect endRect) {
		running = true;
		reversing = false;
		paint.setAlpha(255);
		this.startRect = startRect;
		deltaLeft = endRect.left - startRect.left;
		deltaRight = endRect.right - startRect.right;
		deltaTop = endRect.top - startRect.top;
		deltaBottom = endRect.bottom - startRect.bottom;
		startTime = System.currentTimeMillis();
		if (listener != null) {
			listener.onAnimationStart(null);
		}
		// With dstRect cleared, the first pass computes a rect but draws nothing.
		dstRect = null;
		invalidate();
	}

	public final void setAnimationListener(Animation.AnimationListener l) {
		listener = l;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The bitmap is drawn at the rect from the previous pass; the rect computed below shows on
		// the next invalidation.
		if (dstRect != null) {
			AppUtils.logObject((Object) ("DST_REST::" + dstRect.toShortString()));
			canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
		}
		if (running) {
			int ellapseTimer = (int) (System.currentTimeMillis() - startTime);
			float ellapseRatio = ellapseTimer * 1.0f / duration;
			if (ellapseRatio > 1f) {
				ellapseRatio = 1f;
			}
			// With 425 of 850 ms gone, ratio 0.5 decelerates to 0.75, giving 637, so a deltaLeft
			// of 100 moves the left edge by 100*637/850 = 74.
			int ellapseAnimation = (int) (reversing ? duration*accelerateInterpolator.getInterpolation(ellapseRatio) : duration*decelerateInterpolator.getInterpolation(ellapseRatio));
			if(reversing){
				float inter = accelerateInterpolator.getInterpolation(ellapseRatio);
				// Ratio 0.5 accelerates to 0.25, so alpha = 255*(1-0.25^3) = 251; at ratio 1 alpha
				// reaches 0.
				int alpha = (int)(255*(1-inter*inter*inter));
				paint.setAlpha(alpha);
			}
			if (dstRect != null) {
				AppUtils.logObject((Object) ("IN_ANIM_BEFORE_DST_REST::"
						+ dstRect.toShortString()));
			}
			dstRect = new Rect(
					startRect.left + deltaLeft * ellapseAnimation / duration,
					startRect.top + deltaTop * ellapseAnimation / duration,
					startRect.right + deltaRight * ellapseAnimation / duration,
					startRect.bottom + deltaBottom * ellapseAnimation / duration);
			AppUtils.logObject((Object) ("IN_ANIM_DST_REST::" + dstRect.toShortString()));
			AppUtils.logObject((Object) ("ELLAPSETIMER:" + ellapseTimer));
			// Stops only once elapsed time strictly exceeds duration, so the final rect uses the
			// ratio clamped to 1 and lands at the end position.
			if (ellapseTimer > duration) {
				running = false;
				invalidate();
				if (listener != null) {
					listener.onAnimationEnd(null);
				}
			} else {
				invalidate();
			}
		}

	}
}
