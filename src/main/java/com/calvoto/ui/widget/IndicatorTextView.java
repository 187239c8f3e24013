/*
 * A TextView that adds 15 pixels to each side of the padding it was created with, and that loads
 * three indicator bitmaps into static fields shared by every instance.
 */
package com.calvoto.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import renmelio.calvoto.R;

public class IndicatorTextView extends TextView {
	private static Bitmap topBitmap,midBitmap,bottomBitmap;
	private int paddingTop,paddingLeft,paddingRight,paddingBottom;

	public IndicatorTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadBitmaps(context);
	}

	public IndicatorTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadBitmaps(context);
	}

	/**
	 * Each bitmap is decoded only if it is still null, so only the first instance decodes them.
	 * The padding read here is kept as the base for onMeasure.
	 */
	private void loadBitmaps(Context context) {
		if (topBitmap == null)
			topBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.txt_indicator_top);
		if (midBitmap == null)
			midBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.txt_indicator_mid);
		if (bottomBitmap == null)
			bottomBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.txt_indicator_bottom);
		paddingLeft = getPaddingLeft();
		paddingTop = getPaddingTop();
		paddingRight = getPaddingRight();
		paddingBottom = getPaddingBottom();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Padding is rebuilt from the saved base on every measure, so repeated passes stay at base
		// plus 15 rather than growing.
		setPadding(paddingLeft + 15, paddingTop + 15, paddingRight + 15, paddingBottom + 15);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
