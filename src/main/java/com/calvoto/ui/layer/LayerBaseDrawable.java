/*
 * Composites a stack of child drawables held in a LayerState. It draws them in index order and
 * forwards alpha, colour filter, dither, visibility, level and state to each one. Each child's
 * bounds are this drawable's bounds shrunk by the child's own insets plus the padding summed over
 * all earlier children, so upper layers sit inside the padding of lower ones. Per-child padding is
 * cached in four arrays. updatePadding refreshes them from getPadding, level changes and state
 * changes, and a change in padding re-runs onBoundsChange. The children's invalidate and schedule
 * callbacks land on this drawable.
 */
package com.calvoto.ui.layer;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

class LayerBaseDrawable extends Drawable implements Drawable.Callback 
{
	private Drawable mirrorDrawable;
	/**
	 * Scratch rect reused by every updatePadding call.
	 */
	private final Rect tmpRect;
	private boolean suspendBounds;
	/**
	 * Cached padding per child index, zero until updatePadding first runs for that child;
	 * onBoundsChange and the intrinsic sizes read these caches without refreshing them.
	 */
	private int[] paddingTop;
	private int[] paddingRight;
	private int[] paddingLeft;
	private int[] paddingBottom;
	LayerState layerState;

	LayerBaseDrawable(final LayerState layerState) 
	{
		this.tmpRect = new Rect();
		// createState can be overridden and runs from this constructor, before subclass fields are
		// initialised. With no children the padding arrays stay null, which is harmless because
		// every use loops only up to childCount.
		this.layerState = createState(layerState);
		if (this.layerState.childCount > 0) 
		{
			final int childCount = this.layerState.childCount;
			if (this.paddingLeft == null || this.paddingLeft.length < childCount) 
			{
				this.paddingLeft = new int[childCount];
				this.paddingTop = new int[childCount];
				this.paddingRight = new int[childCount];
				this.paddingBottom = new int[childCount];
			}
		}
	}

	/**
	 * Refreshes child n's cached padding and returns true only when some side differs; a cached
	 * (0,0,0,0) against a new (4,0,4,0) gives true.
	 */
	private boolean updatePadding(final int n, final ChildDrawable childDrawable) 
	{
		final Rect tmpRect = this.tmpRect;
		childDrawable.drawable.getPadding(tmpRect);
		if (tmpRect.left == this.paddingLeft[n]
				&& tmpRect.top == this.paddingTop[n]
				&& tmpRect.right == this.paddingRight[n]
				&& tmpRect.bottom == this.paddingBottom[n]) 
		{
			return false;
		}
		this.paddingLeft[n] = tmpRect.left;
		this.paddingTop[n] = tmpRect.top;
		this.paddingRight[n] = tmpRect.right;
		this.paddingBottom[n] = tmpRect.bottom;
		return true;
	}

	LayerState createState(final LayerState layerState) 
	{
		return new LayerState(layerState, this);
	}

	public void draw(final Canvas canvas) 
	{
		final ChildDrawable[] children = this.layerState.children;
		for (int childCount = this.layerState.childCount, i = 0; i < childCount; ++i) 
		{
			children[i].drawable.draw(canvas);
		}
	}

	public int getChangingConfigurations() 
	{
		return super.getChangingConfigurations() | this.layerState.changingConfigurations
				| this.layerState.density;
	}

	/**
	 * Returns the state object itself, not a copy, after storing this drawable's own configuration
	 * mask in it; null when any child lacks a constant state.
	 */
	public ConstantState getConstantState() 
	{
		if (this.layerState.canConstantState()) 
		{
			final LayerState layerState = this.layerState;
			layerState.changingConfigurations = super.getChangingConfigurations();
			return layerState;
		}
		return null;
	}

