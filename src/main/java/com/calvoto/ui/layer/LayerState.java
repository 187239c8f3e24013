/*
 * Constant state for layer drawables. It holds the child list with its insets and padding, plus
 * cached answers for opacity, statefulness and whether every child has a constant state. Copying
 * from another state builds fresh child drawables from each source child's constant state and
 * binds them to the new owner. newDrawable makes a LayerBaseDrawable, whose constructor copies
 * this state again.
 */
package com.calvoto.ui.layer;

import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

class LayerState extends Drawable.ConstantState 
{
	private boolean checkedStateful;
	private boolean checkedOpacity;
	private int opacity;
	private boolean checkedConstantState;
	private boolean stateful;
	private boolean constantSize;
	int childCount;
	ChildDrawable[] children;

	int changingConfigurations;
	int density;

	LayerState(final LayerState layerState, final LayerBaseDrawable callback) 
	{
		this.checkedOpacity = false;
		this.checkedStateful = false;
		if (layerState != null) 
		{
			// Each source child must have a non-null constant state here; canConstantState checks
			// this before LayerBaseDrawable.getConstantState hands a state out.
			final ChildDrawable[] children = layerState.children;
			final int childCount = layerState.childCount;
			this.childCount = childCount;
			this.children = new ChildDrawable[this.childCount];
			this.changingConfigurations = layerState.changingConfigurations;
			this.density = layerState.density;
			for (int i = 0; i < childCount; ++i) 
			{
				this.children[i] = new ChildDrawable();
				final ChildDrawable childDrawable = this.children[i];
				final ChildDrawable childDrawable2 = children[i];
				childDrawable.drawable = childDrawable2.drawable.getConstantState().newDrawable();
				childDrawable.drawable.setCallback(callback);
				childDrawable.insetLeft = childDrawable2.insetLeft;
				childDrawable.insetTop = childDrawable2.insetTop;
				childDrawable.insetRight = childDrawable2.insetRight;
				childDrawable.insetBottom = childDrawable2.insetBottom;
				childDrawable.padding = childDrawable2.padding;
			}
			// The caches are carried over as they are, and constant-state support is marked as
			// checked and true without scanning the new children.
			this.checkedOpacity = layerState.checkedOpacity;
			this.opacity = layerState.opacity;
			this.checkedStateful = layerState.checkedStateful;
			this.stateful = layerState.stateful;
			this.constantSize = true;
			this.checkedConstantState = true;
		} else 
		{
			this.childCount = 0;
			this.children = null;
		}
	}

	public final int getOpacity() 
	{
		if (!this.checkedOpacity) 
		{
			final int childCount = this.childCount;
			final ChildDrawable[] children = this.children;
			int opacity;
			if (childCount > 0) 
			{
				opacity = children[0].drawable.getOpacity();
			} else 
			{
				// Transparent when there are no layers. The result is cached, so later changes to
				// child opacity are not seen.
				opacity = PixelFormat.TRANSPARENT;
			}
			// Folds in each further layer with resolveOpacity, so OPAQUE followed by TRANSLUCENT
			// gives TRANSLUCENT.
			for (int i = 1; i < childCount; ++i) 
			{
				opacity = Drawable.resolveOpacity(opacity, children[i].drawable.getOpacity());
			}
			this.opacity = opacity;
			this.checkedOpacity = true;
			return opacity;
		}
		return this.opacity;
	}

	/**
	 * True when any child is stateful; this is computed once and then cached.
	 */
	public final boolean isStateful() 
	{
		if (!this.checkedStateful) 
		{
			final int childCount = this.childCount;
			final ChildDrawable[] children = this.children;
			boolean stateful = false;
			for (int i = 0; i < childCount; ++i) 
			{
				if (children[i].drawable.isStateful()) {
					stateful = true;
					break;
				}
			}
			this.checkedStateful = true;
			return this.stateful = stateful;
		}
		return this.stateful;
	}

	/**
	 * Synchronised on the state object. The scan stops at the first child whose getConstantState
	 * is null, and the outcome is cached.
	 */
	public final boolean canConstantState() 
	{
		synchronized (this) 
		{
			final ChildDrawable[] children = this.children;
			if (!this.checkedConstantState && children != null) {
				this.constantSize = true;
				for (int childCount = this.childCount, i = 0; i < childCount; ++i) {
					if (children[i].drawable.getConstantState() == null) {
						this.constantSize = false;
						break;
					}
				}
				this.checkedConstantState = true;
			}
			return this.constantSize;
		}
	}

	public int getChangingConfigurations() {
		return this.changingConfigurations;
	}

	public Drawable newDrawable() {
		return new LayerBaseDrawable(this);
	}
}
