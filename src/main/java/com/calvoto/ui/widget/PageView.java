/*
 * Draws a book page during a turn, either as a curl (the clipped page, a mirrored folded-back
 * strip and edge shading) or as a flat slide, using three bitmaps: previous, current and next.
 * Touch events go to a ScrollController built with a PageScrollListener on this view. onDraw reads
 * scrollX, scrollY and isForward to choose which page to draw and where. At the start or end of
 * the book it holds the current page still and shows a toast at most once per drag. book and
 * sizeListener are dereferenced without checks, so they must be set before the first layout and
 * draw.
 */
package com.calvoto.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.calvoto.model.Book;
import com.calvoto.model.PageRenderer;
import com.calvoto.util.AppPreferences;
import com.calvoto.util.AppUtils;

import renmelio.calvoto.R;

/**
 * 书籍阅读视图
 * 
 */
public class PageView extends View {
	public boolean touchEnabled = true;
	public PageRenderer book;
	public PageTurnListener pageListener;
	public PageTurnListener sizeListener;
	/**
	 * Drag offsets read by onDraw. They are package-private and never assigned in this class. A
	 * negative scrollX reveals the next page and a positive one the previous page.
	 */
	int scrollX = 0;
	int scrollY = 0;
	/**
	 * Starts as 1 dip and is converted to pixels in the constructor; it is the width of the edge
	 * line drawn at a sliding page's border.
	 */
	private int leftEdgeWidth = 1;
	/**
	 * Spread of the shadow edges around the curl: 30% of the smaller of foldWidth and pageWidth -
	 * foldWidth. updateWidths recomputes it.
	 */
	private int edgeOffset = 0;
	private Drawable leftEdge;
	/**
	 * Armed on each ACTION_MOVE and cleared after a boundary toast is shown or by back(), so a
	 * drag shows at most one toast.
	 */
	private boolean showEndToast = false;
	boolean isForward = false;
	ScrollController scroller;// 负责翻页
	private Bitmap prevBitmap;
	private Bitmap currentBitmap;
	private Bitmap nextBitmap;
	int pageWidth;
	private int pageHeight;
	private ScrollListener callback = new PageScrollListener(this);
	/**
	 * Set by stopAnimation. Once it is true, onDraw returns before drawing anything, and nothing
	 * in this class clears it.
	 */
	private boolean isStopped = false;
	private int touchDownX;
	public boolean simpleDrawing = true;
	/**
	 * Turn mode chosen in the reader's toolbar: true for turning by tapping, false for sliding.
	 */
	public boolean clickToTurn = false;
	/**
	 * Picks the edge drawable set: 0 paper, 1 parchment, 2 dark. This matches the array slots
	 * filled in the constructor and is chosen in onDraw from book.background.
	 */
	private int edgeIndex = 0;
	private Drawable[] allEdgeDrawables;
	private Drawable[] lightEdgeDrawables;
	private Drawable[] weightEdgeDrawables;
	private Matrix flipMatrix;
	private Paint paint;
	private PaintFlagsDrawFilter drawFilter;
	/**
	 * X position of the curl line. onDraw sets it from scrollX, and updateWidths and drawFold use
	 * it.
	 */
	private int pointX = 40;
	private int screenHeight = 0;
	private int screenWidth = 0;
	private int curlWidth = 0;// 上页宽度
	private int foldWidth = 0;// 下页宽度
	private boolean isCurlMode = true;

