/*
 * Callbacks for chapter ends, page turns and page size changes.
 */
package com.calvoto.ui.widget;

public interface PageTurnListener {

	void onChapterEnd();

	void onPageTurn(boolean next);

	void onPageSizeChanged(int width, int height);
}
