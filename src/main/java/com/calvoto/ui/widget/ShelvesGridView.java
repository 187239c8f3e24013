/*
 * Draws a grid over a background of tiled shelf images that move with the content. dispatchDraw
 * stacks the shelf bitmap every shelfHeight pixels, starting from the first child's top, and then
 * lets the grid draw its children over them. The shelf and divider bitmaps are static: they are
 * decoded on first construction and shared by every later instance. Press changes are forwarded to
 * a LongPressDrawable selector, which is started with the long-press timeout.
 */
package com.calvoto.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewConfiguration;

import com.calvoto.ui.drawable.LongPressDrawable;
import com.calvoto.util.AppUtils;

import renmelio.calvoto.R;

/**
 * Displays a grid of shevles and their contents
 * 
 * 
 */
public class ShelvesGridView extends AbsGridView {
	private int shelfHeight;
	private int screenWidth;
	/**
	 * Static, so it is decoded once from the first instance's shelfBackground attribute; later
	 * instances with a different attribute still get this bitmap.
	 */
	private static Bitmap shelfBitmap;
	private static Bitmap dividerBitmap;
	@SuppressWarnings("unused")
	private int dividerOffset;

	public ShelvesGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs, 0);
	}

	public ShelvesGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs, defStyle);

	}

	@SuppressWarnings("deprecation")
	private void initAttributes(Context context, AttributeSet attrs,
			int defStyle) {
		TypedArray gridViewStyle = context.obtainStyledAttributes(attrs,
				R.styleable.ShelvesGridView, defStyle, 0);
		super.setLayoutAnimation(null);
		int shelfBackground = gridViewStyle.getResourceId(R.styleable.ShelvesGridView_shelfBackground, 0);
		Resources res = getResources();
		if (shelfBitmap == null){
			shelfBitmap = BitmapFactory.decodeResource(res, shelfBackground);
		}
		// Casts the context to Activity, so the view must be inflated with an Activity context.
		// The width comes from the default display, not from the view.
		Display disPlay = ((Activity) this.getContext()).getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		disPlay.getMetrics(dm);
		int screenWidth = dm.widthPixels;// 屏幕宽
		this.screenWidth = screenWidth;
		// Row pitch for the tiled shelves, read as a pixel size from the shelf_height dimension.
		shelfHeight = getResources().getDimensionPixelSize(
				R.dimen.shelf_height);
		if (dividerBitmap == null) {
			dividerBitmap = BitmapFactory.decodeResource(res,
					R.drawable.shelf_divider);
		}
		dividerOffset = shelfBitmap.getHeight() - dividerBitmap.getHeight();

		gridViewStyle.recycle();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int shelfNum = 0;
		// Starting at the first visible child's top keeps the shelves aligned with the rows while
		// scrolling. With no children the tiling starts at 0.
		if (getChildCount() > 0) {
			shelfNum = getChildAt(0).getTop();
		}
		int shelfHeight = this.shelfHeight;
		int height = getHeight();
		int divide = shelfNum;
		// 把背景画到底部
		Bitmap shelf = shelfBitmap;
		// Each tile stretches the whole bitmap to screenWidth by shelfHeight. Example: a
		// first-child top of -40, shelfHeight 200 and height 700 draw tiles at -40, 160, 360 and
		// 560, then stop at 760.
		while (divide < height) {
			canvas.drawBitmap(shelf, new Rect(0, 0, shelf.getWidth(), shelf.getHeight()), new Rect(0, divide, screenWidth, divide+shelfHeight), null);
			divide = divide + shelfHeight;
		}
		// The children are drawn after the shelves so they sit on top of them.
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		AppUtils.logInfo("GRID:ONMESURE:", "widthMeasureSpec="
				+ widthMeasureSpec + "heightMeasureSpec=" + heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// The selector's current state drawable is started with the system long-press timeout on
		// press and stopped on release, but only when it is a LongPressDrawable.
		Drawable pressedDrawable = getSelector().getCurrent();
		if (pressedDrawable instanceof LongPressDrawable) {
			if (pressed) {
				((LongPressDrawable) pressedDrawable)
						.startLongPress(ViewConfiguration.getLongPressTimeout());
			} else {
				((LongPressDrawable) pressedDrawable).stopLongPress();
			}
		}
	}
}
