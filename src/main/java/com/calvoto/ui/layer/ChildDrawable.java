/*
 * Per-layer record: a child drawable with its four edge insets and a padding value.
 */
package com.calvoto.ui.layer;

import android.graphics.drawable.Drawable;

final class ChildDrawable
{
    public Drawable drawable;
    public int insetBottom;
    public int insetRight;
    public int insetTop;
    public int insetLeft;
    public int padding;

    ChildDrawable()
    {
    }
}
