/*
 * Adds nothing to AbsImageView; its two constructors forward context, attributes and style so it
 * can be inflated from layout XML.
 */
package com.calvoto.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ShelfBookView extends AbsImageView {

    public ShelfBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShelfBookView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
