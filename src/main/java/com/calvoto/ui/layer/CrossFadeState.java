/*
 * Layer state for CrossFadeDrawable that adds the fade duration, a cross-fade flag and the current
 * alpha. Its copy constructor passes only the layer data on to LayerState.
 */
package com.calvoto.ui.layer;

import android.graphics.drawable.Drawable;

final class CrossFadeState extends LayerState
{
    int fadeDuration;
    boolean crossFade;
    int currentAlpha = 0;

    CrossFadeState(CrossFadeState crossFadeState, CrossFadeDrawable crossFadeDrawable)
    {
        super(crossFadeState, crossFadeDrawable);
    }

    public final int getChangingConfigurations()
    {
        return changingConfigurations;
    }

    public final Drawable newDrawable()
    {
        return new CrossFadeDrawable(this);
    }
}
