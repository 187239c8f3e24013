/*
 * Adapts ScrollController callbacks to a PageView. Drags move the page offset, and onJustify
 * animates the offset either back to rest or on to a full page. Once the offset reaches the turn
 * limit, onFinish moves the book a page or chapter, reloads the page bitmaps and resets the
 * offset.
 */
package com.calvoto.ui.widget;

import android.util.Log;

import com.calvoto.model.PageRenderer;

final class PageScrollListener implements ScrollListener {

	private PageView page;

	PageScrollListener(PageView page) {
		this.page = page;
	}

	@Override
	public final void onStart() {
		page.isForward = true;
	}

	@Override
	public final void onScroll(int dx) {
		// In simpleDrawing mode dx is added twice, so both the offset and its limit run at double
		// scale; with pageWidth 480, a dx of 10 adds 20 against a limit of 960.
		page.scrollX += dx;
		if (page.simpleDrawing) {
			page.scrollX += dx;
		}
		// Only the positive side is clamped, but reaching the limit on either side stops the
		// running animation.
		if (page.scrollX  > (page.simpleDrawing ? page.pageWidth * 2 : page.pageWidth))
			page.scrollX = (page.simpleDrawing ? page.pageWidth * 2 : page.pageWidth);

		if (Math.abs(page.scrollX) >= (page.simpleDrawing ? page.pageWidth * 2 : page.pageWidth)) {
			page.scroller.stop();
		}
		page.invalidate();
	}

	@Override
	public final void onFinish() {
		Log.i("onFinished", String.valueOf(page.scrollX));
		if (page.isForward) {
			page.isForward = false;
		}
		// Book loading : Next
		if (page.scrollX  <= (page.simpleDrawing ? -page.pageWidth * 2 : -page.pageWidth)) {
			Log.i("onFinished::NextPage:::", String.valueOf(page.scrollX));
			page.scrollX = 0;
			page.back();
			// Before the end of the book, both the listener and the book are told the chapter
			// ended; at the end, only onPageTurn(false) is sent.
			if (!page.book.reachedEnd) {
				if (page.pageListener != null) {
					page.pageListener.onChapterEnd();
				}
				page.book.onChapterEnd();
			} else if (page.pageListener != null) {
				page.pageListener.onPageTurn(false);
			
			}
			// The renderer's bitmaps are set again after a turn, so the page draws the new
			// content.
			page.setBitmaps(PageRenderer.getBitmaps());
		}
		// Book loading : Pre
		if (page.scrollX  >= (page.pageWidth)) {
			Log.i("onFinished::PrePage:::", String.valueOf(page.scrollX));
			page.scrollX = 0;
			page.back();
			if (!page.book.reachedStart) {
				page.book.previousPage();
			} else if (page.pageListener != null) {
				page.pageListener.onPageTurn(true);
			}
			page.setBitmaps(PageRenderer.getBitmaps());
		}

		page.scrollX = 0;
		page.invalidate();
	}

	@Override
	public final void onJustify() {
		// Thresholds are a quarter of the limit; with pageWidth 480 and normal drawing, an offset
		// of -100 scrolls by -100, while -200 scrolls by -200 + 480 = 280.
		if( page.scrollX < 0 && page.scrollX >= -page.pageWidth * (page.simpleDrawing ? 2 : 1) /4  ){
			Log.i("onJustify::L:mScrollX=", String.valueOf(page.scrollX));
			// Halving in simpleDrawing mode matches the doubling that onScroll applies to each dx.
			page.scroller.scrollBy( page.scrollX / (!page.simpleDrawing ? 1 : 2) );
		} else if( page.scrollX < -page.pageWidth * (page.simpleDrawing ? 2 : 1) /4 ){
			Log.i("onJustify::L:mScrollX=", String.valueOf(page.scrollX));
			page.scroller.scrollBy( page.scrollX / (!page.simpleDrawing ? 1 : 2) + page.pageWidth );
		} else if( page.scrollX > 0 && page.scrollX <= page.pageWidth * (page.simpleDrawing ? 2 : 1) /4 ){
			Log.i("onJustify::L:mScrollX=", String.valueOf(page.scrollX));
			page.scroller.scrollBy( page.scrollX / (!page.simpleDrawing ? 1 : 2) );
		} else if( page.scrollX > page.pageWidth * (page.simpleDrawing ? 2 : 1) /4 ){
			Log.i("onJustify::L:mScrollX=", String.valueOf(page.scrollX));
			page.scroller.scrollBy( page.scrollX / (!page.simpleDrawing ? 1 : 2) - page.pageWidth );
		}
	}
}