	/**
	 * Each layer's height plus its insets plus the top and bottom padding summed over the layers
	 * below it, with the largest winning and -1 for no layers. For example, heights 100 and 40,
	 * with layer 0 padded 10 top and bottom, give max(100, 40+20) = 100.
	 */
	public int getIntrinsicHeight() 
	{
		int n = -1;
		final ChildDrawable[] children = this.layerState.children;
		final int childCount = this.layerState.childCount;
		int n2 = 0;
		int n3 = 0;
		int n4 = 0;
		while (n2 < childCount) 
		{
			final ChildDrawable childDrawable = children[n2];
			final int n5 = childDrawable.drawable.getIntrinsicHeight() + childDrawable.insetTop
					+ childDrawable.insetBottom + n3 + n4;
			if (n5 > n) 
			{
				n = n5;
			}
			n3 += this.paddingTop[n2];
			n4 += this.paddingBottom[n2];
			++n2;
		}
		return n;
	}

	public int getIntrinsicWidth() 
	{
		int n = -1;
		final ChildDrawable[] children = this.layerState.children;
		final int childCount = this.layerState.childCount;
		int n2 = 0;
		int n3 = 0;
		int n4 = 0;
		while (n2 < childCount) 
		{
			final ChildDrawable childDrawable = children[n2];
			final int n5 = childDrawable.drawable.getIntrinsicWidth() + childDrawable.insetLeft
					+ childDrawable.insetRight + n3 + n4;
			if (n5 > n) 
			{
				n = n5;
			}
			n3 += this.paddingLeft[n2];
			n4 += this.paddingRight[n2];
			++n2;
		}
		return n;
	}

	public int getOpacity() 
	{
		return this.layerState.getOpacity();
	}

	/**
	 * Reports the largest padding per side across layers, not the sum used for layout, refreshing
	 * each child's cache on the way; it always returns true.
	 */
	public boolean getPadding(final Rect rect) 
	{
		rect.left = 0;
		rect.top = 0;
		rect.right = 0;
		rect.bottom = 0;
		final ChildDrawable[] children = this.layerState.children;
		for (int childCount = this.layerState.childCount, i = 0; i < childCount; ++i) 
		{
			this.updatePadding(i, children[i]);
			rect.left = Math.max(rect.left, this.paddingLeft[i]);
			rect.top = Math.max(rect.top, this.paddingTop[i]);
			rect.right = Math.max(rect.right, this.paddingRight[i]);
			rect.bottom = Math.max(rect.bottom, this.paddingBottom[i]);
		}
		return true;
	}

	public void invalidateDrawable(final Drawable drawable) 
	{
		invalidateSelf();
	}

	public boolean isStateful() 
	{
		return this.layerState.isStateful();
	}

	/**
	 * With bounds (0,0,200,200) and a left padding of 10 on layer 0, layer 1 starts at left 10 and
	 * layer 0 at left 0.
	 */
	@Override
	protected void onBoundsChange(final Rect rect) 
	{
		final ChildDrawable[] children = this.layerState.children;
		final int childCount = this.layerState.childCount;
		int n2 = 0;
		int n4 = 0;
		int n5 = 0;
		int n6 = 0;
		for (int i = 0; i < childCount; ++i) 
		{
			final ChildDrawable childDrawable = children[i];
			childDrawable.drawable.setBounds(rect.left + childDrawable.insetLeft + n2, rect.top
					+ childDrawable.insetTop + n4, rect.right - childDrawable.insetRight - n6,
					rect.bottom - childDrawable.insetBottom - n5);
			n2 += this.paddingLeft[i];
			n6 += this.paddingRight[i];
			n4 += this.paddingTop[i];
			n5 += this.paddingBottom[i];
		}
	}

