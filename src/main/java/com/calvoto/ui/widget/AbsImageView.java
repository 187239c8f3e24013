/*
 * ImageView subclass that only passes its two inflation constructors through to ImageView, adding
 * no behaviour.
 */
package com.calvoto.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AbsImageView extends ImageView {

	public AbsImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	public AbsImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