	public PageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.leftEdgeWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, leftEdgeWidth, getResources()
						.getDisplayMetrics());

		this.leftEdge = getResources().getDrawable(R.drawable.book_left_edge);
		this.scroller = new ScrollController(getContext(), callback);
		AppPreferences.getInstance();
		// When true, onDraw takes the curl path (clipped page plus mirrored fold); when false, it
		// takes the flat slide with a single edge line.
		this.simpleDrawing = AppPreferences.is3DTurnPage(getContext());
		paint = new Paint();
		flipMatrix = new Matrix();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		// Slot 0 is paper, 1 parchment and 2 dark. All three arrays must keep this order, because
		// edgeIndex picks the same slot from each of them.
		allEdgeDrawables = new Drawable[3];
		lightEdgeDrawables = new Drawable[3];
		weightEdgeDrawables = new Drawable[3];
		allEdgeDrawables[0] = getResources().getDrawable(
				R.drawable.book_all_edge);
		lightEdgeDrawables[0] = getResources().getDrawable(
				R.drawable.book_light_edge);
		weightEdgeDrawables[0] = getResources().getDrawable(
				R.drawable.book_weight_edge);
		allEdgeDrawables[1] = getResources().getDrawable(
				R.drawable.book_all_edge_parchment);
		lightEdgeDrawables[1] = getResources().getDrawable(
				R.drawable.book_light_edge_parchment);
		weightEdgeDrawables[1] = getResources().getDrawable(
				R.drawable.book_weight_edge_parchment);

		allEdgeDrawables[2] = getResources().getDrawable(
				R.drawable.book_all_edge_dark);
		lightEdgeDrawables[2] = getResources().getDrawable(
				R.drawable.book_light_edge_dark);
		weightEdgeDrawables[2] = getResources().getDrawable(
				R.drawable.book_weight_edge_dark);
	}

	/**
	 * Draws the back of the turned page: a foldWidth-wide strip of the bitmap just right of the
	 * lifted part, mirrored so it lands from pointX + 9 rightward, with shading over it. Example:
	 * pageWidth 480 and pointX 100 give curlWidth 190 and foldWidth 181; source x 290..471 is
	 * placed at 190..371, which the mirror maps to screen x 109..290. Nothing is drawn for a null
	 * bitmap or when the curl line is fewer than 19 pixels from the right edge, since foldWidth is
	 * then 0 or less.
	 */
	private void drawFold(Canvas canvas, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		Rect srcRect = new Rect();
		Rect dstRect = new Rect();
		if (isCurlMode && foldWidth > 0) {
			srcRect.left = pointX + curlWidth;
			srcRect.top = 0;
			srcRect.bottom = pageHeight;
			srcRect.right = pointX + curlWidth + foldWidth;
			// save and restore bracket the mirror matrix so the edge drawables below are drawn in
			// normal coordinates.
			canvas.save();
			// 水平镜像绘制翻起部分的背面
			Matrix mirrorMatrix = new Matrix();
			mirrorMatrix.postScale(-1.f, 1.f);
			mirrorMatrix.postTranslate(pageWidth, 0);
			canvas.setMatrix(mirrorMatrix);
			dstRect.left = pointX + 9;
			dstRect.left = pageWidth - dstRect.left - foldWidth;
			dstRect.top = 0;
			dstRect.bottom = pageHeight;
			dstRect.right = dstRect.left + foldWidth;
			canvas.drawBitmap(bitmap, srcRect, dstRect, null);
			canvas.restore();

			if (edgeIndex == 4) {
				int left = ((pointX - edgeOffset / 2) > 0) ? (pointX - edgeOffset / 2)
						: pointX;

				lightEdgeDrawables[edgeIndex].setBounds(left, 0, pointX + 18,
						pageHeight);
				lightEdgeDrawables[edgeIndex].draw(canvas);
			}

			// The dark set (slot 2) gets no weight shadow. The band reaches edgeOffset past the
			// fold line and 18 + edgeOffset pixels inward from it.
			if (edgeIndex != 2) {
				weightEdgeDrawables[edgeIndex].setBounds(pointX + curlWidth
						- 18 - edgeOffset, 0,
						pointX + curlWidth + edgeOffset, pageHeight);
				weightEdgeDrawables[edgeIndex].draw(canvas);
			}

			// Shading across the lifted part, from the clipped page's edge at pointX + 9 to the
			// fold line at pointX + curlWidth.
			allEdgeDrawables[edgeIndex].setBounds(pointX + 9, 0,
					pointX + curlWidth, pageHeight);
			allEdgeDrawables[edgeIndex].draw(canvas);
		}

	}


	/**
	 * Splits the span right of the curl line in half, rounding up: curlWidth is the lifted part
	 * and foldWidth the same less 9 pixels for the mirrored back. Example: pageWidth 480 and
	 * pointX 101 give a span of 379, curlWidth 189 + 1 = 190, foldWidth 181, and edgeOffset
	 * (int)(min(181, 299) * 0.3) = 54. It must run after pointX changes and before drawFold.
	 */
	private void updateWidths() {
		curlWidth = (pageWidth - pointX) / 2
				+ (pageWidth - pointX) % 2;
		AppUtils.logInfo("PAGE_DOUDONG", "mUpingPageWidth:::" + curlWidth);
		foldWidth = (pageWidth - pointX) / 2
				- 9
				+ (pageWidth - pointX) % 2;
		edgeOffset = (int) (Math.min(foldWidth, Math.abs(pageWidth - foldWidth)) * 0.3F);
	}

	/**
	 * 停止动画
	 */
	public final void stopAnimation() {
		// Stops the scroller and freezes drawing through isStopped. The static
		// PageRenderer.collectGarbage is called only once a book is attached.
		scroller.stop();
		isStopped = true;
		if (book != null)
			PageRenderer.collectGarbage();
	}

	/**
	 * 向前或向后翻一页
	 */
	public final void flipPage(boolean forward) {
		// Asks the scroller for a full-page scroll: +pageWidth forward, -pageWidth backward.
		// Before the first layout pageWidth is 0, so the distance is 0.
		scroller.scrollBy(forward ? pageWidth : -pageWidth);

	}

	/**
	 * @param bitmaps
	 *            前一页、当前页、后一页的位图
	 */
	public final void setBitmaps(Bitmap[] bitmaps) {
		// Needs at least three entries. The references are kept as given; prev and next are
		// null-checked in onDraw before they are drawn.
		this.prevBitmap = bitmaps[0];
		this.currentBitmap = bitmaps[1];
		this.nextBitmap = bitmaps[2];
	}

	/**
	 * Called after a completed turn: the page is back at rest, so the start-/end-of-book toast waits
	 * for the next drag.
	 */
	final void back() {
		this.showEndToast = false;
	}

	/**
	 * 画出背景与前进或后退之后的页面
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Chosen by comparing references with PageRenderer's shared bitmaps, so any other
		// background uses the dark set.
		if (book.background == PageRenderer.paperBitmap) {
			edgeIndex = 0;
		} else if (book.background == PageRenderer.parchmentBitmap) {
			edgeIndex = 1;
		} else {
			edgeIndex = 2;
		}
		// Once stopped, the view draws nothing from here on.
		if (isStopped) {
			return;
		}
		// A leftward drag (scrollX < 0) reveals the next page, drawn full-size underneath the
		// turning current page.
		if (isForward && scrollX < 0 && nextBitmap != null) {
			canvas.drawBitmap(nextBitmap, 0, 0, null);
		}
		// 到达尾页时只画当前页，之后仍处理向前翻页
		drawCurrent: {
			// Online books hold the page only when chapterIndex is known and bookPosition has
			// reached a positive chapterIndex.position (with the toast), or when missingNext is
			// set (without it). Otherwise, including when chapterIndex is null, the turn is drawn
			// normally. Local books hold with the toast whenever reachedEnd is set. break
			// drawCurrent skips the forward turn but still runs the backward section.
			if (book.reachedEnd) {
				if (book.session.book.getSourceType() == Book.SOURCE_TYPE_ONLINE) {
					if (book.session.chapterIndex != null) {
						if (book.session.bookPosition >= book.session
								.chapterIndex.position
								&& book.session.chapterIndex.position > 0) {
							canvas.drawBitmap(currentBitmap, 0, scrollY, null);
							if (showEndToast) {
								AppUtils.showToast(getContext(), "\u5df2\u5230\u5c3e\u9875");
								showEndToast = false;
							}
							break drawCurrent;
						} else if (book.missingNext) {
							canvas.drawBitmap(currentBitmap, 0, scrollY, null);
							break drawCurrent;
						}
					}
				} else {
					canvas.drawBitmap(currentBitmap, 0, scrollY, null);
					if (showEndToast) {
						AppUtils.showToast(getContext(), "\u5df2\u5230\u5c3e\u9875");
						showEndToast = false;
					}
					break drawCurrent;
				}
			}
			if (scrollX < 0) {
				if (simpleDrawing) {
					// Puts the curl line where the page's right edge has been dragged; for
					// example, pageWidth 480 and scrollX -380 give pointX 100.
					pointX = pageWidth + scrollX;
					canvas.setDrawFilter(drawFilter);
					updateWidths();
					Rect srcRect = new Rect();
					Rect dstRect = new Rect();
					if (isCurlMode) {
						// Draws the part of the current page left of the curl line plus 9 pixels,
						// clamped to pageWidth. When pointX + 9 is negative the page has left the
						// screen and only the fold remains.
						if (pointX + 9 >= 0) {
							srcRect.left = 0;
							srcRect.top = 0;
							srcRect.bottom = pageHeight;
							srcRect.right = pointX + 9;
							if (srcRect.right > pageWidth) {
								srcRect.right = pageWidth;
							}
							AppUtils.logInfo("PAGE_DOUDONG_p", "mPointX:::"
									+ pointX);
							AppUtils.logInfo("PAGE_DOUDONG_p", "mScrollX:::"
									+ scrollX);
							AppUtils.logInfo("PAGE_DOUDONG_p",
									"mShadowWidth:::18");

							dstRect.left = 0;
							dstRect.top = 0;
							dstRect.bottom = pageHeight;
							dstRect.right = pointX + 9;
							if (dstRect.right > pageWidth) {
								dstRect.right = pageWidth;
							}

							canvas.drawBitmap(currentBitmap, srcRect, dstRect,
									paint);
							AppUtils.logInfo("PAGE_DOUDONG_p", "srcRect:::"
									+ srcRect);
							AppUtils.logInfo("PAGE_DOUDONG_p", "dstRect:::"
									+ dstRect);
						}
					} else {
						srcRect.left = pointX - 9;
						srcRect.top = 0;
						srcRect.bottom = pageHeight;
						srcRect.right = pageWidth;

						dstRect.left = pointX - 9;
						dstRect.top = 0;
						dstRect.bottom = pageHeight;
						dstRect.right = pageWidth;
						canvas.drawBitmap(currentBitmap, srcRect, dstRect, paint);
						AppUtils.logInfo("PAGE_DOUDONG_", "srcRect:::" + srcRect);
						AppUtils.logInfo("PAGE_DOUDONG_", "dstRect:::" + dstRect);
					}
					drawFold(canvas, currentBitmap);
				} else {
					// Slide mode: the page moves left by -scrollX, and a leftEdgeWidth line marks
					// its right border at pageWidth + scrollX.
					canvas.drawBitmap(currentBitmap, scrollX, scrollY, null);
					leftEdge.setBounds(pageWidth + scrollX, scrollY, pageWidth
							+ scrollX + leftEdgeWidth, scrollY + pageHeight);
					leftEdge.draw(canvas);
				}

			} else if (currentBitmap != null) {
				// At rest or during a rightward drag, the current page is drawn with no horizontal
				// shift.
				canvas.drawBitmap(currentBitmap, 0, scrollY, null);
			}
		}
		// The previous-page section runs only while isForward is set; a positive scrollX means a
		// rightward drag.
		if (isForward) {
			// At the start of the book, local books and online books at bookPosition 1 or less
			// hold the page and show the start toast; otherwise missingPrev holds it silently.
			// Both paths return, so no previous page is drawn.
			if (scrollX > 0 && book.reachedStart) {
				if (book.session.book.getSourceType() != Book.SOURCE_TYPE_ONLINE
						|| book.session.bookPosition <= 1) {
					canvas.drawBitmap(currentBitmap, 0, scrollY, null);
					if (showEndToast) {
						AppUtils.showToast(getContext(), "\u5df2\u5230\u9996\u9875");
						showEndToast = false;
					}
					return;
				}
				if (book.missingPrev) {
					canvas.drawBitmap(currentBitmap, 0, scrollY, null);
					return;
				}
			}
			if (scrollX > 0 && prevBitmap != null) {
				// Curl line for the previous page. It is positive only once scrollX exceeds
				// pageWidth; for example, 480 and 600 give 120.
				pointX = scrollX - pageWidth;
				if (simpleDrawing) {
					canvas.setDrawFilter(drawFilter);
					updateWidths();
					Rect srcRect = new Rect();
					Rect dstRect = new Rect();
					if (pointX > 0 && prevBitmap != null) {
						srcRect.left = 0;
						srcRect.top = 0;
						srcRect.bottom = pageHeight;
						srcRect.right = pointX + 9;
						if (srcRect.right > pageWidth) {
							srcRect.right = pageWidth;
						}
						dstRect.left = 0;
						dstRect.top = 0;
						dstRect.bottom = pageHeight;
						dstRect.right = pointX + 9;
						if (dstRect.right > pageWidth) {
							dstRect.right = pageWidth;
						}

						canvas.drawBitmap(prevBitmap, srcRect, dstRect, paint);
					}
					drawFold(canvas, prevBitmap);
				} else {
					// Slide mode: the previous page enters from the left with its right border at
					// scrollX. For example, pageWidth 480 and scrollX 120 draw it at x -360 and
					// the edge line at 120.
					canvas.drawBitmap(prevBitmap, scrollX - pageWidth, scrollY,
							null);
					leftEdge.setBounds(scrollX, scrollY, scrollX
							+ leftEdgeWidth, scrollY + pageHeight);
					leftEdge.draw(canvas);
				}

			}
		}

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// The page size follows the view's bounds (right 720 and left 0 give pageWidth 720), and
		// sizeListener is told of every change.
		if (changed) {
			pageWidth = right - left;
			pageHeight = bottom - top;
			this.sizeListener.onPageSizeChanged(pageWidth, pageHeight);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = true;
		// A disabled view, or one with touchEnabled false, still reports the event as handled, so
		// the event is swallowed without reaching the scroller.
		if (!(isEnabled() && touchEnabled)) {
			return handled;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = (int) event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Each move re-arms the boundary toast and stops the parent from intercepting, so a
			// scrolling container cannot take over the horizontal drag.
			this.showEndToast = true;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		default:
			break;
		}
		// Every event that gets this far, down and up included, goes to the scroller, and the
		// scroller's result is returned.
		handled = (this.scroller.onTouchEvent(event));

		return handled;
	}

}