	/**
	 * Every child gets the new level, with no early exit. The result says only whether some
	 * child's level changed; a padding change by itself just re-lays out the layers.
	 */
	@Override
	protected boolean onLevelChange(final int n) 
	{
		boolean b = false;
		final ChildDrawable[] children = this.layerState.children;
		final int childCount = this.layerState.childCount;
		boolean b2 = false;
		for (int i = 0; i < childCount; ++i) 
		{
			final ChildDrawable childDrawable = children[i];
			if (childDrawable.drawable.setLevel(n)) 
			{
				b = true;
			}
			if (this.updatePadding(i, childDrawable)) 
			{
				b2 = true;
			}
		}
		if (b2) 
		{
			this.onBoundsChange(this.getBounds());
		}
		return b;
	}

	/**
	 * Mirrors onLevelChange for the drawable state set.
	 */
	@Override
	protected boolean onStateChange(final int[] array) 
	{
		boolean b = false;
		final ChildDrawable[] children = this.layerState.children;
		final int childCount = this.layerState.childCount;
		boolean b2 = false;
		for (int i = 0; i < childCount; ++i) 
		{
			final ChildDrawable childDrawable = children[i];
			if (childDrawable.drawable.setState(array)) 
			{
				b = true;
			}
			if (this.updatePadding(i, childDrawable)) 
			{
				b2 = true;
			}
		}
		if (b2) 
		{
			this.onBoundsChange(this.getBounds());
		}
		return b;
	}

	/**
	 * Requests from any child go to this drawable's own callback, as with invalidateDrawable and
	 * unscheduleDrawable.
	 */
	public void scheduleDrawable(final Drawable drawable, final Runnable runnable, final long n) 
	{
		this.scheduleSelf(runnable, n);
	}

	public void setAlpha(final int n) 
	{
		final ChildDrawable[] children = this.layerState.children;
		for (int childCount = this.layerState.childCount, i = 0; i < childCount; ++i) 
		{
			children[i].drawable.setAlpha(n);
		}
	}

	/**
	 * The bottom is top plus getIntrinsicHeight(), so the bottom passed in plays no part. With
	 * left 0, right 300 and a layer 0 width of 100: n5 = (int)(0 - (100-300)/2.0) = 100, right =
	 * 200.
	 */
	public void setBounds(int left, final int n, int n2, final int n3) 
	{
		if (this.suspendBounds)
			return;
		// Centre horizontally on the first layer's intrinsic width, height follows the layers
		final int intrinsicWidth = this.layerState.children[0].drawable.getIntrinsicWidth();
		final int n4 = n2 - left;
		final int n5 = (int)(left - (intrinsicWidth - n4) / 2.0f);
		n2 = n5 + intrinsicWidth;
		left = n + this.getIntrinsicHeight();
		super.setBounds(n5, n, n2, left);
		if (mirrorDrawable != null) {
			// While the mirror is resized, a re-entrant call to this method returns at once
			// instead of recursing.
			suspendBounds = true;
			mirrorDrawable.setBounds(n5, n, n2, left);
			suspendBounds = false;
		}
	}

	public void setColorFilter(final ColorFilter colorFilter) 
	{
		final ChildDrawable[] children = this.layerState.children;
		for (int childCount = this.layerState.childCount, i = 0; i < childCount; ++i) 
		{
			children[i].drawable.setColorFilter(colorFilter);
		}
	}

	public void setDither(final boolean dither) 
	{
		final ChildDrawable[] children = this.layerState.children;
		for (int childCount = this.layerState.childCount, i = 0; i < childCount; ++i) 
		{
			children[i].drawable.setDither(dither);
		}
	}

	/**
	 * Returns only whether this drawable's own visibility changed; the children's results are not
	 * used.
	 */
	public boolean setVisible(final boolean b, final boolean b2) 
	{
		final boolean visible = super.setVisible(b, b2);
		final ChildDrawable[] children = this.layerState.children;
		for (int childCount = this.layerState.childCount, i = 0; i < childCount; ++i) 
		{
			children[i].drawable.setVisible(b, b2);
		}
		return visible;
	}

	public void unscheduleDrawable(final Drawable drawable, final Runnable runnable) 
	{
		this.unscheduleSelf(runnable);
	}
}
